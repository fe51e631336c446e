/*
 * Holds one editable contact: text fields, birthday, bit flags, icon data, and five arrays of
 * sub-records (street addresses, email, IM, phones, URLs). It converts to and from a binary
 * stream, a ContactDataRecord, a Contact, a Favorite and vCard text. The stream writer and reader
 * must keep the same field order. Phone numbers live in two places: numbers judged favorites by
 * the favorites manager are moved out of mPhoneNumbers into mFavoritePhoneNumbers, and the rest of
 * the class (ID allocation, record output, merging back) accounts for both. Empty sub-record
 * arrays are kept as null, and each add or remove allocates a new array rather than resizing one.
 */
package apps.contacts;

import danger.app.DataRecord;
import danger.audio.RingToneObject;
import danger.contacts.Contact;
import danger.contacts.Favorite;
import danger.internal.Date;
import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.obex.VCardGenerator;
import danger.messaging.IMServices;
import danger.system.Hardware;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.IconGallery;
import danger.ui.ImageCodec;
import danger.util.DEBUG;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.io.IOException;
import java.util.ArrayList;

public class MutableContact implements ContactCommands
{
	/**
	 * Shared by all instances and incremented on each InitUID call, so two contacts created while
	 * Hardware.getDate() returns the same value still get different UIDs.
	 */
	static int mBaseUID = 0;

	// maximum record arrays (constant)
	static final int kPhoneCountMax = 10;
	static final int kEmailCountMax = 10;
	static final int kIMCountMax = 10;
	static final int kURLCountMax = 10;
	static final int kAddressCountMax = 10;

	/**
	 * Separate bits packed into mFlags, so any combination can be set; each flag has a getter that
	 * tests its bit and a setter that sets or clears only that bit.
	 */
	static final int kFlag_IsCallingCard = 0x0001;
	static final int kFlag_IsMe = 0x0002;
	static final int kFlag_IsInTrash = 0x0004;
	static final int kFlag_BirthdayCalendar = 0x0008;

	// basics
    int mUID;
    int mCategoryID;
    /**
     * A year of 0 or less means no birthday is stored (see HasBirthDate, BirthDate and toVCard).
     */
    int mBirthYear;
    int mBirthMonth;
    int mBirthDate;
    int mDangerID;
    int mFlags;
    int mCardLastMod;
    int mServiceLastMod;
    int mDeviceLastMod;
    /**
     * When this flat bitmap is non-null, the gallery and index below are forced to -1 wherever
     * they are loaded or written, so the bitmap takes precedence.
     */
    byte[] mFavoriteFlatBitmapIcon;
    int mFavoriteIconGallery;
    int mFavoriteIconIndex;
    /**
     * JPEG bytes that getMediumIcon decodes; null or empty means no custom icon.
     */
    byte[] mCustomIcon;
    /**
     * 1-based index into Contacts.GetIcon; 0 or less selects the generic contact icon (see
     * getMediumIcon).
     */
    int mIcon;

	// text fields
    String mFirstName;
    String mLastName;
    String mMiddleName;
    String mNickName;
    String mCompany;
    String mTitle;
    String mDangerName;
    String mDangerDomain;
    String mCallingCardNotes;
    String mCallingCardTagLine;
    String mNote;

	// touch count
    int mTouchCount;

	// dynamic record arrays
    ContactAddressRecord[] mStreetAddresses;
    ContactEmailRecord[] mEmailAddresses;
    ContactIMRecord[] mIMAccounts;
    ContactPhoneRecord[] mPhoneNumbers;
    ContactURLRecord[] mURLs;
    /**
     * Phone records moved out of mPhoneNumbers by separateFavoriteNumbers or
     * moveNumberToFavorites; created in initFields and never null afterwards, and a non-empty list
     * is what makes isFavorite true.
     */
    ArrayList mFavoritePhoneNumbers;
    private boolean mIsFavorite;
    /**
     * Zero means no token; isFave uses it to choose between the plain and the contact-aware
     * favorites check.
     */
    int mCDRToken;

	// negative, time-based unique ID
    final void InitUID()
    {
        // Example: date 5000 with mBaseUID 0 gives -5000, and the next contact in the same tick
        // gets -5001.
        mUID = -(Hardware.getDate () + mBaseUID++);
    }

	// copy
    final void Copy(MutableContact inContact)
    {
        // Copies every field except mUID and mTouchCount, so a copy keeps the UID given by its own
        // constructor. Sub-record arrays are rebuilt through each record's copy constructor, while
        // the favorites list is an ArrayList.clone, which shares the same phone objects with the
        // source.
        mCategoryID = inContact.mCategoryID;
        mIcon = inContact.mIcon;

		// text fields
        mFirstName = inContact.mFirstName;
        mLastName = inContact.mLastName;
        mMiddleName = inContact.mMiddleName;
        mNickName = inContact.mNickName;
        mCompany = inContact.mCompany;
        mTitle = inContact.mTitle;

		// birthday
        mBirthYear = inContact.mBirthYear;
        mBirthMonth = inContact.mBirthMonth;
        mBirthDate = inContact.mBirthDate;

		// misc fields
        mNote = inContact.mNote;

		// me-card fields
        mDangerID = inContact.mDangerID;
        mDangerName = inContact.mDangerName;
        mDangerDomain = inContact.mDangerDomain;

		// flags
        mFlags = inContact.mFlags;
        mCDRToken = inContact.mCDRToken;
        mCallingCardNotes = inContact.mCallingCardNotes;
        mCallingCardTagLine = inContact.mCallingCardTagLine;

		// last mod dates
        mCardLastMod = inContact.mCardLastMod;
        mServiceLastMod = inContact.mServiceLastMod;
        mDeviceLastMod = inContact.mDeviceLastMod;

		// favorite stuff
        mFavoriteFlatBitmapIcon = inContact.getFavoriteFlatBitmapIcon();
        mFavoriteIconGallery = inContact.getFavoriteIconGallery();
        mFavoriteIconIndex = inContact.getFavoriteIconIndex();
        mFavoritePhoneNumbers = (ArrayList)inContact.mFavoritePhoneNumbers.clone();

		// address data
        int theCount = ((inContact.mStreetAddresses != null) ? inContact.mStreetAddresses.length : 0);
        if (theCount > 0)
        {
			mStreetAddresses = new ContactAddressRecord[theCount];
			for (int i = 0; i < theCount; i++)
				mStreetAddresses[i] = new ContactAddressRecord(inContact.mStreetAddresses[i]);

        } else
			mStreetAddresses = null;

		// email data
        theCount = ((inContact.mEmailAddresses != null) ? inContact.mEmailAddresses.length : 0);
        if (theCount > 0)
        {
			mEmailAddresses = new ContactEmailRecord[theCount];
			for (int i = 0; i < theCount; i++)
				mEmailAddresses[i] = new ContactEmailRecord(inContact.mEmailAddresses[i]);

        } else
			mEmailAddresses = null;

		// im data
        theCount = ((inContact.mIMAccounts != null) ? inContact.mIMAccounts.length : 0);
        if (theCount > 0)
        {
			mIMAccounts = new ContactIMRecord[theCount];
			for (int i = 0; i < theCount; i++)
				mIMAccounts[i] = new ContactIMRecord(inContact.mIMAccounts[i]);

        } else
			mIMAccounts = null;

		// phone data
        theCount = ((inContact.mPhoneNumbers != null) ? inContact.mPhoneNumbers.length : 0);
        if (theCount > 0)
        {
			mPhoneNumbers = new ContactPhoneRecord[theCount];
			for (int i = 0; i < theCount; i++)
				mPhoneNumbers[i] = new ContactPhoneRecord(inContact.mPhoneNumbers[i]);

        } else
			mPhoneNumbers = null;

		// url data
        theCount = ((inContact.mURLs != null) ? inContact.mURLs.length : 0);
        if (theCount > 0)
        {
			mURLs = new ContactURLRecord[theCount];
			for (int i = 0; i < theCount; i++)
				mURLs[i] = new ContactURLRecord(inContact.mURLs[i]);

        } else
			mURLs = null;

		// custom icon
		if (inContact.mCustomIcon != null)
		{
			// The icon bytes are duplicated into a new array so later edits to either contact's
			// icon bytes do not reach the other.
			mCustomIcon = new byte[inContact.mCustomIcon.length];
			System.arraycopy(inContact.mCustomIcon, 0, mCustomIcon, 0, mCustomIcon.length);
		} else
			mCustomIcon = null;
    }

