package apps.telephone;

import danger.app.DataStore;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;
import danger.contacts.ContactsManager;
import danger.internal.BitmapIDs;
import danger.internal.Date;
import danger.internal.PhoneUtils;
import danger.telephony.CallLogEntry;
import danger.ui.EventManager;
import danger.util.ActiveList;
import danger.util.Arrays;
import danger.util.DEBUG;
import danger.util.StdActiveList;
import danger.util.StringUtils;

import java.io.IOException;
import java.util.Comparator;
import java.util.Vector;

final class CallLog extends Listener implements Resources, TelephoneEvents, BitmapIDs {
	static private CallLog sCallLog = null;
	static final private StoreComparator sStoreComparator = new StoreComparator();

	/**
	* the max number of calls we'll keep around.
	*/
	private final static int kMaxCalls = 100;

	/**
	* The V1 store name is kept so an old log can be read in, imported into the
	* V2 store, and then deleted.
	*/
	private final static String kCallLogStoreName = "CallLogStore";
	private final static String kCallLogStoreName_v2 = "CallLogStore_v2";

	/**
	* the maximum number of recently called numbers returned.
	*/
	private final static int MAX_RECENT_ENTRIES = 7;

	/**
	* used by clients that care about when the contents of the log have changed. A
	* Vector of Events sent to the registered listeners.
	*/
	private final Vector mCallLogChangedEvents;

	/**
	* the actual call log entries.
	*/
	private StdActiveList mCallInfos;

	/**
	* the calls loaded from DataStore. This mirrors the DataStore so we can update
	* it better
	*/
	private Vector mCallInfosMirrorsDataStore;

	/**
	* The store holding the current call log
	*/
	private final DataStore mStore;

	/**
	* Event type for changes of the last CallInfo in mCallInfos, this lets us
	* rebroadcast when contact info has changed
	*/
	static final private int kEventLastElementChanged = 1;

	private static final int FREQUENCY_CONTACTS_DEBOUNCE_TIMER = 1000;

	private static final int WHAT_CONTACTS_DEBOUNCE_TIMER = 1024;
	
	private Timer mContactsDebounceTimer;
    
    /**
     * Created on first use. The constructor loads the log from the stores.
     */
    static final CallLog getCallLog() {
        if (sCallLog == null) {
            sCallLog = new CallLog();
        }
        return sCallLog;
    }

	private static final boolean isNumberAlreadyPresent(String phoneNumber, Vector phoneNumbers) {
		int s = phoneNumbers.size();
		for (int i = 0; i < s; i++) {
			if (PhoneUtils.compareStrippedPhoneNumbers(
			PhoneUtils.filterStringForDial(phoneNumber), (String) phoneNumbers.elementAt(i))) {
				return true;
			}
		}
		return false;
	}

	static final void getUniqueRecentCalls(Vector outLabels,
            Vector outNumbers,
            Vector outIcons,
            Vector outCallInfos) {
        if (outLabels == null || outNumbers == null || outIcons == null)
            throw new NullPointerException("All 3 recent call data vectors need to be non-null.");

        Vector strippedNumbers = new Vector();
		StdActiveList callInfos = getCallLog().mCallInfos;
		int totalAdded = 0;
		// Walks from the newest entry backwards and stops after MAX_RECENT_ENTRIES unique numbers.
		// Numbers already seen are compared after dial filtering.
		for (int i = callInfos.size() - 1; i >= 0 && totalAdded < MAX_RECENT_ENTRIES; i--) {
			CallInfo info = (CallInfo) callInfos.getItem(i);
			if (info.canCallAgain()) {
				if (!StringUtils.isEmpty(info.mDialedNumber) && !info.mIsVoiceMail) {
					if (!isNumberAlreadyPresent(info.mPhoneNumber, strippedNumbers)) {
						String s = info.getNameOrNumber(true);
						if (s != null) {
							outLabels.addElement(s);
							outNumbers.addElement(info.mPhoneNumber);
							strippedNumbers.addElement(PhoneUtils.filterStringForDial(info.mPhoneNumber));

							int icon;
							if (info.isIncoming() && info.inCallState(BaseCall.kCallStateMissed)) {
								icon = -5000;
							} else if (info.isIncoming()) {
								icon = -5010;
							} else {
								icon = -5020;
							}
							outIcons.addElement(new Integer(icon));
                            outCallInfos.addElement(info);

							totalAdded++;
						}
					}
				}
			}
		}
	}

