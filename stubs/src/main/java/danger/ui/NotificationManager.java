// Stand-in for the host platform: the device's notification sounds, the title bar's scrolling
// notice and the pending icons (nothing is heard or shown).
package danger.ui;

public class NotificationManager {
    public static void playErrorSound() {
    }

    // --- title bar notices and pending icons ---

    private static MarqueeAlert sMarquee;

    public static void registerPendingIcon(String name, Bitmap icon, Bitmap smallIcon) {
    }

    public static void setPendingIconVisible(String name, boolean visible) {
    }

    /** With sound true the platform would play the notification tone too. */
    public static void setPendingIconVisible(String name, boolean visible, boolean sound) {
        setPendingIconVisible(name, visible);
    }

    public static void marqueeAlertNotify(MarqueeAlert alert) {
        sMarquee = alert;
    }

    public static void marqueeAlertRemove(MarqueeAlert alert) {
        if (sMarquee == alert) {
            sMarquee = null;
        }
    }

    public static void stopNotify(danger.audio.RingToneObject tone) {
    }
}
