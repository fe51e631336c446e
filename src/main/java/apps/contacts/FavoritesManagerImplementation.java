/*
 * Keeps an in-memory list of favorite phone entries, each mirrored as one record in a versioned
 * DataStore, and links each entry to a contact found by identifier token or by phone number match.
 * The constructor sets up the fields, registers for auto-sync notices and calls restore(), which
 * finds or creates the store; loadFromStore() then fills the list, but only once the store counts
 * as restored. onDataStoresRestored() waits until contacts are restored too, or the list is empty,
 * before it subscribes to contact index changes, matches favorites to contacts and fires a change
 * event. List access locks on mFavorites and store access locks on mLock.
 */
package apps.contacts;

import danger.app.DataStore;
import danger.app.Event;
import danger.contacts.Contact;
import danger.contacts.ContactSearchResult;
import danger.contacts.ContactsManager;
import danger.contacts.Favorite;
import danger.contacts.FavoritesManager;
import danger.crypto.MD5;
import danger.internal.PhoneUtils;
import danger.telephony.PhoneNumber;
import danger.ui.Bitmap;
import danger.util.StringUtils;

import java.util.ArrayList;
import java.util.Vector;

public class FavoritesManagerImplementation extends FavoritesManager
{
	/**
	 * Contact events and the two numeric event types are handled here and consume the event; any
	 * other type goes to the superclass. Both numeric cases reload favorites through
	 * resolveAutoSyncConflicts(), and the -23 case also tells the store its conflict handling is
	 * done.
	 */
	public boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
			case ContactCommands.kEvent_ContactsRestored:
				Monitor.print("kEvent_ContactsRestored Syncing finished; favorites manager now matching");
				// The flag must be set before the call, because onDataStoresRestored() reads
				// mContactsRestored to decide whether matching may start.
				mContactsRestored = true;
				onDataStoresRestored();
				return true;
			
			case ContactCommands.kEvent_ContactsIndexChanged:
				matchFavoritesWithContacts(true);
				return true;
			
			case -67:
				Monitor.print("Auto Sync finished; resolve AutoSync Conflicts");
				resolveAutoSyncConflicts();
				return true;
			
