/*
 * Checks SMSPDUEncoder by setting originating and destination addresses and user data, calling
 * encode with an SMSC number, then comparing each string from getEncodedMessageParts against a
 * fixed hex PDU. Text too long for one message must come back as several parts. The multipart
 * tests set a concatenation reference number in the shared Settings store before encoding, because
 * that number is written into each part's header.
 */
package apps.sms;

import danger.parsing.SMSPDUEncoder;
import danger.system.Settings;

import java.util.List;

import junit.framework.TestCase;

public final class TEST_EncodePDU extends TestCase
{
    // tests
    
    public final void testSimpleMessage()
    {
        // encode a simple message - verify that the multipart messsage structure is not used
        SMSPDUEncoder encoder = new SMSPDUEncoder();
        encoder.setOriginatingAddress("15550104321");
        encoder.setDestinationAddress("12345551212");
        encoder.setUserData(0, "Hello, world!");
        // The SMSC number passed here opens the PDU with its digits swapped in pairs and padded
        // with F, so 12063130004 appears as 2160130300F4 after the 0781 prefix.
        encoder.encode("12063130004");
        
        List messages = encoder.getEncodedMessageParts();
        assertEquals("verifying part count", 1, messages.size());
        // The 0D just before the packed text is the user data length: 13, the character count of
        // "Hello, world!".
        assertEquals("verifying pdu", "07812160130300F411000B812143551512F20000AA0DC8329BFD6681EE6F399B1C02", (String)messages.get(0));
    }
    
    /**
     * Fixing the reference number at 10 makes the headers predictable; it shows up as 0A in each
     * part's 0500030A header.
     */
    public final void testMultipartMessage()
    {
        // set the concatenation reference number to a known value
        Settings.setIntValue("sms:concatenation_reference_number", 10);
        
        // build a very long message so that it will be split into 2 or more parts
        
        SMSPDUEncoder encoder = new SMSPDUEncoder();
        encoder.setOriginatingAddress("15550104321");
        encoder.setDestinationAddress("12345551212");
        encoder.setUserData(0, "abcdefghijklmnopqrstuvwxyz\rabcdefghijklmnopqrstuvwxyz\rabcdefghijklmnopqrstuvwxyz\rabcdefghijklmnopqrstuvwxyz\rabcdefghijklmnopqrstuvwxyz\rabcdefghijklmnopqrstuvwxyz\rabcdefghijklmnopqrstuvwxyz\rabcdefghijklmnopqrstuvwxyz");
        encoder.encode("15124444444");
       
        List messages = encoder.getEncodedMessageParts();
        // Eight 26-letter lines joined by seven carriage returns make 215 characters, which is
        // more than the 160 that fit in one 7-bit message, so the text is split into two parts.
        assertEquals("verifying part count", 2, messages.size());
        
        // The A0 length is 160 septets: 153 characters plus 7 septets for the header that marks
        // this as part 01 of 02.
        assertEquals("verifying part 1", 
            "07815121444444F451000B812143551512F20000AAA00500030A0201C2E231B96C3EA3D3EA35BBED7EC3E3F239BD6EBFE3F3FA46583C2697CD67745ABD66B7DD6F785C3EA7D7ED777C5EDF088BC7E4B2F98C4EABD7ECB6FB0D8FCBE7F4BAFD8ECFEB1B61F1985C369FD169F59ADD76BFE171F99C5EB7DFF1797D232C1E93CBE6333AAD5EB3DBEE373C2E9FD3EBF63B3EAF6F84C56372D97C46A7D56B76DBFD86C7E5", 
            (String)messages.get(0));
       
        // The remaining 62 characters plus the 7-septet header give a length of 69, written as 45.
        assertEquals("verifying part 2", 
            "07815121444444F451000B812143551512F20000AA450500030A0202E6F4BAFD8ECFEB1B61F1985C369FD169F59ADD76BFE171F99C5EB7DFF1797D232C1E93CBE6333AAD5EB3DBEE373C2E9FD3EBF63B3EAF07", 
            (String)messages.get(1));
    }
    
