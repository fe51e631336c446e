// Stand-in for the host platform: bit vectors kept in byte arrays.
package danger.util;

public class BitUtils {
    public static byte[] newBitVector(int bits) {
        return new byte[(bits + 7) / 8];
    }

    public static boolean get(byte[] v, int bit) {
        return bit >= 0 && bit / 8 < v.length && (v[bit / 8] & (1 << (bit % 8))) != 0;
    }

    public static void set(byte[] v, int bit, boolean on) {
        if (on) {
            v[bit / 8] |= (byte) (1 << (bit % 8));
        } else {
            v[bit / 8] &= (byte) ~(1 << (bit % 8));
        }
    }
}
