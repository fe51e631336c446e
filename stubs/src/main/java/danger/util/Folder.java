// Stand-in for the host platform: an ordered, titled collection of items that a list view may
// show. With a comparator set, added items go before the first item they do not sort after
// (so among equals the newest comes first); the subclass hears of each change.
package danger.util;

import danger.ui.View;

import java.util.ArrayList;
import java.util.Comparator;

public class Folder {
    private final String mTitle;
    private final ArrayList mItems = new ArrayList();
    private Comparator mComparator;
    private View mView;

    public Folder(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setComparator(Comparator comparator) {
        mComparator = comparator;
    }

    public void setView(View view) {
        mView = view;
    }

    public View getView() {
        return mView;
    }

    public synchronized int size() {
        return mItems.size();
    }

    public synchronized Object getItem(int index) {
        return index >= 0 && index < mItems.size() ? mItems.get(index) : null;
    }

    public synchronized int indexOf(Object item) {
        return mItems.indexOf(item);
    }

    public void addItem(Object item) {
        beforeItemAdded(item);
        int index;
        synchronized (this) {
            index = mItems.size();
            if (mComparator != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    if (mComparator.compare(item, mItems.get(i)) <= 0) {
                        index = i;
                        break;
                    }
                }
            }
            mItems.add(index, item);
        }
        onItemAdded(item, index);
    }

    public boolean removeItem(Object item) {
        int index;
        synchronized (this) {
            index = mItems.indexOf(item);
            if (index < 0) {
                return false;
            }
            mItems.remove(index);
        }
        onItemRemoved(item, index);
        return true;
    }

    public void removeAllItems() {
        synchronized (this) {
            mItems.clear();
        }
        onRemoveAllItems();
    }

    public void beforeItemAdded(Object item) {
    }

    public void onItemAdded(Object item, int index) {
    }

    public void onItemRemoved(Object item, int index) {
    }

    public void onRemoveAllItems() {
    }
}
