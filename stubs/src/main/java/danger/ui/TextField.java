// Stand-in for the host platform: an editable line of text.
package danger.ui;

import danger.app.ResourceDatabase;
import danger.text.span.TextWatcherSpan;
import danger.util.TextBuffer;
import danger.util.TextInputFilter;

import java.util.ArrayList;

public class TextField extends View {
    String mText = "";
    TextInputFilter mFilter;
    final ArrayList mWatchers = new ArrayList();
    String mTitle;
    boolean mHasBorder = true;

    public TextField() {
        mFocusable = true;
    }

    /**
     * Sets the text, which replaces the old one as if put into the emptied field: it goes through
     * the field's input filters; the watchers set through setSpan are told.
     */
    public void setText(String text) {
        TextBuffer before = new TextBuffer(mText);
        for (int i = 0; i < mWatchers.size(); i++) {
            ((TextWatcherSpan) mWatchers.get(i)).textWillChange(before, 0, mText.length());
        }
        int old = mText.length();
        mText = text == null ? "" : text;
        if (mFilter != null) {
            mFilter.setFieldText(new danger.util.TextBuffer());
            mText = mFilter.processString(mText);
            mFilter.setFieldText(new danger.util.TextBuffer(mText));
        }
        TextBuffer after = new TextBuffer(mText);
        for (int i = 0; i < mWatchers.size(); i++) {
            ((TextWatcherSpan) mWatchers.get(i)).textChanged(after, 0, old, mText.length());
            ((TextWatcherSpan) mWatchers.get(i)).afterTextChanged(after);
        }
        if (!before.toString().equals(mText)) {
            onTextChanged(0, old, mText.length());
        }
    }

    public void setInputFilter(TextInputFilter filter) {
        mFilter = filter;
        if (filter != null) {
            filter.setFieldText(new danger.util.TextBuffer(mText));
        }
    }

    /** Adds the filter at the end of the field's filter chain. */
    public void attachInputFilter(TextInputFilter filter) {
        if (mFilter == null) {
            mFilter = filter;
        } else {
            mFilter.attach(filter);
        }
    }

    /** A watcher (TextWatcherSpan) over the text; other spans are not kept. */
    public void setSpan(Object span, int start, int end, int flags) {
        if (span instanceof TextWatcherSpan && !mWatchers.contains(span)) {
            mWatchers.add(span);
        }
    }

    public void setAutoCap(boolean on) {
    }

    public void setAutoText(boolean on) {
    }

    /** Called after the text changed: the range from startIndex, oldLength long, is now newLength. */
    protected void onTextChanged(int startIndex, int oldLength, int newLength) {
    }

    /** Typing: a printable key is added at the end, backspace takes the last character away. */
    public boolean eventKeyDown(char key, danger.app.Event event) {
        if (key == '\b' && mText.length() > 0) {
            setText(mText.substring(0, mText.length() - 1));
            return true;
        }
        if (danger.util.StringUtils.isPrintable(key)) {
            setText(mText + key);
            return true;
        }
        return false;
    }

    public CharSequence getTitleSequence() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public boolean getHasBorder() {
        return mHasBorder;
    }

    public int getTextColor() {
        return mStyle.getLabelColor(isEnabled(), isFocused());
    }

    public int getBackgroundColor() {
        return mStyle.getBackgroundColor(isEnabled(), isFocused());
    }

    public int getFocusPadding() {
        return 2;
    }

    public String getText() {
        return mText;
    }

    public int length() {
        return mText.length();
    }

    public void setResourceAttribute(String name, String value, ResourceDatabase db) {
        if (name.equals("text")) {
            setText(value);
        } else if (name.equals("title")) {
            setTitle(value);
        } else {
            super.setResourceAttribute(name, value, db);
        }
    }

    public String dumpText() {
        return mText;
    }

    /** Typing: the text replaces the field's and goes through its input filters. */
    public void hostSet(String text) {
        setText(text);
    }

    public String toString() {
        return mText;
    }
}
