// Stand-in for the host platform: the base of every view. It keeps its state (id, bounds,
// parent, shown/hidden, focus, its event) and draws nothing itself; key and widget events are
// routed to the event* methods the apps override. Resource attributes arrive through
// setResourceAttribute; the host's console reads a view through dumpText/dumpValue and drives it
// through hostSet/hostClick.
package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;

public class View extends Listener {
    int mId;
    int mLeft;
    int mTop;
    int mWidth;
    int mHeight;
    Container mParent;
    boolean mVisible = true;
    boolean mFocusable = !(this instanceof Window);
    boolean mDisabled;
    boolean mTransparent;
    Event mEvent;
    protected Style mStyle = new Style();

    public View() {
    }

    // --- identity and tree ---

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public Container getParent() {
        return mParent;
    }

    public Container getParentContainer() {
        return mParent;
    }

    /** The window this view is in (a window is its own). */
    public Window getWindow() {
        View v = this;
        while (v != null && !(v instanceof Window)) {
            v = v.mParent;
        }
        return (Window) v;
    }

    /** The next child of the same parent, or null. */
    public View getSibling() {
        if (mParent == null) {
            return null;
        }
        int i = mParent.mChildren.indexOf(this);
        return i < 0 || i + 1 >= mParent.mChildren.size() ? null : (View) mParent.mChildren.get(i + 1);
    }

    /** Called when the view is added to a container / taken out of it. */
    public void onAddedToParent() {
    }

    public void onRemovedFromParent() {
    }

    /** Called once the view and its children are built from a resource. */
    public void onDecoded() {
    }

    // --- bounds ---

    public int getLeft() {
        return mLeft;
    }