	// read in contact fields
    public void readFromStream(ObjectInputStream		s,
							   int						inDataVersion ) throws IOException, ObjectFormatException
    {
        // Sub-records are read with the current global protocol version; inDataVersion only
        // decides whether the custom icon is present. Reading starts at the last-mod dates: the
        // mUID that WriteToStream puts first is not read here.
        int theVersion = Contacts.mProtocolVersion;

		// last mod dates
        mDeviceLastMod = s.readInt();
        mServiceLastMod = s.readInt();

		// category
        mCategoryID = s.readInt();

		// text fields
        mFirstName = s.readString();
        mLastName = s.readString();
        mMiddleName = s.readString();
        mNickName = s.readString();
        mCompany = s.readString();
        mTitle = s.readString();

		// birthday
        mBirthYear = s.readInt();
        mBirthMonth = s.readInt();
        mBirthDate = s.readInt();

		// note
        mNote = s.readString();

		// me-card
        mDangerID = s.readInt();
        mDangerName = s.readString();
        mDangerDomain = s.readString();

		// flags
        mFlags = s.readInt();
        mCallingCardNotes = s.readString();
        mCallingCardTagLine = s.readString();

		// calling card version
        mCardLastMod = s.readInt();

		// icon
        mIcon = s.readInt();

       	// read in street addresses
        int theCount = s.readInt();
		// Each list is limited to ten entries and an oversized count throws before anything is
		// allocated; a count of 0 or a negative count falls to the else branch and leaves the
		// array null.
		if (theCount > kAddressCountMax)
			throw new ObjectFormatException("uid=" + mUID + ": too many address records " + theCount);

		if (theCount > 0)
		{
			mStreetAddresses = new ContactAddressRecord[theCount];
			for (int i = 0; i < theCount; i++)
			{
				mStreetAddresses[i] = new ContactAddressRecord();
				mStreetAddresses[i].ReadFromStream(s, theVersion);
			}

		} else
			mStreetAddresses = null;

       	// read in email addresses
        theCount = s.readInt();
		if (theCount > kEmailCountMax)
			throw new ObjectFormatException("uid=" + mUID + ": too many email records " + theCount);

		if (theCount > 0)
		{
			mEmailAddresses = new ContactEmailRecord[theCount];
			for (int i = 0; i < theCount; i++)
			{
				mEmailAddresses[i] = new ContactEmailRecord();
				mEmailAddresses[i].ReadFromStream(s, theVersion);
			}

		} else
			mEmailAddresses = null;

       	// read in IM accounts
        theCount = s.readInt();
		if (theCount > kIMCountMax)
			throw new ObjectFormatException("uid=" + mUID + ": too many IM records " + theCount);

		if (theCount > 0)
		{
			mIMAccounts = new ContactIMRecord[theCount];
			for (int i = 0; i < theCount; i++)
			{
				mIMAccounts[i] = new ContactIMRecord();
				mIMAccounts[i].ReadFromStream(s, theVersion);
			}

		} else
			mIMAccounts = null;

       	// read in phone numbers
        theCount = s.readInt();
		if (theCount > kPhoneCountMax)
			throw new ObjectFormatException("uid=" + mUID + ": too many phone records " + theCount);

		if (theCount > 0)
		{
			mPhoneNumbers = new ContactPhoneRecord[theCount];
			for (int i = 0; i < theCount; i++)
			{
				mPhoneNumbers[i] = new ContactPhoneRecord();
				mPhoneNumbers[i].ReadFromStream(s, theVersion);
			}

		} else
			mPhoneNumbers = null;

       	// read in URLs
        theCount = s.readInt();
		if (theCount > kURLCountMax)
			throw new ObjectFormatException("uid=" + mUID + ": too many URL records " + theCount);

		if (theCount > 0)
		{
			mURLs = new ContactURLRecord[theCount];
			for (int i = 0; i < theCount; i++)
			{
				mURLs[i] = new ContactURLRecord();
				mURLs[i].ReadFromStream(s, theVersion);
			}

		} else
			mURLs = null;

		// custom icon
		if (inDataVersion >= 3)
			mCustomIcon = s.readBinary();
    }

	// write out contact fields
    public void writeToStream(ObjectOutputStream	s) throws IOException
    {
		// Public entry point that always writes at the current protocol version.
		int theVersion = Contacts.mProtocolVersion;

        WriteToStream(s, theVersion);
    }

