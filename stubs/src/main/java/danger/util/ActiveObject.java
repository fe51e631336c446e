// Stand-in for the host platform: an object that tells its delegate when it changed.
// WeakDelegateList passes the notice on to several delegates (held by weak reference).
package danger.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public interface ActiveObject {
    void addDelegate(Delegate delegate);

    void removeDelegate(Delegate delegate);

    public interface Delegate {
        void onUpdate(ActiveObject obj);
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

        public synchronized int size() {
            return mRefs.size();
        }

        public synchronized Delegate get(int index) {
            return (Delegate) ((WeakReference) mRefs.get(index)).get();
        }

        public void onUpdate(ActiveObject obj) {
            Delegate[] ds;
            synchronized (this) {
                ArrayList out = new ArrayList();
                for (int i = 0; i < mRefs.size(); i++) {
                    Object d = ((WeakReference) mRefs.get(i)).get();
                    if (d != null) {
                        out.add(d);
                    }
                }
                ds = (Delegate[]) out.toArray(new Delegate[out.size()]);
            }
            for (int i = 0; i < ds.length; i++) {
                ds[i].onUpdate(obj);
            }
        }
    }
}
