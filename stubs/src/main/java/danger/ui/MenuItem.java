// Stand-in for the host platform: a menu item, with its id, title, shortcut and the event it
// sends when chosen (or a submenu).
package danger.ui;

import danger.app.Event;
import danger.app.Listener;

public class MenuItem {
    int mId;
    String mTitle;
    char mShortcut;
    Event mEvent;
    Menu mSubMenu;
    boolean mDivider;
    boolean mHidden;
    boolean mDisabled;
    boolean mMarked;

    public MenuItem() {
    }

    public MenuItem(String title) {
        mTitle = title;
    }

    public MenuItem(String title, int type, int what, Object argument, Listener listener) {
        this(title, type, what, 0, argument, listener);
    }

    public MenuItem(String title, int type, int what, int data, Object argument, Listener listener) {
        mTitle = title;
        mEvent = new Event(listener, type, what, data, argument);
    }

    public static MenuItem newDivider() {
        MenuItem item = new MenuItem("-");
        item.mDivider = true;
        return item;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public boolean isDivider() {
        return mDivider;
    }

    public char getShortcut() {
        return mShortcut;
    }

    public void setShortcut(char shortcut) {
        mShortcut = shortcut;
    }

    /** The shortcut key; the modifiers are not kept. */
    public void setShortcut(char shortcut, int modifiers) {
        mShortcut = shortcut;
    }

    public void disable() {
        mDisabled = true;
    }

    /** The fonts the item is drawn in, focused and not; the stand-in draws nothing. */
    public void setFont(Font focused, Font normal) {
    }

    public Event getEvent() {
        return mEvent;
    }

    public void setEvent(Event event) {
        mEvent = event;
    }

    public void setEvent(Listener target, int type, int data, Object argument) {
        mEvent = new Event(target, type, 0, data, argument);
    }

    /** The modifiers the shortcut is typed with; the stand-in's shortcuts take none. */
    public int getShortcutModifiers() {
        return 0;
    }

    public void setEventArg(Object argument) {
        if (mEvent == null) {
            mEvent = new Event();
        }
        mEvent.argument = argument;
    }

    public void setEvent(Listener listener, int type, int what, int data, Object argument) {
        mEvent = new Event(listener, type, what, data, argument);
    }

    public void addSubMenu(Menu menu) {
        mSubMenu = menu;
    }

    public void setIcon(Bitmap icon) {
    }

    public void hide() {
        mHidden = true;
    }

    public void show() {
        mHidden = false;
    }

    public void setEnabled(boolean enabled) {
        mDisabled = !enabled;
    }

    public Menu getSubMenu() {
        return mSubMenu;
    }

    public void setSubMenu(Menu menu) {
        mSubMenu = menu;
    }

    public boolean isMarked() {
        return mMarked;
    }

    public void setMarked(boolean marked) {
        mMarked = marked;
    }

    public boolean isHidden() {
        return mHidden;
    }

    public boolean isDisabled() {
        return mDisabled;
    }

    /** Chooses the item: sends a copy of its event, to the given window's target if it names none. */
    public boolean choose(Window window) {
        return mEvent != null && chooseWithData(window, mEvent.data);
    }

    /** Chooses the item, its event carrying that data. */
    public boolean chooseWithData(Window window, int data) {
        if (mEvent == null || mDisabled) {
            return false;
        }
        Event e = new Event(mEvent);
        e.data = data;
        if (e.target == null) {
            e.target = window == null ? null : window.getEventTarget();
        }
        if (e.target == null) {
            return false;
        }
        e.target.sendEvent(e);
        return true;
    }

    public void enable() {
        mDisabled = false;
    }

    public void setChecked(boolean checked) {
    }

    public void setShortcutLabel(String label) {
    }

    public void setStyle(Style style) {
    }

    public void setTitle(CharSequence title) {
        setTitle(title == null ? null : title.toString());
    }
}
