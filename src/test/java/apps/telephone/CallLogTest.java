/*
 * Tests the phone's CallLog: its bound of 100 calls, that two calls to the same number with a wait
 * are listed once, and the bottom line of a view item named only by fixed dialling. Calls are
 * built with chosen start values and added on the event thread through Dispatcher.invokeAndWait.
 * storedNumbers then reads the CallLogStore_v2 records back, so the stored order and count can be
 * checked against the in-memory log.
 */
package apps.telephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import danger.app.DataStore;
import danger.app.Dispatcher;
import danger.app.Host;
import danger.internal.Date;

import org.junit.Test;

/** The call log's bound of 100 calls, and the stored records behind the calls shown. */
public class CallLogTest {
    /**
     * The same string is used for both number fields, and only the start differs, so the tests can
     * order calls by their start values alone.
     */
    static CallInfo call(String number, int start) {
        CallInfo ci = new CallInfo(number, number, false, null, -1);
        ci.mCallStart = new Date(start);
        return ci;
    }

    /** The numbers of the records kept for the next start, read from storage on the event thread. */
    static String[] storedNumbers() throws Exception {
        // A one-element array carries the result out of the runnable, because an anonymous class
        // can only capture final locals.
        final String[][] out = new String[1][];
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                DataStore.forgetOpenStores();
                DataStore store = DataStore.findDataStore("CallLogStore_v2");
                out[0] = new String[store.getRecordCount()];
                try {
                    for (int i = 0; i < out[0].length; i++) {
                        out[0][i] = CallInfo.unserialize(store.getRecordData(i)).mPhoneNumber;
                    }
                } catch (Exception e) {
                    // run cannot throw checked exceptions, so a record that fails to unserialize
                    // is wrapped.
                    throw new RuntimeException(e);
                }
                DataStore.forgetOpenStores();
            }
        }, 10000);
        return out[0];
    }

    @Test(timeout = 20000)
    public void fullLogKeepsAHundredAndDeletesTheCallShown() throws Exception {
        Host.start("apps.telephone.Telephone");
        final CallLog log = CallLog.getCallLog();
        final CallInfo[] late = new CallInfo[1];
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                log.clearCallLog();
                // There are 101 calls, numbered 5551000 to 5551100, with starts 1000000, 1000010
                // and so on up to 1001000; the 101st goes past the bound, and 5551000 is the one
                // that is dropped.
                for (int i = 0; i < 101; i++) {
                    log.addCallInfo(call("555" + (1000 + i), 1000000 + 10 * i));
                }
                // ended last, but started before the calls logged just before it
                late[0] = call("5559999", 1000000 + 10 * 50 + 5);
                // Its start of 1000505 falls between 5551050 (1000500) and 5551051 (1000510), yet
                // it is added last.
                log.addCallInfo(late[0]);
            }
        }, 10000);
        assertEquals(100, log.getElements().size());
        String[] stored = storedNumbers();
        assertEquals(100, stored.length);
        // With the late call kept, one more old call goes, which is 5551001, so the oldest stored
        // record is 5551002.
        assertEquals("5551002", stored[0]);

        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                log.deleteCallInfo(late[0]);
            }
        }, 10000);
        stored = storedNumbers();
        assertEquals(99, stored.length);
        for (int i = 0; i < stored.length; i++) {
            assertFalse(stored[i].equals("5559999"));
        }
        // The 99 left run from 5551002 to 5551100, so index 98 is the newest. Deleting the late
        // call leaves the records in start order.
        assertEquals("5551100", stored[98]);
    }

    @Test(timeout = 20000)
    public void aNumberWithAWaitIsListedOnceInTheRecentCalls() throws Exception {
        Host.start("apps.telephone.Telephone");
        final java.util.Vector labels = new java.util.Vector();
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                CallLog log = CallLog.getCallLog();
                log.clearCallLog();
                for (int i = 0; i < 2; i++) {
                    // Both calls dial "5551234;99" and show "5551234", and they differ only by one
                    // in their start value.
                    CallInfo ci = new CallInfo("5551234;99", "5551234", false, null, -1);
                    ci.mCallStart = new Date(1000000 + i);
                    log.addCallInfo(ci);
                }
                // Only the labels vector is checked. The other three are passed because the method
                // takes them as outputs.
                CallLog.getUniqueRecentCalls(labels, new java.util.Vector(), new java.util.Vector(), new java.util.Vector());
            }
        }, 10000);
        assertEquals(1, labels.size());
    }

    @Test(timeout = 20000)
    public void aCallNamedByTheFixedDiallingListShowsItsNumber() throws Exception {
        Host.start("apps.telephone.Telephone");
        final CallLogViewItem[] item = new CallLogViewItem[1];
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                CallInfo ci = call("5550100", 1000000);
                ci.mEntryName = "Office";
                ci.mEntryLabel = null;
                // This is a static width shared by all view items, set before the item is built.
                CallLogViewItem.sTextWidth = 300;
                item[0] = new CallLogViewItem(ci);
            }
        }, 10000);
        // With a name but no label, the bottom line holds the formatted number, with a dash after
        // the exchange.
        assertEquals("555-0100", item[0].mBottomLine);
    }
}
