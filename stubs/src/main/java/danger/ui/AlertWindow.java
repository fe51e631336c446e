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

    /** Sets the event that the alert's control with that id sends. */
    public void setEventForControlWithID(int id, Event event) {
        View v = getDescendantWithID(id);
        if (v != null) {
            v.setEvent(event);
        }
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

    /** Hides the alert after the delay (ms), then sends the event when one is given. */
    public void setAutoDismiss(int delay, final Event event) {
        new danger.app.Listener() {
            public boolean receiveEvent(Event e) {
                hide();
                if (event != null && event.target != null) {
                    event.target.sendEvent(new Event(event));
                }
                return true;
            }
        }.sendEvent(new Event(), delay);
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

    public void setBitmap(Bitmap bitmap) {
    }

    /** Fills the title's ^1 with the text. */
    public void setTitleFormatText(String text) {
        setTitle(danger.util.format.StringFormat.withFormat(getTitle(), text));
    }

    /** Fills the message's ^1, ^2, ^3 with the texts. */
    public void setMessageFormatText(String a, String b, String c) {
        setMessageFormatText(new String[] { a, b, c });
    }

    /** Fills the message's ^1.. ^n with the texts. */
    public void setMessageFormatText(String[] texts) {
        String m = mMessage;
        for (int i = texts.length; i > 0; i--) {
            m = m == null ? null : m.replace("^" + i, texts[i - 1] == null ? "" : texts[i - 1]);
        }
        mMessage = m;
    }

    public void reflowFrameButtons() {
    }

    /** Adds a button at the alert's bottom that sends an event of that type, data and argument. */
    public Button addBottomFrameButton(String title, int type, int data, Object argument, char shortcut) {
        Button b = new Button(title);
        b.setEvent(new Event(null, type, 0, data, argument));
        addChild(b);
        return b;
    }

    /** 0 while hidden, 1 while shown. */
    public int getShowState() {
        return isShowing() ? 1 : 0;
    }

    /** The tone played when the alert shows (nothing is heard). */
    public void setShowTone(danger.audio.RingToneObject tone) {
    }
}
