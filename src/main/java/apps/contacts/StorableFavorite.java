/*
 * Keeps a favorite's nickname, number, label, ring tone, slot and icon in a FavoriteRecord, and
 * links it weakly to a Contact so the two stay in sync. Setters write into mRecord. When the
 * favorite has a record index and a ContactDataRecord behind it, they also copy the change into a
 * MutableContact and save it through Contacts.mMe. onUpdate then pushes the favorite to
 * FavoritesManagerImplementation and notifies the registered Event observers. The favorite listens
 * to its ContactDataRecord, and receiveEvent rechecks, rematches or recreates the backing contact.
 * mObserversSuppressed marks a save made by this object, so the one change event it causes is
 * dropped.
 */
package apps.contacts;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.audio.RingToneObject;
import danger.contacts.Contact;
import danger.contacts.ContactSearchResult;
import danger.contacts.Favorite;
import danger.internal.PhoneUtils;
import danger.system.Hardware;
import danger.telephony.PhoneNumber;
import danger.ui.Bitmap;
import danger.ui.IconGallery;
import danger.ui.ImageCodec;
import danger.ui.ImmutableBitmap;
import danger.ui.PhotoCropper;
import danger.ui.Rect;
import danger.util.StringUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class StorableFavorite  extends danger.contacts.Favorite
{
    /**
     * Event type this favorite registers on its ContactDataRecord; receiveEvent only handles
     * events of this type itself and passes the rest to the superclass.
     */
    static final int kEvent_ObservedContactChanged = 500;

    /**
     * kMaxSilhouettes is the modulus for sNextSilhouetteIndex and matches the five entries of
     * kSilhouetteIconIDs; if the two differ, the index can run past the array or skip entries.
     */
    static private final int kMaxSilhouettes = 5;
    /**
     * Static, so it is shared by every favorite: each new default icon takes the next silhouette
     * in turn.
     */
    private static int sNextSilhouetteIndex = 0;
    private static final int[]	kSilhouetteIconIDs =
        {
            -1310,
            -1306,
            -1307,
            -1308,
            -1309,
        };

    /**
     * mRecord holds the persisted fields. mRecordIndex stays -1 until a record is created in
     * FavoritesManagerImplementation, and every write to a contact and every onUpdate push to the
     * manager checks that it is not -1.
     */
    protected FavoriteRecord	mRecord;
    protected int				mRecordIndex;
    /**
     * -1 means no silhouette has been chosen yet; getDefaultIcon picks one lazily and getIcon
     * resets it whenever a real icon is found.
     */
    private int				mDefaultIconID;
    /**
     * mObserversDisabled is set only while updateFrom runs. mObserversSuppressed is set just
     * before this object saves a contact; while it is set, notifyObservers sends nothing, and
     * receiveEvent clears it on the next contact-changed event.
     */
    private boolean				mObserversDisabled;
    private boolean				mObserversSuppressed;
    private ArrayList			mObservers;
    /**
     * Held weakly so the favorite does not keep the contact alive; getContact returns null once
     * the contact has been collected.
     */
    private WeakReference		mContact;
    /**
     * Cached and refreshed from mRecord on each getPhoneNumber call.
     */
    private PhoneNumber			mPhoneNumber;
    /**
     * Copy of the nickname last passed to setNicknameInternal; getDisplayName prefers it when no
     * contact is attached.
     */
    private String				mNickname;
    /**
     * mRingToneID and mLabel live only in memory, not in mRecord; they are recovered from the
     * matching phone entry of the contact.
     */
    protected int				mRingToneID;
    protected String			mLabel;

    /**
     * Resets the record to its defaults; the constructors that take record data skip it so that
     * the loaded values survive.
     */
    private final void initialize ()
    {
        mRecord.initialize ();
    }

    /**
     * Fills the favorite from a contact. numberSpec selects which phone field becomes the
     * favorite's number; -1 leaves the number, label and ring tone unchanged.
     */
    public void initialize (Contact contact, int numberSpec)
    {
        //  reset the observers
        setContactInternal (contact, false);
        // setContactInternal was called with false so that observers are not notified halfway
        // through setup; the single onUpdate at the end reports the finished state.
        if (contact != null) {
            byte[] bytes = contact.getFavoriteFlatBitmapIcon();

            // A flat bitmap on the contact is moved into the favorite's own data under gallery -1,
            // then cleared on the contact so it is only used once. Otherwise the gallery and index
            // are copied, and the null bytes are dropped because setIcon keeps data only for
            // gallery -1.
            if (bytes != null) {
                setIcon ( -1, -1, bytes);
                contact.setFavoriteFlatBitmapIcon (null );
            } else {
                setIcon (contact.getFavoriteIconGallery (), contact.getFavoriteIconIndex (), bytes);
            }

            if (numberSpec != -1) {
                String[] fieldAndLabel = contact.getMatchFieldAndLabel (numberSpec);
                // Characters that cannot be dialled are filtered out before storing, and the
                // ring-tone search below compares against this filtered number.
                String number = PhoneUtils.filterStringForDial (fieldAndLabel [0]);

                setNumberInternal (number);
                mLabel = fieldAndLabel [1];

                //  iterate through once to find the ring tone id of the number
                int n = contact.getPhoneCount();
                // There is no break, so when several of the contact's numbers compare equal, the
                // last one's ring tone wins. mRingToneID is assigned directly, so nothing is saved
                // back to the contact.
                for (int i=0; i<n; i++) {
                    String phoneNumber = contact.getPhoneNumber(i);
                    if (PhoneUtils.comparePhoneNumbers(phoneNumber, number )) {
                        mRingToneID = contact.getRingToneID (i);
                    }
                }
            }

            String nickName = contact.getNickName();

            // Stores the contact's nickname even when it is null or empty, replacing any nickname
            // the favorite had.
            setNicknameInternal (nickName);
        }

        onUpdate ();
    }

    /**
     * Copies another favorite's fields with observers disabled, so no setter's onUpdate notifies
     * anyone. The finally block re-enables observers and clears the suppression that setLabel or
     * setRingToneID may have set by saving the contact. It then sends one combined onUpdate, even
     * if a setter threw. A null favorite is ignored.
     */
    public void updateFrom (Favorite favorite)
    {
        if (favorite == null) return;

        try {
            disableObservers ();
            // setNickname only stores and updates when the new nickname differs from the one in
            // the record.
            setNickname (favorite.getNickname ());
            setNumberInternal (favorite.getNumber ());
            setSlotInternal (favorite.getSlot ());
            setLabel (favorite.getLabel ());
            setRingToneID (favorite.getRingToneID ());

            int gallery = favorite.getIconGallery ();
            int index = favorite.getIconIndex ();
            byte[] iconData = favorite.getIconData ();
            setIcon (gallery, index, iconData);
        }
        finally {
            enableObservers ();
            mObserversSuppressed = false;
            onUpdate ();
        }
    }

    public final void setNickname (String nickname)
    {
        // The comparison treats two nulls as equal, so an unchanged nickname causes no save or
        // notification.
        if (!StringUtils.equalsHandleNulls (nickname, mRecord.getNickname ())) {
            setNicknameInternal (nickname);
            onUpdate ();
        }
    }

    /**
     * Falls back to the contact's nickname when the record's nickname is empty, and to "" when
     * neither exists, so it never returns null.
     */
    public final String getNickname ()
    {
        String nickname = mRecord.getNickname ();

        if (!StringUtils.isEmpty (nickname)) return nickname;

        Contact contact = getContact ();
        if (contact == null) return "";

        String contactNickname = contact.getNickName();

        return (contactNickname != null) ? contactNickname : "";
    }

    /**
     * The lookup runs in this order: with no contact, mNickname first; then getNickname; then the
     * contact's first display name. Example: with a contact, a favorite with no nickname and a
     * contact with no nickname, the first two steps give "" and the contact's display name is
     * returned.
     */
    public final String getDisplayName ()
    {
        Contact contact = getContact ();
        String derivedName = "";

        if (contact == null) derivedName = mNickname;
        if (StringUtils.isEmpty (derivedName )) derivedName = getNickname ();
        if (StringUtils.isEmpty (derivedName) && contact != null) derivedName = contact.getDisplayNameFirst ();

        return derivedName;
    }

    /**
     * Gallery -1 means the icon is stored as raw image data; any other gallery clears the stored
     * data, so only one icon source is kept at a time.
     */
    public final void setIcon (int gallery, int index, byte[] data)
    {
        setIconGalleryInternal (gallery);
        setIconIndexInternal (index);
        if (gallery != -1) setIconDataInternal (null);
        else setIconDataInternal (data);
        onUpdate ();
    }

    /**
     * Returns an empty array, not the stored bytes, whenever a gallery icon is in use.
     */
    public final byte[] getIconData ()
    {
        return (getIconGallery () == -1) ? mRecord.getIconData () : new byte[0];
    }

    public Contact getContact ()
    {
        if (mContact == null) return null;

        return (Contact)mContact.get ();
    }

    public void setContact (Contact contact)
    {
        setContactInternal (contact, true);
    }

    /**
     * Does nothing when the same contact is passed again. Otherwise it unregisters from the old
     * ContactDataRecord, registers on the new one and records its UID as the preferred token. It
     * then reconciles nicknames: a non-empty favorite nickname that differs is written into the
     * contact, otherwise a non-empty contact nickname is adopted. Passing null clears the link and
     * returns before any label, ring tone or notification work.
     */
    private final void setContactInternal (Contact contact, boolean notifyObservers)
    {
        Contact currContact = getContact();

        if (contact != currContact) {
            if (currContact != null && currContact instanceof ContactDataRecord) {
                ((ContactDataRecord)currContact).removeObserver (this);
            }
            if (contact == null) {
                mContact = null;
                return;
            }

            mContact = new WeakReference (contact);

            if (contact != null) {
                //  add ourselves as an observer of this contact
                if (contact instanceof ContactDataRecord) {
                    ContactDataRecord dataRecord = (ContactDataRecord)contact;
                    dataRecord.addObserver (new Event (this, kEvent_ObservedContactChanged));

                    int uid = dataRecord.getUID();
                    // setPrefContactToken pushes the record to the manager, so the token is only
                    // written when the UID has actually changed.
                    if (uid != getPrefContactToken()) {
                        setPrefContactToken (uid);
                    }
                    String nickname = dataRecord.getNickName ();
                    if (!StringUtils.equalsHandleNulls (mNickname, nickname) && !StringUtils.isEmpty (mNickname)) {
                        //  update the contact with the new nickname
                        setNicknameInContact (dataRecord, mNickname);
                    }
                    else if (!StringUtils.isEmpty (nickname )) {
                        setNicknameInternal (nickname);
                    }
                }
            }

            //  find the label and ring tone id of the matching number
            int n = contact.getPhoneCount();
            // Takes the label and ring tone from the first contact number that matches the
            // favorite's number; when none match, both keep their previous values.
            for (int i=0; i<n; i++) {
                String phoneNumber = contact.getPhoneNumber(i);
                if (PhoneUtils.comparePhoneNumbers(phoneNumber, getNumber() )) {
                    mLabel = contact.getPhoneLabel(i);
                    mRingToneID = contact.getRingToneID (i);
                    Monitor.print ("Ring tone id is " + mRingToneID);
                    break;
                }
            }
            setLabel (mLabel);
            setRingToneID (mRingToneID);

            // Internal callers pass false and either notify themselves afterwards or leave it to a
            // later onUpdate.
            if (notifyObservers) notifyObservers ();
        }
    }

    public String getNumber ()
    {
        return mRecord.getNumber ();
    }
    /**
     * One PhoneNumber object is reused and refreshed from the record on every call, so a caller
     * still holding an earlier result sees it change.
     */
    public PhoneNumber getPhoneNumber()
    {
        if (mPhoneNumber == null) {
            mPhoneNumber = new PhoneNumber (mRecord.getNumber ());
        }
        else {
            mPhoneNumber.setNumber (mRecord.getNumber ());
        }
        return mPhoneNumber;
    }
    public void setNumber (String number)
    {
        setNumberInternal (number);
        onUpdate ();
    }
    /**
     * numberSpec is resolved against the current contact, and without a contact nothing changes.
     * Unlike initialize, the number is not filtered for dialling here.
     */
    public void setNumber (int numberSpec)
    {
        Contact contact = getContact();
        if (contact != null) {
            String[] fieldAndLabel = contact.getMatchFieldAndLabel (numberSpec);
            setNumberInternal (fieldAndLabel[0]);
            onUpdate ();
        }
    }

    /**
     * Fills mLabel lazily from the first matching phone entry of a stored favorite's
     * ContactDataRecord; once it is non-null it is cached and never re-read.
     */
    public String getLabel ()
    {
        if ((mLabel == null) && getContact() != null) {
            Contact dataRecord = getContact();
            if (mRecordIndex != -1 && (dataRecord != null) && (dataRecord instanceof ContactDataRecord)) {
                String phoneNumber = getNumber();

                int phoneNumCount = dataRecord.getPhoneCount ();
                for (int i = 0; i < phoneNumCount; ++i) {
                    if (PhoneUtils.comparePhoneNumbers (phoneNumber,  dataRecord.getPhoneNumber (i)) ) {
                        mLabel = dataRecord.getPhoneLabel (i);
                        Monitor.print ("Fetching label from Contact. mLabel : '" + mLabel + '\'');
                        break;
                    }
                }
            }
        }
        return mLabel;
    }

    /**
     * Skips everything when the label is unchanged. For a stored favorite backed by a
     * ContactDataRecord, it writes the label into a mutable copy of the matching phone entry and
     * saves the contact, and only then updates mLabel.
     */
    public void setLabel (String label)
    {
        if (StringUtils.equalsHandleNulls (label, mLabel )) { return; }

        Contact dataRecord = getContact();
        if (mRecordIndex != -1 && (dataRecord != null) && (dataRecord instanceof ContactDataRecord)) {
            //updating the Label in the contact
            String phoneNumber = getNumber();
            MutableContact modifyRecord = new MutableContact();
            modifyRecord.initializeFromDataRecord ((ContactDataRecord)dataRecord);
            int phoneNumCount = modifyRecord.getPhoneCount ();

            for (int i = 0; i < phoneNumCount; ++i) {
                ContactPhoneRecord cpr = modifyRecord.mPhoneNumbers [i];
                if (PhoneUtils.comparePhoneNumbers (phoneNumber, cpr.mPhoneNumber )) {
                    ContactPhoneRecord newCPR = new ContactPhoneRecord();
                    // The entry is copied, changed on the copy, and copied back into the contact's
                    // array; only the first matching entry is changed.
                    newCPR.Copy (cpr);
                    newCPR.SetLabel (label);
                    cpr.Copy (newCPR);
                    modifyRecord.Touch ();
                    modifyRecord.mDeviceLastMod = Hardware.getDate ();
                    // Suppression is set before SaveContact so the change event that comes back is
                    // dropped instead of being handled as an outside edit. It also silences the
                    // onUpdate notification below until the flag is cleared.
                    mObserversSuppressed = true;
                    Contacts.mMe.SaveContact (modifyRecord);
                    break;
                }
            }
        }
        mLabel = label;
        onUpdate ();
    }

    public int getRingToneID ()
    {
        return mRingToneID;
    }

    /**
     * Follows the same steps as setLabel, but stores a RingToneObject built from the id in the
     * matching phone entry.
     */
    public void setRingToneID (int ringToneID)
    {
        if (ringToneID == mRingToneID) return;

        Contact dataRecord = getContact();
        if (mRecordIndex != -1 && (dataRecord != null) && (dataRecord instanceof ContactDataRecord)) {
            //updating the Ring Tone id in the contact
            String phoneNumber = getNumber();
            MutableContact modifyRecord = new MutableContact();
            modifyRecord.initializeFromDataRecord ((ContactDataRecord)dataRecord);
            int phoneNumCount = modifyRecord.getPhoneCount ();

            for (int i = 0; i < phoneNumCount; ++i) {
                ContactPhoneRecord cpr = modifyRecord.mPhoneNumbers [i];
                if (PhoneUtils.comparePhoneNumbers (phoneNumber, cpr.mPhoneNumber )) {
                    ContactPhoneRecord newCPR = new ContactPhoneRecord();
                    newCPR.Copy (cpr);
                    // The ring tone is replaced with a new RingToneObject for the id; the entry's
                    // other fields come over unchanged through Copy.
                    newCPR.mPhoneRingTone = new RingToneObject (ringToneID);
                    cpr.Copy (newCPR);
                    modifyRecord.Touch ();
                    modifyRecord.mDeviceLastMod = Hardware.getDate ();
                    mObserversSuppressed = true;
                    Contacts.mMe.SaveContact (modifyRecord);
                    break;
                }
            }
        }
        mRingToneID = ringToneID;
        onUpdate ();
    }

    /**
     * Synchronized so that choosing and resetting the default icon cannot interleave. A real icon
     * resets mDefaultIconID, so if the icon later disappears, the next silhouette in turn is used.
     */
    public Bitmap getIcon (int dpiSpec, boolean fallForContactIcon)
    {
        Bitmap icon = null;

        synchronized(this) {
            icon = getIconInternal (dpiSpec, fallForContactIcon);

            if (icon == null) {
                icon = getDefaultIcon (dpiSpec);
            }
            else {
                clearDefaultIconID ();
            }
        }

        return icon;
    }

    public int getIconIndex ()
    {
        return mRecord.getIconIndex ();
    }

    public void setIconIndex (int index)
    {
        setIconIndexInternal (index);
        onUpdate ();
    }

    public int getIconGallery ()
    {
        return mRecord.getIconGallery ();
    }

    public void setIconGallery (int gallery)
    {
        setIconGalleryInternal (gallery);
        onUpdate ();
    }

    public int getSlot ()
    {
        return mRecord.getSlot ();
    }

    public void setSlot (int slot)
    {
        setSlotInternal (slot);
        onUpdate ();
    }

    /**
     * Sets the record and the mirror field only; it neither saves the contact nor notifies.
     */
    private final void setNicknameInternal (String nickname)
    {
        mRecord.setNickname (nickname );
        mNickname = nickname;

    }

    /**
     * Writes the nickname into a copy of the contact and saves it; suppression is set first so the
     * resulting change event is dropped.
     */
    private final void setNicknameInContact (ContactDataRecord dataRecord, String nickname)
    {
        MutableContact modifyRecord = new MutableContact ();

        modifyRecord.initializeFromDataRecord (dataRecord);
        modifyRecord.mNickName = nickname;
        modifyRecord.Touch ();
        modifyRecord.mDeviceLastMod = Hardware.getDate ();
        mObserversSuppressed = true;
        Contacts.mMe.SaveContact (modifyRecord);
    }

    /**
     * Does nothing if the new number compares equal to the old one. Otherwise it stores the
     * number, and for a stored favorite backed by a ContactDataRecord it also edits the contact.
     * An entry already holding the new number is rewritten in formatted form; failing that, the
     * entry holding the old number gets the new number.
     */
    private final void setNumberInternal (String number)
    {
        String oldPhoneNumber = getNumber();

        if (PhoneUtils.comparePhoneNumbers (oldPhoneNumber, number )) return;
        // With no previous number, the old-number search falls back to the new number, so both
        // searches look for the same value.
        if (StringUtils.isEmpty (oldPhoneNumber )) oldPhoneNumber = number;

        Monitor.print ("Saving new phone number in FaveRecord : '" + number + '\'');
        mRecord.setNumber (number );

        //updating in Contact if there is one
        Contact dataRecord = getContact();
        if (mRecordIndex != -1 && (dataRecord != null) && (dataRecord instanceof ContactDataRecord)) {
            MutableContact modifyRecord = new MutableContact();
            modifyRecord.initializeFromDataRecord ((ContactDataRecord)dataRecord);
            int phoneNumCount = modifyRecord.getPhoneCount ();

            //attempt to find the new number. Not present, so attempt to find replace the old one
            int index = getContactNumberIndex (number, modifyRecord, phoneNumCount );
            if (index >= 0)
                updateContactNumber (index, number, modifyRecord );
            else {
                index = getContactNumberIndex (oldPhoneNumber, modifyRecord, phoneNumCount );
                if (index >= 0)
                    updateContactNumber (index, number, modifyRecord );
            }
            // Saves in every case; when an entry was found, updateContactNumber has already saved
            // once.
            Contacts.mMe.SaveContact (modifyRecord);
        }
    }

    private final void setIconIndexInternal (int iconIndex)
    {
        mRecord.setIconIndex (iconIndex);
    }

    private final void setIconGalleryInternal (int iconGallery)
    {
        mRecord.setIconGallery (iconGallery);
    }

    private final void setIconDataInternal (byte[] iconData)
    {
        mRecord.setIconData (iconData);
    }

    private final void setSlotInternal (int slot)
    {
        mRecord.setSlot (slot);
    }

    /**
     * Maps dpiSpec to a position in the silhouette bitmap array: 0 gives 2, 1 gives 1, 3 gives 3,
     * and anything else gives 0. Returns null when the resource has no bitmaps.
     */
    private final Bitmap getDefaultIcon (int dpiSpec)
    {
        Bitmap[] iconSet = null;
        int iconSpec = 0;

        switch (dpiSpec) {
        case 0:
            iconSpec = 2;
            break;
        case 1:
            iconSpec = 1;
            break;
        case 3:
            iconSpec = 3;
            break;
        default:
            iconSpec = 0;
            break;
        }

        Bitmap icon = null;

        // The silhouette is chosen once per favorite and kept until a real icon is found.
        if (mDefaultIconID == -1) {
            mDefaultIconID = getDefaultIconID ();
        }

        iconSet = ResourceDatabase.getSystemResources ().getBitmapArray (mDefaultIconID );
        if (iconSet != null && iconSet.length != 0) {
            while (iconSpec >= iconSet.length) iconSpec--;
            icon = iconSet [iconSpec];
        }

        return icon;
    }

    /**
     * Round robin over the table: after index 4 it wraps to 0.
     */
    private static final int getDefaultIconID ()
    {
        int iconID = kSilhouetteIconIDs [sNextSilhouetteIndex];

        sNextSilhouetteIndex = (sNextSilhouetteIndex + 1) % kMaxSilhouettes;

        return iconID;
    }

    private final void clearDefaultIconID ()
    {
        mDefaultIconID = -1;
    }

    /**
     * Tries the stored image data first (gallery -1), then a gallery icon (gallery other than 0).
     * When still empty and includeContact is true, it uses the contact's icon and writes that
     * source into the record. Returns null if every source fails, and getIcon then substitutes a
     * default.
     */
    private final Bitmap getIconInternal (int dpiSpec, boolean includeContact)
    {
        int iconGallery = mRecord.getIconGallery ();
        int iconIndex = mRecord.getIconIndex ();
        byte[] jpegImageData = mRecord.getIconData ();
        boolean isJPEG = false;
        Bitmap icon = null;

        Monitor.print ("*****  gallery : " + iconGallery + "  index : " + iconIndex + " *****");

        if (iconGallery == -1) {
            Bitmap image = null;
            Bitmap scaledImage = null;

            try {
                // Data is decoded as JPEG or as a flattened bitmap; any decode failure is
                // swallowed and leaves image null.
                if (ImageCodec.isJPEG (jpegImageData )) {
                    image = Bitmap.newFromJPEGData (jpegImageData);
                } else {
                    image = Bitmap.newFromFlattenedData (jpegImageData, 0);
                }
            }
            catch (IOException exc) { /* nop */  }
            catch (Exception exc) { /* nop */  }

            if (image != null) {
                // dpiSpec 3, 0, 1 and 2 give squares of 140, 64, 32 and 16 pixels; any other value
                // gives no scaled image and so no icon from the data.
                switch ( dpiSpec ) {
                case 3: scaledImage = image.scaleTo( 140, 140 ); break;
                case 0: scaledImage = image.scaleTo( 64, 64 ); break;
                case 1: scaledImage = image.scaleTo( 32, 32 ); break;
                case 2: scaledImage = image.scaleTo( 16, 16 ); break;
                }
            }

            if (scaledImage != null) {
                icon = new ImmutableBitmap(scaledImage);
                // The flag is set for any image decoded from stored data, flattened or JPEG, so it
                // is cropped below.
                isJPEG = true;
            }

        }
        else if (iconGallery != 0) {
            try {
                // The first lookup only picks the branch: unless it failed for gallery 3 at
                // dpiSpec 3, the icon is fetched again at the requested dpiSpec, replacing it. In
                // the special case, size 0 is scaled up to 140. Any failure is logged, and no icon
                // comes from the gallery.
                icon = IconGallery.getIcon (iconGallery, 3, iconIndex);
                if (icon == null && iconGallery == 3 && dpiSpec == 3) {
                    icon = IconGallery.getIcon (iconGallery, 0, iconIndex);
                    if (icon != null) {
                        icon = icon.scaleTo( 140, 140 );
                    }
                }
                else {
                    icon = IconGallery.getIcon (iconGallery, dpiSpec, iconIndex);
                }
            }
            catch (Throwable t) {
                Monitor.print (1, "icon " + iconIndex + "; gallery " + iconGallery + "; " + t);
            }
        }

        //  if their favorite has no icon, let's see if the contacts database has one
        if (icon == null && includeContact) {
            Contact item = getContact();
            if (item != null) {

                //get the icon from the contact, with no icon/icon gallery specified
                icon = item.getIcon (dpiSpec, false);

                //  see if the icon needs to be saved in the photo field of the favorite
                if (item.getIconIsJPEG()) {
                    // For a contact photo, the favorite switches to stored data holding the
                    // contact's custom icon bytes, so later calls decode from the record. These
                    // internal setters do not call onUpdate, so the manager is not updated here.
                    setIconGalleryInternal (-1);
                    setIconIndexInternal (-1);
                    setIconDataInternal (item.getCustomIconData());

                    isJPEG = true;
                }
                else {
                    int contactIconIndex = item.getIcon ();
                    // A contact icon index of 0 drops whatever icon was returned and records
                    // nothing in the favorite.
                    if (contactIconIndex == 0) {
                        icon = null;
                    }
                    else {
                        if (icon == null) {
                            //if it wasn't picked up at the requested size, try the largest size
                            icon = item.getIcon (3, false);
                        }
                        if (icon == null && dpiSpec == 3) {
                            //scale up the standard icon for the largest size
                            icon = item.getIcon (0, false);
                            if (icon != null) {
                                icon = icon.scaleTo (140, 140);
                            }
                        }
                        // The contact icon is recorded as gallery 3, at an index one below the
                        // contact's; e.g. contact icon 5 becomes gallery index 4.
                        setIconGalleryInternal (3);
                        setIconIndexInternal (contactIconIndex - 1);
                    }
                }
            }
        }

        if (isJPEG && icon != null) {
            // Applied to contact photos as well as the favorite's own image data; a contact photo
            // that fails to decode gives no icon.
            icon = PhotoCropper.crop (icon, new Rect (icon.getWidth (), icon.getHeight()), 2 );
        }

        return icon;
    }

    /**
     * A pending suppression consumes this one event and nothing else happens. Otherwise event.data
     * 2 drops the contact link, and any other value updates the preferred token to the contact's
     * UID. The link is then rechecked against the number and rematched if needed. When still
     * unmatched, a backing contact is created. Observers are then notified.
     */
    public boolean receiveEvent (Event event)
    {
        if (event.type == kEvent_ObservedContactChanged) {
            if (mObserversSuppressed) { mObserversSuppressed = false; return true; }

            Contact prevContact = getContact();
            if (event.data == 2) {
                //clear the contact reference, but do not remove the favorite
                setContactInternal (null, false);
            }
            else if (prevContact != null) {
                if (prevContact.getUID() != getPrefContactToken()) {
                    setPrefContactToken (prevContact.getUID());
                }
            }
            checkIfContactStillBelongs ();
            //now, if the contact doesn't belong anymore, then create a new contact and attach
            prevContact = getContact();
            if (prevContact == null) {
                createBackingContact ();
            }
            notifyObservers ();
            return true;
        }
        return super.receiveEvent(event);
    }

    /**
     * The Event is kept as a template; notifyObservers sends a fresh copy of it each time.
     */
    public final void addObserver (Event event)
    {
        synchronized(mObservers) {
            mObservers.add (event);
        }
    }

    /**
     * Removes every event whose target is the listener; the events are collected first and removed
     * after the loop, so the iterator is not invalidated.
     */
    public final void removeObserver (Listener listener)
    {
        synchronized(mObservers) {
            ArrayList deleteList = new ArrayList();

            //to prevent from concurrent modifications.
            Iterator iter = mObservers.iterator();
            while (iter.hasNext ()) {
                Event event = (Event)iter.next();
                if (event.target == listener) {
                    deleteList.add (event);
                }
            }

            int count = deleteList.size();
            for (int index = 0; index < count; index++) {
                mObservers.remove (deleteList.get (index));
            }
        }
    }

    private final void notifyObservers ()
    {
        notifyObservers (this, null);
    }

    /**
     * Sends each observer a copy of its stored Event, with the argument {original, edited}; the
     * no-argument form passes {this, null}. Nothing is sent while disabled or suppressed.
     * sendToTarget is called while the observers lock is held.
     */
    void notifyObservers (Favorite originalFavorite, Favorite editedFavorite)
    {
        synchronized(mObservers) {

            if (!mObserversDisabled && !mObserversSuppressed ) {
                int count = mObservers.size ();

                Monitor.print ("entering StorableFavorite.notifyObservers() with " + count + " obs;\n    " + this);

                for (int index = 0; index < count; index++) {
                    Event event = new Event ((Event)mObservers.get (index));

                    event.argument = new Favorite[]{originalFavorite, editedFavorite};
                    event.sendToTarget();
                    Monitor.print ("    notification sent to " + event.target);
                }
            }
        }
    }

    private final void enableObservers ()
    {
        mObserversDisabled = false;
    }

    private final void disableObservers ()
    {
        mObserversDisabled = true;
    }

    /**
     * Pushes this favorite to FavoritesManagerImplementation only when it has a record index, then
     * notifies. The public setters of record fields finish here.
     */
    private final void onUpdate ()
    {
        if (mRecordIndex != -1) {
            FavoritesManagerImplementation.instance().update (this);
        }

        notifyObservers ();
    }

    /**
     * Builds a one-line debug description; calling getLabel here can fetch the label from the
     * contact as a side effect.
     */
    public String toString()
    {
        String s = "";
        String number = getNumber();
        String contactName, identToken;

        s += "slot : '" + getSlot() + "' ";
        s += "fav name : '" + getNickname() + "' ";
        s += "number : '" + ((number != null) ? number : "<none>") + "' ";
        s += "label : '" + ((getLabel (	) != null) ? getLabel (	) : "<none>") + "' ";
        s += "ringToneID : '" + getRingToneID() + "' ";

        Contact item = getContact();
        if (item != null) {
            contactName = item.getDisplayNameFirst();
            s += "contact name : '" + contactName + "' ";
            identToken = String.valueOf(item.getIdentifierToken());
            s += "ident token : '" + identToken + "' ";
        }
        else {
            s+= "contact name : '(no contact)' ";
            s+= "ident token : '(no contact)' ";
        }
        return s;
    }


    /**
     * The clone is an unstored favorite filled through updateFrom. No contact link is carried
     * over, and because its record index is -1, none of the setters writes to a contact or to the
     * manager.
     */
    public Object clone()
    {
        StorableFavorite clone = new StorableFavorite();
        clone.updateFrom (this);
        return clone;
    }

    protected final int getPrefContactToken ()
    {
        return mRecord.getPrefContactToken();
    }

    /**
     * Unlike onUpdate, this pushes to the manager without checking mRecordIndex and notifies no
     * observers.
     */
    protected final void setPrefContactToken (int uid)
    {
        mRecord.setPrefContactToken (uid);
        FavoritesManagerImplementation.instance().update (this);
    }

    /**
     * Runs only when no contact is attached. Among contacts whose numbers match, the one whose UID
     * equals the preferred token wins; otherwise the first result that has a contact is used.
     * Returns true after attaching it through setContact, which also notifies observers.
     */
    protected boolean matchWithContact()
    {
        boolean matched = false;
        Contact item = getContact();
        if (item != null) {
            //if it already has a contact. let it be!!
            return matched;
        }

        int prefToken = getPrefContactToken();

        Vector vec = Contacts.sContactsManager.findPhoneNumberMatches (getNumber(), false );

        ContactSearchResult match = null;
        ContactSearchResult entry = null;
        int count = vec.size();

        for (int index = 0; index < count; index++) {
            entry = (ContactSearchResult)vec.elementAt (index);
            if (entry.mContact != null) {
                if (entry.mContact.getUID() == prefToken) {
                    match = entry;
                    break;
                }
                if (match == null) match = entry;
            }
        }

        if (match != null) {
            Monitor.print ("favorite '" + getNickname() + "' <" + getNumber() + "> found matching contact " + match.mContact.getDisplayNameFirst());
            setContact (match.mContact);
            matched = true;
        }
        else {
            if (mRecord != null) {
                Monitor.print ("no contact match found for favorite '" + getNickname() + "' <" + getNumber() + '>');
            }
        }
        return matched;
    }

    /**
     * Keeps the contact when any of its numbers matches the favorite's number. Otherwise it
     * detaches without notifying and searches again; with no contact attached, it just searches.
     */
    private final void checkIfContactStillBelongs()
    {
        //check if the contact still belongs!
        //if not, search for another contact.
        Contact contact = getContact();
        if (contact == null) {
            matchWithContact ();
            return;
        }

        PhoneNumber number = new PhoneNumber (getNumber());
        int count = contact.getPhoneCount();
        for (int phoneIndex = 0; phoneIndex < count; phoneIndex++) {
            PhoneNumber phone = contact.getPhoneNumberObject (phoneIndex);
            if (phone.matches (number)) return;
        }
        //no matches. so reset this favorite's contact and check!
        setContactInternal (null, false);
        matchWithContact ();
    }

    /**
     * Returns the index of the first entry whose number compares equal, or -1 when there is none.
     */
    private final int getContactNumberIndex (String phoneNumber, MutableContact dataRecord, int phoneNumCount)
    {
        for (int index = 0; index < phoneNumCount; ++index) {
            ContactPhoneRecord cpr = dataRecord.mPhoneNumbers[index];
            if (PhoneUtils.comparePhoneNumbers (phoneNumber, cpr.mPhoneNumber)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Stores the formatted form of the new number in that entry, marks the contact modified and
     * saves it, setting suppression first so the change event that comes back is dropped.
     */
    private final void updateContactNumber (int numberIndex, String phoneNumber, MutableContact modifyRecord)
    {
        ContactPhoneRecord cpr = modifyRecord.mPhoneNumbers[numberIndex];
        ContactPhoneRecord newCPR = new ContactPhoneRecord();
        newCPR.Copy (cpr);
        Monitor.print ("Updating Contact Phone Record with new number : '" + phoneNumber + '\'');
        newCPR.mPhoneNumber = new PhoneNumber (phoneNumber).getFormattedNumber ();
        cpr.Copy (newCPR);
        modifyRecord.Touch ();
        modifyRecord.mDeviceLastMod = Hardware.getDate ();
        mObserversSuppressed = true;
        Contacts.mMe.SaveContact (modifyRecord);
    }
    /**
     * Skips this when a ContactDataRecord is already attached. Otherwise it asks Contacts.mMe for
     * a new contact built from this favorite and attaches it without notifying, because
     * receiveEvent notifies afterwards.
     */
    protected void createBackingContact ()
    {
        Contact currentContact = getContact();
        if (currentContact instanceof ContactDataRecord) return; //already has a ContactDataRecord backing!

        Contact contact = Contacts.mMe.addNewContact (this);
        setContactInternal (contact, false);
    }

    /**
     * Every constructor calls this first; mRecordIndex -1 marks the favorite as not stored.
     */
    private final void initFields ()
    {
        mObservers = new ArrayList ();
        mObserversDisabled = false;
        mObserversSuppressed = false;
        mDefaultIconID = -1;
        mRecord = new FavoriteRecord();
        mRecordIndex = -1;
    }

    /**
     * Creates an unstored favorite with default record fields.
     */
    public StorableFavorite ()
    {
        initFields ();
        initialize ();
    }

    /**
     * When createRecord is true, the record data is registered with the manager and the returned
     * index is kept, so later updates are saved.
     */
    public StorableFavorite (boolean createRecord)
    {
        initFields ();
        if (createRecord) {
            mRecordIndex = FavoritesManagerImplementation.instance().createRecord (mRecord.mData);
        }
        initialize ();
    }

    /**
     * Loads the record from bytes and registers it as a new stored record; initialize is not
     * called, so the loaded values survive.
     */
    public StorableFavorite (byte[] recordData)
    {
        initFields ();
        mRecord = new FavoriteRecord (recordData);
        mRecordIndex = FavoritesManagerImplementation.instance().createRecord (mRecord.mData);
    }

    /**
     * Wraps an existing record at a known index without registering it again.
     */
    public StorableFavorite (int recordIndex, byte[] recordData)
    {
        initFields ();
        mRecordIndex = recordIndex;
        mRecord = new FavoriteRecord (recordData);
    }
}
