// Stand-in for the host platform: the set of objects an app keeps in step with a sync service.
// No sync service exists: the store keeps the app's objects in mObjects and sends nothing, and no
// network message comes in (handleNetworkEvent handles none).
package danger.io;

import danger.app.Listener;

import java.io.IOException;
import java.util.Vector;

public class SyncObjectStore {
    protected final Vector mObjects = new Vector();
    protected int mProtocolVersion;
    protected final SyncObjectTransaction mProto;

    public SyncObjectStore(int protocolVersion, Listener listener, SyncObjectTransaction proto) {
        mProtocolVersion = protocolVersion;
        mProto = proto;
    }

    public void debugAppName(String name) {
    }

    public void start(int protocolVersion) {
        mProtocolVersion = protocolVersion;
    }

    public boolean handleNetworkEvent(Object message) {
        return false;
    }

    public synchronized void setObjects(Vector objects) {
        mObjects.removeAllElements();
        mObjects.addAll(objects);
    }

    public synchronized void addAndUpdateObject(SyncObject o) {
        if (!mObjects.contains(o)) {
            mObjects.addElement(o);
        }
    }

    public void updateObject(SyncObject o) {
    }

    public void moveToTrash(SyncObject o) {
    }

    public void retrieveFromTrash(SyncObject o) {
    }

    public synchronized void removeObjects(Vector objects) {
        mObjects.removeAll(objects);
    }

    protected SyncObjectTransaction newTransaction() {
        try {
            return (SyncObjectTransaction) mProto.getClass().getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return new SyncObjectTransaction();
        }
    }

    protected void handleNetworkUpdateAll(ObjectInputStream in, int version) throws IOException {
    }

    protected void sendNewEntryAck(int oldUID, int newUID) {
    }

    protected void dp(String s) {
        danger.util.DEBUG.p(s);
    }
}
