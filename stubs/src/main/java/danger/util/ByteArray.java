// Stand-in for the host platform: helpers over byte arrays.
package danger.util;

public class ByteArray {
    /** The unsigned 16-bit big-endian number at offset. */
    public static int readShort(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
    }

    /** Compares two byte ranges, byte by byte (unsigned), then by length. */
    public static int compareTo(byte[] a, int aOffset, int aLength, byte[] b, int bOffset, int bLength) {
        int n = Math.min(aLength, bLength);
        for (int i = 0; i < n; i++) {
            int d = (a[aOffset + i] & 0xff) - (b[bOffset + i] & 0xff);
            if (d != 0) {
                return d;
            }
        }
        return aLength - bLength;
    }
}
