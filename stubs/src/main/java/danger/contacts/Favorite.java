// Stand-in for the host platform: a favourite, a phone number with a nickname, slot and icon,
// backed by a contact. The contacts app implements it (apps.contacts.StorableFavorite).
package danger.contacts;

import danger.app.Listener;
import danger.telephony.PhoneNumber;
import danger.ui.Bitmap;

public abstract class Favorite extends Listener {
    public abstract Contact getContact();

    public abstract String getDisplayName();

    public abstract String getNickname();

    public abstract void setNickname(String nickname);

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
}
