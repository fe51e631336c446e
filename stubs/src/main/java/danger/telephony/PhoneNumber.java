// Stand-in for the host platform: a phone number as written, with its dialable (canonical) form
// and a formatted form (North American numbering: 555-0100, (415) 555-0100, 1 (415) 555-0100).
package danger.telephony;

import danger.internal.PhoneUtils;

public class PhoneNumber {
    String mNumber;

    public PhoneNumber(String number) {
        setNumber(number);
    }

    public void setNumber(String number) {
        mNumber = number == null ? "" : number;
    }

    /** True when the number carries an area code: ten digits or more, or an international +. */
    public static boolean hasAreaCode(String number) {
        String d = PhoneUtils.filterStringForDial(number);
        return d.startsWith("+") || d.length() >= 10;
    }

    public String getCanonicalNumber() {
        return PhoneUtils.filterStringForDial(mNumber);
    }

    public String getFormattedNumber() {
        String d = getCanonicalNumber();
        if (!d.matches("\\d+")) {
            return mNumber;
        }
        if (d.length() == 7) {
            return d.substring(0, 3) + "-" + d.substring(3);
        }
        if (d.length() == 10) {
            return "(" + d.substring(0, 3) + ") " + d.substring(3, 6) + "-" + d.substring(6);
        }
        if (d.length() == 11 && d.charAt(0) == '1') {
            return "1 (" + d.substring(1, 4) + ") " + d.substring(4, 7) + "-" + d.substring(7);
        }
        return mNumber;
    }

    public boolean matches(String number) {
        return PhoneUtils.comparePhoneNumbers(mNumber, number);
    }

    public boolean equals(Object o) {
        return o instanceof PhoneNumber && matches(((PhoneNumber) o).mNumber);
    }

    public int hashCode() {
        String d = getCanonicalNumber();
        return d.substring(Math.max(0, d.length() - 7)).hashCode();
    }

    public String toString() {
        return mNumber;
    }

    public boolean matches(PhoneNumber number) {
        return number != null && matches(number.mNumber);
    }
}
