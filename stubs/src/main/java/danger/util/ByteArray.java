// Stand-in for the host platform: helpers over byte arrays.
package danger.util;

public class ByteArray {
    /** The unsigned 16-bit big-endian number at offset. */
    public static int readShort(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
    }

    /** The 32-bit big-endian number at offset. */
    public static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }

    /** Writes value at offset as a 32-bit big-endian number. */
    public static void writeInt(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >>> 24);
        data[offset + 1] = (byte) (value >>> 16);
        data[offset + 2] = (byte) (value >>> 8);
        data[offset + 3] = (byte) value;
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
