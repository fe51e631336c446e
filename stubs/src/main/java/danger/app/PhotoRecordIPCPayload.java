// Stand-in for the host platform: photos handed to another app over IPC, with the provider they
// go to.
package danger.app;

import java.util.Vector;

public class PhotoRecordIPCPayload {
    private final Vector mRecords = new Vector();
    private IPCRegistryRecord mRegistryRecord;

    public PhotoRecordIPCPayload() {
    }

    public void addRecords(Vector records) {
        mRecords.addAll(records);
    }

    public int getRecordCount() {
        return mRecords.size();
    }

    public PhotoRecord getRecordAt(int index) {
        return (PhotoRecord) mRecords.elementAt(index);
    }

    /** The bytes of the photos' data, together. */
    public long getPayloadByteCount() {
        long n = 0;
        for (int i = 0; i < mRecords.size(); i++) {
            n += getRecordAt(i).getRawBitmapDataSize();
        }
        return n;
    }

    public void setRegistryRecord(IPCRegistryRecord record) {
        mRegistryRecord = record;
    }

    public IPCRegistryRecord getRegistryRecord() {
        return mRegistryRecord;
    }

    public String toString() {
        return mRecords.toString();
    }
}
