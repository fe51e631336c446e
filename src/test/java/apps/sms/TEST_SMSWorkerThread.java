package apps.sms;

import danger.app.DataStore;
import danger.app.Event;
import danger.parsing.SMSPDUEncoder;
import danger.parsing.SMSPDUParser;
import danger.parsing.SMSParserConstants;

import java.util.List;

import junit.framework.TestCase;

public class TEST_SMSWorkerThread extends TestCase implements SMSParserConstants
{ 
    private static final String     mTestOrigAddr = "15550104321";
    private static final String     mTestDestAddr = "12345551212";
    private static final String     mTestUserData = "Hello, world!";
    private static final String     mTestSmscAddr = "12063130004";
    
    // message slot usage for different storage locations
    private static Object[]         mSIMSlotsUsed = new Object[] { new Integer(0), new Integer(30), new Integer(0), new Integer(30), new Integer(0), new Integer(30)};
    private static Object[]         mMESlotsUsed = new Object[] { new Integer(0), new Integer(3), new Integer(0), new Integer(3), new Integer(0), new Integer(3)};
    /**
     * The first pair matches the SIM figures and the rest the device figures, to fit the "SM",
     * null, null selection in initRadio.
     */
    private static Object[]         mSIMAndMESlotsUsed = new Object[] { new Integer(0), new Integer(30), new Integer(0), new Integer(3), new Integer(0), new Integer(3)};
    
    private static final int        EVENT_INIT_COMPLETE = 100;
    
    private TEST_SimRadioImpl       mSimRadio;
    private SMSFolderManager        mFolderManager;
    private SMSWorkerThread         mWorkerThread;

    private String                  mEncodedMessage1;
    private String                  mFillerMessage;
    
    // utility methods
    
    private final String encodeToPDU(String origAddr, String destAddr, String userData,
        String smscAddr, int slot, int status)
    {
        // encode the message to PDU
        SMSPDUEncoder encoder = new SMSPDUEncoder();
        // Type 0 builds a delivered message, so the parsed result carries the originating address
        // that verifyMessage compares with mTestOrigAddr.
        encoder.setMessageTypeIndicator(0);
        encoder.setOriginatingAddress(origAddr);
        encoder.setDestinationAddress(destAddr);
        encoder.setUserData(0, userData);
        encoder.encode(smscAddr);
        
        List messages = encoder.getEncodedMessageParts();
        String messagePDU = (String)messages.get(0);
        
        // subtract out the length of the smsc address
        String sSmscSubStr = messagePDU.substring(0, 2);
        // The first two characters give the SMSC field length in octets; the field is those octets
        // plus the length byte itself. A prefix of 07 gives 7 * 2 + 2 = 16 hex characters.
        int smscLength = Integer.parseInt(sSmscSubStr) * 2 + 2;
        // The length in a +CMGL line counts only the octets after the SMSC field, so half the
        // remaining hex characters is used.
        int pduLength = (messagePDU.length() - smscLength)/2;
        
        // build the CMGL response from the modem
        return new StringBuffer("+CMGL: ").append(slot).append(',').append(status).append(",,").append(
            pduLength).append('\r').append(messagePDU).toString();
    }
    
    private final void verifyMessage(SMSMessageContainer msg, int msgType,
        String address, int userDataType, String userData, String smscAddr, int status, int storageSlot, int storageLocation)
    {
        assertEquals("verify message type", msgType, msg.getMessageType());
        assertEquals("verify message address", address, msg.getAddress());
        assertEquals("verify user data type", userDataType, msg.getUserDataType());
        assertEquals("verify user data", userData, msg.getUserData());
        assertEquals("verify SMSC address", smscAddr, msg.getSmscAddress());
        assertEquals("verify message status", status, msg.getMessageStat());
        assertTrue("verify all parts present", msg.hasAllMessageParts());
        
        SMSMessagePart part = (SMSMessagePart)msg.getMessageParts().get(0);
        assertEquals("verify storage slot", storageSlot, part.getSlot());
        assertEquals("verify storage location", storageLocation, part.getStorage());
    }

    protected void setUp() throws Exception
    {
        // Both setUp and tearDown empty the store so that no test sees messages saved by an
        // earlier one.
        DataStore ds = DataStore.findDataStore("ds:sms_test_messages");
        if (ds != null)
            ds.removeAllRecords();

        mFolderManager = new SMSFolderManager(true);
        mSimRadio.clearFailures();
        
        // create the worker task
        mWorkerThread = new SMSWorkerThread(mSimRadio, mFolderManager, true);
        
        // make sure no extraneous messages were sent to the modem during initialization
        assertFalse("unexpected radio commands sent", mSimRadio.isExpectFailure());
    }

