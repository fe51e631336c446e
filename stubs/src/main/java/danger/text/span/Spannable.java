// Stand-in for the host platform: text whose spans can be set and looked up by range.
package danger.text.span;

public interface Spannable extends Spanned {
    void setSpan(Object span, int start, int end, int flags);

    void removeSpan(Object span);

    /** The spans of that class overlapping [start, end), in the order they were set; null when none. */
    Object[] getSpansOverlapping(int start, int end, Class type);

    /** The first offset after start (at most limit) where a span of that class starts or ends. */
    int nextSpanTransition(int start, int limit, Class type);

    int getSpanStart(Object span);

    int getSpanEnd(Object span);
}
