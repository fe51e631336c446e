/*
 * Runs the Contacts application: the constructor restores categories, labels, IM services,
 * settings and contacts from DataStores under sRestoringLock, builds the browser window and then
 * starts mObjectStore syncing. receiveEvent routes UI, IPC and sync events to handler methods, and
 * these update sContactsManager, push local edits through mObjectStore and refresh the browser,
 * MiniAddressList and splash screen via contactChanged. networkEvent offers each message to
 * mObjectStore first, then decodes ContactsTransaction payloads that replace, rename, create or
 * delete categories and labels, and saves the result back to its DataStore. Much of the shared
 * state is static (mMe, mBrowseWindow, sContactsManager, mLabels, mIMServices), so the static
 * helpers only work after the constructor has set these fields.
 */
package apps.contacts;

import danger.app.AppResources;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.DataRecord;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.app.Timer;
import danger.audio.Meta;
import danger.contacts.Contact;
import danger.contacts.ContactsManager;
import danger.contacts.Favorite;
import danger.contacts.FavoritesManager;
import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.messaging.IMServices;
import danger.net.URL;
import danger.net.URLException;
import danger.system.Hardware;
import danger.system.HardwareCapabilities;
import danger.system.Settings;
import danger.text.DangerCollator;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Font;
import danger.ui.IconGallery;
import danger.ui.ImageCodec;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.ScreenWindow;
import danger.ui.SplashScreen;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.WindowManager;
import danger.util.StringUtils;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.Vector;

//	The main Contacts app.
//

public class Contacts extends Application implements ContactCommands, Resources, AppResources
{
	/**
	 * Registers for IM service notifications and appends five fixed id/name pairs, ids 1 to 5, to
	 * mIMServices. The constructor has already run RestoreIMServicesFromDataStore, so these
	 * entries are added after whatever that restore put in the vector.
	 */
	public final void launch()
	{
		IMServices.registerListener(this);
		
		mIMServices.addElement(new IDString(1, getString(kStr_IM_AIM)));
		mIMServices.addElement(new IDString(2, getString(kStr_IM_ICQ)));
		mIMServices.addElement(new IDString(3, getString(kStr_IM_JABBER)));
		mIMServices.addElement(new IDString(4, getString(kStr_IM_MSN)));
		mIMServices.addElement(new IDString(5, getString(kStr_IM_YAHOO)));
	}

	/**
	 * If no window of this app is in front, shows the browse window so the user does not return to
	 * an empty screen, then lets MiniAddressList requery its data.
	 */
	public void resume()
	{
		// make sure there's something visible
		Window fw = getFrontWindow();
		if (fw == null)
			mBrowseWindow.show();
		
		// ask the MiniAddressList to requery on resume
		MiniAddressList.sInstance.onAppResume();
	}
	
	/**
	 * Clearing mReturnToCallerSafe makes ReturnToCallerSafe report false until an IPC path calls
	 * ResetCallerSafetyCheck again.
	 */
	public void suspend()
	{
		mReturnToCallerSafe = false;
		
		// have the MiniAddressList work with an empty list during suspend mode
		MiniAddressList.sInstance.onAppSuspend();
	}
	
	/**
	 * Looks only at item 1 of the main menu. The key must match that item's shortcut after
	 * lowercasing: a shortcut of 'N' matches the key 'n' but not 'N'. kEvent_New is posted only
	 * when a ContactBrowser is the front window; every other case falls through to the superclass.
	 */
	public boolean handleLauncherMenuShortcut(char keyPress)
	{
		Menu m = getResources().getMenu(kRsrc_MainMenu);
		MenuItem mi = m.getItemWithID(1);
		
		if (keyPress == Character.toLowerCase(mi.getShortcut()))
		{
			Window w = WindowManager.getFrontWindow(this);
			if (w instanceof ContactBrowser)
			{
				sendEvent(new Event(this, kEvent_New));
				return true;
			}
		}
		
		return super.handleLauncherMenuShortcut(keyPress);
	}
	
	public boolean receiveEvent(Event event)
	{
		// Every handled case returns true and anything unmatched goes to the superclass. The
		// literal types -1000 to -1007 call the HandleObject* handlers, and each casts
		// event.argument to the type its handler expects, so a payload of another type throws
		// ClassCastException.
		switch (event.type)
		{
		case -1007:
			// event.data is passed as the trash flag, and HandleObjectSetTrash treats 1 as trashed
			// and any other value as not trashed.
			HandleObjectSetTrash((ContactDataRecord)event.argument, event.data);
			return true;
			
		case -1006:
			HandleObjectAdd((ContactDataRecord)event.argument);
			return true;
			
		case -1004:
			HandleObjectDeleteAll();
			return true;
			
		case -1003:
			HandleObjectDelete((ContactDataRecord)event.argument);
			return true;
			
		case -1002:
			HandleObjectUpdateAll((Vector)event.argument);
			return true;
			
		case -1001:
			HandleObjectUpdate((ContactDataRecord)event.argument);
			return true;
		
		case -1000:
			HandleObjectVersionPref(event.data);
			return true;
			
		// A data value of 1 empties the trash at once. Any other value shows the confirmation
		// alert through WarnEmptyTrash instead.
		case kEvent_EmptyTrash:
			// confirmation of emptying the trash
			if (event.data == 1)
			{
				HandleEmptyTrash();
			}
			else
			{
				WarnEmptyTrash();
			}
			return true;
		
		case -23:
			// Reloads settings, then reapplies the category with saveSettings false so the values
			// just read are not written straight back, and re-sorts with the reloaded sort type
			// and order.
			restoreSettings();
			changeCategory(mBrowseCategory, false);
			sort();
			return true;
			
		case kEvent_New:
			HandleNewContact();
			return true;
		
		case kEvent_CopyToDevice:
			handleCopyToDevice();
			return true;
		
		case kEvent_MatchTo:
			mBrowseWindow.showMatchField();
			mBrowseWindow.invalidate();
			return true;
		
		case kEvent_SortFirstAZ:
			HandleSortType(kSortType_FirstName, kSortOrder_AtoZ);
			return true;
		
		case kEvent_SortFirstZA:
			HandleSortType(kSortType_FirstName, kSortOrder_ZtoA);
			return true;
			
		case kEvent_SortLastAZ:
			HandleSortType(kSortType_LastName, kSortOrder_AtoZ);
			return true;
			
		case kEvent_SortLastZA:
			HandleSortType(kSortType_LastName, kSortOrder_ZtoA);
			return true;
			
		case kEvent_SettingsCategories:
			HandleSettingsCategories();
			return true;
			
		case kEvent_SettingsLabels:
			HandleSettingsLabels();
			return true;
			
		// CheckContactLimit attaches the interrupted event to its Empty Trash button. After the
		// trash is emptied, that event is posted again so the original action, for example
		// kEvent_New, is retried now that there is room.
		case kEvent_EmptyTrashAndContinue:
			HandleEmptyTrash();
			if (event.argument instanceof Event)
				sendEvent((Event)event.argument);
			return true;
			
		case kEvent_Retrieve:
			HandleRetrieve();
			return true;
		
		case kEvent_DebugDump:
			HandleDump();
			return true;
			
		case kEvent_Discard:
			HandleDiscard();
			return true;
		
		case kEvent_DiscardFromSIM:
			handleDiscardFromSIM();
			return true;
		
		case kEvent_HideMatchView:
			mBrowseWindow.hideMatchField();
			return true;
			
		case kEvent_DebugUpdate:
			// Calls start again with the same protocol version the constructor used.
			mObjectStore.start(APP_PROTOCOL_VERSION);
			return true;
		
		case kEvent_ViewCard:
			viewContact();
			return true;
		
		case kEvent_Category:
			changeCategory(event.data, true);
			return true;
		
		case kEvent_CopyToSIM:
			mBrowseWindow.handleCopyToSIMEvent(event);
			return true;
			
		case kEvent_DV_Edit:
			// Edits the browser's current selection. editContact sends SIM entries to the SIM
			// editor and all others to a CardWindow.
			editContact(mBrowseWindow.currentSelection());
			return true;
			
		case kEvent_AddAndDisplayFromIPC:
			HandleAddAndDisplayFromIPC(event.argument);
			return true;
		
		case kEvent_Add:
			// Adds the contact without opening any window. The argument must be a MutableContact.
			HandleAddContact((MutableContact)event.argument);
			return true;
			
		case kEvent_NewEntryAckReceived:
			// Needs no work, but returning true keeps the event from reaching the superclass.
			return true;
		
		case kEvent_Goto_MyFaves:
			gotoMyFavesApp((Favorite)event.argument);
			return true;
			
		case kEventContext_DialPhone:
			InitiatePhoneCall((String)event.argument);
			return true;
			
		case kEventContext_GotoUrl:
			GotoURL((String)event.argument);
			return true;
			
		case kEventContext_SendMail:
			initiateEmail((String)event.argument);
			return true;
		
		case kEventContext_SendSMS:
			initiateSMS((String)event.argument);
			return true;
		
		case kEventContext_SendMMS:
			initiateMMS((String)event.argument);
			return true;
		
		case kEvent_MailAsVCard:
			// Arguments that are not ContactDataRecords are ignored, and the event still counts as
			// handled. The same holds for the SMS and Bluetooth vCard cases below.
			if (event.argument != null && event.argument instanceof ContactDataRecord)
				MailVCard((ContactDataRecord)event.argument);
			return true;
			
		case kEvent_SMSAsVCard:
			if (event.argument != null && event.argument instanceof ContactDataRecord)
				SMSVCard((ContactDataRecord)event.argument);
			return true;
			
		case kEvent_BluetoothAsVCard:
			if (event.argument != null && event.argument instanceof ContactDataRecord)
				BeamVCard((ContactDataRecord)event.argument);
			return true;
			
		case kEventContext_SendIM:
			initiateIMChat((ContactIMRecord)event.argument);
			return true;
			
		case kEvent_SetMyContact:
			// from the detail screen the item carries its contact; from the list, the selection
			setMyContact(event.argument instanceof ContactDataRecord ? (ContactDataRecord)event.argument : mBrowseWindow.currentSelection());
			// Redraws the list so the change to the my-contact marking shows right away.
			mBrowseWindow.refreshDisplay();
			return true;
			
		case kEvent_ClearMyContact:
			clearMyContact();
			mBrowseWindow.refreshDisplay();
			return true;
			
		case -26:
			handleSyncingFinished();
			return true;
            
		case -107:
			handleIMServices((IPCMessage)event.argument);
			return true;
		
		default:
			return super.receiveEvent(event);
		}
	}
	
	public void gotoMyFavesApp(Favorite favorite)
	{
		// Does nothing when Registrar.getMy5Bundle returns null. Otherwise it sends an IPC with
		// the favorite's canonical phone number to "my5" and brings that bundle forward, so
		// favorite must be non-null.
		Bundle my5 = Registrar.getMy5Bundle();
		if (my5 != null)
		{
			IPCMessage ipcm = new IPCMessage();
			ipcm.addItem("action", "show-fave-detail-view");
			ipcm.addItem("phonenumber", favorite.getPhoneNumber().getCanonicalNumber());
			Registrar.sendMessage("my5", ipcm, null);
			Registrar.bringToForeground(my5);
		}
	}

	// called by ContactBrowser in certain error cases
	void viewSIMContacts()
	{
		// Clears away the prefs window and any front CardWindow (through forceClose) before
		// switching to the SIM category with settings saved, so the SIM list is what shows when
		// the app comes forward.
		if (mPrefsWindow != null)
			mPrefsWindow.hide();
		Window w = getFrontScreenWindow();
		if (w instanceof CardWindow)
		{
			CardWindow cw = (CardWindow)w;
			cw.forceClose();
		}
		changeCategory(kCategory_SIM, true);
		bringToForeground();
	}
	
	public final void renderSplashScreen(View inView, Pen inPen)
	{
		String str;
		// The total includes trashed contacts. The count picks one of three resources: 0 uses a
		// plain string, 1 uses the singular format, and anything else, such as 37, passes "37" to
		// the plural format. The result becomes both the splash text and the launcher folder
		// label.
		int numContacts = getTotalContactCount();
		
		if (numContacts == 0)
			str = getString(kStr_SplashTextFormat0);
		else if (numContacts == 1)
			str = StringFormat.fromRsrc(kStr_SplashTextFormat1, String.valueOf(numContacts));
		else
			str = StringFormat.fromRsrc(kStr_SplashTextFormatMany, String.valueOf(numContacts));
		
		// update our splashscreen text
		mSplashScreenText.setText(str);
		
		// update our Launcher entry
		setChooserFolderLabel(str);
		
		// paint the screen
		mSplashScreen.paint(inView, inPen);
	}
	
	private final void handleIMServices(IPCMessage inEvent)
	{
		// The action codes are compared as plain integers. The first one only repaints the
		// browser, the other two are only logged, and unknown actions are ignored.
		int action = inEvent.findInt("action");
		
		switch (action)
		{
		case 1651860601:
			// IM service state update
			mBrowseWindow.invalidate();
			break;
			
		case 1819240235:
			Monitor.print("IM Service sign on");
			break;
			
		case 1819240237:
			Monitor.print("IM Service sign off");
			break;
		}
	}
	
