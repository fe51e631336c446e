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
    boolean mAutoCap;
    boolean mAutoText;

    public TextField() {
        mFocusable = true;
    }

    /** Sets the text; the watchers set through setSpan are told. */
    public void setText(String text) {
        TextBuffer before = new TextBuffer(mText);
        for (int i = 0; i < mWatchers.size(); i++) {
            ((TextWatcherSpan) mWatchers.get(i)).textWillChange(before, 0, mText.length());
        }
        int old = mText.length();
        mText = text == null ? "" : text;
        TextBuffer after = new TextBuffer(mText);
        for (int i = 0; i < mWatchers.size(); i++) {
            ((TextWatcherSpan) mWatchers.get(i)).textChanged(after, 0, old, mText.length());
            ((TextWatcherSpan) mWatchers.get(i)).afterTextChanged(after);
        }
    }

    public void setInputFilter(TextInputFilter filter) {
        mFilter = filter;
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
        mAutoCap = on;
    }

    public void setAutoText(boolean on) {
        mAutoText = on;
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
        } else {
            super.setResourceAttribute(name, value, db);
        }
    }

    public String dumpText() {
        return mText;
    }

    /** Typing: the text goes through the field's input filters. */
    public void hostSet(String text) {
        setText(mFilter == null ? text : mFilter.processString(text));
    }

    public String toString() {
        return mText;
    }
}
