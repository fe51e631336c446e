// Stand-in for the host platform: a colour from red, green and blue (0-255).
package danger.ui;

public class Color {
    final int mPacked;

    public Color(int red, int green, int blue) {
        mPacked = ((red & 0xff) << 16) | ((green & 0xff) << 8) | (blue & 0xff);
    }

    /** 0xRRGGBB. */
    public int toPacked() {
        return mPacked;
    }
}
