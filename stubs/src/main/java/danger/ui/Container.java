// Stand-in for the host platform: a view holding child views, one of them focused. Key and
// widget events that the container's own code passes on go to the focused child.
package danger.ui;

import danger.app.Event;

import java.util.ArrayList;

public class Container extends View {
    final ArrayList mChildren = new ArrayList();
    View mFocused;

    public Container() {
    }

    public void addChild(View child) {
        if (child.mParent != null) {
            child.mParent.removeChild(child);
        }
        mChildren.add(child);
        child.mParent = this;
        if (mFocused == null && child.mFocusable) {
            mFocused = child;
        }
        child.onAddedToParent();
    }

    public void addChild(View child, int index) {
        addChildAt(child, index);
    }

    public void addChildAt(View child, int index) {
        addChild(child);
        moveChildToIndex(child, index);
    }

    public void moveChildToIndex(View child, int index) {
        if (mChildren.remove(child)) {
            mChildren.add(Math.max(0, Math.min(index, mChildren.size())), child);
        }
    }

    public void addChildAt(View child, int index, int depth) {
        addChild(child);
        mChildren.remove(child);
        mChildren.add(Math.min(Math.max(0, index), mChildren.size()), child);
    }

    public void removeChild(View child) {
        mChildren.remove(child);
        if (child.mParent == this) {
            child.mParent = null;
        }
        if (mFocused == child) {
            mFocused = null;
        }
        child.onRemovedFromParent();
    }

    public void removeAllChildren() {
        while (!mChildren.isEmpty()) {
            removeChild((View) mChildren.get(mChildren.size() - 1));
        }
    }

    public int getChildCount() {
        return mChildren.size();
    }

    public int childCount() {
        return mChildren.size();
    }

    public int getChildIndex(View child) {
        return mChildren.indexOf(child);
    }

    public View getFirstChild() {
        return mChildren.isEmpty() ? null : (View) mChildren.get(0);
    }

    public View getLastChild() {
        return mChildren.isEmpty() ? null : (View) mChildren.get(mChildren.size() - 1);
    }

    /** The next / previous focusable child after the given one (default: the focused one). */
    public View getNextFocusableChild() {
        return getNextFocusableChild(mFocused);
    }

    public View getPrevFocusableChild() {
        return getPrevFocusableChild(mFocused);
    }

