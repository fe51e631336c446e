// Stand-in for the host platform: the registry of classes and handlers for the sync service's
// messages. It keeps each object class by its class ID and each service's handler with the type
// of its messages; SyncService hands a message to the handler's networkEvent(Object) on the
// event thread.
package danger.io;

import java.util.HashMap;

public class NetworkObject {
    static final HashMap sClasses = new HashMap();    // class ID -> Class
    static final HashMap sHandlers = new HashMap();   // service -> Object[] { handler, type }

    public static void registerClassID(int classID, Class type) {
        sClasses.put(Integer.valueOf(classID), type.isArray() ? type.getComponentType() : type);
    }

    public static void registerHandler(int service, Object handler, Object listener, Class type) {
        sHandlers.put(Integer.valueOf(service), new Object[] { handler, type.isArray() ? type.getComponentType() : type });
    }

    static SyncObject newObject(int classID) throws java.io.IOException {
        Class type = (Class) sClasses.get(Integer.valueOf(classID));
        try {
            return (SyncObject) type.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new java.io.IOException("no object class " + classID + ": " + e);
        }
    }

    /** Hands a message of that command and bytes to the service's handler, on the event thread. */
    static void deliver(int service, int command, int version, byte[] bytes) {
        final Object[] h = (Object[]) sHandlers.get(Integer.valueOf(service));
        if (h == null) {
            throw new IllegalStateException("no handler for sync service " + service);
        }
        try {
            java.lang.reflect.Constructor c = ((Class) h[1]).getDeclaredConstructor();
            c.setAccessible(true);
            final SyncObjectTransaction t = (SyncObjectTransaction) c.newInstance();
            t.mCommand = command;
            t.mVersion = version;
            t.mBytes = bytes;
            final java.lang.reflect.Method m = h[0].getClass().getMethod("networkEvent", Object.class);
            danger.app.Dispatcher.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        m.invoke(h[0], t);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }, 10000);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot deliver to sync service " + service + ": " + e);
        }
    }
}
