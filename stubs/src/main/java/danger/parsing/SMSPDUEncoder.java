// Stand-in for the host platform: builds the SMS PDUs (hex, SMSC address first) for a message
// after GSM 03.40: SMS-SUBMIT or SMS-DELIVER, 7-bit text when every character is in the GSM
// alphabet, else UCS-2, 8-bit data, port headers, and concatenation headers (00 03 ref total seq)
// when the message needs more than one part; the reference number comes from the setting
// "sms:concatenation_reference_number", which each multi-part message advances.
package danger.parsing;

import danger.internal.Date;
import danger.system.Settings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Only setUserData, setPorts and setMaximumPartCount rerun split(); the setters for addresses,
 * message type, class, validity, SMSC and reply path do not, and take effect at encode(). split()
 * picks the alphabet (octets when mData is set, septets when the whole text is in the GSM
 * alphabet, else UCS-2) and fills mTextParts and mDataParts in step, sizing parts to 140 octets
 * less any header. The do-while yields one part even for empty content, and mTruncated is set when
 * the part limit stops it early. For example, 200 GSM characters with no ports exceed 160 septets,
 * so room becomes (140 - 6) * 8 / 7 = 153 and the parts hold 153 and 47; an escape septet is never
 * left as the last septet of a part that has more after it. encode() walks mDataParts to build one
 * hex string per part into mEncoded, and reads and advances the shared reference setting only when
 * there is more than one part.
 */
public class SMSPDUEncoder implements SMSParserConstants {
    private int mMessageTypeIndicator = kMessageTypeSubmit;
    private String mOriginatingAddress = "";
    private String mDestinationAddress = "";
    private Date mServiceCenterTimestamp;
    private int mUserDataType;
    private String mText = "";
    private byte[] mData;
    private int mAlphabet;                  // 0 7-bit, 1 8-bit, 2 UCS-2
    private boolean mStatusReportRequest;
    private int mMessageClass = 4;
    private int mValidityDays = 4;
    private int mSrcPort;
    private int mDstPort;
    private String mSmscAddress;
    private int mSmscAddressType;
    private boolean mReplyPath;
    private int mMaximumPartCount = 255;
    private boolean mTruncated;
    private final ArrayList mTextParts = new ArrayList();   // String per part
    private final ArrayList mDataParts = new ArrayList();   // int[] septets, byte[] octets or char[]
    private final ArrayList mEncoded = new ArrayList();

    public void setMessageTypeIndicator(int type) {
        mMessageTypeIndicator = type;
    }

    public void setOriginatingAddress(String address) {
        mOriginatingAddress = address == null ? "" : address;
    }

    public void setDestinationAddress(String address) {
        mDestinationAddress = address == null ? "" : address;
    }

    public void setServiceCenterTimestamp(Date date) {
        mServiceCenterTimestamp = date;
    }

    public void setStatusReportRequest(boolean request) {
        mStatusReportRequest = request;
    }

    /** 0-3, or 4 for none. */
    public void setMessageClass(int messageClass) {
        mMessageClass = messageClass;
    }

    /** The validity period in days (4 unless set). */
    public void setRelativeValidityPeriod(int days) {
        mValidityDays = days;
    }

    /** Both 0: no port header. */
    public void setPorts(int srcPort, int dstPort) {
        mSrcPort = srcPort;
        mDstPort = dstPort;
        split();
    }

    public void setSmscAddress(String address, int type) {
        mSmscAddress = address;
        mSmscAddressType = type;
    }

    public void setReplyPath(boolean replyPath) {
        mReplyPath = replyPath;
    }

    public void setMaximumPartCount(int count) {
        mMaximumPartCount = count;
        split();
    }

    public void setUserData(int type, String text) {
        mUserDataType = type;
        mText = text == null ? "" : text;
        mData = null;
        if (type == kContentTypeVCard) {
            mData = mText.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        }
        split();
    }

    public void setUserData(int type, char[] chars, int length) {
        setUserData(type, new String(chars, 0, length));
    }

    public void setUserData(int type, byte[] data, int length) {
        mUserDataType = type;
        mData = new byte[length];
        System.arraycopy(data, 0, mData, 0, length);
        mText = "";
        split();
    }

    // --- sizes ---

    public List getUserDataMessageParts() {
        return mTextParts;
    }

    public boolean isUserDataTrunctated() {
        return mTruncated;
    }

    /** What one part of a concatenated message holds: septets, octets or UCS-2 characters. */
    public int getMaxBytesPerMessagePart() {
        return capacity(headerLength(true));
    }

    /** The size of the whole message in septets, octets or UCS-2 characters. */
    public int getMessageByteCount() {
        if (mAlphabet == 1) {
            return mData.length;
        }
        return mAlphabet == 0 ? septets(mText).length : mText.length();
    }

    // --- splitting ---

    private int srcPort() {
        return mSrcPort != 0 || mDstPort != 0 ? mSrcPort : defaultPort();
    }

    private int dstPort() {
        return mSrcPort != 0 || mDstPort != 0 ? mDstPort : defaultPort();
    }

