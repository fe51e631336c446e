/*
 * Declares the SMS operations sent to the radio modem; every method except setModemErrorFormat
 * returns an SMSResponseContainer carrying a result code and any reply tokens, so callers check
 * that container instead of catching modem exceptions.
 */
package apps.sms;

interface SMSRadio
{
    public void setModemErrorFormat();
    
    public SMSResponseContainer getAvailableMessageServices();
    
    public SMSResponseContainer selectMessageService(int service);

    public SMSResponseContainer getAvailableMessageStorage();
    
    public SMSResponseContainer setPreferredMessageStorage(String mem1, String mem2, String mem3);
    
    public SMSResponseContainer setNewMessageIndication();
    
    public SMSResponseContainer disableAutoRetransmit();
    
    public SMSResponseContainer setMessageFormat();
    
    public SMSResponseContainer listSmsMessages();
    
    public SMSResponseContainer readMessageInSlot(int slot);
    
    public SMSResponseContainer deleteMessageInSlot(int slot);
    
    public SMSResponseContainer sendPDUMessage(String pdu);
    
    public SMSResponseContainer storePDUMessage(String pdu, int stat);
    
    /**
     * responseType selects how the reply is read, and tokenFormat applies only to one-line
     * replies.
     */
    public SMSResponseContainer sendSmsATCommand(String command, String prefix, String tokenFormat, int responseType);
}
