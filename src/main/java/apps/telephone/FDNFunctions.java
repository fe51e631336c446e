package apps.telephone;

import danger.system.Hardware;
import danger.system.RadioInterface;
import danger.system.phone.ATDriverError;
import danger.system.phone.GSMADNRecord;
import danger.system.phone.GSMSecurityPrompts;
import danger.system.phone.SIMIOError;
import danger.system.phone.SIMRecords;
import danger.util.AsyncResult;
import danger.util.DEBUG;
import danger.util.StdActiveList;

import java.util.Vector;

//===========================================================================

/**
Returns (and allows modification of) the FDN contact list.

<p>The FDN list is read from the SIM once the SIM reports that it is ready.
*/
final class FDNFunctions extends danger.app.Listener
{
	/**
	 * Event codes private to this listener; each asynchronous SIM or FDN-toggle step posts one of
	 * them back to receiveEvent.
	 */
	private static final int kEventSIMReady = 1;
	private static final int kEventWriteRecordComplete = 2;
	private static final int kEventFDNReadComplete = 3;
	private static final int kEventFDNToggled = 4;
	private static final int kEventFDNToggledBack = 5;
	
	static FDNFunctions sMe;
	
	private StdActiveList mFDNEntries; ///< contains GSMADNRecord's, including empty records.
	private boolean mRecordsLoaded; ///< set true when the initial list finishes loading
	private Vector mFDNChangedEvents; ///< list of danger.app.Event's representing who to notify when the list changes
	private int mEmptyEntries; ///< number of empty records, less the slot reserved for the GPRS entry
	private Vector mWrapperItems; ///< caches the wrapper objects used by the singleton callback wrapper
	/**
	 * Non-null while a write is queued or waiting on the FDN toggle; writeRecord refuses another
	 * write until kEventWriteRecordComplete clears it.
	 */
	private GSMADNRecord mWrittenRecord;
	private int mWrittenIndex;
	private boolean mHasGPRSEntry; ///< set once the FDN list contains the *99# GPRS entry
	private boolean mInitialFDNEnabled; ///< caches initial FDN enabled status for hackish locking and unlocking
	private final SIMRecords mSR;
	/**
	 * Stays false until the first toggle-and-restore of FDN has run; while false, writeRecord
	 * takes the toggle path instead of writing.
	 */
	private boolean mKeystoneFDNHackInitialized;
	private boolean mKickNetworkAfterFDNHack;

//===========================================================================
/**
Returns the global instance for FDNS
*/
	static final FDNFunctions getInstance()
	{
		// Created on first call; the constructor registers for SIM-ready, so the FDN read is set
		// up from here.
		if(sMe == null)
			sMe = new FDNFunctions();
		return sMe;
	}

//===========================================================================
/**
Shortcut method to parse a FDNRecord for a wild-card
@param record record to parse for wild-card
@return returns true if the record contains at least one wild-card character
*/
	static final boolean hasWildCard(GSMADNRecord record)
	{
		return (record.mDialingNumber.indexOf('?') >= 0);
	}

//===========================================================================
/**
Recieves event flow from our tasks and internal messages. Event type
is encapsulated in event.type and additional data goes in event.argument.

<ul>
	<li>kEventSIMReady
		<p>The SIM is ready for static data lookups
		</p>
	</li><li>kEventFDNReadComplete
		<p>Event.argument is an AsyncResult holding a Vector of raw records</p>
	</li><li>kEventWriteRecordComplete
			<p>Write event finished; if Event.argument.mError is not
			null, an exception occured while writing.</p>
	</li><li>kEventFDNToggled / kEventFDNToggledBack
			<p>Steps of toggling FDN before the first write.</p>
	</li><li>super.receiveEvent()
</ul>

@param event the incoming event
@return True if the event was dispositioned, False if it was ignored
*/
	public final boolean receiveEvent(danger.app.Event event)
	{
		switch(event.type)
		{
			// Without the allocated service no read is issued, so mRecordsLoaded stays false and
			// late registrants get no immediate event.
			case kEventSIMReady:
				// Alright, good to go.
				if(isFDNAllocated())
				{
					// 28475 is EF-FDN
					mSR.readSIMEFRecordsAll(28475, new danger.app.Event(this, kEventFDNReadComplete));
				}
				
				return true;
			case kEventFDNReadComplete:
			{
				final AsyncResult result = (AsyncResult) event.argument;
				// Marked loaded even when the read failed; the list then keeps its old contents
				// and no broadcast is sent.
				mRecordsLoaded = true;
				
				if(result.mResult != null)
				{
					processLoadedFDNRecords((Vector)result.mResult);
				}
				
				return true;
			}
			case kEventWriteRecordComplete:
			{
				// Finished adding or updating a record, nothing more to handle.
				final AsyncResult result = (AsyncResult) event.argument;
				final danger.app.Event doneEvent = (danger.app.Event) result.mUserArg;
				Exception error = null;
				GSMADNRecord resultRecord = null;
				
				try
				{
					// On success the cached entry is overwritten in place, so wrappers holding
					// that same record object see the new data without being rebuilt.
					if(result.mError == null)
					{
						// stuff went as intended.
						resultRecord = (GSMADNRecord) mFDNEntries.getItem(mWrittenIndex);
						resultRecord.copyFrom(mWrittenRecord);
					}
					else if(result.mError != null)
					{
						if((Object) result.mError instanceof SIMIOError)
						{
							final SIMIOError er = (SIMIOError) (Object) result.mError;
							// An sw1 of 0x98 maps to FDNError(4); every other failure becomes a
							// plain FDNError.
							if(er.sw1 == 0x98)
								error = new FDNError(4);
							else
								error = new FDNError();
						}
						else if(result.mError instanceof ATDriverError)
							error = new FDNError(); // other SIMIO errors.
						else
							error = new FDNError(); 
					}
				}
				finally
				{
					// Runs on success and failure alike: clears the pending write so the next
					// writeRecord is accepted, recounts empties and notifies listeners.
					mWrittenIndex = -1;
					mWrittenRecord = null;
					updateEmptyCount();
					rebuildPhoneBookItems();
					broadcastFDNChanged();
				
					// addFDNEntryForGPRS sets this flag on the initial check so
					// that the data connection is kicked after the GPRS entry write.
					if(mKickNetworkAfterFDNHack)
					{
						DEBUG.p("FDN: kicking radio after GPRS entry added");
						final RadioInterface ri = RadioInterface.getRadioInterface();
						ri.setDataEnable(true);
						mKickNetworkAfterFDNHack = false;
					}
				
					if(doneEvent != null)
					{
						// The caller's original argument is kept inside the AsyncResult, next to
						// the record (null on failure) and the error.
						doneEvent.argument =
							new AsyncResult(doneEvent.argument, resultRecord, error);
						doneEvent.sendToTarget();
					}
				}
				
				return true;
			}
			case kEventFDNToggled:
			{
				final AsyncResult result = (AsyncResult) event.argument;
				final danger.app.Event doneEvent = (danger.app.Event) result.mUserArg;

				DEBUG.p("FDNFunctions: " + "kEventFDNToggled");
				
				// A failed toggle is only logged; FDN is still restored and the write is still
				// attempted.
				if(result.mError != null)
					DEBUG.p("Wrong PIN2 entered when unlocking FDN!!!!!");
				
				// Now put the device FDN back in its original state;
				// the record is written once that has finished.
				GSMSecurityPrompts.setFDNActiveNoPrompt(mInitialFDNEnabled,
					new danger.app.Event(this, kEventFDNToggledBack, 0,0, doneEvent));
				
				return true;
			}
			case kEventFDNToggledBack:
			{
				// This doesn't actually imply that anything changed, just that we attempted
				// to change FDN at some point and should now write the new record.
				
				final AsyncResult result = (AsyncResult) event.argument;
				final danger.app.Event doneEvent = (danger.app.Event) result.mUserArg;

				DEBUG.p("FDNFunctions: " + "kEventFDNToggledBack");
				
				if(result.mError != null)
					DEBUG.p("Wrong PIN2 entered when toggling FDN!!!!!");
				
				// Set before calling writeRecord so it takes the direct write path instead of
				// toggling again.
				mKeystoneFDNHackInitialized = true;
				
				final GSMADNRecord rec = mWrittenRecord;
				// Cleared first, or writeRecord's pending-write check would reject this very
				// record.
				mWrittenRecord = null;
				
				try
				{
					writeRecord(mWrittenIndex, rec, doneEvent);
				}
				catch(FDNError er)
				{
					if(doneEvent != null)
					{
						doneEvent.argument =
							new AsyncResult(doneEvent.argument, null, er);
						doneEvent.sendToTarget();
					}
					else
						er.printStackTrace();
				}
				
				return true;
			}
		}
		return super.receiveEvent(event);
	}

//===========================================================================
/**
Register a event for when the FDN contact list changes.
Any event listeners will be called when any contact data is
added, changed, or deleted.
@param target target to send the event to
@param eventType eventType used for the registered event
*/
	final void registerForFDNChanged(danger.app.Listener target, int eventType)
	{
		// Duplicate registrations are kept, and each one gets its own event.
		mFDNChangedEvents.addElement(new danger.app.Event(target, eventType, 0, 0, null));
		// A listener registering after the load gets one event at once instead of waiting for the
		// next change.
		if(mRecordsLoaded)
			target.sendEvent(eventType);
	}

//===========================================================================
/**
Unregisters an event from being send whenever the FDN contact list has changed.
*/
	final void unregisterForFDNChanged(danger.app.Listener target)
	{
		final int sz = mFDNChangedEvents.size();
		for(int i=0; i<sz; i++)
		{
			if( ((danger.app.Event)mFDNChangedEvents.elementAt(i)).target == target)
			{
				// Only the first registration for this target is removed.
				mFDNChangedEvents.removeElementAt(i);
				break;
			}
		}
	}

//===========================================================================
/**
Broadcasts a copy of all of the events in mFDNChangedEvents to let everyone
know that the list of FDNs has changed.
*/
	private final void broadcastFDNChanged()
	{
		final int sz = mFDNChangedEvents.size();
		for(int i=0; i<sz; i++)
		{
			// Each target gets a fresh copy, so a receiver never alters the stored template event.
			final danger.app.Event event = new danger.app.Event((danger.app.Event)mFDNChangedEvents.elementAt(i));
			event.sendToTarget();
		}
	}

//===========================================================================
/**
Finds out if there is a non-empty FDN entry.
@return Whether there is at least one non-empty contact entry.
*/
	final boolean hasNonEmptySlots()
	{
		if(mFDNEntries == null)
			return false;
		
		return (mEmptyEntries < mFDNEntries.size());
	}

//===========================================================================
/**
Finds out if there is an empty FDN slot in the list.
@return Whether or not there is at least on empty slot.
*/
	final boolean hasEmptySlots()
	{
		if(mFDNEntries == null)
			return false;
		
		return (mEmptyEntries > 0);
	}

//===========================================================================
/**
Returns the total number of FDN slots.
*/
	final int getCountTotalSlots()
	{
		// One slot is set aside for the GPRS entry: 10 SIM records give 9 total slots.
		if(mFDNEntries == null)
			return 0;
		
		// account for the GPRS entry in the fdn list
		return mFDNEntries.size() - 1;
	}

//===========================================================================
/**
Returns the number of slots in use.
*/
	final int getCountUsedSlots()
	{
		// With the GPRS entry present, 10 records and 3 empty give 10 - 3 - 1 = 6, leaving out the
		// GPRS entry.
		if(mFDNEntries == null)
			return 0;
		
		// account for the GPRS entry in the fdn list
		return mFDNEntries.size() - mEmptyEntries - 1;
	}	

//===========================================================================
/**
Shortcut method to find out whether FDN is currently active.
@result true if FDN is active, false otherwise
*/
	static final boolean isFDNActive()
	{
		return Hardware.getPhoneInterface().isFDNActive();
	}

//===========================================================================
/**
Performance shortcut method to find out of FDN is allocated
without too much overhead. Service is contained on the
SIM ("EF-FDN").
@result true if the current SIM uses FDN, false otherwise
*/
	private static final boolean isFDNAllocated()
	{
		return Hardware.getPhoneInterface().isSIMServiceAllocated(2);
	}

//===========================================================================
/**
Returns the complete, raw list of all FDN entries,
in the form of GSMADNRecord objects.
@return an up-to-date contact list
*/
	final danger.util.ActiveList getFDNEntries()
	{
		return mFDNEntries;
	}

//===========================================================================
/**
Returns a list of danger.contacts.Dialable objects representing
all contacts to be used for a favorites or "recents" list. As such,
it filters out empty entries, the GPRS entry and any entries with wildcards.
@return a list of danger.contacts.Dialable objects.
*/
	final Vector getPhoneBookItems()
	{
		// This is the live Vector; each load replaces it rather than clearing it, so a held
		// reference keeps the old items.
		return mWrapperItems;
	}

//===========================================================================
/**
Adds a record to the first empty spot.
When finished, doneEvent.argument will be an AsyncResult holding
the written record on success or an FDNError on failure (list not
loaded, duplicate number, list full, or a write error).
@param r FDNRecord to write
@param doneEvent event to call on success or failure
*/
	final void writeRecordToEmpty(GSMADNRecord r, danger.app.Event doneEvent)
	{
		try
		{
			if(mFDNEntries == null)
				throw new FDNError(2);
							
			// A record whose number is already in the list is rejected before any slot is searched.
			if(indexOfNumber(r.mDialingNumber) >= 0)
				throw new FDNError(1);
			
			// Throws FDNError(3) when no slot is empty; the catch below passes it on to doneEvent.
			final int index = findEmptySlot();
			writeRecord(index, r, doneEvent);
		}
		catch(FDNError er)
		{
			if(doneEvent != null)
			{
				doneEvent.argument =
					new AsyncResult(doneEvent.argument, null, er);
				doneEvent.sendToTarget();
			}
			else
				er.printStackTrace();
		}
		catch(Throwable er)
		{
			if(doneEvent != null)
			{
				doneEvent.argument =
					new AsyncResult(doneEvent.argument, null, new FDNError());
				doneEvent.sendToTarget();
			}
			else
				er.printStackTrace();
		}
	}

//===========================================================================
/**
Updates an existing contact by overwriting the slot holding prevRec
with newRec. Errors (list not loaded, record not found, write errors)
are reported through doneEvent as an FDNError.

@param prevRec FDNRecord identifying the record to update
@param newRec new record with updated data
@param doneEvent event to call on success or failure
*/
	final void updateRecord(GSMADNRecord prevRec, GSMADNRecord newRec,
					danger.app.Event doneEvent)
	{
		try
		{
			if(mFDNEntries == null)
				throw new FDNError(2);
			
			// prevRec is matched by eqIndexOf; a record not in the list gives a plain FDNError.
			final int index = mFDNEntries.eqIndexOf(prevRec);
			if(index < 0)
				throw new FDNError();

			writeRecord(index, newRec, doneEvent);
		}
		catch(FDNError er)
		{
			if(doneEvent != null)
			{
				doneEvent.argument =
					new AsyncResult(doneEvent.argument, null, er);
				doneEvent.sendToTarget();
			}
			else
				er.printStackTrace();
		}
		catch(Throwable er)
		{
			if(doneEvent != null)
			{
				doneEvent.argument =
					new AsyncResult(doneEvent.argument, null, new FDNError());
				doneEvent.sendToTarget();
			}
			else
				er.printStackTrace();
		}
	}

//===========================================================================
/**
Deletes an entry by marking it with an empty name and
number. This shortcut method simply constructs an empty
FDNRecord and calls updateRecord(prevRec, emptyRec).
<p>This method returns before the event marking it's operation
as done is called.
@param	prevRec record to delete
@param doneEvent event to call when the delete is complete
@see updateRecord
*/
	final void deleteEntry(GSMADNRecord prevRec, danger.app.Event doneEvent)
	{
		final GSMADNRecord newRec = new GSMADNRecord();
		// A delete is stored as an empty record over the slot, which findEmptySlot then treats as
		// free.
		newRec.clear();
		updateRecord(prevRec, newRec, doneEvent);
	}
	
//===========================================================================
/**
Does the grunt work to fill mFDNEntries.
@param records Vector of raw (byte[]) records
*/
	private final void processLoadedFDNRecords(Vector records)
	{
		final int s;
		// The same list object is refilled, so holders of getFDNEntries() see the new contents.
		mFDNEntries.removeAllItems();
		mWrapperItems = new Vector();
		mHasGPRSEntry = false;
		
		s = records.size();	
		for(int i=0; i<s; i++)
		{
			final byte[] raw = (byte[]) records.elementAt(i);
			try
			{
				// A record that fails to parse is logged and kept as an empty slot.
				final GSMADNRecord record = new GSMADNRecord(raw);
				
				mFDNEntries.addItem(record);
				
				// The GPRS entry stays in mFDNEntries but never becomes a phonebook item.
				if(record.mDialingNumber.equals("*99#"))
				{
					DEBUG.p("FDN: *99# found; no need to add it.");
					mHasGPRSEntry = true;
				}
				else if( (!record.isEmpty()) && (!hasWildCard(record)) )
				{
					// Only non-empty entries without '?' become phonebook items; every parsed
					// record remains in mFDNEntries.
					mWrapperItems.addElement(
						new FDN_PBIWrapper(record));
				}
			}
			catch(Exception ex)
			{
				DEBUG.p("Exception processing loaded FDN's: " + ex);
				if(mFDNEntries.size() == i)
				{
					final GSMADNRecord blank = new GSMADNRecord();
					blank.clear();
					mFDNEntries.addItem(blank);
				}
			}
		}
		
		// Counted before the GPRS add, so the reserved slot is still subtracted here.
		updateEmptyCount();
		// initialCheck true asks for a data restart once this entry's write completes.
		addFDNEntryForGPRS(true);
		
		broadcastFDNChanged();
	}

//===========================================================================
/**
If the SIM is enforcing an FDN list, add *99# to be able to GPRS.
After this entry has been written, the data connection is restarted
(see kEventWriteRecordComplete).
@param initialCheck if set to true, the network life cycle reset for GPRS adds will occur
*/
	final void addFDNEntryForGPRS(boolean initialCheck)
	{
		// Runs only while FDN is active and no *99# entry is known.
		if((mHasGPRSEntry == false) && (Hardware.getPhoneInterface().isFDNActive()))
		{
			int slotNumber;
			if(initialCheck)
				mKickNetworkAfterFDNHack = true;
				
			try
			{
				// When every slot is in use, the last slot is overwritten with the GPRS entry.
				slotNumber = findEmptySlot();
			}
			catch(FDNError ex)
			{
				// list full; overwrite the last slot
				slotNumber = mFDNEntries.size()-1;
			}
			
			DEBUG.p("FDN: Attempting to add GPRS entry in slot: " + slotNumber);
			final GSMADNRecord rec = new GSMADNRecord();
			rec.mAlphaTag = "GPRS";
			rec.mDialingNumber = "*99#";
			
			try {
				// With a null doneEvent, the outcome shows only through the change broadcast and
				// the logs.
				writeRecord(slotNumber, rec, null);
			}
			catch(FDNError er)
			{
				DEBUG.p("Can't write GPRS entry to slot " + slotNumber);
			}
			DEBUG.p("Success!");
			
			// Set whether or not the write was queued, so later calls do not try again.
			mHasGPRSEntry = true;
		}
	}
	
//===========================================================================
/**
Returns the index of the non-empty entry with that number, or -1.
*/
	private final int indexOfNumber(String number)
	{
		final int s = mFDNEntries.size();
		for(int i=0; i<s; i++)
		{
			final GSMADNRecord r = (GSMADNRecord)mFDNEntries.getItem(i);
			if(!r.isEmpty() && r.mDialingNumber.equals(number))
				return i;
		}
		return -1;
	}

//===========================================================================
/**
Builds the phone book items again from the entries, after a write changed one.
*/
	private final void rebuildPhoneBookItems()
	{
		final Vector items = new Vector();
		final int s = mFDNEntries.size();
		for(int i=0; i<s; i++)
		{
			final GSMADNRecord record = (GSMADNRecord)mFDNEntries.getItem(i);
			if(!record.isEmpty() && !record.mDialingNumber.equals("*99#") && !hasWildCard(record))
				items.addElement(new FDN_PBIWrapper(record));
		}
		mWrapperItems = items;
	}

//===========================================================================
/**
Finds the first empty slot in the list. Returns the index, or
throws an exception if none exist. Clients should use hasEmptySlots()
before attempting to add an entry.
@return index of first empty slot
@exception FDNError no empty slot
*/
	private final int findEmptySlot() throws FDNError
	{
		final int s = mFDNEntries.size();
		for(int i=0; i<s; i++)
		{
			final GSMADNRecord r = (GSMADNRecord)mFDNEntries.getItem(i);
			if(r.isEmpty())
				return i;
		}
		throw new FDNError(3);
	}

//===========================================================================
/**
Tells the SIMRecords handler to begin writing the given record.
On the first write, FDN is toggled and restored before the record is written.
@param doneEvent the event to call when writing is finished. Attach any
	data you have to doneEvent.argument so it will be sent out.
@exception FDNError a write is still pending
*/
	private final void writeRecord(int index, GSMADNRecord newRec, danger.app.Event doneEvent)
						throws FDNError
	{
		// One write at a time: a second request while one is pending fails with FDNError(1).
		if(mWrittenRecord != null)
			throw new FDNError(1);
		
		if(!mKeystoneFDNHackInitialized)
		{
			// Stored now because the actual write happens later, in kEventFDNToggledBack.
			mWrittenRecord = newRec;
			mWrittenIndex = index;
			mInitialFDNEnabled = Hardware.getPhoneInterface().isFDNActive();
			DEBUG.p("setFDNActiveNoPrompt: " + !mInitialFDNEnabled);
			
			// Bring the telephone app to the foreground before toggling FDN.
			if(mKickNetworkAfterFDNHack)
				Telephone.sMe.bringToForeground();
			
			// FDN is first switched to the opposite state and then restored in kEventFDNToggled;
			// doneEvent is carried along as the event's user argument.
			GSMSecurityPrompts.setFDNActiveNoPrompt(!mInitialFDNEnabled,
						new danger.app.Event(this,
						kEventFDNToggled, index, 0, doneEvent));
			return;
		}
		
		try {
			final byte[] toWrite = newRec.getAsEFRecordForEF(28475);
			// SIM record numbers start at 1, so list index 0 is record 1.
			mSR.writeSIMEFRecord(28475, index+1, toWrite,
				new danger.app.Event(this, kEventWriteRecordComplete, index, 0, doneEvent));
			// Recorded only after the write call returns, so an exception here leaves no pending
			// write.
			mWrittenRecord = newRec;
			mWrittenIndex = index;
		}
		catch(Exception ex)
		{
			DEBUG.p("FDNFunctions.writeRecord: exception, probably a format error");
			ex.printStackTrace();
			
			if(doneEvent != null)
			{
				doneEvent.argument =
					new AsyncResult(doneEvent.argument, null, new FDNError());
				doneEvent.sendToTarget();
			}
			else
				ex.printStackTrace();
		}
	}

//===========================================================================
/**
updates mEmptyEntries with correct state of FDN
*/
	private final void updateEmptyCount()
	{
		int count = 0;
		final int s = mFDNEntries.size();
		for(int i=0; i<s; i++)
		{
			final GSMADNRecord r = (GSMADNRecord)mFDNEntries.getItem(i);
			if(r.isEmpty())
				count++;
		}

		// Hack for adding the GPRS FDN record:
		// reserve one empty slot for it until it is present (count - 1),
		// otherwise count as is.
		mEmptyEntries = count-(1-(mHasGPRSEntry ? 1 : 0));
	}

//===========================================================================
/**
Init fields
*/
    private final void initFields()
	{
		mFDNEntries = new StdActiveList();
		mFDNChangedEvents = new Vector();
		mWrittenRecord = null;
		// -1 means no write is in progress.
		mWrittenIndex = -1;
		mHasGPRSEntry = false;
		mInitialFDNEnabled = false;
		mKeystoneFDNHackInitialized = false;
		mKickNetworkAfterFDNHack = false;
    }

//===========================================================================
/**
Constructor; use getInstance().
*/
	private FDNFunctions()
	{
		initFields();
		Hardware.getPhoneInterface().registerForSIMReady(this, kEventSIMReady);
		mSR = SIMRecords.getInstance();
		// entries written to the SIM from outside (a SIM refresh) are read again
		mSR.registerForRefresh(this, kEventSIMReady);
    }
}

//===========================================================================
