/*
 * Runs a single background worker that drains a queue of SMS task containers and carries each one
 * out through AT commands on the SMS radio driver. Other threads add tasks through initialize,
 * queueTask and receiveEvent, which parses unsolicited modem lines into read or parse tasks. run
 * takes tasks in FIFO order, checks the SIM, dispatches on the task code, retries failed tasks
 * after a delay and reports results through taskFinished. Parsed PDUs pass through
 * processMessageParser and processMessageContainer to the folder manager, message listeners, other
 * services or alert dialogs. mTasks is both the queue and the lock for mInRetrySleep and quit
 * signalling, and the channel-setup task must run first because it sets the storage sizes and
 * filler slots that later tasks use.
 */
package apps.sms;

import danger.app.AppResources;
import danger.app.Application;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.audio.Meta;
import danger.audio.ToneGallery;
import danger.internal.Date;
import danger.internal.PhoneNumberFormatter;
import danger.internal.PhoneUtils;
import danger.internal.ServiceEventLogger;
import danger.messaging.Address;
import danger.messaging.sms.SMSDeliveryReport;
import danger.messaging.sms.SMSMessage;
import danger.messaging.sms.SMSServices;
import danger.parsing.SMSPDUEncoder;
import danger.parsing.SMSPDUParser;
import danger.parsing.SMSParserConstants;
import danger.parsing.WSPBinaryPDUParser;
import danger.system.Authentication;
import danger.system.Hardware;
import danger.system.NoServiceErrorHandler;
import danger.system.Settings;
import danger.system.SysApp;
import danger.system.phone.ATDriver;
import danger.system.phone.GSMSecurity;
import danger.system.phone.GSMStrings;
import danger.system.phone.Phone;
import danger.telephony.PhoneNumber;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.util.DEBUG;
import danger.util.StringUtils;
import danger.util.VectorUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Listener for the unsolicited modem indications registered in initializeSMSChannel, and Runnable
 * body of the one worker thread started by the constructor.
 */
final class SMSWorkerThread extends Listener implements AppResources, Runnable, SMSCommands, SMSParserConstants, SMSResources

{
	/**
	 * PDU written into free phone-memory slots as a filler; listMessages recognises it only by
	 * exact string equality and records its slot in mFillerSlots instead of listing it.
	 */
	private static final String mFillerMessage = "0281F9000CD0E4B0FB5C960300006090031272058A06E4B0FB5C9603";
	// 5-SMS constants
	private static final int MY5_DEST_PORT                   = 5580;
	/**
	 * Originator port given to incoming 5-SMS messages that are routed only to the listeners in
	 * processMessageContainer.
	 */
	private static final int MY5_FLAKE_SRC_PORT              = 0x1500;  
	private static final int MY5_SMSAPP_PORT                 = 0x9998; // 39320; source port reported for failed 5-SMS sends
	private static final int MY5_REPORT_PORT                 = 0x9999; // 39321; source port for 5-SMS delivery reports

	// retry scaling flags:
	static final int RETRY_DELAY_SCALE_MIN = 950;
	static final int RETRY_DELAY_SCALE_HOUR = 5000;
	/**
	 * Starts as RETRY_DELAY_SCALE_MIN (initFields) and changes only through setRetryDelayScale.
	 */
	private int mRetryScale;

	/**
	 * Every AT command goes through this driver; its responses report 1 for success, -2 for a CMS
	 * error and -3 for a driver error, as handleResponseError reads them.
	 */
	private SMSRadio mDriver;
	/**
	 * FIFO of SMSTaskContainer objects and the monitor for mInRetrySleep, for the quit flag and
	 * for waking the worker; every access is synchronized on it.
	 */
	private final List mTasks;
	/**
	 * Written only by the worker thread; the error handlers read it to decide whether to raise
	 * alerts, so they assume a task is in progress.
	 */
	private SMSTaskContainer mCurrentTaskContainer;
	private boolean mKeepWorking;
	private final SMSFolderManager mFolderManager;
	private final SMSDeliveryReportDialog mDeliveryReportDialog;
	/**
	 * Bit 2 keeps messages in their SIM or ME slot in readMessage instead of moving them to the
	 * device; set through debugSetFlag.
	 */
	private int mDebugFlags;
	/**
	 * Bit mask from getMessageStorageLocations: 4 for SIM storage, always set, and 2 when phone
	 * memory is available as well.
	 */
	private int mStorageLocations; 
	/**
	 * Slot counts taken from the second token of the storage-select response in setMessageStorage.
	 */
	private int mSIMSize;
	private int mMESize;
	private final Thread mThread;
	private final boolean mTestMode; // suppresses new-message notifications
	/**
	 * Index i stands for phone-memory slot i + 1; null until setMessageStorage first selects "ME"
	 * and learns its size.
	 */
	private boolean[] mFillerSlots;
	private boolean mRouteMsgToMyFave;
	/**
	 * True while run() sleeps before retrying a failed task. Guarded by mTasks.
	 */
	private boolean mInRetrySleep;
	
	/**
	 * Runs on the thread that delivers events, not the worker, so it only parses and queues. 32859
	 * is the code registered for +CMTI and 32860 the one for +CMT, +CDS and +CBM.
	 */
	public final boolean receiveEvent(Event e)
	{
		switch (e.type) {
		case 32859:
			handleSmsReceived((String)e.argument);
			return true;
			
		case 32860:
			handleUnsolicitedNotification((String)e.argument);
			return true;

		default:
			return super.receiveEvent(e);
		}
	}

