// Stand-in for the host platform: a favourite, a phone number with a nickname, slot and icon,
// backed by a contact, whose observers are told of its changes. The contacts app implements it
// (apps.contacts.StorableFavorite).
package danger.contacts;

import danger.app.Event;
import danger.app.Listener;
import danger.telephony.PhoneNumber;
import danger.ui.Bitmap;

public abstract class Favorite extends Listener {
    public abstract Contact getContact();

    public abstract String getDisplayName();

    public abstract String getNickname();

    public abstract void setNickname(String nickname);

    public abstract void setNumber(String number);

    public abstract void setLabel(String label);

    public abstract void setRingToneID(int ringToneID);

    public abstract String getNumber();

    public abstract PhoneNumber getPhoneNumber();

    public abstract String getLabel();

    public abstract int getRingToneID();

    public abstract int getSlot();

    public abstract Bitmap getIcon(int size, boolean fallForContactIcon);

    public abstract byte[] getIconData();

    public abstract int getIconGallery();

    public abstract int getIconIndex();

    public abstract void setIcon(int gallery, int index, byte[] data);

    /** A copy with the same fields, kept nowhere. */
    public abstract Object clone();

    /** Takes the other favourite's fields. */
    public abstract void updateFrom(Favorite favorite);

    /** The event goes out (argument: original and edited favourite) when this favourite changes. */
    public abstract void addObserver(Event event);

    public abstract void removeObserver(Listener listener);
}
