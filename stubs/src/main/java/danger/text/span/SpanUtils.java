// Stand-in for the host platform: span helpers.
package danger.text.span;

public class SpanUtils {
    /** Marks [start, end) of the text as a link to url. */
    public static void addURL(Spannable text, int start, int end, String url) {
        text.setSpan(new URLSpan(url), start, end, 0);
    }
}
