// Stand-in for the host platform: decodes one SMS PDU as the modem hands it over (hex, SMSC
// address first) after GSM 03.40: SMS-DELIVER, SMS-SUBMIT and SMS-STATUS-REPORT, 7-bit (with the
// fill bits after a user data header), 8-bit and UCS-2 user data, concatenation and port headers,
// alphanumeric addresses, the CPHS voicemail indication and email gateway texts. The storage slot,
// status and date the caller sets are kept through parse().
package danger.parsing;

import danger.internal.Date;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The constructor only keeps the trimmed hex, so every getter returns its initial value until
 * parse() runs; parse() converts the hex to bytes and reads them front to back through octet(),
 * which returns 0 once past the end. The low two bits of the first octet choose the deliver,
 * submit or status-report branch, with 3 read as deliver, and each branch fills the address,
 * coding-scheme and timestamp fields before userData() decodes the body, reading the header
 * elements first when bit 0x40 is set. A date given through setDate before parse() is kept over
 * the PDU's timestamp. The coding scheme decides how the body becomes mUserData: septets through
 * decodeSeptets, UCS-2 as big-endian character pairs, vCard port data as ISO-8859-1 text, and
 * other 8-bit data as lowercase hex. The discard flag is raised by the CPHS check, by the 0xC0
 * message-waiting group and by destination port 2948.
 */
public class SMSPDUParser implements SMSParserConstants {
    private final String mHex;
    private byte[] mPdu;
    private int mPos;

    private String mSmscAddress = "";
    private int mSmscAddressType;
    private int mMessageType;
    private boolean mMoreMessagesToSend;
    private boolean mReplyPath;
    private int mMessageReference;
    private String mOriginatingAddress = "";
    private int mOriginatingAddressType;
    private String mDestinationAddress = "";
    private int mDestinationAddressType;
    private int mProtocolIdentifier;
    private int mDataCodingGroup;
    private int mEncodingAlphabet;
    private int mMessageClass = 4;
    private int mMessageWaitingActivation = -1;
    private boolean mDiscard;
    private int mStatus;
    private Date mDate;
    private int mConcatReference = -1;
    private int mConcatSequence;
    private int mConcatTotal = -1;
    private int mDestinationPort = -1;
    private int mOriginatorPort;
    private String mUserData = "";
    private String mEmailOriginatingAddress;
    private int mStorageLocation;
    private int mStorageSlot = -1;
    private int mMessageStat = -1;

    public SMSPDUParser(String hex) {
        mHex = hex == null ? "" : hex.trim();
    }

    public void setStorageInfo(int location, int slot) {
        mStorageLocation = location;
        mStorageSlot = slot;
    }