	private final void HandleAddAndDisplayFromIPC(Object inArgs)
	{
		// The argument is a two-element array: index 0 holds the MutableContact and index 1 holds
		// the IPCIncoming that asked for it.
		Object[] args = (Object[])inArgs;
		MutableContact contact = (MutableContact)args[0];
		IPCIncoming ipc = (IPCIncoming)args[1];
		
		// AddContact selects the new record in the browser, and the no-argument prepEditContact
		// reads the current selection, so the card opened below is built for the contact just
		// added.
		AddContact(contact);
		CardWindow c = (CardWindow)mMe.prepEditContact();
		if (c != null)
		{
			// The card takes over the IPC and completes it later. Only when no card could be built
			// is the IPC completed here, so the caller is not left waiting.
			c.SetCallingIPC(ipc);
			c.show();
			bringToForeground();
			ResetCallerSafetyCheck();
		}
		else
		{
			// completeIPC on failure to create Contact
			Registrar.completeIPC(ipc);
		}
	}
	
	//
	// EVENT_CONTACTDATARECORD_* event handlers
	//
	
	private final void HandleObjectVersionPref(int inVersion)
	{
		// Clamps the version sent by the other side to what this app supports: 5 becomes 3, and 2
		// stays 2.
		if (inVersion > APP_PROTOCOL_VERSION)
			mProtocolVersion = APP_PROTOCOL_VERSION;
		else
			mProtocolVersion = inVersion;
	}
	
	private final void HandleObjectAdd(ContactDataRecord item)
	{
		// An index of -1 means the record is not yet in mContactsDB. It is written there under its
		// own UID, and the new index is stored on the item before its caches are built.
		int index = item.getIndex();
		if (index == -1)
		{
			DataRecord dr = item.getRecord();
			index = mContactsDB.addRecord(dr.mData, 0, item.mUID);
			item.setIndex(index);
		}
		item.initializeCaches();
		// The sync timer is restarted for every added contact, so the delayed notification goes
		// out only after the updates stop for the timer's delay.
		sContactsManager.contactAdded(item);
		resetSyncTimer();
		
		// check for MyVCard conflict
		checkForMyVCardConflicts(item);
		
		// handle the change
		contactChanged(true);
		UpdatePrefsWindow();
	}
	
	private final void HandleObjectUpdate(ContactDataRecord newItem)
	{
		// The manager applies the incoming version. The record is then checked for a second "mine"
		// flag before the UI is refreshed.
		sContactsManager.contactChangedNetwork(newItem);
		
		// check for MyVCard conflict
		checkForMyVCardConflicts(newItem);
		
		// handle the change
		contactChanged(true);
		UpdatePrefsWindow();
	}
	
	private final void HandleObjectUpdateAll(Vector inContacts)
	{
		// Replaces the manager's whole contact set. Every record is then checked for "mine"
		// conflicts, and the sync timer is restarted.
		sContactsManager.replaceAllContacts(inContacts);
		
		// check for MyVCard conflict
		checkForMyVCardConflicts(inContacts);

		// handle the change
		contactChanged(true);
		UpdatePrefsWindow();
		
		resetSyncTimer();
	}
	
	private final void resetSyncTimer()
	{
		// Created on the first call and reset to the same 10000 delay on later calls, so a burst
		// of changes keeps pushing the firing time back. handleSyncingFinished nulls the field, so
		// the next call creates a fresh Timer.
		if (mSyncTimer == null)
		{
			mSyncTimer = new Timer(10000, false, this);
			mSyncTimer.start();
		}
		else
		{
			mSyncTimer.resetDelay(10000);
		}
	}
	
	private final void handleSyncingFinished()
	{
		// Drops the timer and, if the favorites manager exists, sends it kEvent_ContactsRestored.
		mSyncTimer = null;
		if (sFavoritesManager != null)
		{
			Event e = new Event(sFavoritesManager, kEvent_ContactsRestored);
			e.sendToTarget();
		}
	}
	
	private final boolean checkForMyVCardConflicts(Vector inContacts)
	{
		boolean conflictFound = false;
		
		int size = inContacts.size();
		// Checks every record without stopping at the first hit, so each extra "mine" record gets
		// its flag cleared. Returns true if any record was changed.
		for (int i = 0; i < size; i++)
		{
			if (checkForMyVCardConflicts((ContactDataRecord)inContacts.get(i)))
				conflictFound = true;
		}
		return conflictFound;
	}
	
	private final boolean checkForMyVCardConflicts(ContactDataRecord newItem)
	{
		// see if the added item is marked as "mine"
		if (!newItem.isMine())
			return false;
		
		// see if we have one and if not, just record this as my contact
		ContactDataRecord me = getMyContact();
		if (me == null)
		{
			setMyContact(newItem);
			return false;
		}
		
		// see if they actually match
		// if so, nothing changed - just return
		if (me.compareTo(newItem) == 0)
			return false;
		
		// we now have two "my" contacts that don't match, so clear the flag
		// on the new one and keep the one we already have.
		MutableContact contact = getMutableContactFromRecord(newItem);
		System.err.println("ZZZ: Clearing IsMine: " + contact.getFirstName() + ' ' + contact.getLastName());
		// The flag is cleared on a MutableContact copy, stamped with the current device date, and
		// saved through SaveContactFlags so the change is sent on through mObjectStore.
		contact.setIsMine(false);
		contact.Touch();
		contact.mDeviceLastMod = Hardware.getDate();
		SaveContactFlags(contact);
		return true;
	}
	
	static Menu getSettingsMenu()
	{
		return mBrowseWindow.getSettingsMenu();
	}
	
	private final void HandleObjectDelete(ContactDataRecord item)
	{
		// Removes the record from the manager, then refreshes the browser, MiniAddressList, splash
		// text and category menu.
		sContactsManager.contactDeleted(item);
		contactChanged(true);
		mBrowseWindow.invalidate();
		UpdatePrefsWindow();
	}
	
	private final void HandleObjectDeleteAll()
	{
		// Unlike single deletes, this does not call contactChanged. Only the browser display and
		// the category menu are refreshed.
		sContactsManager.deleteAllContacts();
		mBrowseWindow.refreshDisplay();
		UpdatePrefsWindow();
	}
	
	private final void HandleObjectSetTrash(ContactDataRecord inItem, int inTrash)
	{
		// Maps event.data to a boolean: 1 means the contact moved into the trash, and any other
		// value means it moved out.
		sContactsManager.contactTrashStatusChangedNetwork(inItem, (inTrash == 1));
		contactChanged(true);
		UpdatePrefsWindow();
	}
	
	public void networkEvent(Object s)
	{
		// pass all messages through the ContactObjectStore synchronization architecture first
		// the result will be true if the message was handled, false otherwise
		if (mObjectStore.handleNetworkEvent(s))
			return;
			
		if (s instanceof ContactsTransaction)
		{
			ContactsTransaction ct = (ContactsTransaction)s;
			int version = ct.mVersion;
			
			try
			{
                ObjectInputStream o;
        		// The payload stream exists only when the transaction carries bytes. A handler
        		// given null fails on its first read, and the catch below logs that.
        		if (ct.mBytes != null)
        			o = new ObjectInputStream(new ByteArrayInputStream(ct.mBytes));
        		else
        			o = null;
				// Each handler reads its own layout from the stream. An exception thrown partway
				// is logged by the catch, and any changes made before the failure stay in place.
				switch (ct.mCommand)
				{
				case EVENT_CONTACT_UPDATE_LABELS:
					Monitor.print("Received an EVENT_CONTACT_UPDATE_LABELS");
					HandleNetworkUpdateLabels(o, version);
					break;
					
				case EVENT_CONTACT_UPDATE_CATEGORIES:
					Monitor.print("Received an EVENT_CONTACT_UPDATE_CATEGORIES");
					HandleNetworkUpdateCategories(o, version);
					break;
					
				case EVENT_CONTACT_EDIT_CATEGORIES:
					Monitor.print("Received an EVENT_CONTACT_EDIT_CATEGORIES");
					HandleNetworkEditCategories(o, version);
					break;
					
				case EVENT_CONTACT_CREATE_CATEGORIES:
					Monitor.print("Received an EVENT_CONTACT_CREATE_CATEGORIES");
					HandleNetworkCreateCategories(o, version);
					break;
					
				case EVENT_CONTACT_CREATE_LABELS:
					Monitor.print("Received an EVENT_CONTACT_CREATE_LABELS");
					HandleNetworkCreateLabels(o, version);
					break;
					
				case EVENT_CONTACT_EDIT_LABELS:
					Monitor.print("Received an EVENT_CONTACT_EDIT_LABELS");
					HandleNetworkEditLabels(o, version);
					break;
					
				case EVENT_CONTACT_DELETE_CATEGORIES:
					Monitor.print("Received an EVENT_CONTACT_DELETE_CATEGORIES");
					HandleNetworkDeleteCategories(o, version);
					break;
					
				case EVENT_CONTACT_DELETE_LABELS:
					Monitor.print("Received an EVENT_CONTACT_DELETE_LABELS");
					HandleNetworkDeleteLabels(o, version);
					break;
					
				case EVENT_CONTACT_UPDATE_IMSERVICES:
					break;
				}
			}
			catch (Exception e)
			{
				Monitor.print(1, "Contacts." + "NeworkEvent caught exception: " + e, e);
			}
		}
	}
	
	final MutableContact getMutableContactFromRecord(ContactDataRecord item, MutableContact outContact)
	{
		if (item == null)
			return null;
			
		try
		{
			outContact.initializeFromDataRecord(item);
		}
		catch (Throwable t)
		{
			// this may throw, if it does the DataRecord was corrupt
			Monitor.print(1, "Contacts." + "getMutableContactFromRecord caught exception:" + t, t);
			return null;
		}
		
		return outContact;
	}
	
	final MutableContact getMutableContactFromRecord(ContactDataRecord item)
	{
		if (item == null)
			return null;
		// Allocates a fresh MutableContact for each call, so the result can be kept or edited
		// freely.
		MutableContact c = new MutableContact();
		return getMutableContactFromRecord(item, c);
	}
	
	final void HandleNetworkUpdateLabels(ObjectInputStream o, int version) throws IOException
	{
			// Layout: an int count followed by that many (int id, string name) pairs. The list is
			// replaced as a whole and saved, but the LabelObject table is not touched here.
			int count = o.readInt();
			
			mLabels.removeAllElements();
			for (int i = 0; i < count; i++)
				mLabels.addElement(new IDString(o.readInt(), o.readString()));
			
			SaveLabelsToDataStore();
			UpdatePrefsWindow();
	}
	
	final void HandleNetworkUpdateCategories(ObjectInputStream o, int version) throws IOException
	{
		// Same layout as labels: an int count, then (id, name) pairs. It replaces every category
		// and saves them to the categories store.
		int count = o.readInt();
		
		mCategories.removeAllElements();
		for (int i = 0; i < count; i++)
			mCategories.addElement(new IDString(o.readInt(), o.readString()));
		
		SaveCategoriesToDataStore();
		UpdatePrefsWindow();
	}
	
	final void HandleNetworkUpdateIMServices(ObjectInputStream o, int version) throws IOException
	{
		// Replaces mIMServices from the same count-then-pairs layout and saves it.
		int count = o.readInt();
		
		mIMServices.removeAllElements();
		for (int i = 0; i < count; i++)
			mIMServices.addElement(new IDString(o.readInt(), o.readString()));
		
		SaveIMServicesToDataStore();
	}
	
	final void HandleNetworkEditCategories(ObjectInputStream o, int version) throws IOException
	{
		// Layout: an int service last-mod, an int count, then (id, name) pairs. Each id is matched
		// against the categories present before the loop and renamed in place.
		int serviceLastMod = o.readInt();
		int itemCount = mCategories.size();
		int idCount = o.readInt();
			
		for (int i = 0; i < idCount; i++)
		{				
			IDString item;
			String theString;
			int itemIndex;
			int theID;
			
			theID = o.readInt();
			theString = o.readString();
			
			for (itemIndex = 0; itemIndex < itemCount; itemIndex++)
			{
				item = (IDString)mCategories.elementAt(itemIndex);
				if (item.mID == theID)
				{
					item.mString = theString;
					// Refreshes the browser's category title when the renamed category is the one
					// being shown.
					CategoryNameChanged(theID);
					break;
				}
			}
			// The inner loop ran to the end, so no category has this id. The rename is skipped and
			// only a log line is written.
			if (itemIndex == itemCount)
				Monitor.print("HandleNetworkEditCategory: we didn't find the edited category, something is screwy");
		}
		
		SaveCategoriesToDataStore();
		UpdatePrefsWindow();
	}
	
	final void HandleNetworkCreateCategories(ObjectInputStream o, int version) throws IOException
	{
		// Appends the pairs as given, with no check for ids that are already present.
		int count = o.readInt();
		for (int i = 0; i < count; i++)
			mCategories.addElement(new IDString(o.readInt(), o.readString()));
		
		SaveCategoriesToDataStore();
		UpdatePrefsWindow();
		// A browser showing a specific category may have been waiting for that category's name, so
		// its label is rebuilt and the match group repainted.
		if (mBrowseWindow.getCategory() != kCategory_All)
		{
			mBrowseWindow.mCategoryLabel.setText(GetCategoryDisplayString(mBrowseWindow.getCategory()));
			mBrowseWindow.mMatchGroup.invalidate();
		}
	}
	