    protected void tearDown() throws Exception
    {
        mWorkerThread.onAppQuit();

        DataStore ds = DataStore.findDataStore("ds:sms_test_messages");
        if (ds != null)
            ds.removeAllRecords();
    }
    
    /**
     * Expectations are matched in the order the worker sends commands, so the calls below must
     * follow the initialization order exactly. SIM storage is listed before device storage.
     */
    void initRadio(Object[] msgsOnSIM, Object[] msgsOnME, int deleteFromSlot, boolean fillerMsgs)
    {
        // add an observer to wait for initialization completion
        TEST_SleepListener listener = new TEST_SleepListener();
        listener.addExpectedEventType(EVENT_INIT_COMPLETE);
        
        // set up the radio commands expected during initialization
        mSimRadio.expectSetModemErrorFormat();
        mSimRadio.expectGetAvailMessageServices();
        mSimRadio.expectSelectMessageService(0);
        mSimRadio.expectSetNewMessageIndication();
        mSimRadio.expectDisableAutoRetransmit();
        mSimRadio.expectSetMessageFormat();
        mSimRadio.expectGetAvailableMessageStorage();
                
        // read SIM messages first
        mSimRadio.expectSetPreferredMessageStorage("SM", "SM", "SM", mSIMSlotsUsed);
        mSimRadio.expectSetPreferredMessageStorage("ME", "ME", "ME", mMESlotsUsed);
        mSimRadio.expectSetPreferredMessageStorage("SM", null, null, mSIMAndMESlotsUsed);
        mSimRadio.expectListSmsMessages(msgsOnSIM);
        
        // read device messages second
        mSimRadio.expectSetPreferredMessageStorage("ME", null, null, mMESlotsUsed);
        mSimRadio.expectListSmsMessages(msgsOnME);
        
        // expect the device slots from deleteFromSlot onwards to be deleted
        for (int i = deleteFromSlot; i < msgsOnME.length; i++)
        {
            // Each filler deletion first reselects device storage, so that command is expected
            // once per deleted slot.
            if (fillerMsgs)
                mSimRadio.expectSetPreferredMessageStorage("ME", null, null, mMESlotsUsed);
            
            mSimRadio.expectDeleteMessageInSlot(i + 1);
        }
        
        // initialize the worker object
        mWorkerThread.initialize(new Event(listener, EVENT_INIT_COMPLETE));
        
        // wait for initialization to complete
        assertTrue("incorrect event type", listener.waitForCompletion());
        
        // if device storage held filler messages, wait a bit for their deletion to finish
        if (fillerMsgs)
        {
            // Filler deletions can still be running after the completion event, and the check
            // below would otherwise run too early.
            try { Thread.sleep(100); } catch (InterruptedException e) {}
        }
        
        // verify that there was no error in the init sequence
        assertFalse("init sequence failed", mSimRadio.isExpectFailure());
    }
    
    // tests
    
    public void testInitRadio()
    {
        initRadio(new Object[0], new Object[0], 0, false);
    }
    
    public void testBasicMessageHandling()
    {
        // set up radio, with one message each on SIM and device storage
        initRadio(new Object[] { mEncodedMessage1 }, new Object[] { mEncodedMessage1 }, 0, false);
        
        // confirm one message was handled from each storage location
        SMSMessageFolder inboxFolder = mFolderManager.getInboxFolder();
        assertEquals("expecting 2 messages", 2, inboxFolder.size());
        assertEquals("expecting 2 unread", 2, inboxFolder.getNumUnread());
        
        SMSMessageContainer message1 = inboxFolder.getMessage(0);
        // The two messages are identical apart from their storage location and slot, so those
        // fields tell the SIM copy from the device copy, whose phone-memory slot was freed.
        verifyMessage(message1, 0, 
            mTestOrigAddr, 0, mTestUserData,
            mTestSmscAddr, 0, -1, 
            1);
        
        SMSMessageContainer message2 = inboxFolder.getMessage(1);
        verifyMessage(message2, 0, 
            mTestOrigAddr, 0, mTestUserData,
            mTestSmscAddr, 0, 1, 
            4);
        
        // mark both messages as read
        inboxFolder.markMessageRead(message1);
        inboxFolder.markMessageRead(message2);
        
        // confirm unread count has been decremented
        assertEquals("expecting 2 messages", 2, inboxFolder.size());
        assertEquals("expecting 0 unread", 0, inboxFolder.getNumUnread());
    }
    
    // Simulates messages arriving in device storage until it is full, then moves
    // some of them to the trash and empties it.
    
