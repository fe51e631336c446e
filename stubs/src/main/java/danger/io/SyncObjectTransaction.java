// Stand-in for the host platform: a message to or from a sync service.
package danger.io;

public class SyncObjectTransaction {
    public int mVersion;
    public int mCommand;
    public byte[] mBytes;

    public SyncObjectTransaction() {
    }
}
