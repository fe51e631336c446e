// Stand-in for the host platform: the window that edits a favourite's entry in contacts. It keeps
// the favourite and sends its add event with the favourite when shown (no editing UI here).
package danger.helpers;

import danger.app.Event;
import danger.contacts.Favorite;

public class AddToContactsHelper {
    private final Favorite mFavorite;
    private Event mOnAdd;
    private String mTitle;

    private AddToContactsHelper(Favorite favorite) {
        mFavorite = favorite;
    }

    public static AddToContactsHelper newEditFavoritesInterface(Favorite favorite, boolean unused) {
        return new AddToContactsHelper(favorite);
    }

    public void setOnAddEvent(Event event) {
        mOnAdd = event;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void show() {
        if (mOnAdd != null) {
            Event e = new Event(mOnAdd);
            e.argument = mFavorite;
            e.sendToTarget();
        }
    }
}