    final void WriteToStream(ObjectOutputStream s, int inVersion) throws IOException
    {
        // The order of writes here must match readFromStream exactly (after the leading UID);
        // reordering or inserting a field shifts every later field for the reader.
        s.writeInt(mUID);

		// last mod dates
        s.writeInt(mDeviceLastMod);
        s.writeInt(mServiceLastMod);

		// category
        s.writeInt(mCategoryID);

		// text fields
        s.writeString(mFirstName);
        s.writeString(mLastName);
        s.writeString(mMiddleName);
        s.writeString(mNickName);
        s.writeString(mCompany);
        s.writeString(mTitle);

		// birthday
        s.writeInt(mBirthYear);
        s.writeInt(mBirthMonth);
        s.writeInt(mBirthDate);

		// note
        s.writeString(mNote);

		// me-card
        s.writeInt(mDangerID);
        s.writeString(mDangerName);
        s.writeString(mDangerDomain);

		// flags
        s.writeInt(mFlags);
        s.writeString(mCallingCardNotes);
        s.writeString(mCallingCardTagLine);

		// calling card version
        s.writeInt(mCardLastMod);

		// icon
        s.writeInt(mIcon);

        int theCount, i;

       	// write out street addresses
        theCount = ((mStreetAddresses != null) ? mStreetAddresses.length : 0);
		s.writeInt(theCount);
		for (i = 0; i < theCount; i++)
			mStreetAddresses[i].WriteToStream(s, inVersion);

       	// write out email addresses
        theCount = ((mEmailAddresses != null) ? mEmailAddresses.length : 0);
		s.writeInt(theCount);
		for (i = 0; i < theCount; i++)
			mEmailAddresses[i].WriteToStream(s, inVersion);

       	// write out IM accounts
        theCount = ((mIMAccounts != null) ? mIMAccounts.length : 0);
		s.writeInt(theCount);
		for (i = 0; i < theCount; i++)
			mIMAccounts[i].WriteToStream(s, inVersion);

       	// write out phone numbers
        theCount = ((mPhoneNumbers != null) ? mPhoneNumbers.length : 0);
		s.writeInt(theCount);
		for (i = 0; i < theCount; i++)
			mPhoneNumbers[i].WriteToStream(s, inVersion);

       	// write out URLs
        theCount = ((mURLs != null) ? mURLs.length : 0);
		s.writeInt(theCount);
		for (i = 0; i < theCount; i++)
			mURLs[i].WriteToStream(s, inVersion);

		// custom icon
		if (inVersion >= 3)
		{
			// A missing icon is written as a zero-length block, so a version 3 stream always has
			// the icon entry the reader expects.
			byte[] theIcon = (mCustomIcon != null) ? mCustomIcon : new byte[0];
			s.writeBinary(theIcon, 0, theIcon.length);
		}
    }

	// array copy method
    final void CopyArray(Object[] inSrc, Object[] inDst, int inCount)
    {
        // Copies references only, so the new array shares its records with the old one.
        for (int i = 0; i < inCount; i++)
			inDst[i] = inSrc[i];
    }

    /**
     * The destination must be one shorter than the source; entries before inExceptIndex keep their
     * position and later ones shift down by one. Example: source [a,b,c,d] with index 1 gives
     * [a,c,d]; index 3 gives [a,b,c].
     */
    final void CopyArrayExcept(Object[] inSrc, Object[] inDst, int inExceptIndex)
    {
        int theCount = inDst.length;

        for (int i = 0; i < theCount; i++)
        {
			if (i < inExceptIndex)
				inDst[i] = inSrc[i];
			else
				inDst[i] = inSrc[i+1];
		}
    }

	// add a single street address. Reallocates the entire array
    final void AddStreetAddress(ContactAddressRecord inItem)
    {
        // Unlike the other add methods, address IDs come from their own range 1..10 and are only
        // checked against other addresses, not through GetNextItemID.
        Object[] theArray = mStreetAddresses;

        int theCount = ((theArray != null) ? theArray.length : 0);
		int kMaxID = 10;
		int theID;
		int i = 0;

        // find free ID
        for (theID = 1; theID <= kMaxID; theID += 1)
        {
			// loop looking for this one
	        for (i = 0; i < theCount; i++)
				if (mStreetAddresses[i].mUID == theID)
					break;

			// nope, not used
			if (i == theCount)
			{
				inItem.mUID = theID;
				break;
			}
		}

		// not found?
		if (theID > kMaxID)
		{
			DEBUG.p("MutableContact.AddStreetAddress: no more IDs available");
			return;
		}

        ContactAddressRecord[] newArray;
		// The new array is one longer, with the old entries first and the new item at the end.
		if (theArray != null)
		{
			newArray = new ContactAddressRecord[theCount + 1];
			CopyArray(theArray, newArray, theCount);
			newArray[theCount] = inItem;

		} else
		{
			newArray = new ContactAddressRecord[1];
			newArray[0] = inItem;
		}

        mStreetAddresses = newArray;
    }

	// email
    final void AddEmailAddress(ContactEmailRecord inItem)
    {
        Object[] theArray = mEmailAddresses;

		int theID;
        int theCount = ((theArray != null) ? theArray.length : 0);

        // Email, IM, phone and URL IDs share one pool; -1 means the pool is exhausted, and the
        // item is then silently left out.
        theID = GetNextItemID();
		if (theID != -1)
		{
			inItem.mUID = theID;

			ContactEmailRecord[] newArray;
			if (theArray != null)
			{
				newArray = new ContactEmailRecord[theCount + 1];
				CopyArray(theArray, newArray, theCount);
				newArray[theCount] = inItem;

			} else
			{
				newArray = new ContactEmailRecord[1];
				newArray[0] = inItem;
			}

			mEmailAddresses = newArray;
		}
    }

	// im
    final void AddIMAccount(ContactIMRecord inItem)
    {
        Object[] theArray = mIMAccounts;

		int theID;
        int theCount = ((theArray != null) ? theArray.length : 0);

        theID = GetNextItemID();
		if (  theID != -1)
		{
			inItem.mUID = theID;

			ContactIMRecord[] newArray;
			if (theArray != null)
			{
				newArray = new ContactIMRecord[theCount + 1];
				CopyArray(theArray, newArray, theCount);
				newArray[theCount] = inItem;

			} else
			{
				newArray = new ContactIMRecord[1];
				newArray[0] = inItem;
			}

			mIMAccounts = newArray;
		}
    }

    final void AddPhoneNumber(ContactPhoneRecord e)
    {
        Object[] theArray = mPhoneNumbers;

		int theID;
        int theCount = ((theArray != null) ? theArray.length : 0);

	    // The ID must be chosen before the array is rebuilt, because GetNextItemID scans the
	    // current arrays.
	    theID = GetNextItemID();
		if (theID != -1)
		{
			e.mUID = theID;
	
			ContactPhoneRecord[] newArray;
			if (theArray != null)
			{
				newArray = new ContactPhoneRecord[theCount + 1];
				CopyArray(theArray, newArray, theCount);
				newArray[theCount] = e;
	
			} else
			{
				newArray = new ContactPhoneRecord[1];
				newArray[0] = e;
			}

			mPhoneNumbers = newArray;
		}
    }

