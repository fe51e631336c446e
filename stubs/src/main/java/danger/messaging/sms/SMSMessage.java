// Stand-in for the host platform: an SMS event for the platform's message listeners (received 1,
// sent 2, deleted 4, delivery report 8, send failed 16). No listener reads one, so it keeps nothing.
package danger.messaging.sms;

import danger.internal.Date;
import danger.messaging.Address;

public class SMSMessage {
    public SMSMessage(Address[] addresses, Object data, int type, Integer srcPort, Integer dstPort) {
    }

    public SMSMessage(Address[] addresses, int reference, Object data, int type, Integer srcPort, Integer dstPort, Date date) {
        this(addresses, data, type, srcPort, dstPort);
    }

    public void setDebug(boolean debug) {
    }
}
