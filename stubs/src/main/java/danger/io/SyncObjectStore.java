// Stand-in for the host platform: the set of objects an app keeps in step with a sync service
// (SyncService stands in for the service). The store keeps the app's objects in mObjects. What the
// app adds, changes, trashes, retrieves or removes is sent to the service; a message from the
// service (handleNetworkEvent) changes mObjects and is handed to the app's listener as an event:
// -1000 the protocol version, -1001 an object changed, -1002 all objects again, -1003 one deleted,
// -1004 all deleted, -1006 one added, -1007 one trashed (data 1) or retrieved (data 0). The
// service's -1005 gives an object the phone made its UID, -1008 asks for the object list.
// An object travels as its class ID, its class version and what its writeToStream writes (the
// UID first).
package danger.io;

import danger.app.Event;
import danger.app.Listener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class SyncObjectStore {
    protected final Vector mObjects = new Vector();
    protected int mProtocolVersion;
    protected final Listener mListener;
    protected final SyncObjectTransaction mProto;

    public SyncObjectStore(int protocolVersion, Listener listener, SyncObjectTransaction proto) {
        mProtocolVersion = protocolVersion;
        mListener = listener;
        mProto = proto;
    }

    public void debugAppName(String name) {
    }

    /** Tells the service the version and the checksum; the service speaks the version asked for. */
    public void start(int protocolVersion) {
        mProtocolVersion = protocolVersion;
        send(-1000, new int[] { protocolVersion, checksumAll() }, null);
        new Event(mListener, -1000, 0, protocolVersion).sendToTarget();
    }

    public boolean handleNetworkEvent(Object message) {
        if (!(message instanceof SyncObjectTransaction)) {
            return false;
        }
        SyncObjectTransaction t = (SyncObjectTransaction) message;
        if (t.mCommand > -1001 || t.mCommand < -1008) {
            return false;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(t.mBytes == null ? new byte[0] : t.mBytes));
            SyncObject o;
            switch (t.mCommand) {
            case -1001:
                SyncObject changed = readObject(in);
                o = find(changed.mUID);
                if (o == null) {
                    break;
                }
                o.update(changed);
                post(-1001, 0, o);
                break;
            case -1002:
                handleNetworkUpdateAll(in, t.mVersion);
                break;
            case -1003:
                o = find(in.readInt());
                if (o != null) {
                    mObjects.removeElement(o);
                    post(-1003, 0, o);
                }
                break;
            case -1004:
                mObjects.removeAllElements();
                post(-1004, 0, null);
                break;
            case -1005:
                int oldUID = in.readInt();
                int newUID = in.readInt();
                o = find(oldUID);
                if (o != null) {
                    o.updateUID(newUID);
                    sendNewEntryAck(oldUID, newUID);
                }
                break;
            case -1006:
                o = readObject(in);
                if (find(o.mUID) == null) {
                    mObjects.addElement(o);
                    post(-1006, 0, o);
                }
                break;
            case -1007:
                o = find(in.readInt());
                if (o != null) {
                    post(-1007, in.readInt(), o);
                }
                break;
            case -1008:
                handleNetworkObjectList(in, t.mVersion);
                break;
            }
        } catch (IOException e) {
            dp("SyncObjectStore: bad message " + t.mCommand + ": " + e);
        }
        return true;
    }

    public synchronized void setObjects(Vector objects) {
        mObjects.removeAllElements();
        mObjects.addAll(objects);
    }

    public synchronized void addAndUpdateObject(SyncObject o) {
        if (!mObjects.contains(o)) {
            mObjects.addElement(o);
        }
        send(-1006, null, o);
    }

    public void updateObject(SyncObject o) {
        send(-1001, null, o);
    }

    public void moveToTrash(SyncObject o) {
        send(-1007, new int[] { o.mUID, 1 }, o);
    }

    public void retrieveFromTrash(SyncObject o) {
        send(-1007, new int[] { o.mUID, 0 }, o);
    }

    public synchronized void removeObjects(Vector objects) {
        mObjects.removeAll(objects);
        for (int i = 0; i < objects.size(); i++) {
            send(-1003, new int[] { ((SyncObject) objects.elementAt(i)).mUID }, null);
        }
    }

    protected SyncObjectTransaction newTransaction() {
        try {
            java.lang.reflect.Constructor c = mProto.getClass().getDeclaredConstructor();
            c.setAccessible(true);
            return (SyncObjectTransaction) c.newInstance();
        } catch (Exception e) {
            return new SyncObjectTransaction();
        }
    }

    /** All objects again: their count, then each object; they replace mObjects. */
    protected void handleNetworkUpdateAll(ObjectInputStream in, int version) throws IOException {
        int count = in.readInt();
        Vector all = new Vector();
        for (int i = 0; i < count; i++) {
            all.addElement(readObject(in));
        }
        setObjects(all);
        post(-1002, 0, all);
    }

    protected void handleNetworkObjectList(ObjectInputStream in, int version) throws IOException {
    }

    protected int checksumAll() {
        return 0;
    }

    protected void sendNewEntryAck(int oldUID, int newUID) {
        send(-1005, new int[] { oldUID, newUID }, null);
    }

    protected void dp(String s) {
        danger.util.DEBUG.p(s);
    }

    synchronized SyncObject find(int uid) {
        for (int i = 0; i < mObjects.size(); i++) {
            if (((SyncObject) mObjects.elementAt(i)).mUID == uid) {
                return (SyncObject) mObjects.elementAt(i);
            }
        }
        return null;
    }

    void post(int type, int data, Object argument) {
        new Event(mListener, type, 0, data, argument).sendToTarget();
    }

    /** Sends the service a message of the ints given, then the object given. */
    void send(int command, int[] ints, SyncObject o) {
        SyncObjectTransaction t = newTransaction();
        t.mCommand = command;
        t.mVersion = mProtocolVersion;
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(b);
            for (int i = 0; ints != null && i < ints.length; i++) {
                out.writeInt(ints[i]);
            }
            if (o != null) {
                Storable s = (Storable) o;
                out.writeInt(s.getClassID());
                out.writeInt(s.getClassVersion());
                s.writeToStream(out);
            }
            t.mBytes = b.toByteArray();
        } catch (IOException e) {
            dp("SyncObjectStore: cannot write " + command + ": " + e);
            return;
        }
        Service.send(t, true);
    }

    static SyncObject readObject(ObjectInputStream in) throws IOException {
        int classID = in.readInt();
        int version = in.readInt();
        SyncObject o = NetworkObject.newObject(classID);
        o.mUID = in.readInt();
        try {
            ((Storable) o).readFromStream(in, version);
        } catch (ObjectFormatException e) {
            throw new IOException(e.toString());
        }
        return o;
    }
}
