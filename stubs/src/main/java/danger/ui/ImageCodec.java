// Stand-in for the host platform: JPEG decoding and encoding, done for real with javax.imageio
// (headless); an encode is made in memory (no disk cache). The embedded thumbnail and comment are
// not written.
package danger.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class ImageCodec {
    /** True when the stream starts as a JPEG does (FF D8). */
    public static boolean isJPEG(InputStream in) {
        try {
            return in.read() == 0xff && in.read() == 0xd8;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** The decoded image, or null when the data is no readable JPEG. */
    public static Bitmap decodeJPEG(byte[] data) {
        try {
            java.awt.image.BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            return img == null ? null : Bitmap.fromImage(img);
        } catch (Exception e) {
            return null;
        }
    }

    /** The decoded image (JPEG, PNG, GIF or BMP: what javax.imageio reads), or null. */
    public static Bitmap decodeImage(byte[] data) {
        return decodeJPEG(data);
    }

    /** Width and height from the image's header, or null. */
    public static int[] readSize(byte[] data) {
        if (data == null) {
            return null;
        }
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            Iterator readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                return null;
            }
            ImageReader r = (ImageReader) readers.next();
            r.setInput(in);
            int[] size = { r.getWidth(0), r.getHeight(0) };
            r.dispose();
            return size;
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes the bitmap as JPEG at quality (1-100); returns the bytes written, 0 when it does not encode; a failed write throws. */
    public static int encodeJPEG(Bitmap bitmap, Bitmap thumbnail, String comment, OutputStream out, int quality) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ImageWriter w = ImageIO.getImageWritersByFormatName("jpeg").next();
        try (ImageOutputStream ios = new MemoryCacheImageOutputStream(buf)) {
            ImageWriteParam p = w.getDefaultWriteParam();
            p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            p.setCompressionQuality(Math.max(1, Math.min(100, quality)) / 100f);
            w.setOutput(ios);
            w.write(null, new IIOImage(bitmap.toImage(), null, null), p);
        } catch (Exception e) {
            return 0;
        } finally {
            w.dispose();
        }
        buf.writeTo(out);
        return buf.size();
    }

    /** Encodes into out; returns the length, or 0 when it does not fit (or fails). */
    public static int encodeJPEG(Bitmap bitmap, Bitmap thumbnail, String comment, byte[] out, int quality) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int n;
        try {
            n = encodeJPEG(bitmap, thumbnail, comment, buf, quality);
        } catch (java.io.IOException e) {
            return 0;
        }
        if (n == 0 || n > out.length) {
            return 0;
        }
        System.arraycopy(buf.toByteArray(), 0, out, 0, n);
        return n;
    }

    public static boolean isJPEG(byte[] data) {
        return data != null && data.length > 1 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
    }

    public static int encodeJPEG(Bitmap bitmap, byte[] out, int quality) {
        return encodeJPEG(bitmap, null, null, out, quality);
    }

    /** The decoded JPEG, scaled to width by height, or null. */
    public static Bitmap decodeJPEG(byte[] data, int offset, int length, int flags, int width, int height) {
        Bitmap b = decodeJPEG(java.util.Arrays.copyOfRange(data, offset, offset + length));
        return b == null ? null : b.scaleTo(width, height);
    }
}
