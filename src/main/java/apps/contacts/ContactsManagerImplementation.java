package apps.contacts;

import danger.app.DataStore;
import danger.contacts.Contact;
import danger.contacts.ContactSearchResult;
import danger.contacts.ContactsManager;
import danger.contacts.Favorite;
import danger.internal.PhoneUtils;
import danger.system.Hardware;
import danger.system.Settings;
import danger.text.Collator;
import danger.text.DangerCollator;
import danger.util.ArrayUtils;
import danger.util.ByteArray;
import danger.util.Collections;
import danger.util.VectorUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Vector;

public class ContactsManagerImplementation extends ContactsManager
{
    private Vector mContactsV;
    private Vector mTrashV;
    private Vector mSIMV;                   // SIM card contacts

    /*
     *  Contacts index
     */
    
    // A specialized collator with the expanded interface
    DangerCollator mCollator;

    // Collator strengths: for sorting, all primary
    //  and secondary differences are significant,
    //  and tertiary differences are not.
    static final int mSortStrength = Collator.PRIMARY | Collator.SECONDARY;
    // For searching, only primary differences count, and the rest are ignored.
    static final int mSearchStrength = Collator.PRIMARY;
    
    // The index is a flat array of integer pairs, one pair per
    // indexed data field (name, phone, email).  The first integer is
    // the contact's position in the contacts array (an index rather
    // than a reference) with the field identifier bits masked in; the
    // second is the offset of the field text to sort on.
    //
    // The contacts array is just a copy of the vector so that we can
    // easily retrieve their members by index.
    //
    static IndexWorkerThread sIndexThread;  // only one index thread
    /**
     * Index entries store positions in this array in their low 11 bits (kIndexMask), so only 2048
     * slots are addressable. Removed contacts leave null slots so the positions of the others stay
     * valid.
     */
    ContactDataRecord[] mContacts;
    /**
     * Pairs of ints, so the length is always even. The first int holds the contact's position in
     * its low bits and one field bit: 0x800 first name, 0x1000 last name, 0x2000 nickname, 0x4000,
     * then one bit per email from 0x8000 and one per phone from 0x100000. null until the first
     * build. Entries are kept sorted by field text so searches can use binary search.
     */
    int[] mContactsIndex;
    
    /**
     * Lock order is mIndexLock before mChangeMarkerLock, as in requestBuildIndex.
     */
    Object mIndexLock;						// lock while values are changing
    boolean mIndexChanged;					// true if contacts have changes
    /**
     * Guards only mIndexChanged, so contactsChanged can mark the index stale without waiting for a
     * build that holds mIndexLock.
     */
    Object mChangeMarkerLock;				// lock while value is changing
    
    // The low bits of an index entry's mask: the contact's
    // position in the contacts array.
    static final int kIndexMask = 2047;
    
    // Rank of each contact in first-name and last-name order,
    // by position in the contacts array.
    short[] mContactFirstNameIndices;
    short[] mContactLastNameIndices;
    
    /*
     *  Public implementation
     */ 
     
    public ContactsManagerImplementation()
    {
        initFields();
        
        mCollator = (DangerCollator) DangerCollator.getInstance(Settings.getLocale(), true);
        sIndexThread = IndexWorkerThread.getInstance(this);
        
        // initial, pre-built contacts (have to start somewhere!)
        mContacts = new ContactDataRecord[0];
        mContactsIndex = null;
        mContactFirstNameIndices = null;
        mContactLastNameIndices = null;
    }
    
    /**
     * Only marks the index stale; the first build happens on the next request.
     */
    public void initialize(){contactsChanged();}
    
    public int addContact(Contact c)
    {
        return Contacts.mMe.addContactFromExternalApp(c);
    }

    public Vector findMatches(String key, int searchFields)
    {
        return findMatchesCore(key, searchFields, -2, false);    // -2: any category
    }
    
    public Vector findMatchesInCategory(String key, int searchFields, int category)
    {
        return findMatchesCore(key, searchFields, category, false);
    }
    
    public Vector findMatchesInPhoneBook(String key, int searchFields)
    {
        return findMatchesCore(key, searchFields, -2, true);     // -2: any category
    }
    
    /**
     * Searches phone number fields only, comparing the dial-filtered text of each number with the
     * dial-filtered key. With customRingtonesOnly, contacts without a custom ring tone are
     * skipped. Results follow the current name sort.
     */
    public Vector findPhoneNumberMatches(String key, boolean customRingtonesOnly)
    {
        requestBuildIndex();
        
        // note: we don't pre-filter the key because the data will be filtered
        // on the fly, except if things aren't set up at all, then we can just
        // return now before screwing around with strip stuff
        
        Vector results = new Vector();
        if ((mContactsIndex == null) || (mContacts.length == 0)) return results;
        
        byte[] keyBytes = PhoneUtils.filterStringForDial(key).getBytes();
        byte[] strippedbuffer = new byte[ArrayUtils.idealByteArrayLength(keyBytes.length)];
        
        // buffer sizes are based on max sizes so we don't have to
        // continuously re-alloc the arrays or count elements up front
        int[] hits, masks;
        int hitCounter = 0;
        
        synchronized (mIndexLock)
        {
            ContactDataRecord[] allContacts = mContacts;
            int contactCount = allContacts.length;
            masks = new int[contactCount];
            hits = new int[contactCount];
            
            int count = mContactsIndex.length;
            for (int i = 0; i < count; i += 2)
            {
                int nodeMask = mContactsIndex[i];

                // only examine phone number fields
                if ((nodeMask & 0x3ff00000) != 0)
                {
                    int nodeOffset = mContactsIndex[i+1];
                    int nodeIndex = nodeMask & kIndexMask;

                    // A position past the contacts array means mContactsIndex and mContacts no
                    // longer agree. The search returns an empty result and marks the index for
                    // rebuilding.
                    if (nodeIndex >= contactCount) {
                        Monitor.print(2, "index contains garbage or is out of sync: " + nodeIndex);
                        contactsChanged();  // this will trigger a re-index
                        return results;
                    }
                    
                    ContactDataRecord candidate = allContacts[nodeIndex];

                    if (customRingtonesOnly && !candidate.hasCustomRingTone()) continue;

                    int candlen = ByteArray.readShort(candidate.mData, nodeOffset - 2);
                    
                    // reuse the buffer unless the candidate is longer than it;
                    // it is fully overwritten below
                    if (candlen > strippedbuffer.length)
                        strippedbuffer = new byte[ArrayUtils.idealByteArrayLength(candlen)];

                    int strippedlen = 
                        PhoneUtils.filterStringForDial(candidate.mData, nodeOffset, candlen, strippedbuffer);
                    
                    if (PhoneUtils.compareStrippedPhoneNumbers(strippedbuffer, strippedlen, keyBytes, keyBytes.length))
                    {
                        // A hit always carries a field bit, so a zero mask means the contact has
                        // not been hit yet. Each contact lands in hits at most once, which is why
                        // hits and masks need only contactCount slots.
                        if (masks[nodeIndex] != 0)			// old hit, add new field to existing hit's field list
                            masks[nodeIndex] |= nodeMask;
                        else
                        {
                            masks[nodeIndex] = nodeMask;	// new hit, add to mask list
                            hits[hitCounter++] = nodeIndex;
                        }
                    }
                }
            }
            
            mergesortHits(hits, hitCounter); // sort hits by name order
            
            // add results to vector, making ContactSearchResult objects
            for (int i = 0; i < hitCounter; i++) {
                ContactSearchResult r = new ContactSearchResult();
                r.mContact = allContacts[hits[i]];
                // Clearing the position bits leaves only the matched field bits.
                r.mMatchingFields = masks[hits[i]] & ~kIndexMask;
                results.addElement(r);
            }
            return results;
        }   // synchronized (mIndexLock)
    }
    