	// url
    final void AddURL(ContactURLRecord inItem)
    {
        Object[] theArray = mURLs;

		int theID;
        int theCount = ((theArray != null) ? theArray.length : 0);

		theID = GetNextItemID();
		if (theID != -1)
		{
			inItem.mUID = theID;

			ContactURLRecord[] newArray;
			if (theArray != null)
			{
				newArray = new ContactURLRecord[theCount + 1];
				CopyArray(theArray, newArray, theCount);
				newArray[theCount] = inItem;

			} else
			{
				newArray = new ContactURLRecord[1];
				newArray[0] = inItem;
			}

			mURLs = newArray;
		}
    }

	// find next free id
	final int GetNextItemID()
	{
		// Returns the smallest ID in 1..41 that no phone (including favorite phones), email, IM or
		// URL record uses; addresses are not checked. Example: phones 1 and 2, email 3, no IM or
		// URL gives 4.
		int theID;
		int kMaxItemID = 41;

		int phoneCount = getPhoneCount();
		int emailCount = getEmailCount();
		int imCount = getIMCount();
		int urlCount = getURLCount();

		// find an unused id
		for (theID = 1; theID <= kMaxItemID; theID++)
		{
			int i;

			for (i = 0; i < phoneCount; i++)
				if (mPhoneNumbers[i].mUID == theID)
					break;

			// The favorites list is searched only when the phone array had no match; a hit sets i
			// to -1, which can never equal phoneCount, so the continue below skips this ID.
			if (i == phoneCount && isFavorite())
				for (int f = 0; f < mFavoritePhoneNumbers.size(); f++)
					if (((ContactPhoneRecord)mFavoritePhoneNumbers.get(f)).mUID == theID)
						i = -1;

			if (i != phoneCount)
				continue;

			for (i = 0; i < emailCount; i++)
				if (mEmailAddresses[i].mUID == theID)
					break;

			if (i != emailCount)
				continue;

			for (i = 0; i < imCount; i++)
				if (mIMAccounts[i].mUID == theID)
					break;

			if (i != imCount)
				continue;

			for (i = 0; i < urlCount; i++)
				if (mURLs[i].mUID == theID)
					break;

			// Reaching the end of the URL scan means no list uses this ID, so the loop stops with
			// theID holding it; otherwise the loop runs out at 42 and the check below turns that
			// into -1.
			if (i == urlCount)
				break;
		}

		if (theID > kMaxItemID)
		{
			DEBUG.p("MutableContact.GetNextItemID couldn't find a free item ID");
			theID = -1;
		}

		return theID;
	}

	// remove a street address. Reallocates the entire array
    final void RemoveStreetAddress(int inIndex)
    {
        // inIndex is a position in the array, not a record UID. A one-element array becomes null
        // whatever the index, matching the null-when-empty rule.
        ContactAddressRecord[] oldArray = mStreetAddresses;

		if (oldArray != null)
		{
			int theCount = oldArray.length;
			ContactAddressRecord[] newArray;

			// reallocate the array
			if (theCount > 1)
			{
				newArray = new ContactAddressRecord[theCount-1];
				CopyArrayExcept(oldArray, newArray, inIndex);

			} else
				newArray = null;

			mStreetAddresses = newArray;
		}
    }

    final void RemoveEmailAddress(int inIndex)
    {
        ContactEmailRecord[] oldArray = mEmailAddresses;

		if (oldArray != null)
		{
			int theCount = oldArray.length;
			ContactEmailRecord[] newArray;

			// reallocate the array
			if (theCount > 1)
			{
				newArray = new ContactEmailRecord[theCount-1];
				CopyArrayExcept(oldArray, newArray, inIndex);

			} else
				newArray = null;

			mEmailAddresses = newArray;
		}
    }

    final void RemoveIMAccount(int inIndex)
    {
        ContactIMRecord[] oldArray = mIMAccounts;

		if (oldArray != null)
		{
			int theCount = oldArray.length;
			ContactIMRecord[] newArray;

			// reallocate the array
			if (theCount > 1)
			{
				newArray = new ContactIMRecord[theCount-1];
				CopyArrayExcept(oldArray, newArray, inIndex);

			} else
				newArray = null;

			mIMAccounts = newArray;
		}
    }

    final void RemovePhoneNumber(int inIndex)
    {
        ContactPhoneRecord[] oldArray = mPhoneNumbers;

		if (oldArray != null)
		{
			int theCount = oldArray.length;
			ContactPhoneRecord[] newArray;

			// reallocate the array
			if (theCount > 1)
			{
				newArray = new ContactPhoneRecord[theCount - 1];
				CopyArrayExcept(oldArray, newArray, inIndex);
	
			} else
				newArray = null;
	
			mPhoneNumbers = newArray;
		}
    }

    final void RemoveURL(int inIndex)
    {
        ContactURLRecord[] oldArray = mURLs;

		if (oldArray != null)
		{
			int theCount = oldArray.length;
			ContactURLRecord[] newArray;

			// reallocate the array
			if (theCount > 1)
			{
				newArray = new ContactURLRecord[theCount-1];
				CopyArrayExcept(oldArray, newArray, inIndex);

			} else
				newArray = null;

			mURLs = newArray;
		}
    }

	final int getAddressCount()
	{
        return ((mStreetAddresses != null) ? mStreetAddresses.length : 0);
	}

	final int getEmailCount()
	{
        return ((mEmailAddresses != null) ? mEmailAddresses.length : 0);
	}

	final int getIMCount()
	{
		return ((mIMAccounts != null) ? mIMAccounts.length : 0);
	}

	/**
	 * Counts only IM accounts whose buddy name and service label both pass the IMServices checks,
	 * so it can be smaller than getIMCount.
	 */
	final int getMessagableIMCount()
	{
		int validItems = 0;
		int count = getIMCount();
		for (int i = 0; i < count; i++)
			if (IMServices.isValidBuddyName(mIMAccounts[i].mIMAccount) &&
				IMServices.isValidServiceLabel(mIMAccounts[i].GetLabel()))
				validItems++;
		return validItems;
	}

	final int getPhoneCount()
	{
        return ((mPhoneNumbers != null) ? mPhoneNumbers.length : 0);
	}

	final int getURLCount()
	{
        return ((mURLs != null) ? mURLs.length : 0);
	}

	public int getClassVersion()
	{
		return Contacts.mProtocolVersion;
	}

	/**
	 * Each getter maps a null field to an empty string, so callers can use the result without null
	 * checks.
	 */
	final String getFirstName() { return (mFirstName != null) ? mFirstName : ""; }
	final String getLastName() { return (mLastName != null) ? mLastName : ""; }
	final String getMiddleName() { return (mMiddleName != null) ? mMiddleName : ""; }
	final String getNickName() { return (mNickName != null) ? mNickName : ""; }
	final String getCompany() { return (mCompany != null) ? mCompany : ""; }
	final String getTitle() { return (mTitle != null) ? mTitle : ""; }
	final String getNote() { return (mNote != null) ? mNote : ""; }
	final String getDangerName() { return (mDangerName != null) ? mDangerName : ""; }
	final String getDangerDomain() { return (mDangerDomain != null) ? mDangerDomain : ""; }
	final String getCallingCardNote() { return (mCallingCardNotes != null) ? mCallingCardNotes : ""; }
	final String getCallingCardTagLine() { return (mCallingCardTagLine != null) ? mCallingCardTagLine : ""; }

