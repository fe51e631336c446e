// Stand-in for the host platform: a text style span (bold, italic, ... by flag), as the apps name
// it; nothing is drawn.
package danger.text.span;

public class StyleSpan$Standard {
    public StyleSpan$Standard(int style) {
    }
}
