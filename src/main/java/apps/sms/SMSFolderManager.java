package apps.sms;

import danger.app.DataStore;
import danger.app.Event;
import danger.app.Listener;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.parsing.SMSPDUParser;
import danger.util.DEBUG;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

/**
 * Keeps the message folders (Inbox, Sent, Drafts, Trash and the parts of messages not yet
 * complete) and their messages, which it stores in a data store so that they are there again
 * after a restart (event 32826 loads them). It tells its observers of each change once it is
 * complete, on the thread that made it, before that thread goes on: 32856 then
 * 32813 when a message is filed, 32814 then 32813 when one moves, 32815 when messages are removed
 * and again when the memory use has been counted anew; 32813 also when a filed message's flags
 * change. Messages kept in the phone's memory count
 * against kDeviceSlotMaxCount; the worker keeps filler messages in the modem for the slots the
 * phone has not got (task 32911), and deletes removed messages from the SIM (task 32908).
 */
final class SMSFolderManager extends Listener implements SMSCommands, SMSResources
{
    private static final int kDeviceSlotMaxCount = 100;

    private final SMSMessageFolder mInbox = new SMSMessageFolder(5000, "Inbox", 0);
    private final SMSMessageFolder mSent = new SMSMessageFolder(5001, "Sent", 2);
    private final SMSMessageFolder mTrash = new SMSMessageFolder(5002, "Trash", 3);
    private final SMSMessageFolder mMessageParts = new SMSMessageFolder(5003, "Message parts", 4);
    private final SMSMessageFolder mDrafts = new SMSMessageFolder(5004, "Drafts", 1);
    private final SMSMessageFolder[] mFolders = { mInbox, mDrafts, mSent, mTrash, mMessageParts };

    private final DataStore mDataStore;
    private final HashMap mRecordIDs = new HashMap();   // SMSMessageContainer -> Integer UID
    private final Vector mObservers = new Vector();
    private SMSWorkerThread mWorkerThread;
    private int mSimSize;

    /** Newest first; a message without a date is the oldest. */
    private static final Comparator sDateComparator = new Comparator() {
        public int compare(Object a, Object b) {
            SMSMessageContainer m1 = (SMSMessageContainer)a;
            SMSMessageContainer m2 = (SMSMessageContainer)b;
            long t1 = m1.getDate() == null ? 0 : m1.getDate().getUnixTimeGMT() & 0xffffffffL;
            long t2 = m2.getDate() == null ? 0 : m2.getDate().getUnixTimeGMT() & 0xffffffffL;
            return t1 > t2 ? -1 : (t1 < t2 ? 1 : 0);
        }
    };

    SMSFolderManager(boolean testMode)
    {
        mDataStore = DataStore.createDataStore(testMode ? "ds:sms_test_messages" : "ds:sms_messages", false);
        for (int i = 0; i < mFolders.length; i++) {
            mFolders[i].setComparator(sDateComparator);
        }
    }

    public final boolean receiveEvent(Event e)
    {
        if (e.type == 32826) {
            loadMessages();
            return true;
        }
        return super.receiveEvent(e);
    }

    //
    // Folders
    //

    final SMSMessageFolder getInboxFolder() { return mInbox; }

    final SMSMessageFolder getSentFolder() { return mSent; }

    final SMSMessageFolder getTrashFolder() { return mTrash; }

    final SMSMessageFolder getMessagePartsFolder() { return mMessageParts; }

    final SMSMessageFolder getDraftsFolder() { return mDrafts; }

    /** The folders the user browses, in their order. */
    final SMSMessageFolder[] getBrowsedFolders()
    {
        return new SMSMessageFolder[] { mInbox, mDrafts, mSent, mTrash };
    }

    final void setWorkerThread(SMSWorkerThread workerThread) { mWorkerThread = workerThread; }

    final void addObserver(Listener observer) { mObservers.addElement(observer); }

    private final void notifyObservers(int type, Object argument)
    {
        for (int i = 0; i < mObservers.size(); i++) {
            Listener l = (Listener)mObservers.elementAt(i);
            l.dispatchNow(new Event(l, type, 0, 0, argument));
        }
    }

    private final void queueTask(int task, Object payload)
    {
        if (mWorkerThread != null) {
            mWorkerThread.queueTask(new SMSTaskContainer(task, payload, false, null));
        }
    }

    //
    // Filing
    //