	/**
	 * BirthDate falls back to Date(2000, 1, 1) when no year is stored, so callers should test
	 * HasBirthDate first.
	 */
	final boolean HasBirthDate() { return (mBirthYear > 0) ? true : false; }
	final Date BirthDate()
	{
		return (mBirthYear > 0) ? new Date(mBirthYear, mBirthMonth, mBirthDate) : new Date(2000, 1, 1);
	}

	final boolean IsCallingCard() { return ((mFlags & kFlag_IsCallingCard) != 0) ? true : false; }
	final void IsCallingCard(boolean inValue)
	{
		if (inValue)
			mFlags |= kFlag_IsCallingCard;
		else
			mFlags &= ~kFlag_IsCallingCard;
	}

	final boolean addBirthdayToCalendar() { return ((mFlags & kFlag_BirthdayCalendar) != 0) ? true : false; }
	final void addBirthdayToCalendar(boolean inValue)
	{
		if (inValue)
			mFlags |= kFlag_BirthdayCalendar;
		else
			mFlags &= ~kFlag_BirthdayCalendar;
	}

	final boolean isTrash() { return ((mFlags & kFlag_IsInTrash) != 0) ? true : false; }
	final void setIsTrash(boolean inValue)
	{
		if (inValue)
			mFlags |= kFlag_IsInTrash;
		else
			mFlags &= ~kFlag_IsInTrash;
	}

	final boolean isMine() { return ((mFlags & kFlag_IsMe) != 0) ? true : false; }

	/**
	 * Whether the bit is set or cleared, the me-card ID, name and domain are reset first, so
	 * toggling this flag always discards them.
	 */
	final void setIsMine( boolean set )
	{
		mDangerID = 0;
		mDangerName = null;
		mDangerDomain = null;

		if ( set )
		{
			mFlags |= kFlag_IsMe;
		}
		else
		{
			mFlags &= ~kFlag_IsMe;
		}
	}

	final void Touch() { mTouchCount++; }
	final int GetTouchCount() { return mTouchCount; }

	// shared field initialization for the constructors
	private final void initFields()
	{
		// Must run before anything adds to mFavoritePhoneNumbers; both constructors call it first.
		mTouchCount = 0;
        mFavoritePhoneNumbers = new ArrayList();
        mCDRToken = 0;
	}

	// default constructor
    public MutableContact()
    {
        // First and last names start as empty strings, which buildDisplayName needs.
        // separateFavoriteNumbers returns at once here because there are no phones yet.
        initFields();
        mFirstName = "";
        mLastName = "";
        InitUID();
        separateFavoriteNumbers();
    }

	// copy constructor
    public MutableContact(MutableContact inContact)
    {
        // The copy gets a fresh negative UID, which Copy then leaves in place.
        // separateFavoriteNumbers then checks the copied mPhoneNumbers and appends any newly found
        // favorites to the cloned list.
        initFields();
        InitUID();
        Copy(inContact);
        separateFavoriteNumbers();
    }

    /**
     * Returns a new data record containing the information in this MutableContact object.
     */
    DataRecord WriteDataRecord()
    {
        // Builds into a new ContactDataRecord; updateContactDataRecord can also rewrite an
        // existing one.
        ContactDataRecord dr = new ContactDataRecord();
        return updateContactDataRecord(dr);
    }

    DataRecord updateContactDataRecord(ContactDataRecord contactRecord)
    {
        // newRecord is called before any setter. Scalar fields go through the writer, while the
        // favorite icon fields are set directly on the record.
        ContactDataRecordWriter writer = new ContactDataRecordWriter(contactRecord);
        writer.newRecord();
        writer.setDeviceLastModified(mDeviceLastMod);
        writer.setServiceLastModified(mServiceLastMod);
        writer.setCardLastModified(mCardLastMod);
        writer.setFlags(mFlags);
        writer.setDangerID(mDangerID);
        writer.setBirthDate(mBirthDate);
        writer.setBirthMonth(mBirthMonth);
        writer.setBirthYear(mBirthYear);
        writer.setIcon(mIcon);
        writer.setCategoryID(mCategoryID);
        writer.setUID(mUID);
        writer.setNote(mNote);
        writer.setCallingCardTagLine(mCallingCardTagLine);
        writer.setCallingCardNote(mCallingCardNotes);
        writer.setDangerDomain(mDangerDomain);
        writer.setDangerName(mDangerName);
        writer.setTitle(mTitle);
        writer.setCompany(mCompany);
        writer.setNickName(mNickName);
        writer.setMiddleName(mMiddleName);
        writer.setLastName(mLastName);
        writer.setFirstName(mFirstName);

        if (mCustomIcon != null)
            writer.setCustomIconData(mCustomIcon);
        
        // Only one favorite icon form is stored: a bitmap forces gallery and index to -1, and
        // without one the bitmap is explicitly set to null.
        if (mFavoriteFlatBitmapIcon != null)
        {
            contactRecord.setFavoriteFlatBitmapIcon(mFavoriteFlatBitmapIcon);
            contactRecord.setFavoriteIconGallery(-1);
            contactRecord.setFavoriteIconIndex(-1);
        }
        else
        {
            contactRecord.setFavoriteFlatBitmapIcon(null);
            contactRecord.setFavoriteIconGallery(mFavoriteIconGallery);
            contactRecord.setFavoriteIconIndex(mFavoriteIconIndex);
        }

        int count, index;

        count = 0;
        if (mEmailAddresses != null)
            count = mEmailAddresses.length;
        for (index = count; --index >= 0;)
        {
            ContactEmailRecord email = mEmailAddresses[index];
            writer.setEmailUID(index, email.mUID);
            writer.setEmailLabel(index, email.GetLabel());
            writer.setEmailAddress(index, email.mAddress);
        }

        count = 0;
        if (mPhoneNumbers != null)
            count = mPhoneNumbers.length;
        // Regular and favorite phones share one index range, filled from the top down, so
        // favorites land first. Example: 2 regular and 1 favorite give phoneIndex 2, so regular[1]
        // goes to 2, regular[0] to 1 and the favorite to 0.
        int phoneIndex = index = count + mFavoritePhoneNumbers.size() - 1;
        for (index = count; --index >= 0;)
        {
            ContactPhoneRecord phone = mPhoneNumbers[index];
            addPhoneToWriter(writer, phone, phoneIndex--);
        }
        for (count = mFavoritePhoneNumbers.size(), index = count; --index >= 0;)
        {
            ContactPhoneRecord phone = (ContactPhoneRecord)mFavoritePhoneNumbers.get(index);
            addPhoneToWriter(writer, phone, phoneIndex--);
        }

        count = 0;
        if (mIMAccounts != null)
            count = mIMAccounts.length;
        for (index = count; --index >= 0;)
        {
            ContactIMRecord im = mIMAccounts[index];
            writer.setIMUID(index, im.mUID);
            writer.setIMLabel(index, im.GetLabel());
            writer.setIMAccount(index, im.mIMAccount);
        }

        count = 0;
        if (mURLs != null)
            count = mURLs.length;
        for (index = count; --index >= 0;)
        {
            ContactURLRecord url = mURLs[index];
            writer.setURLID(index, url.mUID);
            writer.setURLLabel(index, url.GetLabel());
            writer.setURLAddress(index, url.mURL);
        }

        count = 0;
        if (mStreetAddresses != null)
            count = mStreetAddresses.length;
        for (index = count; --index >= 0;)
        {
            ContactAddressRecord address = mStreetAddresses[index];
            writer.setAddressID(index, address.mUID);
            writer.setZipCode(index, address.mZip);
            writer.setCountry(index, address.mCountry);
            writer.setState(index, address.mState);
            writer.setCity(index, address.mCity);
            writer.setAddressLabel(index, address.GetLabel());
            writer.setAddress(index, address.mStreet);
        }

        // flush is called before getRecord so the returned record reflects all the values set
        // above.
        writer.flush();
        return writer.getRecord();
    }