    public void testDeviceFullHandling()
    {
        // start with the messages of the basic test in the inbox
        testBasicMessageHandling();
        
        TEST_SleepListener listener = new TEST_SleepListener();
        mFolderManager.addObserver(listener);
        
        SMSMessageFolder inboxFolder = mFolderManager.getInboxFolder();
        // Each notification names device slot 1; the worker reads and deletes it, so the inbox
        // grows by one and the device count follows the loop variable. At slot 2 the inbox holds
        // 3.
        for (int slot = 2; slot < 98; slot++)
        {
            mSimRadio.expectSetPreferredMessageStorage("ME", null, null, mMESlotsUsed);
            mSimRadio.expectReadMessageInSlot(1, new Object[] { mEncodedMessage1 });
            mSimRadio.expectDeleteMessageInSlot(1);
            
            listener.addExpectedEventType(32856);
            listener.addExpectedEventType(32813);
            
            // send the simulated MTI notification
            mWorkerThread.sendEvent(32859, 0, 0, "+CMTI: \"ME\",1");
            assertTrue("incorrect event type", listener.waitForCompletion());
            assertFalse("radio sequence failed", mSimRadio.isExpectFailure());
            
            assertEquals("checking inbox size", (slot - 1) + 2, inboxFolder.size());
            assertEquals("device slot usage count", slot, mFolderManager.getDeviceSlotUsageCount());
        }
        
        // From a device count of 98 onward, each freed slot is refilled with a filler message.
        // These use slots 1 to 3 in turn, and the device count climbs to 100.
        for (int slot = 98; slot < 101; slot++)
        {
            int slotToUse = slot - 97;
            mSimRadio.expectSetPreferredMessageStorage("ME", null, null, mMESlotsUsed);
            mSimRadio.expectReadMessageInSlot(slotToUse, new Object[] { mEncodedMessage1 });
                
            // the corresponding slots are deleted
            mSimRadio.expectDeleteMessageInSlot(slotToUse);
            
            // a filler message is stored in the freed slot
            mSimRadio.expectStorePDUMessage(mFillerMessage, 0, slotToUse);
            
            listener.addExpectedEventType(32856);
            listener.addExpectedEventType(32813);
            
            // send the simulated MTI notification
            mWorkerThread.sendEvent(32859, 0, 0, new StringBuffer("+CMTI: \"ME\",").append(slotToUse).toString());
            assertTrue("incorrect event type", listener.waitForCompletion());
            assertFalse("radio sequence failed", mSimRadio.isExpectFailure());
            
            assertEquals("checking inbox size", (slot - 1) + 2, inboxFolder.size());
            assertEquals("checking inbox size", (slot - 1) + 2, inboxFolder.size());
            assertEquals("device slot usage count", slot, mFolderManager.getDeviceSlotUsageCount());
        }

        // we'll delete the first 3 messages in the inbox
        SMSMessageFolder trashFolder = mFolderManager.getTrashFolder();
        
        // Moving messages to the trash frees the device slots holding them; here those are the
        // three filler slots, 1 to 3.
        for (int slotToUse = 0; slotToUse < 3; slotToUse++)
        {
            listener.addExpectedEventType(32814);
            listener.addExpectedEventType(32813);
            mFolderManager.moveMessageToFolder(inboxFolder.getMessage(0), trashFolder);
            
            mSimRadio.expectSetPreferredMessageStorage("ME", null, null, mMESlotsUsed);
            mSimRadio.expectDeleteMessageInSlot(slotToUse+1);
        }
        
        // Emptying the trash is expected to raise this event twice.
        listener.addExpectedEventType(32815);
        listener.addExpectedEventType(32815);
        
        mFolderManager.removeAllMessagesFromFolder(trashFolder);
        
        // there is no direct way of knowing when the worker thread has finished
        // the deletions, so just sleep a bit to give things time to settle down
        
        try { Thread.sleep(100); } catch (InterruptedException e) {}
        assertTrue("incorrect event type", listener.waitForCompletion());
        assertFalse("radio sequence failed", mSimRadio.isExpectFailure());        
    }
    
