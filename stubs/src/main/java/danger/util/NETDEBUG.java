// Stand-in for the host platform: network debug output, printed like DEBUG's.
package danger.util;

public class NETDEBUG {
    public static void p(String s) {
        DEBUG.p(s);
    }
}