    /**
     * Initializes the information in this MutableContact from the given ContactDataRecord.
     */
    ContactDataRecord ReadDataRecord(ContactDataRecord dr)
    {
        return initializeFromDataRecord(dr);
    }

	// initialize from a Contact object
    Contact initializeFromContact(Contact dr)
    {
        // Replaces the fields a Contact exposes and rebuilds every sub-record array, using null
        // for a count of 0. UID, last-mod dates, me-card fields and the token are left untouched
        // here; initializeFromDataRecord sets those. mFavoritePhoneNumbers is not changed.
        int count, i;
        if (dr == null)
            return null;

		// basics
        mFlags = dr.getFlags();
        mBirthDate = dr.getBirthDate();
        mBirthMonth = dr.getBirthMonth();
        mBirthYear = dr.getBirthYear();
        mIcon = dr.getIcon();
        mCategoryID = dr.getCategoryID();

		// text fields
        mNote = dr.getNote();
        mTitle = dr.getTitle();
        mCompany = dr.getCompany();
        mNickName = dr.getNickName();
        mMiddleName = dr.getMiddleName();
        mLastName = dr.getLastName();
        mFirstName = dr.getFirstName();

		// custom icon
        mCustomIcon = dr.getCustomIconData();

		// favorite icon
        mFavoriteFlatBitmapIcon = dr.getFavoriteFlatBitmapIcon();
        if (mFavoriteFlatBitmapIcon != null)
        {
            mFavoriteIconGallery = -1;
            mFavoriteIconIndex = -1;
        }
        else
        {
            mFavoriteIconGallery = dr.getFavoriteIconGallery();
            mFavoriteIconIndex = dr.getFavoriteIconIndex();
        }

		// email
        count = dr.getEmailCount();
        mEmailAddresses = count > 0 ? new ContactEmailRecord[count] : null;
        for (i = 0; i < count; i++)
        {
            ContactEmailRecord email = new ContactEmailRecord();
            email.mUID = dr.getEmailUID(i);
            email.SetLabel(dr.getEmailLabel(i));
            email.mAddress = dr.getEmailAddress(i);
            mEmailAddresses[i] = email;
        }
	
		// phone
        count = dr.getPhoneCount();
        mPhoneNumbers = count > 0 ? new ContactPhoneRecord[count] : null;
        for (i = 0; i < count; i++)
        {
            ContactPhoneRecord phone = new ContactPhoneRecord();
            phone.mUID = dr.getPhoneUID(i);
            phone.SetLabel(dr.getPhoneLabel(i));
            phone.mPhoneNumber = dr.getPhoneNumber(i);
			
			// A ring tone ID of 0 means none, and the filter flags are read only when a tone
			// exists; addPhoneToWriter writes the same 0 for a missing tone.
			int rtID = dr.getSMSRingToneID(i);
			if (rtID != 0)
			{
				phone.mSMSRingTone = new RingToneObject(rtID);
				int rtFlags = dr.getSMSRingToneFlags(i);
				phone.mSMSRingTone.setFilterFlags(rtFlags);
			}
            
            rtID = dr.getRingToneID(i);
            if (rtID != 0)
            {
                phone.mPhoneRingTone = new RingToneObject(rtID);
                int rtFlags = dr.getRingToneFlags(i);
                phone.mPhoneRingTone.setFilterFlags(rtFlags);
            }
            mPhoneNumbers[i] = phone;
        }

		// im accounts
        count = dr.getIMCount();
        mIMAccounts = count > 0 ? new ContactIMRecord[count] : null;
        for (i = 0; i < count; i++)
        {
            ContactIMRecord im = new ContactIMRecord();
            im.mUID = dr.getIMUID(i);
            im.SetLabel(dr.getIMLabel(i));
            im.mIMAccount = dr.getIMAccount(i);
            mIMAccounts[i] = im;
        }

		// url
        count = dr.getURLCount();
        mURLs = count > 0 ? new ContactURLRecord[count] : null;
        for (i = 0; i < count; i++)
        {
            ContactURLRecord url = new ContactURLRecord();
            url.mUID = dr.getURLUID(i);
            url.SetLabel(dr.getURLLabel(i));
            url.mURL = dr.getURLAddress(i);
            mURLs[i] = url;
        }

		// addresses
        count = dr.getAddressCount();
        mStreetAddresses = count > 0 ? new ContactAddressRecord[count] : null;
        for (i = 0; i < count; i++)
        {
            ContactAddressRecord address = new ContactAddressRecord();
            address.mUID = dr.getAddressUID(i);
            address.mZip = dr.getZipCode(i);
            address.mCountry = dr.getCountry(i);
            address.mState = dr.getState(i);
            address.mCity = dr.getCity(i);
            address.SetLabel(dr.getAddressLabel(i));
            address.mStreet = dr.getAddress(i);
            mStreetAddresses[i] = address;
        }

        return dr;
    }

    /**
     * Initializes the information in this MutableContact from the given ContactDataRecord.
     */
    ContactDataRecord initializeFromDataRecord(ContactDataRecord dr)
    {
        if (dr == null)
            return null;

		// everything in the Contact object
        initializeFromContact(dr);

		// and the rest
        mUID = dr.getUID();
        mDeviceLastMod = dr.getDeviceLastModified();
        mServiceLastMod = dr.getServiceLastModified();
        mCardLastMod = dr.getCardLastModified();

        mDangerID = dr.getDangerID();
        mDangerName = dr.getDangerName();
        mDangerDomain = dr.getDangerDomain();
        mCDRToken = dr.getIdentifierToken();
        return dr;
    }

