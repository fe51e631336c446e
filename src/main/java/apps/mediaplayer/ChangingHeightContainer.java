package apps.mediaplayer;

import danger.ui.Container;
import danger.ui.ScrollView;
import danger.ui.View;

public class ChangingHeightContainer extends Container {
    boolean mDoneDecoding;

    public void onDecoded() {
        mDoneDecoding = true;
        super.onDecoded();
    }

    protected void onSizeChanged(int oldWidth, int oldHeight) {
        int newHeight = getHeight();

        View bottomChild = getBottomChild();
        if (bottomChild == null) {
            return;
        }

        // Size changes before onDecoded are ignored. Afterwards the bottom child absorbs the
        // change, e.g. height 300 to 320 gives delta 20, so a 100-high child becomes 120.
        if (newHeight != oldHeight && mDoneDecoding) {
            bottomChild.getBottom();
            int delta = getHeight() - oldHeight;
            if (bottomChild instanceof ScrollView) {
                ScrollView sv = (ScrollView)bottomChild;
                sv.setActualHeight(bottomChild.getHeight() + delta);
            } else {
                bottomChild.setHeight(bottomChild.getHeight() + delta);
            }
        }
    }
}
