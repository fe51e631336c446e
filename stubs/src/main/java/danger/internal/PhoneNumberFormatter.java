// Stand-in for the host platform: the display form of a phone number. North American numbers
// are grouped ("555-0100", "(555) 555-0100", "1 (555) 555-0100"); any other string comes back
// as it is.
package danger.internal;

public class PhoneNumberFormatter {
    public static String formatPhoneNumber(String number) {
        if (number == null) {
            return null;
        }
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (!Character.isDigit(c) && c != ' ' && c != '-' && c != '(' && c != ')' && c != '.') {
                return number;
            }
        }
        String d = number.replaceAll("[^0-9]", "");
        switch (d.length()) {
            case 7:
                return d.substring(0, 3) + "-" + d.substring(3);
            case 10:
                return "(" + d.substring(0, 3) + ") " + d.substring(3, 6) + "-" + d.substring(6);
            case 11:
                if (d.charAt(0) == '1') {
                    return "1 (" + d.substring(1, 4) + ") " + d.substring(4, 7) + "-" + d.substring(7);
                }
                return d;
            default:
                return d.length() == 0 ? number : d;
        }
    }

    /** The second argument (the platform's choice of a "+" form) changes nothing here. */
    public static String formatPhoneNumber(String number, boolean international) {
        return formatPhoneNumber(number);
    }
}
