// Stand-in for the host platform: a view holding child views, one of them focused. Key and
// widget events go to the focused child first.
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
    }

    public void removeChild(View child) {
        mChildren.remove(child);
        if (child.mParent == this) {
            child.mParent = null;
        }
        if (mFocused == child) {
            mFocused = null;
        }
    }

    public void removeAllChildren() {
        while (!mChildren.isEmpty()) {
            removeChild((View) mChildren.get(mChildren.size() - 1));
        }
    }

    public int getChildCount() {
        return mChildren.size();
    }

    public View getChildAt(int index) {
        return (View) mChildren.get(index);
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
        mFocused = child;
    }

    /** Focuses view and makes each container between it and this one focus the way down. */
    public void setFocusedDescendant(View view) {
        for (View v = view; v != null && v != this && v.mParent != null; v = v.mParent) {
            v.mParent.mFocused = v;
        }
    }

    /** With no focused child, focuses the first shown focusable one. */
    public boolean takeFocus(boolean unused) {
        super.takeFocus(unused);
        for (int i = 0; mFocused == null && i < mChildren.size(); i++) {
            View v = (View) mChildren.get(i);
            if (v.mVisible && v.mFocusable) {
                mFocused = v;
            }
        }
        return true;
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
        for (int i = 0; i < mChildren.size(); i++) {
            View v = (View) mChildren.get(i);
            if (v.mVisible) {
                v.paint(pen);
            }
        }
    }

    public boolean receiveEvent(Event e) {
        if (mFocused != null && mFocused.mVisible && isInput(e) && mFocused.receiveEvent(e)) {
            return true;
        }
        return super.receiveEvent(e);
    }

    static boolean isInput(Event e) {
        return e.type <= Event.kKeyDown && e.type >= Event.kWidgetUp;
    }
}
