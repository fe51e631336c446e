// Stand-in for the host platform: a menu, a list of items (dividers and submenus included). A
// menu added to a window as a view is a popup: enterMenu() opens it (Menu.getOpenMenu()), with
// one item selected, until an item is chosen.
package danger.ui;

import danger.app.Listener;

import java.util.ArrayList;

public class Menu extends View {
    String mTitle;
    final ArrayList mItems = new ArrayList();

    public Menu(String title) {
        mTitle = title;
        mVisible = false;
    }

    public Menu(String title, boolean unused) {
        this(title);
    }

    public String getTitle() {
        return mTitle;
    }

    public MenuItem addItem(MenuItem item) {
        mItems.add(item);
        return item;
    }

    public MenuItem addItem(String title) {
        return addItem(new MenuItem(title));
    }

    /** Adds an item whose event has that type and data. */
    public MenuItem addItem(String title, int type, int data, Object argument, Listener listener) {
        return addItem(new MenuItem(title, type, 0, data, argument, listener));
    }

    /** Adds the items of the app's menu resource id; their events go to the listener. */
    public void addFromResource(danger.app.ResourceDatabase db, int id, Listener listener) {
        int first = mItems.size();
        db.addToMenu(this, id);
        for (int i = first; i < mItems.size(); i++) {
            MenuItem item = (MenuItem) mItems.get(i);
            if (item.mEvent != null && item.mEvent.target == null) {
                item.mEvent.target = listener;
            }
            if (item.mSubMenu != null) {
                item.mSubMenu.setListenerForAllItems(listener);
            }
        }
    }

    public MenuItem addItemAtPosition(MenuItem item, int position) {
        mItems.add(Math.min(Math.max(0, position), mItems.size()), item);
        return item;
    }

    public MenuItem addDividerAtPosition(int position) {
        return addItemAtPosition(MenuItem.newDivider(), position);
    }

    public void uncheckAll() {
        unmarkAll();
    }

    public void unmarkAll() {
        for (int i = 0; i < mItems.size(); i++) {
            ((MenuItem) mItems.get(i)).mMarked = false;
        }
    }

    /** A pop-up menu's window and place; the stand-in keeps neither. */
    public void setWindow(Window window) {
    }

    public void setPosition(int left, int top) {
    }

    /** Opens the pop-up menu; the flags (how it was opened) change nothing here. */
    public void enterMenu(int flags) {
        enterMenu();
    }

    public MenuItem addDivider() {
        return addItem(MenuItem.newDivider());
    }

    public MenuItem addSubMenu(Menu menu) {
        MenuItem item = new MenuItem(menu.mTitle);
        item.mSubMenu = menu;
        return addItem(item);
    }

    public int itemCount() {
        return mItems.size();
    }

    public MenuItem getItem(int index) {
        return (MenuItem) mItems.get(index);
    }

    public int indexOfItem(MenuItem item) {
        return mItems.indexOf(item);
    }

    /** The item with that id, in this menu or its submenus. */
    public MenuItem getItemWithID(int id) {
        for (int i = 0; i < mItems.size(); i++) {
            MenuItem item = (MenuItem) mItems.get(i);
            if (item.mId == id && !item.isDivider()) {
                return item;
            }
        }
        for (int i = 0; i < mItems.size(); i++) {
            MenuItem item = (MenuItem) mItems.get(i);
            if (item.mSubMenu != null) {
                MenuItem found = item.mSubMenu.getItemWithID(id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void removeItemWithID(int id) {
        MenuItem item = getItemWithID(id);
        if (item != null) {
            mItems.remove(item);
        }
    }

    /** The platform highlights the items' first letters; the stand-in keeps nothing. */
    public void enablePrefixHilite(boolean enable) {
    }

    public void removeAllItems() {
        mItems.clear();
    }

    public void hideItemWithID(int id) {
        MenuItem item = getItemWithID(id);
        if (item != null) {
            item.mHidden = true;
        }
    }

    public void enableItemWithID(int id, boolean enabled) {
        MenuItem item = getItemWithID(id);
        if (item != null) {
            item.mDisabled = !enabled;
        }
    }

    public void setListenerForAllItems(Listener listener) {
        for (int i = 0; i < mItems.size(); i++) {
            MenuItem item = (MenuItem) mItems.get(i);
            if (item.mEvent != null) {
                item.mEvent.target = listener;
            }
            if (item.mSubMenu != null) {
                item.mSubMenu.setListenerForAllItems(listener);
            }
        }
    }

    private static Menu sOpenMenu;
    int mSelected;
    Class mMenuWindowClass;

    public MenuItem addItem(String title, int type, int what, int data, Object argument, Listener listener, int unused) {
        return addItem(new MenuItem(title, type, what, data, argument, listener));
    }

    public void setMenuWindowClass(Class c) {
        mMenuWindowClass = c;
    }

    public void setOpenWindowOffset(int dx, int dy) {
    }

    /** Opens the menu as a popup. */
    public void enterMenu() {
        synchronized (Menu.class) {
            sOpenMenu = this;
        }
        mSelected = 0;
    }

    public void enterMenu(boolean unused) {
        enterMenu();
    }

    /** Closes the menu if it is the open one. */
    public void exitMenu(boolean unused) {
        synchronized (Menu.class) {
            if (sOpenMenu == this) {
                sOpenMenu = null;
            }
        }
    }

    /** The stand-in has no screen place for a popup. */
    public void centerOnScreen() {
    }

    public void selectItem(int index) {
        mSelected = index;
    }

    public int getSelectedIndex() {
        return mSelected;
    }

    /** The popup menu open now, or null. */
    public static synchronized Menu getOpenMenu() {
        return sOpenMenu;
    }

    public static synchronized void closeOpenMenu() {
        sOpenMenu = null;
    }

    /** Whether Send chooses its items (their events then carry data -13). */
    public boolean sendSelects() {
        return mMenuWindowClass == MenuWindowSendSelects.class;
    }
}