	/**
	 * from Runnable
	 */
	public final void run()
	{
		// Each pass takes one task; the loop ends only after onAppQuit clears mKeepWorking and the
		// worker next checks it.
		while (mKeepWorking) {

			mCurrentTaskContainer = null;

			synchronized (mTasks) {
				// Waits on the queue monitor until queueTask, initialize or onAppQuit calls
				// notify; an interrupt here just loops and waits again.
				while (mKeepWorking && mTasks.size() < 1) {
					try { mTasks.wait(); } catch (InterruptedException ex) { }
				}
				
				if (!mKeepWorking) {
					break;
				}

				// Removes the head while still holding the lock, so a task is never taken twice.
				mCurrentTaskContainer = (SMSTaskContainer)mTasks.get(0);
				mTasks.remove(0);
			}

			if (mCurrentTaskContainer == null) {
				continue;
			}
			
			// SIM card status check:
			SMSTaskContainer.taskStarted();
			// A SIM status other than 1 or 23 stops all work: an alert appears unless this is the
			// setup task 32863 (SIM error 9 is only logged), every queued task is dropped, and the
			// current one is reported as failed with no retry.
			int simStatus = GSMSecurity.getSIMStatus();
			if (simStatus != 1 && simStatus != 23) {
				if (mCurrentTaskContainer.getTask() != 32863) {
					int error = Authentication.getSIMError();
					if (error == 9) {
						DEBUG.p("XXX (SHOW PAT) SMS suppressing RADIO_UNREGISTERED error for task " + mCurrentTaskContainer.getTask());
					} else {
						NoServiceErrorHandler.AlertHandleError(error, SMS.getInstance().getString(-1001), false);
					}
					
				}
				synchronized (mTasks) {
					mTasks.clear();					
				}
				mCurrentTaskContainer.taskFinished(false);
				continue; 
			}
			
			boolean taskPassed = false; // default assumption
			List rems;
			String ctag;
			// Each case sets taskPassed; false together with shouldRetry sends the task into the
			// retry path below instead of finishing it.
			switch (mCurrentTaskContainer.getTask()) {
			case 32863:
				taskPassed = initializeSMSChannel();
				break;

			case 32911:
				taskPassed = true;
				updateFillerMessages();
				break;

			case 32864:
				importMessageToDevice((SMSMessageContainer)mCurrentTaskContainer.getPayload(),
									  mCurrentTaskContainer.getShowDialog());
				taskPassed = true; // importMessage is final step
				break;

			case 32908:
				taskPassed = handleDeleteMessage();
				break;

			case 32865:
				taskPassed = exportMessageToSIM((SMSMessageContainer)mCurrentTaskContainer.getPayload());
				break;

			case 32907:
				// Payload built by handleSmsReceived: the storage name and the slot Integer parsed
				// from a +CMTI line with the "si" format.
				rems = (List) mCurrentTaskContainer.getPayload();
				ctag = (String) rems.get(0);
				Integer slot = (Integer) rems.get(1);
				taskPassed = readMessage(ctag, slot.intValue(), true, true);
				break;

			case 32906:
				SMSPDUParser pdu = (SMSPDUParser)mCurrentTaskContainer.getPayload();
				processUnsolicitedNotification(pdu);
				taskPassed = true;
				break;

			case 32866:
				taskPassed = handleDeliverMessage();
				break;

			case 32917:
				// Sends the payload string straight to the driver as an AT command and always
				// counts as passed, whatever the modem answers.
				if (mCurrentTaskContainer.getPayload() instanceof String) {
					mDriver.sendSmsATCommand((String)mCurrentTaskContainer.getPayload(), "+CMGL", null, 3);
				}
				taskPassed = true;
				break;

			default:
				taskPassed = true;
				break;
			}

			// Only 5-SMS sends raise the retry count and go to the tail of the queue. Any other
			// failed task is put back at the head, so it runs again before anything that was
			// queued while it slept.
			if (!taskPassed && mCurrentTaskContainer.shouldRetry()) {
				SMSDebug.Print("Task type (" + mCurrentTaskContainer.getTask()+ ") failed, retrying...");
				long startTime = 0;
				boolean reschedule = false;
				try {
					if (isRetryAndLogarithmicDelay()) {
						// Set retry schedule, if logarithmic delay is requested
						mCurrentTaskContainer.incrementRetryCount(mRetryScale);
						reschedule = true; // requeue at the end
						SMSDebug.Print("set retry count " + mCurrentTaskContainer.getRetryCount() + " of next retry after " + mCurrentTaskContainer.getRetryDelay() + " ms");
					}
					startTime = System.currentTimeMillis();
					synchronized (mTasks) {
						// Raised under the lock so interruptRetrySleep interrupts the worker only
						// during this sleep.
						mInRetrySleep = true;
					}
					Thread.sleep(mCurrentTaskContainer.getRetryDelay());			
					SMSDebug.Print("Wake up...");
					
				} catch (InterruptedException ex) {
					// keep only the part of the delay that has not elapsed yet
					long endTime = System.currentTimeMillis();
					SMSDebug.Print("Sleep being interrupted, recalculate delay and reschedule");
					// Stores only the unslept part of the delay; for example, an 8000 ms delay
					// interrupted after 3000 ms leaves 5000 ms for the next sleep of this task.
					int remainDelay = mCurrentTaskContainer.getRetryDelay() - (int)(endTime - startTime);
					SMSDebug.Print("New delay is " + remainDelay);
					mCurrentTaskContainer.setRetryDelay(remainDelay);
					
				} catch (Exception ex) {
					SMSDebug.Print("SMSWorkerThread retry exception");
					ex.printStackTrace();
				}

				synchronized (mTasks) {
					mInRetrySleep = false;
					// Clears any interrupt that arrived after the sleep ended, so it cannot break
					// the next wait on mTasks or a later sleep.
					Thread.interrupted();
					if (reschedule) {
						mTasks.add(mTasks.size(),  mCurrentTaskContainer);
					} else {
						mTasks.add(0,  mCurrentTaskContainer);
					}
				}

			} else {
				SMSDebug.Print("Task finished, " + (taskPassed ? "passed." : "failed."));				

				// Report a failed 5-SMS send to the message listeners:
				if (is5SMSCSendTask() && !taskPassed) {
					SMSTransaction trans = (SMSTransaction) mCurrentTaskContainer.getPayload();
					trans.setPorts(MY5_SMSAPP_PORT, MY5_DEST_PORT);
					handleBroadcastMessage(16, trans);
				} 

				// report the task result:
				if (mCurrentTaskContainer != null) {
					// Passes the outcome to the container, which holds the completion notifier
					// given when the task was made.
					mCurrentTaskContainer.taskFinished(taskPassed);
				}
			}
		} // while
	}


	/**
	 * Selects whether 5-SMS messages are routed to MyFaves or to the Inbox.
	 */
	public final void setRouteMsgToMyFave(boolean routeMsgToMyFave) {
		// Read by processMessageContainer when a received message comes from a 5-SMS address and
		// no earlier branch has taken it.
		mRouteMsgToMyFave = routeMsgToMyFave;
		if (mRouteMsgToMyFave) {
			SMSDebug.Print("MyFave message is routed to MyFaves");
		} else {
			SMSDebug.Print("MyFave message is routed to Inbox");		
		}
	}


	private final boolean isRouteMsgToMyFave() {
		return mRouteMsgToMyFave;
	}

