/*
 * Keeps listeners in a caller-owned list through weak references, each paired with an event type,
 * and sends every listener still reachable an Event of that type when the list is notified. Adding
 * reuses the first slot whose listener has been collected, so dead entries are recycled instead of
 * piling up. Notification skips collected entries and any list item that is not a container.
 */
package apps.mediaplayer;

import danger.app.Event;
import danger.app.Listener;

import java.lang.ref.WeakReference;
import java.util.List;

class ListenerContainer {
    /**
     * Weak, so being in the list does not keep the listener from being garbage collected.
     */
    WeakReference mListenerRef;
    int mType;
    
    /**
     * Overwrites the first collected slot, otherwise appends; e.g. with [A live, B collected],
     * adding C replaces B's slot and the list stays at two items.
     */
    static public void addToListListener(List list, Listener l, int type) {
        ListenerContainer lc = null;
        int s = list.size();
        for (int i = 0; i < s; i++) {
            Object item = list.get(i);
            if ((item instanceof ListenerContainer) &&
                ((ListenerContainer) item).mListenerRef.get() == null) {
                lc = (ListenerContainer) item;
                break;
            }
        }
        if (lc == null) {
            list.add(new ListenerContainer(l, type));
        } else {
            lc.mListenerRef = new WeakReference(l);
            lc.mType = type;
        }
    }
    
    /**
     * Matches by identity and removes only the first match. A null l matches the first collected
     * entry.
     */
    static public boolean removeContainerFromListForListener(List list, Listener l) {
        int s = list.size();
        for (int i = 0; i < s; i++) {
            Object item = list.get(i);
            if (item instanceof ListenerContainer) {
                if (((ListenerContainer) item).mListenerRef.get() == l) {
                    list.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    static public void notifyList(List list) {
        int s = list.size();
        for (int i = 0; i < s; i++) {
            Object item = list.get(i);
            if (item instanceof ListenerContainer) {
                ((ListenerContainer) item).notifyListener();
            }
        }
    }
    
    /**
     * The argument travels as the Event's object, with both integer fields zero.
     */
    static public void notifyList(List list, Object argument) {
        int s = list.size();
        for (int i = 0; i < s; i++) {
            Object item = list.get(i);
            if (item instanceof ListenerContainer) {
                ((ListenerContainer) item).notifyListener(argument);
            }
        }
    }

    public void notifyListener() {
        Listener l = (Listener) mListenerRef.get();
        if (l != null) {
            (new Event(l, mType)).sendToTarget();
        }
    }
    
    public void notifyListener(Object argument) {
        Listener l = (Listener) mListenerRef.get();
        if (l != null) {
            (new Event(l, mType, 0, 0, argument)).sendToTarget();
        }
    }
    
    public ListenerContainer(Listener l, int type) {
        mListenerRef = new WeakReference(l);
        mType = type;
    }
}
