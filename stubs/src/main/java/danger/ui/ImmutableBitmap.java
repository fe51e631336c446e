// Stand-in for the host platform: a bitmap that is not changed after it is made (a copy).
package danger.ui;

public class ImmutableBitmap extends Bitmap {
    public ImmutableBitmap(Bitmap source) {
        super(source.getWidth(), source.getHeight());
        System.arraycopy(source.getPixels(), 0, getPixels(), 0, getPixels().length);
    }
}
