// Stand-in for the host platform: layout helpers, moving views by their bounds.
package danger.ui;

public class Layout {
    /** Puts view below the reference view, gap pixels under it. */
    public static void positionBelow(View view, View reference, int gap) {
        view.setTop(reference.getBottom() + gap);
    }
}
