// Stand-in for the host platform: the simulated SIM's linear-fixed elementary files (EF-FDN 28475
// with 10 records of 28 bytes, EF-ADN 28474, the SIM's phone book, with 20; empty ones all 0xFF). They are kept under danger.root, so a restart
// finds them. Reads and writes answer asynchronously with an AsyncResult (the event's argument as
// mUserArg; the records, or the error). An FDN entry added from the host's console (`inject fdn
// <number> [name]`) is a SIM refresh: the listeners registered for it hear of it.
package danger.system.phone;

import danger.app.Event;
import danger.app.Listener;
import danger.system.KeptValues;
import danger.util.AsyncResult;

import java.util.Vector;

public class SIMRecords {
    private static SIMRecords sMe;
    private static final int kFDN = 28475;
    private static final int kFDNRecords = 10;
    private static final int kFDNRecordSize = 28;
    private static final int kADN = 28474;
    private static final int kADNRecords = 20;

    /** The number of records of the file, 0 for a file the SIM does not have. */
    private static int records(int ef) {
        return ef == kFDN ? kFDNRecords : ef == kADN ? kADNRecords : 0;
    }

    private final KeptValues mFiles = new KeptValues("sim-files");   // apart from the Phone's own "sim" values
    private final Vector mRefresh = new Vector();   // of Event

    public static synchronized SIMRecords getInstance() {
        if (sMe == null) {
            sMe = new SIMRecords();
        }
        return sMe;
    }

    private byte[] record(int ef, int recNo) {
        byte[] b = mFiles.getBytes("ef" + ef + "." + recNo);
        if (b == null) {
            b = new byte[kFDNRecordSize];
            java.util.Arrays.fill(b, (byte) 0xff);
        }
        return b;
    }

    public void readSIMEFRecordsAll(int ef, Event done) {
        Vector records = new Vector();
        Throwable error = null;
        if (records(ef) > 0) {
            for (int i = 1; i <= records(ef); i++) {
                records.addElement(record(ef, i));
            }
        } else {
            error = new SIMIOError(0x94, 0x04);
            records = null;
        }
        reply(done, records, error);
    }

    public void writeSIMEFRecord(int ef, int recNo, byte[] data, Event done) {
        Throwable error = null;
        if (recNo < 1 || recNo > records(ef)) {
            error = new SIMIOError(0x94, 0x02);
        } else if (data.length != kFDNRecordSize) {
            error = new SIMIOError(0x67, 0x00);
        } else {
            mFiles.putBytes("ef" + ef + "." + recNo, data);
        }
        reply(done, null, error);
    }

    /** The listener hears the event type when the SIM's files were changed from outside. */
    public void registerForRefresh(Listener listener, int type) {
        mRefresh.addElement(new Event(listener, type));
    }

    /**
     * Writes the entry into the record of EF-FDN that holds its number, else into the first empty
     * one, then announces the refresh.
     */
    public void addFDNEntry(String number, String name) {
        GSMADNRecord r = new GSMADNRecord();
        r.mDialingNumber = number;
        r.mAlphaTag = name;
        int recNo = kFDNRecords + 1;
        for (int i = kFDNRecords; i >= 1; i--) {
            GSMADNRecord at = new GSMADNRecord(record(kFDN, i));
            if (at.mDialingNumber.equals(number)) {
                recNo = i;
                break;
            } else if (at.isEmpty()) {
                recNo = i;
            }
        }
        if (recNo > kFDNRecords) {
            throw new IllegalStateException("the SIM's fixed dialling list is full");
        }
        mFiles.putBytes("ef" + kFDN + "." + recNo, r.getAsEFRecordForEF(kFDN));
        for (int i = 0; i < mRefresh.size(); i++) {
            new Event((Event) mRefresh.elementAt(i)).sendToTarget();
        }
    }

    private static void reply(Event done, Object result, Throwable error) {
        if (done != null) {
            Event e = new Event(done);
            e.argument = new AsyncResult(done.argument, result, error);
            e.sendToTarget();
        }
    }
}
