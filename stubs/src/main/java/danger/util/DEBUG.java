// Stand-in for the host platform: debug output, printed to standard error when the system
// property danger.debug is true.
package danger.util;

public class DEBUG {
    static final boolean sOn = Boolean.getBoolean("danger.debug");

    public static void p(String s) {
        if (sOn) {
            System.err.println(s);
        }
    }

    /** A line for the debug channel flags (the stand-in prints every channel). */
    public static void p(String s, int flags) {
        p(s);
    }
}
