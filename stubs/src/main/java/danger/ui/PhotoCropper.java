// Stand-in for the host platform: crops a photo to a rectangle (the shape argument, a circle or
// a rounded mask on the device, is not applied: there is no art).
package danger.ui;

public class PhotoCropper {
    public static Bitmap crop(Bitmap source, Rect r, int shape) {
        Bitmap out = new Bitmap(r.getWidth(), r.getHeight());
        for (int y = 0; y < out.getHeight(); y++) {
            for (int x = 0; x < out.getWidth(); x++) {
                int sx = r.left + x;
                int sy = r.top + y;
                if (sx < source.getWidth() && sy < source.getHeight()) {
                    out.getPixels()[y * out.getWidth() + x] = source.getPixels()[sy * source.getWidth() + sx];
                }
            }
        }
        return out;
    }
}