	static final boolean voiceMailMostRecent() {
		StdActiveList callInfos = getCallLog().mCallInfos;
		boolean v = false;
		if (callInfos.size() > 0) {
			CallInfo info = (CallInfo) callInfos.getItem(callInfos.size() - 1);
			v = info.mIsVoiceMail;
		}
		return v;
	}

	public final void registerForCallLogChangedEvent(Listener l, int eventType) {
		mCallLogChangedEvents.addElement(new Event(l, eventType, 0, 0, this));
	}

	public final void unregisterForCallLogChangedEvent(Listener l) {
		int sz = mCallLogChangedEvents.size();
		for (int i = 0; i < sz; i++) {
			// Only the first registration for the listener is removed. A listener registered twice
			// stays registered once.
			if (((Event) mCallLogChangedEvents.elementAt(i)).target == l) {
				mCallLogChangedEvents.removeElementAt(i);
				break;
			}
		}
	}

	final void addDelegate(ActiveList.Delegate delegate)
	{
		mCallInfos.addDelegate(delegate);
	}

	final void removeDelegate(ActiveList.Delegate delegate)
	{
		mCallInfos.removeDelegate(delegate);
	}

	/**
	* Add a call to the log
	*/
	final void addCallInfo(CallInfo toAdd) {
		try {
			byte[] storeBytes = toAdd.serialize();
			if (storeBytes != null) {
				mCallInfos.addItem(toAdd);
				addToPublicCallLog(toAdd);
				mCallInfosMirrorsDataStore.addElement(toAdd);
			}
			// The size is checked after adding, so the store grows by one record until the list
			// holds kMaxCalls, and each later call replaces a record instead.
			if (mCallInfos.size() <= kMaxCalls) {
				mStore.addRecord(storeBytes);
			} else {
				// the log is full: overwrite the oldest record and drop the oldest entry
				mStore.setRecordData(0, storeBytes);
				// The new call takes record 0's place in the mirror too, and the mirror is put in
				// the order the sort gives the store, so the two stay aligned.
				mCallInfosMirrorsDataStore.remove(mCallInfosMirrorsDataStore.size() - 1);
				mCallInfosMirrorsDataStore.setElementAt(toAdd, 0);
				sortMirrorLikeStore();
				mStore.sort(sStoreComparator);

				mPublicEntries.remove(mCallInfos.getItem(0));
				mCallInfos.removeItemAt(0);
				danger.telephony.CallLog.removeFirstEntry();
			}
		} catch (IOException ex) {
			System.err.println("CallLog: Exception in addCallInfo");
			ex.printStackTrace();
		}
		broadcastCallLogChanged();
	}

	/**
	* Puts the mirror in the order mStore.sort(sStoreComparator) gives the records: both sorts are
	* stable and compare the same call starts.
	*/
	private final void sortMirrorLikeStore() {
		final int n = mStore.getRecordCount();
		final int[] starts = new int[n];
		Integer[] order = new Integer[n];
		for (int i = 0; i < n; i++) {
			starts[i] = CallInfo.getCallStart(mStore.getRecordData(i));
			order[i] = new Integer(i);
		}
		java.util.Arrays.sort(order, new Comparator() {
			public int compare(Object a, Object b) {
				return starts[((Integer) a).intValue()] - starts[((Integer) b).intValue()];
			}
		});
		Vector sorted = new Vector();
		for (int i = 0; i < n; i++) {
			sorted.addElement(mCallInfosMirrorsDataStore.elementAt(order[i].intValue()));
		}
		mCallInfosMirrorsDataStore = sorted;
	}