	// initialize favorites
    void initializeFromFavorite(Favorite favorite)
    {
        // Replaces the phone list with the favorite's single number. Only the nickname among the
        // names changes, no UID is assigned to the new phone record, and only the call ring tone
        // is set.
        if (favorite == null)
            return;

        mNickName = favorite.getNickname();
        mFavoriteFlatBitmapIcon = favorite.getIconData();
        if (mFavoriteFlatBitmapIcon != null)
        {
            mFavoriteIconGallery = -1;
            mFavoriteIconIndex = -1;
        }
        else
        {
            mFavoriteIconGallery = favorite.getIconGallery();
            mFavoriteIconIndex = favorite.getIconIndex();
        }

        mPhoneNumbers = new ContactPhoneRecord[1];
        mPhoneNumbers[0] = new ContactPhoneRecord();
        mPhoneNumbers[0].SetLabel(favorite.getLabel());
        mPhoneNumbers[0].mPhoneNumber = favorite.getPhoneNumber().getFormattedNumber();
        
        int rtID = favorite.getRingToneID();
        if (rtID != 0)
            mPhoneNumbers[0].mPhoneRingTone = new RingToneObject(rtID);
    }

    /**
     * Initializes the information in this MutableContact from the data in the given byte array.
     */
    ContactDataRecord ReadDataRecord(byte[] inData)
    {
        // Parses the bytes into a ContactDataRecord and loads it through the same path as a
        // record.
        ContactDataRecord dr = new ContactDataRecord(inData);
        return ReadDataRecord(dr);
    }

	/**
	 * Returns this contact in vCard form: name, nickname, birthday, organization,
	 * title, phone numbers, e-mail, IM, URLs, addresses and note.
	 */
	public final String toVCard()
	{
		// Only mPhoneNumbers is exported, so numbers held in mFavoritePhoneNumbers are not in the
		// card. In each list, the first entry is flagged preferred through the i == 0 argument.
		VCardGenerator card = new VCardGenerator();

		// name
		card.addName(null, mFirstName, mMiddleName, mLastName, null);

		// nick name
		if (!StringUtils.isEmpty(mNickName))
			card.addNickname(mNickName);

		// bday
		if (mBirthYear > 0)
			card.addBirthday(mBirthMonth, mBirthDate, mBirthYear);

		// organization
		if (!StringUtils.isEmpty(mCompany))
			card.addOrganization(mCompany);

		// title
		if (!StringUtils.isEmpty(mTitle))
			card.addTitle(mTitle);

		// phone numbers
		int i, num;
		
		num = getPhoneCount();
		for (i = 0; i < num; i++)
		{
			ContactPhoneRecord phone = mPhoneNumbers[i];
			String label = ContactQueryService.PropertyFromLabel(phone.GetLabel());
			card.addPhoneNumber(phone.mPhoneNumber, label, i == 0);
		}

		// email
		num = getEmailCount();
		for (i = 0; i < num; i++)
		{
			ContactEmailRecord email = mEmailAddresses[i];
			String label = ContactQueryService.PropertyFromLabel(email.GetLabel());
			card.addEmailAddress(email.mAddress, label, i == 0);
		}

		// im
		num = getIMCount();
		for (i = 0; i < num; i++)
		{
			ContactIMRecord im = mIMAccounts[i];
			// IM labels are passed as stored, while the other lists map labels through
			// PropertyFromLabel.
			card.addIMAccount(im.mIMAccount, im.GetLabel());
		}

		// urls
		num = getURLCount();
		for (i = 0; i < num; i++)
		{
			ContactURLRecord url = mURLs[i];
			String label = ContactQueryService.PropertyFromLabel(url.GetLabel());
			card.addURL(url.mURL, label, i == 0);
		}

		// addresses
		num = getAddressCount();
		for (i = 0; i < num; i++)
		{
			ContactAddressRecord adr = mStreetAddresses[i];
			String label = ContactQueryService.PropertyFromLabel(adr.GetLabel());
			card.addAddress(null, null, adr.mStreet, adr.mCity, adr.mState, adr.mZip, adr.mCountry, label, i == 0);
		}
		
		// note field
		if (getNote().length() > 0)
			card.addNote(mNote);

		return card.toString();
	}

	// favorites
    boolean isFavorite()
    {
        return mFavoritePhoneNumbers.size() > 0 ? true : false;
    }

    ContactPhoneRecord[] getFavoritePhoneNumbers()
    {
        // Always returns a new array, possibly empty but never null; its elements are the same
        // record objects the list holds.
        int count = mFavoritePhoneNumbers.size();
        if (count <= 0)
            return new ContactPhoneRecord[0];
        
        ContactPhoneRecord[] result = new ContactPhoneRecord[count];
        for (int i = 0; i < count; i++)
            result[i] = (ContactPhoneRecord)mFavoritePhoneNumbers.get(i);
        
        return result;
    }

    ContactPhoneRecord getFavoritePhoneNumberAt(int index)
    {
        // ArrayList.get throws IndexOutOfBoundsException for an index outside 0..size-1.
        return (ContactPhoneRecord)mFavoritePhoneNumbers.get(index);
    }

    private final void addPhoneToWriter(ContactDataRecordWriter writer, ContactPhoneRecord phone, int index)
    {
        // A missing SMS or call ring tone is written as ID 0 with flags 0, the value that
        // initializeFromContact reads back as no tone.
        writer.setPhoneNumberUID(index, phone.mUID);
        writer.setPhoneLabel(index, phone.GetLabel());
        writer.setPhoneNumber(index, phone.mPhoneNumber);

		int rtID, rtFlags;
		
		if (phone.mSMSRingTone != null)
		{
			rtID = phone.mSMSRingTone.getID();
			rtFlags = phone.mSMSRingTone.getFilterFlags();
		} else
			rtID = rtFlags = 0;
		
        writer.setSMSRingToneFlags(index, rtFlags);
        writer.setSMSRingToneID(index, rtID);

        if (phone.mPhoneRingTone != null)
        {
            rtID = phone.mPhoneRingTone.getID();
            rtFlags = phone.mPhoneRingTone.getFilterFlags();
        }
        else
            rtID = rtFlags = 0;
        writer.setRingToneFlags(index, rtFlags);
        writer.setRingToneID(index, rtID);
    }

    private final boolean isFave(String number)
    {
        // Without a favorites manager no number counts as a favorite; with a token, the manager is
        // asked with this contact's token as well.
        if (Contacts.sFavoritesManager == null)
            return false;
        
        if (mCDRToken == 0)
            return Contacts.sFavoritesManager.isFavoriteNumber(number);
        else
            return Contacts.sFavoritesManager.isFavoriteNumberConsiderContact(number, mCDRToken);
    }

