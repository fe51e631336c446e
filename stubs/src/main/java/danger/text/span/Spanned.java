// Stand-in for the host platform: text carrying spans (objects over ranges of it).
package danger.text.span;

public interface Spanned extends CharSequence {
    Object[] getSpans(int start, int end, Class kind);
}
