// Stand-in for the host platform: LZSS, the compression the mail server uses for the parts it
// sends compressed. A 4096-byte window (filled with spaces at the start, writing from 4078),
// matches of 3 to 18 bytes; each flag byte tells, low bit first, whether the next item is a
// literal byte (1) or a match (0: two bytes, the window position's low 8 bits, then its high 4
// bits and the length less 3).
package danger.util;

import java.io.ByteArrayOutputStream;

public class Lzss {
    static final int kWindow = 4096;
    static final int kMaxMatch = 18;
    static final int kMinMatch = 3;
    static final int kStart = kWindow - kMaxMatch;

    /** Decodes length bytes of in from offset into out, until out is full; returns the bytes written. */
    public static int decode(byte[] in, int offset, int length, byte[] out) {
        byte[] window = new byte[kWindow];
        java.util.Arrays.fill(window, (byte) ' ');
        int r = kStart;
        int o = 0;
        int i = offset;
        int end = offset + length;
        int flags = 0;
        while (o < out.length) {
            flags >>= 1;
            if ((flags & 0x100) == 0) {
                if (i >= end) {
                    break;
                }
                flags = (in[i++] & 0xff) | 0xff00;
            }
            if ((flags & 1) != 0) {
                if (i >= end) {
                    break;
                }
                byte c = in[i++];
                out[o++] = c;
                window[r] = c;
                r = (r + 1) & (kWindow - 1);
            } else {
                if (i + 1 >= end) {
                    break;
                }
                int p = (in[i] & 0xff) | ((in[i + 1] & 0xf0) << 4);
                int n = (in[i + 1] & 0x0f) + kMinMatch;
                i += 2;
                for (int k = 0; k < n && o < out.length; k++) {
                    byte c = window[(p + k) & (kWindow - 1)];
                    out[o++] = c;
                    window[r] = c;
                    r = (r + 1) & (kWindow - 1);
                }
            }
        }
        return o;
    }

    /** Encodes data (greedy longest match in the window); decode gives it back. */
    public static byte[] encode(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] window = new byte[kWindow];
        java.util.Arrays.fill(window, (byte) ' ');
        int r = kStart;
        int pos = 0;
        while (pos < data.length) {
            byte[] group = new byte[17];
            int used = 0;
            int flags = 0;
            for (int bit = 0; bit < 8 && pos < data.length; bit++) {
                int bestLen = 0;
                int bestPos = 0;
                int max = Math.min(kMaxMatch, data.length - pos);
                for (int p = 0; p < kWindow && max >= kMinMatch; p++) {
                    if (p == r) {
                        continue;
                    }
                    int n = 0;
                    // a match may run on into the bytes it writes itself, as decode copies them
                    while (n < max && matchByte(window, r, p, n, data, pos) == data[pos + n]) {
                        n++;
                    }
                    if (n > bestLen) {
                        bestLen = n;
                        bestPos = p;
                    }
                }
                int n;
                if (bestLen >= kMinMatch) {
                    group[used++] = (byte) bestPos;
                    group[used++] = (byte) (((bestPos >> 4) & 0xf0) | (bestLen - kMinMatch));
                    n = bestLen;
                } else {
                    flags |= 1 << bit;
                    group[used++] = data[pos];
                    n = 1;
                }
                for (int k = 0; k < n; k++) {
                    window[r] = data[pos++];
                    r = (r + 1) & (kWindow - 1);
                }
            }
            out.write(flags);
            out.write(group, 0, used);
        }
        return out.toByteArray();
    }

    /** The byte decode would copy as the nth of a match at p, written from r on. */
    private static byte matchByte(byte[] window, int r, int p, int n, byte[] data, int pos) {
        int at = (p + n) & (kWindow - 1);
        int written = (at - r) & (kWindow - 1);
        return written < n ? data[pos + written] : window[at];
    }
}