    public Vector getContacts()
    {
        // Returns a copy, so changes to it leave mContactsV untouched.
        return (Vector) mContactsV.clone();
    }
    
    public Vector getLabels()
    {
        Vector labels = new Vector();
        labels.addElement(TranslationMap.getTranslation(TranslationMap.sLabels,Contacts.kStrUnlabeled));
        
        Vector labelItems = Contacts.GetLabels();
        int numLabels = labelItems.size();
        for (int labelIndex = 0; labelIndex < numLabels; labelIndex++) {
            IDString item = (IDString) labelItems.elementAt(labelIndex);
            if (item.mString.compareTo(Contacts.kStrUnlabeled) != 0)
                labels.addElement(TranslationMap.getTranslation(TranslationMap.sLabels,item.mString));
        }
        
        return labels;
    }
    
    public Vector getAllContacts()
    {
        Vector allContacts = getContacts();
        
        // getContacts() has already copied mContactsV - we can mutate now
        // and not expose the underlying state.
        
        // insert SIM contacts
        Iterator iter = mSIMV.iterator();
        // Each SIM contact is inserted at its comparator position, so the result stays sorted.
        while (iter.hasNext())
            VectorUtils.insertSorted(allContacts, iter.next(), Contacts.mComparator);
        
        return allContacts;
    }
    
    public Vector getContactsInCategory(int category)
    {
        // Negative categories have fixed meanings: -2 all contacts, -1 trash, -3 SIM. Each returns
        // a copy.
        if (category == -2) return getContacts();            // any category
        else if (category == -1) return getTrash();          // trash
        else if (category == -3) return getSIMContacts();    // SIM
        
        synchronized (mContactsV)
        {
            int len = mContactsV.size();
            Vector result = new Vector(len);
            
            for (int i = 0; i < len; i++)
            {
                ContactDataRecord c = (ContactDataRecord) mContactsV.elementAt(i);
                if (c.mCategory == category)
                result.addElement(c);
            }
            
            return result;
        } 
    }
    
    // for phone book
    public Vector getContactsForPhoneBook()
    {
        synchronized (mContactsV)
        {
            int len = mContactsV.size();
            Vector result = new Vector(len);
            
            for (int i = 0; i < len; i++)
            {
                ContactDataRecord c = (ContactDataRecord) mContactsV.elementAt(i);
                if (c.hasPhoneNumbers())
                result.addElement(c);
            }
            
            return result;
        } 
    }
    
    public Vector getContactsWithCustomRingtones()
    {
        synchronized (mContactsV)
        {
            int len = mContactsV.size();
            Vector result = new Vector(len);
            
            for (int i = 0; i < len; i++)
            {
                ContactDataRecord c = (ContactDataRecord) mContactsV.elementAt(i);
                if (c.hasCustomRingTone())
                result.addElement(c);
            }
            
            return result;
        } 
    }
    
    public String getMyVCard()
    {
        ContactDataRecord myContact = Contacts.mMe.getMyContact();
        if (myContact != null) {
            MutableContact me = Contacts.mMe.getMutableContactFromRecord(myContact);
            return me.toVCard();
        }
        
        return null;
    }
    
    public String getMyVCardFileName()
    {
        ContactDataRecord myContact = Contacts.mMe.getMyContact();
        if (myContact != null)
        {
            return myContact.getDisplayNameFirst() + ".vcf";
        } else return null;
    }
    
    public Vector getTrash()
    {
        return (Vector) mTrashV.clone();
    }
    
    public Vector getSIMContacts()
    {
        return (Vector) mSIMV.clone();
    }
    
    public boolean isSortTypeFirstLast()
    {
        boolean isFirstLast = false;
        if (Contacts.mMe.mSortType == 0)    // 0: sort by first name
            isFirstLast = true;
        return isFirstLast;
    }
    
    /**
     * The index order depends on the collator, so it is re-sorted at once under mIndexLock.
     */
    public void setCollator(DangerCollator collator)
    {
        mCollator = collator;
        synchronized(mIndexLock) {
            sortIndex();
        }
    }

    /*
     *  Package-private implementation
     */

    private void initFields()
    {
        mIndexChanged = false;
        mIndexLock = new Object();
        mChangeMarkerLock = new Object();

        mContactsV = new Vector();
        mTrashV = new Vector();
        mSIMV = new Vector();
    }
    
    /**
     * Only marks the index stale and wakes the index thread. Searches call requestBuildIndex
     * first, so they rebuild whenever the marker is set.
     */
    void contactsChanged()                          // any change
    {
        synchronized (mChangeMarkerLock)
        {
            mIndexChanged = true;                   // trigger index change
        }
        sIndexThread.wake();
    }

    /**
     * Callers return only once the index reflects every change marked before the call. A change
     * marked during a build leaves the marker set, so the loop builds again. An exception from
     * buildIndex is only logged. The marker was already cleared, so the next pass stops and no
     * rebuild happens until another change is marked.
     */
    final void requestBuildIndex()
    {
        boolean workToDo = false;
        do
        {
            // While holding the index lock, take and clear the change
            // marker, and rebuild if it was set.  Repeat until no change
            // arrived during the build.
            synchronized (mIndexLock)
            {
                synchronized (mChangeMarkerLock)
                {
                    workToDo = mIndexChanged;
                    mIndexChanged = false;
                }
                if (workToDo)
                {
                    try {
                        buildIndex();
                    } catch (Throwable t) {
                        Monitor.print(2, "Contacts manager caught exception trying to build index: "+t, t);
                    }
                }
            }
            
        } while (workToDo);
    }
    
