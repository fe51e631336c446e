// Stand-in for the host platform: array helpers, handed on to java.util.Arrays.
package danger.util;

import java.util.Comparator;

public class Arrays {
    public static void sort(Object[] a) {
        java.util.Arrays.sort(a);
    }

    public static void sort(Object[] a, Comparator c) {
        java.util.Arrays.sort(a, c);
    }

    public static int binarySearch(Object[] a, Object key) {
        return java.util.Arrays.binarySearch(a, key);
    }
}