	final void HandleNetworkCreateLabels(ObjectInputStream o, int version) throws IOException
	{
		int count = o.readInt();
		for (int i = 0; i < count; i++)
			mLabels.addElement(new IDString(o.readInt(), o.readString()));
		
		SaveLabelsToDataStore();
		UpdatePrefsWindow();
	}

	final void HandleNetworkEditLabels(ObjectInputStream o, int version) throws IOException
	{
			// Layout: an int service last-mod, an int count, then (id, new name) pairs. A last-mod
			// of -1 renames the label table entry without rewriting any contacts.
			int serviceLastMod = o.readInt();
			int itemCount = mLabels.size();
			int idCount = o.readInt();
				
			for (int i = 0; i < idCount; i++)
			{				
				IDString item;
				String theString;
				int itemIndex;
				int theID;
				
				theID = o.readInt();
				theString = o.readString();
				
				for (itemIndex = 0; itemIndex < itemCount; itemIndex++)
				{
					item = (IDString)mLabels.elementAt(itemIndex);
					if (item.mID == theID)
					{
						// The lookup uses the old name, so item.mString must not be overwritten
						// until after this point. Contacts in both the active list and the trash
						// are rewritten with the service last-mod stamp before the label table
						// gets the new name.
						int labelIndex = LabelObject.GetLabelIndex(item.mString);
						if (labelIndex != -1)
						{
							if (serviceLastMod != -1)
							{
								SetContactsLabel(sContactsManager.getContacts(), item.mString, theString, labelIndex, 0, serviceLastMod);
								SetContactsLabel(sContactsManager.getTrash(), item.mString, theString, labelIndex, 0, serviceLastMod);
							}
							LabelObject.SetLabel(theString, labelIndex);
						}
						item.mString = theString;
						break;
					}
				}
				if (itemIndex == itemCount)
					Monitor.print("HandleNetworkEditLabel: we didn't find the edited label, something is screwy");
			}
			
			SaveLabelsToDataStore();
			contactChanged(true);
			UpdatePrefsWindow();
	}
	
	final void HandleNetworkDeleteCategories(ObjectInputStream o, int version) throws IOException
	{
		// Layout: an int service last-mod, an int count, then that many ids. Ids that match no
		// category are skipped without a log line.
		int serviceLastMod = o.readInt();
		int itemCount = mCategories.size();
		int idCount = o.readInt();
				
		itemLoop:
		for (int i = 0; i < idCount; i++)
		{
			int theID = o.readInt();
			
			for (int itemCount2 = 0; itemCount2 < itemCount; itemCount2++)
			{
				IDString item = (IDString)mCategories.elementAt(itemCount2);
				if (item.mID == theID)
				{
					// A last-mod of -1 removes the category from the list without moving its
					// contacts or switching the browser's category.
					if (serviceLastMod != -1)
						CategoryDeleted(theID, 0, serviceLastMod);
					mCategories.removeElementAt(itemCount2);
					// Removing the element shrinks the vector, so the bound drops with it. The
					// labeled continue then moves on to the next incoming id, which stops the
					// inner loop from reading a shifted element.
					--itemCount;
					continue itemLoop;
				}
			}
		}
		
		SaveCategoriesToDataStore();
		UpdatePrefsWindow();
	}
	
	final void HandleNetworkDeleteLabels(ObjectInputStream o, int version) throws IOException
	{
		// Same layout and loop structure as category deletion. Contacts that used the label are
		// rewritten to the unlabeled string, and the label table slot is renamed to match.
		int serviceLastMod = o.readInt();
		int itemCount = mLabels.size();
		int idCount = o.readInt();
				
		itemLoop:
		for (int i = 0; i < idCount; i++)
		{
			int theID = o.readInt();
			
			for (int itemCount2 = 0; itemCount2 < itemCount; itemCount2++)
			{
				IDString item = (IDString)mLabels.elementAt(itemCount2);
				if (item.mID == theID)
				{
					int labelIndex = LabelObject.GetLabelIndex(item.mString);
					if (labelIndex != -1)
					{
						if (serviceLastMod != -1)
						{
							SetContactsLabel(sContactsManager.getContacts(), item.mString, kStrUnlabeled, labelIndex, 0, serviceLastMod);
							SetContactsLabel(sContactsManager.getTrash(), item.mString, kStrUnlabeled, labelIndex, 0, serviceLastMod);
						}
						LabelObject.SetLabel(kStrUnlabeled, labelIndex);
					}
					mLabels.removeElementAt(itemCount2);
					--itemCount;
					continue itemLoop;
				}
			}
		}
		
		SaveLabelsToDataStore();
		UpdatePrefsWindow();
	}

	final void changeCategory(int category, boolean saveSettings)
	{
		// Nothing happens when the category is unchanged, so settings are saved only on a real
		// change.
		if (mBrowseWindow.mCategory != category)
		{
			mBrowseWindow.setCategory(category);
			if (saveSettings)
				saveSettings();
		}
	}
	
	public static boolean isStaticCategory(int inCategory)
	{
		// All (-2), Trash (-1) and SIM (-3) are fixed views. Unfiled (0) and user categories are
		// not.
		switch (inCategory)
		{
		case kCategory_All:
		case kCategory_Trash:
		case kCategory_SIM:
			return true;
		}
		return false;
	}
	
	final void HandleSettingsLabels()
	{
		// Any older prefs window is hidden and replaced, so mPrefsWindow refers to just the newest
		// one.
		if (mPrefsWindow != null)
			mPrefsWindow.hide();
		PrefsWindow newWindow = new PrefsWindow();
		mPrefsWindow = newWindow;
		newWindow.show();
		newWindow.OpenLabelEditor();
	}
	
	final void HandleSettingsCategories()
	{
		if (mPrefsWindow != null)
			mPrefsWindow.hide();
		PrefsWindow newWindow = new PrefsWindow();
		mPrefsWindow = newWindow;
		newWindow.show();
		newWindow.OpenCategoryEditor();
	}
	
	void UpdatePrefsWindow()
	{
		// The category menu is rebuilt on each call. The prefs window is redrawn only while it is
		// visible.
		mBrowseWindow.updateCategoryMenu();
		if ((mPrefsWindow != null) && mPrefsWindow.isVisible())
		{
			mPrefsWindow.UpdateDisplay();
		}
	}
	
	final void HandleEmptyTrash()
	{
		// The sound plays even when the trash is already empty. Contact data and the display
		// change only when the count is above zero.
		int count = sContactsManager.getTrashCount();
		Meta.play(1879048284);
		if (count > 0)
		{
			sContactsManager.trashEmptied();
			contactChanged(true);
			mBrowseWindow.invalidate();
		}
	}
	
	final void WarnEmptyTrash()
	{
		showAlert(kContactsEmptyTrashAlert, this);
	}
	
	final void HandleRetrieve()
	{
		// Acts only when the selection is found in the trash vector. The item's flag, the manager
		// and mObjectStore are then updated in that order.
		ContactDataRecord item = mBrowseWindow.currentSelection();
		if (item != null)
		{
			int index = VectorUtils.eqIndexOf(sContactsManager.getTrash(), item);
			if (index != -1)
			{
				item.setIsTrash(false);
				sContactsManager.contactTrashStatusChangedLocal(item, false);
				
				mObjectStore.retrieveFromTrash(item);
				contactChanged(true);
				mBrowseWindow.invalidate();
			}
		}
	}
	
	final void HandleSortType(int inSortType, int inSortOrder)
	{
		// The new sort is saved to settings before the list is re-sorted.
		mSortType = inSortType;
		mSortOrder = inSortOrder;
		
		saveSettings();
		sort();
	}
	
	final void setShowBirthCalendar(boolean inShow)
	{
		mShowBirthCalendar = inShow;
		saveSettings();
		mBrowseWindow.invalidate();
	}
	
	final boolean getShowBirthCalendar()
	{
		return mShowBirthCalendar;
	}
	
	final void setShowOnlineStatus(boolean inShow)
	{
		mShowOnlineStatus = inShow;
		saveSettings();
		mBrowseWindow.invalidate();
	}
	
	final boolean getShowOnlineStatus()
	{
		return mShowOnlineStatus;
	}
	
	private final void sort()
	{
		// The comparator is rebuilt from mSortType and mSortOrder, so these fields must be set
		// before this runs. The manager then re-sorts, and the browser repaints.
		if (mSortType == kSortType_FirstName)
			mComparator = new FirstNameComparator(mSortOrder);
		else
			mComparator = new LastNameComparator(mSortOrder);
			
		sContactsManager.sortChanged();
		contactChanged(false);
		mBrowseWindow.invalidate();
	}
	
	final void HandleNewContact()
	{
		// In the SIM view, a blank SIM editor opens instead of a CardWindow. Elsewhere the contact
		// limit is checked first, with kEvent_New as the event to replay after emptying the trash.
		// The value 101 is the string resource id that getString turns into the action wording of
		// the limit alert.
		if (mBrowseWindow.mCategory == kCategory_SIM)
		{
			SIMContactEditor editor = SIMContactEditor.create(
				mBrowseWindow.mExternalPhoneBook, null, mBrowseWindow);
			editor.setTitle(getString(kAddSimContactDialogTitle));	
			// open an empty SIM card editor to allow the user to create a new SIM contact
			
			//forwarding hack
			mBrowseWindow.forwardQueuedEvents(editor);
		}
		else if (CheckContactLimit(new Event(this, kEvent_New), 101))
		{
			NewContact();
		}
	}
	
	final void handleCopyToDevice()
	{
		// Without a selection nothing happens. When the limit allows, a new card is built from the
		// selected record and forced into category 0 before being marked touched, so it is saved
		// as a new unfiled contact.
		ContactDataRecord contactRecord = mBrowseWindow.currentSelection();
		
		if (contactRecord != null)
		{
			if (CheckContactLimit(new Event(this, kEvent_CopyToDevice), 101))
			{
				CardWindow newCardWindow = NewContact(contactRecord);
				newCardWindow.mContact.mCategoryID = 0;
				newCardWindow.mContact.Touch();
			}
		}
	}
	
	void HandleAddContact(MutableContact inContact)
	{
		AddContact(inContact);
	}
	
	int addContactFromExternalApp(Contact c)
	{
		// Returns 0 on failure, which callers must treat as having no contact.
		Contact cdr = addNewContact(c);
		if (cdr == null)
			return 0;	// note 0 is an invalid identifierToken
		return cdr.getIdentifierToken();
	}
	
	/**
	 * The limit counts trashed contacts too: with a limit of 1000, 990 active and 10 trashed
	 * contacts block any new one. A contact also needs at least one of first name, last name,
	 * company, a phone or an email, or null is returned.
	 */
	Contact addNewContact(Contact c)
	{
		// make sure we're not at user's contact limit
		if ((sContactsManager.getTrashCount() + sContactsManager.getContactCount()) >= kLimit_ContactCount)
			return null;
		
		// make sure this contact has some data before we create it
		// - we do this so that bogus contacts won't be created
		if (StringUtils.isEmpty(c.getFirstName())
			&& StringUtils.isEmpty(c.getLastName())
			&& (c.getPhoneCount() <= 0)
			&& (c.getEmailCount() <= 0)
			&& (StringUtils.isEmpty(c.getCompany())))
			return null;
		
		// go ahead and create the contact
		MutableContact mutable = new MutableContact();
		// Copies the caller's Contact into a new MutableContact, so the caller's object is not
		// handed to AddContact.
		mutable.initializeFromContact(c);
		return AddContact(mutable);
	}
	
	Contact addNewContact(StorableFavorite favorite)
	{
		// make sure we're not at user's contact limit
		if ((sContactsManager.getTrashCount() + sContactsManager.getContactCount()) >= kLimit_ContactCount)
			return null;
		
		// go ahead and create the contact
		MutableContact mutable = new MutableContact();
		// Applies the same limit check as the Contact overload, but skips the empty-contact check.
		mutable.initializeFromFavorite(favorite);
		return AddContact(mutable);
	}
	
