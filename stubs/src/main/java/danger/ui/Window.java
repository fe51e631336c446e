// Stand-in for the host platform: a window of an app. show() puts it in front of the app's
// other windows, hide() takes it away (WindowManager keeps the order). It keeps its title, its
// action menu, and the listener its resource was loaded with (the target of its controls'
// events when they name none).
package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;

public class Window extends Container {
    String mTitle;
    Menu mActionMenu;
    Application mApplication;
    Listener mResourceListener;
    boolean mShowing;

    public Window() {
        mApplication = Application.getCurrentApp();
        mWidth = Screen.getWidth();
        mHeight = Screen.getHeight();
    }

    public void setApplication(Application app) {
        mApplication = app;
    }

    public Application getApplication() {
        return mApplication;
    }

    public void setResourceListener(Listener listener) {
        mResourceListener = listener;
    }

    public Listener getListener() {
        return mResourceListener;
    }

    /** Where the window's controls send events that name no target. */
    public Listener getEventTarget() {
        return mResourceListener != null ? mResourceListener : this;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setActionMenu(Menu menu) {
        mActionMenu = menu;
    }

    public Menu getActionMenu() {
        return mActionMenu;
    }

    /** The action menu as the user opens it: adjusted by the window first. */
    public Menu openActionMenu() {
        if (mActionMenu == null) {
            mActionMenu = new Menu(mTitle);
        }
        adjustActionMenuState(mActionMenu);
        return mActionMenu;
    }

    public void centerOnScreen() {
        setPosition((Screen.getWidth() - getWidth()) / 2, (Screen.getHeight() - getHeight()) / 2);
    }

    public void show() {
        showWindow();
    }

    /** Shows the window; the stand-in keeps no transition, so the argument is not used. */
    public void show(int transition) {
        showWindow();
    }

    private void showWindow() {
        boolean was = mShowing;
        super.show();
        mShowing = true;
        WindowManager.shown(this);
        if (!was) {
            showTree(true);
        }
    }

    public void hide() {
        boolean was = mShowing;
        mShowing = false;
        WindowManager.hidden(this);
        if (was) {
            showTree(false);
        }
    }

    /** The periodic pulse, sent to the front window as time passes (see Host); time in ms. */
    public boolean eventPeriodicPulse(int time) {
        return false;
    }

    /** Called before the action menu opens, so the window may enable or mark its items. */
    public void adjustActionMenuState(Menu menu) {
    }

    public boolean isShowing() {
        return mShowing;
    }

    public boolean isVisible() {
        return mShowing;
    }

    public boolean isHidden() {
        return !mShowing;
    }

    /**
     * An app command (type > 0) the window does not handle goes on to its focused view, and then
     * to its app. The periodic pulse goes to eventPeriodicPulse.
     */
    public boolean receiveEvent(Event e) {
        if (e.type == Event.kPeriodicPulse) {
            return eventPeriodicPulse(e.what);
        }
        if (super.receiveEvent(e)) {
            return true;
        }
        if (e.type > 0 && mFocused != null && mFocused.mVisible && mFocused.receiveEvent(e)) {
            return true;
        }
        return e.type > 0 && mApplication != null && mApplication.receiveEvent(e);
    }

    /** Posts the event to its target; one that names none goes to the window's app. */
    public void sendEventToWindow(Event e) {
        Listener target = e.target != null ? e.target : mApplication;
        if (target != null) {
            target.sendEvent(e);
        }
    }

    public void setResourceAttribute(String name, String value, danger.app.ResourceDatabase db) {
        if (name.equals("title")) {
            setTitle(value);
        } else {
            super.setResourceAttribute(name, value, db);
        }
    }

    /** Paints the window with a fresh Pen and returns it; the Pen keeps the text drawn. */
    public Pen paintForHost() {
        Pen pen = new Pen();
        paint(pen);
        return pen;
    }

    public String dumpText() {
        return mTitle;
    }

    public void dropOrphanedEvents(boolean drop) {
    }

    /** Called when the window becomes the front one of its app. */
    protected void onActivate() {
    }

    /** Called when the window stops being the front one of its app. */
    protected void onDeactivate() {
    }

    private java.util.ArrayList mQueued;

    /** Keeps the events sent to the window until forwardQueuedEvents hands them on. */
    public void startQueueingEvents() {
        mQueued = new java.util.ArrayList();
    }

    public void sendEvent(Event event) {
        if (mQueued != null) {
            event.target = this;
            mQueued.add(event);
        } else {
            super.sendEvent(event);
        }
    }

    /** Sends the kept events to the other window, and stops keeping them. */
    public void forwardQueuedEvents(Window other) {
        java.util.ArrayList queued = mQueued;
        mQueued = null;
        for (int i = 0; queued != null && i < queued.size(); i++) {
            other.sendEvent((Event) queued.get(i));
        }
    }

    public void setFocusToFirstDescendant() {
        View first = getNextFocusableChild(null);
        if (first != null) {
            setFocusedChild(first);
        }
    }
}
