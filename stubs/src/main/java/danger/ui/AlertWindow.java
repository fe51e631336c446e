// Stand-in for the host platform: an alert, a message with buttons. A button sends its event to
// the alert's listener and, unless told otherwise, hides the alert.
package danger.ui;

import danger.app.Event;
import danger.app.ResourceDatabase;

public class AlertWindow extends DialogWindow {
    String mMessage;
    boolean mHideOnButton = true;

    public AlertWindow() {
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

    public void setHideOnButtonEvent(boolean hide) {
        mHideOnButton = hide;
    }

    public boolean getHideOnButtonEvent() {
        return mHideOnButton;
    }

    public void setResourceAttribute(String name, String value, ResourceDatabase db) {
        if (name.equals("message")) {
            setMessage(value);
        } else {
            super.setResourceAttribute(name, value, db);
        }
    }

    /** Called by a button of this alert after it sent its event. */
    void buttonPressed(Button button) {
        if (mHideOnButton) {
            hide();
        }
    }

    public String dumpText() {
        return mTitle == null ? mMessage : mTitle + ": " + mMessage;
    }
}
