// Stand-in for the host platform: the contacts sync service (service 7), a server that can't be
// had. It prints each message the phone sends ("[sync] ...") and keeps its copy in the kept values
// "sync" under danger.root: each contact as the phone or the service last sent it (object.<uid>),
// the trashed ones (trash.<uid>), the categories and labels (category.<id>, label.<id>) and the
// protocol version. The host's console (`inject sync ...`, see inject) makes the service send:
// a contact added, changed, trashed, retrieved or deleted, all contacts again with the categories
// and labels, delete-all, categories and labels created, edited or deleted, the object-list
// request and a new contact's UID. A contact travels as SyncObjectStore sends objects: class ID 21,
// the version, then the contact's fields in the order the contacts app writes them.
package danger.io;

import danger.system.Hardware;
import danger.system.KeptValues;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

public class SyncService {
    static final int kService = 7;

    static KeptValues copy() {
        return new KeptValues("sync");
    }

    /** A message from the phone: printed, and applied to the service's copy. */
    static synchronized void receive(SyncObjectTransaction t) {
        KeptValues copy = copy();
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(t.mBytes == null ? new byte[0] : t.mBytes));
            switch (t.mCommand) {
            case -1000:
                copy.put("version", "" + in.readInt());
                print("start, protocol " + copy.get("version") + ", checksum " + in.readInt());
                break;
            case -1001:
            case -1006:
                in.readInt();
                in.readInt();
                int uid = in.readInt();
                copy.putBytes("object." + uid, t.mBytes);
                in.readInt();
                in.readInt();
                print((t.mCommand == -1006 ? "add " : "change ") + uid + " category " + in.readInt() + " \""
                        + in.readString() + " " + in.readString() + "\"");
                break;
            case -1003:
                uid = in.readInt();
                copy.put("object." + uid, null);
                copy.put("trash." + uid, null);
                print("delete " + uid);
                break;
            case -1005:
                print("new entry " + in.readInt() + " is " + in.readInt());
                break;
            case -1007:
                uid = in.readInt();
                boolean trash = in.readInt() == 1;
                copy.put("trash." + uid, trash ? "1" : null);
                if (in.available() > 0) {
                    copy.putBytes("object." + uid, java.util.Arrays.copyOfRange(t.mBytes, 8, t.mBytes.length));
                }
                print((trash ? "trash " : "retrieve ") + uid);
                break;
            case -1008:
                in.readInt();
                if (copy.getInt("version", 1) >= 2) {
                    in.readInt();
                }
                print("object list, " + in.readInt() + " contacts");
                break;
            default:
                receiveList(copy, t);
            }
        } catch (IOException e) {
            print("unreadable message " + t.mCommand + ": " + e);
        }
    }

    /** The phone's categories or labels message: its list is in mArgument, a time in mData. */
    static void receiveList(KeptValues copy, SyncObjectTransaction t) {
        int c = t.mCommand;
        String kind = (c == -404 || c == -409 || c == -411 || c == -413) ? "label." : "category.";
        Object list = field(t, "mArgument");
        if (list instanceof Vector) {
            list = ((Vector) list).toArray();
        }
        if (c == -404 || c == -406) {
            Iterator i = copy.names().iterator();
            while (i.hasNext()) {
                String key = (String) i.next();
                if (key.startsWith(kind)) {
                    copy.put(key, null);
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        if (list instanceof int[]) {
            int[] ids = (int[]) list;
            for (int i = 0; i < ids.length; i++) {
                copy.put(kind + ids[i], null);
                sb.append(' ').append(ids[i]);
            }
        } else if (list instanceof Object[]) {
            Object[] items = (Object[]) list;
            for (int i = 0; i < items.length; i++) {
                copy.put(kind + field(items[i], "mID"), "" + field(items[i], "mString"));
                sb.append(' ').append(field(items[i], "mID")).append(' ').append(field(items[i], "mString"));
            }
        }
        String what = c >= -406 ? "update" : c >= -409 ? "delete" : c >= -411 ? "edit" : "create";
        print(kind.substring(0, kind.length() - 1) + " " + what + sb);
    }

    static Object field(Object o, String name) {
        for (Class k = o.getClass(); k != null; k = k.getSuperclass()) {
            try {
                java.lang.reflect.Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                continue;
            } catch (IllegalAccessException e) {
                break;
            }
        }
        return null;
    }

    static void print(String s) {
        System.out.println("[sync] " + s);
    }

    /**
     * The service sends (from the host's console, `inject sync <what>`): add|change <uid>
     * <category> <first> <last>, trash|retrieve|delete <uid>, deleteall, all, category|label
     * new|edit <id> <name>, category|label delete <id>, list, ack <phone's uid> <new uid>.
     */
    public static void inject(String line) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int command = compose(line, b);
        NetworkObject.deliver(kService, command, copy().getInt("version", 1), b.toByteArray());
    }

    /** Writes the message the console line names into b, changes the copy to match; its command. */
    static synchronized int compose(String line, ByteArrayOutputStream b) {
        String[] w = line.trim().split("\\s+");
        KeptValues copy = copy();
        int version = copy.getInt("version", 1);
        int now = Hardware.getDate();
        ObjectOutputStream out = new ObjectOutputStream(b);
        int command;
        try {
            if (w[0].equals("add") || w[0].equals("change")) {
                command = w[0].equals("add") ? -1006 : -1001;
                writeContact(out, version, Integer.parseInt(w[1]), Integer.parseInt(w[2]), w[3], w.length > 4 ? w[4] : null,
                        copy.get("trash." + w[1]) != null ? 4 : 0, now);
                copy.putBytes("object." + w[1], b.toByteArray());
            } else if (w[0].equals("trash") || w[0].equals("retrieve")) {
                command = -1007;
                out.writeInt(Integer.parseInt(w[1]));
                out.writeInt(w[0].equals("trash") ? 1 : 0);
                copy.put("trash." + w[1], w[0].equals("trash") ? "1" : null);
                byte[] o = copy.getBytes("object." + w[1]);
                if (o != null) {
                    int at = flagsAt(o);
                    o[at + 3] = (byte) (w[0].equals("trash") ? o[at + 3] | 4 : o[at + 3] & ~4);
                    copy.putBytes("object." + w[1], o);
                }
            } else if (w[0].equals("delete")) {
                command = -1003;
                out.writeInt(Integer.parseInt(w[1]));
                copy.put("object." + w[1], null);
                copy.put("trash." + w[1], null);
            } else if (w[0].equals("deleteall")) {
                command = -1004;
                Iterator i = copy.names().iterator();
                while (i.hasNext()) {
                    String key = (String) i.next();
                    if (key.startsWith("object.") || key.startsWith("trash.")) {
                        copy.put(key, null);
                    }
                }
            } else if (w[0].equals("all")) {
                command = -1002;
                writeList(out, copy, "category.");
                writeList(out, copy, "label.");
                out.writeInt(0);                        // IM services
                TreeMap objects = list(copy, "object.");
                out.writeInt(objects.size());
                Iterator i = objects.keySet().iterator();
                while (i.hasNext()) {
                    out.write(copy.getBytes("object." + i.next()));
                }
            } else if (w[0].equals("category") || w[0].equals("label")) {
                boolean label = w[0].equals("label");
                String kind = w[0] + ".";
                if (w[1].equals("delete")) {
                    command = label ? -409 : -408;
                    out.writeInt(now);
                    out.writeInt(1);
                    out.writeInt(Integer.parseInt(w[2]));
                    copy.put(kind + w[2], null);
                } else {
                    String name = line.trim().split("\\s+", 4)[3];
                    command = w[1].equals("new") ? (label ? -413 : -412) : (label ? -411 : -410);
                    if (!w[1].equals("new")) {
                        out.writeInt(now);
                    }
                    out.writeInt(1);
                    out.writeInt(Integer.parseInt(w[2]));
                    out.writeString(name);
                    copy.put(kind + w[2], name);
                }
            } else if (w[0].equals("list")) {
                command = -1008;
                out.writeInt(1);                        // the subscriber
            } else if (w[0].equals("ack")) {
                command = -1005;
                byte[] o = copy.getBytes("object." + w[1]);
                if (o != null) {
                    int uid = Integer.parseInt(w[2]);
                    o[8] = (byte) (uid >> 24);
                    o[9] = (byte) (uid >> 16);
                    o[10] = (byte) (uid >> 8);
                    o[11] = (byte) uid;
                    copy.put("object." + w[1], null);
                    copy.putBytes("object." + w[2], o);
                }
                out.writeInt(Integer.parseInt(w[1]));
                out.writeInt(Integer.parseInt(w[2]));
            } else {
                throw new IllegalArgumentException("unknown sync message: " + line);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return command;
    }

    /** A contact with a name, a category and its flags, in the contacts app's order of fields. */
    static void writeContact(ObjectOutputStream s, int version, int uid, int category, String first, String last, int flags,
            int now) throws IOException {
        s.writeInt(21);
        s.writeInt(version);
        s.writeInt(uid);
        s.writeInt(0);                                  // device last modified
        s.writeInt(now);                                // service last modified
        s.writeInt(category);
        s.writeString(first);
        s.writeString(last);
        for (int i = 0; i < 4; i++) {
            s.writeString(null);                        // middle name, nickname, company, title
        }
        for (int i = 0; i < 3; i++) {
            s.writeInt(0);                              // birthday
        }
        s.writeString(null);                            // note
        s.writeInt(0);
        s.writeString(null);
        s.writeString(null);
        s.writeInt(flags);                              // flags
        s.writeString(null);
        s.writeString(null);
        s.writeInt(0);                                  // card last modified
        s.writeInt(0);                                  // icon
        for (int i = 0; i < 5; i++) {
            s.writeInt(0);                              // addresses, e-mails, IM, phones, URLs
        }
        if (version >= 3) {
            s.writeBinary(null);                        // custom icon
        }
    }

    /** Where a contact's flags (trashed: 4) are in what writeContact writes. */
    static int flagsAt(byte[] o) throws IOException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(o));
        for (int i = 0; i < 6; i++) {
            in.readInt();                               // class, version, uid, modified, category
        }
        for (int i = 0; i < 6; i++) {
            in.readString();                            // names, company, title
        }
        for (int i = 0; i < 3; i++) {
            in.readInt();                               // birthday
        }
        in.readString();
        in.readInt();
        in.readString();
        in.readString();
        return o.length - in.available();
    }

    /** The copy's entries under that prefix, by number. */
    static TreeMap list(KeptValues copy, String prefix) {
        TreeMap m = new TreeMap();
        Iterator i = copy.names().iterator();
        while (i.hasNext()) {
            String key = (String) i.next();
            if (key.startsWith(prefix)) {
                m.put(Integer.valueOf(key.substring(prefix.length())), copy.get(key));
            }
        }
        return m;
    }

    static void writeList(ObjectOutputStream out, KeptValues copy, String prefix) throws IOException {
        TreeMap m = list(copy, prefix);
        out.writeInt(m.size());
        Iterator i = m.keySet().iterator();
        while (i.hasNext()) {
            Integer id = (Integer) i.next();
            out.writeInt(id.intValue());
            out.writeString((String) m.get(id));
        }
    }
}
