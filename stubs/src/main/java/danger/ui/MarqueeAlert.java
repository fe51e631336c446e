// Stand-in for the host platform: a notice scrolled along the title bar.
package danger.ui;

public class MarqueeAlert {
    public MarqueeAlert(String text, Bitmap icon, int flags) {
    }
}
