package apps.sms;

import danger.app.Event;
import danger.ui.CheckBox;
import danger.ui.ScreenWindow;
import danger.ui.TextField;

/**
 * Screen 97: the SMS settings as check boxes (1 keep sent messages, 2 quote the original in a
 * reply, 3 ask for delivery reports, 4 ask for a reply path, 5 show message sizes, 6 use the
 * service centre of view 7). Showing it reads them, hiding it (back) keeps them; event -23 (the
 * settings changed elsewhere) reads them again.
 */
public final class SMSSettingsWindow extends ScreenWindow
{
    private static final String[] kNames = { "save_outgoing", "include_original", "delivery_report",
                                              "reply_request", "show_size", "use_service_center" };

    public SMSSettingsWindow()
    {
    }

    public void show()
    {
        load();
        super.show();
    }

    public void hide()
    {
        SMSSettings settings = SMSSettings.instance();
        for (int i = 0; i < kNames.length; i++) {
            CheckBox box = (CheckBox)getDescendantWithID(i + 1);
            if (box != null) {
                settings.set(kNames[i], box.getValue());
            }
        }
        TextField number = (TextField)getDescendantWithID(7);
        if (number != null) {
            settings.setServiceCenterNumber(number.toString());
        }
        super.hide();
    }

    private final void load()
    {
        SMSSettings settings = SMSSettings.instance();
        int[] values = { settings.getSaveOutgoingMessages(), settings.getIncludeOriginalInReply(),
                         settings.getEnableDeliveryReport(), settings.getEnableReplyRequest(),
                         settings.getShowMessageSize(), settings.getUseServiceCenterNumber() };
        for (int i = 0; i < values.length; i++) {
            CheckBox box = (CheckBox)getDescendantWithID(i + 1);
            if (box != null) {
                box.setValue(values[i]);
            }
        }
        TextField number = (TextField)getDescendantWithID(7);
        if (number != null) {
            number.setText(settings.getServiceCenterNumber());
        }
    }

    public boolean receiveEvent(Event e)
    {
        if (e.type == -23) {
            load();
            return true;
        }
        if (e.type == Event.kWidgetDown && e.what == -3) {
            hide();
            return true;
        }
        return super.receiveEvent(e);
    }
}
