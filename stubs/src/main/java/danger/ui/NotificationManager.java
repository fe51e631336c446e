// Stand-in for the host platform: the device's notification sounds, which the stand-in counts,
// the title bar's scrolling notice and the pending icons shown or not.
package danger.ui;

public class NotificationManager {
    public static int sErrorSounds;

    public static void playErrorSound() {
        sErrorSounds++;
    }

    // --- title bar notices and pending icons ---

    private static final java.util.HashMap sPendingIcons = new java.util.HashMap();   // name -> Boolean
    private static MarqueeAlert sMarquee;

    public static void registerPendingIcon(String name, Bitmap icon, Bitmap smallIcon) {
        sPendingIcons.put(name, Boolean.FALSE);
    }

    public static void setPendingIconVisible(String name, boolean visible) {
        sPendingIcons.put(name, Boolean.valueOf(visible));
    }

    /** With sound true the platform would play the notification tone too. */
    public static void setPendingIconVisible(String name, boolean visible, boolean sound) {
        setPendingIconVisible(name, visible);
    }

    public static boolean isPendingIconVisible(String name) {
        return Boolean.TRUE.equals(sPendingIcons.get(name));
    }

    public static void marqueeAlertNotify(MarqueeAlert alert) {
        sMarquee = alert;
    }

    public static void marqueeAlertRemove(MarqueeAlert alert) {
        if (sMarquee == alert) {
            sMarquee = null;
        }
    }

    /** The notice on the title bar now, or null. */
    public static MarqueeAlert getMarqueeAlert() {
        return sMarquee;
    }

    public static void stopNotify(danger.audio.RingToneObject tone) {
    }
}
