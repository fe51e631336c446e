// Stand-in for the host platform: the AT command channel to the simulated modem and SIM. It
// answers the SMS commands (+CMEE, +CSMS, +CNMI, %CMGRS, +CMGF, +CPMS, +CMGL, +CMGR, +CMGW, +CMGD,
// +CMGS) from two message stores it keeps under danger.root, "SM" (the SIM, 30 slots) and "ME"
// (the modem, 20 slots), empty at first. Sent PDUs are recorded
// (getSentPDUs). deliver() stores an incoming PDU in the store chosen for new messages and
// announces it with "+CMTI:" to the listeners registered with the Phone; deliverDirect() hands a
// PDU on at once ("+CMT:", or "+CDS:" for a status report). parseResponseLine splits
// an answer line into its typed values.
package danger.system.phone;

import danger.system.KeptValues;

import java.util.ArrayList;
import java.util.List;

public class ATDriver {
    static final int[] kSizes = { 30, 20 };

    private final Phone mPhone;
    private final KeptValues mStores = new KeptValues("modem-messages");
    private final String[] mMem = { "SM", "SM", "SM" };
    private final ArrayList mSent = new ArrayList();
    private int mMessageReference;

    ATDriver(Phone phone) {
        mPhone = phone;
    }

    // --- the stores ---

    private int size(String store) {
        return store.equals("SM") ? kSizes[0] : kSizes[1];
    }

    private String get(String store, int slot) {
        return mStores.get(store + "." + slot);
    }

    private void put(String store, int slot, String entry) {
        mStores.put(store + "." + slot, entry);
    }

    private int used(String store) {
        int n = 0;
        for (int i = 1; i <= size(store); i++) {
            if (get(store, i) != null) {
                n++;
            }
        }
        return n;
    }

    private int store(String store, int stat, String pdu) {
        for (int i = 1; i <= size(store); i++) {
            if (get(store, i) == null) {
                put(store, i, stat + "," + pdu);
                return i;
            }
        }
        throw new ModemErrorResult("+CMS ERROR: 322");
    }

    /** The octets after the SMSC address of a PDU. */
    private static int length(String pdu) {
        return (pdu.length() - 2 - 2 * Integer.parseInt(pdu.substring(0, 2), 16)) / 2;
    }

    /** Stores an incoming PDU where new messages go and announces it; returns its slot. */
    public synchronized int deliver(String pdu) {
        int slot = store(mMem[2], 0, pdu);
        mPhone.deliverUnsolicited("+CMTI: \"" + mMem[2] + "\"," + slot);
        return slot;
    }

    /** An incoming PDU the modem hands on at once, announced with prefix ("+CMT:", "+CDS:"). */
    public synchronized void deliverDirect(String prefix, String pdu) {
        mPhone.deliverUnsolicited(prefix + (prefix.equals("+CMT:") ? " ," : " ") + length(pdu) + "\r\n" + pdu);
    }

    /** The PDUs the store ("SM" or "ME") holds, by slot. */
    public synchronized List getStoredPDUs(String store) {
        ArrayList out = new ArrayList();
        for (int i = 1; i <= size(store); i++) {
            String entry = get(store, i);
            if (entry != null) {
                out.add(entry.substring(entry.indexOf(',') + 1));
            }
        }
        return out;
    }

    /** The PDUs sent with +CMGS, in order. */
    public synchronized List getSentPDUs() {
        return new ArrayList(mSent);
    }

    // --- commands ---

    public void sendATCommand(String command) throws ATDriverError {
        execute(command, null);
    }

    public String sendATCommandGetResponse(String command, String prefix) throws ATDriverError {
        String[] lines = execute(command, null);
        return lines.length == 0 ? null : lines[0];
    }

    public String[] sendATCommandGetMultilineResponse(String command, String prefix) throws ATDriverError {
        return execute(command, null);
    }

    /** Each entry is the header line, a CR, and the PDU. */
    public String[] sendATCommandGetMultilinePlusPDUResponse(String command, String prefix) throws ATDriverError {
        return execute(command, null);
    }

    public String sendSMSATCommandGetResponse(String command, String prefix, String pdu) throws ATDriverError {
        String[] lines = execute(command, pdu);
        return lines.length == 0 ? null : lines[0];
    }

