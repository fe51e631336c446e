package apps.contacts;

import danger.app.DataFinder;
import danger.app.DataRecord;
import danger.app.DataRecordReader;
import danger.app.Event;
import danger.app.Listener;
import danger.contacts.Contact;
import danger.contacts.Favorite;
import danger.contacts.FavoritesManager;
import danger.internal.PhoneUtils;
import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.io.SyncObject;
import danger.system.Hardware;
import danger.telephony.PhoneNumber;
import danger.text.Collator;
import danger.ui.Bitmap;
import danger.ui.IconGallery;
import danger.ui.ImmutableBitmap;
import danger.ui.PhotoCropper;
import danger.ui.Rect;
import danger.util.ByteArray;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class ContactDataRecord extends SyncObject
                               implements Contact,
                                          ContactRecordStructure,
                                          Comparable,
                                          Storable
{
    /**
     * These values are what mMatchField holds after a successful match.
     */
    static final int kField_FirstName  = 1;
    static final int kField_LastName   = 2;
    static final int kField_Nickname   = 3;
    static final int kField_MiddleName = 4;
    static final int kField_Company    = 5;
    static final int kField_Email      = 6;
    static final int kField_Phone      = 7;
    
    /**
     * Bits of the in-memory mFlags cache only. They are never read from the stored record flags.
     */
    static final int kFlag_DisplayInfoTruncAtFront = 1;
    static final int kFlag_HasCustomRingTone       = 2;
    static final int kFlag_HasPhoneNumber          = 4;

    /**
     * Negative values are sentinels stored in mDisplayLabelOffset in place of an offset.
     * getDisplayLabel turns them into app strings.
     */
    static final int kLabel_None       = 0;
    static final int kLabel_Nickname   = -1;
    static final int kLabel_Company    = -2;
    static final int kLabel_MiddleName = -3;
    
    static byte[] sUnlabeledBytes = null;
    
    private int mIndex;
        // index of this record in the contacts database.

    byte[] mData;
	// data is a byte array that is the on-disk representation of a Contact.
    // Display fields are cached as offsets into this array.
    int mCategory;
    int mFlags;
    int mDisplayFirstOffset;
    int mDisplayLastOffset;
    int mDisplayInfoOffset;
    int mDisplayLabelOffset;
    int mNameDisplayField;
    int mMatchField;
    int mMatchIndex;
    int mFavoriteIconIndex;
    int mFavoriteIconGallery;
    byte[] mFavoriteFlatBitmapIcon;
    
    PhoneNumber mPhoneNumber;
    
    private ArrayList mObservers;
    
    final void setIndex(int i) {
        // Index 0 is logged but still accepted.
        if(i == 0)
            Monitor.print(1, "setIndex(" + i + ")");
        mIndex = i;
    }

    final void decrementIndex() 
    { 
        // Reaching 0 is logged. The index is not clamped.
        -- mIndex;
        if(mIndex == 0) {
            Monitor.print(1, "decrementIndex wound up with" + mIndex);
        }
    }
    
    /**
     * A record whose array was dropped is reloaded from the database, unless mIndex is -1, which
     * means there is no database slot.
     */
    final DataRecord getRecord() 
    {
        // easy way out is just to return a new instance.
        if(mData == null && mIndex != -1)
            refreshRecordFromDB();
        
        if(mData != null)
            return new DataRecord(mData, 14);
        else
        {
        	// When nothing could be loaded, a new empty record is made and its buffer is adopted
        	// as mData, so later getters read that record.
        	DataRecord dr = new DataRecord(14);
        	setData(dr.mData);
        	return dr;
        }
    }
    
    final void refreshRecordFromDB()
    {
        // An out-of-range index leaves mData null. A slot that exists but holds no bytes is
        // replaced by an empty record, so offsets are computed against a valid layout.
        if(mIndex >= 0 && mIndex < Contacts.mMe.mContactsDB.getRecordCount())
        {
            byte[] data;
            data = Contacts.mMe.mContactsDB.getRecordData(mIndex);
            
            if(data == null || data.length == 0)
            {
            	DEBUG.p("ContactDataRecord.refreshRecordFromDB got null or 0 length data");
            	DataRecord dr = new DataRecord(14);
            	data = dr.mData;
            }
            
            setData(data);
            
        } else {
        	DEBUG.p("ContactDataRecord.refreshRecordFromDB index out of range: " + mIndex + "; max=" +  Contacts.mMe.mContactsDB.getRecordCount());
        	mData = null;
        }
    }
    
    int getIndex() 
		{ 
				return mIndex; 
		}
		
    /**
     * Every cached offset points into this array, so the offsets and phone flags must be
     * recomputed whenever the array is replaced. Stale offsets would read the wrong bytes.
     */
    void setData(byte[] data) {
        mData = data;
        updateOffsetsAndFlags();
    }

    /**
     * Order matters. The mutable contact first writes its data into this record, then the cached
     * fields are copied. Next the display strings are rebuilt from the mutable and written back
     * through the writer. Phone flags are recalculated last, and observers are told with change
     * kind 1.
     */
    void updateFromMutableContact(MutableContact mutable) {
        mutable.updateContactDataRecord(this);    // back up data to mData.
        mUID                = mutable.mUID;
        mCategory           = mutable.mCategoryID;
        mServiceLastMod     = mutable.mServiceLastMod;
        mDeviceLastMod      = mutable.mDeviceLastMod;
        makeDisplayStringsFromMutable(mutable);
        calculatePhoneFlags();
        
        notifyObservers(1);
    }
    
    void initializeCaches() {
        if(mData == null) {
            Monitor.print(1, "contact #" + mIndex + " cannot initialize caches when mData is null");
            return;
        }
        try {
            mUID                = getUID();
            mCategory           = readCategoryID();
            mServiceLastMod     = getServiceLastModified();
            mDeviceLastMod      = getDeviceLastModified();
            // A zero length in the high half means the record has no display names yet, so they
            // are built and written into mData before the offsets are cached.
            if((findDisplayNameFirst() >> 32) == 0)
                makeDisplayNameStrings();  // this writes the display names into the record
            makeDefaultInfoStrings();
            updateOffsetsAndFlags();
        }
        catch(Throwable t) {
            Monitor.print(1, "exception caught initializing caches", t);
            // After a failure the name and info offsets fall back to 0, so the getters read
            // through DataRecordReader instead of trusting partly computed offsets.
            mDisplayFirstOffset = 0;
            mDisplayLastOffset = 0;
            mDisplayInfoOffset = 0;
        }
    }

    void updateOffsetsAndFlags() {
        // Display names live in group 13, first-style at entry 0 and last-style at entry 1.
        mDisplayFirstOffset   = DataRecordReader.getStringOffset(mData, 13, 0);
        mDisplayLastOffset    = DataRecordReader.getStringOffset(mData, 13, 1);
        calculatePhoneFlags();
    }

    // write the flattened version of this object to the stream
    public void writeToStream(ObjectOutputStream s) throws IOException 
    {
        // Failures are logged. Stream errors are rethrown so the caller knows the contact was not
        // fully written; other failures are not rethrown.
        try
        {
		    // convert to a MutableContact first and write that.
		    MutableContact c = new MutableContact();
		    c.ReadDataRecord(this);
		    c.writeToStream(s);
        } catch(IOException e)
        {
        	Monitor.print(1, "ContactDataRecord.writeToStream() caught exception: " + e, e);
        	throw e;
        } catch(Exception e) 
        {
        	Monitor.print(1, "ContactDataRecord.writeToStream() caught exception: " + e, e);
        }
    }
    
    // read in the flattened representation of an object to this class.
    public void readFromStream(ObjectInputStream s, int version) throws IOException, ObjectFormatException
    {
        // for now, we'll just work with a mutable contact
        MutableContact c = new MutableContact();
        c.mUID = mUID; // make sure the UIDs line up properly
        c.readFromStream(s, version);
        updateFromMutableContact(c);
    }
    
    public void update(SyncObject updatedObject) 
    {
        Monitor.print(1, "ContactDataRecord.update() index= " + mIndex);
        // Superclass state is updated first. The other record's data is taken through getRecord(),
        // which reloads it from the database if needed, and is then stored at this record's own
        // index.
        super.update(updatedObject);
        try
        {
            ContactDataRecord item = (ContactDataRecord)updatedObject;
            // set this data object's data to be the same as the one that was passed in.
            
            mCategory        = item.mCategory;
            mFlags           = item.mFlags;
            
            DataRecord dr = item.getRecord();
            setData(dr.mData);

            Contacts.mMe.mContactsDB.setRecordData(mIndex, mData);

        } catch( Exception e ) 
        {
        	Monitor.print(1, "ContactDataRecord.update() caught exception: " + e, e);
        }
    }
    
    // updates the UID of this record and writes it back.
    public void updateUID(int inUID)
    {
        try
        {
            int oldUID = mUID;
            mUID = inUID;
		    ContactDataRecordWriter writer = new ContactDataRecordWriter(this);
		    writer.setUID(inUID);
		    writer.flush();
			// The browse window's selection is refreshed because it is keyed by UID.
			Contacts.mBrowseWindow.updateSelectedUID();
			notifyObservers(1);
        } catch(Exception e) 
        {
        	Monitor.print(1, "ContactDataRecord.updateUID() caught exception: " + e, e);
        }
    }

    public void updateServiceLastMod(int timestamp) {
        super.updateServiceLastMod(timestamp);
        try
        {
		    setServiceLastModified(timestamp);
        } catch(Exception e) 
        {
        	Monitor.print(1, "ContactDataRecord.updateServiceLastMod() caught exception: " + e, e);
        }
    }
    
    

    // Storable info.
    public int getClassID() { return 21; }
    /**
     * The stored class version follows the app's protocol version.
     */
    public int getClassVersion() { return Contacts.mProtocolVersion; }


    /**
     * Returns the first name, last name as a string suitable for presenting it
     * to a user.
     */
    
    public String getDisplayNameFirst() {
        try {
            // An offset of 0 means the value is not cached, so it is read through the record
            // reader. Otherwise the two bytes just before the offset hold the length.
            if(mDisplayFirstOffset == 0)
                return DataRecordReader.getString(mData, 13, 0);
            else {
                int count = ByteArray.readShort(mData, mDisplayFirstOffset - 2);
                return new String(mData, mDisplayFirstOffset, count);
            }
        } catch(Throwable t) {
            Monitor.print(1, "caught exception in getDisplayNameFirst(): "+t);
            return "";
        }
    }
    
    /**
     * Packs the first display name's location into one long: the length in the high 32 bits and
     * the byte offset in the low 32 bits, so callers can compare raw bytes without building a
     * String. A 5-byte name at offset 40 gives (5L << 32) | 40, and callers split it with (int)v
     * and (int)(v >> 32). A result of 0 means there is no string.
     */
    public long findDisplayNameFirst() {
        if(mDisplayFirstOffset == 0) {
            int off = DataRecordReader.getStringOffset(mData, 13, 0);
            // Every string is preceded by a two-byte length, so an offset below 2 cannot hold one
            // and is reported as "no string".
            if(off < 2)
                return 0;
            return ((long)ByteArray.readShort(mData, off - 2)) << 32 | (long)off;
        }
        else {
            int count = ByteArray.readShort(mData, mDisplayFirstOffset - 2);
            return (((long)count) << 32) | ((long)mDisplayFirstOffset);
        }
    }

    public String getDisplayNameLast() {
        try {
            if(mDisplayLastOffset == 0)
                return DataRecordReader.getString(mData, 13, 1);
            else {
                int count = ByteArray.readShort(mData, mDisplayLastOffset - 2);
                return new String(mData, mDisplayLastOffset, count);
            }
        } catch(Throwable t) {
            Monitor.print(1, "caught exception in getDisplayNameLast(): "+t);
            return "";
        }
    }

    public long findDisplayNameLast() {
        if(mDisplayLastOffset == 0) {
            int off = DataRecordReader.getStringOffset(mData, 13, 1);
            if(off < 2)
                return 0;
            return ((long)ByteArray.readShort(mData, off - 2)) << 32 | (long)off;
        }
        else {
            int count = ByteArray.readShort(mData, mDisplayLastOffset - 2);
            return (((long)count) << 32) | ((long)mDisplayLastOffset);
        }
    }

    // string that is just for the infoField display.
    // This is generated in makeDefaultInfoStrings -- allows for the fact that this might
    // be updated later.
    /**
     * Returns the information string to be displayed in a contact list display.
     * Generally this is a phone number but if that's empty the first
     * email address is returned instead.
     */
    public String getDisplayInfoString() {
        // An offset of 0 means this contact has no info string.
        if(mDisplayInfoOffset == 0) return "";
        try {
            int count = ByteArray.readShort(mData, mDisplayInfoOffset - 2);
            return new String(mData,
                              mDisplayInfoOffset,
                              count);
        } catch(Throwable t) {
            Monitor.print(1, "exception caught in getDisplayInfoString(); recovering", t);
            // A read failure rebuilds all caches from mData, and this call returns empty text.
            initializeCaches();
            return "";
        }
    }

    // Just get the range so the caller can do raw compare.  Essentially has same comments as
    // findDisplayNameFirst.  Returns 0 if there is no info string.
    public long findDisplayInfoString() {
        if(mDisplayInfoOffset == 0)
            return 0;

        int count = ByteArray.readShort(mData, mDisplayInfoOffset - 2);
        return ((long)count << 32) | (long)mDisplayInfoOffset;
    }


    public String getDisplayLabel() {
        // 0 means no label. The negative kLabel_* values map to app strings, and a positive value
        // is an offset to a label string in mData, which is translated.
        int offset = mDisplayLabelOffset;
        if(offset == 0) return "";
        else if(offset == kLabel_Nickname) return Contacts.GetAppString(Resources.kStr_NickLabel);
        else if(offset == kLabel_Company) return Contacts.GetAppString(Resources.kStr_CompanyLabel);
        else if(offset == kLabel_MiddleName) return Contacts.GetAppString(Resources.kStr_MiddleLabel);
        else {
            int count = ByteArray.readShort(mData, offset - 2);
             return TranslationMap.getTranslation(TranslationMap.sLabels,
                                                  new String(mData, offset, count));
        }
    }

    private final void setDisplayLabelOffset(int offset) {
        // Zero and the negative label sentinels are stored as they are, with no lookup in mData.
        if(offset <= 0) {
            mDisplayLabelOffset = offset;
            return;
        }
        // The bytes of the "unlabeled" text are computed once and shared by all records.
        if(sUnlabeledBytes == null)
        	sUnlabeledBytes = Contacts.kStrUnlabeled.getBytes();

        int count = ByteArray.readShort(mData, offset - 2);
        // A label equal to the "unlabeled" text is shown as no label.
        if(ByteArray.compareTo(sUnlabeledBytes, 0, sUnlabeledBytes.length,
                                 mData, offset, count) == 0)
            offset = 0;
        // An offset past the end of the data is logged and treated as no label.
        if(offset > mData.length) {
            Monitor.print(1, "attempt to set display offset to " + offset);
            offset = 0;
        }
        mDisplayLabelOffset = offset;
    }

    void setFlags(int flags) 
    { 
    		ContactDataRecordWriter writer = new ContactDataRecordWriter(this);
    		writer.setFlags(flags);
    		writer.flush();
    }
    
    void setIsTrash(boolean isTrash) {
        
        // Marking trash also stamps the device modification time in the same flush.
        mDeviceLastMod = Hardware.getDate();
        ContactDataRecordWriter writer = new ContactDataRecordWriter(this);
        writer.setIsTrash(isTrash);
        writer.setDeviceLastModified(mDeviceLastMod);
        writer.flush();
    }

    void setServiceLastModified(int time) {
	    ContactDataRecordWriter writer = new ContactDataRecordWriter(this);
	    writer.setServiceLastModified(time);
	    writer.flush();
    }
    
    /*
     * Update the display strings from the data already unpacked into
     * mutableContact.
     */
    void makeDisplayStringsFromMutable(MutableContact mutableContact) {
        if (mutableContact == null)
            return;
        
        String displayFirst  = "";  // string suitable for using for the first name field
        String displayLast   = "";  // " for last name field
        String temp          = null;
        mNameDisplayField = 0;
        
        if (mutableContact.mLastName.length() > 0) {
            temp = mutableContact.mLastName;
            displayFirst = temp;
            displayLast = temp;
        }
        
        if ((mutableContact.mFirstName.length() > 0) ||
            ((mutableContact.mNickName != null) && (mutableContact.mNickName.length() > 0))) {
            if (temp != null) {
                // We have a first name or nickname, and we have a last name
                temp = mutableContact.mFirstName;
                
                if ((temp == null) || (temp.length() == 0)) {
                    mNameDisplayField = 0x2000;  // nickname
                    temp = mutableContact.mNickName;
                }
                
                // Both display names are cut from one fused string. With first "John" and last
                // "Smith" the fused string is "John Smith, John", firstLen is 5 and lastLen is 5.
                // displayFirst becomes substring(0, 10) = "John Smith" and displayLast becomes
                // substring(5) = "Smith, John".
                String fusedString = temp + ' ' + displayLast + ", " + temp;
                int firstLen = temp.length() + 1;
                int lastLen  = displayLast.length();
                
                displayFirst = fusedString.substring(0, firstLen + lastLen);
                displayLast  = fusedString.substring(firstLen);
            } else {
                // Have full name or nickname, but no last name
                temp = mutableContact.mFirstName;
                
                if ((temp == null) || (temp.length() == 0)) {
                    mNameDisplayField = 0x2000;  // nickname
                    temp = mutableContact.mNickName;
                }
                
                displayFirst = temp;
                displayLast  = temp;
            }
        }
        
        if ((temp == null) || (temp.length() == 0)) {
            if (!StringUtils.isEmpty(mutableContact.mCompany)) {
                mNameDisplayField = 0x4000;  // company
                temp = mutableContact.mCompany;
                displayFirst = temp;
                displayLast  = temp;
            } else if (mutableContact.mEmailAddresses != null) {
                // Only the first email is considered as a name fallback, and company takes
                // priority over it.
                ContactEmailRecord email = mutableContact.mEmailAddresses[0];
                
                if(email != null) {
                    mNameDisplayField = 0x8000;  // email
                    temp = mutableContact.mEmailAddresses[0].mAddress;
                    displayFirst = temp;
                    displayLast  = temp;
                }
            }
        }
        
        if (temp == null) {
            displayFirst = "";
            displayLast  = "";
        }
        
        // Write these to the contact record
        ContactDataRecordWriter writer = new ContactDataRecordWriter(this);
        writer.setDisplayNameFirst(displayFirst);
        writer.setDisplayNameLast(displayLast);
        writer.flush();
        
        // Display Info String
        
        temp = "";
        // Only a phone number info line sets the truncate-at-front flag, so it is cleared before
        // the choice is made.
        mFlags &= ~kFlag_DisplayInfoTruncAtFront;
        
        // If there are no regular phones, the first favorite phone number decides whether a phone
        // info line is used.
        if ((mutableContact.mPhoneNumbers == null) || (mutableContact.mPhoneNumbers.length == 0)) {
            if ((mutableContact.mFavoritePhoneNumbers != null) && (mutableContact.mFavoritePhoneNumbers.size() != 0))
                temp = mutableContact.getFavoritePhoneNumbers()[0].mPhoneNumber;
        } else
            temp = mutableContact.mPhoneNumbers[0].mPhoneNumber;

        if(!StringUtils.isEmpty(temp)) {
            setInfoStringByFieldTag(0x100000);  // first phone
            mFlags |= kFlag_DisplayInfoTruncAtFront;
            return;
        }
        
        // The email is skipped when it is already used as the display name.
        if (mNameDisplayField != 0x8000) {
            if ((mutableContact.mEmailAddresses != null)) {
                temp = mutableContact.mEmailAddresses[0].mAddress;
                
                if (!StringUtils.isEmpty(temp)) {
                    setInfoStringByFieldTag(0x8000);  // first email
                    return;
                }
            }
        }
        
        if ((mutableContact.mIMAccounts != null)) {
            temp = mutableContact.mIMAccounts[0].mIMAccount;
            
            if(!StringUtils.isEmpty(temp)) {
                // For IM, URL and street address, entry 0 of the group is the value and entry 1 is
                // its label.
                mDisplayInfoOffset = DataRecordReader.getStringOffset(mData, 5, 0);
		        setDisplayLabelOffset(DataRecordReader.getStringOffset(mData, 5, 1));
                return;
            }
        }
        
        if ((mutableContact.mURLs != null)) {
            temp = mutableContact.mURLs[0].mURL;
            
            if (!StringUtils.isEmpty(temp)) {
		        mDisplayInfoOffset = DataRecordReader.getStringOffset(mData, 7, 0);
		        setDisplayLabelOffset(DataRecordReader.getStringOffset(mData, 7, 1));
                return;
            }
        }
        
        if (mutableContact.mStreetAddresses != null) {
            // no information is stored about the entry without parsing the data
            mDisplayInfoOffset = DataRecordReader.getStringOffset(mData, 12, 0);
            setDisplayLabelOffset(DataRecordReader.getStringOffset(mData, 12, 1));
            return;
        }
        
        mDisplayInfoOffset = 0;
        setDisplayLabelOffset(0);
    }

    /**
     * Builds the display names from the record itself instead of from a MutableContact, applying
     * the same rules in the same priority order.
     */
    private final void makeDisplayNameStrings() {
        String displayFirst  = "";  // string suitable for using for the first name field
        String displayLast   = "";  // " for last name field
        String temp          = null;
        mNameDisplayField = 0;

        String lastName = getLastName();
        String firstName = getFirstName();
        String nickname = getNickName();

        if(lastName.length() > 0) {
            temp = lastName;
            displayFirst = temp;
            displayLast = temp;
        }

        if(firstName.length() > 0 || (nickname != null && nickname.length() > 0)) {
            if(temp != null) {
                // have a first name or nickname, and a last name
                temp = firstName;

                if(temp == null || temp.length() == 0) {
                    mNameDisplayField = 0x2000;  // nickname
                    temp = nickname;
                }

                // Same fused-string trick as makeDisplayStringsFromMutable. "Ann" with "Lee" gives
                // "Ann Lee" and "Lee, Ann".
                String fusedString = temp + ' ' + displayLast + ", " + temp;
                int firstLen = temp.length() + 1;
                int lastLen  = displayLast.length();

                displayFirst = fusedString.substring(0, firstLen + lastLen);
                displayLast  = fusedString.substring(firstLen);
            }
            else {
                // Have full name or nickname, but no last name
                temp = firstName;

                if(temp == null || temp.length() == 0) {
                    mNameDisplayField = 0x2000;  // nickname
                    temp = nickname;
                }

                displayFirst = temp;
                displayLast  = temp;
            }
        }

        if(temp == null || temp.length() == 0) {
            String company = getCompany();
            if(!StringUtils.isEmpty(company)) {
                mNameDisplayField = 0x4000;  // company
                temp = company;
                displayFirst = temp;
                displayLast  = temp;
            }
            else if(getEmailCount() > 0) {
                String email = getEmailAddress(0);
                if(!StringUtils.isEmpty(email)) {
                    mNameDisplayField = 0x8000;  // email
                    temp = email;
                    displayFirst = temp;
                    displayLast  = temp;
                }
            }
        }
        
        if(temp == null) {
            displayFirst = "";
            displayLast  = "";
        }
        
        // Write these to the contact record
        ContactDataRecordWriter writer = new ContactDataRecordWriter(this);
        writer.setDisplayNameFirst(displayFirst);
        writer.setDisplayNameLast(displayLast);
        writer.flush();
    }

    // assigns the default info string and label offsets
    void makeDefaultInfoStrings() {
        // if we have a phone number, generate formattedInfo as <phone number>
        // if we don't have a phone number, but we have an email address, generate as <email address>
        // then try web site address
        // then try physical address
        // then just set it to an empty string
        mMatchField = 0;
        mMatchIndex = -1;
        // The match state is reset too, so the next search starts from the first field.
        mFlags &= ~kFlag_DisplayInfoTruncAtFront;  // clear any prior assigned value

        int count = getPhoneCount();
        if(count > 0) {
            int n = getPhoneNumberLength(0);
            if(n != 0) {
                setInfoStringByFieldTag(0x100000);  // first phone
                mFlags |= kFlag_DisplayInfoTruncAtFront;
                return;
            }
        }

        if(mNameDisplayField != 0x8000) {
            count = getEmailCount();
            if(count > 0) {
                int n = getEmailAddressLength(0);
                if(n != 0) {
                    setInfoStringByFieldTag(0x8000);  // first email
                    return;
                }
            }
        }

        count = getURLCount();
        if(count > 0) {
            int n = getURLAddressLength(0);
            if(n != 0) {
		        mDisplayInfoOffset = DataRecordReader.getStringOffset(mData, 7, 0);
		        setDisplayLabelOffset(DataRecordReader.getStringOffset(mData, 7, 1));
                return;
            }
        }

        count = getAddressCount();
        if(count > 0) {
            // no information is stored about the entry without parsing the data
            mDisplayInfoOffset = DataRecordReader.getStringOffset(mData, 12, 0);
            setDisplayLabelOffset(DataRecordReader.getStringOffset(mData, 12, 1));
			return;
        }

        // No phone, email, URL or address: the contact shows no info line and no label.
        mDisplayInfoOffset = 0;
        setDisplayLabelOffset(0);
    }



    // convenience wrappers around DataRecordReader fns
    /**
     * Returns a vCard string representing this contact.
     */
    public final String toVCard()
    {
        MutableContact c = new MutableContact();
        c.ReadDataRecord(this);
        return c.toVCard();
    }
    
    /**
     * Returns the time at which this record was last modified.
     */
    public final int getDeviceLastModified()    { return DataRecordReader.getInt(mData,0,11); }

    /**
     * Returns the time at which this record was last synchronized with a sync service.
     */
    public final int getServiceLastModified()   { return DataRecordReader.getInt(mData,0,10); }
    
    /**
     * Returns the time at which the vCard part of this record was last modified.
     */
    public final int getCardLastModified()      { return DataRecordReader.getInt(mData,0,9); }
    
    /**
     * Returns flags for this contact, a bit field, where 
     * bit 0 == abTruncatesInfoStringOnLeft,
     * bit 1 == mine,
     * bit 2 == trash.
     */
    public final int getFlags()                 { return DataRecordReader.getInt(mData,0,8); }
	
    /**
     * Returns the contact's ID on the server.
     */
	public final int getDangerID()              { return DataRecordReader.getInt(mData,0,7); }

    /**
     * Returns the date of the contact's birthday.
     * @see #getBirthMonth()
     * @see #getBirthYear()
     */
    public final int getBirthDate()             { return DataRecordReader.getInt(mData,0,6); }

    /**
     * Returns the month of the contact's birthday.
     * @see #getBirthDate()
     * @see #getBirthYear()
     */
    public final int getBirthMonth()            { return DataRecordReader.getInt(mData,0,5); }

    /**
     * Returns the year of the contact's birthday.
     * @see #getBirthDate()
     * @see #getBirthMonth()
     */
    public final int getBirthYear()            { return DataRecordReader.getInt(mData,0,4); }

    public final int getFavoriteIconIndex() {
        return mFavoriteIconIndex;
    }

    public final void setFavoriteIconIndex(int icon) {
        mFavoriteIconIndex = icon;
    }

    public final int getFavoriteIconGallery() {
        return mFavoriteIconGallery;
    }

    public final void setFavoriteIconGallery(int gallery) {
        mFavoriteIconGallery = gallery;
    }
    
    public final byte[] getFavoriteFlatBitmapIcon() {
        return mFavoriteFlatBitmapIcon;
    }

    public final void setFavoriteFlatBitmapIcon(byte[] flatBitmapIcon) {
        mFavoriteFlatBitmapIcon = flatBitmapIcon;
    }

    /**
     * Returns which icon to use to represent this contact.
     */
    public final int   getIcon()                { return DataRecordReader.getInt(mData,0,3); }
    
    /**
     * Returns true if this contact has custom icon data.
     */
    public boolean getIconIsJPEG()
    {
    	synchronized(this) {
    		byte [] iconData = getCustomIconData();
    		// Custom icon data longer than 2 bytes is treated as a JPEG. Anything else falls back
    		// to the gallery icon number.
    		if (iconData != null && iconData.length > 2) {
    			return true;
    		}
    		else {
    			return false;
    		}
    	}
    }

    /**
     * Returns the custom icon data if any.
     */
    public final byte [] getCustomIconData()
    {
    	return DataRecordReader.getByteArray(mData,1,11);
    }
    
    /**
     * Returns a Bitmap which can be used by the caller to draw the icon element
     * in the requested size.
     */

    public Bitmap getIcon( int iconSize )
    {
       return getIcon(iconSize, false);
    }
    public Bitmap getIcon( int iconSize, boolean circleCrop )
    {
	   synchronized( this ) {
          byte[] iconData = getCustomIconData();
          if( (iconData != null) && (iconData.length > 2) ) {
              // custom icon data is stored as a JPEG
                try {
                    Bitmap jpeg = Bitmap.newFromJPEGData( iconData );
                    // The optional circle crop is applied before scaling.
                    if( jpeg != null && circleCrop ) {
                        jpeg = PhotoCropper.crop( jpeg,
                                                  new Rect( jpeg.getWidth(), jpeg.getHeight() ),
                                                  2 );
                    }
                    if( jpeg != null ) {
                        // Size 3 is scaled to 140x140, 0 to 64x64, 1 to 32x32, and any other value
                        // to 16x16. A failed scale returns null.
                        if( iconSize == 3 ) {  // biggest
                            Bitmap result = jpeg.scaleTo(140,140);
                            if( result != null ) return (Bitmap)new ImmutableBitmap( result );
                            return null;
                        }                        
                        else if( iconSize == 0 ) {
                            Bitmap result = jpeg.scaleTo( 64, 64 );
                            if( result != null ) return (Bitmap)new ImmutableBitmap( result );
                            return null;
                        }
                        else if( iconSize == 1 ) {
                            Bitmap result = jpeg.scaleTo( 32, 32 );
                            if( result != null ) return (Bitmap)new ImmutableBitmap( result );
                            return null;
                        }
                        else {  // smallest
                            Bitmap result = jpeg.scaleTo( 16, 16 );
                            if( result != null ) return (Bitmap)new ImmutableBitmap( result );
                            return null;
                        }                        
                    }
                }
                catch( java.io.IOException ioe ) {
                    // A JPEG that fails to decode is logged, and the method returns null instead
                    // of falling back to the gallery icon.
                    ioe.printStackTrace();
                }
            return null;
          }
          else {
              int inum = getIcon();
              --inum;  // icon numbers use 1-based values; gallery uses 0-based.
              // An icon number of 0 or less means no icon. A number past the gallery's count also
              // returns null.
              if( inum >= 0 ) {
                  int icount = IconGallery.getIconCount( 0, iconSize );
                  if( inum < icount ) {
                      return IconGallery.getIcon( 0, iconSize, inum );
                  }
                  else {
                      return null;
                  }
              }
              else {
                  return null;
              }
          }
	   }  // end sync block
    }
    
    public Bitmap getIconForPhoneNumber( String phoneNumber, int size )
    {
		FavoritesManager fm = Contacts.sFavoritesManager;
		// An icon set on the favorite for this number takes priority. Without a favorites manager
		// or a favorite icon, the contact's own icon is used.
		if( fm == null ) return this.getIcon(size);
		Favorite fave = fm.getFavoriteForPhone(phoneNumber);
		// is there an alternative icon on the Favorite?
		if( fave != null ) {
			Bitmap right = fave.getIcon(size, true);
			if( right != null ) return right;
		}
    	return this.getIcon(size);
    }

    public final int getCategoryID()            { return mCategory; }
    public final int readCategoryID()       { return DataRecordReader.getInt(mData,0,2); }
    public final int getIdentifierToken()       { return hashCode(); }
    public final int getUID()                   { return DataRecordReader.getInt(mData,0,1); }
    public final String getNote()               { return DataRecordReader.getString(mData,1,10); }
    public final String getCallingCardTagLine() { return DataRecordReader.getString(mData,1,9); }
    public final String getCallingCardNote()    { return DataRecordReader.getString(mData,1,8); }
    public final String getDangerDomain()       { return DataRecordReader.getString(mData,1,7); }
    public final String getDangerName()         { return DataRecordReader.getString(mData,1,6); }
    public final String getTitle()              { return DataRecordReader.getString(mData,1,5); }
    public final String getCompany()            { return DataRecordReader.getString(mData,1,4); }
    public final int    getCompanyLength()      { return DataRecordReader.getStringLength(mData,1,4); }
    public final String getNickName()           { return DataRecordReader.getString(mData,1,3); }
    public final int    getNickNameLength()     { return DataRecordReader.getStringLength(mData,1,3); }
    public final String getMiddleName()         { return DataRecordReader.getString(mData,1,2); }
    public final String getLastName()           { return DataRecordReader.getString(mData,1,1); }
    public final int getLastNameLength()        { return DataRecordReader.getStringLength(mData,1,1); }
	    public final int getLastNameOffset()        { return DataRecordReader.getStringOffset(mData,1,1); }
    public final String getFirstName()          { return DataRecordReader.getString(mData,1,0); }
    public final int getFirstNameLength()       { return DataRecordReader.getStringLength(mData,1,0); }
	    public final int getFirstNameOffset()       { return DataRecordReader.getStringOffset(mData,1,0); }

    public final int      getEmailCount()          { return DataRecordReader.countColumns(mData,2); }
    public final int      getEmailUID(int inIndex)     { return DataRecordReader.getInt(mData,2,inIndex); }
    public final String getEmailLabel(int inIndex)   { return DataRecordReader.getInternString(mData,3,inIndex*2+1); }
    public final String getEmailAddress(int inIndex) { return DataRecordReader.getString(mData,3,inIndex*2); }
    public final int getEmailAddressLength(int inIndex) { 
        int off = DataRecordReader.getStringOffset(mData, 3, inIndex*2);
        if(off < 2) return 0;
        return ByteArray.readShort(mData, off - 2);
    }

    public final int      getPhoneCount()               { return DataRecordReader.countColumns(mData,8); }
    public final int      getPhoneUID(int inIndex)      { return DataRecordReader.getInt(mData,8,inIndex); }
    public final String getPhoneLabel(int inIndex)    { return DataRecordReader.getInternString(mData,9,inIndex*2+1); }
    public final String getPhoneNumber(int inIndex)   { return DataRecordReader.getString(mData,9,inIndex*2); }
    /**
     * One PhoneNumber object is reused for every call, so each call changes the object returned by
     * earlier calls. Callers must not hold it across calls.
     */
    public final PhoneNumber getPhoneNumberObject(int inIndex) {
        if ( mPhoneNumber == null) {
            mPhoneNumber = new PhoneNumber( getPhoneNumber( inIndex));
        } else {
            mPhoneNumber.setNumber( getPhoneNumber( inIndex));
        }
        return mPhoneNumber;
    }
    public final int getPhoneNumberOffset(int inIndex) { return DataRecordReader.getStringOffset(mData,9,inIndex*2); }
    public final int    getPhoneNumberLength(int inIndex)  { 
        int off = getPhoneNumberOffset(inIndex);
        if(off < 2) return 0;
        return ByteArray.readShort(mData, off - 2);
    }
    
    /**
     * Ring tone data is grouped four columns per phone: tone ID at 4*i, its flags at 4*i+1, SMS
     * tone ID at 4*i+2, and SMS flags at 4*i+3. Phone 2 uses columns 8 to 11.
     */
    public final int getSMSRingToneFlags(int inIndex) { return DataRecordReader.getInt(mData,10,inIndex*4 + 3); }
    public final int getSMSRingToneID(int inIndex)    { return DataRecordReader.getInt(mData,10,inIndex*4 + 2); }
    public final int getRingToneFlags(int inIndex)    { return DataRecordReader.getInt(mData,10,inIndex*4 + 1); }
    public final int getRingToneID(int inIndex)       { return DataRecordReader.getInt(mData,10,inIndex*4); }

    public final int      getIMCount()                 { return DataRecordReader.countColumns(mData,4); }
    public final int      getIMUID(int inIndex)        { return DataRecordReader.getInt(mData,4,inIndex); }
    public final String getIMLabel(int inIndex)      { return DataRecordReader.getInternString(mData,5,inIndex*2+1); }
    public final String getIMAccount(int inIndex)    { return DataRecordReader.getString(mData,5,inIndex*2); }

    public final int      getURLCount()                { return DataRecordReader.countColumns(mData,6); }
    public final int      getURLUID(int inIndex)       { return DataRecordReader.getInt(mData,6,inIndex); }
    public final String getURLLabel(int inIndex)     { return DataRecordReader.getInternString(mData,7,inIndex*2+1); }
    public final String getURLAddress(int inIndex)   { return DataRecordReader.getString(mData,7,inIndex*2); }
    public final int getURLAddressLength(int inIndex) { 
        int off = DataRecordReader.getStringOffset(mData, 7, inIndex*2);
        if(off < 2) return 0;
        return ByteArray.readShort(mData, off - 2);
    }

    public final int      getAddressCount()            { return DataRecordReader.countColumns(mData,11); }
    public final int      getAddressUID(int inIndex)   { return DataRecordReader.getInt(mData,11,inIndex); }
    /**
     * Addresses are grouped six columns each: street at 6*i, label +1, city +2, state +3, country
     * +4, zip +5. Address 1 starts at column 6.
     */
    public final String getAddressLabel(int inIndex) { return DataRecordReader.getInternString(mData,12,inIndex*6+1); }
    public final String getAddress(int inIndex)      { return DataRecordReader.getString(mData,12,inIndex*6); }
    public final String getCity(int inIndex)         { return DataRecordReader.getString(mData,12,inIndex*6+2); }
    public final String getState(int inIndex)        { return DataRecordReader.getString(mData,12,inIndex*6+3); }
    public final String getZipCode(int inIndex)      { return DataRecordReader.getString(mData,12,inIndex*6+5); }
    public final String getCountry(int inIndex)      { return DataRecordReader.getString(mData,12,inIndex*6+4); }

    // debugging dump
    public final void dump() { getRecord().dump("i*i*i*i*i*ii*"); }

    /**
     * Returns <CODE>true</CODE> if this contact is marked as deleted.
     */
    public boolean isTrash()
    { boolean result = false;
        // These bits come from the stored record flags (value 4 is trash, value 2 is mine). They
        // are separate from the in-memory mFlags bits named kFlag_*.
        if((getFlags() & 4) != 0) { result = true; }
        return result;
    }

    /**
     * Is this a SIM-only contact? Returns <CODE>true</CODE> if so.
     */
    public boolean isSIM()
    { boolean result = false;
        // Category -3 marks a SIM-only contact.
        if(mCategory == -3)  { result = true; }
        return result;
    }

    /**
     * Is this contact marked as the user's own? Returns <CODE>true</CODE> if so.
     */
    public boolean isMine() {
        boolean result = false;
        if((getFlags() & 2) != 0) { result = true; }
        return result;
    }

    /**
     * Returns <CODE>true</CODE> if this contact contains a custom ring tone.
     */
    public boolean hasCustomRingTone() {
        boolean result = false;
        if((mFlags & kFlag_HasCustomRingTone) != 0) { result = true; }
        return result;
    }

    /**
     * Does this contact contain any phone number information? Returns <CODE>true</CODE> if so.
     */
    public boolean hasPhoneNumbers() {
        boolean result = false;
        if((mFlags & kFlag_HasPhoneNumber) != 0) { result = true; }
        return result;
    }

    // init fn for caching phone number flags.
    private final void calculatePhoneFlags() {
        // hasCustomRingTone
        // hasPhoneNumber
        mFlags &= ~kFlag_HasCustomRingTone;
        mFlags &= ~kFlag_HasPhoneNumber;
        
        int count = getPhoneCount();
        if(count <= 0) return;
        mFlags |= kFlag_HasPhoneNumber;
        
        // Only the ring tone ID is checked. The first non-zero ID sets the flag and ends the scan.
        for(int i = 0; i < count; ++i) {
            // we run through all of the entries stored for individual ringtones and see if there
            // are any non zeroes in them.  If there are, that means we have a custom ringtone.
            if(getRingToneID(i) != 0) {
                mFlags |= kFlag_HasCustomRingTone;
                break;
            }
        }
    }

    // several convenience methods
    /**
     * Returns a String array that consists of the requested phone number and it's associated label
     * as localized strings.
     * @param index which phone number and associated label to retrieve.
     * @return a 2-element String array where the first element is the phone number, and the second
     *         is the associated label.
     */

    public String[] getPhoneNumberAndLabel(int index) 
    { 
        String[] ret = new String[2];
        // The number and its label are read together under the lock, and a missing value becomes
        // "".
        synchronized(this) {
            ret[0] = getPhoneNumber(index);
            ret[1] = TranslationMap.getTranslation(TranslationMap.sLabels,
                                                   getPhoneLabel(index));
        }
	    if (ret[0] == null) ret[0] = "";
        if (ret[1] == null) ret[1] = "";
        return ret;
    }


    /**
     * Returns the name for the contact which is formatted appropriately as &quot;last, first&quot; or
     * &quot;first last&quot; as specified by the <code>inNameFormat</code> parameter.
     * @param inNameFormat An integer value specifying how the name should be formatted. Bits 0 and 1
     * select the order, where a value of 0 means to use the user's sort preference, 1 means
     * &quot;first last&quot; and any other value means &quot;last, first&quot;. Bit 2 designates
     * whether to use the nickname in place of the first name if present.
     * @return Name as a formatted string.
     */

    public String getFormattedName(int inNameFormat) 
    { 
	    if ((inNameFormat & 4) != 0) {
		    // The nickname form is used only when the display name came from real names (not from
		    // nickname, company or email) and is not empty.
		    if (mNameDisplayField == 0) {
			    // Use the nickname, if it exists and is not an empty string
			    if (getDisplayNameFirst().length() > 0) {
			        // And use the last name as well, if it exists
			        String nickName = getNickName();
			        
			        if (nickName.length() > 0) {
			            String lastName = getLastName();
			            
			            // if we don't have a last name set, just use nickname
			            if(lastName.length() == 0) 
			                return nickName;
			            
			            // Format bits 0 and 1 equal to 0 follow the user's sort preference. Sort
			            // type 0 gives "first last".
			            if ((inNameFormat & 3) == 0)  {
			                if (Contacts.mMe.mSortType == 0)
								return nickName + ' ' + lastName;
			                else 
								return lastName + ", " + nickName;
			            } else if ((inNameFormat & 3) == 1)
							return nickName + ' ' + lastName;
						else
							return lastName + ", " + nickName;
			        }
				}
			}
	    }
	    
	    if ((inNameFormat & 3) == 0) {
		    if (Contacts.mMe.mSortType == 0)
		        return getDisplayNameFirst();
		    else
		        return getDisplayNameLast();
	    } else if ((inNameFormat & 3) == 1)
	        return getDisplayNameFirst();
		else
			return getDisplayNameLast();
    }

    /**
     * Convenience method to determine if this contact is stored as a favorite.
     */
    public final boolean isFavorite() {
        FavoritesManagerImplementation fm = Contacts.sFavoritesManager;
        if(fm == null) return false;
        return fm.isFavorite(this);
    }
    
    /**
     * The UIDs are compared explicitly instead of subtracted, because id1 - id2 can overflow for
     * UIDs far apart and give the wrong sign. Passing anything other than a ContactDataRecord
     * throws ClassCastException.
     */
    public int compareTo(Object object) 
    {
        ContactDataRecord other = (ContactDataRecord)object;
        int id1 = mUID, id2 = other.mUID;
        if(id1 < id2) return -1;
        if(id1 > id2) return 1;
        return 0;
    }
        
    // returns true if it can be added to MatchList.
    public boolean matchAndSetInfoStrings(DataFinder      inFinder,
                                          byte[]          inKeyUpperCase,
                                          boolean         refining,
                                          boolean         miniPhoneBookMode,
                                          boolean         isKeyNumeric,
                                          String          inKeyUpperCaseString)
    {
        // we have to check all of the information in the contact record to see
        // if any of the information matches against the key.  As soon as we hit
        // one of the fields, we can just bail.  Most display fields are precalculated
        // as offsets to this object, all which are non-zero if they exist and zero if they
        // don't.
        // Match field values: 1 first name, 2 last name, 3 nickname,
        // 4 middle name, 5 company, 6 email, 7 phone.
        
        finish:
        {
            int matchField = mMatchField;
            int mode = 32770;
            int containsMode = 32769;

            long displayInfoString = findDisplayInfoString();
            // A fresh search clears the previous match and starts at the first name. A refining
            // search resumes at the field that matched last time, and the fields before it are not
            // checked again.
            if(!refining) { matchField = 0; mMatchIndex = -1; }
            
            // When refining and an info string is already showing, that string is tested first. On
            // success it returns true and keeps the current info line and label. For field 7 this
            // result is final and the switch below is never reached.
            if(displayInfoString != 0) {
                switch(matchField) {
                    case 3:
                    case 4:
                    case 5:
                        if(Contacts.sCollator.startsWith(this.mData, (int)displayInfoString, (int)(displayInfoString >> 32), inKeyUpperCaseString, Collator.PRIMARY | Collator.IDENTICAL) == true)
							return true;
						break;
                    case 6:
                        if(Contacts.sCollator.contains(this.mData, (int)displayInfoString, (int)(displayInfoString >> 32), inKeyUpperCaseString, Collator.PRIMARY | Collator.IDENTICAL) == true)
							return true;
						break;
                    case 7:
                    	// In mini phonebook mode with a numeric key, match against
                    	// the number stripped down to its dialable characters.
						if (miniPhoneBookMode == true && isKeyNumeric) {
                            boolean result = false;
                            // With a numeric key in mini phonebook mode, the number is reduced to
                            // its dialable characters and the key may match anywhere in it.
                            if(PhoneUtils.filterStringForDial(new String(this.mData, (int)displayInfoString, 
								(int)(displayInfoString >> 32))).indexOf(inKeyUpperCaseString) >= 0) 
                                result = true;
                            return result;
                    	} else {
	                        return Contacts.sCollator.contains(this.mData, (int)displayInfoString, (int)(displayInfoString >> 32), inKeyUpperCaseString, Collator.PRIMARY | Collator.IDENTICAL);
						}
				}
			}
            
            // The cases deliberately fall through, so their order is the search order: first name,
            // last name, nickname, middle name, company, emails, phones. Any match leaves through
            // "break finish" and returns true.
            switch(matchField) {
                default:{
                    // first name is one of the initial fields to check.
                    long dnf = findDisplayNameFirst();
                    if(Contacts.sCollator.startsWith(this.mData, (int)dnf, (int)(dnf >> 32), inKeyUpperCaseString, Collator.PRIMARY | Collator.IDENTICAL) == true) {
                        // A fresh match on a name puts back the default info line, so a line left
                        // over from an earlier match on another field is not shown.
                        if(!refining) makeDefaultInfoStrings();
                        mMatchField = 1;
                        break finish;  // we know that we can add it now.
                    }
                }
                case 2:{
                    // check against last name.
                    long dnl = findDisplayNameLast();
                    if(Contacts.sCollator.startsWith(this.mData, (int)dnl, (int)(dnl >> 32), inKeyUpperCaseString, Collator.PRIMARY | Collator.IDENTICAL) == true) {
                        if(!refining) makeDefaultInfoStrings();
                        mMatchField = 2;
                        break finish;  // set it to last name then
                    }
                    // no need to check the nickname if it is already used for the display name.
                    if ( mNameDisplayField != 0x2000 && DataRecordReader.findString(mData, Contacts.sCollator, 
                              inFinder, inKeyUpperCase,
                              1, 
                              3,
                              mode) == true) {
                        // A nickname match points the info line at the nickname and uses the
                        // negative nickname label sentinel rather than a record offset.
                        mDisplayInfoOffset = getMatchFieldOffset(0x2000);
                        setDisplayLabelOffset(getLabelOffset(0x2000));
                        mMatchField = 3;
                        break finish;
                    }
                }
                case 3:{
					// find the middle name
				    if ( !miniPhoneBookMode && mNameDisplayField != 4 && DataRecordReader.findString(mData, Contacts.sCollator, 
                              inFinder, inKeyUpperCase,
                              1, 
                              2,
                              mode) == true ) {
                        mDisplayInfoOffset = DataRecordReader.getStringOffset(mData, 1, 2);
                        setDisplayLabelOffset(kLabel_MiddleName);
                        mMatchField = 4;
                        break finish;
                    }
				}
                case 4:{
					// now check company.
				    if(!miniPhoneBookMode && mNameDisplayField != 0x4000 && DataRecordReader.findString(mData, Contacts.sCollator, 
                              inFinder, inKeyUpperCase,
                              1, 
                              4,
                              mode) == true) {
                        mDisplayInfoOffset = getMatchFieldOffset(0x4000);
                        setDisplayLabelOffset(getLabelOffset(0x4000));
                        mMatchField = 5;
                        break finish;
                    }
                }
                case 5:
                    // The email scan must start before the first email, because the match index
                    // may still refer to an earlier phone or email.
                    mMatchIndex = -1; // reset the match index
                    // and then fall through.  Now check Emails
                case 6: {
				    if (!miniPhoneBookMode) {
					    int count = getEmailCount();
					    // Emails are stored as value/label pairs, so email i sits in even column
					    // 2*i. Offset starts one pair back and the loop adds 2 before each lookup.
					    // With mMatchIndex -1 the first lookup is column 0, and with mMatchIndex 1
					    // it is column 4 (email 2).
					    int offset = mMatchIndex * 2;

					    int startField = 0x8000;
					    for (int i=0; i<mMatchIndex; ++i)
						    startField <<= startField;
                        
					    for(int i = mMatchIndex + 1; i < count; ++i) {
					        offset += 2;
					        startField = 0x8000 << i;    // email i
                            if(DataRecordReader.findString(mData, inFinder, inKeyUpperCase, 
                                3, offset,
                                containsMode) == true) {
							    /* if we matched but the matched item is not same
							     * as name display field, set to that item
							     */
						        if (mNameDisplayField != 0x8000 || i > 0) {
                                    mFlags &= ~kFlag_DisplayInfoTruncAtFront;
				                    mDisplayInfoOffset = getMatchFieldOffset(startField);
				                    setDisplayLabelOffset(getLabelOffset(startField));
							    }
                                mMatchField = 6;
                                mMatchIndex = i;  // indicate which item caused the match.
                                break finish;
		                    }
			            }
				    }
					// This is reset before falling into the phone scan, so every phone is tried
					// from index 0.
					mMatchIndex = -1;
                }
                case 7: {
					/* even though we have matched on the email or
					 * company we still need to match to phone numbers,
					 * since e.g. the match key may consist of both email
					 * and phone number search terms
					 */
					int count = getPhoneCount();
					int startField = 0x8000;
					boolean match = false;
					for (int i=0; i<mMatchIndex; ++i)
						startField <<= startField;
                    // Phones use the same value/label pairing in group 9 as emails do in group 3,
                    // so phone i's number is column 2*i.
                    int offset = mMatchIndex * 2;
                    for(int i = mMatchIndex + 1; i < count; ++i) {
                        offset += 2;
                        startField = 0x100000 << i;  // phone i
					    if (miniPhoneBookMode == true && isKeyNumeric) {
							String phnumString =
								DataRecordReader.getString(mData,
															   9,
							                                   offset);
                            boolean result = false;
                            if(PhoneUtils.filterStringForDial(phnumString).indexOf(inKeyUpperCaseString) >= 0) 
                                result = true;
                            match = result;
                        } else {
                            match = DataRecordReader.findString(mData, inFinder, inKeyUpperCase, 
                                                                9, offset,
                                                                containsMode);
                        }
                        
                        if(match) {
							// If a phone number was found, set
							// the mini-phonebook line to that
							// particular phone number
                            mFlags &= ~kFlag_DisplayInfoTruncAtFront;
				            mDisplayInfoOffset = getMatchFieldOffset(startField);
				            setDisplayLabelOffset(getLabelOffset(startField));
                            mMatchField = 7;
                            // The matched index is stored so a refining search continues with the
                            // next phone instead of rechecking this one.
                            mMatchIndex = i;  // indicate which item caused the match.
                            break finish;
		                }
		            }
				}
            }
            // Nothing matched, so the match state is cleared and the next refinement starts over.
            mMatchField = 0;
            mMatchIndex = -1;
            return false;
        }

        // Reached only through "break finish" after a successful match.
        return true;
    }

    // convenience fn
    public String getStringAtOffset(int offset) {
        int count = ByteArray.readShort(mData, offset - 2);
        return new String(mData, offset, count);
    }

    public int getStrLenAtOffset(int offset) {
        if(offset == 0) return 0;
        return ByteArray.readShort(mData, offset - 2);
    }

    // convenience fn -- converts a field tag to an offset into the record data.
    public int getMatchFieldOffset(int fieldTag) {
        // Tags are single bits. 0x8000 through 0x80000 are emails 0 to 4 (even columns 0 to 8 of
        // group 3), and 0x100000 through 0x20000000 are phones 0 to 9 (even columns 0 to 18 of
        // group 9). For example, 0x400000 is phone 2 at column 4. A tag with several bits set, or
        // an unknown tag, returns 0.
        switch(fieldTag) {
            case 0x800:      // first name
                return mDisplayFirstOffset;
            case 0x1000:     // last name
                return mDisplayLastOffset;
            case 0x2000:     // nickname
                return DataRecordReader.getStringOffset(mData, 1, 3);
            case 0x4000:     // company
                return DataRecordReader.getStringOffset(mData, 1, 4);
				
            case 0x8000:     // emails 1-5
                return DataRecordReader.getStringOffset(mData, 3, 2 * 0);
            case 0x10000:
                return DataRecordReader.getStringOffset(mData, 3, 2 * 1);
            case 0x20000:
                return DataRecordReader.getStringOffset(mData, 3, 2 * 2);
            case 0x40000:
                return DataRecordReader.getStringOffset(mData, 3, 2 * 3);
            case 0x80000:
                return DataRecordReader.getStringOffset(mData, 3, 2 * 4);

            case 0x100000:   // phones 1-10
                return DataRecordReader.getStringOffset(mData, 9, 2 * 0);
            case 0x200000:
                return DataRecordReader.getStringOffset(mData, 9, 2 * 1);
            case 0x400000:
                return DataRecordReader.getStringOffset(mData, 9, 2 * 2);
            case 0x800000:
                return DataRecordReader.getStringOffset(mData, 9, 2 * 3);
            case 0x1000000:
                return DataRecordReader.getStringOffset(mData, 9, 2 * 4);

            case 0x2000000:
                return DataRecordReader.getStringOffset(mData, 9, 2 * 5);
            case 0x4000000:
                return DataRecordReader.getStringOffset(mData, 9, 2 * 6);
            case 0x8000000:
                return DataRecordReader.getStringOffset(mData, 9, 2 * 7);
            case 0x10000000:
                return DataRecordReader.getStringOffset(mData, 9, 2 * 8);
            case 0x20000000:
                return DataRecordReader.getStringOffset(mData, 9, 2 * 9);
            default:
                return 0;
        }

    }

    // convenience fn -- get a label which is associated with the field tag given.  Returns 0 if no
    // label is target for the field
    public int getLabelOffset(int fieldTag) {
        // Same tag layout as getMatchFieldOffset, but the odd label column next to each value.
        // Nickname and company return the negative label sentinels.
        switch(fieldTag) {
            case 0x800:      // first name
                return 0;
            case 0x1000:     // last name
                return 0;
            case 0x2000:     // nickname
                return kLabel_Nickname;
            case 0x4000:     // company
                return kLabel_Company;
            case 0x8000:     // emails 1-5
                return DataRecordReader.getStringOffset(mData, 3, 2 * 0 + 1);
            case 0x10000:
                return DataRecordReader.getStringOffset(mData, 3, 2 * 1 + 1);
            case 0x20000:
                return DataRecordReader.getStringOffset(mData, 3, 2 * 2 + 1);
            case 0x40000:
                return DataRecordReader.getStringOffset(mData, 3, 2 * 3 + 1);
            case 0x80000:
                return DataRecordReader.getStringOffset(mData, 3, 2 * 4 + 1);

            case 0x100000:   // phones 1-10
                return DataRecordReader.getStringOffset(mData, 9, 2 * 0 + 1);
            case 0x200000:
                return DataRecordReader.getStringOffset(mData, 9, 2 * 1 + 1);
            case 0x400000:
                return DataRecordReader.getStringOffset(mData, 9, 2 * 2 + 1);
            case 0x800000:
                return DataRecordReader.getStringOffset(mData, 9, 2 * 3 + 1);
            case 0x1000000:
                return DataRecordReader.getStringOffset(mData, 9, 2 * 4 + 1);
            case 0x2000000:
                return DataRecordReader.getStringOffset(mData, 9, 2 * 5 + 1);
            case 0x4000000:
                return DataRecordReader.getStringOffset(mData, 9, 2 * 6 + 1);
            case 0x8000000:
                return DataRecordReader.getStringOffset(mData, 9, 2 * 7 + 1);
            case 0x10000000:
                return DataRecordReader.getStringOffset(mData, 9, 2 * 8 + 1);
            case 0x20000000:
                return DataRecordReader.getStringOffset(mData, 9, 2 * 9 + 1);
            default:
                return 0;
        }
    }

    public String[] getMatchFieldAndLabel(int fieldTag) {
        String[] result = new String[2];
        // The first set bit in this order wins, with phones checked before emails. The label is
        // translated, and any missing value becomes "".
        if((fieldTag & 0x800) != 0) {
            result[0] = getFirstName();
        }
        else if((fieldTag & 0x1000) != 0) {
            result[0] = getLastName();
        }
        else if((fieldTag & 0x2000) != 0) {
            result[0] = getNickName();
        }
        else if((fieldTag & 0x4000) != 0) {
            result[0] = getCompany();
        }
        else if((fieldTag & 0x100000) != 0) {
            result[0] = getPhoneNumber(0);
            result[1] = getPhoneLabel(0);
        }
        else if((fieldTag & 0x200000) != 0) {
            result[0] = getPhoneNumber(1);
            result[1] = getPhoneLabel(1);
        }
        else if((fieldTag & 0x400000) != 0) {
            result[0] = getPhoneNumber(2);
            result[1] = getPhoneLabel(2);
        }
        else if((fieldTag & 0x800000) != 0) {
            result[0] = getPhoneNumber(3);
            result[1] = getPhoneLabel(3);
        }
        else if((fieldTag & 0x1000000) != 0) {
            result[0] = getPhoneNumber(4);
            result[1] = getPhoneLabel(4);
        }
        else if((fieldTag & 0x2000000) != 0) {
            result[0] = getPhoneNumber(5);
            result[1] = getPhoneLabel(5);
        }
        else if((fieldTag & 0x4000000) != 0) {
            result[0] = getPhoneNumber(6);
            result[1] = getPhoneLabel(6);
        }
        else if((fieldTag & 0x8000000) != 0) {
            result[0] = getPhoneNumber(7);
            result[1] = getPhoneLabel(7);
        }
        else if((fieldTag & 0x10000000) != 0) {
            result[0] = getPhoneNumber(8);
            result[1] = getPhoneLabel(8);
        }
        else if((fieldTag & 0x20000000) != 0) {
            result[0] = getPhoneNumber(9);
            result[1] = getPhoneLabel(9);
        }

        else if((fieldTag & 0x8000) != 0) {
            result[0] = getEmailAddress(0);
            result[1] = getEmailLabel(0);
        }
        else if((fieldTag & 0x10000) != 0) {
            result[0] = getEmailAddress(1);
            result[1] = getEmailLabel(1);
        }
        else if((fieldTag & 0x20000) != 0) {
            result[0] = getEmailAddress(2);
            result[1] = getEmailLabel(2);
        }
        else if((fieldTag & 0x40000) != 0) {
            result[0] = getEmailAddress(3);
            result[1] = getEmailLabel(3);
        }
        else if((fieldTag & 0x80000) != 0) {
            result[0] = getEmailAddress(4);
            result[1] = getEmailLabel(4);
        }

        result[1] = TranslationMap.getTranslation(TranslationMap.sLabels, result[1]);

        if(result[0] == null) result[0] = "";
        if(result[1] == null) result[1] = "";

        return result;
    }

    // sets the info string and label to the field named by the lowest set bit of tag,
    // or to the defaults if that field is a name field or the one used for display.
    final void setInfoStringByFieldTag(int tag) {
        // A tag of zero, a name tag, or the field already shown as the name falls back to the
        // defaults, so the info line never repeats the name line.
        if(tag == 0 || (tag & 0x800) != 0 || (tag & 0x1000) != 0 ||
            (tag & mNameDisplayField) != 0)
        {
            makeDefaultInfoStrings();
        }
        else {
            // isolate the lowest set bit of tag
            int relevantField = tag ^ (tag & (tag - 1));

            mDisplayInfoOffset = getMatchFieldOffset(relevantField);
            setDisplayLabelOffset(getLabelOffset(relevantField));
        }
    }

    /**
     * An unrecognized tag also yields 0, which cannot be told apart from the first phone or email.
     */
    public int convertMatchFieldToIndex(int tag) {
		/* phone tags map to indexes 0-9, email tags to 0-4. */
        if((tag & 0x100000) != 0)        return 0;
        if((tag & 0x200000) != 0)        return 1;
        if((tag & 0x400000) != 0)        return 2;
        if((tag & 0x800000) != 0)        return 3;
        if((tag & 0x1000000) != 0)       return 4;
        if((tag & 0x2000000) != 0)       return 5;
        if((tag & 0x4000000) != 0)       return 6;
        if((tag & 0x8000000) != 0)       return 7;
        if((tag & 0x10000000) != 0)      return 8;
        if((tag & 0x20000000) != 0)      return 9;

        if((tag & 0x8000) != 0)          return 0;
        if((tag & 0x10000) != 0)         return 1;
        if((tag & 0x20000) != 0)         return 2;
        if((tag & 0x40000) != 0)         return 3;
        if((tag & 0x80000) != 0)         return 4;
			
		else return 0;
    }
    
    // Observer Pattern:
    /**
     * Adds an observer Event to this ContactDataRecord.  When this object is changed,
     * a copy of the Event is sent to its target with the event's argument set to this
     * object and the event's data set to the kind of change.
     */
    public final synchronized void addObserver(Event observerEvent) {
        if(mObservers == null)
            mObservers = new ArrayList();
        mObservers.add(observerEvent);
    }

    /** 
     * Removal function for anyone who created an Event with addObserver above.
     * @see #addObserver
     */
    public final synchronized void removeObserver(Listener observer) {
        if(mObservers == null)
            return;
        // Matches are collected first and removed afterwards, because removing from an ArrayList
        // while its iterator is walking it would throw ConcurrentModificationException.
        synchronized(mObservers) {
            ArrayList delete = new ArrayList();
            for(Iterator iter = mObservers.iterator(); iter.hasNext(); ) {
                Event e = (Event)iter.next();
                if(e.target == observer)
                    delete.add(e);
            }
            int count = delete.size();
            for(int i = 0; i < count; ++i) {
                mObservers.remove(delete.get(i));
            }
        }
    }

    protected synchronized void notifyObservers(int data) {
        if(mObservers == null)
            return;
        int count = mObservers.size();
        for(int i = 0; i < count; ++i) {
            // Each observer gets a copy of its registered Event, so the stored template is never
            // changed. The copy carries this record as the argument and the change kind as data.
            Event e = new Event((Event)mObservers.get(i));
            e.argument = this;
            e.data = data;
            e.sendToTarget();
        }
    }


    private final void initFields() {
        // -1 marks a record with no database slot, and getRecord() will not try to reload it.
        mIndex = -1;
        mNameDisplayField = 0; 
        mMatchField = 0;
        mMatchIndex = -1; 
    }
    
    public ContactDataRecord() {
        initFields();
        // creates an invalid record
    }

    public ContactDataRecord(int index) {
        initFields();
        mIndex = index;
        // If the slot holds no data, initializeCaches() logs it and leaves the caches unset.
        mData = Contacts.mMe.mContactsDB.getRecordData(index);
        initializeCaches();
    }

    public ContactDataRecord(byte[] inData) {
        initFields();
        mData = inData;
        initializeCaches();
    }
}
