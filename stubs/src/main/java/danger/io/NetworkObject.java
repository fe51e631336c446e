// Stand-in for the host platform: the registry of classes and handlers for the sync service's
// messages. No sync service exists, so nothing arrives for them.
package danger.io;

public class NetworkObject {
    public static void registerClassID(int classID, Class type) {
    }

    public static void registerHandler(int service, Object handler, Object listener, Class type) {
    }
}
