// Stand-in for the host platform: an editable text; toString() gives its text.
package danger.ui;

public class EditText extends TextField {
    public EditText() {
    }

    public void clear() {
        setText("");
    }
}
