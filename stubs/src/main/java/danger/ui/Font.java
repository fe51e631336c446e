// Stand-in for the host platform: a font with fixed metrics (every character 6 pixels wide,
// 11 above the baseline, 3 below; bold ones 7 wide).
package danger.ui;

public class Font {
    private final int mCharWidth;
    private final int mAscent;
    private final int mDescent;

    private Font(int charWidth, int ascent, int descent) {
        mCharWidth = charWidth;
        mAscent = ascent;
        mDescent = descent;
    }

    private static final Font sPlain = new Font(6, 11, 3);
    private static final Font sBold = new Font(7, 11, 3);

    public static Font findSystemFont() {
        return sPlain;
    }

    public static Font findBoldSystemFont() {
        return sBold;
    }

    public static Font findBoldOutlineSystemFont() {
        return sBold;
    }

    public static Font findOutlineSystemFont() {
        return sPlain;
    }

    /** The bold face of the named font. */
    public static Font findBoldFont(String name) {
        return sBold;
    }

    public String getName() {
        return this == sBold ? "bold" : "system";
    }

    public static Font findFont(String name) {
        return sPlain;
    }

    /** The font of the same family in another style and size; the stand-in has one of each. */
    public Font findVariant(String family, int style, int size) {
        return this;
    }

    public int getAscent() {
        return mAscent;
    }

    public int getDescent() {
        return mDescent;
    }

    public int getHeight() {
        return mAscent + mDescent;
    }

    public int getWidth(String s) {
        return s == null ? 0 : s.length() * mCharWidth;
    }

    public int charWidth(char c) {
        return mCharWidth;
    }

    public static Font findItalicSystemFont() {
        return findSystemFont();
    }

    public static Font findBoldItalicSystemFont() {
        return findBoldSystemFont();
    }
}
