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
