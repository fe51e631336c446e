// Stand-in for the host platform: the device's ring tones. The defaults are kept in the settings;
// a tone added from data (addRingTone) is a file tones/<id>-<name> under danger.root, its id from
// 100 on.
package danger.audio;

import danger.system.KeptValues;
import danger.system.Settings;

import java.io.File;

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

    /** The added tone's name, else "tone <id>". */
    public static String getNameFromID(int id) {
        File f = fileFor(id);
        return f == null ? "tone " + id : f.getName().substring(f.getName().indexOf('-') + 1);
    }

    /** Adds a ring tone from its data (a sound file's bytes); null when it can't be kept. */
    public static synchronized RingToneObject addRingTone(String name, byte[] data) {
        File dir = new File(KeptValues.root(), "tones");
        dir.mkdirs();
        int id = 100;
        while (fileFor(id) != null) {
            id++;
        }
        try {
            java.nio.file.Files.write(new File(dir, id + "-" + name.replaceAll("[/\\\\]", "_")).toPath(), data);
        } catch (java.io.IOException e) {
            return null;
        }
        return new RingToneObject(id, 0);
    }

    private static File fileFor(int id) {
        File[] files = new File(KeptValues.root(), "tones").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().startsWith(id + "-")) {
                return files[i];
            }
        }
        return null;
    }

    /** A ring tone received (its bytes); the stand-in keeps none. */
    public static void add(int kind, byte[] data, String name, Object a, Object b, Object c, int d, int e, boolean notify) {
    }
}