			case -23:
				Monitor.print("DataStore restored; resolve AutoSync Conflicts");
				resolveAutoSyncConflicts();
				mDataStore.doneResolvingConflict();
				return true;
		}
		return super.receiveEvent(e);
	}

	private static FavoritesManagerImplementation sMe;

	/**
	 * Returns the most recently constructed manager, or null if none has been built yet, since sMe
	 * is only assigned in the constructor.
	 */
	protected static FavoritesManagerImplementation instance() { return sMe; }
	
	/**
		Returns true if the Contact is a Favorite even if that
		Contact does not have the exact number of any FavoritePhone
	 */
	public final boolean isFavorite(Contact c)
	{
		// While favorites are hidden, every query reports no favorite.
		if (Contacts.hideFavorites()) return false;
		if (c == null) return false;
		
		// Matching is by the contact's identifier token, not by phone number, so a contact counts
		// as a favorite even when the favorite holds a different number of it.
		int token = c.getIdentifierToken();
		synchronized (mFavorites)
		{
			int count = mFavorites.size(); 
			for (int i = 0; i < count; i++)
			{
				StorableFavorite fave = (StorableFavorite)mFavorites.get(i);
				if (fave == null) continue;
				if (fave.getContact() == null) continue;
				if (fave.getContact().getIdentifierToken() == token) return true;
			}
			return false;
		}
	}
	
	/**
		Returns true if there is a FavoritePhone in the list with
		the number supplied
	 */
	public final boolean isFavoriteNumber(String phone)
	{
		if (Contacts.hideFavorites()) return false;
		
		boolean ret = false;
		// getFavoriteForPhone() returns null for numbers without an area code, so such numbers
		// never count as favorites.
		if (getFavoriteForPhone(phone) != null) ret = true;
		return ret;
	}
	
	/**
		Returns true if there is a FavoritePhone in the list with
		the number supplied whose Contact has the given token
	 */
	final boolean isFavoriteNumberConsiderContact(String phone, int token)
	{
		if (Contacts.hideFavorites()) return false;
		
		// Only the first favorite with this number is checked, so a later favorite with the same
		// number and a matching token still yields false.
		Favorite fave = getFavoriteForPhone(phone);
		if (fave == null) return false;
		Contact c = fave.getContact();
		if (c == null) return false;
		boolean ret = false;
		if (c.getIdentifierToken() == token) ret = true;
		return ret;
	}
	
	/**
		Returns the Favorite corresponding to this Contact if
		that Contact is a Favorite or null if it is not
	 */
	final Favorite getFavoriteForContact(Contact c)
	{
		// c must be non-null; the first favorite in list order whose contact has the same token is
		// returned.
		int token = c.getIdentifierToken();
		synchronized (mFavorites)
		{
			int count = mFavorites.size();
			for (int i = 0; i < count; i++)
			{
				StorableFavorite fave = (StorableFavorite)mFavorites.get(i);
				if (fave == null) continue;
				if (fave.getContact() == null) continue;
				if (fave.getContact().getIdentifierToken() == token) return fave;
			}
			return null;
		}
	}
	
	/**
		Returns an array of Favorite corresponding to this
		Contact.  If the Contact is not a Favorite, it will
		be an array of length zero.
	 */
	public final Favorite[] getAllFavoritesForContact(Contact c)
	{
		int token = c.getIdentifierToken();
		synchronized (mFavorites)
		{
			int count = mFavorites.size();
			// tmp is sized for the worst case and then trimmed; with 5 favorites of which 2 belong
			// to c, the result has length 2.
			Favorite[] tmp = new Favorite[count];
			int index = 0;
			for (int i = 0; i < count; i++)
			{
				StorableFavorite fave = (StorableFavorite)mFavorites.get(i);
				if (fave == null) continue;
				if (fave.getContact() == null) continue;
				if (fave.getContact().getIdentifierToken() == token) 
					tmp[index++] = fave;
			}
			Favorite[] result = new Favorite[index];
			System.arraycopy(tmp, 0, result, 0, index);
			return result;
		}
	}
	
	public void setAllPhoneNumbers(String[] numbers, String[] names)
	{
		// Makes the list hold exactly the given numbers: if the two arrays differ in length
		// nothing changes, empty numbers are skipped, an existing favorite is reused without
		// changing its nickname, and a new one is created with the matching name. For example,
		// with favorites A and B and numbers [B, C], C is added and A removed.
		int count = numbers.length;
		if (count != names.length) { Monitor.print("setAllPhoneNumbers() caller error: name count != number count"); return; }
		ArrayList validatedList = new ArrayList(count);
		for (int i = 0; i < count; i++)
		{
			if (StringUtils.isEmpty(numbers[i])) continue;

			Favorite fave = getFavoriteForPhone(numbers[i]);
			if (fave == null)
			{
				fave = addNewFavorite(numbers[i]);
				fave.setNickname(names[i]);
			}
			validatedList.add(fave);
		}
		
		synchronized (mFavorites)
		{
			// The size is read again because the loop above may have appended new favorites.
			count = mFavorites.size();
			// walk backwards so removals do not shift the entries still to be visited
			for (int i = count - 1; i >= 0; i--)
			{
				Favorite f = (Favorite)mFavorites.get(i);
				if (!validatedList.contains(f)) { removeFavorite(f); }
			}
		}		
	}
	
	public Favorite[] getAllFavorites()
	{
		synchronized (mFavorites)
		{
			int count = mFavorites.size();
			Favorite[] result = new Favorite[count];
			for (int i = 0; i < count; i++)
			{
				// The returned array is a snapshot; later list changes do not alter it.
				result[i] = (Favorite)mFavorites.get(i);
			}
			return result;
		}
	}
	
	public Favorite getFavoriteForPhone(String number)
	{
		if (!PhoneNumber.hasAreaCode(number)) return null;

		synchronized (mFavorites)
		{
			int count = mFavorites.size();
				
			// Comparison uses PhoneNumber.equals on parsed numbers rather than raw strings, and
			// favorites with no linked contact are skipped.
			PhoneNumber searchNumber = new PhoneNumber(number);
			for (int i = 0; i < count; i++)
			{
				StorableFavorite fave = (StorableFavorite)mFavorites.get(i);
				if (fave == null) continue;
				if (fave.getContact() == null) continue;
				PhoneNumber faveNumber = fave.getPhoneNumber();
				if (searchNumber.equals(faveNumber)) return fave;
			}
			return null;
		}
	}
	
	/**
		Public interface to creating an favorite
	 */
	public  Favorite addNewFavorite(int slot, String number, String nickname, int ringToneId, int token)
	{
		// The favorite is linked to the contact with this token if one exists; otherwise it falls
		// back to a phone number search, and when that finds a contact the given number and
		// ringtone are not applied.
		Monitor.print("Adding new favorite slot : '"+slot+"', phone # : '"+number+"', nickname : '"+nickname+"', ringtone : '"+ringToneId+"' token: "+token);
		StorableFavorite fave = new StorableFavorite(true);
		
		Contact c = Contacts.sContactsManager.getContactByToken(token, false);
		if (c != null) {
			fave.initialize(c, -1);
			fave.setNumber(number);
			fave.setRingToneID(ringToneId);
		} else {
			// match with existing contacts
			ContactSearchResult hit = getContactForPhone(number);
			if (hit != null)
			{
				fave.initialize(hit.mContact, hit.mMatchingFields);
			} else {				
				fave.setNumber(number);
				fave.setRingToneID(ringToneId);
			}
		}
		fave.setNickname(nickname);
		fave.setSlot(slot);
		// Each add creates the backing contact before the favorite joins the list, then fires
		// change code 2.
		fave.createBackingContact();
		mFavorites.add(fave);
		fireOnChangedEvent(2);
		return fave;
	}

	public  Favorite addNewFavorite(String number)
	{
		Monitor.print("Adding new favorite by phone #: "+number);
		StorableFavorite fave = new StorableFavorite(true);
		
		// match with existing contacts
		ContactSearchResult hit = getContactForPhone(number);
		if (hit != null)
		{
			fave.initialize(hit.mContact, hit.mMatchingFields);
		}
		else
			fave.setNumber(number);
		
		fave.createBackingContact();
		mFavorites.add(fave);
		fireOnChangedEvent(2);
		return fave;
	}

	
	/**
		Public interface to creating an favorite
	 */
	public  Favorite addNewFavorite(Favorite input)
	{
		StorableFavorite fave = new StorableFavorite(true);
		Monitor.print("Adding new favorite by fave: "+input);

		
		fave.setSlot(input.getSlot());
		// The number is passed through the dial filter first, and that filtered form is both
		// stored and used for the contact search.
		String number = PhoneUtils.filterStringForDial(input.getNumber());
		fave.setNumber(number);
		fave.setRingToneID(input.getRingToneID());

		// match with existing contacts
		ContactSearchResult hit = getContactForPhone(number);
		if (hit == null)
		{
			 // With no existing match, the input's contact is copied into a new contact; the
			 // nickname is copied only when the input has no contact.
			 if (input.getContact() != null) {
			 	// make a new contact based on this one
				Contact cdr = Contacts.mMe.addNewContact(input.getContact());
				fave.initialize(cdr, 1048576);
			} else {
				fave.setNickname(input.getNickname());
			}
		} else {
			  fave.initialize(hit.mContact, hit.mMatchingFields);
		}
		
		fave.createBackingContact();
		mFavorites.add(fave);
		fireOnChangedEvent(2);
		return fave;
		
	}
	
	public boolean removeFavorite(Favorite fave)
	{
		if (fave == null) return false;
		synchronized (mFavorites)
		{
			// Fast path: a StorableFavorite is located with indexOf; if it is not in the list, the
			// code falls through to the number search below.
			if (fave instanceof StorableFavorite)
			{
				// optimization - avoid iteration over the whole list.
				StorableFavorite sf = (StorableFavorite)fave;
				int index  =  mFavorites.indexOf(sf);
				if (index != -1)
				{
					mFavorites.remove(index);
					// A record index of -1 means the favorite has no store record, so only the
					// list entry is removed.
					if (sf.mRecordIndex != -1)
						removeRecordByIndex(sf.mRecordIndex);
					fireOnChangedEvent(3);
					return true;
				}
			}
			String number = fave.getNumber();
			int count = mFavorites.size();
			// Fallback removes only the first favorite whose number string is equal, then fires
			// change code 3.
			for (int i = 0; i < count; i++)
			{
				StorableFavorite f = (StorableFavorite)mFavorites.get(i);
				if (number.equals(f.getNumber()))
				{
					mFavorites.remove(i);
					if (f.mRecordIndex != -1)
						removeRecordByIndex(f.mRecordIndex);
					fireOnChangedEvent(3);
					return true;
				}
			}
			return false;
		}
	}
	
	public ContactSearchResult getContactForPhone(String number)
	{
		// Among the matches, the first whose matched field has an area code wins. For example,
		// with results [seven-digit field, ten-digit field] the second is returned; if none has
		// one, the first is used.
		Vector results = Contacts.sContactsManager.findPhoneNumberMatches(number, false);
		
		int size = results.size();
		if (size == 0) return null;
		
		// if there are other matches with area codes, return that one. Otherwise return the first one
		for (int i = 0; i < size; i++)
		{
			ContactSearchResult result = (ContactSearchResult) results.elementAt(i);
			String[] matchFieldAndLabel = result.mContact.getMatchFieldAndLabel(result.mMatchingFields);
			System.err.println("Field: "+matchFieldAndLabel[0]);
			if (PhoneNumber.hasAreaCode(matchFieldAndLabel[0])) return result;
		}
		return (ContactSearchResult) results.elementAt(0);
	}

	public Contact[] getFavoriteContacts()
	{
		synchronized (mFavorites)
		{
			int count = mFavorites.size();
			// The array keeps the list's length, so null list entries leave null slots at the end;
			// 3 entries with one null give a last element of null.
			Contact[] result = new Contact[count];
			for (int i = 0, j = 0; i < count; i++)
			{
				Favorite item = (Favorite)mFavorites.get(i);
				if (item != null) result[j++] = item.getContact();
			}
			return result;
		}
	}
	
	public Bitmap getIconForPhone(String number, int size)
	{
		Favorite fave = getFavoriteForPhone(number);
		if (fave == null) return null;
		// The favorite's own icon takes precedence, and the contact's icon is used only when the
		// favorite has none.
		Bitmap icon = fave.getIcon(size, true);
		if (icon != null) return icon;
		return fave.getContact().getIcon(size);
	}


	public boolean setIconForPhone(String number, int gallery, int icon, byte[] data) 
	{
		Favorite fave = getFavoriteForPhone(number);
		if (fave == null) return false;
		// Returns false when no favorite matches the number, which includes numbers without an
		// area code.
		fave.setIcon(gallery, icon, data);
		return true;
	}


	public boolean isFavoritesRestored()
	{
		// Becomes true only after loadFromStore() has filled the list from the store.
		return mIsLoadedFromStore;
	}

	public final void dump()
	{
		Monitor.print("----------");		
		synchronized (mFavorites)
		{
			int count = mFavorites.size();
			Monitor.print("Favorites: "+count);
			for (int i = 0; i < count; i++)
			{
				Favorite fave = (Favorite)mFavorites.get(i);
				Monitor.print("    " + fave);
			}
		}
		Monitor.print("FIN");
	}
	
	public final void dumpDataStores()
	{
		Monitor.print("----------mDataStore");
		if (mDataStore != null)
		{
			int count = mDataStore.getRecordCount();
			Monitor.print(mDataStore.getFullName()+": "+count);
			for (int i = 0; i < count; i++)
			{
				// Each record gets a fresh MD5 digest, printed in hex with its index and UID so
				// record contents can be compared without printing the raw bytes.
				MD5 m = new MD5();
				byte[] recordData = mDataStore.getRecordData(i);
				int recordUID = mDataStore.getRecordUID(i);
				m.update(recordData);
				byte[] digest = m.digest();
				System.err.println("Record: index="+i+", UID="+recordUID+", MD5="+StringUtils.bytesToHexString(digest));
			}
		}	
	}
	
	/**
	 * The full store name is this name plus "_v" and the version, so "Contacts::Favorites_v1";
	 * every lower version number names an older store that emptyOldStores() clears.
	 */
	static final String kFavoritesDataStore_Name = "Contacts::Favorites";
	static final int kFavoritesDataStore_Version = 1;
	
	/**
	 * Guards every DataStore access, separately from the mFavorites lock that guards the list.
	 */
	private Object				mLock;
	private boolean				mIsLoadedFromStore;
	/**
	 * False while the store is new or unsynced; loadFromStore() does nothing until this becomes
	 * true.
	 */
	private boolean				mDataStoreRestored;
	private boolean				mContactsRestored;
	private DataStore			mDataStore;
	private ArrayList			mFavorites;
	private final void 			restore()
	{
		sState = 0;

		// get rid of any old dataStores that we used to have
		emptyOldStores();
		
		// A newly created store leaves mDataStoreRestored false, so loading waits for
		// resolveAutoSyncConflicts(). An existing store is loaded immediately. Any exception is
		// only logged, and mDataStore can then stay null.
		String storename = buildStoreName(kFavoritesDataStore_Name, kFavoritesDataStore_Version);
		try
		{
			mDataStore = DataStore.findDataStore(storename);
			if (mDataStore == null)
			{
				mDataStoreRestored = false;
				Monitor.print("restore: DataStore NOT found");
				mDataStore = DataStore.createDataStore(storename, true);
				mDataStore.setVersion(kFavoritesDataStore_Version);
				mDataStore.setAutoSyncNotifyee(this);
			}
			else
			{
				Monitor.print("restore: DataStore found");
				mDataStoreRestored = true;
			}
		}
		catch (Throwable t) { System.err.println("FavoritesManager: exception trying to restore DataStore"); }
		
		loadFromStore();
	}

	private final void loadFromStore()
	{
		synchronized (mLock)
		{
			// Loading happens at most once, and not before the store is restored, so repeated sync
			// notices do not duplicate favorites.
			if (mIsLoadedFromStore)
			{
				Monitor.print("loadFromStore: datastore already loaded");
				return;
			}
			if (!mDataStoreRestored)
			{
				Monitor.print("loadFromStore: Waiting for datastore restored");
				return;					
			}
			
			// make sure we are starting empty
			mFavorites.clear();
			int count = mDataStore.getRecordCount();
			for (int i = 0; i < count; i++)
			{
				// Each favorite's record index starts as its position in the store, which
				// removeRecordByIndex() keeps aligned afterwards.
				StorableFavorite fave = new StorableFavorite(i, getRecordByIndex(i));
				Monitor.print("loadFromStore: adding "+fave);
				mFavorites.add(fave);
			}
			
			mIsLoadedFromStore = true;
			onDataStoresRestored();
		}
	}

	private final void onDataStoresRestored()
	{
		Monitor.print("onDataStoresRestored: mIsLoadedFromStore="+mIsLoadedFromStore+", mContactsRestored="+mContactsRestored+", sServiceRestoreDone="+sServiceRestoreDone);

		// The setup below runs once, guarded by sServiceRestoreDone. An empty list needs no
		// contacts, so it does not wait for the contacts restore.
		if (sServiceRestoreDone) return;
		
		if (mIsLoadedFromStore && (mContactsRestored || (mFavorites.size() <= 0)))
		{
			ContactsManager.addChangeObserver(new Event(this, ContactCommands.kEvent_ContactsIndexChanged));
			
			matchFavoritesWithContacts(true);

			sState = 1;
			fireOnChangedEvent(4);

			sServiceRestoreDone = true;
		}
	}

	private final boolean matchFavoritesWithContacts(boolean createContactIfNecessary)
	{
		boolean needsChangeFired = false;
		synchronized (mFavorites)
		{
			int count = mFavorites.size();
			for (int i = 0; i < count; i++)
			{
				StorableFavorite fave = (StorableFavorite)mFavorites.get(i);
				// The results are OR-ed so that one change event, code 1, fires after the lock is
				// released if any favorite changed its contact link.
				needsChangeFired |= fave.matchWithContact();
				if (createContactIfNecessary)
					fave.createBackingContact();
			}
		}
		if (needsChangeFired) fireOnChangedEvent(1);
		return needsChangeFired;
	}
	
	protected final void resolveAutoSyncConflicts()
	{
		Monitor.print("resolveAutoSyncConflicts");
		
		// Forcing the restored flag lets loadFromStore() proceed even for a store that restore()
		// had just created.
		mDataStoreRestored = true;
		loadFromStore();
	}
	
	public void empty()
	{
		synchronized (mFavorites)
		{
			int numFaves = mFavorites.size();
			if (numFaves > 0)
			{
				// The list is copied to an array first because removeFavorite() removes entries
				// from mFavorites while the loop runs; its inner lock on mFavorites succeeds
				// because Java locks are reentrant.
				Favorite[] faves = new Favorite[numFaves];
				faves = (Favorite[])mFavorites.toArray(faves);
				for (int i = 0; i < numFaves; i++)
				{
					removeFavorite(faves[i]);
				}
			}
		}
	}
	
	private final void emptyOldStores()
	{
		// Only versions below the current one are cleared; with version 1 that is just the "_v0"
		// store, whose records are removed but not the store itself.
		for (int i = 0; i < kFavoritesDataStore_Version; i++)
		{
			String name = buildStoreName(kFavoritesDataStore_Name, i);
			DataStore store = DataStore.findDataStore(name);
			if (store != null)
				store.removeAllRecords();
		}
	}

	private final String buildStoreName(String name, int version)
	{
		return new StringBuffer().append(name).append("_v").append(version).toString();
	}

	protected final void update(StorableFavorite fave)
	{
		synchronized (mLock)
		{
			Monitor.print("update: " + fave.getNickname() + " in " + mDataStore.getFullName());
			// Overwrites the record at the favorite's stored index, so that index must still match
			// the store.
			mDataStore.setRecordData(fave.mRecordIndex, fave.mRecord.mData);
		}
	}

	/**
	 * removeRecordByIndex
	 *
	 * Removes the record with the matching index from the DataStore
	 * and shifts down the record indexes of the favorites at or
	 * after that index.
	 */
	protected final void removeRecordByIndex(int index)
	{
		synchronized (mLock)
		{
			// For example, removing index 2 shifts favorites at indexes 3 and 4 down to 2 and 3.
			// removeFavorite() takes the favorite out of the list before this runs, so its own
			// index is not adjusted.
			mDataStore.removeRecord(index);
			synchronized (mFavorites)
			{
				int count = mFavorites.size();
				for (int i = 0; i < count; i++)
				{
					StorableFavorite fave = (StorableFavorite)mFavorites.get(i);
					if (fave.mRecordIndex >= index)
					{
						fave.mRecordIndex--;
					}
				}
			}
		}
	}
	
	/** 
	 * Reads the data of the record at the given index
	 */
	protected final byte[] getRecordByIndex(int index)
	{
		byte[] recordData;
		synchronized (mLock)
		{
			recordData = mDataStore.getRecordData(index);
		}
		return recordData;
	}
	
	/**
	 * Adds a record to the DataStore and returns its index
	 */
	protected final int createRecord(byte[] data)
	{
		int addRecord;
		synchronized (mLock)
		{
			// The index returned by the store is what a favorite keeps as its record index.
			addRecord = mDataStore.addRecord(data);
		}
		return addRecord;
	}

	private final void initFields()
	{
		// Must run before restore(), which locks on mLock and fills mFavorites.
		mLock = new Object();
		mIsLoadedFromStore = false;
		mDataStoreRestored = false;
		mContactsRestored = false;
		mFavorites = new ArrayList(5);
	}
	
	public FavoritesManagerImplementation()
	{
		super();
		initFields();
		// sMe is assigned and the listener registered before restore(), so both are in place
		// before any store loading begins.
		sMe = this;
		DataStore.registerListenerForAutoSyncDone(this);
		restore();
	}
}