	/**
	* deletes a callinfo from the system
	*/
	final void deleteCallInfo(CallInfo toDelete) {
		// The mirror index equals the store record index, so the same index is removed from both
		// to keep them aligned.
		int s = mCallInfosMirrorsDataStore.indexOf(toDelete);
		if (s >= 0) {
			mCallInfosMirrorsDataStore.remove(s);
			mStore.removeRecord(s);
			mCallInfos.removeItem(toDelete);
			removeFromPublicCallLog(toDelete);
			broadcastCallLogChanged();
		}
	}

	final void clearCallLogWithConfirmation() {
		Telephone.sMe.showAlert(263, this);
	}

	final void clearCallLog() {
		mStore.removeAllRecords();
		mCallInfos.removeAllItems();
		mCallInfosMirrorsDataStore = new Vector();
		clearPublicCallLog();
		broadcastCallLogChanged();
	}

	final StdActiveList getElements() {
		return mCallInfos;
	}

	public final boolean receiveEvent(Event e) {
		switch (e.type) {
			case -26:
				switch (e.data) {
					// This event data is the value given to the debounce timer in
					// initDebounceTimer.
					case WHAT_CONTACTS_DEBOUNCE_TIMER:
						buildCallLogFromStore(mStore, false);
						broadcastCallLogChanged();
						break;
				}
				return true;

			case -23:
				buildCallLogFromStores();
				broadcastCallLogChanged();
				return true;

			case kEventLastElementChanged:
				BaseCall info = (BaseCall) e.argument;
				info.unregisterForChangedEvent(this);
				broadcastCallLogChanged();
				return true;

			case 32796:
				clearCallLog();
				return true;

			// This is the event passed to ContactsManager in registerForContactChangedEvents.
			case 32870:
				// contacts changed: debounce before rebuilding the log
				mContactsDebounceTimer.resetDelay(FREQUENCY_CONTACTS_DEBOUNCE_TIMER);
				return true;
		}
		return super.receiveEvent(e);
	}

	final void broadcastCallLogChanged() {
		int sz = mCallLogChangedEvents.size();
		for (int i = 0; i < sz; i++) {
			// Each stored event is copied before sending, so the registered event stays reusable
			// as a template.
			new Event((Event) mCallLogChangedEvents.elementAt(i)).sendToTarget();
		}
		EventManager.processEvent(new Event (-128));
	}

	/**
	* The public entry made for each call, so the same entry is removed even after the call's name
	* was found.
	*/
	private final java.util.Hashtable mPublicEntries = new java.util.Hashtable();

	private final void addToPublicCallLog(CallInfo callInfo) {
		CallLogEntry entry = callInfoToEntry(callInfo);
		mPublicEntries.put(callInfo, entry);
		danger.telephony.CallLog.add(entry);
	}

	private final void removeFromPublicCallLog(CallInfo callInfo) {
		CallLogEntry entry = (CallLogEntry) mPublicEntries.remove(callInfo);
		danger.telephony.CallLog.remove(entry != null ? entry : callInfoToEntry(callInfo));
	}

	private final void clearPublicCallLog() {
		mPublicEntries.clear();
		danger.telephony.CallLog.clear();
	}

	private final CallLogEntry callInfoToEntry(CallInfo callInfo) {
		String entryName = callInfo.getNameOrNumber();
		String entryNumber = callInfo.getFormattedNumber();
		Date callStart = callInfo.mCallStart;
		int durationSeconds = callInfo.mLengthSeconds;
		int callType;
		if (callInfo.isIncoming() && callInfo.inCallState(BaseCall.kCallStateMissed)) {
			callType = 2;
			// Calls that are incoming and in state 5 are logged with zero duration.
			durationSeconds = 0;
		} else if (callInfo.isIncoming()) {
			callType = 0;
		} else {
			callType = 1;
		}
		return new CallLogEntry(entryName, entryNumber, callType, callStart, durationSeconds);
	}

