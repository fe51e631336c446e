// Stand-in for the host platform: the connection to the sync service. No sync service exists, so
// what is sent goes nowhere.
package danger.io;

public class Service {
    public static void send(SyncObjectTransaction transaction) {
    }

    public static void send(SyncObjectTransaction transaction, boolean queueWhenOffline) {
    }
}
