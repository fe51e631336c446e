// Stand-in for the host platform: the instant-messaging services. No IM service is connected
// here: no buddy is online, and a chat request is printed by the host as an IPC to "im".
package danger.messaging;

import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;

public class IMServices {
    public static void registerListener(Listener listener) {
    }

    public static boolean isBuddyOnline(String name, String service) {
        return false;
    }

    public static boolean isValidBuddyName(String name) {
        return name != null && name.trim().length() > 0;
    }

    public static boolean isValidServiceLabel(String service) {
        return service != null && service.trim().length() > 0;
    }

    public static void chat(String name, String message, String service) {
        IPCMessage m = new IPCMessage();
        m.addItem("action", "chat");
        m.addItem("buddy", name);
        m.addItem("service", service);
        Registrar.sendMessage("im", m, null);
    }
}
