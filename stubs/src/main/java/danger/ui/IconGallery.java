// Stand-in for the host platform: the gallery of contact icons. There is no art: each icon is a
// blank placeholder of the size asked for (size 0 64, 1 32, 3 140, else 16 pixels).
package danger.ui;

public class IconGallery {
    static final int kIconCount = 12;

    static int side(int size) {
        return size == 0 ? 64 : size == 1 ? 32 : size == 3 ? 140 : 16;
    }

    public static int getIconCount(int gallery, int size) {
        return kIconCount;
    }

    public static Bitmap getIcon(int gallery, int size, int index) {
        return index >= 0 && index < kIconCount ? new Bitmap(side(size), side(size)) : null;
    }

    public static Bitmap getGenericContactIcon(int size) {
        return new Bitmap(side(size), side(size));
    }
}
