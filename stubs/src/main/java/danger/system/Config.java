// Stand-in for the host platform: the device's build configuration. Its options are the
// comma-separated names in the system property danger.options (none by default); the default
// APN is "internet" and there is no configured default band.
package danger.system;

public class Config {
    /** False: the stand-in runs as a device, unless the system property danger.simulator is true. */
    public static boolean SIMULATOR() {
        return Boolean.getBoolean("danger.simulator");
    }

    public static boolean hasOption(String name) {
        String[] options = System.getProperty("danger.options", "").split(",");
        for (int i = 0; i < options.length; i++) {
            if (options[i].trim().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static String DEFAULT_NETWORK_BAND() {
        return null;
    }

    public static String DEFAULT_APN() {
        return "internet";
    }
}