    final void addMessageToFolder(SMSMessageContainer msg, SMSMessageFolder folder)
    {
        synchronized (this) {
            folder.addItem(msg);
            store(msg, true);
        }
        if (!msg.isStoredOnSim()) {
            queueTask(32911, null);
        }
        notifyObservers(32856, msg);
        notifyObservers(32813, folder);
    }

    final void moveMessageToFolder(SMSMessageContainer msg, SMSMessageFolder folder)
    {
        synchronized (this) {
            msg.getFolder().removeItem(msg);
            folder.addItem(msg);
            store(msg, true);
        }
        notifyObservers(32814, msg);
        notifyObservers(32813, folder);
    }

    final void moveAllMessagesInFolder(SMSMessageFolder from, SMSMessageFolder to)
    {
        while (from != to && from.size() > 0) {
            moveMessageToFolder(from.getMessage(0), to);
        }
    }

    /** Takes the message out of its folder; with deleteFromStorage it is deleted from its slots. */
    final void removeMessage(SMSMessageContainer msg, boolean deleteFromStorage)
    {
        SMSMessageFolder folder = msg.getFolder();
        synchronized (this) {
            folder.removeItem(msg);
            unstore(msg);
        }
        if (deleteFromStorage) {
            queueTask(32908, msg);
        }
        if (!msg.isStoredOnSim()) {
            queueTask(32911, null);
        }
        notifyObservers(32815, folder);
    }

    final void removeAllMessagesFromFolder(SMSMessageFolder folder)
    {
        synchronized (this) {
            while (folder.size() > 0) {
                SMSMessageContainer msg = folder.getMessage(0);
                folder.removeItem(msg);
                unstore(msg);
                queueTask(32908, msg);
            }
        }
        notifyObservers(32815, folder);
        recalculateMemoryUsage();
    }

    /** The message is now kept in the phone's memory only. */
    final void moveMessageToDevice(SMSMessageContainer msg)
    {
        synchronized (this) {
            Vector parts = msg.getMessageParts();
            SMSMessagePart[] old;
            synchronized (parts) {
                old = new SMSMessagePart[parts.size()];
                parts.copyInto(old);
                parts.removeAllElements();
            }
            msg.setStorageLocation(0);
            for (int i = 0; i < old.length; i++) {
                msg.addMessagePart(-1, old[i].getSequence(), old[i].getData(), 1);
            }
            store(msg, false);
        }
        queueTask(32911, null);
        notifyObservers(32813, msg.getFolder());
    }

    final void addPartToMessage(int slot, int sequence, String data, int storage, SMSMessageContainer msg)
    {
        synchronized (this) {
            msg.addMessagePart(slot, sequence, data, storage);
            store(msg, false);
        }
        notifyObservers(32813, msg.getFolder());
    }

    final void setFlagOnMessage(int flag, boolean on, SMSMessageContainer msg)
    {
        boolean filed;
        synchronized (this) {
            msg.setFlag(flag, on);
            filed = mRecordIDs.containsKey(msg);
            store(msg, false);
        }
        if (filed) {
            notifyObservers(32813, msg.getFolder());
        }
    }

    //
    // Finding
    //

    /** The filed message a concatenated part belongs to, or null. */
    final synchronized SMSMessageContainer findParentMessageForMessagePart(SMSPDUParser part)
    {
        for (int f = 0; f < mFolders.length; f++) {
            for (int i = 0; i < mFolders[f].size(); i++) {
                SMSMessageContainer msg = mFolders[f].getMessage(i);
                if (msg.shouldIncludeMessagePart(part)) {
                    return msg;
                }
            }
        }
        return null;
    }

    /** A filed message that msg (a replace-type message) replaces, or null. */
    final synchronized SMSMessageContainer findMessageToReplace(SMSMessageContainer msg)
    {
        for (int f = 0; f < mFolders.length; f++) {
            for (int i = 0; i < mFolders[f].size(); i++) {
                SMSMessageContainer old = mFolders[f].getMessage(i);
                if (old != msg && old.shouldReplaceMessageWith(msg)) {
                    return old;
                }
            }
        }
        return null;
    }

