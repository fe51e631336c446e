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

    private static final Style sSystem = new Style();
    private final java.util.HashMap mColors = new java.util.HashMap();

    public Style(Style other) {
        mColors.putAll(other.mColors);
    }

    public static Style getSystemStyle() {
        return sSystem;
    }

    public void setColor(int index, int color) {
        mColors.put(Integer.valueOf(index), Integer.valueOf(color));
    }

    public int getColor(int index) {
        Integer c = (Integer) mColors.get(Integer.valueOf(index));
        return c == null ? 0 : c.intValue();
    }

    public int getTextColor(boolean enabled, boolean focused) {
        return focused ? 0xffffff : 0;
    }

    public int getLabelColor(boolean enabled, boolean focused) {
        return focused ? 0xffffff : 0;
    }

    public int getFrameColor(boolean enabled, boolean focused) {
        return 0xffffff;
    }

    public int getBackgroundColor(boolean enabled, boolean focused) {
        return getBackgroundColor(focused);
    }

    public Font getLabelFont(boolean enabled) {
        return Font.findSystemFont();
    }

    public int getForegroundColor(boolean enabled, boolean focused) {
        return focused ? 0x000000 : 0xffffff;
    }

    public int getLightTextColor(boolean focused) {
        return focused ? 0xcccccc : 0x808080;
    }
}
