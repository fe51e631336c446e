/*
 * Shows one message and passes its menu commands on to the app. setMessage fills the sender, date
 * and text views from the message's display properties, then marks the message read in its folder.
 * receiveEvent forwards command events to the SMS app's single instance, attaching either the
 * message held in mMessage or its address.
 */
package apps.sms;

import danger.app.Event;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;

/**
 * Screen 96: one message, its sender (view 1), date (view 2) and text (view 3). Showing it marks
 * the message read; its menu's commands go to the app with the message (call back and add to
 * contacts with its address).
 */
public final class SMSReadWindow extends ScreenWindow
{
    private SMSMessageContainer mMessage;

    public SMSReadWindow()
    {
    }

    final void setMessage(SMSMessageContainer message)
    {
        mMessage = message;
        // A null message blanks all three views and leaves mMessage null, so the message commands
        // below are swallowed (they return true) without reaching the app.
        if (message == null) {
            setText(1, "");
            setText(2, "");
            setText(3, "");
            return;
        }
        SMSMessageDisplayProperties p = message.getDisplayProperties();
        setTitle(message.getFolder().getTitle());
        setText(1, p.getName());
        setText(2, p.getDateString());
        setText(3, p.getBody());
        // The message is marked read on every call that has a message, and only after the views
        // are filled.
        message.getFolder().markMessageRead(message);
    }

    private final void setText(int id, String text)
    {
        StaticText view = (StaticText)getDescendantWithID(id);
        if (view != null) {
            view.setText(text);
        }
    }

    public boolean receiveEvent(Event e)
    {
        SMS app = SMS.getInstance();
        switch (e.type) {
        case 32769:
        case 32770:
        case 32771:
        case 32776:
        case 32816:
        case 32819:
        case 32835:
            if (mMessage != null) {
                app.sendEvent(new Event(app, e.type, 0, 0, mMessage));
                // Every command in this group except 32835 closes the window once it has been
                // relayed; 32835 leaves it open.
                if (e.type != 32835) {
                    hide();
                }
            }
            return true;

        case 32772:
        case 32774:
            if (mMessage != null) {
                // 32772 carries the message itself, while 32774 carries only its address.
                app.sendEvent(new Event(app, e.type, 0, 0, e.type == 32772 ? (Object)mMessage : mMessage.getAddress()));
            }
            return true;

        case 32778:
        case 32779:
            // These two are relayed with no data, even when no message is set.
            app.sendEvent(new Event(app, e.type));
            return true;

        case Event.kWidgetDown:
            // Only widget -3 closes the window here; any other widget falls through to the
            // screen's own handling.
            if (e.what == -3) {
                hide();
                return true;
            }
            return super.receiveEvent(e);

        default:
            return super.receiveEvent(e);
        }
    }
}