	boolean CheckContactLimit(Event inCompletionEvent, int inActionStringID)
	{
		int contactCount = sContactsManager.getContactCount();
		int trashCount = sContactsManager.getTrashCount();
		int totalContactCount = contactCount + trashCount;
		
		// Returns true while active plus trashed contacts stay under the limit. Every other path
		// shows an alert and returns false.
		if (totalContactCount < kLimit_ContactCount)
			return true;
		
		// The base message resource is 99 when the total equals the limit and 100 when it is above
		// it. Example with a limit of 1000: 995 active and 5 trashed gives 1000, so resource 99 is
		// used.
		bringToForeground();
		
		// add the contact count limit to the string
		String nameStr = StringFormat.fromRsrc(100 - ((totalContactCount == kLimit_ContactCount) ? 1 : 0), String.valueOf(kLimit_ContactCount));
		
		// then add the specific limit string that we hit
		if (contactCount >= kLimit_ContactCount)
		{
			// Active contacts alone fill the limit, so only discarding can help. Otherwise the
			// message suggests emptying the trash.
			nameStr = StringFormat.fromRsrc(kStr_LimitDiscardMessage, nameStr, getString(inActionStringID));
		}
		else
		{
			nameStr = StringFormat.fromRsrc(kStr_LimitEmptyTrashMessage, nameStr, getString(inActionStringID));
		}
		
		// build the alert window and show it
		AlertWindow alert = getAlert(kContactLimitAlert, this);
		alert.setMessage(nameStr);
		if (contactCount < kLimit_ContactCount)
		{
			// Shown only when emptying the trash could make room. The button carries
			// inCompletionEvent, and kEvent_EmptyTrashAndContinue posts it again afterwards.
			alert.addBottomFrameButton(GetAppString(kStr_EmptyTrash), kEvent_EmptyTrashAndContinue, 0, inCompletionEvent, '\0');
		}
		alert.show();
		
		return false;
	}
	
	boolean newCustomIconAllowed()
	{
		// Only active contacts with a negative icon value are counted, and up to 49 of them still
		// allow a new icon.
		int customIconsCount = GetCustomIconsCount();
		
		if (customIconsCount < kLimit_CustomIconsCount)
			return true;
		
		return false;
	}
	
	void showCustomIconLimitWarning()
	{
		// The limit of 50 is passed as text into the format resource.
		String nameStr = StringFormat.fromRsrc(kStr_ReachedCustomIconsLimit, Integer.toString(kLimit_CustomIconsCount));
		AlertWindow alert = getAlert(kCustomIconsLimitAlert, this);
		alert.setMessage(nameStr);
		alert.show();
	}
	
	final CardWindow NewContact()
	{
		return NewContact(null);
	}
	
	final CardWindow NewContact(ContactDataRecord contactRecord)
	{
		CardWindow newCardWindow;
		
		int newCategory;
		// A new contact takes the browser's category unless that view is All, Trash or SIM; in
		// those views it gets category 0.
		if (isStaticCategory(mBrowseWindow.mCategory))
			newCategory = 0;
		else
			newCategory = mBrowseWindow.mCategory;
			
		newCardWindow = new CardWindow(contactRecord, newCategory);
		newCardWindow.mOriginalContact = null;
		
		// Events are queued before the card is shown. For a blank contact, the card's and the
		// browser's queued events are forwarded to the identity editor, so input that arrives
		// while it opens reaches the editor.
		newCardWindow.startQueueingEvents();
		newCardWindow.show();
		
		if (contactRecord == null)
		{
			Window win = newCardWindow.EditIdentity(true);
			
			//forwarding hack
			newCardWindow.forwardQueuedEvents(win);
			mBrowseWindow.forwardQueuedEvents(win);
		}
		return newCardWindow;
	}
	
	final CardWindow NewContactFromTemplate(MutableContact copyFromContact, IPCIncoming inIPC)
	{
		int newCategory;
		if (isStaticCategory(mBrowseWindow.mCategory))
			newCategory = 0;
		else
			newCategory = mBrowseWindow.mCategory;
			
		CardWindow newCardWindow = new CardWindow(null, newCategory);
		// The card is seeded from the template, puts favorites add/edit mode on, and asks for
		// confirmation before saving.
		newCardWindow.InitWithContact(copyFromContact);
		newCardWindow.enableFavoritesAddEditMode();
		newCardWindow.setConfirmationRequired(true);

		// this IPC is being handled immediately
		inIPC.setAutoComplete(false);
		
		// setup the IPC
		newCardWindow.SetCallingIPC(inIPC);
		
		// display the CardWindow
		newCardWindow.startQueueingEvents();
		// setAutoComplete(false) above keeps the IPC open until the card completes it.
		newCardWindow.show();
		
		// bring ourselves to foreground, so the user can see the CardWindow
		super.bringToForeground();
		
		// allow this app to be brought to foreground again, since we received
		// a valid IPC message
		ResetCallerSafetyCheck();
		return newCardWindow;
	}
	
	final void HandleDiscard()
	{
		ContactDataRecord item = mBrowseWindow.currentSelection();
		handleDiscard(item);
	}
	
	final void handleDiscard(ContactDataRecord item)
	{
		// Favorites cannot be trashed and get an explanatory alert. SIM entries get a confirmation
		// alert instead of being removed here. All other records go to the trash with a sound.
		if (item != null)
		{
			if (item.isFavorite())
			{
				showCannotDeleteFavoriteAlert(item);
			}
			else if (item.getCategoryID() == kCategory_SIM)
			{
				showAlert(kAlert_DiscardFromSIM, this);
			}
			else
			{
				MoveToTrash(item);
				Meta.play(1879048283);
			}
		}
	}
	
	public void showCannotDeleteFavoriteAlert(Contact item)
	{
		AlertWindow alert = getAlert(kFavoriteContactDeletionDisallowedAlert, this);
		String my5AppName = Settings.getMy5AppName();
		Button button = (Button)alert.getDescendantWithID(1);
		String[] replacementValues;
		// faves[0] is read in both branches, so the contact must have at least one favorite. With
		// three nicknames A, B and C the text becomes "A", "B", then the And string and "C".
		Favorite[] faves = FavoritesManager.getInstance().getAllFavoritesForContact(item);
		if (faves.length != 1)
		{
			String faveNames = "";
			for (int i = 0; i < faves.length; i++)
			{
				Monitor.print("showCannotDeleteFavoriteAlert :  i = " + i + ", faves.length = " + faves.length + ", ");
				
				if (i == faves.length - 1)
				{
					Monitor.print("showCannotDeleteFavoriteAlert :  i == faves.length - 1 ");
					faveNames += getResources().getString(kStr_And) + " " + '"' + faves[i].getNickname() + '"';
				}
				else
					faveNames += '"' + faves[i].getNickname() + '"' + ", ";
			}
			replacementValues = new String[] {item.getDisplayNameFirst(), my5AppName, getResources().getString(kStr_Numbers), faveNames};
		}
		else
		{
			replacementValues = new String[] { item.getDisplayNameFirst(), my5AppName, getResources().getString(kStr_Number), '"' + faves[0].getNickname() + '"'};
		}
		alert.setTitleFormatText(my5AppName);
		alert.setMessageFormatText(replacementValues);
		button.setTitle(StringFormat.fromRsrc(kGotoMyFavesButtonTitle, my5AppName));
		// The button carries the first favorite, and its kEvent_Goto_MyFaves is handled by
		// gotoMyFavesApp.
		button.setEventArg(faves[0]);
		button.resizeWidthToFit();
		alert.reflowFrameButtons();
		alert.show();
	}
	
	final void handleDiscardFromSIM()
	{
		ContactDataRecord item = mBrowseWindow.currentSelection();
		if (item != null)
		{
			// Acts only when the selection really is a SIM entry. That entry is removed from the
			// manager, the external phonebook and the browser.
			if (item.getCategoryID() == kCategory_SIM)
			{
				DiscardSIMContact(item);
				Meta.play(1879048283);
			}
		}
	}
	
	final void viewContact()
	{
		ContactDataRecord item = mBrowseWindow.currentSelection();
		if (item != null)
			viewContact(item, null, null);
	}
	
	final void viewContact(ContactDataRecord item, String phone)
	{
		viewContact(item, phone, null);
	}
	
	final void viewContact(ContactDataRecord item, String phone, IPCIncoming ipc)
	{
		// SIM entries open in the SIM editor. Other entries open the contact details screen; a
		// non-empty phone selects the matching favorite, and an IPC is held by bringToForeground
		// until completeToForeground releases it.
		if (item == null)
			return;
		
		if (item != null && item.getCategoryID() == kCategory_SIM)
		{
			SIMContactEditor.create(mBrowseWindow.mExternalPhoneBook, item, mBrowseWindow);
		}
		else
		{
			ContactDetailController controller = (ContactDetailController)getResources().getScreen(kScreen_ContactDetails);
			if (controller != null)
			{
				controller.setFocusToFirstDescendant();
				if (!StringUtils.isEmpty(phone))
					controller.setContactWithFavorite(item, phone);
				else
					controller.setContact(item);
				
				if (ipc != null)
					bringToForeground(ipc);
				controller.show();
			}
		}
	}
	
	final void editContact(ContactDataRecord item)
	{
		// SIM entries go to the SIM editor. Other records go through prepEditContact and are shown
		// only when a card could be built.
		if (item != null && item.getCategoryID() == kCategory_SIM)
		{
			SIMContactEditor.create(mBrowseWindow.mExternalPhoneBook, item, mBrowseWindow);
		}
		else
		{
			ScreenWindow edit = prepEditContact(item);
			if (edit != null)
				edit.show();
		}
	}
	
	final ScreenWindow prepEditContact()
	{
		// Uses the browser's current selection, which callers such as HandleAddAndDisplayFromIPC
		// rely on.
		return prepEditContact(mBrowseWindow.currentSelection());
	}
	
	final ScreenWindow prepEditContact(ContactDataRecord item)
	{
		ScreenWindow cardWindow = null;
		
		// get a MutableContact from the current selection
		MutableContact c = getMutableContactFromRecord(item);
		if (c != null)
		{
			CardWindow newCardWindow = new CardWindow(item, 0);
			if (item.isFavorite())
			{
				newCardWindow.enableFavoritesAddEditMode();
			}
			cardWindow = newCardWindow;
		}
		
		return cardWindow;
	}

	static void GotoOrCreateContact(ContactDataRecord inItem, String inPhoneNumber, IPCIncoming inIPC)
	{
		CardWindow cw;
		
		// bring ourself to the foreground before showing the CardWindow
		mMe.bringToForeground();
		if (inItem != null)
			mMe.getMutableContactFromRecord(inItem);
		cw = new CardWindow(inItem, 0);
		cw.show();
		cw.SetCallingIPC(inIPC);
		inIPC.setAutoComplete(false);
		
		if (inItem == null)
		{
			cw.mContact.AddPhoneNumber(new ContactPhoneRecord(inPhoneNumber, kStrUnlabeled));
			cw.mContact.Touch();
			cw.Update();
			cw.EditIdentity();
		}
	}
	
	//
	// SyncObjectStoreInterface
	//
	
	final void SaveContact(MutableContact inContact)
	{
		// The manager returns the stored record when it accepted the change. Only then is the
		// record sent to mObjectStore, while the UI is refreshed in either case.
		ContactDataRecord changed = sContactsManager.contactChangedLocal(inContact);
		if (changed != null)
			mObjectStore.updateObject(changed);
		contactChanged(false);
	}

	final void SaveContactFlags(MutableContact inContact)
	{
		// Same flow as SaveContact, but goes through the manager's flags-only update path.
		ContactDataRecord changed = sContactsManager.contactFlagsChangedLocal(inContact);
		if (changed != null)
			mObjectStore.updateObject(changed);
		contactChanged(false);
	}
	
	//
	// ContactHandler specific Category/Label push methods
	//
	
	void SendUpdateLabels()
	{
		// Sends the whole label vector as the argument. Create and edit senders below wrap a
		// single IDString in a one-element array, and the edit and delete senders put the last-mod
		// value in mData.
		ContactsTransaction out = new ContactsTransaction();
		out.mCommand = EVENT_CONTACT_UPDATE_LABELS;
		out.mArgument = mLabels;
		Monitor.print("Sending EVENT_CONTACT_UPDATE_LABELS");
		Service.send(out, true);
	}
	
	void SendUpdateCategories()
	{
		ContactsTransaction out = new ContactsTransaction();
		out.mCommand = EVENT_CONTACT_UPDATE_CATEGORIES;
		out.mArgument = mCategories;
		Monitor.print("Sending EVENT_CONTACT_UPDATE_CATEGORIES");
		Service.send(out, true);
	}
	
	static void SendCreateLabel(IDString inLabel)
	{
		ContactsTransaction out = new ContactsTransaction();
		IDString[] list = new IDString[1];
		list[0] = inLabel;
		out.mCommand = EVENT_CONTACT_CREATE_LABELS;
		out.mArgument = list;
		Monitor.print("Sending EVENT_CONTACT_CREATE_LABELS");
		Service.send(out, true);
	}
	
	static void SendCreateCategory(IDString inCategory)
	{
		ContactsTransaction out = new ContactsTransaction();
		IDString[] list = new IDString[1];
		list[0] = inCategory;
		out.mCommand = EVENT_CONTACT_CREATE_CATEGORIES;
		out.mArgument = list;
		Monitor.print("Sending EVENT_CONTACT_CREATE_CATEGORIES");
		Service.send(out, true);
	}
	
	static void SendEditLabel(IDString inLabel, int inLastMod)
	{
		ContactsTransaction out = new ContactsTransaction();
		IDString[] list = new IDString[1];
		list[0] = inLabel;
		out.mCommand = EVENT_CONTACT_EDIT_LABELS;
		out.mArgument = list;
		out.mData = inLastMod;
		Monitor.print("Sending EVENT_CONTACT_EDIT_LABELS");
		Service.send(out, true);
	}
	