    // Adding and removing a contact from the index is easy; the
    // only thing that may be costly is to re-do the "first and last
    // name" arrays.
    //
    // If something is _not_ happening quite right, we drop back to
    // the slow method of contactsChanged() => buildIndex() to make
    // sure things totally jive.  In other words, add/removes do a
    // lot of bit banging, and they are potentially more error-prone
    // than a full rebuild.
    
    void removeContactFromIndex(ContactDataRecord deleted) {
        // A missing or already stale index is left alone; the next full build picks up the
        // removal.
        if (mContactsIndex == null) return;         // no index yet, no work
        if (mIndexChanged) return;                  // existing index already bad, no work needed
        
        synchronized (mIndexLock) {
            int delIndex = -1;                      // index of contact to remove
            
            // Zero out the contact and compute its index.
            //
            int count = mContacts.length;
            for (int i = 0; i < count; i++) {
                if ((mContacts[i] != null) && (mContacts[i].mUID == deleted.mUID)) {
                    delIndex = i;
                    // The slot is nulled rather than removed so other contacts keep their
                    // positions and their entries stay valid.
                    mContacts[i] = null;
                    break;
                }
            }
            if (delIndex == -1) return; // no work to do
            
            // Now we know the contact to delete, copy
            // every index entry not referencing it to
            // make up the new array.
            //
            int[] index = mContactsIndex;
            count = index.length;
            int ptr = 0;
            int dest = 0;
            // Compacts in place, dropping both ints of every pair that points at the removed slot,
            // so dest stays even.
            while (ptr < count) {
                if ((index[ptr] & kIndexMask) != delIndex) {
                    index[dest++] = index[ptr++];
                    index[dest++] = index[ptr++];
                } else {
                    ptr += 2;
                    // skip contact, since it's nulled anyway
                }
            }
            int[] newIndex = new int[dest];
            System.arraycopy(index, 0, newIndex, 0, dest);
            mContactsIndex = newIndex;
            
            makeFirstLastIndices(); // rebuild first, last arrays:
                                    // this could be incremental if it
                                    // really matters.
        }
        fireOnChangedEvent();
    }
    
    /**
     * Indexing is queued on the worker thread as task code 2. The weak reference lets a contact
     * that is dropped before the task runs be collected.
     */
    void indexContactLater(ContactDataRecord added) {
        // queue an add task (2) for the worker thread
        ContactsTaskContainer task = new ContactsTaskContainer(
            2,
            new WeakReference(added),
            -1);
        ContactsWorkerThread.getInstance().queueTask(task);
    }
    
    void addContactToIndex(ContactDataRecord added) {
        if (mContactsIndex == null) return;         // no index yet, no work
        if (mIndexChanged) return;                  // existing index already bad, no work needed
        
        synchronized (mIndexLock) { try {
            int count;
            
            // 1. Do we have space in our
            // contacts array for the new one?
            //
            count = mContacts.length;
            int slot;
            // Positions must fit in kIndexMask, so at 2048 slots the array stops growing and a
            // null slot left by a removal is reused instead. If no slot is free, this falls back
            // to a full rebuild.
            if (count >= 2048) {
                // Try finding an open slot.
                //
                // Since they are short-lived,
                // there should be very few.
                //
                slot = 0;
                while (mContacts[slot] != null) {
                    slot++;
                    if (slot >= count) {
                        // array is full
                        Monitor.print(2, "Contacts: index builder bug; bailing and doing full build on contact add");
                        contactsChanged();      // set flag and trigger build
                        return;                 // ... and return
                    }
                }
            } else {
                // Grow array
                ContactDataRecord[] newContacts = new ContactDataRecord[count + 1];
                System.arraycopy(mContacts, 0, newContacts, 0, count);
                slot = count;
                mContacts = newContacts;
            }
            
            // 2. Construct new contact entry
            // indexes, and add it to our existing
            // array.
            //
            mContacts[slot] = added;
            Monitor.print(2, "==== adding entries for new contact at " + slot + "; current array length is " + mContacts.length + "; " + added.getDisplayNameFirst());
            int[] newEntries = getIndexEntriesForContact(added, slot);
            // With no entries hi is -2, and the sort does nothing.
            quicksort(newEntries, 0, newEntries.length-2);
            // An empty index needs no merge, because the new entries are already sorted.
            if (mContactsIndex.length == 0) {
                mContactsIndex = newEntries;
                makeFirstLastIndices();         // rebuild first, last arrays
                fireOnChangedEvent();
                return;                         // ... and return
            }
            
            // 3. Merge the new entries in, because
            // the array is already sorted.
            //
            if (newEntries.length == 0) return;
            
            int[] index = mContactsIndex;
            int[] dest;
            int destEnd;
            
            destEnd = index.length + newEntries.length;
            dest = new int[destEnd];
            int p1 = 0, p2 = 0;
            // Merges two sorted pair lists, putting existing entries first on ties. When either
            // side runs out, the rest of the other side is copied and the loop stops.
            for (int ptr = 0; ptr < destEnd; ptr += 2) {
                int o1Mask = index[p1];
                int o1Offset = index[p1+1];
                int o2Mask = newEntries[p2];
                int o2Offset = newEntries[p2+1];
      
                if (compare(o1Mask, o1Offset, o2Mask, o2Offset) <= 0) {
                    dest[ptr] = o1Mask;
                    dest[ptr+1] = o1Offset;
                    p1 += 2;
                    if (p1 == index.length) {
                        System.arraycopy(newEntries, p2, dest, ptr+2, newEntries.length-p2);
                        break;
                    }
                } else {
                    dest[ptr] = o2Mask;
                    dest[ptr+1] = o2Offset;
                    p2 += 2;
                    if (p2 == newEntries.length) {
                        System.arraycopy(index, p1, dest, ptr+2, index.length-p1);
                        break;
                    }
                }
            }
            mContactsIndex = dest;
            makeFirstLastIndices(); // rebuild first, last arrays
                                    // this could be incremental if it
                                    // really matters.
        } catch (Throwable t) {
            System.err.println("Contacts: exception encountered adding contact to index; rebuilding");
            Monitor.print(2, "adding contact to index", t);
            contactsChanged();      // set flag and trigger build
        } }
        fireOnChangedEvent();
    }
    
    private final Vector getAllContactsAsSearchResults(int category, boolean inPhoneBook)
    {
        Vector allContacts = mContactsV;
        int count = allContacts.size();
        
        Vector results = new Vector(count);
        
        // add results to vector, making ContactSearchResult objects
        ContactDataRecord c;
        for (int i = 0; i < count; i++) {
            c = (ContactDataRecord)allContacts.elementAt(i);

            if (c == null) continue;
                
            if (category != -2 && (c.getCategoryID() != category)) continue;    // -2: any category
                
            if (inPhoneBook && !(inPhoneBook && c.hasPhoneNumbers())) continue;
            
            ContactSearchResult r = new ContactSearchResult();
            r.mContact = c;
            r.mMatchingFields = 0;
            results.addElement(r);
        }

        return results;
    }

