// Stand-in for the host platform: a span that shows a bitmap in place of its text.
package danger.text.span;

import danger.ui.Bitmap;

public class BitmapSpan {
    public BitmapSpan(Bitmap bitmap, int align, int relative) {
    }
}
