// Stand-in for the host platform: a vertical list of item views, one of them selected (its
// value). Selecting an item (the console's `set`, or the select button on the focused list)
// sends the select event with the item's index; the delete key sends the delete event. The
// select button held sends the select event held (what -9, the menu's flags as argument).
package danger.ui;

import danger.app.Event;
import danger.app.Listener;

public class ListContainer extends Container {
    Event mSelectEvent;
    Event mDeleteEvent;
    int mValue;

    public ListContainer(int columns, boolean border) {
        mFocusable = true;
    }

    public void setActualSize(int width, int height) {
        setSize(width, height);
    }

    public void setSelectEvent(Listener listener, int type) {
        mSelectEvent = new Event(listener, type);
    }

    public void setDeleteEvent(Listener listener, int type) {
        mDeleteEvent = new Event(listener, type);
    }

    public void addItem(View item) {
        addChild(item);
    }

    /** Adds the item below the others, as wide as the list. */
    public void addChild(View item) {
        item.setPosition(0, getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getBottom());
        item.setWidth(getWidth());
        super.addChild(item);
        setHeight(item.getBottom());
    }

    public void removeAllItems() {
        removeAllChildren();
        mValue = 0;
        setHeight(0);
    }

    /** The selected item: the focused one when an item has the focus. */
    public int getValue() {
        int focused = getChildIndex(getFocusedChild());
        return focused >= 0 ? focused : mValue;
    }

    public void setValue(int value) {
        mValue = value;
        if (value >= 0 && value < getChildCount() && getChildAt(value).isFocusable()) {
            setFocusedChild(getChildAt(value));
        }
    }

    private void send(Event template) {
        int value = getValue();
        if (template != null && value < getChildCount()) {
            Event e = new Event(template);
            e.data = value;
            e.sendToTarget();
        }
    }

    public boolean eventWidgetUp(int widget, Event event) {
        if (widget == -2) {
            send(mSelectEvent);
            return true;
        }
        return false;
    }

    /** The select button held (see Host): the select event, held. */
    public boolean showContextMenu(int flags) {
        if (mSelectEvent == null || getValue() >= getChildCount()) {
            return false;
        }
        Event held = new Event(mSelectEvent);
        held.what = -9;
        held.argument = Integer.valueOf(flags);
        send(held);
        return true;
    }

    public boolean eventKeyUp(char key, Event event) {
        if (key == '\b') {
            send(mDeleteEvent);
            return true;
        }
        return false;
    }

    public void hostSet(String text) {
        setValue(Integer.parseInt(text.trim()));
        send(mSelectEvent);
    }

    public String dumpValue() {
        return Integer.toString(getValue());
    }

    public void removeItem(View item) {
        removeChild(item);
        if (mValue >= getChildCount()) {
            mValue = Math.max(0, getChildCount() - 1);
        }
    }

    /** The part of the list to keep in view: the selected item. */
    public Rect getInterestingRect() {
        return mValue < getChildCount() ? getChildAt(mValue).getBounds() : getBounds();
    }
}
