// Stand-in for the host platform: a line of text.
package danger.ui;

import danger.app.ResourceDatabase;

public class StaticText extends View {
    String mText = "";
    Font mFont = Font.findSystemFont();

    public StaticText() {
        mFocusable = false;
    }

    public StaticText(String text) {
        this();
        setText(text);
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
    }

    public void setText(CharSequence text) {
        setText(text == null ? null : text.toString());
    }

    /** The platform's options (the second argument) do not change the text here. */
    public void setText(CharSequence text, int options) {
        setText(text);
    }

    public void setFont(Font font) {
        mFont = font;
    }

    public Font getFont() {
        return mFont;
    }

    public void setAlignment(int alignment) {
    }

    public void setStyleColor(int which, int color) {
    }

    /** Sizes the view to its text (one line of it unless wrap). */
    public void calcSizeToFit(boolean wrap) {
        setSize(mFont.getWidth(mText), mFont.getHeight());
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
