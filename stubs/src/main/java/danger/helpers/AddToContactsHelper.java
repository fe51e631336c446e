// Stand-in for the host platform: the window that edits a favourite's entry in contacts. It keeps
// the favourite and sends its add event with the favourite when shown (no editing UI here). The
// "add to contacts" form with phone numbers keeps them and whether it was shown.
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

    public static AddToContactsHelper sLastShown;
    private String[] mPhones = new String[0];

    public static AddToContactsHelper newPhoneInterface(int count) {
        AddToContactsHelper helper = new AddToContactsHelper(null);
        helper.mPhones = new String[count];
        return helper;
    }

    public void setPhone(int index, String number) {
        mPhones[index] = number;
    }

    public String getPhone(int index) {
        return mPhones[index];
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
        sLastShown = this;
        if (mOnAdd != null) {
            Event e = new Event(mOnAdd);
            e.argument = mFavorite;
            e.sendToTarget();
        }
    }
}
