/*
 * Keeps one shared, lazily created registry of listeners and broadcasts node-change codes to them
 * as kCmd_NodeMonitorUpdate events. Callers register through addObserver. The static notify
 * fetches the shared instance and forwards each change to every listener that can still be
 * reached. Listeners that have been garbage collected are pruned during that broadcast. The
 * listener vector is the only shared state, and every access to it holds the vector's own lock.
 */
package apps.camera;

import danger.app.Listener;

import java.lang.ref.WeakReference;
import java.util.Vector;

final class NodeMonitor implements CameraProCommands {
    private static NodeMonitor sInstance;

    /**
     * Holds WeakReference wrappers rather than listeners, so being registered does not by itself
     * keep a listener alive.
     */
    private Vector mObservers = new Vector();

    /**
     * Synchronized on the class, so concurrent first calls still create and return a single
     * instance.
     */
    static final synchronized NodeMonitor getInstance() {
        if (sInstance == null) {
            sInstance = new NodeMonitor();
        }
        return sInstance;
    }

    static final void notify(int changeCode, int code, String extraInfo) {
        NodeMonitor instance = NodeMonitor.getInstance();
        // Strips one trailing slash, so "a/b/" is sent as "a/b"; a null text is passed on
        // unchanged.
        if (extraInfo != null && extraInfo.endsWith("/")) {
            extraInfo = extraInfo.substring(0, extraInfo.length() - 1);
        }
        instance.notifyObservers(kCmd_NodeMonitorUpdate, changeCode, code, extraInfo);
    }

    final void addObserver(Listener observer) {
        if (observer == null) {
            return;
        }
        synchronized(mObservers) {
            int numObservers = mObservers.size();
            boolean alreadyThere = false;
            // Compares by identity; a cleared reference yields null and never matches the non-null
            // observer, so duplicates are skipped.
            for (int index = 0; index < numObservers && !alreadyThere; index++) {
                WeakReference observerRef = (WeakReference)mObservers.elementAt(index);
                alreadyThere = (observer == (Listener) observerRef.get());
            }
            if (!alreadyThere) {
                mObservers.addElement(new WeakReference(observer));
            }
        }
    }

    final void removeObserver(Listener observerData) {
        if (observerData == null) {
            return;
        }
        synchronized(mObservers) {
            // Walks from the end so that removing an element does not shift the ones still to be
            // visited; every matching entry is removed, not only the first.
            int index = mObservers.size() - 1;
            while (index >= 0) {
                WeakReference observerRef = (WeakReference)mObservers.elementAt(index);
                if (observerData == (Listener) observerRef.get()) {
                    mObservers.removeElementAt(index);
                }
                index = index - 1;
            }
        }
    }

    private final void notifyObservers(int eventType, int changeCode, int code, Object payload) {
        synchronized(mObservers) {
            int numObservers = mObservers.size();
            for (int index = 0; index < numObservers; index++) {
                WeakReference observerRef = (WeakReference)mObservers.elementAt(index);
                Listener observer = (Listener) observerRef.get();
                if (observer != null) {
                    observer.sendEvent(eventType, changeCode, code, payload);
                } else {
                    // The observer has been collected; drop its reference.
                    mObservers.removeElementAt(index);
                    // After the removal the next element slides into this index, so both the bound
                    // and the index step back to visit it.
                    numObservers--;
                    index--;
                }
            }
        }
    }

    private NodeMonitor() {
    }
}
