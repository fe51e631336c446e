// Stand-in for the host platform: the device's build configuration. It is the simulator unless
// the system property danger.simulator is false. Its options are the comma-separated names in the system property danger.options (none by default); the default
// APN is "internet" and there is no configured default band.
package danger.system;

public class Config {
    /**
     * True: the stand-in is the simulator (the media player plays through its own SimPlayable),
     * unless the system property danger.simulator is false.
     */
    public static boolean SIMULATOR() {
        return !"false".equals(System.getProperty("danger.simulator"));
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
