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

    boolean mAutoResize;

    /** The platform draws quoted lines (">") specially; the stand-in draws nothing. */
    public void setWantQuoteHack(boolean want) {
    }

    public void setHasBorder(boolean border) {
    }

    /** With auto-resize the height follows the text, wrapped at the box's width. */
    public void setAutoResize(boolean auto) {
        mAutoResize = auto;
        if (auto) {
            int w = Math.max(1, getWidth());
            int lines = Math.max(1, (getFont().getWidth(getText()) + w - 1) / w);
            setHeight(lines * getFont().getHeight());
        }
    }
}
