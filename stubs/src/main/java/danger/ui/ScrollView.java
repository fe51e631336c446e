// Stand-in for the host platform: a container that scrolls its children. The stand-in keeps
// no scroll position; its height follows its children when asked.
package danger.ui;

public class ScrollView extends Container {
    public ScrollView() {
    }

    /** Makes the view as tall as its shown children, plus the margin. */
    public void snapHeightToChildren(int margin) {
        setHeight(calcBottom() + margin);
    }

    /** The bottom of the lowest shown child. */
    public int calcBottom() {
        int bottom = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v.mVisible && v.getBottom() > bottom) {
                bottom = v.getBottom();
            }
        }
        return bottom;
    }
}
