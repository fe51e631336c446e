// Stand-in for the host platform: a block of text that wraps over several lines.
package danger.ui;

public class StaticTextBox extends StaticText {
    public StaticTextBox() {
    }

    public StaticTextBox(String text) {
        super(text);
    }

    public void paint(Pen pen) {
        pen.drawText(getLeft(), getTop(), getText());
    }
}
