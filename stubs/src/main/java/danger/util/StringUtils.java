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

    public static boolean startsWithIgnoreCase(String s, String prefix) {
        return s != null && s.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** A character that stands for itself when typed (not a control character). */
    public static boolean isPrintable(char c) {
        return c >= ' ' && c != 0x7f && !Character.isISOControl(c);
    }

    /** The string cut to fit width pixels in the font. */
    public static String makeDisplayString(String s, int width, Font font) {
        return truncate(s, width, font, 0);
    }

    /** A size for people: bytes under 1K, else K, else MB with one decimal. */
    public static String makeSizeString(long bytes) {
        if (bytes < 1024) {
            return bytes + " bytes";
        }
        return makeSizeString(bytes, bytes < 1048576 ? 1024 : 1048576);
    }

    public static CharSequence truncateSequence(CharSequence s, int width, Font font, int options) {
        return s == null ? null : truncate(s.toString(), width, font, options);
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

    public static boolean endsWithIgnoreCase(String s, String suffix) {
        return s.regionMatches(true, s.length() - suffix.length(), suffix, 0, suffix.length());
    }

    /**
     * Compares ignoring case, with runs of digits compared by their value ("img2" before
     * "img10").
     */
    public static int compareNaturalOrderIgnoreCase(String a, String b) {
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length()) {
            char ca = a.charAt(i);
            char cb = b.charAt(j);
            if (Character.isDigit(ca) && Character.isDigit(cb)) {
                int si = i;
                int sj = j;
                while (i < a.length() && Character.isDigit(a.charAt(i))) {
                    i++;
                }
                while (j < b.length() && Character.isDigit(b.charAt(j))) {
                    j++;
                }
                java.math.BigInteger na = new java.math.BigInteger(a.substring(si, i));
                java.math.BigInteger nb = new java.math.BigInteger(b.substring(sj, j));
                int c = na.compareTo(nb);
                if (c != 0) {
                    return c;
                }
                continue;
            }
            int c = Character.toLowerCase(Character.toUpperCase(ca)) - Character.toLowerCase(Character.toUpperCase(cb));
            if (c != 0) {
                return c;
            }
            i++;
            j++;
        }
        return (a.length() - i) - (b.length() - j);
    }

    public static String makeSizeString(int bytes) {
        return makeSizeString((long) bytes);
    }

    /** The size in the given unit: 1024 gives K, 1048576 gives MB with one decimal. */
    public static String makeSizeString(long bytes, int unit) {
        if (unit >= 1048576) {
            long tenths = (bytes * 10 + unit / 2) / unit;
            return (tenths / 10) + "." + (tenths % 10) + "MB";
        }
        if (unit >= 1024) {
            return ((bytes + 512) / 1024) + "K";
        }
        return bytes + " bytes";
    }

    public static boolean equalsHandleNulls(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The keys that activate the focused control: return and the wheel's click. */
    public static boolean isActivateChar(char c) {
        return c == '\n' || c == '\r';
    }

    /** As truncate, but keeps the end of the sequence and cuts its start ("...5551234"). */
    public static String truncateSequence(String s, int maxWidth, Font font, int options) {
        if (s == null || font.getWidth(s) <= maxWidth) {
            return s;
        }
        String ellipsis = "...";
        int n = 0;
        while (n < s.length() && font.getWidth(ellipsis + s.substring(n)) > maxWidth) {
            n++;
        }
        return ellipsis + s.substring(n);
    }

    /** The number that s holds from index start on. */
    public static int toInt(String s, int start) {
        return s == null || start > s.length() ? 0 : toInt(s.substring(start));
    }

    public static String bytesToHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            sb.append(String.format("%02x", b[i] & 0xff));
        }
        return sb.toString();
    }

    /** Draws s cut to width pixels in the font. */
    public static void drawDisplayString(danger.ui.Pen pen, int x, int y, String s, int width, Font font) {
        pen.drawText(x, y, truncate(s, width, font, 0));
    }

    public static byte[] hexStringToBytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** A time in seconds (GMT) as a short date and time in the default time zone. */
    public static String makeDateString(int seconds) {
        return new java.text.SimpleDateFormat("M/d/yy h:mma").format(new java.util.Date(seconds * 1000L));
    }
}