    protected void separateFavoriteNumbers()
    {
        // Does nothing when there are no phones or when favorites are hidden.
        if (mPhoneNumbers == null)
            return;

		if (Contacts.hideFavorites())
			return;

        int count = mPhoneNumbers.length;
        ContactPhoneRecord[] tmp = new ContactPhoneRecord[count];
        int i;
        int nonfaves = 0;

        // Example: phones [p0,p1,p2] with p1 a favorite leave mPhoneNumbers [p0,p2] and add p1 to
        // the list, with order kept in both.
        for (i = 0; i < count; ++i )
        {
            if (isFave(mPhoneNumbers[i].mPhoneNumber))
            {
                mPhoneNumbers[i].mIsFavorite = true;
                mFavoritePhoneNumbers.add(mPhoneNumbers[i]);
            }
            else
            {
                tmp[nonfaves++] = mPhoneNumbers[i];
            }
        }

        // The array is replaced only when the list is non-empty; if every number is a favorite,
        // mPhoneNumbers becomes a zero-length array rather than null.
        if (mFavoritePhoneNumbers.size() > 0)
        {
            ContactPhoneRecord[] newlist = new ContactPhoneRecord[nonfaves];
            System.arraycopy(tmp, 0, newlist, 0, nonfaves);
            mPhoneNumbers = newlist;
        }
    }

    /**
     * Appends every favorite after the regular phones and empties the list, undoing
     * separateFavoriteNumbers. Example: regular [p0,p2] and favorite [p1] give [p0,p2,p1].
     * mIsFavorite on the records is left as it was.
     */
    protected void mergeFavoriteNumbersBack()
    {
        int favecount = mFavoritePhoneNumbers.size();

        if ( favecount == 0 )
            return;

        int count = 0;
		ContactPhoneRecord[] tmp;
		
        if (mPhoneNumbers != null)
        {
            count = mPhoneNumbers.length;
            tmp = new ContactPhoneRecord[count + favecount];
            System.arraycopy(mPhoneNumbers, 0, tmp, 0, count);
        }
        else
        {
            tmp = new ContactPhoneRecord[favecount];
        }

        int i;
        for (i = 0; i < favecount; i++)
            tmp[count + i] = (ContactPhoneRecord)mFavoritePhoneNumbers.get(i);

        mPhoneNumbers = tmp;
        mFavoritePhoneNumbers.clear();
    }

    void moveNumberToFavorites(int uid)
    {
        // Requires mPhoneNumbers to be non-null with at least one entry, because the new array is
        // sized count-1.
        int count = mPhoneNumbers.length;
        int i,j;
        ContactPhoneRecord phone = null;

        ContactPhoneRecord[] newlist = new ContactPhoneRecord[count-1];
        
        j = 0;
        // The j < count-1 guard keeps the copy in bounds when no UID matches; the array is swapped
        // only if a match was found.
        for (i = 0; i < count; i++ )
        {
            if ( mPhoneNumbers[i].mUID == uid )
                phone = mPhoneNumbers[i];
            else
            if ( j < count-1)
                newlist[j++] = mPhoneNumbers[i];
        }

        if ( phone != null )
        {
            mPhoneNumbers = newlist;

            phone.mIsFavorite = true;
            mFavoritePhoneNumbers.add(phone);
        }
    }

    void removeNumberFromFavorites(int uid)
    {
        // The matched record is appended to the end of mPhoneNumbers, which must be non-null here.
        // remove(i) uses the position found in the loop.
        ContactPhoneRecord phone = null;
        int i;
        int count = mFavoritePhoneNumbers.size();
        for (i = 0; i < count; i++)
        {
            ContactPhoneRecord item = (ContactPhoneRecord)mFavoritePhoneNumbers.get(i);
            if (item.mUID == uid)
            {
                phone = item;
                phone.mIsFavorite = false;
                break;
            }
        }

        if ( phone != null )
        {
            ContactPhoneRecord[] newlist = new ContactPhoneRecord[mPhoneNumbers.length+1];
            System.arraycopy(mPhoneNumbers, 0, newlist, 0, mPhoneNumbers.length);
            newlist[mPhoneNumbers.length] = phone;
            mPhoneNumbers = newlist;
            mFavoritePhoneNumbers.remove(i);
        }
    }

    byte[] getFavoriteFlatBitmapIcon()
    {
        return mFavoriteFlatBitmapIcon;
    }

    int getFavoriteIconGallery()
    {
        return mFavoriteIconGallery;
    }

    int getFavoriteIconIndex()
    {
        return mFavoriteIconIndex;
    }
    
    final String buildDisplayName()
    {
        // Requires mFirstName and mLastName to be non-null. Example: "Ann", "", "Lee" gives "Ann
        // Lee", and "", null, "Lee" gives "Lee".
        String working = new String(mFirstName);

        if (mMiddleName != null && mMiddleName.length() > 0)
        {
            if (working.length() > 0)
                working = (working + ' ');

            working += mMiddleName;
        }

        if (mLastName.length() > 0)
        {
            if (working.length() > 0)
                working = (working + ' ');

            working += mLastName;
        }
        
        return working;
    }

    final String getNicknameFormattedToWidth(int width, Font font)
    {
        // Returns null when there is no nickname.
        if (mNickName == null || mNickName.length() == 0)
        {
            // No nickname
            return null;
        }
        else
        {
            // The available width is the given width minus the width of the whole quoted nickname
            // minus 2. Example: width 100 with a quoted width of 60 truncates the nickname to 38.
            int textwidth = font.getWidth(StringFormat.fromRsrc(Resources.kStr_QuotedNickname, mNickName));
            textwidth = width - textwidth - 2;
            String working = StringUtils.truncate(mNickName, textwidth, font, 2);
            return StringFormat.fromRsrc(Resources.kStr_QuotedNickname, working);
        }
    }

	// obtains a 32x32 icon
    final Bitmap getMediumIcon()
    {
		// custom icon?
		if (mCustomIcon != null && mCustomIcon.length > 0)
		{
			// The result is always a new 32x32 bitmap; if decoding fails it stays blank.
			Bitmap decodedBitmap = ImageCodec.decodeJPEG(mCustomIcon, 0, mCustomIcon.length, 265, 32, 32);
			Bitmap customIcon = new Bitmap(32, 32);
	
			 // leave the icon blank on corrupt image data
	        if (decodedBitmap != null)
	            customIcon.copyScaled(decodedBitmap);
	        return customIcon;
        }

		// a normal or custom gallery icon
        return mIcon > 0 ? Contacts.GetIcon(mIcon-1) : IconGallery.getGenericContactIcon(1);
    }
}
