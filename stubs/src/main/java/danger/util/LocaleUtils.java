// Stand-in for the host platform: the locale's date and time formats (java.text patterns).
package danger.util;

public class LocaleUtils {
    public static String getMediumDateFormat() {
        return "MMM d, yyyy";
    }

    public static String getShortTimeFormat() {
        return "h:mm a";
    }

    public static String getMediumTimeFormat() {
        return "h:mm:ss a";
    }
}
