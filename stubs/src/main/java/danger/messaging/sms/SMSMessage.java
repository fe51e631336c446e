// Stand-in for the host platform: an SMS event for the platform's message listeners (received 1,
// sent 2, deleted 4, delivery report 8, send failed 16), with its addresses, data and ports.
package danger.messaging.sms;

import danger.internal.Date;
import danger.messaging.Address;

public class SMSMessage {
    public final Address[] mAddresses;
    public final Object mData;
    public final int mType;
    public final Integer mSrcPort;
    public final Integer mDstPort;
    public int mMessageReference = -1;
    public Date mDate;
    boolean mDebug;

    public SMSMessage(Address[] addresses, Object data, int type, Integer srcPort, Integer dstPort) {
        mAddresses = addresses;
        mData = data;
        mType = type;
        mSrcPort = srcPort;
        mDstPort = dstPort;
    }

    public SMSMessage(Address[] addresses, int reference, Object data, int type, Integer srcPort, Integer dstPort, Date date) {
        this(addresses, data, type, srcPort, dstPort);
        mMessageReference = reference;
        mDate = date;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }
}
