// Stand-in for the host platform: a list that tells its delegates when items are added, removed,
// updated or reordered. WeakDelegateList passes each notice on to the delegates it holds (it keeps
// them by weak reference, so a delegate that is gone drops out).
package danger.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public interface ActiveList {
    int size();

    Object getItem(int index);

    void getItems(int srcStart, int srcEnd, Object[] dest, int destStart);

    void addDelegate(Delegate delegate);

    void removeDelegate(Delegate delegate);

    void forEach(ForEach callback);

    int eqIndexOf(Object item);

    public interface Delegate {
        void onItemUpdated(ActiveList list, Object item, int position);

        void onItemAdded(ActiveList list, Object item, int position);

        void onRangeAdded(ActiveList list, Object[] items, int position);

        void onItemRemoved(ActiveList list, Object item, int position);

        void onRangeRemoved(ActiveList list, Object[] items, int position);

        void onItemsReordered(ActiveList list);
    }

    public interface ForEach {
        void receive(Object item);
    }

    public static class WeakDelegateList implements Delegate {
        private final ArrayList mRefs = new ArrayList();

        public synchronized void add(Delegate d) {
            mRefs.add(new WeakReference(d));
        }

        public synchronized void remove(Delegate d) {
            for (int i = 0; i < mRefs.size(); i++) {
                if (((WeakReference) mRefs.get(i)).get() == d) {
                    mRefs.remove(i);
                    return;
                }
            }
        }

        private synchronized Delegate[] live() {
            ArrayList out = new ArrayList();
            for (int i = mRefs.size() - 1; i >= 0; i--) {
                Object d = ((WeakReference) mRefs.get(i)).get();
                if (d == null) {
                    mRefs.remove(i);
                } else {
                    out.add(0, d);
                }
            }
            return (Delegate[]) out.toArray(new Delegate[out.size()]);
        }

        public void onItemUpdated(ActiveList list, Object item, int position) {
            Delegate[] ds = live();
            for (int i = 0; i < ds.length; i++) {
                ds[i].onItemUpdated(list, item, position);
            }
        }

        public void onItemAdded(ActiveList list, Object item, int position) {
            Delegate[] ds = live();
            for (int i = 0; i < ds.length; i++) {
                ds[i].onItemAdded(list, item, position);
            }
        }

        public void onRangeAdded(ActiveList list, Object[] items, int position) {
            Delegate[] ds = live();
            for (int i = 0; i < ds.length; i++) {
                ds[i].onRangeAdded(list, items, position);
            }
        }

        public void onItemRemoved(ActiveList list, Object item, int position) {
            Delegate[] ds = live();
            for (int i = 0; i < ds.length; i++) {
                ds[i].onItemRemoved(list, item, position);
            }
        }

        public void onRangeRemoved(ActiveList list, Object[] items, int position) {
            Delegate[] ds = live();
            for (int i = 0; i < ds.length; i++) {
                ds[i].onRangeRemoved(list, items, position);
            }
        }

        public void onItemsReordered(ActiveList list) {
            Delegate[] ds = live();
            for (int i = 0; i < ds.length; i++) {
                ds[i].onItemsReordered(list);
            }
        }
    }
}
