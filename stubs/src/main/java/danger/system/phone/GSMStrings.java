// Stand-in for the host platform: GSM text helpers.
package danger.system.phone;

public class GSMStrings {
    /** The low digits*4 bits of value as that many upper-case hex digits. */
    public static String toHexString(int value, int digits) {
        StringBuffer sb = new StringBuffer();
        for (int i = digits - 1; i >= 0; i--) {
            sb.append(Character.toUpperCase(Character.forDigit((value >> (4 * i)) & 0xF, 16)));
        }
        return sb.toString();
    }
}
