// Stand-in for the host platform: the system settings, kept under danger.root.
package danger.system;

public class Settings {
    private static KeptValues sValues;

    private static synchronized KeptValues values() {
        if (sValues == null) {
            sValues = new KeptValues("settings");
        }
        return sValues;
    }

    public static String getStringValue(String key) {
        return values().get(key);
    }

    public static void setStringValue(String key, String value) {
        values().put(key, value);
    }

    public static int getIntValue(String key, int dflt) {
        return values().getInt(key, dflt);
    }

    public static void setIntValue(String key, int value) {
        values().put(key, Integer.toString(value));
    }

    public static void remove(String key) {
        values().put(key, null);
    }

    /** Forgets the loaded values, so the next read loads them from storage again. */
    public static synchronized void reload() {
        sValues = null;
    }
}