    /**
     * Returns one ContactSearchResult per contact with an indexed field that starts with key,
     * compared at primary strength only. searchFields of 0 means any field, category -2 means any
     * category, and inPhoneBook keeps only contacts with phone numbers. A null or empty key
     * returns every contact in mContactsV order with mMatchingFields 0, ignoring searchFields.
     */
    private final Vector findMatchesCore(String key, int searchFields, int category, boolean inPhoneBook)
    {
        // if there is no key, return all contacts
        if (key == null || key.length() == 0) {
            return getAllContactsAsSearchResults(category, inPhoneBook);
        }

        requestBuildIndex();
    
        byte[] keyBytes = key.getBytes();
        int keylen = keyBytes.length;
    
        Vector results = new Vector();
        
        synchronized (mIndexLock)
        {
        if (mContactsIndex == null) return results;
        
        int hits[],masks[];
        
        // mContacts is read once into a local. mIndexLock is held for the whole search.
        ContactDataRecord[] allContacts = mContacts;
        int hitCounter = 0;
        int contactCount = allContacts.length;
        masks = new int[contactCount];
        hits = new int[contactCount];
        
        try {
            int searchRangeStart = 0;
            int searchRangeAfterEnd = mContactsIndex.length/2;
            
            // first match and first difference from binary search
            int firstMatch = -1;
            // firstMatch ends as the leftmost matching pair, because every match moves the end
            // left past itself. veryFirstMatchFound keeps the first match seen and
            // firstUnmatchFound the last greater pair seen; together they bound the second search.
            int veryFirstMatchFound = -1;
            int firstUnmatchFound = searchRangeAfterEnd;
            
            // binary search for first match
            while (searchRangeStart != searchRangeAfterEnd)
            {
                // Start and end count pairs, not ints. Clearing the low bit of their sum gives
                // twice the middle pair number, which is that pair's int offset in mContactsIndex;
                // shifting right by one below turns it back into a pair number. For start 3 and
                // end 8 the sum 11 becomes 10, reading ints 10 and 11, and mid becomes pair 5.
                int mid = (searchRangeStart+searchRangeAfterEnd) & 0xfffffffe;    // note must keep even
                int nodeMask = mContactsIndex[mid];
                int nodeOffset = mContactsIndex[mid+1];
    
                ContactDataRecord candidate = allContacts[nodeMask & kIndexMask];
                int cmp = mCollator.comparePrefix(
                    candidate.mData, nodeOffset, candidate.getStrLenAtOffset(nodeOffset),
                    keyBytes, 0, keylen, 
                    mSearchStrength);
            
                mid >>= 1;
                if (cmp < 0)                // if node key < search key
                {
                    searchRangeStart = mid + 1; //then look to the right
                }
                else if (cmp > 0)
                {
                    searchRangeAfterEnd = mid;  // look to left including this item
                    firstUnmatchFound = mid;    // record last unmatch for later
                }
                else// (cmp == 0)
                {
                    searchRangeAfterEnd = mid;  // look to left not including this, as it matches
                    firstMatch = mid;        // update to note closest match so far
                    if (veryFirstMatchFound < 0) veryFirstMatchFound = mid;
                }
            } 
            
            // if there was a first match, look for the range of the last
            if (veryFirstMatchFound >= 0)
            {
                // .. search forward for first unmatch, binary search
                searchRangeStart = veryFirstMatchFound;
                searchRangeAfterEnd = firstUnmatchFound; 
            
                // The second search finds the first pair after the matches. It relies on matching
                // entries being contiguous in the sorted index, so everything from
                // veryFirstMatchFound on matches until the first greater pair. On exit
                // searchRangeAfterEnd is that pair number, and firstMatch up to it is exactly the
                // matching range.
                while (searchRangeStart < searchRangeAfterEnd)
                {
                    int mid = (searchRangeStart+searchRangeAfterEnd) & 0xfffffffe;    // note must keep even
                    int nodeMask = mContactsIndex[mid];
                    int nodeOffset = mContactsIndex[mid+1];
            
                    ContactDataRecord candidate = allContacts[nodeMask & kIndexMask];
                    int cmp = mCollator.comparePrefix(
                        candidate.mData, nodeOffset, candidate.getStrLenAtOffset(nodeOffset),
                        keyBytes, 0, keylen, 
                        mSearchStrength);
                        
                    mid >>= 1;
                    if (cmp <= 0)                // if node key <= search key
                    {
                        searchRangeStart =  mid + 1;  //then look right, not including this guy
                    }
                    else if (cmp > 0)
                    {
                        searchRangeAfterEnd = mid;  // look to left including this item
                    }
                }
                
                for (int i = firstMatch; i < searchRangeAfterEnd; i++)
                {    
                    int ptr = i*2;
                    int nodeMask = mContactsIndex[ptr];
                    
                    // filter out by category
                    int nodeIndex = nodeMask & kIndexMask;
                    ContactDataRecord c = allContacts[nodeIndex];
                    
                    // only check search fields if they have been specified,
                    // otherwise ignore them
                    if (searchFields != 0 && (nodeMask & searchFields) == 0) continue;
                    
                    if (category != -2 &&                   // -2: any category
                        (c.getCategoryID() != category)) continue;
                    
                    if (inPhoneBook && !(inPhoneBook && c.hasPhoneNumbers())) continue;
                    
                    // do we have the result already?
                    if (masks[nodeIndex] != 0)            // old hit, add new field to existing hit's field list
                    {
                        masks[nodeIndex] |= nodeMask;
                    }
                    else                                // new hit, add to hits list
                    {
                        masks[nodeIndex] = nodeMask;
                        hits[hitCounter++] = nodeIndex;
                    }
                }
            }
        } catch (Throwable t) {
            // A failure while reading the index is logged and marks it for rebuilding. Hits found
            // before the failure are still returned.
            System.err.println("Contacts: exception encountered searching index; rebuilding");
            Monitor.print(2, "searching index", t);
            contactsChanged();      // set flag and trigger build
        }
            
        // Favorites handling: if nicknames are searched (0x2000),
        // also match favorites by their nickname.
        //
        if (((searchFields & 0x2000) != 0) && (Contacts.sFavoritesManager != null)) {
            Favorite fave;
            
            Favorite[] faves = Contacts.sFavoritesManager.getAllFavorites();
            int count = faves.length;
            for (int i = 0; i < count; i++)
            {
                fave = faves[i];
                byte[] nick = fave.getNickname().getBytes();

                // blank nicknames are tolerated, just don't test them
                if (nick == null || nick.length == 0) continue;

                int cmp = mCollator.comparePrefix(
                    nick, 0, nick.length,
                    keyBytes, 0, keylen,
                    mSearchStrength);

                if (cmp == 0)
                {
                    Contact favCon = fave.getContact();
                    if (favCon != null && favCon instanceof ContactDataRecord) {
                        int nodeIndex = getContactIndex((ContactDataRecord)favCon);
                        if (nodeIndex == -1) continue;
                        // A contact is added to hits only on first sight, so one already hit
                        // through the index is not listed twice.
                        if (masks[nodeIndex] == 0) hits[hitCounter++] = nodeIndex;
                        masks[nodeIndex] |= 0x2000;
                    }
                }
            }
        }
        
        mergesortHits(hits, hitCounter);
        
        // add results to vector, making ContactSearchResult objects
        for (int i = 0; i < hitCounter; i++) {
            ContactSearchResult r = new ContactSearchResult();
            r.mContact = allContacts[hits[i]];
            r.mMatchingFields = masks[hits[i]] & ~kIndexMask;
            results.addElement(r);
        }
    
        return results;
        }   // synchronized (mIndexLock)
    }
    