    /**
     * Drops from the listed PDUs those the folders already hold (a message kept on the SIM is
     * listed again at each start) and removes the filed SIM messages the SIM no longer holds;
     * then the worker fits the modem's filler messages to the memory in use.
     */
    final void syncStaleMessages(Vector pdus)
    {
        Vector stale = new Vector();
        synchronized (this) {
            for (int f = 0; f < mFolders.length; f++) {
                for (int i = 0; i < mFolders[f].size(); i++) {
                    SMSMessageContainer msg = mFolders[f].getMessage(i);
                    if (!msg.isStoredOnSim()) {
                        continue;
                    }
                    boolean found = false;
                    Vector parts = msg.getMessageParts();
                    for (int p = 0; p < parts.size(); p++) {
                        SMSMessagePart part = (SMSMessagePart)parts.elementAt(p);
                        for (int k = pdus.size() - 1; k >= 0; k--) {
                            SMSPDUParser pdu = (SMSPDUParser)pdus.elementAt(k);
                            if (part.getStorage() == 4 && pdu.getStorageLocation() == 4
                                && pdu.getStorageSlot() == part.getSlot()) {
                                pdus.removeElementAt(k);
                                found = true;
                            }
                        }
                    }
                    if (!found) {
                        stale.addElement(msg);
                    }
                }
            }
        }
        for (int i = 0; i < stale.size(); i++) {
            removeMessage((SMSMessageContainer)stale.elementAt(i), false);
        }
        // the fillers the modem holds were listed just now: fit them to the memory in use
        queueTask(32911, null);
    }

    //
    // Memory
    //

    final void setSimSize(int size) { mSimSize = size; }

    final int getDeviceSlotMaxCount() { return kDeviceSlotMaxCount; }

    /** The messages kept in the phone's memory (every folder, the trash too). */
    final synchronized int getDeviceSlotUsageCount()
    {
        int count = 0;
        for (int f = 0; f < mFolders.length; f++) {
            for (int i = 0; i < mFolders[f].size(); i++) {
                if (!mFolders[f].getMessage(i).isStoredOnSim()) {
                    count++;
                }
            }
        }
        return count;
    }

    final void recalculateMemoryUsage()
    {
        queueTask(32911, null);
        notifyObservers(32815, null);
    }

    //
    // The data store
    //

    /** Writes the message's record; one not filed yet (not filed now) gets none. */
    private final void store(SMSMessageContainer msg, boolean filed)
    {
        if (!filed && !mRecordIDs.containsKey(msg)) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeInt(msg.getClassVersion());
            msg.writeToStream(out);
            out.flush();
            int index = recordIndex(msg);
            if (index >= 0) {
                mDataStore.setRecordData(index, bytes.toByteArray());
            } else {
                index = mDataStore.addRecord(bytes.toByteArray());
                mRecordIDs.put(msg, Integer.valueOf(mDataStore.getRecordUID(index)));
            }
        } catch (Exception e) {
            DEBUG.p("SMSFolderManager: could not store a message: " + e);
        }
    }

    private final void unstore(SMSMessageContainer msg)
    {
        int index = recordIndex(msg);
        if (index >= 0) {
            mDataStore.removeRecord(index);
        }
        mRecordIDs.remove(msg);
    }

    private final int recordIndex(SMSMessageContainer msg)
    {
        Integer uid = (Integer)mRecordIDs.get(msg);
        if (uid != null) {
            for (int i = mDataStore.getRecordCount() - 1; i >= 0; i--) {
                if (mDataStore.getRecordUID(i) == uid.intValue()) {
                    return i;
                }
            }
        }
        return -1;
    }

    private final synchronized void loadMessages()
    {
        for (int i = 0; i < mDataStore.getRecordCount(); i++) {
            try {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(mDataStore.getRecordData(i)));
                int version = in.readInt();
                SMSMessageContainer msg = new SMSMessageContainer();
                msg.readFromStream(in, version);
                msg.getFolder().addItem(msg);
                mRecordIDs.put(msg, Integer.valueOf(mDataStore.getRecordUID(i)));
            } catch (Exception e) {
                DEBUG.p("SMSFolderManager: could not read stored message " + i + ": " + e);
            }
        }
        notifyObservers(32813, null);
    }

    //
    // Debugging
    //

    final synchronized void debugClearAllMessages()
    {
        for (int f = 0; f < mFolders.length; f++) {
            mFolders[f].removeAllItems();
        }
        mRecordIDs.clear();
        mDataStore.removeAllRecords();
    }

    final synchronized void debugDumpAllMessages()
    {
        for (int f = 0; f < mFolders.length; f++) {
            for (int i = 0; i < mFolders[f].size(); i++) {
                SMSMessageContainer msg = mFolders[f].getMessage(i);
                DEBUG.p(mFolders[f].getTitle() + " " + i + ": " + msg.getAddress() + " \"" + msg.getUserData() + "\"");
            }
        }
    }

    final void debugDumpDatastore()
    {
        DEBUG.p("SMSFolderManager: " + mDataStore.getRecordCount() + " stored messages");
    }
}
