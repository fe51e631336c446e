/*
 * Implements SMSRadio over the system AT driver, turning each SMS operation into a standard AT
 * command string. sendSmsATCommand sends ordinary commands and reads the reply in one of four
 * modes, while sendSmsATSendOrStoreCommand sends commands that carry a PDU payload. Both turn
 * replies and driver failures into an SMSResponseContainer: 1 on success, -1 on ERROR or +CME
 * ERROR, -2 on +CMS ERROR with a numeric code when one parses, and -3 on an ATDriverError. All
 * calls share the one driver held in mAT.
 */
package apps.sms;

import danger.system.Hardware;
import danger.system.phone.ATDriver;
import danger.system.phone.ATDriverError;
import danger.system.phone.ModemErrorResult;
import danger.util.DEBUG;

import java.util.List;

final class SMSRadioImpl
    implements SMSRadio,
               SMSCommands
{
    /**
     * Values for sendSmsATCommand's rspType; each selects a different ATDriver call, and any other
     * value throws a RuntimeException.
     */
    private final static int kResponseNone          = 0;
    private final static int kResponseOneLine       = 1;
    private final static int kResponseMultiLine     = 2;
    private final static int kResponseMultiLinePDU  = 3;
    
    // Our AT Driver
    private final ATDriver mAT = Hardware.getPhoneInterface().getSysATDriver();
    
    
    /**
     * +CMEE=2 asks for verbose error text; a driver failure is only logged, so no outcome reaches
     * the caller.
     */
    public final void setModemErrorFormat()
    {
        try
        {
            mAT.sendATCommand("+CMEE=2");
        }
        catch (ATDriverError error)
        {
            DEBUG.p("Caught ATDriverError in SMSRadio.setModemErrorFormat():" +
                    error.toString());
            error.printStackTrace();
        }
    }
    
    public final SMSResponseContainer getAvailableMessageServices() {
        SMSResponseContainer container = sendSmsATCommand("+CSMS=?", "+CSMS", "iiii", kResponseOneLine);
        return container;
    }
    
    public final SMSResponseContainer selectMessageService(int service) {
        String cmd = "+CSMS=" + service;
        SMSResponseContainer container = sendSmsATCommand(cmd, "+CSMS", "iii", kResponseOneLine);
        return container;
    }
    
    public final SMSResponseContainer getAvailableMessageStorage() {
        // With a null format the whole +CPMS reply line is kept as one raw token for the caller.
        SMSResponseContainer container = sendSmsATCommand("+CPMS=?", "+CPMS", null, kResponseOneLine);
        return container;
    }
    
    public final SMSResponseContainer setPreferredMessageStorage(String mem1, String mem2, String mem3) {
        // Builds a quoted list, e.g. SM, ME, null gives +CPMS="SM","ME"; mem1 is always written.
        StringBuffer strBuf = new StringBuffer("+CPMS=");
        
        strBuf.append('\"').append(mem1);
        if (mem2 != null)
            strBuf.append("\",\"").append(mem2);
        if (mem3 != null)
            strBuf.append("\",\"").append(mem3);
        
        strBuf.append('\"');
        
        SMSResponseContainer container = sendSmsATCommand(strBuf.toString(), "+CPMS", "iiiiii", kResponseOneLine);
        return container;
    }
    
    public final SMSResponseContainer setNewMessageIndication() {
        // kResponseNone returns only a result code, with no tokens.
        String cmd = "+CNMI=2,1,0,1,0";
        return sendSmsATCommand(cmd, null, null, kResponseNone);
    }
    
    
    public final SMSResponseContainer disableAutoRetransmit() {
        // The command's result is discarded; a new container with result 1 is returned in every
        // case.
        String cmd = "%CMGRS=0";
        sendSmsATCommand(cmd, null, null, kResponseNone);
        return new SMSResponseContainer(1);
    }
    
    public final SMSResponseContainer setMessageFormat() {
        // +CMGF=0 selects PDU mode, the format used by the list, read, send and store methods
        // here.
        String cmd = "+CMGF=0";
        return sendSmsATCommand(cmd, null, null, kResponseNone);
    }
    
    public final SMSResponseContainer listSmsMessages() {
        // Status 4 lists all stored messages; each line the driver returns becomes one token.
        String cmd = "+CMGL=4";
        return sendSmsATCommand(cmd, "+CMGL", null, kResponseMultiLinePDU);
    }
    
    public final SMSResponseContainer readMessageInSlot(int slot) {
        String cmd = "+CMGR=" + slot;
        return sendSmsATCommand(cmd, "+CMGR", null, kResponseMultiLinePDU);
    }
    
    public final SMSResponseContainer deleteMessageInSlot(int slot) {
        String cmd = "+CMGD=" + slot;
        return sendSmsATCommand(cmd, null, null, kResponseNone);
    }
    
    public final SMSResponseContainer sendPDUMessage(String pdu) {
        // The first two hex digits give the SMSC prefix length in octets; times 2 plus 2 converts
        // it to hex characters including the length byte. +CMGS wants the remaining octets, so the
        // rest is halved: a 60-character PDU starting 07 gives smscLen 16 and msgLen (60-16)/2 =
        // 22. A short or non-hex PDU throws here, outside any try.
        String ss = pdu.substring(0, 2);
        int smscLen = (Integer.parseInt(ss, 16) * 2) + 2;
        int msgLen = (pdu.length() - smscLen) / 2;
        String cmd = "+CMGS=" + msgLen;
        
        SMSDebug.Print("sendSmsATSendOrStoreCommand: " + cmd + ", " + pdu);
        return sendSmsATSendOrStoreCommand(cmd, "+CMGS", "s", pdu);
    }
    
    public final SMSResponseContainer storePDUMessage(String pdu, int msgStatus) {
        String ss = pdu.substring(0, 2);
        int smscLen = (Integer.parseInt(ss, 16) * 2) + 2;
        int msgLen = (pdu.length() - smscLen) / 2;
        
        // Same length rule as sendPDUMessage, with msgStatus appended, e.g. +CMGW=22,2.
        String cmd = "+CMGW=" + msgLen + ',' + msgStatus;
        return sendSmsATSendOrStoreCommand(cmd, "+CMGW", "i", pdu);
    }
    
    public final SMSResponseContainer sendSmsATCommand(String command, String prefixValue, String tokenFormat, int rspType) {
        SMSResponseContainer ret = null;
        
        try
        {
            switch ( rspType)
            {
                // Lines are added as tokens in order; an empty array still yields a success
                // container with no tokens.
                case kResponseMultiLinePDU:
                    String[] response = mAT.sendATCommandGetMultilinePlusPDUResponse(
                                                            command, prefixValue);

                    ret = new SMSResponseContainer( 1);
                    for (int i = 0; i < response.length; i++)
                    {
                        ret.addToken( response[i]);
                    }
                    break;

                case kResponseMultiLine:
                    String[] responseMulti = mAT.sendATCommandGetMultilineResponse(
                                                            command, prefixValue);

                    ret = new SMSResponseContainer( 1);
                    for (int i = 0; i < responseMulti.length; i++)
                    {
                        ret.addToken( responseMulti[i]);
                    }
                    break;

                case kResponseOneLine:
                    String responseSingle = mAT.sendATCommandGetResponse(
                                                            command, prefixValue);

                    ret = new SMSResponseContainer( 1);
                    // Without a format the raw line is the only token; with one, the parsed list
                    // replaces the tokens.
                    if (tokenFormat == null)
                    {
                        ret.addToken( responseSingle);
                    }
                    else
                    {
                        ret.setTokens( ATDriver.parseResponseLine(
                                                            tokenFormat, 
                                                            responseSingle));
                    }
                    break;
                
                case kResponseNone:
                    mAT.sendATCommand( command);
                    ret = new SMSResponseContainer( 1);
                    break;
                    
                default:
                    throw new RuntimeException( "undefined responseMode value");
            } // end switch
        }
        catch (ModemErrorResult er)
        {
            // The reply is parsed with format i; e.g. +CMS ERROR: 500 sets error code 500 only
            // when the first token is an Integer.
            if (er.response.startsWith( "+CMS ERROR:"))
            {
                ret = new SMSResponseContainer( -2);

                List tokens = ATDriver.parseResponseLine( "i", er.response);
                ret.setTokens( tokens);

                ret.setResult( -2);
                if (tokens != null && !tokens.isEmpty() && tokens.get (0) instanceof Integer) 
                {
                    ret.setErrorCode( (Integer)ret.getTokens().get( 0));
                }
            }
            else if (er.response.startsWith( "ERROR") ||
                     er.response.startsWith( "+CME ERROR:"))
            {
                // Any other modem error text leaves ret null, and that null is returned.
                ret = new SMSResponseContainer( -1);
            }
        }
        catch (ATDriverError er)
        {
            ret = new SMSResponseContainer( -3);
            ret.setATDriverError( er);
        }
        
        return ret;
    }
    
    private final SMSResponseContainer sendSmsATSendOrStoreCommand(String command, String prefixValue, 
                                                                   String tokenFormat, String pdu) {
        SMSResponseContainer ret = null;
        String response;

        try {
            // The driver gets the command and PDU together; a null reply gives -1, yet the null is
            // still added or parsed below.
            response = mAT.sendSMSATCommandGetResponse(command, prefixValue, pdu);

            if (response == null) {
                ret = new SMSResponseContainer(-1);
            } else {
                ret = new SMSResponseContainer(1);
            }

            if (tokenFormat == null) {
                ret.addToken(response);
            } else {
                ret.setTokens(ATDriver.parseResponseLine(tokenFormat, response));
            }

        } catch (ModemErrorResult er) {
            SMSDebug.Print("Modem Error: " + er.response);
            if (er.response.startsWith("+CMS ERROR:")) {
                List tokens;
                ret = new SMSResponseContainer(-2);
                
                // Text errors are rewritten to numeric codes before the i parse so it can yield an
                // Integer error code, e.g. network timeout becomes 332.
                if (er.response.equalsIgnoreCase("+CMS ERROR: unknown error"))
                {
                    DEBUG.p("SMS: Remapping 'unknown error' to CMS ERROR 500");
                    er.response = "+CMS ERROR: 500";
                }
                else
                if (er.response.equalsIgnoreCase("+CMS ERROR: network timeout"))
                {
                    DEBUG.p("SMS: Remapping 'network timeout' to CMS ERROR 332");
                    er.response = "+CMS ERROR: 332";
                }
                
                tokens = ATDriver.parseResponseLine("i", er.response);
                ret.setTokens(tokens);
                ret.setResult(-2);
                if (tokens != null && !tokens.isEmpty() && tokens.get(0) instanceof Integer) {
                    ret.setErrorCode( (Integer)ret.getTokens().get( 0));
                }
                
                // other error has no numeric mapping, so after the i parse its tokens are replaced
                // by an s parse of the text.
                if (er.response.equals("+CMS ERROR: other error")) {
                    tokens = ATDriver.parseResponseLine("s", er.response);
                    ret.setTokens(tokens);
                }
                
            } else if (er.response.startsWith("ERROR") || er.response.startsWith("+CME ERROR:")) {
                ret = new SMSResponseContainer(-1);
            }
        } catch (ATDriverError er) {
            SMSDebug.Print("ATDriver Error: " + er.getMessage());
            ret = new SMSResponseContainer(-3);
            ret.setATDriverError(er);
        } catch (Exception e) {
            SMSDebug.Print("sendSmsATSendOrStoreCommand Exception " + e.getMessage());
            ret = new SMSResponseContainer(-1);
        }

        return ret;
    }
}
