package apps.contacts;

import danger.app.Event;
import danger.app.PhotoRecordIPCPayload;
import danger.ui.Bitmap;
import danger.ui.View;
import danger.ui.photopicker.PhotoPicker;

import java.util.Vector;

/**
 * Picks a contact's icon from a row of icons: the contact's photo (when it has one), the photo
 * picker, the default icon, then the gallery icons, in the order added. Its value is the index of
 * the chosen icon. Choosing the photo picker opens it; the photo picked there becomes the photo.
 */
public class IdentityIconPicker extends View
{
    final Vector mIcons = new Vector();
    int mValue;
    int mPhotoIndex = -1;
    int mPickerIndex = -1;
    int mDefaultIndex = -1;
    int mFirstNormalIndex = -1;
    boolean mHasCustomIcon;
    Bitmap mPickerIcon;
    String mPickerTitle;
    Bitmap mPhoto;

    public IdentityIconPicker()
    {
        setAcceptFocus(true);
    }

    void setPhotoPickerIconAndTitle(Bitmap inIcon, String inTitle)
    {
        mPickerIcon = inIcon;
        mPickerTitle = inTitle;
    }

    void setHasCustomIcon(boolean inHasCustomIcon)
    {
        mHasCustomIcon = inHasCustomIcon;
    }

    void addPhotoIcon(Bitmap inIcon)
    {
        mPhotoIndex = mIcons.size();
        mIcons.addElement(inIcon);
    }

    void addPhotoPickerIcon()
    {
        mPickerIndex = mIcons.size();
        mIcons.addElement(mPickerIcon);
    }

    void addDefaultIcon(Bitmap inIcon)
    {
        mDefaultIndex = mIcons.size();
        mIcons.addElement(inIcon);
    }

    void addIcon(Bitmap inIcon)
    {
        if (mFirstNormalIndex == -1)
            mFirstNormalIndex = mIcons.size();
        mIcons.addElement(inIcon);
    }

    int getValue()
    {
        return mValue;
    }

    void setValue(int inValue)
    {
        if (inValue >= 0 && inValue < mIcons.size())
            mValue = inValue;
    }

    int getDefaultIconIndex()
    {
        return mDefaultIndex;
    }

    int getPhotoIconIndex()
    {
        return mPhotoIndex;
    }

    /** The chosen gallery icon's index in the gallery, or -1 when no gallery icon is chosen. */
    int getNormalIconIndex()
    {
        return (mFirstNormalIndex == -1 || mValue < mFirstNormalIndex) ? -1 : mValue - mFirstNormalIndex;
    }

    /** Whether a photo was picked in the photo picker. */
    boolean photoChanged()
    {
        return mPhoto != null;
    }

    Bitmap getScaledPhoto(int inWidth, int inHeight)
    {
        return mPhotoIndex == -1 ? null : (mPhoto != null ? mPhoto : (Bitmap)mIcons.elementAt(mPhotoIndex)).scaleTo(inWidth, inHeight);
    }

    /** Opens the photo picker, for one photo; it sends the photo picked as event 1. */
    void openPhotoPicker()
    {
        PhotoPicker picker = PhotoPicker.createPicker();
        if (picker == null)
            return;
        picker.setTitle(mPickerTitle);
        picker.setEvent(this, 1);
        picker.setMaxSelectionCount(1);
        picker.show();
    }

    /** The photo picked: its centred square is the contact's photo, shown first and chosen. */
    public boolean receiveEvent(Event inEvent)
    {
        if (inEvent.type != 1 || !(inEvent.argument instanceof PhotoRecordIPCPayload))
            return super.receiveEvent(inEvent);
        PhotoRecordIPCPayload photos = (PhotoRecordIPCPayload)inEvent.argument;
        Bitmap photo = photos.getRecordCount() == 0 ? null : photos.getRecordAt(0).getDecodedBitmap(false, null, null);
        if (photo == null)
            return true;
        mPhoto = Contacts.CreateIconFromPhoto(photo, 140);
        Bitmap icon = Contacts.CreateIconFromPhoto(photo, 32);
        if (mPhotoIndex == -1)
        {
            mIcons.insertElementAt(icon, 0);
            mPhotoIndex = 0;
            mPickerIndex++;
            mDefaultIndex++;
            if (mFirstNormalIndex != -1)
                mFirstNormalIndex++;
        }
        else
            mIcons.setElementAt(icon, mPhotoIndex);
        mHasCustomIcon = true;
        mValue = mPhotoIndex;
        invalidate();
        return true;
    }

    public void hostSet(String inText)
    {
        int value = Integer.parseInt(inText.trim());
        if (value == mPickerIndex)
            openPhotoPicker();
        else
            setValue(value);
    }

    public String dumpValue()
    {
        return Integer.toString(mValue);
    }
}
