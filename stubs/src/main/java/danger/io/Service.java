// Stand-in for the host platform: the connection to the sync service. What is sent goes to
// SyncService, the stand-in for the service, which prints it and keeps its copy.
package danger.io;

public class Service {
    public static void send(SyncObjectTransaction transaction) {
        SyncService.receive(transaction);
    }

    public static void send(SyncObjectTransaction transaction, boolean queueWhenOffline) {
        SyncService.receive(transaction);
    }
}
