// Stand-in for the host platform: the audio engine's file sniffer. determineType looks at a
// file's first bytes: MP3 (an ID3v2 tag or an MPEG audio frame header), AAC (an MP4 "ftyp" box or
// an ADTS header), WAV (RIFF/WAVE), MIDI (MThd), else unknown (0). getMetaInfo reads the tags of
// a WAV file's LIST/INFO chunk (INAM is the "track name", IART the "artist").
package danger.audio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Format {
    public static final int kUnknown = 0;
    public static final int kMIDI = 1;
    public static final int kWAV = 4;
    public static final int kMP3 = 9;
    public static final int kAAC = 13;

    public static int determineType(File file) {
        byte[] b = new byte[12];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            if (in.read(b) < b.length) {
                return kUnknown;
            }
        } catch (IOException e) {
            return kUnknown;
        }
        if (b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
            return kMP3;
        }
        if (b[4] == 'f' && b[5] == 't' && b[6] == 'y' && b[7] == 'p') {
            return kAAC;
        }
        if (b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F' && b[8] == 'W' && b[9] == 'A' && b[10] == 'V') {
            return kWAV;
        }
        if (b[0] == 'M' && b[1] == 'T' && b[2] == 'h' && b[3] == 'd') {
            return kMIDI;
        }
        int h = (b[0] & 0xff) << 8 | (b[1] & 0xff);
        if ((h & 0xfff6) == 0xfff0) {
            return kAAC;   // ADTS: sync, layer 0
        }
        if ((h & 0xffe0) == 0xffe0 && (h & 0x18) != 0x08 && (h & 0x06) != 0
                && (b[2] & 0xf0) != 0xf0 && (b[2] & 0x0c) != 0x0c) {
            return kMP3;   // MPEG audio frame: sync, version, layer, bit rate and rate valid
        }
        return kUnknown;
    }

    public static Metatag getMetaInfo(File file) throws IOException {
        Metatag tags = new Metatag();
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[12];
            in.readFully(head);
            if (head[0] != 'R' || head[8] != 'W') {
                return tags;
            }
            while (in.getFilePointer() + 8 <= in.length()) {
                String id = fourCC(in);
                long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                long end = in.getFilePointer() + size + (size & 1);
                if (id.equals("LIST") && fourCC(in).equals("INFO")) {
                    while (in.getFilePointer() + 8 <= Math.min(end, in.length())) {
                        String tag = fourCC(in);
                        int len = Integer.reverseBytes(in.readInt());
                        byte[] text = new byte[Math.max(0, len)];
                        in.readFully(text);
                        if ((len & 1) != 0) {
                            in.skipBytes(1);
                        }
                        String value = new String(text, "ISO-8859-1").replace("\0", "").trim();
                        if (tag.equals("INAM")) {
                            tags.put("track name", value);
                        } else if (tag.equals("IART")) {
                            tags.put("artist", value);
                        }
                    }
                }
                in.seek(end);
            }
        }
        return tags;
    }

    private static String fourCC(RandomAccessFile in) throws IOException {
        byte[] b = new byte[4];
        in.readFully(b);
        return new String(b, "ISO-8859-1");
    }
}
