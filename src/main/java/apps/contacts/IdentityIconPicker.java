package apps.contacts;

import danger.ui.Bitmap;
import danger.ui.View;

import java.util.Vector;

/**
 * Picks a contact's icon from a row of icons: the contact's photo (when it has one), the photo
 * picker, the default icon, then the gallery icons, in the order added. Its value is the index of
 * the chosen icon.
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

    /** No photo can be taken or picked here, so the photo never changes. */
    boolean photoChanged()
    {
        return false;
    }

    Bitmap getScaledPhoto(int inWidth, int inHeight)
    {
        return mPhotoIndex == -1 ? null : ((Bitmap)mIcons.elementAt(mPhotoIndex)).scaleTo(inWidth, inHeight);
    }

    public void hostSet(String inText)
    {
        setValue(Integer.parseInt(inText.trim()));
    }

    public String dumpValue()
    {
        return Integer.toString(mValue);
    }
}
