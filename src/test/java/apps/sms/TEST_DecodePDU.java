/*
 * Checks the SMS PDU parser against fixed hex-encoded messages. testPDUStrings passes each message
 * with its expected field values to verifyMessage. verifyMessage builds a parser, runs parse() and
 * compares every getter with its expectation through JUnit asserts, so the first mismatch stops
 * the test and names the field. The cases cover plain text, multi-part messages with and without a
 * concatenation header, a port pair with binary content, and non-ASCII text. escapeUnicodeString
 * renders any string as printable ASCII, escaping the remaining characters as hex codes.
 */
package apps.sms;

import danger.parsing.SMSPDUParser;
import danger.parsing.SMSParserConstants;

import junit.framework.TestCase;

public final class TEST_DecodePDU extends TestCase implements SMSParserConstants {
    /**
     * Keeps characters from space to tilde as they are and writes every other character as a
     * backslash, the letter u and four uppercase hex digits. Example: character 0x394 gives hex
     * "394", the loop pads one '0', and the output ends in "0394". A newline (hex "a") ends in
     * "000A".
     */
    static final String escapeUnicodeString(final String str) {
        final int length = str.length();
        // Length plus 10 is only a starting capacity; the buffer grows when several six-character
        // escapes are appended.
        final StringBuffer sb = new StringBuffer(length + 10);
        for (int i = 0; i < length; ++i) {
            final char ch = str.charAt(i);
            if (ch >= ' ' && ch <= '~') {
                sb.append(ch);
            }
            else {
                sb.append("\\u");
                final String hex = Integer.toHexString(str.charAt(i) & '\uffff');
                // toHexString of a char value gives one to four digits, and this loop pads the
                // count up to exactly four.
                for (int j = 0; j < 4 - hex.length(); ++j) {
                    sb.append('0');
                }
                sb.append(hex.toUpperCase());
            }
        }
        return new String(sb);
    }
    
