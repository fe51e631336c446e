// Stand-in for the host platform: a bitmap with a size and pixels (0xRRGGBB ints) but no art.
// It scales and rotates for real (java.awt.image, headless); a Pen made on it draws nothing but
// keeps the text drawn on it (until a copy replaces its picture), which a pen drawing it brings.
package danger.ui;

public class Bitmap {
    int mWidth;
    int mHeight;
    int[] mPixels;
    int mResourceId;
    final java.util.ArrayList mText = new java.util.ArrayList();

    public Bitmap(int width, int height) {
        mWidth = width;
        mHeight = height;
        mPixels = new int[Math.max(0, width * height)];
    }

    /** A bitmap of the given size; the data, colour space and flags are the device's business. */
    public Bitmap(byte[] data, int width, int height, int colorSpace, int flags) {
        this(width, height);
    }

    public Pen createPen() {
        return new Pen(mText);
    }

    public void setTransparentColor(int color) {
    }

    /** A new bitmap: this one scaled to width x height (smoothly). */
    public Bitmap scaleTo(int width, int height) {
        java.awt.image.BufferedImage out = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = out.createGraphics();
        g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(toImage(), 0, 0, width, height, null);
        g.dispose();
        return fromImage(out);
    }

    /** A new bitmap: this one turned clockwise by degrees (a multiple of 90). */
    public Bitmap rotateBy(int degrees) {
        int turns = ((degrees / 90) % 4 + 4) % 4;
        Bitmap b = turns % 2 == 0 ? new Bitmap(mWidth, mHeight) : new Bitmap(mHeight, mWidth);
        for (int y = 0; y < mHeight; y++) {
            for (int x = 0; x < mWidth; x++) {
                int nx = x;
                int ny = y;
                if (turns == 1) {
                    nx = mHeight - 1 - y;
                    ny = x;
                } else if (turns == 2) {
                    nx = mWidth - 1 - x;
                    ny = mHeight - 1 - y;
                } else if (turns == 3) {
                    nx = y;
                    ny = mWidth - 1 - x;
                }
                b.mPixels[ny * b.mWidth + nx] = mPixels[y * mWidth + x];
            }
        }
        return b;
    }

    java.awt.image.BufferedImage toImage() {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(Math.max(1, mWidth), Math.max(1, mHeight), java.awt.image.BufferedImage.TYPE_INT_RGB);
        if (mWidth > 0 && mHeight > 0) {
            img.setRGB(0, 0, mWidth, mHeight, mPixels, 0, mWidth);
        }
        return img;
    }

    static Bitmap fromImage(java.awt.image.BufferedImage img) {
        Bitmap b = new Bitmap(img.getWidth(), img.getHeight());
        img.getRGB(0, 0, b.mWidth, b.mHeight, b.mPixels, 0, b.mWidth);
        for (int i = 0; i < b.mPixels.length; i++) {
            b.mPixels[i] &= 0xffffff;
        }
        return b;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /** Copies the pixels of src in this bitmap into dest at destRect (same size, clipped). */
    public void copyBitsTo(Bitmap dest, Rect destRect, Rect src) {
        for (int y = 0; y < src.getHeight() && y < destRect.getHeight(); y++) {
            for (int x = 0; x < src.getWidth() && x < destRect.getWidth(); x++) {
                int sx = src.left + x;
                int sy = src.top + y;
                int dx = destRect.left + x;
                int dy = destRect.top + y;
                if (sx >= 0 && sy >= 0 && sx < mWidth && sy < mHeight
                        && dx >= 0 && dy >= 0 && dx < dest.mWidth && dy < dest.mHeight) {
                    dest.mPixels[dy * dest.mWidth + dx] = mPixels[sy * mWidth + sx];
                }
            }
        }
    }

    /** Sets the pixel at x, y to the colour (0xRRGGBB). */
    public void setPixel(int x, int y, int color) {
        mPixels[y * mWidth + x] = color;
    }

    /** A copy of the pixels, 4 bytes each (0, red, green, blue), row by row. */
    public byte[] getPixels() {
        byte[] out = new byte[mPixels.length * 4];
        for (int i = 0; i < mPixels.length; i++) {
            danger.util.ByteArray.writeInt(out, i * 4, mPixels[i] & 0xffffff);
        }
        return out;
    }

    /** Whether every pixel is a grey (red, green and blue equal). */
    public boolean isGrayscale() {
        for (int i = 0; i < mPixels.length; i++) {
            int p = mPixels[i];
            if (((p >> 16) & 0xff) != (p & 0xff) || ((p >> 8) & 0xff) != (p & 0xff)) {
                return false;
            }
        }
        return true;
    }

    /** The bitmap in the screen's colours; the stand-in's screen takes any colour, so b itself. */
    public static Bitmap convertToScreenColorSpace(Bitmap b) {
        return b;
    }

    public void setResourceId(int id) {
        mResourceId = id;
    }

    public int getResourceId() {
        return mResourceId;
    }

    /** Copies other into this bitmap, scaled to this size (nearest pixel). */
    public void copyScaled(Bitmap other) {
        mText.clear();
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

    /** The decoded JPEG; throws when the data is none. */
    public static Bitmap newFromJPEGData(byte[] data) throws java.io.IOException {
        Bitmap b = ImageCodec.decodeJPEG(data);
        if (b == null) {
            throw new java.io.IOException("not a JPEG");
        }
        return b;
    }

    /** Copies the source rectangle of from into the destination rectangle of to (named first), scaled. */
    public static void copyBits(Bitmap to, Rect toRect, Bitmap from, Rect fromRect) {
        for (int y = 0; y < toRect.getHeight(); y++) {
            for (int x = 0; x < toRect.getWidth(); x++) {
                int sx = fromRect.left + x * fromRect.getWidth() / Math.max(1, toRect.getWidth());
                int sy = fromRect.top + y * fromRect.getHeight() / Math.max(1, toRect.getHeight());
                int dx = toRect.left + x;
                int dy = toRect.top + y;
                if (sx < from.mWidth && sy < from.mHeight && dx < to.mWidth && dy < to.mHeight) {
                    to.mPixels[dy * to.mWidth + dx] = from.mPixels[sy * from.mWidth + sx];
                }
            }
        }
    }
}
