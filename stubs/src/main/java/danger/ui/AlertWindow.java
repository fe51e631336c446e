// Stand-in for the host platform: an alert, a message with buttons. A button sends its event to
// the alert's listener and, unless told otherwise, hides the alert.
package danger.ui;

import danger.app.Event;
import danger.app.ResourceDatabase;

public class AlertWindow extends DialogWindow {
    String mMessage;

    public AlertWindow() {
    }

    public AlertWindow(String title, CharSequence message, boolean cancelable, int alertType) {
        setTitle(title);
        mMessage = message == null ? null : message.toString();
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    /** Fills the message's ^1 with the text. */
    public void setMessageFormatText(String text) {
        mMessage = danger.util.format.StringFormat.withFormat(mMessage, text);
    }

    public String getMessage() {
        return mMessage;
    }

    /** Lays the alert out; true when done. */
    protected boolean layout() {
        return true;
    }

    public void showInternal() {
        show();
    }

    /** Hides the alert after the delay (ms). */
    public void setAutoDismiss(int delay, Event event) {
    }

    public StaticTextBox getMessageView() {
        return null;
    }

    public ScrollView getScrollView() {
        return null;
    }

    public ImageView getImageView() {
        return null;
    }

    public void setResourceAttribute(String name, String value, ResourceDatabase db) {
        if (name.equals("message")) {
            setMessage(value);
        } else {
            super.setResourceAttribute(name, value, db);
        }
    }

    public String dumpText() {
        return mTitle == null ? mMessage : mTitle + ": " + mMessage;
    }

    Bitmap mBitmap;

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
