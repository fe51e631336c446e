// Stand-in for the host platform: the system's backlight control. It keeps whether the
// backlight goes off by itself and after how many seconds (kept in the settings); and it counts
// the camera usage reports sent to it.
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

    public static int sCameraUsageReports;

    public static synchronized void sendCameraUsageStats() {
        sCameraUsageReports++;
    }

    public static int sResetCount;

    /** Clearing the user's data and rebooting is printed and counted; nothing is erased. */
    public static void clearUserDataAndReboot() {
        sResetCount++;
        System.out.println("[host] clear user data and reboot");
    }

    public static int sServiceLogins;

    public static synchronized void authenticationForceServiceLogin() {
        sServiceLogins++;
    }
}
