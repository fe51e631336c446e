// Stand-in for the host platform: a line of text.
package danger.ui;

import danger.app.ResourceDatabase;

public class StaticText extends View {
    String mText = "";

    public StaticText() {
    }

    public StaticText(String text) {
        setText(text);
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
    }

    /** The platform's options (the second argument) do not change the text here. */
    public void setText(String text, int options) {
        setText(text);
    }

    public String getText() {
        return mText;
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

    public String toString() {
        return mText;
    }
}
