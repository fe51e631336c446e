// Stand-in for the host platform: helpers for sorted Vectors.
package danger.util;

import java.util.Comparator;
import java.util.Vector;

public class VectorUtils {
    public static void addAll(Vector to, Vector from) {
        to.addAll(from);
    }

    /** Removes the element that is this very object (==); returns its index, or -1. */
    public static int eqRemoveElement(Vector v, Object o) {
        for (int i = 0; i < v.size(); i++) {
            if (v.elementAt(i) == o) {
                v.removeElementAt(i);
                return i;
            }
        }
        return -1;
    }

    /** Inserts o after the elements that sort before or equal to it; returns its index. */
    public static int insertSorted(Vector v, Object o, Comparator c) {
        int lo = 0;
        int hi = v.size();
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (c.compare(v.elementAt(mid), o) <= 0) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        v.insertElementAt(o, lo);
        return lo;
    }

    /** Inserts o unless an element compares equal to it; returns its index, or -1 when not added. */
    public static int insertUniqueSorted(Vector v, Object o, Comparator c) {
        int lo = 0;
        int hi = v.size();
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            int cmp = c.compare(v.elementAt(mid), o);
            if (cmp == 0) {
                return -1;
            }
            if (cmp < 0) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        v.insertElementAt(o, lo);
        return lo;
    }

    /** The index of that very object in v, or -1. */
    public static int eqIndexOf(Vector v, Object o) {
        for (int i = 0; i < v.size(); i++) {
            if (v.elementAt(i) == o) {
                return i;
            }
        }
        return -1;
    }
}
