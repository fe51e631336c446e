package apps.sms;

import danger.ui.DialogWindow;
import danger.ui.StaticText;

/**
 * Dialog 98: a title, a description (view 1) and a line under it (view 2), shown while the SIM
 * is awaited, messages load or a message is sent or copied.
 */
public final class SMSProgressDialog extends DialogWindow
{
    public SMSProgressDialog()
    {
    }

    final void setDescription(String text)
    {
        setLine(1, text);
    }

    final void setSubDescription(String text)
    {
        setLine(2, text);
    }

    private final void setLine(int id, String text)
    {
        StaticText line = (StaticText)getDescendantWithID(id);
        if (line != null) {
            line.setText(text);
        }
    }
}