    private int defaultPort() {
        return mUserDataType == kContentTypeVCard ? kPortVCard : (mUserDataType == kContentTypeRingTone ? kPortRingTone : 0);
    }

    private int headerLength(boolean concatenated) {
        int n = (srcPort() != 0 || dstPort() != 0 ? 6 : 0) + (concatenated ? 5 : 0);
        return n == 0 ? 0 : n + 1;
    }

    private int capacity(int headerOctets) {
        if (mAlphabet == 0) {
            return ((140 - headerOctets) * 8) / 7;
        }
        return mAlphabet == 1 ? 140 - headerOctets : (140 - headerOctets) / 2;
    }

    private void split() {
        mTextParts.clear();
        mDataParts.clear();
        mTruncated = false;
        int[] septets = null;
        if (mData != null) {
            mAlphabet = 1;
        } else {
            septets = septets(mText);
            mAlphabet = septets == null ? 2 : 0;
        }
        int total = mAlphabet == 0 ? septets.length : (mAlphabet == 1 ? mData.length : mText.length());
        int room = capacity(headerLength(false));
        if (total > room) {
            room = capacity(headerLength(true));
        }
        int start = 0;
        int textStart = 0;
        do {
            if (mTextParts.size() == mMaximumPartCount) {
                mTruncated = true;
                break;
            }
            int end = Math.min(total, start + room);
            if (mAlphabet == 0) {
                if (end < total && end > start && septets[end - 1] == 27) {
                    end--;
                }
                int[] part = new int[end - start];
                System.arraycopy(septets, start, part, 0, part.length);
                mDataParts.add(part);
                int chars = 0;
                for (int i = 0; i < part.length; i++) {
                    if (part[i] != 27) {
                        chars++;
                    }
                }
                mTextParts.add(mText.substring(textStart, textStart + chars));
                textStart += chars;
            } else if (mAlphabet == 1) {
                byte[] part = new byte[end - start];
                System.arraycopy(mData, start, part, 0, part.length);
                mDataParts.add(part);
                mTextParts.add(mData == null || mText.length() == 0 ? "" : mText.substring(start, end));
            } else {
                mDataParts.add(mText.substring(start, end).toCharArray());
                mTextParts.add(mText.substring(start, end));
            }
            start = end;
        } while (start < total);
    }

