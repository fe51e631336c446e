// Stand-in for the host platform: a named store of records (byte arrays, each with a UID). Each
// store is kept in one file under the device folder (danger.root)/datastores, written again on
// every change, so a restart of the host finds it. Removing a record shifts the later ones down.
// Auto-sync has no service here: a store's notifyee hears at once that it is restored (-23).
package danger.app;

import danger.system.KeptValues;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class DataStore {
    private static final HashMap sStores = new HashMap();   // name -> DataStore

    private final String mName;
    private final ArrayList mRecords = new ArrayList();   // of byte[]
    private final ArrayList mUIDs = new ArrayList();      // of Integer
    private int mNextUID = 1;
    private int mVersion;

    private DataStore(String name) {
        mName = name;
    }

    private static File file(String name) {
        File dir = new File(KeptValues.root(), "datastores");
        dir.mkdirs();
        return new File(dir, name.replaceAll("[^A-Za-z0-9_.-]", "_") + ".store");
    }

    public static synchronized DataStore findDataStore(String name) {
        DataStore store = (DataStore) sStores.get(name);
        if (store == null && file(name).exists()) {
            store = new DataStore(name);
            store.load();
            sStores.put(name, store);
        }
        return store;
    }

    public static DataStore createDataStore(String name, boolean autoSync) {
        return createDataStore(name, autoSync, false);
    }

    public static synchronized DataStore createDataStore(String name, boolean autoSync, boolean unused) {
        DataStore store = findDataStore(name);
        if (store == null) {
            store = new DataStore(name);
            sStores.put(name, store);
            store.save();
        }
        return store;
    }

    public static void registerListenerForAutoSyncDone(Listener listener) {
    }

    /** With no sync service there is nothing to restore: the notifyee is told at once (-23). */
    public void setAutoSyncNotifyee(Listener listener) {
        if (listener != null) {
            listener.sendEvent(new Event(listener, -23));
        }
    }

    public void doneResolvingConflict() {
    }

    public String getFullName() {
        return mName;
    }

    public synchronized void setVersion(int version) {
        mVersion = version;
        save();
    }

    public synchronized int getRecordCount() {
        return mRecords.size();
    }

    public synchronized byte[] getRecordData(int index) {
        return index >= 0 && index < mRecords.size() ? (byte[]) mRecords.get(index) : null;
    }

    public synchronized int getRecordUID(int index) {
        return ((Integer) mUIDs.get(index)).intValue();
    }

    public synchronized void setRecordData(int index, byte[] data) {
        mRecords.set(index, data);
        save();
    }

    /** Appends a record and returns its index. */
    public int addRecord(byte[] data) {
        return addRecord(data, 0, 0);
    }

    /** Appends a record with the given UID (0: a new one) and returns its index. */
    public synchronized int addRecord(byte[] data, int flags, int uid) {
        if (uid == 0) {
            uid = mNextUID;
        }
        mNextUID = Math.max(mNextUID, uid + 1);
        mRecords.add(data);
        mUIDs.add(Integer.valueOf(uid));
        save();
        return mRecords.size() - 1;
    }

    public synchronized void removeRecord(int index) {
        mRecords.remove(index);
        mUIDs.remove(index);
        save();
    }

    public synchronized void removeAllRecords() {
        mRecords.clear();
        mUIDs.clear();
        save();
    }

    private void load() {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file(mName)))) {
            mVersion = in.readInt();
            mNextUID = in.readInt();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                mUIDs.add(Integer.valueOf(in.readInt()));
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                mRecords.add(b);
            }
        } catch (IOException e) {
            throw new RuntimeException("cannot read data store " + mName, e);
        }
    }

    private void save() {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file(mName)))) {
            out.writeInt(mVersion);
            out.writeInt(mNextUID);
            out.writeInt(mRecords.size());
            for (int i = 0; i < mRecords.size(); i++) {
                byte[] b = (byte[]) mRecords.get(i);
                out.writeInt(((Integer) mUIDs.get(i)).intValue());
                out.writeInt(b == null ? 0 : b.length);
                out.write(b == null ? new byte[0] : b);
            }
        } catch (IOException e) {
            throw new RuntimeException("cannot write data store " + mName, e);
        }
    }

    public static synchronized void deleteDataStore(DataStore store) {
        sStores.remove(store.mName);
        file(store.mName).delete();
        synchronized (store) {
            store.mRecords.clear();
            store.mUIDs.clear();
        }
    }

    /** Forgets the open stores, so the next look-up reads them from storage again (a restart). */
    public static synchronized void forgetOpenStores() {
        sStores.clear();
    }

    public void setAutoSyncNotifyee(Listener listener, Bundle bundle) {
    }

    /** Puts the records in the comparator's order (it compares the records' byte arrays). */
    public synchronized void sort(final java.util.Comparator comparator) {
        Integer[] order = new Integer[mRecords.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = Integer.valueOf(i);
        }
        java.util.Arrays.sort(order, new java.util.Comparator() {
            public int compare(Object a, Object b) {
                return comparator.compare(mRecords.get(((Integer) a).intValue()), mRecords.get(((Integer) b).intValue()));
            }
        });
        ArrayList records = new ArrayList();
        ArrayList uids = new ArrayList();
        for (int i = 0; i < order.length; i++) {
            records.add(mRecords.get(order[i].intValue()));
            uids.add(mUIDs.get(order[i].intValue()));
        }
        mRecords.clear();
        mRecords.addAll(records);
        mUIDs.clear();
        mUIDs.addAll(uids);
        save();
    }
}
