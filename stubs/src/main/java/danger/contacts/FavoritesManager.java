// Stand-in for the host platform: the favourites other apps use. The contacts app installs its
// implementation with setInstance; until it does, the favourites are an empty list. sState is 1 once the favourites are loaded; change observers
// get a copy of their event with data 1 rematched, 2 added, 3 removed, 4 ready.
package danger.contacts;

import danger.app.Event;
import danger.app.Listener;

import java.util.ArrayList;

public abstract class FavoritesManager extends Listener {
    private static FavoritesManager sInstance;
    private static final ArrayList sObservers = new ArrayList();
    protected static int sState;
    protected static boolean sServiceRestoreDone;

    /** A new manager starts with its favourites not yet restored. */
    public FavoritesManager() {
        sState = 0;
        sServiceRestoreDone = false;
    }

    public static FavoritesManager getInstance() {
        return sInstance != null ? sInstance : sNone;
    }

    /** The favourites while no app has installed its own: there are none. */
    private static final FavoritesManager sNone = new FavoritesManager() {
        public Favorite getFavoriteForPhone(String number) {
            return null;
        }

        public Favorite[] getAllFavorites() {
            return new Favorite[0];
        }

        public Favorite[] getAllFavoritesForContact(Contact c) {
            return new Favorite[0];
        }
    };

    public static void setInstance(FavoritesManager manager) {
        sInstance = manager;
    }

    public static void addChangeObserver(Event event) {
        synchronized (sObservers) {
            sObservers.add(event);
        }
    }

    protected void fireOnChangedEvent(int change) {
        Object[] events;
        synchronized (sObservers) {
            events = sObservers.toArray();
        }
        for (int i = 0; i < events.length; i++) {
            Event e = new Event((Event) events[i]);
            e.data = change;
            e.sendToTarget();
        }
    }

    public abstract Favorite getFavoriteForPhone(String number);

    public abstract Favorite[] getAllFavorites();

    public abstract Favorite[] getAllFavoritesForContact(Contact c);
}
