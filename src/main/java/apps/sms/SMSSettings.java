/*
 * Reads and writes the SMS settings in the system Settings store, adding "sms:" in front of every
 * name. Each int getter supplies its own default when nothing is stored. The string getters fall
 * back to an empty number or a built-in reply list. All callers share the one instance that
 * instance() creates lazily.
 */
package apps.sms;

import danger.audio.RingToneObject;
import danger.system.Settings;

/**
 * The user's SMS settings, kept in the system settings under "sms:" names.
 */
final class SMSSettings
{
    private static SMSSettings sInstance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    static final synchronized SMSSettings instance()
    {
        if (sInstance == null) {
            sInstance = new SMSSettings();
        }
        return sInstance;
    }

    /**
     * get and set add the same prefix, so set("show_size", 1) is exactly what getShowMessageSize
     * reads back.
     */
    private static final int get(String name, int dflt) { return Settings.getIntValue("sms:" + name, dflt); }

    final void set(String name, int value) { Settings.setIntValue("sms:" + name, value); }

    /** In days. */
    final int getMessageValidityPeriod() { return get("validity_period", 4); }

    final int getEnableReplyRequest() { return get("reply_request", 0); }

    final int getEnableDeliveryReport() { return get("delivery_report", 0); }

    final int getUseServiceCenterNumber() { return get("use_service_center", 0); }

    final String getServiceCenterNumber()
    {
        String number = Settings.getStringValue("sms:service_center");
        // A missing number reads as an empty string, never as null.
        return number == null ? "" : number;
    }

    final void setServiceCenterNumber(String number) { Settings.setStringValue("sms:service_center", number); }

    final String[] getPrewrittenMessages()
    {
        String texts = Settings.getStringValue("sms:prewritten");
        // The stored list is one string split on newlines, so two stored lines give a two-element
        // array; when nothing is stored, the five built-in replies are returned.
        return (texts == null ? "Yes\nNo\nCall me\nOn my way\nRunning late" : texts).split("\n");
    }

    /**
     * Each call builds a new RingToneObject from the stored tone number, which is 1 when unset.
     */
    final RingToneObject getNewMessageNotification() { return new RingToneObject(get("tone", 1)); }

    final int getShowMessageSize() { return get("show_size", 0); }

    final int getIncludeOriginalInReply() { return get("include_original", 0); }

    final int getSaveOutgoingMessages() { return get("save_outgoing", 1); }
}
