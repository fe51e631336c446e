// Stand-in for the host platform: layout helpers, moving views by their bounds.
package danger.ui;

public class Layout {
    /** Puts view at other's left, at the given top. */
    public static void alignLeft(View view, View other, int top) {
        view.setPosition(other.getLeft(), top);
    }

    /** Centres view horizontally within area. */
    public static void centerHorizontal(View view, View area) {
        view.setLeft(area.getLeft() + (area.getWidth() - view.getWidth()) / 2);
    }

    /** Puts view below the reference view, gap pixels under it. */
    public static void positionBelow(View view, View reference, int gap) {
        view.setTop(reference.getBottom() + gap);
    }

    /** Puts view right of the reference view, gap pixels after it. */
    public static void positionToRight(View view, View reference, int gap) {
        view.setLeft(reference.getRight() + gap);
    }

    public static void centerHorizontalInParent(View view, View parent) {
        view.setLeft((parent.getWidth() - view.getWidth()) / 2);
    }

    /** Centres view vertically on the reference view. */
    public static void alignVertical(View view, View reference) {
        view.setTop(reference.getTop() + (reference.getHeight() - view.getHeight()) / 2);
    }

    /** Centres the view across the container's width. */
    public static void centerHorizontal(View view, Container container) {
        view.setLeft((container.getWidth() - view.getWidth()) / 2);
    }

    /** Puts view to the left of other, gap pixels apart, its top at other's. */
    public static void positionToLeft(View view, View other, int gap) {
        view.setPosition(other.getLeft() - gap - view.getWidth(), other.getTop());
    }

    /** Puts view below the reference view, gap pixels under it, at the given left. */
    public static void positionBelow(View view, View reference, int left, int gap) {
        view.setPosition(left, reference.getBottom() + gap);
    }

    /** Puts view right of the reference view, gap pixels after it, at the given top. */
    public static void positionToRight(View view, View reference, int top, int gap) {
        view.setPosition(reference.getRight() + gap, top);
    }
}
