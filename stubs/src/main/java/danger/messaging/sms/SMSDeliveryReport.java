// Stand-in for the host platform: a delivery report for the message listeners.
package danger.messaging.sms;

import danger.messaging.Address;

public class SMSDeliveryReport extends SMSMessage {
    public SMSDeliveryReport(Address[] addresses, Object data, int type, Integer srcPort, Integer dstPort, boolean delivered) {
        super(addresses, data, type, srcPort, dstPort);
    }
}
