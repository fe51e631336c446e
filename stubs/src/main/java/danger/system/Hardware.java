// Stand-in for the host platform: the device's hardware. The phone is the simulated one in
// danger.system.phone.Phone.
package danger.system;

import danger.system.phone.Phone;

public class Hardware {
    private static Phone sPhone;

    public static synchronized Phone getPhoneInterface() {
        if (sPhone == null) {
            sPhone = new Phone();
        }
        return sPhone;
    }

    public static int getSystemTime() {
        return (int) System.currentTimeMillis();
    }
}
