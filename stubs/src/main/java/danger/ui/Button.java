// Stand-in for the host platform: a push button, with a title or bitmaps; clicking sends its
// event, and then a button of a dialog tells the dialog (see DialogWindow), and one of another
// window whose resource says dismiss="true" hides that window.
package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;

public class Button extends Container {
    String mTitle;
    boolean mDismiss;
    protected Bitmap mBitmap;

    public Button() {
        mFocusable = true;
    }

    public Button(String title) {
        this();
        mTitle = title;
    }

    public void setBitmap(Bitmap bitmap, Bitmap disabled, Bitmap focused) {
        mBitmap = bitmap;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setHasBorder(boolean border) {
    }

    /** Where the button's event goes when it names no target. */
    public void setEventListener(danger.app.Listener listener) {
        if (mEvent == null) {
            mEvent = new danger.app.Event();
        }
        mEvent.target = listener;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setEvent(Listener target, int type, int data, Object argument) {
        setEvent(new Event(target, type, 0, data, argument));
    }

    /** Sets the type of the button's event (made with no target if it has none). */
    public void setEvent(int type) {
        if (mEvent == null) {
            mEvent = new Event(type);
        } else {
            mEvent.type = type;
        }
    }

    public void setResourceAttribute(String name, String value, ResourceDatabase db) {
        if (name.equals("title") || name.equals("text")) {
            mTitle = value;
        } else if (name.equals("dismiss")) {
            mDismiss = Boolean.parseBoolean(value);
        } else {
            super.setResourceAttribute(name, value, db);
        }
    }

    public void hostClick() {
        Window w0 = getWindow();
        if (mDisabled || (w0 instanceof DialogWindow && !((DialogWindow) w0).buttonEnabled(this))) {
            return;
        }
        sendViewEvent();
        Window w = getWindow();
        if (w instanceof DialogWindow) {
            ((DialogWindow) w).buttonPressed(this);
        } else if (mDismiss && w != null) {
            w.hide();
        }
    }

    public String dumpText() {
        return mTitle;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void setBitmap(Bitmap bitmap, boolean unused) {
        mBitmap = bitmap;
    }

    /** Sets the argument of the event the button sends. */
    public void setEventArg(Object argument) {
        if (mEvent == null) {
            mEvent = new Event();
        }
        mEvent.argument = argument;
    }

    public void setShortcut(char shortcut) {
    }

    public void setBitmapInvertOnHighlight(boolean invert) {
    }

    /** Makes the button as wide as its title. */
    public void resizeWidthToFit() {
        setWidth(Font.findSystemFont().getWidth(getTitle()) + 8);
    }

    /** The select button presses the focused button. */
    public boolean eventWidgetUp(int widget, Event event) {
        if (widget == -2) {
            hostClick();
            return true;
        }
        return super.eventWidgetUp(widget, event);
    }
}