	/**
	* Construct the vectors and the rest of the call log
	*/
	private final void buildCallLogFromStores() {
		// The store is sorted first so record order matches call-start order, which addCallInfo
		// relies on when it overwrites record 0.
		mStore.sort(sStoreComparator);

		// Import this first, even though it's probably empty.
		buildCallLogFromStore(mStore, false);

		DataStore oldStore = DataStore.findDataStore(kCallLogStoreName);
		if (mCallInfos.size() == 0) {
			// If we don't have anything in our current store, look for the old one.
			DEBUG.p("CallLog: Attempting to import V1 store");

			if (oldStore != null) {
				buildCallLogFromStore(oldStore, true);
				DEBUG.p("CallLog: Imported " + mCallInfos.size() + " entries");
			}
		}

		// The V1 store is deleted even when nothing was imported from it. If the V2 store already
		// had entries, the old entries are dropped.
		if (oldStore != null) {
			DataStore.deleteDataStore(oldStore);
		}
	}

	private final void buildCallLogFromStore(DataStore store, boolean importingOld) {
		mCallInfosMirrorsDataStore = new Vector();

		if (mCallInfos == null) {
			mCallInfos = new StdActiveList();
		} else {
			mCallInfos.removeAllItems();
			clearPublicCallLog();
		}

		int length = store.getRecordCount();
		Vector<CallInfo> temp = new Vector<CallInfo>();

		for (int i = 0; i < length; i++) {
			try {
				byte[] b = store.getRecordData(i);
				// When importing, each V1 record is also copied into the V2 store, so the import
				// happens only once.
				if (importingOld) {
					mStore.addRecord(b);
				}
				CallInfo info = CallInfo.unserialize(b);
				temp.addElement(info);
				mCallInfosMirrorsDataStore.addElement(info);
			} catch (Exception ex) {
				ex.printStackTrace();
				// add a null element so the mirror keeps matching the store records.
				mCallInfosMirrorsDataStore.addElement(null);
			}
		}

		// sort by call start and copy the non-null entries into mCallInfos.
		int size = temp.size();
		CallInfo[] sorted = new CallInfo[size];
		temp.copyInto(sorted);
		Arrays.sort(sorted, new BaseCallComparator());

		for (int i = 0; i < size; i++) {
			// Entries that unserialize returned as null are left out of the list.
			if (sorted[i] != null) {
				mCallInfos.addItem(sorted[i]);
				addToPublicCallLog(sorted[i]);
			}
		}
		// Only the newest entry is watched. The handler unregisters after one change, so each
		// rebuild re-arms at most one watch.
		if (mCallInfos.size() > 0)
			((CallInfo) mCallInfos.getItem(mCallInfos.size() - 1)).registerForChangedEvent(this, kEventLastElementChanged);

	}

	private final void registerForContactChangedEvents() {
		ContactsManager.addChangeObserver(new Event(this, 32870));
	}

	private final void initDebounceTimer() {
		mContactsDebounceTimer = new Timer(FREQUENCY_CONTACTS_DEBOUNCE_TIMER, false, this, WHAT_CONTACTS_DEBOUNCE_TIMER);
	}

	private CallLog() {
		initDebounceTimer();
		mCallLogChangedEvents = new Vector();
		// Created with kCallLogStoreName_v2, and used by buildCallLogFromStores below.
		mStore = DataStore.createDataStore(kCallLogStoreName_v2, true);

		mStore.setAutoSyncNotifyee(this, Telephone.sMe.getBundle());
		buildCallLogFromStores();
		registerForContactChangedEvents();
	}

	/**
	 * Orders raw store records by the call start read from their bytes, in ascending order.
	 */
	static final class StoreComparator implements java.util.Comparator {
		public final int compare(Object object1, Object object2) {
			int c1 = CallInfo.getCallStart((byte[]) object1);
			int c2 = CallInfo.getCallStart((byte[]) object2);
			return c1 - c2;
		}

		public final boolean equals(Object o) {
			return (o instanceof StoreComparator);
		}
	}

	static final class BaseCallComparator implements java.util.Comparator {
		public final int compare(Object object1, Object object2) {
			BaseCall c1 = (BaseCall) object1;
			BaseCall c2 = (BaseCall) object2;
			return c1.mCallStart.compareTo(c2.mCallStart);
		}

		public final boolean equals(Object o) {
			return (o instanceof BaseCallComparator);
		}

		public final int hashCode() {
			return 0;
		}
	}
}
