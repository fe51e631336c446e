// Stand-in for the host platform: the user's device preferences, kept under danger.root.
package danger.system;

public class Preferences {
    public static final boolean DEFAULT_SCREEN_SAVER_LCD_OFF_ENABLED = false;

    private static KeptValues sValues;

    public static int getDefaultContrast() {
        return 16;
    }

    private static synchronized KeptValues values() {
        if (sValues == null) {
            sValues = new KeptValues("preferences");
        }
        return sValues;
    }

    public static String getStringValue(String key) {
        return values().get(key);
    }

    public static void setStringValue(String key, String value) {
        values().put(key, value);
    }

    public static byte[] getByteValue(String key) {
        return values().getBytes(key);
    }

    public static void setByteValue(String key, byte[] value) {
        values().putBytes(key, value);
    }

    public static int getIntValue(String key, int dflt) {
        return values().getInt(key, dflt);
    }

    public static void setIntValue(String key, int value) {
        values().put(key, Integer.toString(value));
    }

    public static boolean getBooleanValue(String key, boolean dflt) {
        return values().getBoolean(key, dflt);
    }

    public static void setBooleanValue(String key, boolean value) {
        values().put(key, Boolean.toString(value));
    }

    /** Forgets the loaded values, so the next read loads them from storage again. */
    public static synchronized void reload() {
        sValues = null;
    }
}
