// Stand-in for the host platform: a contact as other apps read it. The contacts app implements
// it (apps.contacts.ContactDataRecord); the platform holds only the interface.
package danger.contacts;

import danger.telephony.PhoneNumber;
import danger.ui.Bitmap;

public interface Contact extends Dialable {
    int getUID();

    int getIdentifierToken();

    int getFlags();

    int getCategoryID();

    String getFirstName();

    String getLastName();

    String getMiddleName();

    String getNickName();

    String getCompany();

    String getTitle();

    String getNote();

    String getFormattedName(int format);

    int getBirthDate();

    int getBirthMonth();

    int getBirthYear();

    int getIcon();

    Bitmap getIcon(int size);

    Bitmap getIcon(int size, boolean circleCrop);

    Bitmap getIconForPhoneNumber(String phoneNumber, int size);

    boolean getIconIsJPEG();

    byte[] getCustomIconData();

    int getFavoriteIconIndex();

    void setFavoriteIconIndex(int icon);

    int getFavoriteIconGallery();

    void setFavoriteIconGallery(int gallery);

    byte[] getFavoriteFlatBitmapIcon();

    void setFavoriteFlatBitmapIcon(byte[] icon);

    String[] getMatchFieldAndLabel(int fieldTag);

    int convertMatchFieldToIndex(int fieldTag);

    int getEmailCount();

    int getEmailUID(int index);

    String getEmailLabel(int index);

    String getEmailAddress(int index);

    int getPhoneUID(int index);

    String getPhoneLabel(int index);

    String getPhoneNumber(int index);

    PhoneNumber getPhoneNumberObject(int index);

    int getRingToneID(int index);

    int getRingToneFlags(int index);

    int getSMSRingToneID(int index);

    int getSMSRingToneFlags(int index);

    int getIMCount();

    int getIMUID(int index);

    String getIMLabel(int index);

    String getIMAccount(int index);

    int getURLCount();

    int getURLUID(int index);

    String getURLLabel(int index);

    String getURLAddress(int index);

    int getAddressCount();

    int getAddressUID(int index);

    String getAddressLabel(int index);

    String getAddress(int index);

    String getCity(int index);

    String getState(int index);

    String getZipCode(int index);

    String getCountry(int index);
}
