/*
 * A dialog that edits a contact's first, middle, last and nick names and its icon. create fetches
 * the dialog from the app resources, then setContact copies the contact into the text fields and
 * rebuilds the icon picker. setContact reads the fields bound in onDecoded, so onDecoded must have
 * run before it. On the Done event, UpdateContact writes the fields and the chosen icon back into
 * the same MutableContact, marks it touched and asks the owning CardWindow to redraw its identity
 * display.
 */
package apps.contacts;

import danger.app.Event;
import danger.app.ResourceIDs;
import danger.ui.Bitmap;
import danger.ui.DialogWindow;
import danger.ui.IconGallery;
import danger.ui.TextField;

import java.io.IOException;

/**
 * A dialog for editing the name and icon of a Contact.
 */
 
public class EditIdentityWindow extends DialogWindow implements ContactCommands, Resources, ResourceIDs
{
    static final int LEFT_MARGIN = 38;
    
    // Class Data
    
    MutableContact  mContact;
    CardWindow      mCardWindow;

    TextField mFirstNameField;
    TextField       	mMiddleNameField;
    TextField       	mLastNameField;
    TextField           mNickNameField;
    int                 mCustomIconID;
    IdentityIconPicker  mIconPicker;
    boolean             mIconChanged;
        
    /**
     * Returns the resource dialog with its card window and contact already set, so the caller only
     * needs to show it.
     */
    public static EditIdentityWindow create(CardWindow inCardWindow, MutableContact inContact) {
        EditIdentityWindow window = (EditIdentityWindow)Contacts.mMe.getResources().getDialog(ID_EDIT_IDENTITY_DIALOG);
        window.mCardWindow = inCardWindow;
        window.setContact(inContact);
        return window;
    }
    
    /**
     * Binds the picker and text fields by their descendant IDs; the casts fail if the dialog
     * resource puts another view type at those IDs.
     */
    public void onDecoded() {
        mIconPicker = (IdentityIconPicker)getDescendantWithID(1);
        mIconPicker.setPhotoPickerIconAndTitle(Contacts.mMe.getBitmap(-1005), Contacts.GetAppString(kStr_CreateCallerID)); 
        mFirstNameField = (TextField)getDescendantWithID(2);
        mMiddleNameField = (TextField)getDescendantWithID(3);
        mLastNameField = (TextField)getDescendantWithID(5);
        mNickNameField = (TextField)getDescendantWithID(7);
    }
    
    public void setContact(MutableContact inContact) {
        mContact = inContact;
    
        mFirstNameField.setText(mContact.getFirstName());
        mMiddleNameField.setText(mContact.getMiddleName());
        mLastNameField.setText(mContact.getLastName());
        mNickNameField.setText(mContact.getNickName());
        updateIconPicker();
        invalidate();
    }
    
    /**
     * The stored icon uses its own encoding: 0 for the default icon, -1 for a custom photo, and
     * otherwise the picker's normal icon index plus one.
     */
    final void UpdateContact() {
        mContact.mFirstName = mFirstNameField.toString();
        mContact.mLastName = mLastNameField.toString();
        String s = mMiddleNameField.toString();
        // Empty middle and nick names are stored as null, but first and last names are kept as
        // they are, even when empty.
        mContact.mMiddleName = (s.length() > 0) ? s : null;
        s = mNickNameField.toString();
        mContact.mNickName = (s.length() > 0) ? s : null;
        
        int value = mIconPicker.getValue();
        if (value == mIconPicker.getDefaultIconIndex()) {
            mContact.mIcon = 0;
            mContact.mCustomIcon = null;
        } else if (value == mIconPicker.getPhotoIconIndex()) {
            mContact.mIcon = -1;
            
            // An unchanged photo keeps the contact's existing JPEG, so the image is only scaled to
            // 140 by 140 and encoded again after a new pick.
            if (mIconPicker.photoChanged()) {
                Bitmap icon = mIconPicker.getScaledPhoto(140, 140);
                if (icon != null) {
                    mContact.mCustomIcon = Contacts.convertToJPEG(icon);
                } else
                    mContact.mCustomIcon = null;
            }
        } else {
            mContact.mCustomIcon = null;
            mContact.mIcon = mIconPicker.getNormalIconIndex();
            if (mContact.mIcon >= 0) {
                // For example, normal index 0 is stored as 1, so it never clashes with the default
                // value 0.
                ++mContact.mIcon;   // 1 based for hardcoded ones, skipping over default icon value of 0.
            }
        }
        
        mContact.Touch();
        mCardWindow.UpdateIdentityDisplay();
        mCardWindow.invalidate();
    }
        
    final void updateIconPicker() {

        Bitmap  iconBitmap = null;
        // Only a contact set to a photo icon that also has JPEG data gets a decoded bitmap; a
        // decode failure leaves it null, so the contact is treated as having no photo.
        if (mContact.mIcon == -1 && mContact.mCustomIcon != null)
        try {
            iconBitmap = Bitmap.newFromJPEGData(mContact.mCustomIcon);
        } catch (IOException exception) {
            iconBitmap = null;
        }
        
        // Add the photo icon, if the contact has one
        if (iconBitmap != null) {
            mIconPicker.addPhotoIcon(Contacts.CreateIconFromPhoto(iconBitmap, 32));
            mIconPicker.setHasCustomIcon(true);
        } else {
            mIconPicker.setHasCustomIcon(false);
        }
    
        mIconPicker.addPhotoPickerIcon();
        mIconPicker.addDefaultIcon(IconGallery.getGenericContactIcon(1));
        
        // Select the default icon when the contact has no photo.
        if (iconBitmap == null) {
            mIconPicker.setValue(mIconPicker.getDefaultIconIndex());
        }
        
        int count = Contacts.GetIconCount();
        for (int i = 0; i < count; i++)
            mIconPicker.addIcon(Contacts.GetIcon(i));

        if (iconBitmap == null) {
            // The picker value is the stored icon plus one, so a stored icon of 3 selects value 4.
            mIconPicker.setValue(mContact.mIcon + 1);
        } else {
            mIconPicker.setValue(mIconPicker.getPhotoIconIndex());
        }
    }
    

    //
    // Event Handler
    //
    public final boolean receiveEvent(Event e) {
        switch (e.type) {
            // Done writes the edits back before the event is marked as handled; every other event
            // goes to the DialogWindow handler.
            case kEvent_Done:
                UpdateContact();
                return true;
     
            default:
                return super.receiveEvent(e);
        }
    }

}
