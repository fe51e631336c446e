// Stand-in for the host platform: an abbreviated dialling number record of the SIM (GSM 11.11
// 10.5.1): an alpha tag padded with 0xFF, then the number's length, its type (0x91 international,
// 0x81 other) and up to 20 BCD digits (D is the wildcard '?'), the capability and extension ids.
package danger.system.phone;

public class GSMADNRecord {
    private static final String kBCD = "0123456789*#,???";

    public String mAlphaTag = "";
    public String mDialingNumber = "";

    public GSMADNRecord() {
    }

    public GSMADNRecord(byte[] raw) {
        int tagLen = raw.length - 14;
        StringBuilder tag = new StringBuilder();
        for (int i = 0; i < tagLen && (raw[i] & 0xff) != 0xff; i++) {
            tag.append((char) (raw[i] & 0xff));
        }
        mAlphaTag = tag.toString();
        int len = raw[tagLen] & 0xff;
        StringBuilder num = new StringBuilder();
        if (len != 0xff && len > 1) {
            if ((raw[tagLen + 1] & 0xff) == 0x91) {
                num.append('+');
            }
            for (int i = 0; i < len - 1 && i < 10; i++) {
                int b = raw[tagLen + 2 + i] & 0xff;
                if ((b & 0x0f) != 0x0f) {
                    num.append(kBCD.charAt(b & 0x0f));
                }
                if ((b >> 4) != 0x0f) {
                    num.append(kBCD.charAt(b >> 4));
                }
            }
        }
        mDialingNumber = num.toString();
    }

    public boolean isEmpty() {
        return mAlphaTag.length() == 0 && mDialingNumber.length() == 0;
    }

    public void clear() {
        mAlphaTag = "";
        mDialingNumber = "";
    }

    public void copyFrom(GSMADNRecord other) {
        mAlphaTag = other.mAlphaTag;
        mDialingNumber = other.mDialingNumber;
    }

    /** The record as the EF stores it (28 bytes: a 14-byte tag and the number). */
    public byte[] getAsEFRecordForEF(int ef) {
        byte[] out = new byte[28];
        java.util.Arrays.fill(out, (byte) 0xff);
        byte[] tag = mAlphaTag.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        if (tag.length > 14) {
            throw new IllegalArgumentException("alpha tag too long: " + mAlphaTag);
        }
        System.arraycopy(tag, 0, out, 0, tag.length);
        String n = mDialingNumber;
        if (n.length() == 0) {
            return out;
        }
        boolean intl = n.startsWith("+");
        if (intl) {
            n = n.substring(1);
        }
        if (n.length() > 20) {
            throw new IllegalArgumentException("number too long: " + mDialingNumber);
        }
        out[15] = (byte) (intl ? 0x91 : 0x81);
        for (int i = 0; i < n.length(); i++) {
            int d = kBCD.indexOf(n.charAt(i));
            if (d < 0 || d > 13) {
                throw new IllegalArgumentException("not a dialling digit: " + n.charAt(i));
            }
            int at = 16 + i / 2;
            out[at] = (byte) ((i % 2 == 0) ? (0xf0 | d) : ((out[at] & 0x0f) | (d << 4)));
        }
        out[14] = (byte) (1 + (n.length() + 1) / 2);
        return out;
    }

    public String toString() {
        return mAlphaTag + " " + mDialingNumber;
    }
}