    public void testIgnoringFillerMessages()
    {
        // set up one valid message on the SIM and three filler messages on the device
        initRadio(new Object[] { mEncodedMessage1 }, new Object[] { 
            new StringBuffer("+CMGL: 1,0,,25\r").append(mFillerMessage).toString(),
            new StringBuffer("+CMGL: 2,0,,25\r").append(mFillerMessage).toString(),
            new StringBuffer("+CMGL: 3,0,,25\r").append(mFillerMessage).toString()}, 
            0, true);
        
        // confirm that only the valid message was handled
        SMSMessageFolder inboxFolder = mFolderManager.getInboxFolder();
        assertEquals("expecting 1 message", 1, inboxFolder.size());
        assertEquals("expecting 1 unread", 1, inboxFolder.getNumUnread());
        
        SMSMessageContainer message1 = inboxFolder.getMessage(0);
        verifyMessage(message1, 0, 
            mTestOrigAddr, 0, mTestUserData,
            mTestSmscAddr, 0, 1, 
            4);
            
        // mark message as read
        inboxFolder.markMessageRead(message1);
        
        // confirm unread count has been decremented
        assertEquals("expecting 1 message", 1, inboxFolder.size());
        assertEquals("expecting 0 unread", 0, inboxFolder.getNumUnread());        
    }
    
    public void testDeletingFillerMessages()
    {
        SMSMessageFolder inboxFolder = mFolderManager.getInboxFolder();
        
        // add 99 messages to the inbox
        SMSPDUParser pduParser = new SMSPDUParser("07812160130300F411000B812143551512F20000AA0DC8329BFD6681EE6F399B1C02");
        pduParser.parse();
        
        // Messages added here with storage location 1 count toward device slot usage, but they are
        // never unread.
        for (int i = 0; i < 99; i++)
        {
            SMSMessageContainer msgContainer = new SMSMessageContainer(pduParser);
            msgContainer.setStorageLocation(1);
            mFolderManager.addMessageToFolder(msgContainer, inboxFolder);
            assertFalse("radio sequence failed", mSimRadio.isExpectFailure());
        }
        
        assertEquals("expecting 99 messages", 99, inboxFolder.size());
        assertEquals("expecting 0 unread", 0, inboxFolder.getNumUnread());
        assertEquals("expecting 99 in device storage", 99, mFolderManager.getDeviceSlotUsageCount());
        
        // one valid message on the SIM and three filler messages on the device
        initRadio(new Object[] { mEncodedMessage1 }, new Object[] { 
            new StringBuffer("+CMGL: 1,0,,25\r").append(mFillerMessage).toString(),
            new StringBuffer("+CMGL: 2,0,,25\r").append(mFillerMessage).toString(),
            new StringBuffer("+CMGL: 3,0,,25\r").append(mFillerMessage).toString()}, 
            2, true);
        
        // confirm that only the valid message was added, since we don't count filler messages
        assertEquals("expecting 100 messages", 100, inboxFolder.size());
        assertEquals("expecting 1 unread", 1, inboxFolder.getNumUnread());
        assertEquals("expecting 99 in device storage", 99, mFolderManager.getDeviceSlotUsageCount());
        
        // now we clean up again
        TEST_SleepListener listener = new TEST_SleepListener();
        mFolderManager.addObserver(listener);
        
        // move two messages to the trash
        SMSMessageFolder trashFolder = mFolderManager.getTrashFolder();
        
        // Index 1 is used because index 0 is not one of the messages to remove. The two removals
        // are expected to free device slots 1 and 2.
        for (int slot = 1; slot < 3; slot++)
        {
            listener.addExpectedEventType(32814);
            listener.addExpectedEventType(32813);
            mFolderManager.moveMessageToFolder(inboxFolder.getMessage(1), trashFolder);
            
            mSimRadio.expectSetPreferredMessageStorage("ME", null, null, mMESlotsUsed);
            mSimRadio.expectDeleteMessageInSlot(slot);
        }
        
        listener.addExpectedEventType(32815);
        listener.addExpectedEventType(32815);
        
        mFolderManager.removeAllMessagesFromFolder(trashFolder);
        
        // there is no direct way of knowing when the worker thread has finished
        // the deletions, so just sleep a bit to give things time to settle down
        
        try { Thread.sleep(100); } catch (InterruptedException e) {}
        assertTrue("incorrect event type", listener.waitForCompletion());
        assertFalse("radio sequence failed", mSimRadio.isExpectFailure());        
    }
    
    // the constructor and the fixture initialization code
    
    private final void initFixtures()
    {
        // simulate the modem interaction
        mSimRadio = new TEST_SimRadioImpl();
        
        // This filler PDU is the one the worker writes into freed device slots, and the tests
        // compare it byte for byte.
        mFillerMessage = "0281F9000CD0E4B0FB5C960300006090031272058A06E4B0FB5C9603";
    }

    public TEST_SMSWorkerThread()
    {
        super("SMSWorkerThread tests");
        initFixtures();
        
        // set up the encoded test message
        mEncodedMessage1 = encodeToPDU(mTestOrigAddr, mTestDestAddr, mTestUserData, mTestSmscAddr, 1, 
            0);
    }
}
