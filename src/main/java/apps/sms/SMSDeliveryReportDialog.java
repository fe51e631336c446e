package apps.sms;

import danger.ui.DialogWindow;
import danger.ui.StaticText;

/**
 * Dialog 109: the delivery reports received while it is up, newest first, each a title and a
 * text, in view 1; closing it forgets them.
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

    public void hide()
    {
        super.hide();
        mReports.setLength(0);
    }
}
