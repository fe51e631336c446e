package apps.sms;

import danger.app.Event;
import danger.ui.DialogWindow;
import danger.ui.StaticText;

/**
 * Dialog 109: the delivery reports received while it is up, newest first, each a title and a
 * text, in view 1; closing it (its OK button) forgets them.
 */
public final class SMSDeliveryReportDialog extends DialogWindow
{
    private final StringBuffer mReports = new StringBuffer();

    public SMSDeliveryReportDialog()
    {
    }

    final void addReport(String title, String text, int status)
    {
        mReports.insert(0, title + ": " + text + "\n");
        setTitle(title);
        StaticText view = (StaticText)getDescendantWithID(1);
        if (view != null) {
            view.setText(mReports.toString().trim());
        }
    }

    /** Its OK button (event 1) closes it. */
    public boolean receiveEvent(Event e)
    {
        if (e.type == 1) {
            hide();
            return true;
        }
        return super.receiveEvent(e);
    }

    public void hide()
    {
        super.hide();
        mReports.setLength(0);
    }
}
