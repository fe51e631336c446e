// Stand-in for the host platform: a view's drawing style (its colours), and the drawing of the
// standard check box and check mark, which draw nothing here.
package danger.ui;

public class Style {
    public Style() {
    }

    public int getBackgroundColor(boolean focused) {
        return focused ? 0x000000 : 0xffffff;
    }

    public static void drawCheckBox(Pen pen, Style style, int x, int y, boolean checked, boolean enabled, boolean focused) {
    }

    public static void drawCheckMark(Pen pen, int color, int x1, int y1, int x2, int y2, int x3, int y3, int width) {
    }
}
