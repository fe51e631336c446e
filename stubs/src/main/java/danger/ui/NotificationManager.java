// Stand-in for the host platform: the device's notification sounds, which the stand-in counts.
package danger.ui;

public class NotificationManager {
    public static int sErrorSounds;

    public static void playErrorSound() {
        sErrorSounds++;
    }
}
