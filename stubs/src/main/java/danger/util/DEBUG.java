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
}
