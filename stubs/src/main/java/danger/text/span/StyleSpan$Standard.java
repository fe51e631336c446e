// Stand-in for the host platform: a text style span (bold, italic, ... by flag), as the apps name
// it; nothing is drawn.
package danger.text.span;

public class StyleSpan$Standard {
    private final int mStyle;

    public StyleSpan$Standard(int style) {
        mStyle = style;
    }

    public int getStyle() {
        return mStyle;
    }
}
