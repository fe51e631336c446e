// Stand-in for the host platform: a notice scrolled along the title bar; it keeps its text.
package danger.ui;

public class MarqueeAlert {
    private final String mText;

    public MarqueeAlert(String text, Bitmap icon, int flags) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
