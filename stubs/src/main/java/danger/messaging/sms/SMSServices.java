// Stand-in for the host platform: the SMS message listener service. No app of the suite listens;
// the stand-in keeps the messages broadcast (the last 100).
package danger.messaging.sms;

import java.util.ArrayList;

public class SMSServices {
    private static final ArrayList sBroadcast = new ArrayList();

    public static void broadcastMessage(SMSMessage message) {
        synchronized (sBroadcast) {
            if (sBroadcast.size() == 100) {
                sBroadcast.remove(0);
            }
            sBroadcast.add(message);
        }
    }

    public static ArrayList getBroadcastMessages() {
        synchronized (sBroadcast) {
            return new ArrayList(sBroadcast);
        }
    }
}