    /**
     * Each call passes one PDU followed by the expected values, in the parameter order of
     * verifyMessage. Cases without a concatenation header expect reference -1, sequence 0 and part
     * count -1. Cases without ports expect destination port -1, originator port 0 and data type 0,
     * as in the first call.
     */
    public final void testPDUStrings() {
        this.verifyMessage("07912160130300F4040B912160550501F00000308022519152009CC9F1DB3D0785E565D01CFDBEBB41F437888E2E83D865331DF43683DAE5F93C7C2ECF41F43728ED26A7C7617A19943683F2EF3A081DB69741F2329C9D2E9341F437E82D0799DFF27B584E2E93416150BB3C9F87CF651728E90685C9E4343DFD76B340F272980CB2CF5DA0BA5B5E0E9341EDF27C1E3E97E7A0B0BC0C22A7CDE6B2BCECA6A7C3F432D905", "12063130004", 145, 0, false, 0, "12065550100", 1, 0, 4, false, -1, false, -1, 0, -1, -1, 0, 0, "Icons are shown to the left of messages to indicate if you have replied to or forwarded a message. In addition, read vs. unread messages are differentiated.");
        // Expects message-waiting value 0 with discard true, unlike the -1 and false of plain
        // text. The same pair recurs further down, and one later case expects a waiting value of
        // 1.
        this.verifyMessage("07912160130310F20404D0100041005011403143132B0120", "12063130012", 145, 0, false, 0, "\u0394@", 5, 65, 4, true, 0, false, -1, 0, -1, -1, 0, 0, " ");
        // With ports 2948 and 9200 set, the expected user data type is 9 and the payload comes
        // back as a lowercase hex string, not as decoded text.
        this.verifyMessage("07916164260220F0440B912160550501F000F55011514123552B240605040B8423F08A0601B002066A008509037761702E676F6F676C652E636F6000010203", "16466220020", 145, 0, false, 0, "12065550100", 1, 0, 1, true, -1, false, -1, 0, -1, 2948, 9200, 9, "8a0601b002066a008509037761702e676f6f676c652e636f6000010203");
        // This call and the next are the two parts of one concatenated message: reference 86, part
        // count 2, sequence 1 then 2. Only the first expects the more-messages flag, and each part
        // is checked on its own parser.
        this.verifyMessage("07916164260220F040048123123B045011610175532B8C0B05040B8423F000035602017606226170706C69636174696F6E2F766E642E7761702E60000102030405060708090A0B0C0D0E0F101112131415161718191A1B1C1D1E1F202122232425262728292A2B2C2D2E2F303132333435363738393A3B3C3D3E3F404142434445464748494A4B4C4D4E4F505152535455565758595A5B5C5D5E5F6061626364656667", "16466220020", 145, 0, true, 0, "3221", 0, 27, 4, true, -1, true, 86, 1, 2, 2948, 9200, 9, "7606226170706c69636174696f6e2f766e642e7761702e60000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f202122232425262728292a2b2c2d2e2f303132333435363738393a3b3c3d3e3f404142434445464748494a4b4c4d4e4f505152535455565758595a5b5c5d5e5f6061626364656667");
        this.verifyMessage("07916164260220F044048123123B045011610175632B230B05040B8423F000035602023F6D6573736167652D69643D3133343836353431303000", "16466220020", 145, 0, false, 0, "3221", 0, 27, 4, true, -1, true, 86, 2, 2, 2948, 9200, 9, "3f6d6573736167652d69643d3133343836353431303000");
        this.verifyMessage("07912160130310F20404D0100041005040213004938A0120", "12063130012", 145, 0, false, 0, "\u0394@", 5, 65, 4, true, 0, false, -1, 0, -1, -1, 0, 0, " ");
        this.verifyMessage("07916164260220F004038105F100035011322235042B25F57959EE7287DB65403B9C66BBCAF8701BCE2E835ED3BA585D1ED3412FE19B9C07", "16466220020", 145, 0, false, 0, "501", 0, 0, 4, false, -1, false, -1, 0, -1, -1, 0, 0, "user.name@mail.example /Subject /Body");
        this.verifyMessage("07912160130310F204038105F200035011322235152B1CF57959EE7287DB65403B9C66BBCAF8701BCE2E835EC237390F", "12063130012", 145, 0, false, 0, "502", 0, 0, 4, false, -1, false, -1, 0, -1, -1, 0, 0, "user.name@mail.example /Body");
        this.verifyMessage("07916164260220F004038105F300035011322275212B29F57959EE7287DB65403B9C66BBCAF8701BCE2E835ED3BA585D1ED34132D04BF826E74132", "16466220020", 145, 0, false, 0, "503", 0, 0, 4, false, -1, false, -1, 0, -1, -1, 0, 0, "user.name@mail.example /Subject 2 /Body 2");
        this.verifyMessage("07912160130310F204038105F400035011322275522B1EF57959EE7287DB65403B9C66BBCAF8701BCE2E835EC237390F9201", "12063130012", 145, 0, false, 0, "504", 0, 0, 4, false, -1, false, -1, 0, -1, -1, 0, 0, "user.name@mail.example /Body 2");
        this.verifyMessage("07916164260220F00404D0110041005011721123612B0120", "16466220020", 145, 0, false, 0, "_@", 5, 65, 4, true, 1, false, -1, 0, -1, -1, 0, 0, " ");
        this.verifyMessage("07916164260220F0040B916105550501F200085011726195722B3800C000E100E200E400E300E500E600E7010D00E800E900EA00EB011B039303940398039B039E03A003A300F1014800DF016100FD00FF017E", "16466220020", 145, 0, false, 0, "16505550102", 1, 0, 4, false, -1, false, -1, 0, -1, -1, 0, 0, "\u00c0\u00e1\u00e2\u00e4\u00e3\u00e5\u00e6\u00e7\u010d\u00e8\u00e9\u00ea\u00eb\u011b\u0393\u0394\u0398\u039b\u039e\u03a0\u03a3\u00f1\u0148\u00df\u0161\u00fd\u00ff\u017e");
        // A lone second part: sequence 2 of 2 under reference 26 is decoded without its first
        // part.
        this.verifyMessage("07916164260220F0440B912160550501F100005050504143718A0F0500031A0202C865F3199D560701", "16466220020", 145, 0, false, 0, "12065550101", 1, 0, 4, false, -1, true, 26, 2, 2, -1, 0, 0, "defghijA");
        // Expects message type 1, so verifyMessage checks the destination-address getters instead
        // of the originating ones. The expected address here is empty and the message reference is
        // 255.
        this.verifyMessage("07912190092410F051FF00810000FF342311210AFFFFB08D9999881183C1C663EC37899188918DB1866183C183C183C18181FFFF0032ED6EE7DDEE70BB0C", "12099042010", 145, 1, false, 255, "", 0, 0, 4, false, -1, false, -1, 0, -1, -1, 0, 0, "Hinmynname");
        // Second concatenated pair, reference 14. The first part's text stops mid-sequence and the
        // second resumes there, so each part is verified separately, not joined.
        this.verifyMessage("07912160130310F2440B916105550501F200085011038104442B8C0500030E020100C000E100E200E400E300E500E600E7010D00E800E900EA00EB011B039303940398039B039E03A003A300F1014800DF016100FD00FF017E000D00C000E100E200E400E300E500E600E7010D00E800E900EA00EB011B039303940398039B039E03A003A300F1014800DF016100FD00FF017E000D00C000E100E200E400E300E500E600E7010D", "12063130012", 145, 0, false, 0, "16505550102", 1, 0, 4, false, -1, true, 14, 1, 2, -1, 0, 0, "\u00c0\u00e1\u00e2\u00e4\u00e3\u00e5\u00e6\u00e7\u010d\u00e8\u00e9\u00ea\u00eb\u011b\u0393\u0394\u0398\u039b\u039e\u03a0\u03a3\u00f1\u0148\u00df\u0161\u00fd\u00ff\u017e\r\u00c0\u00e1\u00e2\u00e4\u00e3\u00e5\u00e6\u00e7\u010d\u00e8\u00e9\u00ea\u00eb\u011b\u0393\u0394\u0398\u039b\u039e\u03a0\u03a3\u00f1\u0148\u00df\u0161\u00fd\u00ff\u017e\r\u00c0\u00e1\u00e2\u00e4\u00e3\u00e5\u00e6\u00e7\u010d");
        this.verifyMessage("07912160130310F2440B916105550501F200085011038104352B660500030E020200E800E900EA00EB011B039303940398039B039E03A003A300F1014800DF016100FD00FF017E000D00C000E100E200E400E300E500E600E7010D00E800E900EA00EB011B039303940398039B039E03A003A300F1014800DF016100FD00FF017E", "12063130012", 145, 0, false, 0, "16505550102", 1, 0, 4, false, -1, true, 14, 2, 2, -1, 0, 0, "\u00e8\u00e9\u00ea\u00eb\u011b\u0393\u0394\u0398\u039b\u039e\u03a0\u03a3\u00f1\u0148\u00df\u0161\u00fd\u00ff\u017e\r\u00c0\u00e1\u00e2\u00e4\u00e3\u00e5\u00e6\u00e7\u010d\u00e8\u00e9\u00ea\u00eb\u011b\u0393\u0394\u0398\u039b\u039e\u03a0\u03a3\u00f1\u0148\u00df\u0161\u00fd\u00ff\u017e");
        // Third pair, reference 30. The second part's digit run continues where the first part's
        // text ends.
        this.verifyMessage("07912160130310F2440B914140550501F300005021205135652BA00500031E020162B219AD66BBE172B0986C46ABD96EB81C2C269BD16AB61B2E078BC966B49AED86CBC162B219AD66BBE172B0986C46ABD96EB81C2C269BD16AB61B2E078BC966B49AED86CBC162B219AD66BBE172B0986C46ABD96EB81C2C269BD16AB61B2E078BC966B49AED86CBC162B219AD66BBE172B0986C46ABD96EB81C2C269BD16AB61B2E078BC966", "12063130012", 145, 0, false, 0, "14045550103", 1, 0, 4, false, -1, true, 30, 1, 2, -1, 0, 0, "123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123");
        this.verifyMessage("07912160130310F2440B914140550501F300005021205145402B0F0500031E02026835DB0D9783C500", "12063130012", 145, 0, false, 0, "14045550103", 1, 0, 4, false, -1, true, 30, 2, 2, -1, 0, 0, "45678901");
        // These three calls carry consecutive pieces of one long text without a concatenation
        // header. Each expects isConcat false and its own fragment, and only the middle one
        // expects the more-messages flag set.
        this.verifyMessage("07916164260220F0040B916171550501F400036030819160312B99D972798E06D1D1657919949E83DC6FD03D9C07A541F7779D4D06A9EB733A889E87974174741914AFA7C76B9058FEBEBB41E6371EF49683C8EF33E82D07DDD1617AD95E9683E8E83B085D66B341693AE81E9EBB40202A3A4C07A5E720757D4E078541F7F09C5E06BDCDA0FB5B4E9E83C26E32280D1A87DDEE371D1416A7C96590380F0A83EE61", "16466220020", 145, 0, false, 0, "16175550104", 1, 0, 4, false, -1, false, -1, 0, -1, -1, 0, 0, "Yeesh there is no way i would just type the quick brown fox or dog or whatever thw hell it was.  That is just a waste of words and i cannot abide by a wa");
        this.verifyMessage("07916164260220F0000B916171550501F400036030819160912B98737A19F43683EE6F3979EE02819C6F501AE42E97C920FA1B644EBBC9A07639EC4EBBCFE63A1BF47697E720FA1B340FE75D2050B31C76A7DD67739D0DCA97E9A0B2BC4E4ED3CB2E10A8D84EB3F320727ABC4EBBE76F37081D2683E8E8301D5496D7C9697AFAED06D1D169F719447EDFDD2078980EA2A3D3EE35E86D06A5E920F41B5E06A5E7", "16466220020", 145, 0, true, 0, "16175550104", 1, 0, 4, false, -1, false, -1, 0, -1, -1, 0, 0, "ste of words.  No i need to find meaningful ones to say.  Meaningful yet erudite.  Emily dickinson had that erudition thing down pat think of it hope is");
        this.verifyMessage("07916164260220F0040B916171550501F400036030819160422B3B61101D9D769F41F7341D0D3297C37474593E7781404950BB1C76B340F27298CDCEBB4020E4FB0E3ACBCB613A283D07D1D161FA0F", "16466220020", 145, 0, false, 0, "16175550104", 1, 0, 4, false, -1, false, -1, 0, -1, -1, 0, 0, "a thing with feathers.  I mean, really.  How great is that?");
    }
    