    // mutex: mContacts, mContactsIndex
    private final void buildIndex()
    {
        // Runs from requestBuildIndex with mIndexLock held. mContacts is replaced by a fresh copy
        // of mContactsV, so positions become 0 to size - 1 with no null slots.
        ContactDataRecord c;

        // Tell everyone what we're doing
        fireOnSortStartEvents();
        
        // Copy current array of contacts.  This ensures we
        // are using the same ordering in the array.
        int contactCount = mContactsV.size();
        mContacts = new ContactDataRecord[contactCount];
        mContactsV.copyInto(mContacts);
        
        // Aggregate index entries for ugly buffer.  Giving a good
        // initial array size is critical for performance, otherwise
        // we'll spend a lot of time reallocing.
        //
        int[] index = new int[2*contactCount*19];
        int count = 0;
        for (int i = 0; i < contactCount; i++) {
            c = mContacts[i];
            int[] additional = getIndexEntriesForContact(c, i);
            System.arraycopy(additional, 0, index, count, additional.length);
            count += additional.length;
        }
        mContactsIndex = new int[count];
        System.arraycopy(index, 0, mContactsIndex, 0, count);
        
        Monitor.print("--- Built index for "+mContacts.length+" contacts: " + (mContactsIndex.length/2) + " entries");

        // Sort index.
        //
        sortIndex();
        
        // Tell everyone we've finished
        fireOnSortFinishedEvents();
    }
    
    private final int[] getIndexEntriesForContact(ContactDataRecord c, int i)
    {
        int offset;
        byte[] data;
        int index[] = new int[45];
        int count = 0;
    
        // create index entries for each non-empty field

        data = c.mData;
        
        // first name
        offset = c.getMatchFieldOffset(0x800);
        // The two bytes before a field's text hold its length. Empty names, empty nicknames and an
        // empty 0x4000 field get no entry.
        if (/* len = */ ByteArray.readShort(data, offset - 2) != 0) { // get len from short before string
            index[count++] = i | 0x800;
            index[count++] = offset;
        }
    
        // last name
        offset = c.getMatchFieldOffset(0x1000);
        if (/* len = */ ByteArray.readShort(data, offset - 2) != 0) {
            index[count++] = i | 0x1000;
            index[count++] = offset;
        }
        
        // nickname
        offset = c.getMatchFieldOffset(0x2000);
        if (/* len = */ ByteArray.readShort(data, offset - 2) != 0) {
            index[count++] = i | 0x2000;
            index[count++] = offset;
        }

        offset = c.getMatchFieldOffset(0x4000);
        if (/* len = */ ByteArray.readShort(data, offset - 2) != 0) {
            index[count++] = i | 0x4000;
            index[count++] = offset;
        }
        
        int itemCount;
        int field;

        // emails
        itemCount = c.getEmailCount();
        field = 0x8000;
        // Email and phone entries are added without a length check, one bit per item. The second
        // email gets 0x10000 and the third phone 0x400000.
        for (int j = 0; j < itemCount; j++) {
            index[count++] = i | field;
            index[count++] = c.getMatchFieldOffset(field);
            field *= 2;
        }

        // phone numbers
        itemCount = c.getPhoneCount();
        field = 0x100000;
        for (int j = 0; j < itemCount; j++) {
            index[count++] = i | field;
            index[count++] = c.getMatchFieldOffset(field);
            field *= 2;
        }
    
        int[] entries = new int[count];
        System.arraycopy(index, 0, entries, 0, count);
        return entries;
    }
    
    // mutex: mIndexLock
    private final int compare(int lMask, int lOffset, int rMask, int rOffset)
    {
        // The lower bits of the mask
        // are an index into the contacts
        // array for the current contact.
        //
        ContactDataRecord lc = mContacts[lMask & kIndexMask];
        ContactDataRecord rc = mContacts[rMask & kIndexMask];
        
        return mCollator.compare(
            lc.mData, lOffset, ByteArray.readShort(lc.mData, lOffset - 2),
            rc.mData, rOffset, ByteArray.readShort(rc.mData, rOffset - 2),
            mSortStrength);
    }
    
    // mutex: mIndexLock, (mContactsIndex)
    private final void sortIndex() {
        if ((mContactsIndex == null) || (mContactsIndex.length <= 1)) return;
        
        int time = Hardware.getSystemTime();
        quicksort(mContactsIndex, 0, mContactsIndex.length-2);
        Monitor.print("--- quicksort index time: "+(Hardware.getSystemTime()-time)+" ms");

        makeFirstLastIndices(); // make arrays to sort by first, last name
    }
    
    /**
     * Because the index is sorted by text, the order in which first-name (or last-name) entries
     * appear gives each contact's rank in that name order. A contact with no such entry keeps rank
     * 0. The arrays are sized to mContacts, null slots included, and must be remade after any
     * change to mContactsIndex.
     */
    private final void makeFirstLastIndices() {
        // Now all entries in our ugly array are sorted by match
        // field in alphabetical order.  Set up the first/last index
        // so later we can sort by name in the "human" order.  This
        // will have to be re-made whenever we change the entries in
        // the list.
        //
        short[] firstIndices = new short[mContacts.length];
        short[] lastIndices = new short[mContacts.length];

        int[] index = mContactsIndex;
        int count = index.length;
        int t;
        short firstCounter = 0, lastCounter = 0;    

        // now, pick out the names
        for (int i = 0; i < count; i+=2) {

            t = index[i];
            if ((t & 0x800) != 0) {                 // first name
                firstIndices[t & kIndexMask] = firstCounter++;
            } else if ((t & 0x1000) != 0) {         // last name
                lastIndices[t & kIndexMask] = lastCounter++;
            }
        }
        
        mContactFirstNameIndices = firstIndices;
        mContactLastNameIndices = lastIndices;
    }

