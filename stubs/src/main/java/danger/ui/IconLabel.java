// Stand-in for the host platform: an icon with a line of text beside it, and its buttons.
package danger.ui;

public class IconLabel extends Container {
    String mLabel;

    public IconLabel(Bitmap icon, String label) {
        mLabel = label;
    }

    public void paint(Pen pen) {
        pen.drawText(mLeft, mTop, mLabel);
        super.paint(pen);
    }

    public String dumpText() {
        return mLabel;
    }

    /** Adds a button at the label's right. */
    public Button addButton(String title) {
        Button b = new Button(title);
        b.resizeWidthToFit();
        b.setPosition(mWidth - b.getWidth(), 0);
        addChild(b);
        return b;
    }

    public void setIconVerticalAlignment(int alignment) {
    }
}
