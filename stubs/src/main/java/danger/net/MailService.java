// Stand-in for the host platform: the mail server and the device's connection to it. The host's
// console (`inject mail <file>`) delivers a message from a plain file: header lines, an empty
// line, the body text; each header "Attach: <file> <MIME type> [lzss]" names a file (beside the
// message file) sent as an attachment, compressed when marked lzss. The server transcodes as it
// would for the device: plain text gets CR line ends, its quote markers (">") become quote runs
// of its style and the links in it are listed; a compressed part is a 4-byte size and the LZSS
// data, its type marked ("text/lzss", "audio/x-lzss-...", else "x-lzss-..."). The message goes to
// the app that registered for mail as an IPCMessage (items headers, links, part_name, part_type,
// part_transcoded_type, part_size, part_transcoded_size, part<i>, style<i>). What the app sends
// to the server (reply, forward, move, ...) is printed and kept in sRequests.
package danger.net;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.util.ByteArray;
import danger.util.Lzss;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailService {
    public static final ArrayList sRequests = new ArrayList();   // of String
    private static Listener sListener;
    private static int sEventType;

    static final Pattern kLink = Pattern.compile("https?://[^\\s<>\"]+|mailto:[^\\s<>\"]+|[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

    /** The app's listener gets each new message as event type, the message its argument. */
    public static void register(Listener listener, int type) {
        sListener = listener;
        sEventType = type;
    }

    /** Delivers the message in the file to the registered app. */
    public static void deliver(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        int split = text.indexOf("\n\n");
        String head = split < 0 ? text : text.substring(0, split);
        String body = split < 0 ? "" : text.substring(split + 2);
        ArrayList headers = new ArrayList();
        ArrayList names = new ArrayList();
        ArrayList types = new ArrayList();
        ArrayList contents = new ArrayList();
        ArrayList compress = new ArrayList();
        names.add("");
        types.add("text/plain");
        contents.add(body.getBytes(StandardCharsets.UTF_8));
        compress.add(Boolean.FALSE);
        String[] lines = head.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].regionMatches(true, 0, "Attach:", 0, 7)) {
                String[] w = lines[i].substring(7).trim().split("\\s+");
                names.add(w[0]);
                types.add(w.length > 1 ? w[1] : "application/octet-stream");
                contents.add(Files.readAllBytes(new File(file.getAbsoluteFile().getParentFile(), w[0]).toPath()));
                compress.add(Boolean.valueOf(w.length > 2 && w[2].equals("lzss")));
            } else if (lines[i].trim().length() > 0) {
                headers.add(lines[i]);
            }
        }

        int n = names.size();
        IPCMessage m = new IPCMessage();
        ArrayList links = new ArrayList();
        String[] transcodedTypes = new String[n];
        int[] sizes = new int[n];
        int[] transcodedSizes = new int[n];
        for (int i = 0; i < n; i++) {
            String type = (String) types.get(i);
            byte[] data = (byte[]) contents.get(i);
            sizes[i] = data.length;
            transcodedTypes[i] = type;
            if (type.equals("text/plain")) {
                ArrayList runs = new ArrayList();
                String plain = transcodeText(new String(data, StandardCharsets.UTF_8), runs, links);
                data = plain.getBytes(StandardCharsets.UTF_8);
                if (!runs.isEmpty()) {
                    m.addItem("style" + i, style(runs));
                }
            }
            if (((Boolean) compress.get(i)).booleanValue()) {
                byte[] packed = Lzss.encode(data);
                byte[] out = new byte[4 + packed.length];
                ByteArray.writeInt(out, 0, data.length);
                System.arraycopy(packed, 0, out, 4, packed.length);
                data = out;
                transcodedTypes[i] = type.equals("text/plain") ? "text/lzss"
                        : type.startsWith("audio/") ? "audio/x-lzss-" + type.substring(6) : "x-lzss-" + type;
            }
            transcodedSizes[i] = data.length;
            m.addItem("part" + i, data);
        }
        m.addItem("headers", (String[]) headers.toArray(new String[headers.size()]));
        m.addItem("links", (String[]) links.toArray(new String[links.size()]));
        m.addItem("part_name", (String[]) names.toArray(new String[n]));
        m.addItem("part_type", (String[]) types.toArray(new String[n]));
        m.addItem("part_transcoded_type", transcodedTypes);
        m.addItem("part_size", sizes);
        m.addItem("part_transcoded_size", transcodedSizes);
        if (sListener == null) {
            print("no app receives mail; dropped " + file.getName());
            return;
        }
        sListener.sendEvent(new Event(sListener, sEventType, 0, 0, m));
    }

    /**
     * Plain text as the device gets it: CR line ends, the quote markers taken off each line.
     * Adds a run {start, end} per quote level of consecutive quoted lines, and each link found.
     */
    static String transcodeText(String text, ArrayList runs, ArrayList links) {
        String[] lines = text.split("\r\n|\r|\n", -1);
        int[] depth = new int[lines.length];
        int[] start = new int[lines.length + 1];
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            String s = lines[i];
            while (s.startsWith(">")) {
                depth[i]++;
                s = s.startsWith("> ") ? s.substring(2) : s.substring(1);
            }
            start[i] = out.length();
            out.append(s);
            if (i + 1 < lines.length) {
                out.append('\r');
            }
        }
        start[lines.length] = out.length();
        for (int level = 1;; level++) {
            boolean any = false;
            for (int i = 0; i < lines.length; i++) {
                if (depth[i] >= level) {
                    int j = i;
                    while (j + 1 < lines.length && depth[j + 1] >= level) {
                        j++;
                    }
                    runs.add(new int[] { start[i], start[j + 1] });
                    i = j;
                    any = true;
                }
            }
            if (!any) {
                break;
            }
        }
        Matcher mt = kLink.matcher(out);
        while (mt.find()) {
            String link = mt.group().replaceAll("[.,;:)]+$", "");
            if (link.indexOf("://") < 0 && !link.startsWith("mailto:")) {
                link = "mailto:" + link;
            }
            if (!links.contains(link)) {
                links.add(link);
            }
        }
        return out.toString();
    }

    /** A text style as the server sends it: the run count, then kind 1, start, end of each. */
    static byte[] style(ArrayList runs) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(runs.size());
        for (int i = 0; i < runs.size(); i++) {
            int[] r = (int[]) runs.get(i);
            out.writeByte(1);
            out.writeInt(r[0]);
            out.writeInt(r[1]);
        }
        return bytes.toByteArray();
    }

    /** A request of the app to the server (reply, forward, move, ...): printed and kept. */
    public static void send(String action, IPCMessage request) {
        StringBuilder sb = new StringBuilder(action).append(':');
        for (int i = 0; i < request.countItems(); i++) {
            String key = request.getKey(i);
            Object v = request.find(key);
            if (v instanceof byte[]) {
                v = "<" + ((byte[]) v).length + " bytes>";
            } else if (v instanceof String) {
                v = "\"" + ((String) v).replace("\r", "\\r").replace("\n", "\\n") + "\"";
            }
            sb.append(' ').append(key).append('=').append(v);
        }
        print(sb.toString());
    }

    static void print(String line) {
        synchronized (sRequests) {
            sRequests.add(line);
        }
        System.out.println("[mail] " + line);
    }
}