	static void SendEditCategory(IDString inCategory, int inLastMod)
	{
		ContactsTransaction out = new ContactsTransaction();
		IDString[] list = new IDString[1];
		list[0] = inCategory;
		out.mCommand = EVENT_CONTACT_EDIT_CATEGORIES;
		out.mArgument = list;
		out.mData = inLastMod;
		Monitor.print("Sending EVENT_CONTACT_EDIT_CATEGORIES");
		Service.send(out, true);
	}
	
	static void SendDeleteCategories(int inID, int inLastMod)
	{
		// Deletes take an int array of ids rather than IDString objects.
		ContactsTransaction out = new ContactsTransaction();
		out.mCommand = EVENT_CONTACT_DELETE_CATEGORIES;
		out.mData = inLastMod;
		int[] list = new int[1];
		list[0] = inID;
		out.mArgument = list;
		Monitor.print("Sending EVENT_CONTACT_DELETE_CATEGORIES");
		Service.send(out, true);
	}
	
	static void SendDeleteLabels(int inID, int inLastMod)
	{
		ContactsTransaction out = new ContactsTransaction();
		out.mCommand = EVENT_CONTACT_DELETE_LABELS;
		out.mData = inLastMod;
		int[] list = new int[1];
		list[0] = inID;
		out.mArgument = list;
		Monitor.print("Sending EVENT_CONTACT_DELETE_LABELS");
		Service.send(out, true);
	}
	
	void HandleDump()
	{
		// A null selection makes dump throw, and the catch turns that into a log line.
		ContactDataRecord item = mBrowseWindow.currentSelection();
		try
		{
			item.dump();
		}
		catch(Exception e)
		{
			Monitor.print(1, "TestContactReadWrite caught exception: " + e, e);
		}
	}

	public final ContactDataRecord AddContact(MutableContact newContact, IPCIncoming inIPC)
	{
		// On success the new record's identifier token is added to the IPC message. The IPC is
		// completed whether or not the add worked.
		ContactDataRecord cdr = AddContact(newContact);
		if (inIPC != null)
		{
			if (cdr != null)
			{
				int token = cdr.getIdentifierToken();
				IPCMessage ipcMessage = inIPC.getMessage();
				ipcMessage.addItem("token", token);
			}
			Registrar.completeIPC(inIPC);
		}
		return cdr;
	}
	
	final ContactDataRecord AddContact(MutableContact contact)
	{
		// Order: write to mContactsDB, register with the manager, refresh the views, select the
		// new record, then queue it in mObjectStore for sync. Returns null if the DataStore write
		// failed.
		ContactDataRecord item = AddContactToDB(contact);
		if (item == null)
			return null;
		sContactsManager.contactAdded(item);
		contactChanged(false);
		mBrowseWindow.selectContact(item.mUID);
		mObjectStore.addAndUpdateObject(item);
		
		return item;
	}

	final ContactDataRecord AddSIMContact(MutableContact contact)
	{
		ContactDataRecord record;
		
		try
		{
			// Adds locally with no mObjectStore call, so this path does not queue the entry for
			// sync. Any throwable is logged and reported as null.
			record = AddContactToDB(contact);
			sContactsManager.contactAdded(record);
			contactChanged(false);
			mBrowseWindow.selectContact(record.mUID);
		}
		catch (Throwable t)
		{		
			// this may throw if the phonebook entry is corrupt
			Monitor.print(1, "Contacts." + "AddSIMContact caught exception: " + t, t);
			record = null;
		}
		
		return record;
	}
	
	final void AddSIMContact(ContactDataRecord record)
	{
		try
		{
			// For a record that already exists: registers it with the manager, refreshes and
			// selects it, and logs failures instead of passing them on.
			sContactsManager.contactAdded(record);
			contactChanged(false);
			mBrowseWindow.selectContact(record.mUID);
		}
		catch (Throwable t)
		{		
			// this may throw if the phonebook entry is corrupt
			Monitor.print(1, "Contacts." + "AddSIMContact caught exception: " + t, t);
		}
	}

	public final void DiscardSIMContact(ContactDataRecord contact)
	{
		// The entry is removed from the manager, the external phonebook and the browser list.
		sContactsManager.contactDeleted(contact);
		mBrowseWindow.mExternalPhoneBook.removeContact(contact);
		mBrowseWindow.contactRemoved(contact);
	}

	public final void RemoveAllSIMContacts()
	{
		sContactsManager.deleteAllSIMContacts();
		contactChanged(true);
		mBrowseWindow.invalidate();
	}
	
	private final ContactDataRecord AddContactToDB(MutableContact inContact)
	{
		try
		{
			// The record's index in mContactsDB becomes the ContactDataRecord. Favorite icon
			// fields are copied over from the MutableContact. Any throwable, including a failed
			// allocation, gives null.
			DataRecord dr = inContact.WriteDataRecord();
			int i = mContactsDB.addRecord(dr.mData);
			ContactDataRecord item = new ContactDataRecord(i);
			item.setFavoriteFlatBitmapIcon(inContact.getFavoriteFlatBitmapIcon());
			item.setFavoriteIconGallery(inContact.getFavoriteIconGallery());
			item.setFavoriteIconIndex(inContact.getFavoriteIconIndex());
			return item;
		}
		catch (Throwable t)
		{
			Monitor.print(1, "Contacts." + "AddContactToDB caught exception: " + t, t);
			return null;
		}
	}
	
	final void MoveToTrash(ContactDataRecord item)
	{
		// Acts only on records found in the active contacts vector. A record already in the trash
		// is left alone.
		int i = VectorUtils.eqIndexOf(sContactsManager.getContacts(), item);
		if (i != -1)
		{
			item.setIsTrash(true);
			sContactsManager.contactTrashStatusChangedLocal(item, true);
			
			mBrowseWindow.contactRemoved(item);
			MiniAddressList.contactRemoved(item);			
	        
			mObjectStore.moveToTrash(item);
		}
	}
	
	static int getContactCount()
	{
		return sContactsManager.getContactCount();
	}
	
	static int getTrashContactCount()
	{
		return sContactsManager.getTrashCount();
	}
	
	static int getTotalContactCount()
	{
		return sContactsManager.getContactCount() + sContactsManager.getTrashCount();
	}
	
	static int getSIMContactCount()
	{
		return sContactsManager.getSIMContactCount();
	}
	
	static Vector GetCategories()
	{
		return mMe.mCategories;
	}
	
	static int[] GetCategoryCounts()
	{
		// Result length is category count + 1; slot i+1 counts contacts in the category at
		// position i, and slot 0 counts contacts matching none. For category ids [5,7] and
		// contacts in 5, 0, 7, 7 the result is [1,1,2]. With no categories it is [0] whatever the
		// contacts, and trashed contacts are not counted.
		Vector cats = mMe.mCategories;
		Vector contacts = sContactsManager.getContacts();
		int catCount = cats.size();
		int counts[];
		
		if (catCount > 0)
		{
			// slot 0 counts contacts without a known category
			counts = new int[catCount+1];
			int itemCount = contacts.size();
			for (int i = 0; i < itemCount; i++)
			{
				ContactDataRecord item = (ContactDataRecord)contacts.elementAt(i);
				int catIndex;
				for (catIndex = 0; catIndex < catCount; catIndex++)
				{
					IDString cat = (IDString)cats.elementAt(catIndex);
					if (cat.mID == item.mCategory)
					{
						counts[catIndex + 1]++;
						break;
					}
				}
				if (catIndex == catCount)
					counts[0]++;
			}
		}
		else
		{
			counts = new int[1];
			counts[0] = 0;
		}
		return counts;
	}
	
	static String GetCategoryDisplayString(int inCategory)
	{
		// Fixed categories use cached strings. Others are looked up by id and passed through
		// TranslationMap. An unknown id gives null.
		switch (inCategory)
		{
		case kCategory_Unfiled:
			return kStrUnfiled;
		case kCategory_All:
			return kStrAll;
		case kCategory_Trash:
			return kStrTrash;
		case kCategory_SIM:
			return kStrSIM;
		}
		Vector vec = GetCategories();
		int count = vec.size();
		for (int i = 0; i < count; i++)
		{
			IDString item = (IDString)vec.elementAt(i);
			if (item.mID == inCategory)
			{
				return TranslationMap.getTranslation(TranslationMap.sCategories, item.mString);
			}
		}
		
		return null;
	}
	
	static void CategoryNameChanged(int inID)
	{
		// Only the category being shown needs its title redrawn.
		if (mBrowseWindow.mCategory == inID)
		{
			mBrowseWindow.updateCategoryName(inID);
		}
	}
	
	static void CategoryDeleted(int inID, int inDeviceLastMod, int inServiceLastMod)
	{
		// Contacts in both the active and trash vectors move to category 0. A browser showing the
		// deleted category switches to All and saves that.
		Contacts me = mMe;
		me.SetContactsCategory(sContactsManager.getContacts(), inID, 0, inDeviceLastMod, inServiceLastMod);
		me.SetContactsCategory(sContactsManager.getTrash(), inID, 0, inDeviceLastMod, inServiceLastMod);
		if (mBrowseWindow.mCategory == inID)
			me.changeCategory(kCategory_All, true);
	}
	
	final void SetContactsCategory(Vector inContactsVector, int inOldCategory, int inNewCategory, int inDeviceLastMod, int inServiceLastMod)
	{
		// The record's category is changed in place first. The manager is told only when the
		// record can be read into a MutableContact. A last-mod argument of 0 leaves that stamp
		// unchanged.
		int count = inContactsVector.size();
		for (int i = 0; i < count; i++)
		{
			ContactDataRecord contactDataRecord = (ContactDataRecord)inContactsVector.elementAt(i);
			if (contactDataRecord.mCategory == inOldCategory)
			{
				MutableContact mutableContact;
				
				contactDataRecord.mCategory = inNewCategory;
				mutableContact = getMutableContactFromRecord(contactDataRecord);
				if (mutableContact != null)
				{
					mutableContact.mCategoryID = inNewCategory;
					if (inDeviceLastMod != 0)
						mutableContact.mDeviceLastMod = contactDataRecord.mDeviceLastMod = inDeviceLastMod;
					if (inServiceLastMod != 0)
						mutableContact.mServiceLastMod = contactDataRecord.mServiceLastMod = inServiceLastMod;
					sContactsManager.contactChangedLocal(mutableContact);
				}
			}
		}
	}
	
	static void SetLabel(IDString inLabel, String inNewLabelName, int inLastMod)
	{
		// Contacts are rewritten before the label table slot and the IDString take the new name,
		// because the table lookup needs the old name.
		Monitor.print("SetLabel(" + inLabel.mString + ')');	
		String oldLabel = inLabel.mString;
		
		int labelIndex = LabelObject.GetLabelIndex(oldLabel);
		if (labelIndex != -1)
		{
			SetContactsLabel(sContactsManager.getContacts(), oldLabel, inNewLabelName, labelIndex, inLastMod, 0);
			SetContactsLabel(sContactsManager.getTrash(), oldLabel, inNewLabelName, labelIndex, inLastMod, 0);
			LabelObject.SetLabel(inNewLabelName, labelIndex);
		}
		inLabel.mString = inNewLabelName;
	}
	
	static void LabelDeleted(IDString inLabel, int inDeviceLastMod)
	{
		// Contacts using the label are rewritten to the unlabeled string. This does not remove the
		// IDString from mLabels.
		Monitor.print("LabelDeleted(" + inLabel.mString + ')');
		
		int labelIndex = LabelObject.GetLabelIndex(inLabel.mString);
		if (labelIndex != -1)
		{
			SetContactsLabel(sContactsManager.getContacts(), inLabel.mString, kStrUnlabeled, labelIndex, inDeviceLastMod, 0);
			SetContactsLabel(sContactsManager.getTrash(), inLabel.mString, kStrUnlabeled, labelIndex, inDeviceLastMod, 0);
			LabelObject.SetLabel(kStrUnlabeled, labelIndex);
		}
	}
	
