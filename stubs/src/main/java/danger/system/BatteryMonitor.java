// Stand-in for the host platform: the battery. Its level runs from 0 (empty) to 1000 (full);
// the host console sets it (`inject battery <level> [charging]`, announced as event -15).
package danger.system;

public class BatteryMonitor {
    private static int sLevel = 1000;
    private static boolean sCharging;

    public static synchronized int getBatteryLevel() {
        return sLevel;
    }

    public static synchronized boolean isBatteryCharging() {
        return sCharging;
    }

    public static synchronized void setBattery(int level, boolean charging) {
        sLevel = level;
        sCharging = charging;
    }
}
