// Stand-in for the host platform: a pop-up menu control. It keeps its items (dividers take an
// index too) and the index of the chosen one, its value. Select opens its menu; choosing an item
// (from the open menu or with the console's set) sets the value and sends that item's event.
package danger.ui;

import danger.app.Listener;

public class PopupMenu extends View {
    final Menu mMenu = new Menu("");
    int mValue;

    public PopupMenu() {
        mFocusable = true;
    }

    public PopupMenu(String title) {
        this();
        mMenu.mTitle = title;
    }

    public MenuItem addItem(MenuItem item) {
        return mMenu.addItem(item);
    }

    /** Adds an item whose event has that type and data. */
    public MenuItem addItem(String title, int type, int data, Object argument, Listener listener) {
        return mMenu.addItem(new MenuItem(title, type, 0, data, argument, listener));
    }

    public void setListenerForAllItems(Listener listener) {
        mMenu.setListenerForAllItems(listener);
    }

    public void resizeToFitLongestItem() {
    }

    /** The resource's menu="<id>" gives the items. */
    public void setResourceAttribute(String name, String value, danger.app.ResourceDatabase db) {
        if (name.equals("menu")) {
            db.addToMenu(mMenu, Integer.parseInt(value.trim()));
        } else {
            super.setResourceAttribute(name, value, db);
        }
    }

    public MenuItem addItem(String title) {
        return mMenu.addItem(title);
    }

    public MenuItem addDivider() {
        return mMenu.addDivider();
    }

    public MenuItem getItem(int index) {
        return mMenu.getItem(index);
    }

    public void removeItem(int index) {
        mMenu.mItems.remove(index);
        if (mValue >= mMenu.mItems.size()) {
            mValue = Math.max(0, mMenu.mItems.size() - 1);
        }
    }

    public void removeAllItems() {
        mMenu.removeAllItems();
        mValue = 0;
    }

    public int itemCount() {
        return mMenu.itemCount();
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int index) {
        mValue = index;
    }

    /** Select opens the menu, its value selected, as on the device. */
    public boolean eventWidgetDown(int widget, danger.app.Event event) {
        if (widget != -2 || mDisabled || itemCount() == 0) {
            return false;
        }
        mMenu.enterMenu();
        mMenu.selectItem(mValue);
        return true;
    }

    public boolean eventWidgetUp(int widget, danger.app.Event event) {
        return widget == -2 && isOpen();
    }

    /** Whether its menu is the open popup. */
    public boolean isOpen() {
        return Menu.getOpenMenu() == mMenu;
    }

    public void hostSet(String text) {
        if (mDisabled) {
            return;
        }
        MenuItem item = getItem(Integer.parseInt(text.trim()));
        if (item.isDivider()) {
            return;
        }
        mValue = Integer.parseInt(text.trim());
        if (item.getEvent() != null && item.getEvent().target != null) {
            item.choose(getWindow());
        }
    }

    public String dumpText() {
        return mValue >= 0 && mValue < itemCount() ? getItem(mValue).getTitle() : null;
    }

    public String dumpValue() {
        StringBuilder sb = new StringBuilder().append(mValue).append(" of [");
        for (int i = 0; i < itemCount(); i++) {
            sb.append(i == 0 ? "" : "|").append(getItem(i).getTitle());
        }
        return sb.append(']').toString();
    }
}
