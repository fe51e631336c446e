// Stand-in for the host platform: phone settings of the system. Over-the-air updates while
// roaming are the preference ROAMING_OTA (off by default).
package danger.system.phone;

import danger.system.Preferences;

public class SystemPhone {
    public static boolean getOTAWhileRoaming() {
        return Preferences.getBooleanValue("ROAMING_OTA", getOTAWhileRoamingDefault() != 0);
    }

    public static int getOTAWhileRoamingDefault() {
        return 0;
    }
}
