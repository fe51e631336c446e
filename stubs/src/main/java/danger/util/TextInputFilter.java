// Stand-in for the host platform: a filter on what is typed into a text field. Filters form a
// chain through mNext; the length filter cuts the text to its length.
package danger.util;

public class TextInputFilter {
    protected TextInputFilter mNext;
    /** The text of the field the filter is set on. */
    protected TextBuffer mText = new TextBuffer();

    public void setFieldText(TextBuffer text) {
        mText = text;
    }

    public TextInputFilter() {
    }

    /** The character to keep (0 drops it). */
    public char processChar(char ch) {
        return mNext == null ? ch : mNext.processChar(ch);
    }

    public String processString(String string) {
        return mNext == null ? string : mNext.processString(string);
    }

    /** Adds filter at the end of this chain. */
    public void attach(TextInputFilter filter) {
        TextInputFilter f = this;
        while (f.mNext != null) {
            f = f.mNext;
        }
        f.mNext = filter;
    }

    public static TextInputFilter newLengthFilter(final int length) {
        return new TextInputFilter() {
            public String processString(String string) {
                if (string.length() > length) {
                    string = string.substring(0, length);
                }
                return super.processString(string);
            }
        };
    }
}
