// Stand-in for the host platform: a theme. It overrides no bitmap, so getBitmap gives null.
package danger.internal.theme;

import danger.ui.Bitmap;

public class Theme {
    public Bitmap getBitmap(String name) {
        return null;
    }
}
