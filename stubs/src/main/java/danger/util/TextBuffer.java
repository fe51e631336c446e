// Stand-in for the host platform: editable text with spans and an insertion point.
package danger.util;

import danger.text.span.Spanned;

import java.util.ArrayList;

public class TextBuffer implements Spanned {
    final StringBuilder mText = new StringBuilder();
    final ArrayList mSpans = new ArrayList();   // of Object[] { span, Integer start, Integer end, Integer flags }
    int mPoint;

    public TextBuffer() {
    }

    /** A copy of the text (and of its spans when it is a TextBuffer). */
    public TextBuffer(CharSequence text) {
        insert(text.toString());
        if (text instanceof TextBuffer) {
            ArrayList spans = ((TextBuffer) text).mSpans;
            for (int i = 0; i < spans.size(); i++) {
                mSpans.add(((Object[]) spans.get(i)).clone());
            }
        }
    }

    public int getPoint() {
        return mPoint;
    }

    /** Inserts the string at the point and moves the point past it; spans after it move along. */
    public void insert(String s) {
        insert(mPoint, s);
        mPoint += s.length();
    }

    void insert(int at, String s) {
        mText.insert(at, s);
        for (int i = 0; i < mSpans.size(); i++) {
            Object[] sp = (Object[]) mSpans.get(i);
            if (((Integer) sp[1]).intValue() >= at) {
                sp[1] = Integer.valueOf(((Integer) sp[1]).intValue() + s.length());
            }
            if (((Integer) sp[2]).intValue() > at) {
                sp[2] = Integer.valueOf(((Integer) sp[2]).intValue() + s.length());
            }
        }
    }

    /** Replaces the text from start to end with s; the point moves with the text after it. */
    public void replace(int start, int end, String s) {
        mText.delete(start, end);
        for (int i = 0; i < mSpans.size(); i++) {
            Object[] sp = (Object[]) mSpans.get(i);
            for (int k = 1; k <= 2; k++) {
                int v = ((Integer) sp[k]).intValue();
                sp[k] = Integer.valueOf(v >= end ? v - (end - start) : Math.min(v, start));
            }
        }
        if (mPoint >= end) {
            mPoint -= end - start;
        } else if (mPoint > start) {
            mPoint = start;
        }
        int point = mPoint;
        insert(start, s);
        mPoint = point >= start ? point + s.length() : point;
    }

    public void setSpan(Object span, int start, int end, int flags) {
        mSpans.add(new Object[] { span, Integer.valueOf(start), Integer.valueOf(end), Integer.valueOf(flags) });
    }

    public Object[] getSpans(int start, int end, Class kind) {
        ArrayList out = new ArrayList();
        for (int i = 0; i < mSpans.size(); i++) {
            Object[] sp = (Object[]) mSpans.get(i);
            if ((kind == null || kind.isInstance(sp[0])) && ((Integer) sp[1]).intValue() < end
                    && ((Integer) sp[2]).intValue() > start) {
                out.add(sp[0]);
            }
        }
        return out.toArray();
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
        return mText.toString();
    }

    /** Copies the characters from start to end into dest from its start. */
    public void getChars(int start, int end, char[] dest) {
        for (int i = start; i < end; i++) {
            dest[i - start] = charAt(i);
        }
    }
}