    public int getTop() {
        return mTop;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getRight() {
        return mLeft + mWidth;
    }

    public int getBottom() {
        return mTop + mHeight;
    }

    public void setLeft(int left) {
        mLeft = left;
    }

    public void setTop(int top) {
        mTop = top;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setRight(int right) {
        mWidth = right - mLeft;
    }

    public void setBottom(int bottom) {
        mHeight = bottom - mTop;
    }

    /** Screen coordinates of a point of this view's parent. */
    public int localToGlobalH(int h) {
        for (View v = mParent; v != null; v = v.mParent) {
            h += v.mLeft;
        }
        return h;
    }

    public int localToGlobalV(int v) {
        for (View p = mParent; p != null; p = p.mParent) {
            v += p.mTop;
        }
        return v;
    }

    public void setPosition(int left, int top) {
        mLeft = left;
        mTop = top;
    }

    public void setSize(int width, int height) {
        int oldWidth = mWidth;
        int oldHeight = mHeight;
        mWidth = width;
        mHeight = height;
        if (oldWidth != width || oldHeight != height) {
            onSizeChanged(oldWidth, oldHeight);
        }
    }

    /** Called after setSize changed the size. */
    protected void onSizeChanged(int oldWidth, int oldHeight) {
    }

    public Rect getBounds() {
        return new Rect(mLeft, mTop, mLeft + mWidth, mTop + mHeight);
    }

    public Rect getFrame() {
        return getBounds();
    }

    // --- state ---

    public void show() {
        mVisible = true;
    }

    public void hide() {
        mVisible = false;
    }

    public void setVisible(boolean visible) {
        if (visible) {
            show();
        } else {
            hide();
        }
    }

    public boolean isVisible() {
        return mVisible;
    }

    public boolean isHidden() {
        return !mVisible;
    }

    public boolean isShown() {
        return mVisible && (mParent == null ? !(this instanceof Window) || ((Window) this).isShowing() : mParent.isShown());
    }

    public void setAcceptFocus(boolean accept) {
        mFocusable = accept;
    }

    public boolean isFocusable() {
        return mFocusable;
    }

    public boolean isFocused() {
        return mParent != null && mParent.getFocusedChild() == this;
    }

    public boolean getAcceptFocus() {
        return mFocusable;
    }

    /** Makes this view the focused one of its parents, up to the window. */
    public void takeFocus(boolean fromAbove) {
        View v = this;
        while (v.mParent != null) {
            v.mParent.mFocused = v;
            v = v.mParent;
        }
    }

    /** Takes the focus away from this view. */
    public void loseFocus() {
        if (mParent != null && mParent.mFocused == this) {
            mParent.mFocused = null;
        }
    }

    /** Whether the view and its parents are shown in a showing window. */
    public boolean isOnScreen() {
        Window w = getWindow();
        return w != null && w.isShowing() && isShown();
    }

    public void setTransparent(boolean transparent) {
        mTransparent = transparent;
    }

    public boolean isTransparent() {
        return mTransparent;
    }


    public void enable() {
        mDisabled = false;
    }

    public void disable() {
        mDisabled = true;
    }

    public void setEnabled(boolean enabled) {
        mDisabled = !enabled;
    }

    public boolean isDisabled() {
        return mDisabled;
    }

    public boolean isEnabled() {
        return !mDisabled;
    }

    public boolean isVisibleOnScreen() {
        return isShown();
    }


    public void setBackgroundColor(int color) {
    }

    public void invalidate() {
    }

    /** Called when the window the view is in is shown, for it and each shown view in it. */
    protected void onShow() {
    }

    /** Called when the window the view is in is hidden. */
    protected void onHide() {
    }

    public void paint(Pen pen) {
    }

    /** Fills the view's background; the stand-in draws nothing. */
    public void clear(Pen pen) {
    }

    // --- the view's event ---

    public void setEvent(Event event) {
        mEvent = event;
    }

    public void setEvent(Listener target, int type, int what, int data, Object argument) {
        mEvent = new Event(target, type, what, data, argument);
    }

    /** Sends a copy of the view's event; with no target, to the window's listener. */
    protected void sendViewEvent() {
        if (mEvent == null) {
            return;
        }
        Event e = new Event(mEvent);
        Window w = getWindow();
        if (e.target == null) {
            e.target = w == null ? null : w.getEventTarget();
        }
        if (e.argument == null && w instanceof DialogWindow) {
            // a dialog's control tells which dialog it is in
            e.argument = w;
        }
        if (e.target != null) {
            e.target.sendEvent(e);
        }
    }

    /** Posts the event to its target (else this view's window) on the event queue. */
    public void sendEventToWindow(Event e) {
        Listener target = e.target != null ? e.target : getWindow();
        if (target != null) {
            target.sendEvent(e);
        }
    }

    // --- input ---

    public boolean receiveEvent(Event e) {
        switch (e.type) {
            case Event.kKeyDown:
                return eventKeyDown((char) e.what, e);
            case Event.kKeyUp:
                return eventKeyUp((char) e.what, e);
            case Event.kWidgetDown:
                return eventWidgetDown(e.what, e);
            case Event.kWidgetUp:
                return eventWidgetUp(e.what, e);
            case Event.kKeyHeld:
                return eventKeyHeld((char) e.what, e);
            case Event.kShortcut:
                return eventShortcut((char) e.what, e);
            case Event.kRawKeyDown:
                return eventRawKeyDown(e.what, e);
            case Event.kRawKeyUp:
                return eventRawKeyUp(e.what, e);
            default:
                return false;
        }
    }

    public boolean eventKeyDown(char key, Event event) {
        return handOn(event);
    }

    public boolean eventKeyUp(char key, Event event) {
        return handOn(event);
    }

    public boolean eventWidgetDown(int widget, Event event) {
        return handOn(event);
    }

    public boolean eventWidgetUp(int widget, Event event) {
        return handOn(event);
    }

    public boolean eventRawKeyDown(int key, Event event) {
        return handOn(event);
    }

    public boolean eventRawKeyUp(int key, Event event) {
        return handOn(event);
    }

    public boolean eventWidgetHeld(int widget, Event event) {
        return handOn(event);
    }

    public boolean eventShortcut(char key, Event event) {
        return handOn(event);
    }

    /** What the event* methods do with input that the view's own code passes on: a container hands it to its focused child. */
    boolean handOn(Event event) {
        return false;
    }

    /** Opens the view's context menu (the select button held, see Host); false: it has none. */
    public boolean showContextMenu(int flags) {
        return false;
    }

    // --- resources and the host's console ---

    /** Applies one attribute of the view's resource definition. */
    public void setResourceAttribute(String name, String value, ResourceDatabase db) {
        if (name.equals("id")) {
            mId = Integer.parseInt(value.trim());
        } else if (name.equals("left")) {
            mLeft = Integer.parseInt(value.trim());
        } else if (name.equals("top")) {
            mTop = Integer.parseInt(value.trim());
        } else if (name.equals("width")) {
            setSize(Integer.parseInt(value.trim()), mHeight);
        } else if (name.equals("height")) {
            setSize(mWidth, Integer.parseInt(value.trim()));
        } else if (name.equals("hidden")) {
            mVisible = !Boolean.parseBoolean(value);
        } else if (name.equals("focusable")) {
            mFocusable = Boolean.parseBoolean(value);
        }
    }

    /** The text the host prints for this view, or null. */
    public String dumpText() {
        return null;
    }

    /** The value the host prints for this view, or null. */
    public String dumpValue() {
        return null;
    }

    /** The console's `set`: types the text or sets the value. */
    public void hostSet(String text) {
    }

    /** The console's `click`: activates the view. */
    public void hostClick() {
        sendViewEvent();
    }

    Font mFont = Font.findSystemFont();

    public Font getFont() {
        return mFont;
    }

    public void setFont(Font font) {
        mFont = font;
    }

    public void setStyleColor(int index, int color) {
        mStyle.setColor(index, color);
    }

    public boolean eventKeyHeld(char key, Event event) {
        return handOn(event);
    }

    public boolean eventKeyRepeat(char key, Event event) {
        return false;
    }

    public void setEvent(Listener target, int type) {
        setEvent(new Event(target, type));
    }

    /** Fills r with the view's bounds and returns it. */
    public Rect getBounds(Rect r) {
        r.left = mLeft;
        r.top = mTop;
        r.right = mLeft + mWidth;
        r.bottom = mTop + mHeight;
        return r;
    }

    /** Turns r from this view's coordinates into its window's. */
    public void localToWindow(Rect r) {
        for (View v = this; v != null && !(v instanceof Window); v = v.mParent) {
            r.left += v.mLeft;
            r.right += v.mLeft;
            r.top += v.mTop;
            r.bottom += v.mTop;
        }
    }
}
