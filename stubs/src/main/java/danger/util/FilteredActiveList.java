// Stand-in for the host platform: a view of another ActiveList holding only the items that
// isVisible accepts, in the same order. It follows the source's changes; visibilityChanged()
// rebuilds it after the filter changed.
package danger.util;

import java.util.ArrayList;

public abstract class FilteredActiveList implements ActiveList, ActiveList.Delegate {
    private final ActiveList mSource;
    private final ArrayList mItems = new ArrayList();
    private final WeakDelegateList mDelegates = new WeakDelegateList();

    public FilteredActiveList(ActiveList source) {
        mSource = source;
        source.addDelegate(this);
        rebuild();
    }

    protected abstract boolean isVisible(Object item);

    private void rebuild() {
        ArrayList items = new ArrayList();
        for (int i = 0; i < mSource.size(); i++) {
            Object item = mSource.getItem(i);
            if (isVisible(item)) {
                items.add(item);
            }
        }
        synchronized (this) {
            mItems.clear();
            mItems.addAll(items);
        }
    }

    /** Call when the filter changed: the list is built again and its delegates told. */
    public void visibilityChanged() {
        Object[] old;
        synchronized (this) {
            old = mItems.toArray();
        }
        rebuild();
        if (old.length > 0) {
            mDelegates.onRangeRemoved(this, old, 0);
        }
        Object[] now;
        synchronized (this) {
            now = mItems.toArray();
        }
        if (now.length > 0) {
            mDelegates.onRangeAdded(this, now, 0);
        }
    }

    public synchronized int size() {
        return mItems.size();
    }

    public synchronized Object getItem(int index) {
        return mItems.get(index);
    }

    public synchronized void getItems(int srcStart, int srcEnd, Object[] dest, int destStart) {
        for (int i = srcStart; i < srcEnd; i++) {
            dest[destStart + i - srcStart] = mItems.get(i);
        }
    }

    public synchronized int eqIndexOf(Object item) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    public void forEach(ForEach callback) {
        Object[] items;
        synchronized (this) {
            items = mItems.toArray();
        }
        for (int i = 0; i < items.length; i++) {
            callback.receive(items[i]);
        }
    }

    public void addDelegate(Delegate delegate) {
        mDelegates.add(delegate);
    }

    public void removeDelegate(Delegate delegate) {
        mDelegates.remove(delegate);
    }

    // --- the source's changes ---

    public void onItemUpdated(ActiveList list, Object item, int position) {
        int at = eqIndexOf(item);
        if (at >= 0) {
            mDelegates.onItemUpdated(this, item, at);
        }
    }

    public void onItemAdded(ActiveList list, Object item, int position) {
        if (!isVisible(item)) {
            return;
        }
        int at = 0;
        for (int i = 0; i < position && i < mSource.size(); i++) {
            if (eqIndexOf(mSource.getItem(i)) >= 0) {
                at++;
            }
        }
        synchronized (this) {
            mItems.add(Math.min(at, mItems.size()), item);
        }
        mDelegates.onItemAdded(this, item, at);
    }

    public void onRangeAdded(ActiveList list, Object[] items, int position) {
        for (int i = 0; i < items.length; i++) {
            onItemAdded(list, items[i], position + i);
        }
    }

    public void onItemRemoved(ActiveList list, Object item, int position) {
        int at = eqIndexOf(item);
        if (at >= 0) {
            synchronized (this) {
                mItems.remove(at);
            }
            mDelegates.onItemRemoved(this, item, at);
        }
    }

    public void onRangeRemoved(ActiveList list, Object[] items, int position) {
        for (int i = 0; i < items.length; i++) {
            onItemRemoved(list, items[i], position);
        }
    }

    public void onItemsReordered(ActiveList list) {
        rebuild();
        mDelegates.onItemsReordered(this);
    }
}
