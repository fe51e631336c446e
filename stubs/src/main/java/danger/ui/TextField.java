// Stand-in for the host platform: an editable line of text.
package danger.ui;

import danger.app.ResourceDatabase;

public class TextField extends View {
    String mText = "";

    public TextField() {
        mFocusable = true;
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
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

    public void hostSet(String text) {
        setText(text);
    }

    public String toString() {
        return mText;
    }
}
