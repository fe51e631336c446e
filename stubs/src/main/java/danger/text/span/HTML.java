// Stand-in for the host platform: text from simple HTML; the tags are dropped and the common
// entities turned into their characters.
package danger.text.span;

public class HTML {
    public static CharSequence fromHTML(String html) {
        String s = html.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "");
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&nbsp;", " ").replace("&amp;", "&");
    }
}
