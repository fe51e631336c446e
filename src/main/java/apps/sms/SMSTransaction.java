/*
 * Collects the settings for one outgoing SMS send: recipients, user data with its separate type
 * code, delivery-report and reply requests, message class, validity period, port pair, mode,
 * progress dialog and a message reference id. Callers fill it through the setters and read it back
 * through the getters. The one piece of behaviour is completed(), which marks the reference
 * message through the folder manager when one was set. The constructor seeds defaults, so an
 * untouched instance can be read at once.
 */
package apps.sms;

import danger.parsing.SMSParserConstants;

import java.util.Vector;

final class SMSTransaction implements SMSCommands, SMSParserConstants {
    /**
     * Sets the reference id to -1. The constructor starts from this value, and
     * getMessageReferenceID returns it until setMessageReferenceID stores another.
     */
    private final void resetMessageRefId() {
        this.mMessageRefId = -1;
    }

    public final void completed() {
        // Without a reference message there is nothing to flag, so the call does nothing.
        // Otherwise the flag from setReferenceFlag (0 if it was never set) is switched on for that
        // message.
        if (this.mReferenceMessage != null) {
            SMS.getFolderManager().setFlagOnMessage(this.mReferenceFlag, true, this.mReferenceMessage);
        }
    }

    public final void addRecipient(final String recipient) {
        this.mRecipients.addElement(recipient);
    }

    /**
     * Returns the live vector, not a copy, so elements the caller adds also become recipients of
     * this transaction.
     */
    public final Vector getRecipients() {
        return this.mRecipients;
    }

    public final boolean getRequestDeliveryReport() {
        return this.mRequestDeliveryReport;
    }

    public final void setRequestDeliveryReport(final boolean mRequestDeliveryReport) {
        this.mRequestDeliveryReport = mRequestDeliveryReport;
    }

    public final boolean getRequestReply() {
        return this.mRequestReply;
    }

    public final void setRequestReply(final boolean mRequestReply) {
        this.mRequestReply = mRequestReply;
    }

    public final int getMessageClass() {
        return this.mMessageClass;
    }

    public final void setMessageClass(final int mMessageClass) {
        this.mMessageClass = mMessageClass;
    }

    public final SMSProgressDialog getProgressDialog() {
        return this.mProgressDialog;
    }

    public final void setProgressDialog(final SMSProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }

    public final void setUserData(final String mUserData) {
        this.mUserData = mUserData;
    }

    public final void setUserData(final byte[] mUserData) {
        this.mUserData = mUserData;
    }

    /**
     * Returns whichever String or byte[] was stored last (an empty String by default), so callers
     * must check the type before casting. Neither setter changes the int kept by setUserDataType.
     */
    public final Object getUserData() {
        return this.mUserData;
    }

    public final void setUserDataType(final int mUserDataType) {
        this.mUserDataType = mUserDataType;
    }

    public final int getUserDataType() {
        return this.mUserDataType;
    }

    public final void setReferenceMessage(final SMSMessageContainer mReferenceMessage) {
        this.mReferenceMessage = mReferenceMessage;
    }

    public final SMSMessageContainer getReferenceMessage() {
        return this.mReferenceMessage;
    }

    public final void setReferenceFlag(final int mReferenceFlag) {
        this.mReferenceFlag = mReferenceFlag;
    }

    public final void setMode(final int mMode) {
        this.mMode = mMode;
    }

    public final int getMode() {
        return this.mMode;
    }

    public final void setSaveToSentFolder(final boolean mSaveToSentFolder) {
        this.mSaveToSentFolder = mSaveToSentFolder;
    }

    public final boolean getSaveToSentFolder() {
        return this.mSaveToSentFolder;
    }

    public final int getMessageValidityPeriod() {
        return this.mMessageValidityPeriod;
    }

    public final void setMessageValidityPeriod(final int mMessageValidityPeriod) {
        this.mMessageValidityPeriod = mMessageValidityPeriod;
    }

    /**
     * Source and destination ports can only be set together, and both stay 0 until this is called.
     */
    public final void setPorts(final int mSrcPort, final int mDstPort) {
        this.mSrcPort = mSrcPort;
        this.mDstPort = mDstPort;
    }

    public final int getSrcPort() {
        return this.mSrcPort;
    }

    public final int getDstPort() {
        return this.mDstPort;
    }

    public final int getMessageReferenceID() {
        return this.mMessageRefId;
    }

    public final void setMessageReferenceID(final int mMessageRefId) {
        this.mMessageRefId = mMessageRefId;
    }

    private final Vector mRecipients;
    private Object mUserData;
    private int mUserDataType;
    private int mMode;
    private boolean mRequestDeliveryReport;
    private boolean mRequestReply;
    private SMSMessageContainer mReferenceMessage;
    private int mReferenceFlag;
    private int mMessageClass;
    private SMSProgressDialog mProgressDialog;
    private boolean mSaveToSentFolder;
    private int mMessageValidityPeriod;
    private int mSrcPort;
    private int mDstPort;
    private int mMessageRefId;

    SMSTransaction() {
        this.resetMessageRefId();
        this.mRecipients = new Vector();
        this.mUserData = "";
        this.mUserDataType = 0;
        this.mReferenceFlag = 0;
        this.mMessageClass = 4;
        // The setting is read once, at construction, so later changes do not reach an existing
        // transaction. Any value other than 1 leaves saving off.
        this.mSaveToSentFolder = (SMSSettings.instance().getSaveOutgoingMessages() == 1);
        this.mMessageValidityPeriod = 4;
    }
}