	// Whether the current task sends to a 5-SMS short code (only the first recipient is checked).
	private final boolean is5SMSCSendTask() {
		// True only for a delivery task (32866) whose first recipient is a 5-SMS address; an empty
		// recipient list gives false.
		if (mCurrentTaskContainer != null &&  32866 == mCurrentTaskContainer.getTask()) {
			SMSTransaction trans  =  (SMSTransaction) mCurrentTaskContainer.getPayload();
			Iterator iter = trans.getRecipients().iterator();
	 
			if (iter.hasNext()) {
				String recipient = (String) iter.next();
				if (SMSMessageContainer.is5SMSC(recipient)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * If the send request is a 5-SMS, retry it with a growing delay.
	 */
	private final boolean isRetryAndLogarithmicDelay() {
		// The radio checks only log; the result depends on is5SMSCSendTask alone.
		if (!Hardware.isRadioEnabled()) {
 			SMSDebug.Print("Radio is not ready, keep retrying");
			if (Hardware.isRadioBroken()) {
				SMSDebug.Print("Radio is broken, keep retrying");
			}
 		}

		// *Only* for 5SMS
		if (is5SMSCSendTask()) {
			return true;
		} else {
			SMSDebug.Print("This is a non-5 Task, no logarithmic delay");
		}
		return false;
	}

	///////////////////////////////////
	// Various methods that queue tasks
	///////////////////////////////////
	final void initialize(Event completionNotifier)
	{
		synchronized (mTasks) {
			SMSDebug.Print("SMSWorkerThread.initialize()");
			// Clears the queue first, so the channel-setup task 32863 runs before anything else
			// and any tasks waiting beforehand are dropped.
			mTasks.clear();
			mTasks.add(new SMSTaskContainer(32863, null, true, completionNotifier));
			mTasks.notify();
		}
	}
	
	final void onAppQuit()
	{
		// Unregistering first stops new indications from queueing work; setting the flag under the
		// lock and notifying wakes a worker blocked in wait so it can exit.
		Hardware.getPhoneInterface().unregisterForUnsolicited(this);
		synchronized (mTasks) {
			mKeepWorking = false;
			mTasks.notify();
		}
	}
	
	final void queueTask(SMSTaskContainer tc)
	{
		synchronized (mTasks) {
			// notify is enough because exactly one thread, the worker, waits on this monitor.
			mTasks.add(tc);
			mTasks.notify();
		}
	}
	
	//////////////////////////////////////////////////////////
	// Unsolicited notifications of messages waiting/delivered
	//////////////////////////////////////////////////////////
	private final void handleSmsReceived(String s)
	{
		try {
			SMSDebug.Print("AT COMMAND Received: " + s);
			// A +CMTI line parses into a storage name and a slot; a task is queued only when both
			// were found, and any other line is dropped.
			List rems = ATDriver.parseResponseLine("si", s);
			if (rems.size() == 2) {
				SMSTaskContainer tc = new SMSTaskContainer(32907, rems, true, null);
				// Wakes a worker sleeping before a retry; the retried task keeps only its
				// remaining delay, and the queue is served sooner.
				interruptRetrySleep();
				queueTask(tc);
			}
		} catch (Throwable t) {
			DEBUG.p("SMSWorkerThread.handleSmsReceived() caught throwable: " + t.toString());
			t.printStackTrace();
		}
		return;
	}

	private final void handleUnsolicitedNotification(String s)
	{
		try {
			// The PDU starts after the last line break: the later of the CR and LF positions is
			// used, and when neither occurs both are -1, so the whole string is parsed.
			int idx1 = s.indexOf(13);
			int idx2 = s.indexOf(10);
			idx1 = Math.max(idx1, idx2);
			String pduStr = s.substring(idx1 + 1);
			SMSPDUParser pdu = new SMSPDUParser(pduStr);
			// Storage code 1 (the code storageToInt gives "ME") with slot -1 marks a message that
			// occupies no slot; status 0 is what resyncMessages counts as unread.
			pdu.setStorageInfo(1, -1);
			pdu.setMessageStat(0);
			pdu.parse();

			SMSTaskContainer tc = new SMSTaskContainer(32906, pdu, false, null);
			interruptRetrySleep();
			queueTask(tc);

		} catch (Throwable t) {
			DEBUG.p("*** SHOW LEE ***");
			DEBUG.p("Caught throwable in SMSWorkerThread.handleUnsolicitedNotification() = " + t.toString());
			t.printStackTrace();
		}
	}
	
	final void interruptRetrySleep()
	{
		// Checking the flag under the same lock run uses to set and clear it means an interrupt
		// never reaches the worker outside a retry sleep.
		synchronized (mTasks) {
			if (mInRetrySleep) {
				mThread.interrupt();
			}
		}
	}

	private final boolean handleDeleteMessage()
	{
		SMSMessageContainer msg = (SMSMessageContainer)mCurrentTaskContainer.getPayload();
		// Listeners hear about the deletion (type 4) only when every part was deleted.
		boolean b = deleteMessage(msg);
		if (b) {
			handleBroadcastMessage(4, msg);
		}
		return b;
	}
	
	private final boolean handleDeliverMessage()
	{
		SMSTransaction trans = (SMSTransaction) mCurrentTaskContainer.getPayload();
		// A successful send is broadcast as type 2; a failed send is reported only for 5-SMS
		// tasks, in run after retries stop.
		boolean b = deliverMessage(trans);
		if (b) {
			handleBroadcastMessage(2, trans);
		}
		return b;
	}

	/**
	 * notify MessageListener's of an action on a stored message
	 */
	private final static void handleBroadcastMessage(int type, SMSMessageContainer msg) {
		// Builds a single-address message from the stored container's address, user data and both
		// ports, then broadcasts it with the given type.
		SMSMessage message = new SMSMessage(new Address[] {
				new Address(new PhoneNumber(msg.getAddress()))},
				msg.getUserData(),
				type, 
				new Integer(msg.getOriginatorPort()), 
				new Integer(msg.getDestinationPort()));

		message.setDebug(SMSDebug.DEBUG_BUILD);
		SMSServices.broadcastMessage(message);

		return;
	}
	
	/**
	 * notify MessageListener's of a send result
	 */
	private final static void handleBroadcastMessage(int type, SMSTransaction trans)
	{
		// A null recipient list leaves the address array null; any exception while building or
		// broadcasting is printed and swallowed, so broadcasting never changes the task result.
		List rec = trans.getRecipients();
		
		try {
			Address [] addresses = null; 
			if (rec != null) {
				int len = rec.size();
				addresses = new Address[len];
				for (int i = 0; i < len; ++i) {
					addresses[i] = new Address(new PhoneNumber((String) rec.get(i)));
				}
			}
			
			SMSMessage message;

			// Include the message-reference id for sent messages:
			if (type == 2) {
				message = new SMSMessage(addresses,
										trans.getMessageReferenceID(),
										trans.getUserData(),
										type, 
										new Integer(trans.getSrcPort()),
										new Integer(trans.getDstPort()),
										new Date() );
			} else {
				message = new SMSMessage(addresses,
										trans.getUserData(),
										type, 
										new Integer(trans.getSrcPort()),
										new Integer(trans.getDstPort()) );
			}

			message.setDebug(SMSDebug.DEBUG_BUILD);
			SMSServices.broadcastMessage(message);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return;
	}

	/**
	 * notify MessageListener's of delivery report arrival
	 */
	private final static void handleBroadcastDeliveryReport(SMSMessageContainer msg, boolean wasSuccessful) {

		// Type 8 report; wasSuccessful comes from handleDeliveryReportMessage, where it is true
		// only for status codes 0x00 to 0x02.
		SMSMessage message = new SMSDeliveryReport(new Address[] {
				new Address(new PhoneNumber(msg.getAddress()))},
				msg.getUserData(),
				8, 
				new Integer(msg.getOriginatorPort()),
				new Integer(msg.getDestinationPort()),
				wasSuccessful);

		message.setDebug(SMSDebug.DEBUG_BUILD);
		SMSServices.broadcastMessage(message);

		return;
	}

	///////////////////////////////////////
	// AT command handlers
	///////////////////////////////////////
	private final boolean initializeSMSChannel()
	{
		// The steps run in a fixed order and the first one that fails returns false, so run
		// retries the whole setup. Storage is probed before it is chosen, SIM storage is selected
		// to learn mSIMSize, and phone memory, when present, is then selected so later commands
		// use it.
		setModemErrorFormat();

		if (!selectMessageService()) {
			return false;
		}
		
		if (!setNewMessageIndication()) {
			return false;
		}

		// Disable automatic retransmission of unacked'd CMT messages
		if (!disableAutoRetransmit()) {
			return false;
		}

		// PDU mode for the message commands that follow
		if (!setMessageFormat()) {
			return false;
		}

		mStorageLocations = getMessageStorageLocations();

		// Fails setup also when the SIM reports a size of 0 (see setMessageStorage).
		if (!setMessageStorage("SM", "SM", "SM")) {
			return false;
		}

		mFolderManager.setSimSize(mSIMSize);
		
		if ((mStorageLocations & 2) == 2) {
			setMessageStorage("ME", "ME", "ME");
		}

		// Runs before indications are registered, so messages already stored are filed before new
		// arrivals are queued.
		resyncMessages();
		
		Phone p = Hardware.getPhoneInterface();
		try {
			// Unregistering first keeps repeated setup from registering this listener twice; the
			// exception thrown when it was not yet registered is ignored.
			p.unregisterForUnsolicited(this);
		} 
		catch (IllegalArgumentException ex) { }

		p.registerForUnsolicited("+CMTI:",  this, 32859);
		p.registerForUnsolicited("+CMT:",  this, 32860);
		p.registerForUnsolicited("+CDS:", this, 32860);
		p.registerForUnsolicited("+CBM:", this, 32860);
		
		return true;
	}

	private final void setModemErrorFormat() {
		mDriver.setModemErrorFormat();
	}
	
	private final boolean selectMessageService()
	{
		// Queries the available services first and then selects service 0; an error in either step
		// is passed to handleResponseError and fails setup.
		SMSResponseContainer resp = mDriver.getAvailableMessageServices();
		if (resp.getResult() != 1) {
			handleResponseError(resp);
			return false;
		}
		
		resp = mDriver.selectMessageService(0);
		if (resp.getResult() != 1) {
			handleResponseError(resp);
			return false;
		}
		
		return true;
	}

	private final int getMessageStorageLocations()
	{
		// Starts at 4, SIM storage always assumed, and adds 2 only when the first token contains
		// "ME","SM" in that order; so the result is 6 with phone memory and 4 otherwise, also
		// after an exception.
		int storageLocations = 4;
		
		try {
			
			String simStore = null;
			SMSResponseContainer getAvailableStoresResult = mDriver.getAvailableMessageStorage();
			
			if (getAvailableStoresResult.getTokenCount() > 0) {

				simStore = (String)getAvailableStoresResult.tokenAt(0);

			} else {
				DEBUG.p("getMessageStoreLocations: getAvailableMessageStore of token count == 0");
				if(getAvailableStoresResult.getATDriverError() != null)
					DEBUG.p("getMessageStoreLocations: ATDriverError is " + getATDriverErrorDesc(getAvailableStoresResult.getATDriverError().mCode));
				DEBUG.p("getMessageStoreLocations: Error Code is " + getAvailableStoresResult.getErrorCode());
				DEBUG.p("getMessageStoreLocations: GetResult is " + getAvailableStoresResult.getResult());
			} 
			if (simStore != null && simStore.indexOf("\"ME\",\"SM\"") != -1) {
				storageLocations |= 2;
			}
		} catch(Exception e){
			DEBUG.p("getMessageStorageLocations exception catched");
			e.printStackTrace();
		}
		
		return storageLocations;
	}

	private final boolean setMessageStorage(String store1, String store2, String store3)
	{
		// Any non-null name other than SM or ME (any case) returns true without sending a command;
		// null names are passed on to the driver unchanged.
		if( (store1 != null && !store1.equalsIgnoreCase("SM") && !store1.equalsIgnoreCase("ME")) ||
			(store2 != null && !store2.equalsIgnoreCase("SM") && !store2.equalsIgnoreCase("ME")) ||
			(store3 != null && !store3.equalsIgnoreCase("SM") && !store3.equalsIgnoreCase("ME")))
		     {
			 return true;
		     }

		SMSResponseContainer resp = mDriver.setPreferredMessageStorage(store1, store2, store3);
		if (resp.getResult() != 1) {
			handleResponseError(resp);
			return false;
		} else {
			//update size of storage
			if(store1.equals("SM") && resp.getTokens().size() >= 2) {
				mSIMSize = ((Integer)resp.tokenAt(1)).intValue();
				if(mSIMSize == 0) {
					// There is something wrong with the SIM card
					return false;
				}
			} else if(store1.equals("ME") && resp.getTokens().size() >= 2) {
				mMESize = ((Integer)resp.tokenAt(1)).intValue();
				
				// The filler array is sized only from the first phone-memory size seen and never
				// reallocated.
				if(mFillerSlots == null)
					mFillerSlots = new boolean[mMESize];
			}
		}
		return true;
	}

	private final boolean setNewMessageIndication()
	{
		SMSResponseContainer resp = mDriver.setNewMessageIndication();
		if (resp.getResult() != 1) {
			handleResponseError(resp);
			return false;
		}
		return true;
	}

	private final boolean disableAutoRetransmit()
	{
		SMSResponseContainer resp = mDriver.disableAutoRetransmit();
		if (resp.getResult() != 1) {
			handleResponseError(resp);
			return false;
		}
		return true;
	}

	private final boolean setMessageFormat()
	{
		SMSResponseContainer resp = mDriver.setMessageFormat();
		if (resp.getResult() != 1) {
			handleResponseError(resp);
			return false;
		}
		return true;
	}

	private final void resyncMessages()
	{
		DEBUG.p("SMS: SMSWorkerThread.resyncMessages()");

		Vector messages = new Vector();

		// SIM messages are listed before phone-memory ones; listMessages also deletes phone-memory
		// entries from their slots as it reads them.
		if((mStorageLocations & 4) == 4) {
			Vector v = listMessages("SM");
			VectorUtils.addAll(messages, v);
		}

		if ((mStorageLocations & 2) == 2) {
			Vector v = listMessages("ME");
			VectorUtils.addAll(messages, v);
		}

		DEBUG.p("SMS: Before resync, the message count is: " + messages.size());
		// Lets the folder manager reconcile its stored messages with this list before each entry
		// is processed.
		mFolderManager.syncStaleMessages(messages);
		DEBUG.p("SMS: After resync, the message count is: " + messages.size());

		boolean foundUnreadMessage = false;
		int i, count = messages.size();
		for (i = 0; i < count; ++i) {
			try {
				SMSPDUParser pdu = (SMSPDUParser)messages.elementAt(i);
				processMessageParser(pdu, false);

				if (!foundUnreadMessage) {
					// The first message with status 0 that is not of content type 2, 9 or 14 and
					// not in data coding group 2 counts as unread; later messages are not checked
					// once one is found.
					foundUnreadMessage = pdu.getMessageStat() == 0
						&& pdu.getUserDataContentType() != 2
						&& pdu.getUserDataContentType() != 9
						&& pdu.getUserDataContentType() != 14
						&& pdu.getDataCodingGroup() != 2;
				}

			} catch (Throwable t) {
				DEBUG.p("SMSWorkerThread.resyncMessages() caught throwable processing messages: " + t.toString());
				t.printStackTrace();
			}
		}

		// notify about unread messages found during the resync
		if (foundUnreadMessage
			&& !mTestMode) {

			Bitmap icon = Application.getCurrentApp().getBitmap(-1005);
			Meta.play(SMSSettings.instance().getNewMessageNotification(), -1, 2);
    		NotificationManager.marqueeAlertNotify(new MarqueeAlert(SMS.getInstance().getString(55), icon, 2));

    		SMS.getInstance().setNewMessagesIndication(true);
		}

	}

	private final void updateFillerMessages() {
		// Keeps enough fillers that only free device slots stay open in phone memory. Example: a
		// maximum of 10 with 8 used leaves 2 free; with mMESize 5 three fillers are needed, so the
		// first three marked slots are kept, extra fillers are deleted, and any shortfall is
		// stored anew. Relies on mFillerSlots having been allocated.
		if((mStorageLocations & 2) != 2)
			return;
		
		int availableSlots = mFolderManager.getDeviceSlotMaxCount() - mFolderManager.getDeviceSlotUsageCount();
		if(availableSlots < 0)
			availableSlots = 0;
		
		int neededFillerMessages = 0;

		if(availableSlots < mMESize)
			neededFillerMessages = mMESize - availableSlots;
		
		for(int i = 0 ;i < mMESize ;i++) {
			if(mFillerSlots[i]) {
				if(neededFillerMessages > 0) {
					neededFillerMessages--;
				} else {
					setMessageStorage("ME", null, null);
					// The driver numbers slots from 1, hence i + 1.
					mDriver.deleteMessageInSlot(i + 1);
					mFillerSlots[i] = false;
				}
			}
		}
		
		for(int i = 0 ;i < neededFillerMessages ;i++) {
			setMessageStorage("ME", "ME", null);
			SMSResponseContainer storeResponse = mDriver.storePDUMessage(mFillerMessage, 0);
			if(storeResponse.getResult() == 1)
				mFillerSlots[((Integer)storeResponse.tokenAt(0)).intValue() - 1] = true;
		}
	}

	private final Vector listMessages(String storeLocation)
	{
		Vector pduList = new Vector();

		// Selects the store before listing, since the list command reads whichever storage is
		// current.
		setMessageStorage(storeLocation, null, null);
		SMSResponseContainer resp = mDriver.listSmsMessages();
		int storeLocationCode = storageToInt(storeLocation);
		int i, count = resp.getTokens().size();
		
		for (i = 0; i < count; ++i) {
			try {
				String pduString = (String)resp.tokenAt(i);
				// Each entry yields its slot and status through the "ii" format, and the PDU text
				// follows the first CR; entries without both numbers or a CR are skipped.
				List rems = ATDriver.parseResponseLine("ii", pduString);
				if (rems.size() == 2) {
					int pduNumber = ((Integer)rems.get(0)).intValue();
					int status = ((Integer)rems.get(1)).intValue();
					int idx = pduString.indexOf(13);
					if (idx >= 0) {
						String p = pduString.substring(idx + 1);

						// Filler messages are only tracked, not listed.
						if(p.equals(mFillerMessage)) {
							DEBUG.p("SMSWorkerThread: filler message in slot " + pduNumber);
							mFillerSlots[pduNumber - 1] = true;
						} else {
							SMSPDUParser pdu = new SMSPDUParser(p);
							pdu.parse();
							pdu.setStorageInfo(storeLocationCode, pduNumber);
							pdu.setMessageStat(status);
							pduList.addElement(pdu);
						
							// Messages read from phone memory are removed from their slot
							if (storeLocationCode == 1) {
								// Messages read from phone memory are deleted from their slot
								// right after parsing, and the parser then holds no slot.
								deleteMessageInSlot(null, pduNumber);
								pdu.setStorageInfo(1, -1);
							}
						}
					}
				}
			} catch (Throwable t) {
				DEBUG.p("SMSWorkerThread.listMessages(" + storeLocation + ") caught throwable: " + t.toString());
				t.printStackTrace();
			}
		}
			
		return pduList;
	}

	private final boolean readMessage(String ctag, int slot, boolean showNotification, boolean forwardImmediately)
	{
		setMessageStorage(ctag, null, null);
		SMSPDUParser pdu;
		
		SMSDebug.Print("SMS: ReadMessage- reading message in slot: " + slot + " and location: " + ctag);
		SMSResponseContainer resp = mDriver.readMessageInSlot(slot);
		// A failed read or an empty reply returns false, so the task that called it (32907 or the
		// SIM export) is retried or fails.
		if (resp.getResult() != 1 || resp.getTokenCount() == 0) {
			handleResponseError(resp);			
			return false;

		} else {

			String pduResponse = (String)resp.tokenAt(0);
			int status = -1;
			List rem = ATDriver.parseResponseLine("i", pduResponse);
			// Status stays -1 when the reply has no status field.
			if(rem.size() == 1) {
				status = ((Integer)rem.get(0)).intValue();
			}
			int i = pduResponse.indexOf(13);
			String p = pduResponse.substring(i + 1);

			pdu = new SMSPDUParser(p);
			pdu.parse();

			pdu.setMessageStat(status);
			pdu.setStorageInfo(storageToInt(ctag), slot);

			// Move the message off its slot unless it is class 2 or kept by a debug flag
			if (pdu.getMessageClass() != 2 && (mDebugFlags & 2) == 0) {
				// A part whose parent is already on the phone leaves its slot straight away;
				// otherwise it leaves only when forwardImmediately is set and the device has a
				// free slot.
				SMSMessageContainer smc = mFolderManager.findParentMessageForMessagePart(pdu);

				if (smc != null && !smc.isStoredOnSim()) {
					// The parent is already on the phone, so we can remove this from the SIM
					deleteMessageInSlot(null, slot);
						
					// Update the storage location, as if it was now on the ME
					pdu.setStorageInfo(1, -1);

				} else {
					if (forwardImmediately) {
						//test available slot
						int available_slots = (mFolderManager.getDeviceSlotMaxCount() - mFolderManager.getDeviceSlotUsageCount());
						if(available_slots > 0) {
							deleteMessageInSlot(null,slot);
		
					   		// keep a filler message in the freed slot while the device is nearly full
					   		if (available_slots <= mMESize && pdu.getStorageLocation() == 1) {
								resp = mDriver.storePDUMessage(mFillerMessage, 0);
								if(resp.getResult() == 1) {
									mFillerSlots[((Integer)resp.tokenAt(0)).intValue() - 1] = true;
								}
							}
							
							// Update the storage location, as if it was now on the ME
							pdu.setStorageInfo(1, -1);
						}		
					}

				}
			}

			processMessageParser(pdu, showNotification);
			// Logs the length of the user data only, not its content.
			ServiceEventLogger.log ("SMS", "recv " + pdu.getUserData().length() );
		}
		
		return true;
	}

	private final boolean deleteMessage(SMSMessageContainer msg)
	{
		boolean b = true;
		List parts = msg.getMessageParts();
		int count = parts.size();
		// Stops at the first part that cannot be deleted; later parts keep their slots and the
		// call returns false.
		for (int i = 0; i < count && b; ++i) {
			SMSMessagePart part = (SMSMessagePart)parts.get(i);
			b = deleteMessageInSlot(intToStorage(part.getStorage()), part.getSlot());
		}
		
		if(!b)
			return false;
		return true;
	}
	
	private final boolean deleteMessageInSlot(String final_storageLocation, int slotNo)
	{
		// A slot below 1, such as the -1 given to moved messages, means no slot is held and counts
		// as deleted.
		if (slotNo < 1) {
			SMSDebug.Print("SMS: Message to delete is not stored on SIM or ME.");
			return true;
		}
		
		SMSDebug.Print("SMS: Deleting message in storage: " + final_storageLocation + " and slot: " + slotNo);
		// A null storage keeps whatever storage the modem has selected.
		if (final_storageLocation != null) {
			mDriver.setPreferredMessageStorage(final_storageLocation, null, null);
		}
		
		SMSResponseContainer resp = mDriver.deleteMessageInSlot(slotNo);
		if (resp.getResult() != 1) {
			handleResponseError(resp);
			
			// Error code 321 is still passed to handleResponseError but counts as a successful
			// deletion.
			if(resp.getErrorCode() != 321) {
				return false;
			}
		}
		return true;
	}

	private final boolean deliverMessage(SMSTransaction trans)
	{
		boolean b = true;

		b = sendOrStoreMessage(trans, 32903);

		if (b) {
			// The logged length is the character count for text and the byte count for binary user
			// data; completed() runs only after a successful send.
			if (trans != null && trans.getUserData() != null) {
				Object userData = trans.getUserData();
				int len;
				if (userData instanceof String) {
					len = ((String)userData).length();
				} else {
					byte[] bary = (byte[])userData;
					len = bary.length;
				}

				ServiceEventLogger.log ("SMS", "sent " + Integer.toString(len) );
				trans.completed();
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sends or stores the transaction's message for each recipient.
	 * A CMS ERROR 500 is retried up to ten times per part.
	 */
	private final boolean sendOrStoreMessage(SMSTransaction trans, int task)
	{	
		int deliverySuccess = 0;
		
		List rec = trans.getRecipients();
		int countRec = rec.size();
		int i, j;
		
		// Loop over the recipients and send out the message 
		for (i = 0; i < countRec; ++i) {
			// Reset for each recipient, so one recipient's full-device check does not affect the
			// next.
			deliverySuccess = 1;

			String originalNumber = (String)rec.get(i);
			String destinationNumber = PhoneUtils.filterStringForDial(originalNumber);
			
			SMSPDUEncoder pduEncoder = new SMSPDUEncoder();
			pduEncoder.setDestinationAddress(destinationNumber);

			// Text or Bytes:        
			Object userData = trans.getUserData();
			if (userData instanceof String) {
				pduEncoder.setUserData(trans.getUserDataType(), (String)userData);
			} else {
				byte[] bary = (byte[])userData;
				pduEncoder.setUserData(trans.getUserDataType(), (byte[])userData, bary.length);
			}

			// Report?
			pduEncoder.setStatusReportRequest(trans.getRequestDeliveryReport());

			// Class?
			pduEncoder.setMessageClass(trans.getMessageClass());

			// Validity period:
			pduEncoder.setRelativeValidityPeriod(trans.getMessageValidityPeriod());

			// Include source and destination ports:
			pduEncoder.setPorts(trans.getSrcPort(), trans.getDstPort());

			// Is this a reply to a sms recieved ?
			if (trans.getMode() == 2001) {
				SMSMessageContainer smc = trans.getReferenceMessage();
				String serviceAddress = smc.getSmscAddress();
				int serviceAddressType = smc.getSmscAddressType();
				if (smc.isReplyPathSet()) {
					pduEncoder.setSmscAddress(serviceAddress, serviceAddressType);
				}
			}

			// Request reply path?
			if (trans.getRequestReply()) {
				pduEncoder.setReplyPath(true);
			}

			// Progress screen during sending
			SMSProgressDialog progress = trans.getProgressDialog();
			if (progress != null) {
				String message = StringFormat.fromRsrc(64, PhoneNumberFormatter.formatPhoneNumber(originalNumber, true));
				progress.setDescription(message);
			}

			// The service-centre number from settings is used only when that setting is 1;
			// otherwise null goes to the encoder.
			final String smscNumber = (SMSSettings.instance().getUseServiceCenterNumber() == 1) ? 
					SMSSettings.instance().getServiceCenterNumber() : null;
				
			pduEncoder.encode(smscNumber);

			List list = pduEncoder.getEncodedMessageParts();
			int count = list.size();
			
			SMSResponseContainer resp = null;
			
			for (j = 0; j < count; j++) {
				String s = (String)list.get(j);
				
				SMSDebug.Print("Setting CMMS handling to 1");

				// Show 1 of N
				if (count > 1 && progress != null) {
					String msg = StringFormat.fromRsrc(65, 
							Integer.toString(j + 1), Integer.toString(count));
					progress.setSubDescription(msg);
				}
				SMSDebug.Print(s);

				// retry while the radio answers CMS ERROR 500
				for (int loops = 0; loops < 10; loops++) {

					// Waits one second at a time while the phone is ringing but not off hook, so
					// parts go out only when no call is ringing.
					while (Hardware.getPhoneInterface().isOffHookOrRinging() && !Hardware.getPhoneInterface().isOffHook()) {
						try {
							SMSDebug.Print( "Waiting for phone to stop ringing..." );
							Thread.sleep(1000); } catch (InterruptedException ex) { }
					}

					// Task 32904 stores the part and task 32903 sends it; for any other code resp
					// stays null.
					if (task == 32904) {
						resp = mDriver.storePDUMessage(s, 0);
					} else if (task == 32903){
						resp = mDriver.sendPDUMessage(s);
						processSendResponse(resp, trans);
					}

					// The settings value disable_sms_500_hack = 1 stops retrying after any reply;
					// a failed reply then ends the call at the check below.
					if (resp.getResult() == 1 || 
						Settings.getIntValue("disable_sms_500_hack", 0) == 1) {

						if (j + 1 < count) {
							try {
								SMSDebug.Print( "Snoozing for 5 seconds before sending next part..." );
								Thread.sleep( 5000 ); } catch (InterruptedException ex) { }
						}
						break;

					} else if (resp.getErrorCode() != 500) {

						break;
					}

					// ...else pause & retry again with radio:
					try {
						// Attempts 1 to 6 pause 7.5 s and attempts 7 to 10 pause 10 s, so ten
						// failures in a row spend 85 s before the part is given up.
						int pauseMillis = (loops > 5) ? 10000 : 7500; 
						SMSDebug.Print("Caught CMS ERROR 500 on attempt " + Integer.toString(loops + 1)
								+ ", will retry in " + Integer.toString(pauseMillis / 1000) + " seconds.");
						Thread.sleep(pauseMillis);
					} catch (InterruptedException ex) { }

				}

				// Returns at the first failed part; parts and recipients sent before it stay sent,
				// and a task retry starts again from the first recipient.
				if (resp.getResult()  != 1) {
					handleResponseError(resp); // also clears tasks for certain failures
					return false;
				}

				boolean writeToSent = (task == 32903) && (trans.getSaveToSentFolder()) && deliverySuccess == 1;
				if (writeToSent) {
					// check once, on the first part, whether the device has room:
					if (j == 0) {
						// Room is checked only on the first part; the answer then holds for every
						// later part to this recipient.
						if (mFolderManager.getDeviceSlotUsageCount() < mFolderManager.getDeviceSlotMaxCount()) {
							deliverySuccess = 1;
						} else {
							deliverySuccess = 0;						
						}
					}

					if (deliverySuccess == 1) {
						SMSPDUParser pdu = new SMSPDUParser(s);
						// Status 3 is what handleNormalDataMessage files under the Sent folder;
						// storage code 1 with slot -1 marks it as held on the device only.
						pdu.setMessageStat(3);
						pdu.setStorageInfo(1, -1);
						pdu.setDate(new Date());
						pdu.parse();
						processMessageParser(pdu, false);
					}
				}
			}
		}
		return true;
	}


	private final void importMessageToDevice(SMSMessageContainer message, boolean showProgressDialog)
	{
		SMSProgressDialog progress = (SMSProgressDialog) SMS.getInstance().getDialog(98, null);
		progress.setTitle(SMS.getInstance().getString(76));
		progress.setDescription(SMS.getInstance().getString(78));
		if(showProgressDialog) {
			progress.show();
		}
		// Frees the message's SIM or ME slots first, then hands the message to the folder manager;
		// a failed deletion does not stop the move.
		deleteMessage(message);
		mFolderManager.moveMessageToDevice(message);
		if(showProgressDialog) {
			progress.hide();
		}
	}
	
	/**
	 * Copy a message to SIM
	 * @return true if the message was successfully copied
	 */
	private final boolean exportMessageToSIM(SMSMessageContainer message)
	{
		SMSProgressDialog progress = (SMSProgressDialog) SMS.getInstance().getDialog(98, null);
		progress.setTitle(SMS.getInstance().getString(76));
		progress.setDescription(SMS.getInstance().getString(77));
		progress.show();

		SMSPDUEncoder pduEncoder = new SMSPDUEncoder();

		pduEncoder.setMessageTypeIndicator(message.getMessageType());

		// Type 1 carries a destination address, and type 0 an originating address with the
		// original timestamp.
		if (message.getMessageType() == 1) {
			pduEncoder.setDestinationAddress(message.getAddress());
		} else if (message.getMessageType() == 0) {
			pduEncoder.setOriginatingAddress(message.getAddress());
			pduEncoder.setServiceCenterTimestamp(message.getDate());
		}

		pduEncoder.setReplyPath(message.isReplyPathSet());
		pduEncoder.setUserData(message.getUserDataType(), message.getUserData());

		final String smscNumber = (SMSSettings.instance().getUseServiceCenterNumber() == 1) ? 
				SMSSettings.instance().getServiceCenterNumber() : null;
			
		pduEncoder.encode(smscNumber);
		List msgParts = pduEncoder.getEncodedMessageParts();
		
		int count = msgParts.size();
		
		int[] availableSlots = new int[count];
		
		for (int pos = 0; pos < count; ++pos) {

			String encodedMessage = (String)msgParts.get(pos);
			// Parts are stored with status 1 for type 0 messages and 3 for the rest.
			int status = message.getMessageType() == 0 ? 1 : 3;
						
			setMessageStorage("SM", "SM", null);
			SMSResponseContainer storeResponse = mDriver.storePDUMessage(encodedMessage, status);

			// Records the SIM slot of each part; on the first failure the slots written so far are
			// cleared and the alert is shown.
			if (storeResponse.getResult() == 1)
				availableSlots[pos] = ((Integer)storeResponse.tokenAt(0)).intValue();
			else {
				progress.hide();
				simCardIsFullOrCanNotBeWritten(availableSlots, pos);
				return false;
			}
			
		}
		
		for(int i = 0 ;i< availableSlots.length ;i++) {
			// forwardImmediately is false, so the parts written here stay on the SIM.
			if(!readMessage("SM", availableSlots[i], false, false)) {
				progress.hide();
				simCardIsFullOrCanNotBeWritten(availableSlots, availableSlots.length);
				return false;
			}
		}
		
		// Bit 2 of the storage location leads to the old copies' slots being freed before the
		// original is removed from its folder.
		if((message.getStorageLocation() & 2) == 2) {
			deleteMessage(message);
		}
		
		mFolderManager.removeMessage(message, false);

		restoreFillerStorage();
		progress.hide();

		return true;
	}

	// The copy to the SIM wrote with mem2 = "SM"; fillers (readMessage) are written to the phone's
	// memory, so mem2 goes back to "ME".
	private final void restoreFillerStorage() {
		if ((mStorageLocations & 2) == 2) {
			setMessageStorage("ME", "ME", null);
		}
	}
	
	private final void simCardIsFullOrCanNotBeWritten(int[] availableSlots, int formerlyAvailableSlots) {
		// Deletes the first formerlyAvailableSlots entries, the parts already written, then shows
		// alert 116.
		for(int i = 0 ;i < formerlyAvailableSlots ;i++) {
			deleteMessageInSlot("SM", availableSlots[i]);
		}
		restoreFillerStorage();
		AlertWindow alert = SMS.getInstance().getAlert(116, this);
		alert.show();
	}
	
	private final void processUnsolicitedNotification(SMSPDUParser pdu)
	{
		// Unlike resync and the Sent-folder path, new arrivals are processed with notifications
		// on.
		processMessageParser(pdu, true);
	}
	
	private final void processMessageParser(SMSPDUParser pdu, boolean showNotification)
	{
		SMSMessageContainer message = null;
		
		// A part of a concatenated message joins its parent when one exists; the parent is
		// processed only once all parts are present and it still sits in the message-parts folder.
		// Without a parent the part becomes a new container.
		if (pdu.isConcatenatedMessage()) {
			SMSMessageContainer msg = this.mFolderManager.findParentMessageForMessagePart(pdu);
			// If parent message exists, then add to it
			if (msg != null) {
				this.mFolderManager.addPartToMessage(pdu.getStorageSlot(), pdu.getConcatenationSequenceNumber(), pdu.getUserData(), pdu.getStorageLocation(), msg);

				if (msg.hasAllMessageParts() && msg.getFolder() == this.mFolderManager.getMessagePartsFolder()) {
					message = msg;
				}
			} else {
				message = new SMSMessageContainer(pdu);
			}
		} else {
			message = new SMSMessageContainer(pdu);
		}

		if (message !=  null) {
			// Flag 2 is set exactly when the message status is 0, the status resync counts as
			// unread, and cleared otherwise.
			this.mFolderManager.setFlagOnMessage(2, pdu.getMessageStat() == 0, message);
			processMessageContainer(message, showNotification);
		}
	}

	private final void processMessageContainer(SMSMessageContainer msg, boolean showNotification) {

		// Process Replace messages:
		if (msg.getProtocolIdentifier() >= 0x41 && msg.getProtocolIdentifier() <= 0x47) {
			handleReplaceTypeMessage(msg);
		}

		// Process voicemail notifications:
		if (msg.getDataCodingGroup() == 2) {
			// Data coding group 2 turns the voicemail indication on or off from the
			// message-waiting activation value.
			boolean isActive = msg.getMessageWaitingActivation() == 1;
			SMS.getInstance().setVoicemailIndication(isActive);
		} // if

		// Class 0 messages never reach a folder: they either trigger a service login or appear in
		// an alert.
		if (msg.getMessageClass() == 0) {

			// A prepay refill notification triggers a service login
			if (msg.isTMobilePrepayRefillMessage()) {
				SysApp.authenticationForceServiceLogin();
			} else {
				// Immediate Class 0 messages are shown using the alert dialog
				AlertWindow alert = SMS.getInstance().getAlert(108, this);
				alert.setMessage(msg.getDisplayProperties().getBody());
				alert.show();
			}

		} else if (msg.getMessageType() == 2 && !msg.isStoredOnSim()) {
			handleDeliveryReportMessage(msg);
		} else {
			
			// Process messageContainer, based on top level header.
			switch (msg.getUserDataType()) {
			case 2:
				handleRingToneDataMessage(msg, showNotification);
				break;

			case 9:
				handlePushClientDataMessage(msg);
				break;

			case 12:
				handleTalkNowDataMessage(msg, showNotification);
				break;

			default:

				// handleJSR120Listener always returns false, so this branch is chosen only when
				// shouldDeleteMessageFromSim is true.
				if (handleJSR120Listener(msg) || (msg.shouldDeleteMessageFromSim())) {
					if (SMSMessageContainer.is5SMSC(msg.getAddress()) && (msg.getOriginatorPort() == 0x15CE)) {
						handleNormalDataMessage(msg, showNotification);
					}

					handleBroadcastToListeners(msg);
					
				} else if (isRouteMsgToMyFave() && 
						SMSMessageContainer.is5SMSC(msg.getAddress())) {
					// 5-SMS messages go to the listeners only
					SMSDebug.Print("Passes '5' messages to BroadcastListeners");
					// The ports are rewritten before broadcasting and the message is deleted from
					// its slots rather than filed.
					msg.setDestinationPort(MY5_DEST_PORT);
					msg.setOriginatorPort(MY5_FLAKE_SRC_PORT);
					handleBroadcastToListeners(msg);
					deleteMessage(msg);

				} else {
					handleNormalDataMessage(msg, showNotification);				
					handleBroadcastToListeners(msg);
				}
			}
			
			
		}
		
		// Delete the message from the SIM if required
		if (msg.shouldDeleteMessageFromSim()) {
			deleteMessage(msg);
		}
		
	}

	private final void handleReplaceTypeMessage(SMSMessageContainer msg) {

		// The new message's first part is compared with the first part of the message it replaces.
		SMSMessageContainer replacedMsg = mFolderManager.findMessageToReplace(msg);
		if (replacedMsg != null) {
			SMSMessagePart replacedMsgPart = (SMSMessagePart) msg.getMessageParts().firstElement();
			SMSMessagePart existingMsgPart = (SMSMessagePart) replacedMsg.getMessageParts().firstElement();
			// compare the storage slots:
			if (replacedMsgPart.getSlot() == existingMsgPart.getSlot()) {
				// When both sit in the same slot, the old message is first moved to the device and
				// then removed from its folder.
				mFolderManager.moveMessageToDevice(replacedMsg);
			} 
			// remove the replaced message from whatever folder it is in as we do not need it anymore
			mFolderManager.removeMessage(replacedMsg, false);
		}
	}

	private final void handleNormalDataMessage(SMSMessageContainer msg, boolean showNotification) {

		// Statuses 2 and 3 go to the Sent folder and all others to the Inbox.
		if ((msg.getMessageStat() == 3) || (msg.getMessageStat() == 2)) {
			mFolderManager.addMessageToFolder(msg, mFolderManager.getSentFolder());
		} else {
			mFolderManager.addMessageToFolder(msg, mFolderManager.getInboxFolder());
		}

		
		// A notification starts only when the caller asked for one and test mode is off.
		if (showNotification && !mTestMode) {
			msg.startNotification();
			SMS.getInstance().setNewMessagesIndication(true);
		}
	}

	private final boolean handleJSR120Listener(SMSMessageContainer msg) {
		return false;
	}
	
	private static final void handleBroadcastToListeners(SMSMessageContainer msg) {
		SMSDebug.Print("handleBroadcastToListeners call ");
		// Always broadcast as type 1 with a single sender address and the message's own ports.
		SMSMessage message = new SMSMessage(new Address[] {
				new Address(new PhoneNumber(msg.getAddress()))},
				msg.getUserData(),
				1, 	
				new Integer(msg.getOriginatorPort()), 	
				new Integer(msg.getDestinationPort()));


		message.setDebug(SMSDebug.DEBUG_BUILD);
		SMSDebug.Print("broadcast Message... ");
		SMSServices.broadcastMessage(message);

		return;
	}

	private final void handleRingToneDataMessage(SMSMessageContainer msg, boolean showNotification) {

		// Incomplete messages wait in the message-parts folder; once complete, the container
		// leaves its folder and its hex user data is converted to bytes for the tone gallery.
		if (msg.hasAllMessageParts()) {
			if (msg.getFolder() != null) {
				mFolderManager.removeMessage(msg, false);
			}			
			ToneGallery.add(1, StringUtils.hexStringToBytes(msg.getUserData()), null, null, null, null, 1, 0, showNotification);
				
		} else {
			mFolderManager.addMessageToFolder(msg, mFolderManager.getMessagePartsFolder());
		}
	}
	
	private final void handlePushClientDataMessage(SMSMessageContainer msg) {

		if (msg.hasAllMessageParts()) {
			if (msg.getFolder() != null) {
				mFolderManager.removeMessage(msg, false);
			}
			
			String data = msg.getUserData();
			// Destination port 2948 selects connectionless parsing of the WSP PDU.
			boolean isConnectionlessData = (msg.getDestinationPort() == 2948);
			WSPBinaryPDUParser wspParser = new WSPBinaryPDUParser(data,  isConnectionlessData);
			wspParser.parse();
			String contentType = wspParser.getHeaderContentType();

			// Look up the service for the content type:
			String serviceName = null;
			// The first table row whose content type matches gives the target service; with no
			// match the push is dropped.
			for (int i=0; i < kWSPContentTypeToServiceMappings.length; i++) { 
				if (kWSPContentTypeToServiceMappings[i][0].equals(contentType)) {
					serviceName = kWSPContentTypeToServiceMappings[i][1];
					break; 
				}      
			}

			// now send it to the service:
			if (serviceName != null) {
				IPCMessage ipc = new IPCMessage();
				ipc.addItem("type", "wap-push");
				ipc.addItem("content-type", contentType);
				ipc.addItem("originating-address", msg.getAddress());
				ipc.addItem("date", msg.getDate().getUnixTimeGMT());
				ipc.addItem("data", msg.getUserData());
				ipc.addItem("destination-port", msg.getDestinationPort());

				Registrar.sendMessage(serviceName,  ipc, null);
			}

		} else {
			mFolderManager.addMessageToFolder(msg, mFolderManager.getMessagePartsFolder());
		}
	}

	private final void handleTalkNowDataMessage(SMSMessageContainer msg, boolean showNotification) {

		if (msg.hasAllMessageParts()) {
			if (msg.getFolder() != null) {
				mFolderManager.removeMessage(msg, false);
			}
			
			IPCMessage ipc = new IPCMessage();
			ipc.addItem("type", "TalkNow-formatted-message");
			ipc.addItem("originating-address", msg.getAddress());
			ipc.addItem("date", msg.getDate().getUnixTimeGMT());
			ipc.addItem("data", msg.getUserData());
			int ret = Registrar.sendMessage("talknow",  ipc, null);
			
			// Only a return value of 0 from the talknow service also files the message and raises
			// a notification.
			if (ret == 0) {
				handleNormalDataMessage(msg, showNotification);
			}

		} else {
			mFolderManager.addMessageToFolder(msg, mFolderManager.getMessagePartsFolder());
		}
	}


	private final void handleDeliveryReportMessage(SMSMessageContainer msg) {

		String number = PhoneNumberFormatter.formatPhoneNumber(msg.getAddress(), true);
		String title, text;
		boolean permanentDelivered = false;
		boolean transientDelivered = false;
		
		String time = DateFormat.getShortTime(msg.getDate());
		String date = DateFormat.getShortDate(msg.getDate());
		// The status is shown as two hex digits, for example 0x45 becomes "45".
		String status = GSMStrings.toHexString(msg.getDeliveryReportStatus(), 2);

		// Obtain the original Message Reference Id from Delivery reports:
		int mMessageRef = msg.getMessageReferenceId();
		
		// 0x00 to 0x02 set permanentDelivered, 0x20 to 0x25 set transientDelivered, and every
		// other status leaves both false; for example 0x15 picks success strings in the default
		// branch but is still broadcast with wasSuccessful false.
		switch (msg.getDeliveryReportStatus()) {
		// Success Range
		case 0x00 :
		case 0x01 :
		case 0x02 :
			permanentDelivered = true;
			title = SMS.getInstance().getString(79);
			text  =  SMS.getInstance().getString(82);
			break;

			// Transient Range
		case 0x20 :
		case 0x21 :
		case 0x22 :
		case 0x23 :
		case 0x24 :
		case 0x25 :
			transientDelivered = true;
			title = SMS.getInstance().getString(80);
			text  =  SMS.getInstance().getString(83);
			break;

			// Permanent range
		case 0x40 :
		case 0x41 :
		case 0x42 :
		case 0x43 :
		case 0x44 :
		case 0x45 :
		case 0x46 :
		case 0x47 :
		case 0x48 :
		case 0x49 :
			title = SMS.getInstance().getString(81);
			text  =  SMS.getInstance().getString(84);
			break;

			// Temporary Error
		case 0x60 :
		case 0x61 :
		case 0x62 :
		case 0x63 :
		case 0x64 :
		case 0x65 :
			title = SMS.getInstance().getString(81);
			text  =  SMS.getInstance().getString(84);
			break;

		default:
			// Vendor-specific ranges
			if (msg.getDeliveryReportStatus() >= 0x10 && msg.getDeliveryReportStatus() <= 0x1f) {
				title = SMS.getInstance().getString(79);
				text = SMS.getInstance().getString(82);
			} else if (msg.getDeliveryReportStatus() >= 0x30 && msg.getDeliveryReportStatus() <= 0x3f) {
				title = SMS.getInstance().getString(80);
				text  =  SMS.getInstance().getString(84);
			} else if (msg.getDeliveryReportStatus() >= 0x50 && msg.getDeliveryReportStatus() <= 0x5f) {
				title = SMS.getInstance().getString(81);
				text  =  SMS.getInstance().getString(84);
			}
			else if (msg.getDeliveryReportStatus() >= 0x70 && msg.getDeliveryReportStatus() <= 0x7f) {
				title = SMS.getInstance().getString(81);
				text  =  SMS.getInstance().getString(84);
			} else {
				title = SMS.getInstance().getString(81);
				text  =  SMS.getInstance().getString(84);
			}
			
			break;
		}

		// Format the text
		text = StringFormat.withFormat(text, new String[] {
				number, time, date, status, null
			});

		// Content type 14 gets the 5-SMS ports and a text part holding title, text, status and
		// reference instead of showing the dialog.
		if (msg.getUserDataType() == 14)
		{
			msg.setDestinationPort(MY5_DEST_PORT);
			msg.setOriginatorPort(MY5_REPORT_PORT);
			// the report is passed on as a message part carrying title, text, status and message reference:
			String pStr = new StringBuffer()
				.append("Title::").append(title)
				.append("::Message::").append(text)
				.append("::Status::").append(msg.getDeliveryReportStatus())
				.append("::MsgRef::").append(mMessageRef)
				.toString();
			msg.addMessagePart(-1, 0, pStr, 1);

		} else {
			// Add to dialog and show
			mDeliveryReportDialog.addReport(title, text, msg.getDeliveryReportStatus());
			mDeliveryReportDialog.show();
		}

		// Broadcast delivery information to MessageListener's unless the failure is transient
		if (!transientDelivered) {
			handleBroadcastDeliveryReport(msg, permanentDelivered);
		}

		return;
	}

	/**
	 * Process an error response from the driver
	 */
	private final void handleResponseError(SMSResponseContainer resp)
	{
		// Only results -2 (CMS error) and -3 (driver error) lead to further handling; other
		// failures are left to the caller.
		if (resp.getResult() == 1)
			return;
		
		switch (resp.getResult()) {
		case -2:
			handleCMSError(resp);
			break;

		case -3:
			handleATDriverError(resp);
			break;
		}
	}

	private final void handleATDriverError(SMSResponseContainer resp) {
		try {
			synchronized (mTasks) {
				// Any driver error drops every queued task; alerts are raised only for the
				// delivery task, code 1 with error 1 and code 0 with error 2.
				mTasks.clear();
			}

			if (mCurrentTaskContainer.getTask() == 32866) {
				int code = resp.getATDriverError().mCode;
				switch (code) {
				case 1:
					NoServiceErrorHandler.AlertHandleError(1, SMS.getInstance().getString(-1001), true);
					break;
						 
				case 0:
					NoServiceErrorHandler.AlertHandleError(2, SMS.getInstance().getString(-1001), true);
					break;

				default:
					break;
				} // switch
			}

		} catch (Throwable t) {
			DEBUG.p("SMSWorkerThread.handleATDriverError() caught throwable: " + t.toString());
			t.printStackTrace();
		}

		return;
	}

	private final void handleCMSError(SMSResponseContainer resp) {
		try {
			int errorCode = resp.getErrorCode();
			// Codes 310 to 318, except 314, drop every queued task and raise the SIM alert unless
			// channel setup is running; other codes change nothing here.
			switch (errorCode) {
			case 310:
			case 311:
			case 312:
			case 313:
			case 315:
			case 316:
			case 317:
			case 318:

				// SIM related errors
				if (mCurrentTaskContainer.getTask() != 32863) {
					int code = Authentication.getSIMError();
					NoServiceErrorHandler.AlertHandleError(code, SMS.getInstance().getString(-1001), true);
				}					
				synchronized (mTasks) {
					mTasks.clear();					
				}
				break;

			default:
				break;
			}

		} catch (Throwable t) {
			DEBUG.p("SMSWorkerThread.handleCMSError() caught throwable: " + t.toString());
			t.printStackTrace();
		}

		return;
	}



	public final Thread getWorkerThread() {
		return mThread;
	}
	
	private static final int storageToInt(String storage)
	{
		// Null gives 0, "SM" gives 4 and any other string gives 1, so an unknown name is treated
		// as phone memory.
		if (storage == null) {
			return 0;
		} else if (storage.equals("SM")) {
			return 4;
		} else if (storage.equals("ME")) {
			return 1;
		} else {
			return 1;
		}
	}
		
	private static final String intToStorage(int intStorage)
	{
		// Code 1 (as storageToInt gives it) maps to "ME" and code 4 to "SM". Any other code gives
		// null, which makes deleteMessageInSlot keep the current storage.
		if (intStorage == 4) {
			return "SM";
		} else if (intStorage == 1) {
			return "ME";
		} else {
			return null;
		}
	}

	/**
	 * Utility method for debugging
	 */
	final void debugSetFlag(int flag, boolean b)
	{
		// For example, flags 0 with flag 2 and true gives 2; the same call with false clears bit 2
		// again.
		mDebugFlags = b ? (mDebugFlags | flag) : (mDebugFlags & ~flag);
	}

	public final void setRetryDelayScale(int scaleTo) {
		// Any value other than the two constants falls back to RETRY_DELAY_SCALE_MIN.
		if (scaleTo != RETRY_DELAY_SCALE_MIN && scaleTo != RETRY_DELAY_SCALE_HOUR) {
			scaleTo = RETRY_DELAY_SCALE_MIN; // ensure logarithmic base
		}
		
		mRetryScale = scaleTo;
	}

	private static final void processSendResponse(SMSResponseContainer resp, SMSTransaction trans) {
		int result   =  resp.getResult();
		SMSDebug.Print("sendPDUMessage error code is " + resp.getErrorCode());
		SMSDebug.Print("sendPDUMessage Result code is " + result);
		if (resp.getATDriverError() != null) {
			SMSDebug.Print("sendPDUMessage ATDriver code is " + resp.getATDriverError().mCode);
			SMSDebug.Print("ATDriverErrorDesc is "+ getATDriverErrorDesc(resp.getATDriverError().mCode));
		}

		try {
			Iterator iter   =  resp.getTokens().iterator();
			Object token;
			// Only the first token is looked at; a reply without tokens changes nothing.
			if (iter.hasNext()) {
				token = iter.next();

				switch (result) {
					case -2:
						// On "other error", wait a second before the next attempt.
						token = resp.getTokens().iterator().next();
						if (token instanceof String) {
							String errStr = ((String) token).trim();
							// The token is the error's text after its "+CMS ERROR: " prefix.
							if (errStr.equals("other error")) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException ex) { }
							}
						}
						break;

					case 1: 				

						// The response token is the message reference; store it in the transaction:
						int refValue = -1;
						if (token instanceof String) {
							// A non-numeric token throws, the outer catch prints it and the
							// reference stays unset; a non-string token stores -1.
							refValue = Integer.parseInt( ((String) token).trim() );
						} 
						trans.setMessageReferenceID(refValue);

						break;

					default:
						break;
				}

			}
		} catch (Exception e)  {
			e.printStackTrace();
		}

		return;
	}

	public static final String getATDriverErrorDesc(int mCode)
	{
		String errStr =  null;

		// Codes without a case, 4 among them, give "ERROR_UNKNOWN".
		switch (mCode) {
			case 0:
				errStr =  "ERROR_CHANNEL_CLOSED";
				break;
			case 1:
				errStr =  "ERROR_RADIO_NOT_PRESENT";
				break;
			case 2:
				errStr =  "ERROR_INVALID_RESPONSE";
				break;
			case 3:
				errStr =  "ERROR_OTHER";
				break;
			case 5:
				errStr =  "ERROR_INVALID_THREAD";
				break;
			case 6:
				errStr =  "ERROR_ILLEGAL_COMMAND";
				break;
			case 7:
				errStr =  "ERROR_COMMAND_TIMEOUT";
				break;
			default:
				errStr =  "ERROR_UNKNOWN";
				break;
		} // switch

		return errStr;

	}
	
	/**
	 * Constructor
	 */
	SMSWorkerThread(SMSRadio driver, SMSFolderManager folderManager, boolean test)
	{
		// The defaults are set before the thread starts, so run never sees an unset retry scale.
		initFields();

		// The queue exists before the thread starts; the worker then blocks on the empty queue
		// until initialize queues the setup task.
		mTasks = new ArrayList();
		mCurrentTaskContainer = null;
		mKeepWorking = true;
		mDebugFlags = 0;
		// Hiding on button events is turned off for the one dialog that collects delivery reports.
		mDeliveryReportDialog = (SMSDeliveryReportDialog)SMS.getInstance().getDialog(109, null);
		mDeliveryReportDialog.setHideOnButtonEvent(false);
		mFolderManager = folderManager;
		mDriver = driver;
		mTestMode = test;
		mThread = new Thread(this, "SMS Worker");
		mThread.start();
		mFolderManager.setWorkerThread(this);

	} // SMSWorkerThread
	
	/**
	 * initialize all fields to default values:
	 */
	private final void initFields() {
		mRouteMsgToMyFave = false;
		mRetryScale = RETRY_DELAY_SCALE_MIN;
	} 

} // class SMSWorkerThread
