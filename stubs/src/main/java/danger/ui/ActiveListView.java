// Stand-in for the host platform: a list view over an ActiveList, one item focused. Up and down
// (widgets -6, -8) move the focus; select (-2) or an activate key activates the focused item
// through itemActivated. Painting paints each item through paintItemLine, or paintEmptyList
// when the list is empty, so the host can print the rows' text.
package danger.ui;

import danger.app.Event;
import danger.util.ActiveList;
import danger.util.StringUtils;

public class ActiveListView extends View {
    ActiveList mList;
    int mFocusIndex;
    int mItemHeight = 14;
    boolean mHasBorder;
    boolean mHasScrollbar;

    public ActiveListView() {
        mFocusable = true;
    }

    public void setList(ActiveList list) {
        mList = list;
        mFocusIndex = 0;
    }

    public ActiveList getList() {
        return mList;
    }

    public void setItemHeight(int height) {
        mItemHeight = height;
    }

    public void setHasBorder(boolean border) {
        mHasBorder = border;
    }

    public void setHasScrollbar(boolean scrollbar) {
        mHasScrollbar = scrollbar;
    }

    public int getContentWidth() {
        return getWidth() - (mHasScrollbar ? 6 : 0) - (mHasBorder ? 2 : 0);
    }

    /** The focused item, or null when the list is empty. */
    public Object getFocusedItem() {
        if (mList == null || mList.size() == 0) {
            return null;
        }
        mFocusIndex = Math.max(0, Math.min(mFocusIndex, mList.size() - 1));
        return mList.getItem(mFocusIndex);
    }

    public int getFocusedIndex() {
        getFocusedItem();
        return mFocusIndex;
    }

    public void setFocusedIndex(int index) {
        mFocusIndex = index;
    }

    protected void itemActivated(Object item) {
    }

    protected void paintEmptyList(Pen pen, int width, int height) {
    }

    protected void paintItemLine(Pen pen, int minX, int minY, int maxX, int maxY, boolean isFocus, Object item) {
    }

    public void paint(Pen pen) {
        if (mList == null || mList.size() == 0) {
            paintEmptyList(pen, getContentWidth(), getHeight());
            return;
        }
        Object focused = getFocusedItem();
        for (int i = 0; i < mList.size(); i++) {
            Object item = mList.getItem(i);
            int top = i * mItemHeight;
            paintItemLine(pen, 0, top, getContentWidth(), top + mItemHeight, item == focused, item);
        }
    }

    public boolean eventWidgetUp(int widget, Event event) {
        switch (widget) {
            case -6:
                if (mFocusIndex > 0) {
                    mFocusIndex--;
                }
                return true;
            case -8:
                if (mList != null && mFocusIndex < mList.size() - 1) {
                    mFocusIndex++;
                }
                return true;
            case -2:
                itemActivated(getFocusedItem());
                return true;
        }
        return super.eventWidgetUp(widget, event);
    }

    public boolean eventKeyUp(char key, Event event) {
        if (StringUtils.isActivateChar(key)) {
            itemActivated(getFocusedItem());
            return true;
        }
        return super.eventKeyUp(key, event);
    }

    public String dumpValue() {
        return mList == null ? null : Integer.toString(getFocusedIndex());
    }

    /** The console's `set`: focuses the item at that index. */
    public void hostSet(String text) {
        mFocusIndex = Integer.parseInt(text.trim());
    }
}
