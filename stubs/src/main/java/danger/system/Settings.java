// Stand-in for the host platform: the system settings, kept under danger.root.
package danger.system;

public class Settings {
    public static final String JUMP_SHORTCUTS_ENABLED = "jump_shortcuts_enabled";

    private static KeptValues sValues;

    /** The name of the device's own start app, the other target of the jump button. */
    public static String getMy5AppName() {
        return "My5";
    }

    public static boolean isDataRoamingEnabled() {
        return getIntValue("data-roaming", Config.hasOption("data_roaming_defaults_off") ? 0 : 1) != 0;
    }

    public static void enableDataRoaming(boolean on) {
        setIntValue("data-roaming", on ? 1 : 0);
    }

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

    /** The user's locale: the setting "locale" (a language tag), else the JVM's. */
    public static java.util.Locale getLocale() {
        String tag = getStringValue("locale");
        return tag == null ? java.util.Locale.getDefault() : java.util.Locale.forLanguageTag(tag);
    }

    /** The user's name: the setting "user_name", else the JVM's user. */
    public static String getUserName() {
        String name = getStringValue("user_name");
        return name == null ? System.getProperty("user.name") : name;
    }

    /** Forgets every setting. */
    public static synchronized void clearToFactoryDefaults() {
        new java.io.File(KeptValues.root(), "settings.properties").delete();
        sValues = null;
    }
}
