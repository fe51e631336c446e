// Stand-in for the host platform: a span that shows a bitmap in place of its text.
package danger.text.span;

import danger.ui.Bitmap;

public class BitmapSpan {
    final Bitmap mBitmap;
    final int mAlign;
    final int mRelative;

    public BitmapSpan(Bitmap bitmap, int align, int relative) {
        mBitmap = bitmap;
        mAlign = align;
        mRelative = relative;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