    /** Sorts the index pairs inside entries, from lo to hi inclusive (both even),
    by collated field text.  Quicksort with the last entry as pivot; short ranges
    use insertion sort. */
    private final void quicksort(int[] entries, int lo, int hi) {
        ContactDataRecord[] contacts = mContacts;
        int collStrength = mSortStrength;

        // At the top of every pass i equals lo - 2. The partition leaves the pivot at i, and lo
        // then moves to i + 2.
        int i = lo - 2;

        for (;;) {
            int j;
            int vMask;
            int vOffset;
            byte[] vData;
            int vLen;

            // 1. special case in which range is very short
            //    insertion is fine because it's so short
            if (lo + 16 > hi) {
                for (i = lo+2; i <= hi; i+=2) { 
                    vMask = entries[i];
                    vOffset = entries[i+1];

                    vData = contacts[vMask & kIndexMask].mData;
                    vLen = ByteArray.readShort(vData, vOffset - 2);
                        
                    j = i;
                    while (true) {
                        j -= 2;
                        if (j < lo) break;
                        
                        int rMask = entries[j];
                        int rOffset = entries[j+1];
                        byte[] rData = contacts[rMask & kIndexMask].mData;
                        
                        // insert key in proper place (j + 2)
                        if (mCollator.compare(rData, rOffset, ByteArray.readShort(rData, rOffset - 2),
                            vData, vOffset, vLen,
                            collStrength) <= 0) break;
                        
                        // shift up
                        entries[j+2] = rMask;
                        entries[j+3] = rOffset;
                    }
                
                    entries[j + 2] = vMask;
                    entries[j + 3] = vOffset;
                }
                return;
            }

            // 2. partition around the last entry
            j = hi;
            vMask = entries[j];
            vOffset = entries[j+1];
            vData = contacts[vMask & kIndexMask].mData;
            int pivotLen = 0;
            if (vOffset >= 2) {
                pivotLen = ByteArray.readShort(vData, vOffset - 2);
            }
            vLen = pivotLen;
            
            for (;;) {
                i += 2;
                if (i >= j) break;
                int rMask = entries[i], rOffset = entries[i+1];
                byte[] rData = contacts[rMask & kIndexMask].mData;
                
                if (mCollator.compare(
                    rData, rOffset, ByteArray.readShort(rData, rOffset - 2),
                    vData, vOffset, vLen,
                    collStrength) < 0) continue;

                // move the larger entry into the hole at j
                entries[j] = rMask;
                entries[j+1] = rOffset;
                do {
                    j -= 2;
                    if (i >= j) break;
                    rMask = entries[j];
                    rOffset = entries[j+1];
                    rData = contacts[rMask & kIndexMask].mData;
                } while (mCollator.compare(
                    rData, rOffset, ByteArray.readShort(rData, rOffset - 2),
                    vData, vOffset, vLen,
                    collStrength) > 0);
                if (i >= j) break;

                // move the smaller entry into the hole at i
                entries[i] = rMask;
                entries[i+1] = rOffset;
            }
            // pivot goes into the final hole
            entries[i] = vMask;
            entries[i + 1] = vOffset;

            // Only the lower part recurses. The upper part is sorted by the next pass of the loop,
            // with lo moved past the pivot.
            if (i - 2 > lo) quicksort(entries, lo, i-2);
            if (hi <= i + 2) return;
            // sort the upper part in the next pass instead of recursing
            lo = i + 2;
        }
    }
    
    /**
     * Sorts the first len entries of a, which are contact positions, by the rank array for the
     * current sort type. The order is descending when mSortOrder is nonzero.
     */
    private final void mergesortHits(int[] a, int len)
    {
        short[] index;

        if (Contacts.mMe.mSortType == 0)    // 0: sort by first name
            index = mContactFirstNameIndices;
        else
            index = mContactLastNameIndices;

        // Without rank arrays the hits stay in the order they were found.
        if (index == null) return; // return if no index (increm. search just getting started)

        // need a temp array
        int[] copy = new int[len];
        // copy and a start with identical contents, which mergesortHitsCore requires.
        System.arraycopy(a, 0, copy, 0, len);
        
        short[] names = index;
        boolean reverse;
        if (Contacts.mMe.mSortOrder == 0)
            reverse = false;
        else
        reverse = true;
        
        mergesortHitsCore(copy, 0, a, 0, len, names, reverse);
    }
    /**
     * On entry src and dest hold the same values over the range, and the sorted result ends up in
     * dest. Each half is sorted into src, using dest as scratch, then merged back into dest. Short
     * ranges are insertion sorted in place in dest. Ties keep their earlier order in both paths.
     */
    private final void mergesortHitsCore(int[] src, int srcOffset, int[] dest, int destOffset, int len,
        short[] index, boolean reverse)
    {
        // do iterative insertion on small arrays.
        if (len < 8) {
            for (int i=1; i<len; i++) {
                int k, j;
                for (j=i, k=i+destOffset; 
                (j>0) && !(reverse ? (index[dest[k]] <= index[dest[(k-1)]]) : (index[dest[(k-1)]] <= index[dest[k]])); 
                j--,k--) {
                    int tmp = dest[k];
                    dest[k] = dest[(k-1)];
                    dest[(k-1)] = tmp;
                }
            }
            return;
        }
        
        int firstHalfLen = len / 2;
        int secondHalfLen = len - firstHalfLen;
        int src2ndHalfOffset = srcOffset + firstHalfLen;

        int o1, o2;

        // src and dest are swapped here so the sorted halves land in src, ready to be merged into
        // dest.
        mergesortHitsCore(dest, destOffset, src, srcOffset, firstHalfLen, index, reverse);
        mergesortHitsCore(dest, destOffset+firstHalfLen, src, src2ndHalfOffset, secondHalfLen, index, reverse);

        // if already sorted, ignore and copy
        if (reverse ? (index[src[src2ndHalfOffset]] <= index[src[src2ndHalfOffset-1]]) : (index[src[src2ndHalfOffset-1]] <= index[src[src2ndHalfOffset]]) ) {
            System.arraycopy(src, srcOffset, dest, destOffset, len);
            return;
        }
        
        int p1 = 0;
        int p2 = firstHalfLen;
        int endOffset = destOffset + len;
        for (int i=destOffset; i<endOffset; i++) {
            o1 = src[srcOffset+p1];
            o2 = src[srcOffset+p2];
            if (reverse ? (index[o2] <= index[o1]) : (index[o1] <= index[o2])) {
                dest[i] = src[srcOffset+p1];
                if (++p1 == firstHalfLen) {
                    System.arraycopy(src, srcOffset+p2, dest, i+1, (len-p2)); 
                    return;
                }
            } else {
                dest[i] = src[srcOffset+p2];
                if (++p2 == len) {
                    System.arraycopy(src, srcOffset+p1, dest, i+1, (firstHalfLen-p1)); 
                    return;
                }
            }
        }

    }
    
