// Stand-in for the host platform: string helpers.
package danger.util;

import danger.ui.Font;

public class StringUtils {
    /** The number s begins with (an optional minus and digits, after blanks), else 0. */
    public static int toInt(String s) {
        String t = s == null ? "" : s.trim();
        int end = t.startsWith("-") ? 1 : 0;
        while (end < t.length() && Character.isDigit(t.charAt(end))) {
            end++;
        }
        try {
            return Integer.parseInt(t.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Cuts s so that it fits maxWidth pixels in the font, ending it with "..." when cut. The last
     * argument (the platform's truncation options) does not change the result here.
     */
    public static String truncate(String s, int maxWidth, Font font, int options) {
        if (s == null || font.getWidth(s) <= maxWidth) {
            return s;
        }
        String ellipsis = "...";
        int n = s.length();
        while (n > 0 && font.getWidth(s.substring(0, n) + ellipsis) > maxWidth) {
            n--;
        }
        return s.substring(0, n) + ellipsis;
    }
}
