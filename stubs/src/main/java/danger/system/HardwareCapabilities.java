// Stand-in for the host platform: what the simulated device has. It has a camera (feature 28),
// a light meter (feature 29) and an end-call button.
package danger.system;

public class HardwareCapabilities {
    public static boolean hasFeature(int feature) {
        return feature == 28 || feature == 29;
    }

    public static boolean hasEndButton() {
        return true;
    }
}
