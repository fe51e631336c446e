// Stand-in for the host platform: the system's backlight control. It keeps whether the
// backlight goes off by itself and after how many seconds (kept in the settings).
package danger.system;

public class SysApp {
    public static boolean automaticBacklight() {
        return Settings.getIntValue("backlight-auto", 1) != 0;
    }

    public static void automaticBacklight(boolean automatic) {
        Settings.setIntValue("backlight-auto", automatic ? 1 : 0);
    }

    public static int getBacklightDelay() {
        return Settings.getIntValue("backlight-delay", 15);
    }

    public static void setBacklightDelay(int seconds) {
        Settings.setIntValue("backlight-delay", seconds);
    }

    public static synchronized void activateBacklight() {
    }

    public static synchronized void deactivateBacklight() {
    }

    public static synchronized void sendCameraUsageStats() {
    }

    /** Clearing the user's data and rebooting is printed; nothing is erased. */
    public static void clearUserDataAndReboot() {
        System.out.println("[host] clear user data and reboot");
    }

    public static synchronized void authenticationForceServiceLogin() {
    }
}
