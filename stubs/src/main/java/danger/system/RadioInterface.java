// Stand-in for the host platform: the radio's data connection. Resetting an APN drops the data
// connection made with it; the simulated radio has none to drop.
package danger.system;

public class RadioInterface {
    private static RadioInterface sInstance;

    public static synchronized RadioInterface getRadioInterface() {
        if (sInstance == null) {
            sInstance = new RadioInterface();
        }
        return sInstance;
    }

    public void resetAPN(String key) {
    }

    public void setDataEnable(boolean enable) {
    }
}
