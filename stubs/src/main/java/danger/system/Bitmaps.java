// Stand-in for the host platform: the system's bitmaps, by number. There is no art: each is a
// blank placeholder of a small size.
package danger.system;

import danger.app.ResourceDatabase;
import danger.ui.Bitmap;

public class Bitmaps {
    public static Bitmap get(int id) {
        return ResourceDatabase.getSystemResources().getBitmap(id);
    }

    public static Bitmap get(Integer id) {
        return get(id.intValue());
    }
}
