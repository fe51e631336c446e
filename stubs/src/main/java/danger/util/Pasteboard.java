// Stand-in for the host platform: the system pasteboard; it keeps the last string copied.
package danger.util;

public class Pasteboard {
    private static String sString;

    public static synchronized void setString(String s) {
        sString = s;
    }

    public static synchronized String getString() {
        return sString;
    }
}
