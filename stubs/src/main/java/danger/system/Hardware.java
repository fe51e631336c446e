// Stand-in for the host platform: the device's hardware. The phone is the simulated one in
// danger.system.phone.Phone. It keeps the display's contrast (0..31), whether the light meter
// is used, the hinge (open or closed, set from the host console) and the radio (on or off).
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

    private static int sContrast = -1;
    private static boolean sLightMeter = true;
    private static boolean sHingeOpen;
    private static boolean sRadioOn = true;

    public static synchronized int getContrast() {
        if (sContrast < 0) {
            sContrast = Preferences.getIntValue("CTRA", Preferences.getDefaultContrast());
        }
        return sContrast;
    }

    public static synchronized void setContrast(int contrast) {
        sContrast = contrast;
    }

    public static int getContrastMin() {
        return 0;
    }

    public static int getContrastMax() {
        return 31;
    }

    public static synchronized void useLightMeter(boolean use) {
        sLightMeter = use;
    }

    public static synchronized boolean isUsingLightMeter() {
        return sLightMeter;
    }

    public static synchronized boolean isHingeOpen() {
        return sHingeOpen;
    }

    public static synchronized void setHingeOpen(boolean open) {
        sHingeOpen = open;
    }

    public static synchronized boolean isRadioEnabled() {
        return sRadioOn;
    }

    /** Switches the radio; the second argument (the platform's quiet flag) changes nothing here. */
    public static synchronized void enableRadio(boolean on, boolean unused) {
        sRadioOn = on;
    }

    /** The simulated phone has its SIM in. */
    public static boolean isSIMPresent() {
        return true;
    }

    public static boolean isRadioBroken() {
        return false;
    }

    /** Restarts the radio so that it takes new settings (band); the simulated one needs none. */
    public static void hackResetRadio(String reason) {
        danger.util.DEBUG.p("radio reset: " + reason);
    }

    public static int getSystemTime() {
        return (int) System.currentTimeMillis();
    }

    /** The battery door is on unless the system property danger.batterydoor is false. */
    public static boolean isBatteryDoorAttached() {
        return !"false".equals(System.getProperty("danger.batterydoor"));
    }

    /** Now, in seconds since 1970. */
    public static int getDate() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
