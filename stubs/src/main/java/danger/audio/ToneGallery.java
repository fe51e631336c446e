// Stand-in for the host platform: the device's default ring tones, kept in the settings.
package danger.audio;

import danger.system.Settings;

public class ToneGallery {
    public static void setDefaultCallRingTone(RingToneObject tone) {
        put("tone:call", tone);
    }

    public static void setDefaultVoicemailRingTone(RingToneObject tone) {
        put("tone:voicemail", tone);
    }

    public static RingToneObject getDefaultCallRingTone() {
        return get("tone:call");
    }

    public static RingToneObject getDefaultVoicemailRingTone() {
        return get("tone:voicemail");
    }

    private static void put(String key, RingToneObject tone) {
        Settings.setStringValue(key, tone == null ? null : tone.getID() + "," + tone.getFlags());
    }

    private static RingToneObject get(String key) {
        String s = Settings.getStringValue(key);
        if (s == null) {
            return new RingToneObject(1, 0);
        }
        int comma = s.indexOf(',');
        return new RingToneObject(Integer.parseInt(s.substring(0, comma)), Integer.parseInt(s.substring(comma + 1)));
    }

    public static String getNameFromID(int id) {
        return "tone " + id;
    }
}
