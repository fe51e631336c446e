// Stand-in for the host platform: a string with spans. It keeps each span's range; look-ups by
// class find the spans of that class and its subclasses.
package danger.text.span;

import java.util.ArrayList;

public class SpannableString implements Spannable {
    private final String mText;
    private final ArrayList mSpans = new ArrayList();   // of Object[] {span, Integer start, Integer end}

    public SpannableString(CharSequence text) {
        mText = text.toString();
    }

    public int length() {
        return mText.length();
    }

    public char charAt(int index) {
        return mText.charAt(index);
    }

    public CharSequence subSequence(int start, int end) {
        return mText.subSequence(start, end);
    }

    public String toString() {
        return mText;
    }

    public void setSpan(Object span, int start, int end, int flags) {
        removeSpan(span);
        mSpans.add(new Object[] { span, Integer.valueOf(start), Integer.valueOf(end) });
    }

    public void removeSpan(Object span) {
        for (int i = mSpans.size() - 1; i >= 0; i--) {
            if (((Object[]) mSpans.get(i))[0] == span) {
                mSpans.remove(i);
            }
        }
    }

    public Object[] getSpansOverlapping(int start, int end, Class type) {
        ArrayList out = new ArrayList();
        for (int i = 0; i < mSpans.size(); i++) {
            Object[] s = (Object[]) mSpans.get(i);
            int b = ((Integer) s[1]).intValue();
            int e = ((Integer) s[2]).intValue();
            if ((type == null || type.isInstance(s[0])) && b < end && e > start) {
                out.add(s[0]);
            }
        }
        return out.isEmpty() ? null : out.toArray();
    }

    public Object[] getSpans(int start, int end, Class type) {
        Object[] spans = getSpansOverlapping(start, end, type);
        return spans == null ? new Object[0] : spans;
    }

    public int nextSpanTransition(int start, int limit, Class type) {
        int next = limit;
        for (int i = 0; i < mSpans.size(); i++) {
            Object[] s = (Object[]) mSpans.get(i);
            if (type != null && !type.isInstance(s[0])) {
                continue;
            }
            for (int k = 1; k <= 2; k++) {
                int at = ((Integer) s[k]).intValue();
                if (at > start && at < next) {
                    next = at;
                }
            }
        }
        return next;
    }

    public int getSpanStart(Object span) {
        for (int i = 0; i < mSpans.size(); i++) {
            Object[] s = (Object[]) mSpans.get(i);
            if (s[0] == span) {
                return ((Integer) s[1]).intValue();
            }
        }
        return -1;
    }

    public int getSpanEnd(Object span) {
        for (int i = 0; i < mSpans.size(); i++) {
            Object[] s = (Object[]) mSpans.get(i);
            if (s[0] == span) {
                return ((Integer) s[2]).intValue();
            }
        }
        return -1;
    }
}
