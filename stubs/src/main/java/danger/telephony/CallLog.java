// Stand-in for the host platform: the device's public call log, the entries the phone app
// publishes for other apps, oldest first. It is kept in memory only.
package danger.telephony;

import java.util.ArrayList;

public class CallLog {
    private static final ArrayList sEntries = new ArrayList();

    public static void add(CallLogEntry entry) {
        synchronized (sEntries) {
            sEntries.add(entry);
        }
    }

    public static void remove(CallLogEntry entry) {
        synchronized (sEntries) {
            sEntries.remove(entry);
        }
    }

    public static void removeFirstEntry() {
        synchronized (sEntries) {
            if (!sEntries.isEmpty()) {
                sEntries.remove(0);
            }
        }
    }

    public static void clear() {
        synchronized (sEntries) {
            sEntries.clear();
        }
    }

    public static CallLogEntry[] getEntries() {
        synchronized (sEntries) {
            return (CallLogEntry[]) sEntries.toArray(new CallLogEntry[sEntries.size()]);
        }
    }
}
