// Stand-in for the host platform: phone number helpers. A number is reduced to its dialable
// characters (digits, + * #); two numbers match when their dialable forms are equal, or when
// both have at least 7 digits and their last 7 digits agree (the same line written with or
// without its area or country code).
package danger.internal;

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
}
