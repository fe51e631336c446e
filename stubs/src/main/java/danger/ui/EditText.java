// Stand-in for the host platform: an editable text; toString() gives its text.
package danger.ui;

public class EditText extends TextField {
    public EditText() {
    }

    public void clear() {
        setText("");
    }

    public EditText(String text, boolean multiLine, boolean border) {
        setText(text);
    }

    public void setAutoResize(boolean autoResize) {
    }

    public void setInsertionPoint(int offset) {
    }

    /** Puts text at the end (the stand-in keeps no insertion point). */
    public void insert(String text) {
        setText(toString() + text);
    }

    /** The arguments (the platform's scrolling and multi-line choices) change nothing here. */
    public EditText(boolean scrolls, boolean multiLine) {
    }
}