    /**
     * Compares address and addressType with the originating-address getters when the parsed
     * message type is 0, and with the destination-address getters otherwise.
     */
    private final void verifyMessage(final String pdu, final String smscAddr, final int smscAddrType, final int msgType, final boolean moreMsgs, final int msgRef, final String address, final int addressType, final int pid, final int msgClass, final boolean discardMsg, final int msgWaiting, final boolean isConcat, final int concatRefNumber, final int concatSeqNumber, final int concatPartCount, final int destPort, final int origPort, final int userDataType, final String userData) {
        // A fresh parser per PDU keeps state from carrying between cases, and parse() runs before
        // any getter is read.
        final SMSPDUParser smsPDUParser = new SMSPDUParser(pdu);
        smsPDUParser.parse();
        assertEquals("verify SMSC address", smscAddr, smsPDUParser.getSmscAddress());
        assertEquals("verify SMSC address type", smscAddrType, smsPDUParser.getSmscAddressType());
        assertEquals("verify message type", msgType, smsPDUParser.getMessageType());
        assertEquals("verify MMS flag", moreMsgs, smsPDUParser.getMoreMessagesToSend());
        assertEquals("verify msg reference", msgRef, smsPDUParser.getMessageReference());
        // Branches on the parsed type, not the expected msgType. A wrong type has already failed
        // at the message-type assert above, so the address checks never run against the wrong
        // getters.
        if (smsPDUParser.getMessageType() == 0) {
            assertEquals("verify orig. address", address, smsPDUParser.getOriginatingAddress());
            assertEquals("verify orig. address type", addressType, smsPDUParser.getOriginatingAddressType());
        }
        else {
            assertEquals("verify dest. address", address, smsPDUParser.getDestinationAddress());
            assertEquals("verify dest. address type", addressType, smsPDUParser.getDestinationAddressType());
        }
        assertEquals("verify PID", pid, smsPDUParser.getProtocolIdentifier());
        assertEquals("verify msg class", msgClass, smsPDUParser.getMessageClass());
        assertEquals("verify discard msg", discardMsg, smsPDUParser.shouldDiscardMessage());
        assertEquals("verify msg waiting ind.", msgWaiting, smsPDUParser.getMessageWaitingActivation());
        assertEquals("verify is concat", isConcat, smsPDUParser.isConcatenatedMessage());
        assertEquals("verify concat ref #", concatRefNumber, smsPDUParser.getConcatenationReferenceNumber());
        assertEquals("verify concat seq #", concatSeqNumber, smsPDUParser.getConcatenationSequenceNumber());
        assertEquals("verify concat part count", concatPartCount, smsPDUParser.getTotalConcatenationPartCount());
        assertEquals("verify dest port", destPort, smsPDUParser.getDestinationPort());
        assertEquals("verify orig port", origPort, smsPDUParser.getOriginatorPort());
        assertEquals("verify user data type", userDataType, smsPDUParser.getUserDataContentType());
        assertEquals("verify user data", userData, smsPDUParser.getUserData());
    }
}