    public final void testUnicodeMessage()
    {
        // set the concatenation reference number to a known value
        Settings.setIntValue("sms:concatenation_reference_number", 10);
        
        // build a very long message so that it will be split into 2 or more parts
        
        SMSPDUEncoder encoder = new SMSPDUEncoder();
        encoder.setOriginatingAddress("15550104321");
        encoder.setDestinationAddress("12345551212");
        encoder.setUserData(0, "\u00c0\u00e1\u00e2\u00e4\u00e3\u00e5\u00e6\u00e7\u010d\u00e8\u00e9\u00ea\u00eb\u011b\u0393\u0394\u0398\u039b\u039e\u03a0\u03a3\u00f1\u0148\u00df\u0161\u00fd\u00ff\u017e\r\u00c0\u00e1\u00e2\u00e4\u00e3\u00e5\u00e6\u00e7\u010d\u00e8\u00e9\u00ea\u00eb\u011b\u0393\u0394\u0398\u039b\u039e\u03a0\u03a3\u00f1\u0148\u00df\u0161\u00fd\u00ff\u017e\r\u00c0\u00e1\u00e2\u00e4\u00e3\u00e5\u00e6\u00e7\u010d\u00e8\u00e9\u00ea\u00eb\u011b\u0393\u0394\u0398\u039b\u039e\u03a0\u03a3\u00f1\u0148\u00df\u0161\u00fd\u00ff\u017e\r\u00c0\u00e1\u00e2\u00e4\u00e3\u00e5\u00e6\u00e7\u010d\u00e8\u00e9\u00ea\u00eb\u011b\u0393\u0394\u0398\u039b\u039e\u03a0\u03a3\u00f1\u0148\u00df\u0161\u00fd\u00ff\u017e");
        encoder.encode("12069999999");
       
        List messages = encoder.getEncodedMessageParts();
        // Four 28-character lines plus three carriage returns make 115 characters. The first part
        // holds 67 of them: 134 bytes plus a 6-byte header gives the length 8C. The last 48
        // characters fill part 2, whose length is 66.
        assertEquals("verifying part count", 2, messages.size());
        
        assertEquals("verifying part 1", 
            "07812160999999F951000B812143551512F20008AA8C0500030A020100C000E100E200E400E300E500E600E7010D00E800E900EA00EB011B039303940398039B039E03A003A300F1014800DF016100FD00FF017E000D00C000E100E200E400E300E500E600E7010D00E800E900EA00EB011B039303940398039B039E03A003A300F1014800DF016100FD00FF017E000D00C000E100E200E400E300E500E600E7010D", 
            (String)messages.get(0));
       
        assertEquals("verifying part 2", 
            "07812160999999F951000B812143551512F20008AA660500030A020200E800E900EA00EB011B039303940398039B039E03A003A300F1014800DF016100FD00FF017E000D00C000E100E200E400E300E500E600E7010D00E800E900EA00EB011B039303940398039B039E03A003A300F1014800DF016100FD00FF017E", 
            (String)messages.get(1));
    }
    
    public final void testEmailAsDestAddress()
    {
        SMSPDUEncoder encoder = new SMSPDUEncoder();
        encoder.setOriginatingAddress("15550104321");
        // The destination here is an email address rather than a phone number, yet it still
        // encodes into one part.
        encoder.setDestinationAddress("y-alerts@yahoo.com");
        encoder.setUserData(0, "Goodbye now!");
        encoder.encode("12069999999");
        
        List messages = encoder.getEncodedMessageParts();
        assertEquals("verifying part count", 1, messages.size());
        assertEquals("verifying part 1", 
            "07812160999999F9110020D0F956985D96D3E7807C18FD7EBBC6EF360000AA0CC7F79B2CCE9741EEF73D04", 
            (String)messages.get(0));
    }
}
