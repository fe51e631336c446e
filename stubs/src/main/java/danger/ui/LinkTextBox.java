// Stand-in for the host platform: a text box whose text has spans: links (URLSpan) and quoted
// runs (StripeSpan). With auto-resize its height is a line per line break and per width's worth
// of characters. It paints each line with a "|" per quote level in front of it, and the host
// prints its links as its value.
package danger.ui;

import danger.text.span.Spannable;
import danger.text.span.StripeSpan;
import danger.text.span.URLSpan;

public class LinkTextBox extends StaticTextBox {
    Spannable mSpanned;

    public LinkTextBox() {
    }

    public void setText(Spannable text) {
        mSpanned = text;
        setText(text.toString());
    }

    public void setText(String text) {
        if (mSpanned != null && !mSpanned.toString().equals(text)) {
            mSpanned = null;
        }
        super.setText(text);
        resize();
    }

    public void setAutoResize(boolean auto) {
        super.setAutoResize(auto);
        resize();
    }

    public void setWidth(int width) {
        super.setWidth(width);
        resize();
    }

    void resize() {
        if (!mAutoResize) {
            return;
        }
        String[] lines = mText.split("\r\n|\r|\n", -1);
        int perLine = Math.max(1, getWidth() / Math.max(1, mFont.charWidth('m')));
        int n = 0;
        for (int i = 0; i < lines.length; i++) {
            n += Math.max(1, (lines[i].length() + perLine - 1) / perLine);
        }
        setHeight(n * mFont.getHeight());
    }

    public void setAcceptFocusOnlyWhenLinksVisible(boolean only) {
    }

    /** The URLs of the links, in the order they appear in the text. */
    public String[] getLinks() {
        Object[] spans = mSpanned == null ? null : mSpanned.getSpansOverlapping(0, mSpanned.length(), URLSpan.class);
        if (spans == null) {
            return new String[0];
        }
        java.util.Arrays.sort(spans, new java.util.Comparator() {
            public int compare(Object a, Object b) {
                return mSpanned.getSpanStart(a) - mSpanned.getSpanStart(b);
            }
        });
        String[] out = new String[spans.length];
        for (int i = 0; i < spans.length; i++) {
            out[i] = ((URLSpan) spans[i]).getURL();
        }
        return out;
    }

    public void paint(Pen pen) {
        if (mSpanned == null) {
            super.paint(pen);
            return;
        }
        String text = mSpanned.toString();
        int start = 0;
        int y = getTop();
        while (start <= text.length()) {
            int end = start;
            while (end < text.length() && text.charAt(end) != '\r' && text.charAt(end) != '\n') {
                end++;
            }
            Object[] quotes = mSpanned.getSpansOverlapping(start, Math.max(end, start + 1), StripeSpan.class);
            StringBuilder line = new StringBuilder();
            for (int i = 0; quotes != null && i < quotes.length; i++) {
                line.append('|');
            }
            line.append(quotes == null ? "" : " ").append(text.substring(start, end));
            y += mFont.getHeight();
            pen.drawText(getLeft(), y, line.toString());
            if (end < text.length() - 1 && text.charAt(end) == '\r' && text.charAt(end + 1) == '\n') {
                end++;
            }
            start = end + 1;
        }
    }

    public String dumpText() {
        return mText.replace("\r\n", "\n").replace('\r', '\n').replace("\n", "\\n");
    }

    public String dumpValue() {
        String[] links = getLinks();
        if (links.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder("links [");
        for (int i = 0; i < links.length; i++) {
            sb.append(i == 0 ? "" : " ").append(links[i]);
        }
        return sb.append(']').toString();
    }
}