    private synchronized String[] execute(String command, String pdu) {
        ArrayList out = new ArrayList();
        String cmd = command.startsWith("AT") ? command.substring(2) : command;
        String args = cmd.indexOf('=') < 0 ? "" : cmd.substring(cmd.indexOf('=') + 1);
        if (cmd.startsWith("+CSMS=?")) {
            out.add("+CSMS: (0,1)");
        } else if (cmd.startsWith("+CSMS=")) {
            out.add("+CSMS: 1,1,1");
        } else if (cmd.startsWith("+CPMS=?")) {
            out.add("+CPMS: (\"ME\",\"SM\"),(\"ME\",\"SM\"),(\"ME\",\"SM\")");
        } else if (cmd.startsWith("+CPMS=")) {
            String[] mem = args.replace("\"", "").split(",");
            for (int i = 0; i < mem.length; i++) {
                if (!mem[i].equals("SM") && !mem[i].equals("ME")) {
                    throw new ModemErrorResult("+CMS ERROR: 302");
                }
                mMem[i] = mem[i];
            }
            out.add("+CPMS: " + used(mMem[0]) + "," + size(mMem[0]) + "," + used(mMem[1]) + ","
                    + size(mMem[1]) + "," + used(mMem[2]) + "," + size(mMem[2]));
        } else if (cmd.startsWith("+CMGL=")) {
            int wanted = Integer.parseInt(args.trim());
            for (int i = 1; i <= size(mMem[0]); i++) {
                String entry = get(mMem[0], i);
                if (entry != null && (wanted == 4 || entry.startsWith(wanted + ","))) {
                    out.add(read(i, entry, "+CMGL: " + i + ","));
                }
            }
        } else if (cmd.startsWith("+CMGR=")) {
            int slot = Integer.parseInt(args.trim());
            String entry = get(mMem[0], slot);
            if (entry == null) {
                throw new ModemErrorResult("+CMS ERROR: 321");
            }
            out.add(read(slot, entry, "+CMGR: "));
        } else if (cmd.startsWith("+CMGD=")) {
            int slot = Integer.parseInt(args.split(",")[0].trim());
            if (get(mMem[0], slot) == null) {
                throw new ModemErrorResult("+CMS ERROR: 321");
            }
            put(mMem[0], slot, null);
        } else if (cmd.startsWith("+CMGW=")) {
            String[] a = args.split(",");
            int stat = a.length > 1 ? Integer.parseInt(a[1].trim()) : 2;
            out.add("+CMGW: " + store(mMem[1], stat, pdu));
        } else if (cmd.startsWith("+CMGS=")) {
            mSent.add(pdu);
            mMessageReference = (mMessageReference + 1) & 0xFF;
            out.add("+CMGS: " + mMessageReference);
        } else if (!cmd.startsWith("+CMEE=") && !cmd.startsWith("+CNMI=") && !cmd.startsWith("%CMGRS=")
                && !cmd.startsWith("+CMGF=0")) {
            throw new ModemErrorResult("ERROR");
        }
        return (String[]) out.toArray(new String[out.size()]);
    }

    /** A listed or read message: "header stat,,length", CR, PDU; an unread one is read now. */
    private String read(int slot, String entry, String header) {
        int comma = entry.indexOf(',');
        int stat = Integer.parseInt(entry.substring(0, comma));
        String pdu = entry.substring(comma + 1);
        if (stat == 0) {
            put(mMem[0], slot, "1," + pdu);
        }
        return header + stat + ",," + length(pdu) + "\r" + pdu;
    }

    // --- answers ---

    /**
     * The values of an answer line after its "+NAME: " prefix, one a format letter ('i' an
     * Integer, 's' a String without its quotes), up to the end of the line (a CR or LF) or of
     * the format. A field that is not a number gives its text for 'i'; an empty one ends the list.
     */
    public static List parseResponseLine(String format, String line) {
        ArrayList out = new ArrayList();
        if (line == null || format == null) {
            return out;
        }
        int end = line.length();
        int cr = line.indexOf('\r');
        int lf = line.indexOf('\n');
        if (cr >= 0) {
            end = cr;
        }
        if (lf >= 0 && lf < end) {
            end = lf;
        }
        String s = line.substring(0, end);
        int colon = s.indexOf(": ");
        if (s.startsWith("+") && colon > 0) {
            s = s.substring(colon + 2);
        }
        String[] fields = s.split(",", -1);
        for (int i = 0; i < format.length() && i < fields.length; i++) {
            String f = fields[i].trim();
            if (f.length() == 0) {
                break;
            }
            if (f.length() > 1 && f.startsWith("\"") && f.endsWith("\"")) {
                f = f.substring(1, f.length() - 1);
            }
            if (format.charAt(i) == 'i') {
                try {
                    out.add(Integer.valueOf(f));
                } catch (NumberFormatException e) {
                    out.add(f);
                }
            } else {
                out.add(f);
            }
        }
        return out;
    }
}