	static void SetContactsLabel(Vector inContactsVector, String inOldLabel, String inNewLabel, int inLabelIndex, int inDeviceLastMod, int inServiceLastMod)
	{
		// One MutableContact is reused for every record. Matching uses the label index rather than
		// its text, as the comment below explains.
		MutableContact mutableContact = new MutableContact();
		Contacts me = mMe;
		
		int contactCount = inContactsVector.size();
		for (int contactIndex = 0; contactIndex < contactCount; contactIndex++)
		{
			ContactDataRecord contactDataRecord = (ContactDataRecord)inContactsVector.elementAt(contactIndex);
			if (contactDataRecord != null)
			{
				mutableContact.initializeFromDataRecord(contactDataRecord);
				
				boolean isChanged = false;
				
				// we don't want to compare hard-coded strings here, as in:
				// if (mutableContact.mPhoneNumbers[i].mLabel.equals(inOldLabel))
				// because the label might be a custom as opposed to a hard-coded label,
				// in which case it might have the same English name, but not have that
				// name be returned by the resource Manager.  We only want to compare label ids
				// so we include the index of the label and make sure it matches.
				int count = mutableContact.getPhoneCount();
				// Phone numbers, emails, IM accounts, URLs and street addresses are checked in
				// that order. The first field using the index marks the contact as changed, and
				// the later groups are then skipped.
				int i;
				for (i = 0; i < count; i++)
				{
					if (mutableContact.mPhoneNumbers[i].mLabelIndex == inLabelIndex)
					{
						isChanged = true;
						break;
					}
				}
				if (i == count)
				{
					count = mutableContact.getEmailCount();
					for (i = 0; i < count; i++)
					{
						if (mutableContact.mEmailAddresses[i].mLabelIndex == inLabelIndex)
						{
							isChanged = true;
							break;
						}
					}
					if (i == count)
					{
						count = mutableContact.getIMCount();
						for (i = 0; i < count; i++)
						{
							if (mutableContact.mIMAccounts[i].mLabelIndex == inLabelIndex)
							{
								isChanged = true;
								break;
							}
						}
						if (i == count)
						{
							count = mutableContact.getURLCount();
							for (i = 0; i < count; i++)
							{
								if (mutableContact.mURLs[i].mLabelIndex == inLabelIndex)
								{
									isChanged = true;
									break;
								}
							}
							if (i == count)
							{
								count = mutableContact.getAddressCount();
								for (i = 0; i < count; i++)
								{
									if (mutableContact.mStreetAddresses[i].mLabelIndex == inLabelIndex)
									{
										isChanged = true;
										break;
									}
								}
							}
						}
					}
				}
				if (isChanged)
				{
					if (inDeviceLastMod != 0)
						mutableContact.mDeviceLastMod = contactDataRecord.mDeviceLastMod = inDeviceLastMod;
					if (inServiceLastMod != 0)
						mutableContact.mServiceLastMod = contactDataRecord.mServiceLastMod = inServiceLastMod;
					// The table slot holds the new name only around contactChangedLocal, so the
					// saved contact gets the new label, and the old name is put back afterwards.
					// Callers set the final name once all contacts are done.
					LabelObject.SetLabel(inNewLabel, inLabelIndex);
					sContactsManager.contactChangedLocal(mutableContact);
					LabelObject.SetLabel(inOldLabel, inLabelIndex);
				}
			}
		}
	}
	
	final static Vector GetLabels()
	{
		return mLabels;
	}
	
	final static void adjustVCardMegaMenu(Menu menu, ContactDataRecord selection, Listener listener, boolean adjustMyContact)
	{
		// Item 1 is disabled without a selection and removed when the selection is already mine.
		// Item 2 is kept only for a selected contact that is mine.
		menu.setListenerForAllItems(listener);
		
		if (adjustMyContact)
		{
			if (selection == null)
				menu.getItemWithID(1).disable();
			else if (selection.isMine())
				menu.removeItemWithID(1);
			
			if (selection == null || !selection.isMine())
				menu.removeItemWithID(2);
		}
		
		// Bluetooth support
		boolean hasBluetooth = HardwareCapabilities.hasFeature(23);
		
		// Submenu 3 acts on the stored my-contact and submenu 4 on the selection. Each sub-item's
		// event argument is set to that record, which the receiveEvent vCard cases need.
		ContactDataRecord myItem = mMe.getMyContact();
		if (myItem == null)
		{
			menu.getItemWithID(3).disable();
		}
		else
		{
			Menu myMenu = menu.getItemWithID(3).getSubMenu();
			if (!hasBluetooth)
				myMenu.removeItemWithID(3);
			setAllMenuItemArgumentsTo(myMenu, myItem);
		}
		
		if (selection == null)
		{
			menu.getItemWithID(4).disable();
		}
		else
		{
			Menu selMenu = menu.getItemWithID(4).getSubMenu();
			if (!hasBluetooth)
				selMenu.removeItemWithID(3);
			setAllMenuItemArgumentsTo(selMenu, selection);
		}
	}
	
	final static Menu setAllMenuItemArgumentsTo(Menu menu, ContactDataRecord item)
	{
		int itemCount = menu.itemCount();
		for (int i = 0; i < itemCount; i++)
			menu.getItem(i).setEventArg(item);
		return menu;
	}

	final static Vector GetIMServices()
	{
		return mIMServices;
	}
	
	static void InitiatePhoneCall(String phoneNumber)
	{
		IPCMessage message = new IPCMessage();
		// Asks the "telephone" app to dial over IPC. No reply is requested.
		message.addItem("action", "dial");
		message.addItem("number", phoneNumber);
		Registrar.sendMessage("telephone", message, null);
	}
	
	static void GotoURL(String inURL)
	{
		try
		{
			Monitor.print("GotoURL: " + inURL);
			// A bad URL is logged with its stack trace and does not propagate.
			URL.gotoURL(inURL);
		}
		catch (URLException e)
		{
			Monitor.print("Exception in GotoURL: " + e);
			e.printStackTrace();
		}
	}

	// Restore contacts from the current DataStore, emptying any older
	// stores first. Creates the current store if it does not exist.
	//
	final boolean RestoreContactsFromDataStore()
	{
		// mIsRestoringContacts is true only during sContactsManager.restore(). The result stays
		// false when the store had to be created.
		boolean result = false;
		DataStore store;
		
		// get a handle to the current store
		String storeName = buildStoreName(APP_PROTOCOL_VERSION);
		
		// get rid of the old stores
		emptyOldStores(APP_PROTOCOL_VERSION);
		
		store = DataStore.findDataStore(storeName);
		if (store == null)
		{
			Monitor.print("couldn't find Contacts datastore " + storeName);
			mContactsDB = DataStore.createDataStore(storeName, false, false);
		}
		else
		{
			mContactsDB = store;
			mIsRestoringContacts = true;
			result = sContactsManager.restore();
			mIsRestoringContacts = false;
		}
		return result;
	}
	private static final String buildStoreName(int version)
	{
		// Version 3 gives "Contacts:Base_v3".
		return kStr_ContactsDataStoreName + "_v" + version;
	}
	private final void emptyOldStores(int version)
	{
		// For version 3 this clears the unversioned store and _v0, _v1 and _v2. Records are
		// removed, but the stores themselves remain.
		DataStore store;
		String name;
		
		store = DataStore.findDataStore(kStr_ContactsDataStoreName);
		if (store != null)
			store.removeAllRecords();
		
		for (int i = 0; i < version; i++)
		{
			name = buildStoreName(i);
			store = DataStore.findDataStore(name);
			if (store != null)
				store.removeAllRecords();
		}
	}
	
	final void SaveCategoriesToDataStore()
	{
		// The store is created on first save. If creation returns null, the save is skipped
		// without notice.
		DataStore store = DataStore.findDataStore(kStr_CategoriesDataStoreName);
		if (store == null)
			store = DataStore.createDataStore(kStr_CategoriesDataStoreName, false, false);
		if (store != null)
			SaveIDStringsToDataStore(mCategories, store);
	}
	
	final void RestoreCategoriesFromDataStore()
	{
		DataStore store = DataStore.findDataStore(kStr_CategoriesDataStoreName);
		if (store != null)
		{
			// A null result, from a missing, empty, oversized or unreadable record, keeps the
			// categories already in memory.
			Vector v = RestoreIDStringsFromDataStore(store, kLimit_CategoryCount);
			if (v != null)
				mCategories = v;
		}
	}
	
	final void SaveLabelsToDataStore()
	{
		DataStore store = DataStore.findDataStore(kStr_LabelsDataStoreName);
		if (store == null)
			store = DataStore.createDataStore(kStr_LabelsDataStoreName, false, false);
		if (store != null)
			SaveIDStringsToDataStore(mLabels, store);
	}
	
	final void RestoreLabelsFromDataStore()
	{
		DataStore store = DataStore.findDataStore(kStr_LabelsDataStoreName);
		if (store != null)
		{
			Vector v = RestoreIDStringsFromDataStore(store, kLimit_LabelCount);
			if (v != null)
				mLabels = v;
			// the label table knows the stored labels, so renaming or deleting one finds its contacts
			for (int i = 0; i < mLabels.size(); i++)
				new LabelObject(((IDString)mLabels.elementAt(i)).mString);
		}
	}
	
	/**
	 * Uses the same find-or-create and single-record layout as the category and label saves.
	 */
	final void SaveIMServicesToDataStore()
	{
		DataStore store = DataStore.findDataStore(kStr_IMServicesDataStoreName);
		if (store == null)
			store = DataStore.createDataStore(kStr_IMServicesDataStoreName, false, false);
		
		if (store != null)
			SaveIDStringsToDataStore(mIMServices, store);
	}
	
	final void RestoreIMServicesFromDataStore()
	{
		DataStore store = DataStore.findDataStore(kStr_IMServicesDataStoreName);
		
		if (store != null)
		{
			// IM services share the label count limit of 10.
			Vector v = RestoreIDStringsFromDataStore(store, kLimit_LabelCount);
			if (v != null)
				mIMServices = v;
		}
	}
	
	final void SaveIDStringsToDataStore(Vector inIDStrings, DataStore inStore)
	{
		ByteArrayOutputStream s;
		ObjectOutputStream o;
		int i, count;
		
		s = new ByteArrayOutputStream();
		o = new ObjectOutputStream(s);
		
		// All records are removed before the new blob is added, so the store holds one record,
		// index 0. Layout: an int count, then (int id, string) for each entry.
		inStore.removeAllRecords();
		count = inIDStrings.size();
		try
		{
			o.writeInt(count);
			for (i = 0; i < count; i++)
			{
				IDString ids = (IDString)inIDStrings.elementAt(i);
				o.writeInt(ids.mID);
				o.writeString(ids.mString);
			}
			inStore.addRecord(s.toByteArray());
		}
		catch (Throwable t)
		{
			// these can throw if we fail to allocate memory for the DataStore
			Monitor.print(1, "Contacts.SaveIDStringsToDataStore caught exception: " + t, t);
		}
	}
	
