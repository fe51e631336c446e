// Stand-in for the host platform: sorting of Vectors (a stable merge sort, java.util's).
package danger.util;

import java.util.Comparator;
import java.util.Vector;

public class Collections {
    public static void sort(Vector v) {
        java.util.Collections.sort(v);
    }

    public static void sort(Vector v, Comparator c) {
        java.util.Collections.sort(v, c);
    }
}