    // restore contacts from the contacts data store
    // mutex: mTrashV, mContactsV, local object store
    // returns true if restore succeeds OK
    final boolean restore()
    {
        // Loads every record into mContactsV or mTrashV, then sorts both once. Returns false if
        // any record throws, but records added before the failure stay in the vectors.
        boolean result = false;
        int count = Contacts.mMe.mContactsDB.getRecordCount();
        Monitor.print("ContactsManager.restore : DataStore record count = " + count + " contacts");
        Vector itemsToAdd = new Vector(count);
    
        try
        {
            ContactDataRecord item;
            
            synchronized(this)
            {
                for (int i = 0; i < count; i++)
                {
                    item = new ContactDataRecord(i);
                    if (item != null)
                    {
                        // SIM contacts go back to the SIM list, as contactAdded files them
                        if (item.isSIM()) mSIMV.addElement(item);
                        else if (item.isTrash()) mTrashV.addElement(item);
                        else mContactsV.addElement(item);
                        itemsToAdd.addElement(item);
                        
                        // Only the first record marked as mine becomes the user's own contact.
                        if (item.isMine() && Contacts.mMe.getMyContact() == null)
                            Contacts.mMe.setMyContact(item);
                    }
                }
                
                Collections.sort(mTrashV, Contacts.mComparator);
                Collections.sort(mContactsV, Contacts.mComparator);
                Collections.sort(mSIMV, Contacts.mComparator);
                Contacts.mMe.mObjectStore.setObjects(itemsToAdd); // points objects at object store
            }
            Monitor.print("ContactsManager.restore() restored " + count + " contacts");
            
            result = true;
        }
        catch (Throwable t)
        {
            // failure.  ouch.
            Monitor.print("ContactsManager.restore() caught exception " + t);
            t.printStackTrace();
        }
        
        return result;
    }
    
    // mutex: mContactsV
    final int getContactCount()
    {
        synchronized(mContactsV) {
            return mContactsV.size();
        }
    }
    
    // mutex: mTrashV
    final int getTrashCount()
    {
        synchronized(mTrashV) {
            return mTrashV.size();
        }
    }
    
    // mutex: mSIMV
    final int getSIMContactCount()
    {
        synchronized(mSIMV) {
            return mSIMV.size();
        }
    }
    
    // mutex: mContactsV, mTrashV, mSIMV
    final void sortChanged() {
        synchronized(mContactsV) {
            Collections.sort(mContactsV, Contacts.mComparator);
        }
        synchronized(mTrashV) {
            Collections.sort(mTrashV, Contacts.mComparator);
        }
        synchronized(mSIMV) {
            Collections.sort(mSIMV, Contacts.mComparator);
        }
    }
    
    // mutex: mContactsV
    final void replaceAllContacts(Vector newList) {
        DataStore db = Contacts.mMe.mContactsDB;

        mContactsV.removeAllElements();
        mTrashV.removeAllElements();
        db.removeAllRecords();
        
        int count = newList.size();
        ContactDataRecord item;
        
        for (int i=0; i<count; i++)
        {
            item = (ContactDataRecord)newList.elementAt(i);
            
            if (item.isTrash()) {
                VectorUtils.insertSorted(mTrashV, item, Contacts.mComparator);
            } else {
                VectorUtils.insertSorted(mContactsV, item, Contacts.mComparator);
            }
            // Each record's data store number comes from addRecord, in the order of newList.
            item.setIndex(db.addRecord(item.getRecord().mData, 0, item.mUID));
        }
        contactsChanged();
    }
    
    // mutex: mContactsV, mTrashV
    final void deleteAllContacts() {
        mContactsV.removeAllElements();
        mTrashV.removeAllElements();
        mSIMV.removeAllElements();
        Contacts.mMe.mContactsDB.removeAllRecords();
        contactsChanged();
    }

    // mutex: mSIMV
    final void deleteAllSIMContacts()
    {
        mSIMV.removeAllElements();
        contactsChanged();
    }
    
    // mutex: mContactsV, mSIMV, mTrashV
    final void contactAdded(ContactDataRecord item)
    {
        Vector list;
        if (item.isSIM()) list = mSIMV;
        else if (item.isTrash()) list = mTrashV;
        else list = mContactsV;
            
        synchronized(list) {
            VectorUtils.insertSorted(list, item, Contacts.mComparator);
        }
        // Trash contacts are never indexed.
        if (!item.isTrash()) 
            indexContactLater(item);
    }

    // mutex: mContactsV, mTrashV
    final void contactChangedNetwork(ContactDataRecord item)
    {
        // get right one (trash or normal)
        int token = item.getIdentifierToken();
        ContactDataRecord changedItem = (ContactDataRecord) getContactByToken(token, false);
    
        if (changedItem != null) VectorUtils.eqRemoveElement(mContactsV, changedItem);
        else
        {
            changedItem = (ContactDataRecord) getContactByToken(token, true);
            if (changedItem != null) VectorUtils.eqRemoveElement(mTrashV, changedItem);
        }
        if (changedItem != null)
        {
            // The item comes out of its vector before its data changes and goes back in
            // afterwards, because its place in comparator order may change.
            changedItem.makeDefaultInfoStrings();
            // Removing the contact from the index and adding it back keeps its entries in line
            // with its current data. Trash contacts are only removed.
            removeContactFromIndex(changedItem);
            if (changedItem.isTrash()) VectorUtils.insertSorted(mTrashV,changedItem,Contacts.mComparator);
            else 
            {
                VectorUtils.insertSorted(mContactsV,changedItem,Contacts.mComparator);
                addContactToIndex(changedItem);
            }
        }
    }

    // mutex: mContactsV, mTrashV
    final ContactDataRecord contactChangedLocal(MutableContact edited)
    {
        // get right one (trash or normal)
        int theUID = edited.mUID;
    
        ContactDataRecord changedItem = getContactByID(theUID, false);
        if (changedItem != null) VectorUtils.eqRemoveElement(mContactsV, changedItem);
        else
        {
            changedItem = getContactByID(theUID, true);
            if (changedItem != null) VectorUtils.eqRemoveElement(mTrashV, changedItem);
        }
        if (changedItem != null)
        {
            changedItem.updateFromMutableContact(edited);
            removeContactFromIndex(changedItem);
            if (changedItem.isTrash()) VectorUtils.insertSorted(mTrashV,changedItem,Contacts.mComparator);
            else 
            {
                VectorUtils.insertSorted(mContactsV,changedItem,Contacts.mComparator);
                addContactToIndex(changedItem);
            }
        }
        
        return changedItem;
    }
    