	final Vector RestoreIDStringsFromDataStore(DataStore inStore, int inMax)
	{
		// Reads only record 0. Returns null for no data, a count above inMax, or any parse
		// exception. Example: a stored count of 11 with inMax 10 gives null, and the caller keeps
		// its current vector.
		byte data[] = inStore.getRecordData(0);
		if (data == null || data.length == 0)
			return null;
		
		try
		{
			Vector idList;
			ByteArrayInputStream s;
			ObjectInputStream o;
			int count;
			
			idList = new Vector();
			s = new ByteArrayInputStream(data);
			o = new ObjectInputStream(s);
			count = o.readInt();
			if (count > inMax)
				return null;
			for (int i = 0; i < count; i++)
				idList.addElement(new IDString(o.readInt(), o.readString()));
			
			return idList;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	final void saveSettings()
	{
		try
		{
			// Booleans are stored as 1 or 0, and each value is written under its own key.
			mSettings.setIntValue(kStr_KeySortType, mSortType, false);
			mSettings.setIntValue(kStr_KeySortOrder, mSortOrder, false);
			// This saves the category the browser is showing now, or mBrowseCategory before the browser exists.
			mSettings.setIntValue(kStr_KeyCategory, (mBrowseWindow != null) ? mBrowseWindow.getCategory() : mBrowseCategory, false);
			mSettings.setIntValue(kStr_KeyShowOnlineStatus, mShowOnlineStatus ? 1 : 0, false);
			mSettings.setIntValue(kStr_KeyShowBirthCalendar, mShowBirthCalendar ? 1 : 0, false);
		}
		catch (Throwable t)
		{
			Monitor.print(1, "Contacts." + "saveSettings caught exception: " + t, t);
		}
	}
	
	final void readSettings(int version)
	{
		try
		{
			mSortType = mSettings.getIntValue(kStr_KeySortType);
			mSortOrder = mSettings.getIntValue(kStr_KeySortOrder);
			mBrowseCategory = mSettings.getIntValue(kStr_KeyCategory);
			// Only a stored value of exactly 1 gives true.
			mShowOnlineStatus = mSettings.getIntValue(kStr_KeyShowOnlineStatus) == 1 ? true : false;
			mShowBirthCalendar = mSettings.getIntValue(kStr_KeyShowBirthCalendar) == 1 ? true : false;
		}
		catch (SettingsDBException e)
		{
			// keep the values read so far
		}
	}
	
	final void restoreSettings()
	{
		boolean isRestored;
		
		// Checked before mSettings is constructed, so this tells whether the settings DB existed
		// before this call.
		isRestored = SettingsDB.findDB(kStr_SettingsDBName);
		if (mSettings == null)
		{
			mSettings = new SettingsDB(kStr_SettingsDBName, true);
			mSettings.setAutoSyncNotifyee(this);
		}
		
		if (isRestored)
		{
			readSettings(APP_PROTOCOL_VERSION);
		}
		else
		{
			// look for v2 first
			DataStore store = DataStore.findDataStore(kStr_SettingsDataStoreName2);
			// Without the settings DB, the V2 store is preferred and the V1 store is used only
			// when V2 is absent. If neither exists, the current fields stay unchanged.
			if (store != null)
				migrateSettingsFromDataStore(store, 2);
			else
			{
				// couldn't find v2, so look for v1
				store = DataStore.findDataStore(kStr_SettingsDataStoreName);
				if (store != null)
					migrateSettingsFromDataStore(store, 1);
			}
		}
	}
	
	final void migrateSettingsFromDataStore(DataStore store, int version)
	{
		byte[] data = store.getRecordData(0);
		if (data == null || data.length == 0)
			return;
		
		try
		{
			ByteArrayInputStream s;
			
			s = new ByteArrayInputStream(data);
			// Byte layout: sort type, sort order, and from version 2 on the category.
			mSortType = s.read();
			mSortOrder = s.read();
			if (version > 1)
			{
				// the category is stored as a signed byte
				mBrowseCategory = s.read();
				// The category byte is signed: 0xFE reads as 254 and becomes -2, which is
				// kCategory_All.
				if ((mBrowseCategory & 0x80) != 0)
					mBrowseCategory -= 256;
			}
			// The old records are removed and the values written to the SettingsDB, so migration
			// happens only once.
			store.removeAllRecords();
			saveSettings();
		}
		catch (Throwable t)
		{
			Monitor.print(1, "Contacts." + "migrateSettingsFromDataStore caught exception:" + t, t);
		}
	}
	
	static int GetCustomIconsCount()
	{
		int iconCount = 0;
		
		Vector contacts = sContactsManager.getContacts();
		
		int count = contacts.size();
		for (int i = 0; i < count; i++)
		{
			ContactDataRecord c = (ContactDataRecord)contacts.elementAt(i);
			// A negative icon value marks a custom icon. Trashed contacts are not counted.
			if (c.getIcon() < 0)
				iconCount++;
		}
		
		return iconCount;
	}
	
	static int GetIconCount()
	{
		return IconGallery.getIconCount(0, 1);
	}
	
	static Bitmap GetIcon(int inIconID)
	{
		Bitmap icon = IconGallery.getIcon(0, 1, inIconID);
		// Falls back to the generic contact icon when the gallery has no entry for this id.
		if (icon == null)
			return IconGallery.getGenericContactIcon(1);
		return icon;
	}

	static Bitmap CreateIconFromPhoto(Bitmap photo, int iconSize)
	{
		//set up source picture
		int width = photo.getWidth();
		int height = photo.getHeight();
		
		//clip off extra to make picture square
		Rect clipRect = new Rect();
		// Crops the centered square. A 640x480 photo gives left=(640-480)/2=80 and right=560. A
		// 480x640 photo gives top=80, and a square photo takes the second branch with no offset.
		if (width > height)
		{
			clipRect.left = (width - height) / 2;
			clipRect.top = 0;
			clipRect.right = clipRect.left + height;
			clipRect.bottom = clipRect.top + height;
		}
		else if (height >= width)
		{
			clipRect.left = 0;
			clipRect.top = (height - width) / 2;
			clipRect.right = clipRect.left + width;
			clipRect.bottom = clipRect.top + width;
		}
		Bitmap clippedBitmap = new Bitmap(clipRect.getWidth(), clipRect.getHeight());
		Bitmap.copyBits(clippedBitmap, new Rect(0, 0, clippedBitmap.getWidth(), clippedBitmap.getHeight()), photo, clipRect);
				
		//scale icon to fill square corner
		Bitmap icon = new Bitmap(iconSize, iconSize);
		// The square crop is scaled to iconSize by iconSize.
		icon.copyScaled(clippedBitmap);
		
		return icon;
	}

	static byte[] convertToJPEG(Bitmap in)
	{
		// The scratch buffer is width*height+1000 bytes, so a 100x100 bitmap gets 11000. Only the
		// len bytes the encoder reports are copied into the result.
		byte[] tmp = new byte[(in.getWidth() * in.getHeight()) + 1000];
		int len = ImageCodec.encodeJPEG(in, tmp, 50);
		byte[] out = new byte[len];
		System.arraycopy(tmp, 0, out, 0, len);
		return out;
	}
	
	static String GetAppString(int inID)
	{
		return mMe.getString(inID);
	}
	
	void ValidateContacts()
	{
		DataStore store = mContactsDB;
		Monitor.print("Validating Contacts DataStore");
		// Diagnostic only: it logs count mismatches between the manager and the DataStore, then
		// logs per-record differences between cached fields and accessor values.
		if (getTotalContactCount() != store.getRecordCount())
			Monitor.print("ValidateContacts: contact counts don't match! (" + getTotalContactCount() + " != " + store.getRecordCount() + ')');
		ValidateContacts(sContactsManager.getContacts(), store);
		ValidateContacts(sContactsManager.getTrash(), store);
	}
	
	void ValidateContacts(Vector inContacts, DataStore inStore)
	{
		int count = inContacts.size();
		for (int i = 0; i < count; i++)
		{
			ContactDataRecord item = (ContactDataRecord)inContacts.elementAt(i);
			int uid = item.getUID();
			int dlm = item.getDeviceLastModified();
			int slm = item.getServiceLastModified();
				
			Monitor.print(" Contact mUID=" + item.mUID + "\tUID()=" + uid + "\tmDLM=" + item.mDeviceLastMod + "\tDLM()=" + dlm + "\tmSLM=" + item.mServiceLastMod + "\tSLM()=" + slm);
			if (item.mUID != uid)
				Monitor.print("Contact #" + i + " UIDs don't match!");
			if (item.mDeviceLastMod != dlm)
				Monitor.print("Contact #" + i + " DLMs don't match!");
			if (item.mServiceLastMod != slm)
				Monitor.print("Contact #" + i + " SLMs don't match!");
		}
	}
	
	void contactChanged(boolean changeFromService)
	{
		// Redraws the splash text and launcher label, then the browser and MiniAddressList.
		updatePreviewScreen();
		
		mBrowseWindow.contactChanged();
		
		MiniAddressList.contactChanged();
	}
	
	public final void ResetCallerSafetyCheck()
	{
		// Called after a valid IPC is handled. suspend clears this flag again.
		mReturnToCallerSafe = true;
	}
	
	public final boolean ReturnToCallerSafe()
	{
		return mReturnToCallerSafe;
	}
	
	public static final int ChooseContactCountLimit() 
	{
		int max;
		// Uses the current heap size: above 16 MiB (16777216 bytes) allows 2000 contacts,
		// otherwise 1000. It is evaluated once, when kLimit_ContactCount is initialized.
		long heap_size = Runtime.getRuntime().totalMemory();
		if(heap_size > (16*1024*1024)) 
			max  = 2000;
		else 
			max = 1000;
		return max;
	}
	
	final void initiateEmail(String address)
	{
		try
		{
			// Any exception while building or sending the message is swallowed, so the caller gets
			// no error. The SMS, MMS and vCard senders below do the same.
			IPCMessage message = new IPCMessage();
			message.addItem("action", "send");
			message.addItem("to", address);
			
			// Send Message/Object to Mail application
			Registrar.sendMessage("Email", message, null);
		}
		catch (Exception e)
		{
		}
	}
	
	final void initiateSMS(String address)
	{
		try
		{
			IPCMessage message = new IPCMessage();
			message.addItem("action", "send");
			message.addItem("to", address);
			
			// Send Message/Object to Text Messaging application
			Registrar.sendMessage("SMS", message, null);
		}
		catch (Exception e)
		{
		}
	}
	
	final void initiateMMS(String address)
	{
		try
		{
			// Create new Message/Object to send to MMS App
			IPCMessage message = new IPCMessage();
			message.addItem("action", "send");
			// The MMS app gets the recipient as a one-element String array, while the email and
			// SMS messages carry a plain string.
			String[] recipients = { address };
			message.addItem("to", recipients);
			
			// Send Message/Object to MMS application
			Registrar.sendMessage("mms", message, null);
		}
		catch (Exception e)
		{
		}
	}
	
	final void initiateIMChat(ContactIMRecord im)
	{
		// Starts a chat on the record's IM account, passing its label.
		IMServices.chat(im.mIMAccount, null, im.GetLabel());
	}
	
	static final void MailVCard(ContactDataRecord inContact)
	{	
		MutableContact c = mMe.getMutableContactFromRecord(inContact);
		byte[] b;
		String[] attachmentNames = new String[1];
		String[] mimeTypes = new String[1];
		
		// Send VCard contact data to email App to deliver in attached format
		try
		{
			// Create new Message/Object to send to Mail App
			IPCMessage message = new IPCMessage();
			message.addItem("action", "send");
			// The attachment is the vCard text encoded as UTF-8, named after the display name plus
			// ".vcf", with type text/directory.
			attachmentNames[0] = inContact.getDisplayNameFirst() + ".vcf";
			mimeTypes[0] = "text/directory";
			message.addItem("attachment_name", attachmentNames);
			message.addItem("attachment_type", mimeTypes);
			b = c.toVCard().getBytes("utf-8");
			message.addItem("attachment0", b);
			
			// Send Message/Object to Mail application
			Registrar.sendMessage("Email", message, null);
		}
		catch (Exception e)
		{
		}
	}
	
	static final void SMSVCard(ContactDataRecord inContact)
	{
		MutableContact c = mMe.getMutableContactFromRecord(inContact);
		
		// Send VCard contact data to text App to extract data and send as text
		try
		{
			// Create new Message/Object to send to Text Application
			IPCMessage message = new IPCMessage();
			
			// Add parameters for Text Activity
			message.addItem("action", "send-vcard");
			// The vCard goes as text rather than bytes, with the same ".vcf" name pattern.
			message.addItem("vcard", c.toVCard());
			message.addItem("vcard_name", inContact.getDisplayNameFirst() + ".vcf");
			
			// Send Message/Object to Text application
			Registrar.sendMessage("SMS", message, null);
		}
		catch (Exception e)
		{
		}
	}
	
	static final void BeamVCard(ContactDataRecord inContact)
	{
		MutableContact c = mMe.getMutableContactFromRecord(inContact);
		
		// Send VCard contact data to the Bluetooth App
		try
		{
			// Create new Message/Object to send to the Bluetooth Application
			IPCMessage message = new IPCMessage();
			
			// Add the vCard parameters
			message.addItem("action", "send-vcard");
			message.addItem("vcard", c.toVCard());
			message.addItem("vcard_name", inContact.getDisplayNameFirst() + ".vcf");
			
			// Send Message/Object to Bluetooth application
			Registrar.sendMessage("Bluetooth", message, null);
		}
		catch (Exception e)
		{
		}
	}
	
	final void clearMyContact()
	{
		// The old record's flag is cleared and saved with a fresh device date before mMyContact is
		// dropped.
		if (mMyContact != null)
		{
			MutableContact me = getMutableContactFromRecord(mMyContact);
			me.setIsMine(false);
			me.mDeviceLastMod = Hardware.getDate();
			me.Touch();
			SaveContact(me);
			mMyContact = null;
		}
	}
	
	final void setMyContact(ContactDataRecord newMyContact)
	{
		// Null clears the current my-contact. A record that compares equal to the current one
		// changes nothing. Otherwise the old one is cleared first, and the new one is written with
		// the flag only when it does not already carry it.
		if (newMyContact == null)
		{
			clearMyContact();
			return;
		}
		if (mMyContact != null)
		{
			if (mMyContact.compareTo(newMyContact) == 0)
				return;
		}
		
		clearMyContact();
		mMyContact = newMyContact;
		
		if (!newMyContact.isMine())
		{
			MutableContact newMe = getMutableContactFromRecord(newMyContact);
			newMe.setIsMine(true);
			newMe.Touch();
			newMe.mDeviceLastMod = Hardware.getDate();
			SaveContact(newMe);
		}
	}

	final void recordNewMyContact(ContactDataRecord newMyContact)
	{
		// Like setMyContact, but the new record is only remembered and its flag is not written.
		// The previous record's flag is still cleared unless the two compare equal.
		if (newMyContact == null)
		{
			mMyContact = null;
			return;
		}
		
		if (mMyContact != null)
		{
			if (mMyContact.compareTo(newMyContact) == 0)
				return;
		}
		clearMyContact();
		mMyContact = newMyContact;
	}
	
	final ContactDataRecord getMyContact()
	{
		return mMyContact;
	}
	
	public static final boolean hideFavorites()
	{
		// Favorites are hidden when that bundle is missing or marked invisible to the user.
		Bundle my5 = Registrar.getMy5Bundle();
		return (my5 == null) || (my5.invisibleToUser());
	}
	
	public void bringToForeground(IPCIncoming ipc)
	{
		// The IPC is held, not completed, until completeToForeground runs.
		mBringToForegroundIPCIncoming = ipc;
		
		// we aren't in a position to complete this IPC yet
		ipc.setAutoComplete(false);
		
		// bring ourselves to the foreground
		super.bringToForeground();
	}
	
	public boolean completeToForeground()
	{
		// Returns true only when an IPC was pending. It then completes that IPC, resets
		// mIPCInitAction to empty and posts event -34069.
		if (mBringToForegroundIPCIncoming != null)
		{
			// release our IPCIncoming object
			mBringToForegroundIPCIncoming.completeReturnToSender();
			mBringToForegroundIPCIncoming = null;
			
			// clear the IPCInitAction, since this is a new MessageIncoming			
			mIPCInitAction = "";
			
			sendEvent(-34069);
			return true;
		}
		return false;
	}
	
	public void setIPCInitAction(String action)
	{
		mIPCInitAction = action;
	}
	
	public String getIPCInitAction()
	{
		return mIPCInitAction;
	}
	
	// used to "forget" about a caller that showed up at the last minute
	void forgetCallingApp()
	{
		// Drops the held IPC without completing it.
		mBringToForegroundIPCIncoming = null;
	}
	
	boolean hasCallingApp()
	{
		return (mBringToForegroundIPCIncoming != null);
	}
	
	//
	// Contacts Class Section
	//

	static final String kStr_ContactsDataStoreName = "Contacts:Base";
	/**
	 * Older settings stores that restoreSettings migrates from: V2 is checked before V1.
	 */
	static final String kStr_SettingsDataStoreName = "Contacts:Settings";
	static final String kStr_SettingsDataStoreName2 = "Contacts:SettingsV2";
	static final String kStr_CategoriesDataStoreName = "Contacts:Categories";
	static final String kStr_LabelsDataStoreName = "Contacts:Labels";
	static final String kStr_IMServicesDataStoreName = "Contacts:IMServices";
	static final int kSettingsVersion = 3;
	static final String kStr_SettingsDBName = "ContactsSettings";
	private static final String kStr_KeySortType = "sorttype";
	private static final String kStr_KeySortOrder = "sortorder";
	private static final String kStr_KeyCategory = "category";
	private static final String kStr_KeyShowOnlineStatus = "showonlinestatus";
	private static final String kStr_KeyShowBirthCalendar = "showbirthcalendar";

    /**
     * Default sort is last name, A to Z. The constructor and sort() replace it to match the
     * settings.
     */
    static Comparator mComparator = new LastNameComparator(Contacts.kSortOrder_AtoZ);
	/**
	 * Starts at 1 and is set by HandleObjectVersionPref, never above APP_PROTOCOL_VERSION.
	 */
	static int mProtocolVersion = 1;
	/**
	 * True only while RestoreContactsFromDataStore is inside sContactsManager.restore().
	 */
	static boolean mIsRestoringContacts = false;
	static Bitmap mIcon_Small;
	static Bitmap mIcon_Large;
	static Font mBoldFont;
	
    static ContactsManagerImplementation sContactsManager;
    static FavoritesManagerImplementation sFavoritesManager;
    
	static String kStrUnlabeled;
	static String kStrAll;
	static String kStrUnfiled;
	static String kStrTrash;
	static String kStrSIM;
	
	static DangerCollator sCollator = (DangerCollator)DangerCollator.getInstance(Settings.getLocale(), true);
	
	/**
	 * The constructor holds this lock while it restores data and builds the browser.
	 */
	public static Object sRestoringLock = new Object();
	
	//
	// Main app logic and private members
	//
	
	final static int APP_PROTOCOL_VERSION = 3;
	/**
	 * Static views use negative ids: All -2, Trash -1 and SIM -3. Unfiled is 0, the category new
	 * contacts get in static views.
	 */
	final static int kCategory_All = -2;
	final static int kCategory_Unfiled = 0;
	// a -1 value is used for the trash
	final static int kCategory_Trash = -1;
	final static int kCategory_SIM = -3;
	
	final static int kSortType_FirstName = 0;
	final static int kSortType_LastName = 1;
	final static int kSortOrder_AtoZ = 0;
	final static int kSortOrder_ZtoA = 1;
	
	/**
	 * Used as ContactsTransaction commands both by the Send* methods and by networkEvent when
	 * decoding.
	 */
	public static final int EVENT_CONTACT_BASE = -400;
	public static final int EVENT_CONTACT_UPDATE_LABELS = -404;
	public static final int EVENT_CONTACT_UPDATE_CATEGORIES = -406;
	public static final int EVENT_CONTACT_DELETE_CATEGORIES = -408;
	public static final int EVENT_CONTACT_DELETE_LABELS = -409;
	public static final int EVENT_CONTACT_EDIT_CATEGORIES = -410;
	public static final int EVENT_CONTACT_EDIT_LABELS = -411;
	public static final int EVENT_CONTACT_CREATE_CATEGORIES = -412;
	public static final int EVENT_CONTACT_CREATE_LABELS = -413;
	public static final int EVENT_CONTACT_UPDATE_IMSERVICES = -414;
	
	public static final int kLimit_ContactCount = ChooseContactCountLimit();
	public static final int kLimit_PhoneNumberCount = 10;
	public static final int kLimit_EmailCount = 5;
	public static final int kLimit_IMCount = 5;
	public static final int kLimit_URLCount = 3;
	public static final int kLimit_AddressCount = 3;
	public static final int kLimit_CustomIconsCount = 50;
	public static final int kLimit_FirstNameLength = 32;
	public static final int kLimit_LastNameLength = 32;
	public static final int kLimit_NickNameLength = 32;
	public static final int kLimit_MiddleNameLength = 32;
	public static final int kLimit_CompanyLength = 32;
	public static final int kLimit_JobTitleLength = 32;
	public static final int kLimit_UserNameLength = 32;
	public static final int kLimit_TaglineLength = 32;
	public static final int kLimit_PhoneNumberLength = 32;
	public static final int kLimit_IMLength = 32;
	public static final int kLimit_EmailLength = 40;
	public static final int kLimit_URLLength = 80;
	public static final int kLimit_StreetLength = 80;
	public static final int kLimit_CityLength = 32;
	public static final int kLimit_StateLength = 32;
	public static final int kLimit_CountryLength = 32;
	public static final int kLimit_ZipLength = 10;
	public static final int kLimit_NotesLength = 250;
	public static final int kLimit_MatchLength = 50;
	public static final int kLimit_LabelLength = 12;
	public static final int kLimit_CategoryLength = 32;
	/**
	 * Restores reject stored lists longer than these counts.
	 */
	public static final int kLimit_LabelCount = 10;
	public static final int kLimit_CategoryCount = 10;
	
	static Vector mLabels;
	static Vector mIMServices;
	Vector mCategories;
	// mMe is used to simplify local access to a Contacts object
	static Contacts mMe;	
	/**
	 * Static so the static helpers can reach the browser, which the constructor creates.
	 */
	static ContactBrowser mBrowseWindow;
	DataStore mContactsDB;
	int mSortType;
	int mSortOrder;
	int mBrowseCategory;
	boolean mShowOnlineStatus;
	boolean mShowBirthCalendar;
	/**
	 * Set by ResetCallerSafetyCheck after an IPC is handled and cleared by suspend.
	 */
	boolean mReturnToCallerSafe;
	ContactObjectStore mObjectStore;
	
	// Cache for user's "My Contact"
	// Also handy for comparisons when user "adopts" this into "my contact"
	ContactDataRecord mMyContact;
	
	/**
	 * The IPC held by bringToForeground(IPCIncoming) until completeToForeground or
	 * forgetCallingApp.
	 */
	private IPCIncoming mBringToForegroundIPCIncoming;
	private String mIPCInitAction;
	
	SettingsDB mSettings;
	
	private SplashScreen mSplashScreen;
	// mSplashScreenText points to the TXT box that displays the splashscreen text
	private StaticTextBox mSplashScreenText;
	
	// handle to prefs window
	PrefsWindow mPrefsWindow;
	
	// did we just restore?
	boolean mRestoredContacts;	
	
	// force update?
	boolean mForceUpdate;
	
	// sync timer for handling delayed notifications to other apps
	private Timer mSyncTimer;
	
	static Class contactDataRecordClass;
	static Class contactsTransactionClass;
	
	private final void initializeFields()
	{
		// Defaults before settings are read: last name, A to Z, the All category, and both display
		// options off.
		mSortType = kSortType_LastName;
		mSortOrder = kSortOrder_AtoZ;
		mBrowseCategory = kCategory_All;
		mShowOnlineStatus = false;
		mShowBirthCalendar = false;
		mIPCInitAction = "";
		mRestoredContacts = false;
		mForceUpdate = false;
		mSyncTimer = null;
	}

	
	public Contacts()
	{
		initializeFields();
		Monitor.initialize();
		
		// mMe must be set before GetAppString is called below, because that helper reads strings
		// through mMe.
		mMe = this;
		ContactView.init();
		mIcon_Small = getBitmap(-1005);
		mIcon_Large = getBitmap(-1004);
		
		kStrUnlabeled = GetAppString(-9019);
		kStrAll = GetAppString(kStr_All);
		kStrUnfiled = GetAppString(kStr_Unfiled);
		kStrTrash = GetAppString(kStr_Trash);
		kStrSIM = GetAppString(kStr_SIM);
		
		mCategories = new Vector();
		mLabels = new Vector();
		mIMServices = new Vector();
		
		mBoldFont = Font.findBoldSystemFont();
		
		//
		// network object stuff 
		//
		mObjectStore = new ContactObjectStore(1, this, new ContactsTransaction());
		mObjectStore.debugAppName("Contacts");
		
		Class contactDataRecordType = contactDataRecordClass;
		if (contactDataRecordType == null)
		{
			// The name is for an array class, so with exactClass false classForName returns its
			// component type, ContactDataRecord. The class is cached in a static field for later
			// constructions.
			contactDataRecordType = classForName("[Lapps.contacts.ContactDataRecord;", false);
			contactDataRecordClass = contactDataRecordType;
		}
		NetworkObject.registerClassID(21, contactDataRecordType);
		
		
		Class contactsTransactionType = contactsTransactionClass;
		if (contactsTransactionType == null)
		{
			contactsTransactionType = classForName("[Lapps.contacts.ContactsTransaction;", false);
			contactsTransactionClass = contactsTransactionType;
		}
		// Registers this object as handler for ContactsTransaction objects, which then arrive in
		// networkEvent.
		NetworkObject.registerHandler(7, this, this, contactsTransactionType);
		
		//
		// initialize the worker thread used for background processing
		//
		ContactsWorkerThread.getInstance();
		
		//
		// initialize our DataStore
		// 
		Monitor.print("Entering synchronized block - sRestoringLock");
		// Categories, labels and IM services are restored before settings. The comparator is built
		// from the restored sort settings before the managers load contacts, and the browser is
		// created last, inside the lock.
		synchronized (sRestoringLock)
		{
			// register with Contact Query Service
			ContactQueryService.Register();
			
			// look up and restore the categories and labels so they can override their default values
			RestoreCategoriesFromDataStore();
			RestoreLabelsFromDataStore();
			RestoreIMServicesFromDataStore();
			
			restoreSettings();
			
			if (mSortType == kSortType_FirstName)
				mComparator = new FirstNameComparator(mSortOrder);
			else
				mComparator = new LastNameComparator(mSortOrder);
			
			// create the contact manager implementation and restore from the datastore
			sContactsManager = new ContactsManagerImplementation();
			sFavoritesManager = new FavoritesManagerImplementation();
			
			mRestoredContacts = RestoreContactsFromDataStore();
			
			// finish initializing the ContactsManagerImplementation
			// 
			sContactsManager.initialize();
			
	        // allocate a browse window
			mBrowseWindow = new ContactBrowser();
			mBrowseWindow.show();
			
			Monitor.print("Exiting synchronized block");
		} // end synchronized

		// let the MiniAddressList know about this new, synchronized data
		MiniAddressList.sInstance.refreshDisplay();
		
		// sync them
		//
		Monitor.print("Starting the instance of ContactObjectStore::SyncObjectStore with APP_PROTOCOL_VERSION = " + APP_PROTOCOL_VERSION);
		// Sync starts only after contacts are restored and the browser exists. The saved category
		// is then applied with saveSettings false.
		mObjectStore.start(APP_PROTOCOL_VERSION);
		
		// set the active category, which will reapply the filter to our data
		//
		changeCategory(mBrowseCategory, false);
		
		// hook up the ContactsManager and FavoritesManager implementations
		//
		ContactsManager.setInstance(sContactsManager);
		FavoritesManager.setInstance(sFavoritesManager);
		
		// hook up the splashscreen
		//
		mSplashScreen = getResources().getSplashScreen(-1008);
		mSplashScreenText = (StaticTextBox)mSplashScreen.getDescendantWithID(3);
		updatePreviewScreen();
		String bwSubTitle = mBrowseWindow.getSubTitle();
		if (bwSubTitle == null || bwSubTitle.length() == 0)
		{
			mBrowseWindow.updateSubtitle();
		}
		// The sync timer is started only when some contacts or restored favorites exist.
		if (getTotalContactCount() > 0 || sFavoritesManager.isFavoritesRestored())
		{
			resetSyncTimer();
		}
	}

    
	//
	// Class Methods
	//
	
    static Class classForName(String className, boolean exactClass)
    {
    	// With exactClass false the component type is returned, so callers pass an array class
    	// name. A missing class is rethrown as NoClassDefFoundError carrying the same message.
    	Class found;
    	try
    	{
    		found = Class.forName(className);
    		if (!exactClass)
    			found = found.getComponentType();
    	}
    	catch (ClassNotFoundException e)
    	{
    		String message = e.getMessage();
    		throw new NoClassDefFoundError(message);
    	}
    	return found;
    }
}
