// Stand-in for the host platform: a container that scrolls its children. It keeps the width of
// what scrolls and the scroll position, its origin (nothing is drawn); its height follows its children when
// asked, and children below one whose height changed move with it (reflowChildren).
package danger.ui;

public class ScrollView extends Container {
    int mActualWidth;

    public ScrollView() {
    }

    public ScrollView(int left, int top, int width, int height) {
        setPosition(left, top);
        setSize(width, height);
    }

    public void setActualWidth(int width) {
        mActualWidth = width;
    }

    public void setActualHeight(int height) {
    }

    /** The width the children can use. */
    public int getContentWidth() {
        return mActualWidth > 0 ? mActualWidth : getWidth();
    }

    /** Moves the children after child down by delta (up when negative). */
    public void reflowChildren(View child, int delta) {
        for (int i = getChildIndex(child) + 1; i > 0 && i < mChildren.size(); i++) {
            View v = (View) mChildren.get(i);
            v.setTop(v.getTop() + delta);
        }
    }

    boolean mFrozen;

    /**
     * The size of what scrolls. Until setSize fixes the view's own size (its frame), the frame
     * follows it.
     */
    public void setActualSize(int width, int height) {
        mActualWidth = width;
        if (!mFrozen) {
            super.setSize(width, height);
        }
    }

    public void setSize(int width, int height) {
        super.setSize(width, height);
        mFrozen = true;
    }

    public void setHasScrollbar(boolean has) {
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

    int mOriginX;
    int mOriginY;

    /** The scroll position: the content's point shown at the view's top left. */
    public void setOrigin(int x, int y) {
        mOriginX = x;
        mOriginY = y;
    }

    public void setOrigin(int y) {
        setOrigin(mOriginX, y);
    }

    public Point getOrigin() {
        return new Point(mOriginX, mOriginY);
    }

    /** Moves the focus to the next focusable child. */
    public void advanceFocus() {
        View next = getNextFocusableChild(getFocusedChild());
        if (next != null) {
            setFocusedChild(next);
        }
    }

    /** Moves the focus to the previous focusable child. */
    public void reverseFocus() {
        View prev = getPrevFocusableChild(getFocusedChild());
        if (prev != null) {
            setFocusedChild(prev);
        }
    }
}
