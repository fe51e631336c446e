// Stand-in for the host platform: the plain ActiveList, a list of items in order that tells its
// delegates of each change.
package danger.util;

import java.util.ArrayList;

public class StdActiveList implements ActiveList {
    private final ArrayList mItems = new ArrayList();
    private final WeakDelegateList mDelegates = new WeakDelegateList();

    public StdActiveList() {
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

    public void addItem(Object item) {
        int at;
        synchronized (this) {
            mItems.add(item);
            at = mItems.size() - 1;
        }
        mDelegates.onItemAdded(this, item, at);
    }

    public void insertItemAt(Object item, int index) {
        synchronized (this) {
            mItems.add(index, item);
        }
        mDelegates.onItemAdded(this, item, index);
    }

    public void removeItemAt(int index) {
        Object item;
        synchronized (this) {
            item = mItems.remove(index);
        }
        mDelegates.onItemRemoved(this, item, index);
    }

    public void removeItem(Object item) {
        int at = eqIndexOf(item);
        if (at >= 0) {
            removeItemAt(at);
        }
    }

    public void removeAllItems() {
        Object[] items;
        synchronized (this) {
            items = mItems.toArray();
            mItems.clear();
        }
        if (items.length > 0) {
            mDelegates.onRangeRemoved(this, items, 0);
        }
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
        if (delegate == null) {
            throw new NullPointerException("delegate == null");
        }
        mDelegates.add(delegate);
    }

    public void removeDelegate(Delegate delegate) {
        mDelegates.remove(delegate);
    }
}
