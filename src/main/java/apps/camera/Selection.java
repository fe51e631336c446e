/*
 * A single shared set of selected photo records that remembers the order of selection and a
 * running total of their raw bitmap sizes. The Hashtable maps each record to a selection sequence
 * number. The add and remove methods change the table and the byte total while holding the table's
 * lock, then notify observers outside that lock, and only when something actually changed.
 * Observers are held through weak references and are pruned as they are found dead.
 * getSortedElements orders records with this class's own compare.
 */
package apps.camera;

import danger.app.Listener;
import danger.app.PhotoRecord;
import danger.util.VectorUtils;

import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class Selection implements CameraProCommands, Comparator
{
	private static Selection sInstance;
	private Hashtable	mHash;
	/**
	 * Only ever increases: removals and removeAllElements never reset it, so later selections
	 * always sort after earlier ones.
	 */
	private int			mSelectionOrder;
	/**
	 * Sum of getRawBitmapDataSize over the records as they were added.
	 */
	private int			mByteCount;
	private Vector		mObservers;
	
	static final synchronized Selection getInstance()
	{
		if (sInstance == null) {
			sInstance = new Selection();
		}
		return sInstance;
	}
	
	public final int size()
	{
		synchronized (mHash) {
			return mHash.size();	
		}
	}
	
	/**
	 * Records are ordered by sequence number. A record missing from the table sorts before one
	 * that is present, and two missing records compare equal.
	 */
	public final int compare(Object obj1, Object obj2)
	{
		PhotoRecord record1 = (PhotoRecord)obj1;
		PhotoRecord record2 = (PhotoRecord)obj2;
		Integer order1 = (Integer)mHash.get(record1);
		Integer order2 = (Integer)mHash.get(record2);
		int retVal = 0;
		if (order1 != null && order2 != null) {
			retVal = order1.compareTo(order2);
		} else if (order1 != null) {
			retVal = 1;
		} else if (order2 != null) {
			retVal = -1;
		}
		return retVal;
	}

	/**
	 * Insertion-sorts the keys while holding the lock: records numbered 5, 2 and 9 come out as 2,
	 * 5, 9.
	 */
	public final Vector getSortedElements()
	{
		Vector v = new Vector();
		synchronized (mHash) {
			Enumeration enm = mHash.keys();
			PhotoRecord r;
		 	while (enm.hasMoreElements()) {
		 		r = (PhotoRecord)enm.nextElement();
		 		VectorUtils.insertSorted(v, r, this);
		 	}
		 	return v;
		}
	}
	
	public final boolean contains(PhotoRecord record)
	{
		synchronized (mHash) {
			return mHash.containsKey(record);
		}
	}
	
	public final void addElement(PhotoRecord record)
	{
		boolean recordIsInHash = false;
		synchronized (mHash) {
			recordIsInHash = mHash.containsKey(record);
			if (recordIsInHash == false) {
				// The pre-increment makes the first selection number 1. Adding a record that is
				// already present neither renumbers it nor counts its bytes twice.
				mHash.put(record, new Integer(++mSelectionOrder));
				mByteCount += record.getRawBitmapDataSize();
			}
		}

		if (recordIsInHash == false) {
			notifyObservers(kCmd_SelectionListUpdated, kWhat_RecordAdded, 0, record);
		}
	}

	/**
	 * Sends one notification listing only the newly added records, and none if the vector is empty
	 * or every record was already selected.
	 */
	public final void addElements(Vector records)
	{
		Vector recordsAdded = new Vector();
		synchronized (mHash) {
			int len = records.size();
			PhotoRecord record;
			boolean recordIsInHash = false;
			for (int i = 0; i < len; i++) {
				record = (PhotoRecord)records.elementAt(i);
				recordIsInHash = mHash.containsKey(record);
				if (recordIsInHash == false) {
					mHash.put(record, new Integer(++mSelectionOrder));
					mByteCount += record.getRawBitmapDataSize();
					recordsAdded.addElement(record);
				}
	 		}
		}
		
		if (recordsAdded.size() > 0) {
			notifyObservers(kCmd_SelectionListUpdated, kWhat_RecordsAdded, 0, recordsAdded);
		}
	}
	
	public final void removeElement(PhotoRecord record)
	{
		boolean recordIsInHash = false;
		synchronized (mHash) {
			recordIsInHash = mHash.containsKey(record);
			if (recordIsInHash) {
				mHash.remove(record);
				// The subtraction is clamped so the total stays at or above zero.
				mByteCount = Math.max(mByteCount - record.getRawBitmapDataSize(), 0);	
			}
		}
		
		if (recordIsInHash) {
			notifyObservers(kCmd_SelectionListUpdated, kWhat_RecordRemoved, 0, record);
		}
	}
	
	public final void removeElements(Vector records)
	{
		Vector recordsRemoved = new Vector();
		synchronized (mHash) {
			int len = records.size();
			PhotoRecord record;
			boolean recordIsInHash;
			for (int i = 0; i < len; i++) {
				record = (PhotoRecord)records.elementAt(i);
				recordIsInHash = mHash.containsKey(record);
				if (recordIsInHash) {
					mHash.remove(record);
					mByteCount = Math.max(mByteCount - record.getRawBitmapDataSize(), 0);
					recordsRemoved.addElement(record);
				}
	 		}
		}
		
		if (recordsRemoved.size() > 0) {
			notifyObservers(kCmd_SelectionListUpdated, kWhat_RecordsRemoved, 0, recordsRemoved);
		}
	}
	
	public final void removeAllElements()
	{
		boolean hashContainedRecords = false;
		synchronized (mHash) {
			if (mHash.size() > 0) hashContainedRecords = true;
			// The byte total is reset but mSelectionOrder is not. The clear notification is sent
			// only if the table held records.
			mHash.clear();
			mByteCount = 0;
	 	}
	 	if (hashContainedRecords) {
	 		notifyObservers(kCmd_SelectionListUpdated, kWhat_ListCleared, 0, null);
	 	}
	}
	
	public final void addObserver(Listener listener)
	{
		synchronized (mObservers) {
			// Weak references keep registration from holding a listener alive. Adding the same
			// listener twice gives it duplicate events.
			mObservers.addElement(new WeakReference(listener));
		}
	}
	
	public final void removeObserver(Listener listener)
	{
		synchronized (mObservers) {
			WeakReference ref;
			Object referant;
			int i;
			// Removes every entry for this listener, duplicates included, and leaves dead entries
			// for notifyObservers to prune.
			int len = mObservers.size() - 1;			// reverse iteration allows us to safely remove
			for (i = len; i >= 0; i--) {
				ref = (WeakReference)mObservers.elementAt(i);
				referant = ref.get();
				if (listener == referant) {
					mObservers.removeElementAt(i);
				}
			}
		}
	}
	
	final int getByteCount()
	{
		return mByteCount;
	}
	
	private final void notifyObservers(int type, int what, int data, Object argument)
	{
		synchronized (mObservers) {
			WeakReference ref;
			Object referant;
			int i;
			// Listeners are called while the observer lock is held.
			int len = mObservers.size();
			for (i = 0; i < len; i++) {
				ref = (WeakReference)mObservers.elementAt(i);
				referant = ref.get();
				if (referant != null) {
					((Listener)referant).sendEvent(type, what, data, argument);	
				} else {		// owner has gone away, prune it and stay on this index
					mObservers.removeElementAt(i);
					// Reducing len and i keeps the loop on the entry that shifted into slot i
					// after the removal.
					len--;
					i--;
				}
			}
		}
	}
	
	private Selection()
	{
		mHash = new Hashtable();
		mObservers = new Vector();
		mSelectionOrder = 0;
	}
}
