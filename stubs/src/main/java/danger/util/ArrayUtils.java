// Stand-in for the host platform: array helpers.
package danger.util;

public class ArrayUtils {
    /** A length at least n, rounded up to a power of two, so a buffer grown to it is reused. */
    public static int idealByteArrayLength(int n) {
        int len = 16;
        while (len < n) {
            len <<= 1;
        }
        return len;
    }
}
