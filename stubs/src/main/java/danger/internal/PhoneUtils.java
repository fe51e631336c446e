// Stand-in for the host platform: phone number helpers. A number is reduced to its dialable
// characters (digits, + * #); two numbers match when their dialable forms are equal, or when
// both have at least 7 digits and their last 7 digits agree (the same line written with or
// without its area or country code). Also: keypad letters, post-dial strings, call durations
// and the total call time (the odometer, kept in the settings as "phone:odometer", in seconds).
package danger.internal;

import danger.system.Settings;

public class PhoneUtils {
    static final int kMatchDigits = 7;

    static boolean isDialable(int c) {
        return (c >= '0' && c <= '9') || c == '+' || c == '*' || c == '#';
    }

    public static String filterStringForDial(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            if (isDialable(s.charAt(i))) {
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }

    /** Writes the dialable characters of data[offset, offset+length) to out; returns their count. */
    public static int filterStringForDial(byte[] data, int offset, int length, byte[] out) {
        int n = 0;
        for (int i = offset; i < offset + length; i++) {
            if (isDialable(data[i])) {
                out[n++] = data[i];
            }
        }
        return n;
    }

    public static boolean compareStrippedPhoneNumbers(byte[] a, int aLength, byte[] b, int bLength) {
        if (aLength == 0 || bLength == 0) {
            return false;
        }
        if (aLength == bLength && java.util.Arrays.equals(a, 0, aLength, b, 0, bLength)) {
            return true;
        }
        if (aLength < kMatchDigits || bLength < kMatchDigits) {
            return false;
        }
        return java.util.Arrays.equals(a, aLength - kMatchDigits, aLength, b, bLength - kMatchDigits, bLength);
    }

    public static boolean comparePhoneNumbers(String a, String b) {
        byte[] x = filterStringForDial(a).getBytes();
        byte[] y = filterStringForDial(b).getBytes();
        return compareStrippedPhoneNumbers(x, x.length, y, y.length);
    }

    public static boolean compareStrippedPhoneNumbers(String a, String b) {
        return comparePhoneNumbers(a, b);
    }

    private static final String kKeypad = "22233344455566677778889999";

    /** The keypad digit of a dialable character: digits and * # + as they are, letters by the keypad, else 0. */
    public static char convertCharToNumber(char c) {
        if (isDialable(c)) {
            return c;
        }
        char u = Character.toUpperCase(c);
        if (u >= 'A' && u <= 'Z') {
            return kKeypad.charAt(u - 'A');
        }
        return 0;
    }

    /** The part of a number from its first pause (,) or wait (;) on, or null when it has none. */
    public static String extractPostDialString(String number) {
        if (number == null) {
            return null;
        }
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (c == ',' || c == ';') {
                return number.substring(i);
            }
        }
        return null;
    }

    /** "m:ss", or "h:mm:ss" from an hour on. */
    public static String formatDurationString(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int h = seconds / 3600;
        int m = (seconds / 60) % 60;
        int s = seconds % 60;
        String ss = (s < 10 ? "0" : "") + s;
        if (h > 0) {
            return h + ":" + (m < 10 ? "0" : "") + m + ":" + ss;
        }
        return m + ":" + ss;
    }

    /** "45s", "2m", "1h 5m". */
    public static String formatDurationStringShort(int seconds) {
        if (seconds < 60) {
            return Math.max(0, seconds) + "s";
        }
        int h = seconds / 3600;
        int m = (seconds / 60) % 60;
        return h > 0 ? h + "h " + m + "m" : m + "m";
    }

    /** The total call time since the last reset. */
    public static String getOdometerString() {
        return formatDurationString(Settings.getIntValue("phone:odometer", 0));
    }
}
