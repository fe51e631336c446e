// Stand-in for the host platform: an object kept in step with a sync service (see
// SyncObjectStore); it keeps its id and modification times.
package danger.io;

import java.io.IOException;

public class SyncObject {
    public int mUID;
    public int mDeviceLastMod;
    public int mServiceLastMod;

    public SyncObject() {
    }

    public void update(SyncObject updated) {
        mDeviceLastMod = updated.mDeviceLastMod;
        mServiceLastMod = updated.mServiceLastMod;
    }

    /** The service gave the object the phone made its UID. */
    public void updateUID(int uid) {
        mUID = uid;
    }

    public void updateServiceLastMod(int timestamp) {
        mServiceLastMod = timestamp;
    }

    /** What the store's checksum covers for this object: its id and modification times. */
    public void writeChecksumData(ObjectOutputStream s) throws IOException {
        s.writeInt(mUID);
        s.writeInt(mDeviceLastMod);
        s.writeInt(mServiceLastMod);
    }
}
