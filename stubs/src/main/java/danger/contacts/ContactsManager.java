// Stand-in for the host platform: the contacts look-up other apps use. The contacts app installs
// its implementation with setInstance; change observers get a copy of their event on each change.
package danger.contacts;

import danger.app.Event;
import danger.app.Listener;

import java.util.ArrayList;
import java.util.Vector;

public abstract class ContactsManager extends Listener {
    private static ContactsManager sInstance;
    private static final ArrayList sChangeObservers = new ArrayList();

    public static ContactsManager getInstance() {
        return sInstance;
    }

    public static void setInstance(ContactsManager manager) {
        sInstance = manager;
    }

    /** Sends a copy of the event to its target whenever the contacts change. */
    public static void addChangeObserver(Event event) {
        synchronized (sChangeObservers) {
            sChangeObservers.add(event);
        }
    }

    protected void fireOnChangedEvent() {
        Object[] events;
        synchronized (sChangeObservers) {
            events = sChangeObservers.toArray();
        }
        for (int i = 0; i < events.length; i++) {
            new Event((Event) events[i]).sendToTarget();
        }
    }

    /** Sorting start and end: nobody of the suite observes them. */
    protected void fireOnSortStartEvents() {
    }

    protected void fireOnSortFinishedEvents() {
    }

    public abstract Vector findMatches(String key, int searchFields);

    public abstract Vector findMatchesInCategory(String key, int searchFields, int category);

    public abstract Vector findMatchesInPhoneBook(String key, int searchFields);

    public abstract Vector findPhoneNumberMatches(String key, boolean customRingtonesOnly);

    public abstract Vector getContactsInCategory(int category);

    public abstract boolean isSortTypeFirstLast();

    public abstract Contact getContactByToken(int token, boolean lookInTrash);
}
