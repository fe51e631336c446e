// Stand-in for the host platform: a bitmap with a size and pixels (0xRRGGBB ints) but no art.
package danger.ui;

public class Bitmap {
    int mWidth;
    int mHeight;
    int[] mPixels;
    int mResourceId;

    public Bitmap(int width, int height) {
        mWidth = width;
        mHeight = height;
        mPixels = new int[Math.max(0, width * height)];
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int[] getPixels() {
        return mPixels;
    }

    public void setResourceId(int id) {
        mResourceId = id;
    }

    public int getResourceId() {
        return mResourceId;
    }

    /** Copies other into this bitmap, scaled to this size (nearest pixel). */
    public void copyScaled(Bitmap other) {
        for (int y = 0; y < mHeight; y++) {
            for (int x = 0; x < mWidth; x++) {
                int sx = other.mWidth == 0 ? 0 : x * other.mWidth / mWidth;
                int sy = other.mHeight == 0 ? 0 : y * other.mHeight / mHeight;
                if (sx < other.mWidth && sy < other.mHeight) {
                    mPixels[y * mWidth + x] = other.mPixels[sy * other.mWidth + sx];
                }
            }
        }
    }

    /** Flattened form: width and height (4 bytes each, big-endian), then the pixels. */
    public static int getFlattenedSize(Bitmap b) {
        return 8 + 4 * b.mPixels.length;
    }

    public static void flatten(Bitmap b, byte[] out, int offset) {
        java.nio.ByteBuffer buf = java.nio.ByteBuffer.wrap(out, offset, getFlattenedSize(b));
        buf.putInt(b.mWidth).putInt(b.mHeight);
        for (int i = 0; i < b.mPixels.length; i++) {
            buf.putInt(b.mPixels[i]);
        }
    }

    public static Bitmap newFromFlattenedData(byte[] data, int offset) {
        java.nio.ByteBuffer buf = java.nio.ByteBuffer.wrap(data, offset, data.length - offset);
        int w = buf.getInt();
        int h = buf.getInt();
        if (w < 0 || h < 0 || (long) w * h * 4 > buf.remaining()) {
            throw new IllegalArgumentException("not a flattened bitmap");
        }
        Bitmap b = new Bitmap(w, h);
        for (int i = 0; i < b.mPixels.length; i++) {
            b.mPixels[i] = buf.getInt();
        }
        return b;
    }
}
