// Stand-in for the host platform: one entry of the device's public call log (type 0 incoming,
// 1 outgoing, 2 missed).
package danger.telephony;

import danger.internal.Date;

public class CallLogEntry {
    public final String mName;
    public final String mNumber;
    public final int mType;
    public final Date mDate;
    public final int mDuration;

    public CallLogEntry(String name, String number, int type, Date date, int duration) {
        mName = name;
        mNumber = number;
        mType = type;
        mDate = date;
        mDuration = duration;
    }

    public boolean equals(Object o) {
        if (!(o instanceof CallLogEntry)) {
            return false;
        }
        CallLogEntry e = (CallLogEntry) o;
        return e.mType == mType && e.mDuration == mDuration && eq(e.mName, mName) && eq(e.mNumber, mNumber)
                && eq(e.mDate, mDate);
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode() {
        return mType + 31 * mDuration + (mNumber == null ? 0 : mNumber.hashCode());
    }

    public String toString() {
        return mType + " " + mName + " " + mNumber + " " + mDuration + "s";
    }
}
