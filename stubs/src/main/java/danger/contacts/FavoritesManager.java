// Stand-in for the host platform: the favourites other apps use. The contacts app installs its
// implementation with setInstance; until it does, the favourites are an empty list. sState is 1 once the favourites are loaded; no app
// observes their changes.
package danger.contacts;

import danger.app.Listener;

public abstract class FavoritesManager extends Listener {
    private static FavoritesManager sInstance;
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

    protected void fireOnChangedEvent(int change) {
    }

    public abstract Favorite getFavoriteForPhone(String number);

    public abstract Favorite[] getAllFavorites();

    public abstract Favorite[] getAllFavoritesForContact(Contact c);
}