    /** A view can take focus when it is shown and focusable, or holds such a view. */
    static boolean canFocus(View v) {
        if (!v.mVisible) {
            return false;
        }
        if (v.mFocusable) {
            return true;
        }
        if (v instanceof Container) {
            Container c = (Container) v;
            for (int i = 0; i < c.mChildren.size(); i++) {
                if (canFocus((View) c.mChildren.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public View getNextFocusableChild(View from) {
        for (int i = mChildren.indexOf(from) + 1; i < mChildren.size(); i++) {
            View v = (View) mChildren.get(i);
            if (canFocus(v)) {
                return v;
            }
        }
        return null;
    }

    public View getPrevFocusableChild(View from) {
        int i = from == null ? mChildren.size() : mChildren.indexOf(from);
        for (i--; i >= 0; i--) {
            View v = (View) mChildren.get(i);
            if (canFocus(v)) {
                return v;
            }
        }
        return null;
    }

    /** The child at index, or null when there is none. */
    /** The child whose bottom edge is lowest. */
    public View getBottomChild() {
        View bottom = null;
        for (int i = 0; i < mChildren.size(); i++) {
            View v = (View) mChildren.get(i);
            if (bottom == null || v.getBottom() > bottom.getBottom()) {
                bottom = v;
            }
        }
        return bottom;
    }

    public View getChildAt(int index) {
        return index >= 0 && index < mChildren.size() ? (View) mChildren.get(index) : null;
    }

    public View getChildWithID(int id) {
        for (int i = 0; i < mChildren.size(); i++) {
            View v = (View) mChildren.get(i);
            if (v.mId == id) {
                return v;
            }
        }
        return null;
    }

    public View getDescendantWithID(int id) {
        for (int i = 0; i < mChildren.size(); i++) {
            View v = (View) mChildren.get(i);
            if (v.mId == id) {
                return v;
            }
            if (v instanceof Container) {
                View d = ((Container) v).getDescendantWithID(id);
                if (d != null) {
                    return d;
                }
            }
        }
        return null;
    }

    public void setFocusedChild(View child) {
        View old = mFocused;
        mFocused = child;
        if (old != child) {
            if (old != null) {
                old.loseFocus();
            }
            if (child != null) {
                child.takeFocus(false);
            }
        }
    }

    public void setFocusedDescendant(View view, boolean unused) {
        View v = view;
        while (v != null && v.mParent != null && v != this) {
            Container p = v.mParent;
            p.setFocusedChild(v);
            v = p;
        }
    }

    /** The focused view at the end of the focus chain from this container. */
    public View getFocusedLeaf() {
        View v = mFocused;
        while (v instanceof Container && ((Container) v).mFocused != null) {
            v = ((Container) v).mFocused;
        }
        return v;
    }

    public void keepRectInView(View view, Rect r) {
    }

    /** The way focus moves through the children (the stand-in keeps their order). */
    public void setPreferredDirection(int direction) {
    }

    /** Sizes this container to hold its children with the given margins. */
    public void snapToChildren(int left, int top, int right, int bottom) {
        int w = 0;
        int h = 0;
        for (int i = 0; i < mChildren.size(); i++) {
            View v = (View) mChildren.get(i);
            w = Math.max(w, v.getRight());
            h = Math.max(h, v.getBottom());
        }
        setSize(w + left + right, h + top + bottom);
    }

    public void snapWidthToChildren(int margin) {
        int h = mHeight;
        snapToChildren(margin, 0, margin, 0);
        mHeight = h;
    }

    public void paintChildren(Pen pen) {
        for (int i = 0; i < mChildren.size(); i++) {
            View v = (View) mChildren.get(i);
            if (v.mVisible) {
                v.paint(pen);
            }
        }
    }

    /** Focuses view and makes each container between it and this one focus the way down. */
    public void setFocusedDescendant(View view) {
        setFocusedDescendant(view, false);
    }

    /**
     * With no focused child, or one that is hidden or cannot take focus, focuses the first shown
     * focusable one.
     */
    public void takeFocus(boolean unused) {
        super.takeFocus(unused);
        if (mFocused != null && (!mFocused.mVisible || !mFocused.mFocusable)) {
            mFocused = null;
        }
        for (int i = 0; mFocused == null && i < mChildren.size(); i++) {
            View v = (View) mChildren.get(i);
            if (v.mVisible && v.mFocusable) {
                mFocused = v;
            }
        }
    }

    /** Adds the views of the app's screen or dialog resource id to this container. */
    public void addFromDialogResource(int id) {
        danger.app.Application.appFor(this).getResources().addToContainerFromContainerResource(this, id, null, null);
    }

    /** Calls onShow (or onHide) on this view and its shown descendants. */
    void showTree(boolean shown) {
        if (shown) {
            onShow();
        } else {
            onHide();
        }
        for (int i = 0; i < mChildren.size(); i++) {
            View v = (View) mChildren.get(i);
            if (v instanceof Container && v.mVisible) {
                ((Container) v).showTree(shown);
            } else if (v.mVisible && shown) {
                v.onShow();
            } else if (v.mVisible) {
                v.onHide();
            }
        }
    }

    public View getFocusedChild() {
        return mFocused;
    }

    public void paint(Pen pen) {
        paintChildren(pen);
    }

    /**
     * Input goes to the container's own event* method first, whose default (the super call of an
     * override) hands it on to the focused child. Down (-8) or up (-6) that nothing takes moves the
     * focus to the next or previous child that can take it.
     */
    public boolean receiveEvent(Event e) {
        if (super.receiveEvent(e)) {
            return true;
        }
        if (e.type == Event.kWidgetDown && (e.what == -8 || e.what == -6)) {
            View next = e.what == -8 ? getNextFocusableChild(mFocused) : getPrevFocusableChild(mFocused);
            if (next != null) {
                setFocusedChild(next);
                return true;
            }
        }
        return false;
    }

    boolean handOn(Event e) {
        return mFocused != null && mFocused.mVisible && mFocused.receiveEvent(e);
    }

    public Container(int left, int top, int width, int height) {
        setPosition(left, top);
        setSize(width, height);
    }
}