    // mutex: none
    final ContactDataRecord contactFlagsChangedLocal(MutableContact edited)
    {
        int theUID = edited.mUID;
    
        ContactDataRecord changedItem = getContactByID(theUID, false);
        changedItem.updateFromMutableContact(edited);
        return changedItem;
    }
    
    // mutex: mSIMV, mTrashV, mContactsV
    final void contactDeleted(ContactDataRecord item)
    {
        int index;
        
        // if SIM, only remove from SIM list
        if (item.isSIM()) {
            index = mSIMV.indexOf(item);
            if (index != -1) {
                mSIMV.removeElementAt(index);
                removeContactFromIndex(item);
                removeContactFromDB(item);
            }
            return;
        }
        
        // Trash contacts have no index entries, so only their data store record is removed.
        index = mTrashV.indexOf(item);
        if (index != -1)
        {
            mTrashV.removeElementAt(index);
            removeContactFromDB(item);
        }
        else
        {
            index = mContactsV.indexOf(item);
            if (index != -1)
            {
                mContactsV.removeElementAt(index);
                removeContactFromIndex(item);
                removeContactFromDB(item);
            }
        }
        // Observers are notified even when the item was found in no list.
        item.notifyObservers(2);    // 2: deleted
    }
    
    // mutex: mContactsV, mTrashV
    final void contactTrashStatusChangedNetwork(ContactDataRecord item, boolean isNowTrash)
    {
        int theUID = item.mUID;
        ContactDataRecord changedItem;
    
        if (isNowTrash)
        {
            changedItem = getContactByID(theUID, false);
            if (changedItem != null)
            {
                VectorUtils.eqRemoveElement(mContactsV, changedItem);
                changedItem.setIsTrash(true);
                VectorUtils.insertSorted(mTrashV, changedItem, Contacts.mComparator);
                removeContactFromIndex(item);
            }
        }
        else
        {
            changedItem = getContactByID(theUID, true);
            
            if (changedItem != null)
            {
                VectorUtils.eqRemoveElement(mTrashV, changedItem);
                changedItem.setIsTrash(false);
                VectorUtils.insertSorted(mContactsV, changedItem, Contacts.mComparator);
                indexContactLater(changedItem);
            }
        }
    }
    
    // mutex: mContactsV, mTrashV
    final void contactTrashStatusChangedLocal(ContactDataRecord item, boolean isNowTrash)
    {
        if (isNowTrash)
        {
            VectorUtils.eqRemoveElement(mContactsV, item);
            VectorUtils.insertSorted(mTrashV, item, Contacts.mComparator);
            removeContactFromIndex(item);
        }
        else
        {
            VectorUtils.eqRemoveElement(mTrashV, item);
            VectorUtils.insertSorted(mContactsV, item, Contacts.mComparator);
            indexContactLater(item);
            }
    }
    
    // mutex: mContactsV, mTrashV, DB
    private final void removeContactFromDB(ContactDataRecord item)
    {
        removeContactFromDB(item.getIndex());
    }

    /**
     * Data store record numbers close up after a removal, so every contact in mContactsV,
     * mTrashV and mSIMV whose record number is at or above oldIndex is decremented.
     */
    protected final void removeContactFromDB(int oldIndex)
    {
        Monitor.print("contacts: removing datastore for " + oldIndex);
        
        Contacts.mMe.mContactsDB.removeRecord(oldIndex);
        
        // shift down the record indices at or after the removed one
        
        ContactDataRecord item;
        synchronized(mContactsV)
        {
            int count = mContactsV.size();
            for (int i = 0; i < count; i++)
            {
                item = (ContactDataRecord) mContactsV.elementAt(i);
                if (item.getIndex() >= oldIndex) item.decrementIndex();
            }
        }
        synchronized(mTrashV)
        {
            int count = mTrashV.size();
            for (int i = 0; i < count; i++)
            {
                item = (ContactDataRecord) mTrashV.elementAt(i);
                if (item.getIndex() >= oldIndex) item.decrementIndex();
            }
        }
        synchronized(mSIMV)
        {
            int count = mSIMV.size();
            for (int i = 0; i < count; i++)
            {
                item = (ContactDataRecord) mSIMV.elementAt(i);
                if (item.getIndex() >= oldIndex) item.decrementIndex();
            }
        }
    }
    
    // mutex:  mTrash, DB
    final void trashEmptied()
    {
        ContactDataRecord item;
        int count = mTrashV.size();
    
        Contacts.mMe.mObjectStore.removeObjects(mTrashV);
    
        // Each item's record number is read after earlier removals have already shifted it, so
        // every pass removes the intended record.
        for (int i = 0; i < count; i++)
        {
            item = (ContactDataRecord) mTrashV.elementAt(i);
            removeContactFromDB(item);
        }
    
        mTrashV.removeAllElements();
    }
    

    // mutex: mTrashV, mContactsV
    public Contact getContactByToken(int token, boolean lookInTrash)
    {
        ContactDataRecord c;
        int count;
    
        if (lookInTrash)
        {
            count = mTrashV.size();
            for (int i = 0; i < count; i++)
            {
                c = (ContactDataRecord) mTrashV.elementAt(i);
                if (c.getIdentifierToken() == token) return c;
            }
        }
        
        count = mContactsV.size();
        for (int i = 0; i < count; i++)
        {
            c = (ContactDataRecord) mContactsV.elementAt(i);
            if (c.getIdentifierToken() == token) return c;
        }
        
        return null;
    }
    
    protected ContactDataRecord getContactByID(int id, boolean lookInTrash)
    {
        ContactDataRecord c;
        int count;
    
        if (lookInTrash)
        {
            count = mTrashV.size();
            for (int i = 0; i < count; i++)
            {
                c = (ContactDataRecord) mTrashV.elementAt(i);
                if (c.getUID() == id) return c;
            }
        }
        
        count = mContactsV.size();
        for (int i = 0; i < count; i++)
        {
            c = (ContactDataRecord) mContactsV.elementAt(i);
            if (c.getUID() == id) return c;
        }
        
        return null;
    }
    
    // linear scan of the contacts array for the contact's position
    private final int getContactIndex(ContactDataRecord c)
    {
        ContactDataRecord[] list = mContacts;
        int count = list.length;
        for (int i=0; i<count; i++)
        {
            if (c == list[i]) return i;
        }
        return -1;
    }
}
