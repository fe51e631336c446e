// Stand-in for the host platform: a list view over an ActiveList, one item focused. Up and down
// (widgets -6, -8) move the focus on their press (at the list's top or end the press goes on to
// the container); select (-2) or an activate key activates the focused item through
// itemActivated. Painting paints each item through paintItemLine, or paintEmptyList when the list
// is empty, so the host can print the rows' text. It listens to its list and keeps the focus on
// the same item when items are added or removed before it.
package danger.ui;

import danger.app.Event;
import danger.util.ActiveList;
import danger.util.StringUtils;

public class ActiveListView extends View implements ActiveList.Delegate {
    ActiveList mList;
    int mFocusIndex;
    int mItemHeight = 14;
    boolean mHasBorder;
    boolean mHasScrollbar;
    int mFirstVisible;

    public ActiveListView() {
        mFocusable = true;
    }

    public void setList(ActiveList list) {
        if (mList != null) {
            mList.removeDelegate(this);
        }
        mList = list;
        mFocusIndex = 0;
        if (mList != null) {
            mList.addDelegate(this);
        }
    }

    public int getListSize() {
        return mList == null ? 0 : mList.size();
    }

    protected Object getItem(int index) {
        return mList.getItem(index);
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
        return getItem(mFocusIndex);
    }

    public int getFocusedIndex() {
        getFocusedItem();
        return mFocusIndex;
    }

    /** The focused index, or -1 when the list is empty. */
    public int getFocus() {
        return getListSize() == 0 ? -1 : getFocusedIndex();
    }

    public void setFocus(int index) {
        mFocusIndex = Math.max(0, Math.min(index, getListSize() - 1));
        if (mFocusIndex < mFirstVisible) {
            mFirstVisible = mFocusIndex;
        } else if (mFocusIndex >= mFirstVisible + getMaxVisibleItems()) {
            mFirstVisible = mFocusIndex - getMaxVisibleItems() + 1;
        }
    }

    public void setFocusedItem(Object item) {
        for (int i = 0; i < getListSize(); i++) {
            if (getItem(i) == item) {
                setFocus(i);
                return;
            }
        }
    }

    /** Moves the focus by delta rows; false when it cannot move that far. */
    public boolean moveFocus(int delta) {
        int to = getFocusedIndex() + delta;
        if (to < 0 || to >= getListSize()) {
            return false;
        }
        setFocus(to);
        return true;
    }

    public int getMaxVisibleItems() {
        return Math.max(1, getHeight() / Math.max(1, mItemHeight));
    }

    public int getFirstVisibleItemIndex() {
        return mFirstVisible;
    }

    /** Asks to be resized with its parent; the stand-in's views keep the size they are given. */
    public void notifyWhenParentSizeChanges() {
    }

    // --- the list's changes ---

    public void onItemUpdated(ActiveList list, Object item, int position) {
    }

    public void onItemAdded(ActiveList list, Object item, int position) {
        if (position < mFocusIndex) {
            mFocusIndex++;
        }
    }

    public void onRangeAdded(ActiveList list, Object[] items, int position) {
        if (position < mFocusIndex) {
            mFocusIndex += items.length;
        }
    }

    public void onItemRemoved(ActiveList list, Object item, int position) {
        if (position < mFocusIndex) {
            mFocusIndex--;
        }
    }

    public void onRangeRemoved(ActiveList list, Object[] items, int position) {
        if (position < mFocusIndex) {
            mFocusIndex -= Math.min(items.length, mFocusIndex - position);
        }
    }

    public void onItemsReordered(ActiveList list) {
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
            Object item = getItem(i);
            int top = i * mItemHeight;
            paintItemLine(pen, 0, top, getContentWidth(), top + mItemHeight, item == focused, item);
        }
    }

    /** The wheel steps on its press; at the list's top (or end) the press goes on to the container. */
    public boolean eventWidgetDown(int widget, Event event) {
        if (widget == -6 || widget == -8) {
            return moveFocus(widget == -6 ? -1 : 1);
        }
        return super.eventWidgetDown(widget, event);
    }

    public boolean eventWidgetUp(int widget, Event event) {
        switch (widget) {
            case -6:
            case -8:
                return true;   // the press stepped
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