    public void setMessageStat(int stat) {
        mMessageStat = stat;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public void parse() {
        mPdu = hexToBytes(mHex);
        mPos = 0;
        int smscLength = octet();
        if (smscLength > 0) {
            mSmscAddressType = octet();
            mSmscAddress = semiOctets(smscLength - 1, (smscLength - 1) * 2);
        }
        int first = octet();
        mMessageType = (first & 3) == 3 ? 0 : first & 3;
        boolean udhi = (first & 0x40) != 0;
        mReplyPath = (first & 0x80) != 0;
        if (mMessageType == 0) {
            mMoreMessagesToSend = (first & 4) == 0;
            int[] type = new int[2];
            mOriginatingAddress = address(type);
            mOriginatingAddressType = (type[0] >> 4) & 7;
            checkCPHS(type[0], type[1]);
            mProtocolIdentifier = octet();
            codingScheme(octet());
            Date date = timestamp();
            if (mDate == null) {
                mDate = date;
            }
            userData(udhi);
        } else if (mMessageType == 1) {
            int validityFormat = (first >> 3) & 3;
            mMessageReference = octet();
            int[] type = new int[2];
            mDestinationAddress = address(type);
            mDestinationAddressType = (type[0] >> 4) & 7;
            mProtocolIdentifier = octet();
            codingScheme(octet());
            mPos += validityFormat == 2 ? 1 : (validityFormat == 0 ? 0 : 7);
            userData(udhi);
        } else {
            mMessageReference = octet();
            int[] type = new int[2];
            mDestinationAddress = address(type);
            mDestinationAddressType = (type[0] >> 4) & 7;
            timestamp();
            Date discharged = timestamp();
            if (mDate == null) {
                mDate = discharged;
            }
            mStatus = octet();
            if (mPos < mPdu.length) {
                int indicator = octet();
                if ((indicator & 1) != 0) {
                    mProtocolIdentifier = octet();
                }
                if ((indicator & 2) != 0) {
                    codingScheme(octet());
                }
                if ((indicator & 4) != 0) {
                    userData(udhi);
                }
            }
        }
        mEmailOriginatingAddress = parseUserDataAsEmailGatewayFormat(mUserData);
    }

    // --- fields ---

    private int octet() {
        return mPos < mPdu.length ? mPdu[mPos++] & 0xFF : 0;
    }

    /** count octets of swapped semi-octets, the first digits of them. */
    private String semiOctets(int count, int digits) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; i++) {
            int b = octet();
            sb.append(digit(b & 0x0F));
            sb.append(digit(b >> 4));
        }
        String s = sb.toString();
        int end = Math.min(digits, s.length());
        while (end > 0 && s.charAt(end - 1) == 'F') {
            end--;
        }
        return s.substring(0, end);
    }

    private static char digit(int d) {
        return "0123456789*#abcF".charAt(d);
    }

    /** An address; type gets its type octet and its length. */
    private String address(int[] type) {
        int length = octet();
        type[0] = octet();
        type[1] = length;
        int octets = (length + 1) / 2;
        if (((type[0] >> 4) & 7) == 5) {
            byte[] packed = new byte[octets];
            System.arraycopy(mPdu, mPos, packed, 0, Math.min(octets, mPdu.length - mPos));
            mPos += octets;
            return decodeSeptets(packed, 0, length * 4 / 7);
        }
        return semiOctets(octets, length);
    }

    /** CPHS voicemail indication: a 4-semi-octet alphanumeric sender of octets 0x10/0x11, 0x00. */
    private void checkCPHS(int type, int length) {
        int start = mPos - 2;
        if (((type >> 4) & 7) == 5 && length == 4
                && (mPdu[start] & 0xFE) == 0x10 && (mPdu[start + 1] & 0x7E) == 0) {
            mMessageWaitingActivation = mPdu[start] & 1;
            mDataCodingGroup = 2;
            mDiscard = true;
        }
    }

    private void codingScheme(int dcs) {
        int group = dcs & 0xF0;
        if ((dcs & 0x80) == 0) {
            mEncodingAlphabet = (dcs >> 2) & 3;
            if ((dcs & 0x10) != 0) {
                mMessageClass = dcs & 3;
            }
            if (mDataCodingGroup != 2) {
                mDataCodingGroup = (dcs & 0x40) == 0 ? 0 : 1;
            }
        } else if (group == 0xC0 || group == 0xD0 || group == 0xE0) {
            mEncodingAlphabet = group == 0xE0 ? 2 : 0;
            mDataCodingGroup = 2;
            mMessageWaitingActivation = (dcs >> 3) & 1;
            mDiscard = mDiscard || group == 0xC0;
        } else if (group == 0xF0) {
            mEncodingAlphabet = (dcs & 4) == 0 ? 0 : 1;
            mMessageClass = dcs & 3;
            mDataCodingGroup = 3;
        } else {
            mDataCodingGroup = 4;
        }
    }

    private Date timestamp() {
        if (mPos + 7 > mPdu.length) {
            mPos += 7;
            return null;
        }
        int[] f = new int[6];
        for (int i = 0; i < 6; i++) {
            int b = octet();
            f[i] = (b & 0x0F) * 10 + (b >> 4);
        }
        int tz = octet();
        int quarters = (tz & 0x07) * 10 + (tz >> 4);
        if ((tz & 0x08) != 0) {
            quarters = -quarters;
        }
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.clear();
        c.set(f[0] < 70 ? 2000 + f[0] : 1900 + f[0], f[1] - 1, f[2], f[3], f[4], f[5]);
        return new Date((int) (c.getTimeInMillis() / 1000) - quarters * 15 * 60);
    }

    private void userData(boolean udhi) {
        int length = octet();
        int start = mPos;
        int headerOctets = 0;
        if (udhi) {
            headerOctets = (mPdu[start] & 0xFF) + 1;
            header(start + 1, start + headerOctets);
        }
        if (mEncodingAlphabet == 0) {
            int skip = (headerOctets * 8 + 6) / 7;
            mUserData = decodeSeptets(mPdu, start * 8 + skip * 7, length - skip);
            return;
        }
        int end = Math.min(mPdu.length, start + length);
        int from = Math.min(end, start + headerOctets);
        if (mEncodingAlphabet == 2) {
            StringBuffer sb = new StringBuffer();
            for (int i = from; i + 1 < end; i += 2) {
                sb.append((char) (((mPdu[i] & 0xFF) << 8) | (mPdu[i + 1] & 0xFF)));
            }
            mUserData = sb.toString();
        } else if (getUserDataContentType() == kContentTypeVCard) {
            mUserData = new String(mPdu, from, end - from, java.nio.charset.StandardCharsets.ISO_8859_1);
        } else {
            StringBuffer sb = new StringBuffer();
            for (int i = from; i < end; i++) {
                sb.append(Character.forDigit((mPdu[i] >> 4) & 0xF, 16)).append(Character.forDigit(mPdu[i] & 0xF, 16));
            }
            mUserData = sb.toString();
        }
    }

    /** The information elements of the user data header between from and end. */
    private void header(int from, int end) {
        int i = from;
        while (i + 1 < end) {
            int id = mPdu[i] & 0xFF;
            int len = mPdu[i + 1] & 0xFF;
            int v = i + 2;
            if (id == 0x00 && len == 3) {
                mConcatReference = mPdu[v] & 0xFF;
                mConcatTotal = mPdu[v + 1] & 0xFF;
                mConcatSequence = mPdu[v + 2] & 0xFF;
            } else if (id == 0x08 && len == 4) {
                mConcatReference = ((mPdu[v] & 0xFF) << 8) | (mPdu[v + 1] & 0xFF);
                mConcatTotal = mPdu[v + 2] & 0xFF;
                mConcatSequence = mPdu[v + 3] & 0xFF;
            } else if (id == 0x04 && len == 2) {
                mDestinationPort = mPdu[v] & 0xFF;
                mOriginatorPort = mPdu[v + 1] & 0xFF;
            } else if (id == 0x05 && len == 4) {
                mDestinationPort = ((mPdu[v] & 0xFF) << 8) | (mPdu[v + 1] & 0xFF);
                mOriginatorPort = ((mPdu[v + 2] & 0xFF) << 8) | (mPdu[v + 3] & 0xFF);
            }
            i = v + len;
        }
        if (mDestinationPort == 2948) {
            // a WAP push is for the push client, not the inbox
            mDiscard = true;
        }
    }

    // --- the GSM 7-bit alphabet ---

    /** count septets starting at bit offset bit of data, as text. */
    static String decodeSeptets(byte[] data, int bit, int count) {
        StringBuffer sb = new StringBuffer();
        boolean escape = false;
        for (int n = 0; n < count; n++, bit += 7) {
            int septet = 0;
            for (int k = 0; k < 7; k++) {
                int b = bit + k;
                if ((b >> 3) < data.length && (data[b >> 3] & (1 << (b & 7))) != 0) {
                    septet |= 1 << k;
                }
            }
            if (escape) {
                int x = kGSMExtensionSeptets.indexOf((char) septet);
                sb.append(x < 0 ? ' ' : kGSMExtensionChars.charAt(x));
                escape = false;
            } else if (septet == 27) {
                escape = true;
            } else {
                sb.append(kGSMAlphabet.charAt(septet));
            }
        }
        return sb.toString();
    }

    static byte[] hexToBytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /**
     * The sender of a text that an email gateway relayed ("address /subject /body" or
     * "address body"): its first word when that holds an '@', else null.
     */
    public static String parseUserDataAsEmailGatewayFormat(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        int end = 0;
        while (end < t.length() && t.charAt(end) != ' ' && t.charAt(end) != '/') {
            end++;
        }
        String word = t.substring(0, end);
        int at = word.indexOf('@');
        return at > 0 && at < word.length() - 1 ? word : null;
    }

    // --- results ---

    public String getSmscAddress() { return mSmscAddress; }
    public int getSmscAddressType() { return mSmscAddressType; }
    public int getMessageType() { return mMessageType; }
    public boolean getMoreMessagesToSend() { return mMoreMessagesToSend; }
    public int getMessageReference() { return mMessageReference; }
    public String getOriginatingAddress() { return mOriginatingAddress; }
    public int getOriginatingAddressType() { return mOriginatingAddressType; }
    public String getDestinationAddress() { return mDestinationAddress; }
    public int getDestinationAddressType() { return mDestinationAddressType; }
    public boolean isReplyPathSet() { return mReplyPath; }
    public int getDataCodingGroup() { return mDataCodingGroup; }
    public int getEncodingAlphabet() { return mEncodingAlphabet; }
    public int getMessageClass() { return mMessageClass; }
    public int getMessageWaitingActivation() { return mMessageWaitingActivation; }
    public boolean shouldDiscardMessage() { return mDiscard; }
    public int getStatus() { return mStatus; }
    public Date getDate() { return mDate; }
    public boolean isConcatenatedMessage() { return mConcatReference != -1; }
    public int getConcatenationReferenceNumber() { return mConcatReference; }
    public int getConcatenationSequenceNumber() { return mConcatSequence; }
    public int getTotalConcatenationPartCount() { return mConcatTotal; }
    public int getDestinationPort() { return mDestinationPort; }
    public int getOriginatorPort() { return mOriginatorPort; }
    public String getUserData() { return mUserData; }
    public String getEmailOriginatingAddress() { return mEmailOriginatingAddress; }
    public int getStorageLocation() { return mStorageLocation; }
    public int getStorageSlot() { return mStorageSlot; }
    public int getMessageStat() { return mMessageStat; }

    /** Telematic interworking identifiers (bits 7-6 clear, bit 5 set) give their device type. */
    public int getProtocolIdentifier() {
        if ((mProtocolIdentifier & 0xE0) == 0x20) {
            return mProtocolIdentifier & 0x1F;
        }
        return mProtocolIdentifier;
    }

    /** What the user data holds, from the application port it is addressed to. */
    public int getUserDataContentType() {
        switch (mDestinationPort) {
        case kPortWAPPush:
            return kContentTypeWAPPush;
        case kPortRingTone:
            return kContentTypeRingTone;
        case kPortVCard:
            return kContentTypeVCard;
        default:
            return kContentTypeText;
        }
    }
}