    /** The septets of text in the GSM alphabet (escape + septet for extension characters), or null. */
    static int[] septets(String text) {
        int[] out = new int[text.length() * 2];
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int x = c == 27 ? -1 : kGSMAlphabet.indexOf(c);
            if (x >= 0) {
                out[n++] = x;
                continue;
            }
            x = kGSMExtensionChars.indexOf(c);
            if (x < 0) {
                return null;
            }
            out[n++] = 27;
            out[n++] = kGSMExtensionSeptets.charAt(x);
        }
        int[] result = new int[n];
        System.arraycopy(out, 0, result, 0, n);
        return result;
    }

    // --- encoding ---

    /** Builds the PDUs; the SMSC is the one set, else smsc, else none (the SIM's). */
    public void encode(String smsc) {
        mEncoded.clear();
        int count = mDataParts.size();
        int reference = 0;
        if (count > 1) {
            reference = Settings.getIntValue("sms:concatenation_reference_number", 0) & 0xFF;
            Settings.setIntValue("sms:concatenation_reference_number", (reference + 1) & 0xFF);
        }
        for (int i = 0; i < count; i++) {
            StringBuffer sb = new StringBuffer();
            String address = mSmscAddress != null && mSmscAddress.length() > 0 ? mSmscAddress : smsc;
            if (address == null || address.length() == 0) {
                sb.append("00");
            } else {
                int type = mSmscAddress != null && mSmscAddress.length() > 0 && mSmscAddressType != 0
                        ? mSmscAddressType : (address.startsWith("+") ? 0x91 : 0x81);
                String digits = address.startsWith("+") ? address.substring(1) : address;
                hex(sb, 1 + (digits.length() + 1) / 2);
                hex(sb, type);
                sb.append(semiOctets(digits));
            }
            byte[] header = header(count > 1, reference, count, i + 1);
            boolean udhi = header.length > 0;
            if (mMessageTypeIndicator == kMessageTypeDeliver) {
                hex(sb, 0x04 | (udhi ? 0x40 : 0) | (mReplyPath ? 0x80 : 0) | (mStatusReportRequest ? 0x20 : 0));
                address(sb, mOriginatingAddress);
                sb.append("00");
                hex(sb, codingScheme());
                timestamp(sb, mServiceCenterTimestamp != null ? mServiceCenterTimestamp : new Date());
            } else {
                hex(sb, 0x11 | (udhi ? 0x40 : 0) | (mReplyPath ? 0x80 : 0) | (mStatusReportRequest ? 0x20 : 0));
                sb.append("00");
                address(sb, mDestinationAddress);
                sb.append("00");
                hex(sb, codingScheme());
                hex(sb, validityPeriod());
            }
            userData(sb, header, mDataParts.get(i));
            mEncoded.add(sb.toString());
        }
    }

    public List getEncodedMessageParts() {
        return mEncoded;
    }

    private byte[] header(boolean concatenated, int reference, int total, int sequence) {
        int length = headerLength(concatenated);
        byte[] h = new byte[length];
        int n = 0;
        if (length > 0) {
            h[n++] = (byte) (length - 1);
        }
        if (concatenated) {
            h[n++] = 0; h[n++] = 3; h[n++] = (byte) reference; h[n++] = (byte) total; h[n++] = (byte) sequence;
        }
        if (srcPort() != 0 || dstPort() != 0) {
            h[n++] = 5; h[n++] = 4;
            h[n++] = (byte) (dstPort() >> 8); h[n++] = (byte) dstPort();
            h[n++] = (byte) (srcPort() >> 8); h[n++] = (byte) srcPort();
        }
        return h;
    }

    private int codingScheme() {
        int dcs = mAlphabet == 0 ? 0x00 : (mAlphabet == 1 ? 0x04 : 0x08);
        if (mMessageClass >= 0 && mMessageClass <= 3) {
            dcs |= 0x10 | mMessageClass;
        }
        return dcs;
    }

    private int validityPeriod() {
        if (mValidityDays <= 30) {
            return 166 + Math.max(1, mValidityDays);
        }
        return Math.min(255, 192 + (mValidityDays + 6) / 7);
    }

    private void userData(StringBuffer sb, byte[] header, Object part) {
        if (mAlphabet == 0) {
            int[] septets = (int[]) part;
            int skip = (header.length * 8 + 6) / 7;
            int bits = (skip + septets.length) * 7;
            byte[] out = new byte[(bits + 7) / 8];
            System.arraycopy(header, 0, out, 0, header.length);
            for (int i = 0; i < septets.length; i++) {
                int bit = (skip + i) * 7;
                for (int k = 0; k < 7; k++) {
                    if ((septets[i] & (1 << k)) != 0) {
                        out[(bit + k) >> 3] |= (byte) (1 << ((bit + k) & 7));
                    }
                }
            }
            hex(sb, skip + septets.length);
            hex(sb, out);
        } else if (mAlphabet == 1) {
            byte[] data = (byte[]) part;
            hex(sb, header.length + data.length);
            hex(sb, header);
            hex(sb, data);
        } else {
            char[] chars = (char[]) part;
            hex(sb, header.length + chars.length * 2);
            hex(sb, header);
            for (int i = 0; i < chars.length; i++) {
                hex(sb, chars[i] >> 8);
                hex(sb, chars[i] & 0xFF);
            }
        }
    }

    /** Digits as swapped semi-octets (+ type 0x91, else 0x81); anything else as 7-bit (0xD0). */
    private static void address(StringBuffer sb, String address) {
        String digits = address.startsWith("+") ? address.substring(1) : address;
        boolean numeric = true;
        for (int i = 0; i < digits.length(); i++) {
            if ("0123456789*#".indexOf(digits.charAt(i)) < 0) {
                numeric = false;
            }
        }
        if (numeric) {
            hex(sb, digits.length());
            hex(sb, address.startsWith("+") ? 0x91 : 0x81);
            sb.append(semiOctets(digits));
            return;
        }
        int[] septets = septets(address);
        if (septets == null) {
            septets = new int[0];
        }
        byte[] packed = new byte[(septets.length * 7 + 7) / 8];
        for (int i = 0; i < septets.length; i++) {
            for (int k = 0; k < 7; k++) {
                if ((septets[i] & (1 << k)) != 0) {
                    packed[(i * 7 + k) >> 3] |= (byte) (1 << ((i * 7 + k) & 7));
                }
            }
        }
        hex(sb, (septets.length * 7 + 3) / 4);
        hex(sb, 0xD0);
        hex(sb, packed);
    }

    private static String semiOctets(String digits) {
        StringBuffer sb = new StringBuffer();
        String d = digits.length() % 2 == 1 ? digits + "F" : digits;
        for (int i = 0; i < d.length(); i += 2) {
            sb.append(Character.toUpperCase(d.charAt(i + 1))).append(Character.toUpperCase(d.charAt(i)));
        }
        return sb.toString();
    }

    /** The time in GMT, time zone 00. */
    private static void timestamp(StringBuffer sb, Date date) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTimeInMillis(date.getUnixTimeGMT() * 1000L);
        int[] f = { c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), 0 };
        for (int i = 0; i < f.length; i++) {
            sb.append((char) ('0' + f[i] % 10)).append((char) ('0' + f[i] / 10));
        }
    }

    private static void hex(StringBuffer sb, int value) {
        sb.append(Character.toUpperCase(Character.forDigit((value >> 4) & 0xF, 16)));
        sb.append(Character.toUpperCase(Character.forDigit(value & 0xF, 16)));
    }

    private static void hex(StringBuffer sb, byte[] data) {
        for (int i = 0; i < data.length; i++) {
            hex(sb, data[i]);
        }
    }
}
