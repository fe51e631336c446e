/*
 * Holds one SMS message, possibly assembled from several concatenated parts, built from a parsed
 * PDU, from a serialized stream, or from a packed byte buffer. Parts are kept in a Vector ordered
 * by sequence number and joined on demand into the message text. Header fields decide whether a
 * later PDU belongs to this message or should replace it. Each message that is not treated as
 * email queues itself on a static queue for a contact-name lookup, sent over IPC one at a time.
 * The reply arrives as an event on the message itself, and a notification requested before that
 * reply is deferred until it arrives.
 */
package apps.sms;

import danger.app.AppResources;
import danger.app.Application;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.Timer;
import danger.audio.Meta;
import danger.contacts.Contact;
import danger.contacts.ContactSearchResult;
import danger.internal.Date;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.parsing.SMSPDUParser;
import danger.parsing.SMSParserConstants;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

final class SMSMessageContainer
extends Listener
implements AppResources, SMSCommands, SMSParserConstants, SMSResources, Storable {
    /**
     * Returned by getClassVersion; readFromStream passes whatever version it is given on to each
     * part's readFromStream.
     */
    static final int kDataStoreFormatVersion = 6;

    /**
     * SMSMessagePart objects ordered by sequence; also the lock used by getUserData and
     * addMessagePart.
     */
    private final Vector mMessageParts;

    private int mMessageReference;
    private int mMessageType;
    private int mMessageStat;
    private int mFlags;

    /**
     * Bitmask ORed together from every added part's storage location; isStoredOnSim tests bit 0x4.
     */
    private int mStorageLocation;

    private String mSmscAddress;
    private int mSmscAddressType;
    private int mMessageClass;
    private int mProtocolIdentifier;
    private int mDataCodingGroup;

    private int mEncodingAlphabet;
    private int mOriginatorPort;
    private int mDestinationPort;
    private int mMessageWaitingActivation;
    private boolean mReplyPathSet;
    private int mDeliveryReportStatus;

    /**
     * Expected number of parts: the PDU's total concatenation count, or 1 when not concatenated;
     * hasAllMessageParts compares the part count against it.
     */
    private int mMessageSize;
    private boolean mDiscardMessage;

    private boolean mIsConcatenatedMessage;
    /**
     * A value of -1 on either side makes shouldIncludeMessagePart refuse to merge parts.
     */
    private int mConcatenationReferenceNumber;

    private Date mDate;
    private String mAddress;
    private int mAddressType;

    private int mUserDataType;

    private String mContactName;
    private SMSMessageFolder mMessageFolder;
    private MarqueeAlert mMarqueeAlert;
    private String mNotificationString;
    /**
     * Together with mShowNotification, lets startNotification wait for the contact lookup: a
     * request made before the reply only sets mShowNotification, and the reply handler then
     * replays it.
     */
    private boolean mContactQueryResultReceived;
    private boolean mShowNotification;
    private String mEmailOriginatingAddress;
    private final SMSMessageDisplayProperties mDisplayProperties;

    /**
     * Parses the address as a decimal integer and accepts only 450 through 453; null or
     * non-numeric input such as "+450" returns false.
     */
    public static final boolean is5SMSC(String smscAddress) {
        if (smscAddress == null) return false;
        try {
            final int smsc = Integer.parseInt(smscAddress);
            return smsc >= 450 && smsc <= 453;
        } catch (Exception e) {
        }
        return false;
    }

    final int getMessageType() {
        return mMessageType;
    }

    final void setMessageType(final int messageType) {
        mMessageType = messageType;
    }

    final int getMessageStat() {
        return mMessageStat;
    }

    final void setMessageStat(final int messageStat) {
        mMessageStat = messageStat;
    }

    final int getMessageSize() {
        return mMessageSize;
    }

    final void setMessageSize(final int size) {
        mMessageSize = size;
    }

    final int getSmscAddressType() {
        return mSmscAddressType;
    }

    final String getSmscAddress() {
        return mSmscAddress;
    }

    final int getMessageClass() {
        return mMessageClass;
    }

    final void setMessageClass(final int messageClass) {
        mMessageClass = messageClass;
    }

    final int getProtocolIdentifier() {
        return mProtocolIdentifier;
    }

    final int getDataCodingGroup() {
        return mDataCodingGroup;
    }

    final int getEncodingAlphabet() {
        return mEncodingAlphabet;
    }

    final int getOriginatorPort() {
        return mOriginatorPort;
    }

    public final void setOriginatorPort(final int port) {
        mOriginatorPort = port;
    }

    final int getDestinationPort() {
        return mDestinationPort;
    }

    public final void setDestinationPort(final int port) {
        mDestinationPort = port;
    }

    final int getMessageWaitingActivation() {
        return mMessageWaitingActivation;
    }

    final boolean isReplyPathSet() {
        return mReplyPathSet;
    }

    final int getDeliveryReportStatus() {
        return mDeliveryReportStatus;
    }

    final Date getDate() {
        return mDate;
    }

    final void setDate(final Date date) {
        mDate = date;
    }

    private final int getAddressType() {
        return mAddressType;
    }

    final String getAddress() {
        // A type-1 address gets a leading '+' unless it already has one, e.g. "15551234" becomes
        // "+15551234"; a null address yields "" so callers can call equals without a null check.
        if (mAddressType == 1 && mAddress != null && mAddress.length() > 0 && mAddress.charAt(0) != '+') return "+" + mAddress;
        return mAddress != null ? mAddress : "";
    }

    final void setAddress(final String address, final int addressType) {
        mAddress = address;
        mAddressType = addressType;
    }

    final String getContactName() {
        return mContactName;
    }

    final int getUserDataType() {
        return mUserDataType;
    }

    final void setUserDataType(final int type) {
        mUserDataType = type;
    }

    /**
     * Joins the parts' data in Vector order under the parts lock; with no parts the result is "".
     */
    final String getUserData() {
        final StringBuffer sb;
        final Vector messageParts;
        synchronized (messageParts = mMessageParts) {
            sb = new StringBuffer();

            int numMessages = messageParts.size();
            for (int i = 0; i < numMessages; i++) {
                final SMSMessagePart part = (SMSMessagePart) messageParts.elementAt(i);
                sb.append(part.getData());
            }
        }
        return sb.toString();
    }

    /**
     * Event -26 restarts or resends the queued contact lookup, and event 32872 is the reply event
     * handed to Registrar.sendMessage in wakeQueryQueue.
     */
    public final boolean receiveEvent(final Event ev) {
        switch (ev.type) {
            case -26:
            {
                wakeQueryQueue();
                return true;
            }

            case 32872:
            {
                handleContactNameQueryResult(ev);
                return true;
            }

            default:
            {
                return super.receiveEvent(ev);
            }
        }
    }

    /**
     * Field order here must match readFromStream exactly, since the stream carries no field tags.
     * A null date is written as 0, which readFromStream treats as no date.
     */
    public final void writeToStream(final ObjectOutputStream stream)
    throws IOException {
        stream.writeInt(mMessageType);
        stream.writeInt(mMessageStat);
        stream.writeInt(mFlags);
        // mMessageFolder is used directly, so the folder must have been set before writing.
        stream.writeInt(mMessageFolder.getFolderID());
        stream.writeString(mSmscAddress);
        stream.writeInt(mSmscAddressType);
        stream.writeInt(mMessageClass);
        stream.writeInt(mProtocolIdentifier);
        stream.writeInt(mDataCodingGroup);
        stream.writeInt(mConcatenationReferenceNumber);
        stream.writeInt(mIsConcatenatedMessage ? 1 : 0);
        stream.writeInt(mReplyPathSet ? 1 : 0);
        stream.writeInt(mDeliveryReportStatus);
        stream.writeInt(mDestinationPort);
        stream.writeInt(mMessageWaitingActivation);
        stream.writeInt(mDate != null ? mDate.getUnixTimeGMT() : 0);
        stream.writeString(mAddress);
        stream.writeInt(mAddressType);
        stream.writeInt(mUserDataType);
        stream.writeInt(mMessageSize);

        final int numMessageParts = mMessageParts.size();
        stream.writeInt(numMessageParts);

        for (int i = 0; i < numMessageParts; i++) {
            final SMSMessagePart part = (SMSMessagePart) mMessageParts.elementAt(i);
            part.writeToStream(stream);
        }
    }

    public final void readFromStream(final ObjectInputStream stream, final int version)
    throws IOException {
        mMessageType = stream.readInt();
        mMessageStat = stream.readInt();
        mFlags = stream.readInt();
        final int folderId = stream.readInt();
        // IDs outside 5000 to 5004 leave the folder unset, and getFolder then reports the inbox.
        setFolderFromID(folderId);
        mSmscAddress = stream.readString();
        mSmscAddressType = stream.readInt();
        mMessageClass = stream.readInt();
        mProtocolIdentifier = stream.readInt();
        mDataCodingGroup = stream.readInt();
        mConcatenationReferenceNumber = stream.readInt();
        mIsConcatenatedMessage = stream.readInt() == 1;
        mReplyPathSet = stream.readInt() == 1;
        mDeliveryReportStatus = stream.readInt();
        mDestinationPort = stream.readInt();
        mMessageWaitingActivation = stream.readInt();
        final int dateValue = stream.readInt();
        // Only positive values create a Date, so a stored 0 leaves mDate null.
        if (dateValue > 0) mDate = new Date(dateValue);
        mAddress = stream.readString();
        mAddressType = stream.readInt();
        mUserDataType = stream.readInt();
        mMessageSize = stream.readInt();

        final int numMessageParts = stream.readInt();

        for (int i = 0; i < numMessageParts; i++) {
            final SMSMessagePart part = new SMSMessagePart();
            part.readFromStream(stream, version);
            // Re-adding through addMessagePart rebuilds sequence order and ORs each part's storage
            // bits back into mStorageLocation.
            addMessagePart(part.getSlot(), part.getSequence(), part.getData(), part.getStorage());
        }

        if (isEmailMessage()) {
            // The email sender is not stored in the stream, so it is parsed again from the joined
            // text; this must come after the parts are restored.
            mEmailOriginatingAddress = SMSPDUParser.parseUserDataAsEmailGatewayFormat(getUserData());
        }
        // Runs after the email check so email messages take their sender as the name and skip the
        // IPC lookup.
        queryForContactName();
        updateDisplayProperties();
    }

    public final int getClassID() {
        return -1;
    }

    public final int getClassVersion() {
        return kDataStoreFormatVersion;
    }

    /**
     * Inserts at sequence-1, clamped to the current size; a sequence of 0 or less goes to the
     * front. Example with arrivals 3, 1, 2: part 3 goes to index min(2,0)=0, part 1 to index 0
     * giving [1,3], part 2 to index min(1,2)=1 giving [1,2,3].
     */
    final void addMessagePart(final int slot, final int sequence, final String data, final int storageLocation) {
        int index = 0;

        synchronized (mMessageParts) {
            if (sequence - 1 >= 0) {
                index = Math.min(sequence - 1, mMessageParts.size());
            }
            final SMSMessagePart part = new SMSMessagePart(slot, sequence, data, storageLocation);
            mMessageParts.insertElementAt(part, index);
        }

        mStorageLocation |= storageLocation;
        updateDisplayProperties();
    }

    final boolean isTMobilePrepayRefillMessage() {
        // getAddress can add a '+' for type-1 addresses, and then "724" no longer matches.
        return mMessageClass == 0 && getAddress().equals("724") && getUserData().startsWith("Prepaid Refill");
    }

    /**
     * Decides whether a newly parsed PDU is another part of this message. Statuses 0 and 1 form
     * one group and 2 and 3 another, and mixing groups is rejected. Both reference numbers must be
     * real (not -1) and equal. For type 0 the originating address must match and for type 1 the
     * destination address; other types skip the address test.
     */
    final boolean shouldIncludeMessagePart(final SMSPDUParser part) {
        if ((mMessageStat == 1 || mMessageStat == 0) && (part.getMessageStat() == 3 || part.getMessageStat() == 2))
        {
            return false;
        }
        if ((mMessageStat == 3 || mMessageStat == 2) && (part.getMessageStat() == 1 || part.getMessageStat() == 0))
        {
            return false;
        }
        if (mConcatenationReferenceNumber == -1) {
            return false;
        }
        if (part.getConcatenationReferenceNumber() == -1) {
            return false;
        }
        if (mConcatenationReferenceNumber != part.getConcatenationReferenceNumber())
        {
            return false;
        }

        if (mAddress == null) {
            return false;
        }

        if (mMessageType == 0 && !mAddress.equals(part.getOriginatingAddress()))
        {
            return false;
        }

        if (mMessageType == 1 && !mAddress.equals(part.getDestinationAddress()))
        {
            return false;
        }

        return true;
    }

    final boolean hasAllMessageParts() {
        // Uses >= so extra or duplicate parts still count as complete.
        return mMessageParts.size() >= mMessageSize;
    }

    /**
     * Locks this so it cannot interleave with the contact reply handler. It notifies only for
     * inbox messages whose lookup is done. If the lookup is still open it only records the
     * request, and for other folders with the lookup done it does nothing.
     */
    public final void startNotification() {
        synchronized (this) {
            // Compares the raw field, not getFolder, so a message with no folder set does not
            // match here.
            if (mMessageFolder == SMS.getFolderManager().getInboxFolder() && mContactQueryResultReceived)
            {

                final Bitmap ico = Application.getCurrentApp().getBitmap(-1005);

                // Plays the notification before building the text, which reads the name and body
                // from the display properties.
                Meta.play(SMSSettings.instance().getNewMessageNotification(), -1, 2);
                buildNotificationString();

                mMarqueeAlert = new MarqueeAlert(mNotificationString, ico, 1);
                NotificationManager.marqueeAlertNotify(mMarqueeAlert);

                // Uses the same trimmed string as the marquee.
                SMS.getInstance().addQuickAccessItem(mNotificationString, mMessageFolder);
            } else if (!mContactQueryResultReceived) {
                mShowNotification = true;
            }
        }
    }

    /**
     * The marquee is removed only if one was created, but the notification sound is stopped in
     * every case.
     */
    final void stopNotification() {
        if (mMarqueeAlert != null) {
            NotificationManager.marqueeAlertRemove(mMarqueeAlert);
        }

        NotificationManager.stopNotify(SMSSettings.instance().getNewMessageNotification());
    }

    final boolean isTMobileVoicemailNotification() {
        return mAddress != null && mAddress.equals("123");
    }

    final boolean isTMobileMyFavesNotification() {
        return is5SMSC(mAddress);
    }

    /**
     * Replacement requires the protocol identifier, displayed address, address type, SMSC address
     * and SMSC type all to be equal.
     */
    final boolean shouldReplaceMessageWith(final SMSMessageContainer newMessage) {
        if (mProtocolIdentifier != newMessage.mProtocolIdentifier) {
            return false;
        }
        if (!getAddress().equals(newMessage.getAddress())) {
            return false;
        }
        if (mAddressType != newMessage.mAddressType) {
            return false;
        }
        if (!mSmscAddress.equals(newMessage.mSmscAddress)) {
            return false;
        }
        if (mSmscAddressType != newMessage.mSmscAddressType) {
            return false;
        }

        return true;
    }

    final boolean shouldDeleteMessageFromSim() {
        return mDiscardMessage;
    }

    final int getStorageLocation() {
        return mStorageLocation;
    }

    final void setStorageLocation(final int location) {
        mStorageLocation = location;
    }

    final boolean isStoredOnSim() {
        return (mStorageLocation & 0x4) == 0x4;
    }

    final boolean isFlagSet(final int flag) {
        return (mFlags & flag) != 0;
    }

    /**
     * Flags 64 and 32 exclude each other: turning one on clears the other through a recursive call
     * with on false, which cannot recurse again. The display properties are then refreshed after
     * each call.
     */
    final void setFlag(final int flag, final boolean on) {
        if (on) {
            mFlags |= flag;
        } else {
            mFlags &= ~flag;
        }

        if (flag == 64 && on) {
            setFlag(32, false);
        } else if (flag == 32 && on) {
            setFlag(64, false);
        }

        updateDisplayProperties();
    }

    final SMSMessageDisplayProperties getDisplayProperties() {
        return mDisplayProperties;
    }

    final Vector getMessageParts() {
        return mMessageParts;
    }

    final int getMessagePartCount() {
        return mMessageParts.size();
    }

    final int getMessageReferenceId() {
        return mMessageReference;
    }

    final void setMessageReferenceID(final int refId) {
        mMessageReference = refId;
    }

    final int getMessageRefNo() {
        return mConcatenationReferenceNumber;
    }

    final void setFolder(final SMSMessageFolder messageFolder) {
        mMessageFolder = messageFolder;
    }

    /**
     * Maps stored folder IDs back to folder objects; an unknown ID leaves mMessageFolder as it
     * was.
     */
    private final void setFolderFromID(final int id) {
        final SMSFolderManager folderManager = SMS.getFolderManager();
        switch (id) {
            case 5000:
            {
                mMessageFolder = folderManager.getInboxFolder();
                break;
            }

            case 5001:
            {
                mMessageFolder = folderManager.getSentFolder();
                break;
            }

            case 5002:
            {
                mMessageFolder = folderManager.getTrashFolder();
                break;
            }

            case 5003:
            {
                mMessageFolder = folderManager.getMessagePartsFolder();
                break;
            }

            case 5004:
            {
                mMessageFolder = folderManager.getDraftsFolder();
                break;
            }
        }
    }

    final SMSMessageFolder getFolder() {
        // A message with no folder is treated as being in the inbox.
        return mMessageFolder != null ? mMessageFolder : SMS.getFolderManager().getInboxFolder();
    }

    final boolean isInTrash() {
        return getFolder() == SMS.getFolderManager().getTrashFolder();
    }

    final boolean isInSentFolder() {
        return getFolder() == SMS.getFolderManager().getSentFolder();
    }

    final boolean isInDraftsFolder() {
        return getFolder() == SMS.getFolderManager().getDraftsFolder();
    }

    /**
     * Treats the message as email if a sender email address was extracted or the address reads as
     * a number from 500 through 699.
     */
    final boolean isEmailMessage() {
        if (mAddress == null) return false;
        final int num = StringUtils.toInt(mAddress);
        return mEmailOriginatingAddress != null || num >= 500 && num <= 699;
    }

    final void updateDisplayProperties() {
        mDisplayProperties.updateProperties(this);
    }

    private final void buildNotificationString() {
        // Builds "name: body" from the display properties, so updateDisplayProperties must already
        // reflect the current parts.
        mNotificationString = new StringBuffer().append(mDisplayProperties.getName()).append(": ").append(mDisplayProperties.getBody()).toString();
        // Passed through makeDisplayString with a limit of 150 and the system font before use in
        // the marquee and quick-access item.
        mNotificationString = StringUtils.makeDisplayString(mNotificationString, 150, Font.findSystemFont());
    }

    // Contact lookups are queued and sent to the Contacts app one at a time.
    private final void queryForContactName() {
        // Email messages use the extracted sender as the name and are marked answered at once, so
        // their notifications are never deferred.
        if (isEmailMessage())
        {
            mContactName = mEmailOriginatingAddress;
            mContactQueryResultReceived = true;
        }
        else
        {
            synchronized (sQueryQueue) {
                sQueryQueue.addElement(this);
                // Only starts a lookup when none is in flight; otherwise this message waits until
                // the current reply or failure drains the queue.
                if (sPendingQuery == null) {
                    wakeQueryQueue();
                }
            }
        }
    }

    /**
     * Takes the head of the queue when nothing is pending; when a query is already pending, the
     * same message's lookup is sent again. The reply event is addressed to the pending message, so
     * its receiveEvent calls handleContactNameQueryResult.
     */
    private static final void wakeQueryQueue() {
        if (sPendingQuery == null) {
            synchronized (sQueryQueue) {
                if (sQueryQueue.isEmpty()) return;
                sPendingQuery = (SMSMessageContainer) sQueryQueue.elementAt(0);
                sQueryQueue.removeElementAt(0);
            }
        }

        final IPCMessage lookup = new IPCMessage();
        final String[] nameAddField = { "name" };
        lookup.addItem("type", "phonelookup");
        lookup.addItem("query", sPendingQuery.getAddress());
        lookup.addItem("addfields", nameAddField);
        lookup.addItem("nameformat", "first");
        // Asks for a single match with the first-name format and the name field added.
        lookup.addItem("maxresults", 1);
        final int rc = Registrar.sendMessage("Contacts", lookup, new Event(sPendingQuery, 32872));
        // A nonzero code means the send failed: the message is marked answered with no name, any
        // deferred notification fires, and the recursion moves on to the next queued message, one
        // level per failed entry.
        if (rc != 0) {
            sContactsWaitTimer = null;
            // No contacts service to ask: this message goes without a name, and the next is asked.
            final SMSMessageContainer unanswered = sPendingQuery;
            sPendingQuery = null;
            synchronized (unanswered) {
                unanswered.mContactQueryResultReceived = true;
                if (unanswered.mShowNotification) {
                    unanswered.mShowNotification = false;
                    unanswered.startNotification();
                }
            }
            wakeQueryQueue();
        } else {
            if (sContactsWaitTimer == null) {
                // The timer is created once with the then-pending message as its target and
                // restarted for later sends.
                sContactsWaitTimer = new Timer(500, false, sPendingQuery);
            }
            sContactsWaitTimer.start();
        }
    }

    /**
     * Clears the pending slot and starts the next lookup before handling this reply, so the queue
     * keeps moving even if parsing this reply throws.
     */
    private final void handleContactNameQueryResult(final Event event) {
        sPendingQuery = null;
        wakeQueryQueue();

        synchronized (this) {
            Contact c;
            try {
                final IPCMessage pc = (IPCMessage) event.argument;
                final ContactSearchResult[] results = pc.findContactSearchResult("results");
                if (results != null && results.length > 0) {
                    // Only the first search result is used.
                    c = results[0].mContact;
                    mContactName = c.getFormattedName(1);
                    if (mContactName != null) {
                     // Runs only when a formatted name was found.
                     SMS.getFolderManager().setFlagOnMessage(0, false, this);
                    }
                }
            } catch (Exception ex) {
                DEBUG.p("*** SHOW DEVUSER ***");
                DEBUG.p(new StringBuffer().append("SMSMessageContainer.handleContactNameQueryResult() caught exception = ").append(ex.toString()).toString());
                ex.printStackTrace();
            }

            // Set after the try block, so a failed or empty reply still releases a deferred
            // notification.
            mContactQueryResultReceived = true;

            if (mShowNotification) {
                mShowNotification = false;
                startNotification();
            }
        }
    }

    /**
     * Leaves every field at its default; readFromStream fills it in afterwards.
     */
    SMSMessageContainer() {
        mMessageParts = new Vector();
        mDisplayProperties = new SMSMessageDisplayProperties();
    }

    /**
     * Copies the header fields from one parsed PDU, stores its text as the first part and queues
     * the contact lookup.
     */
    SMSMessageContainer(final SMSPDUParser pduParser) {
        mMessageParts = new Vector();
        mDisplayProperties = new SMSMessageDisplayProperties();
        mMessageType = pduParser.getMessageType();
        mMessageStat = pduParser.getMessageStat();
        mSmscAddress = pduParser.getSmscAddress();
        mSmscAddressType = pduParser.getSmscAddressType();
        mMessageClass = pduParser.getMessageClass();
        mProtocolIdentifier = pduParser.getProtocolIdentifier();
        mDataCodingGroup = pduParser.getDataCodingGroup();
        mEncodingAlphabet = pduParser.getEncodingAlphabet();
        mReplyPathSet = pduParser.isReplyPathSet();
        mDeliveryReportStatus = pduParser.getStatus();
        mOriginatorPort = pduParser.getOriginatorPort();
        mDestinationPort = pduParser.getDestinationPort();
        mMessageWaitingActivation = pduParser.getMessageWaitingActivation();
        mDiscardMessage = pduParser.shouldDiscardMessage();
        mIsConcatenatedMessage = pduParser.isConcatenatedMessage();
        mConcatenationReferenceNumber = pduParser.getConcatenationReferenceNumber();
        mMessageSize = pduParser.isConcatenatedMessage() ? pduParser.getTotalConcatenationPartCount() : 1;
        mDate = pduParser.getDate();
        mUserDataType = pduParser.getUserDataContentType();
        mMessageReference = pduParser.getMessageReference();
        // Received messages (type 0) are keyed by the sender; types 1 and 2 by the recipient. Any
        // other type leaves the address null, which makes shouldIncludeMessagePart reject every
        // part.
        if (mMessageType == 0) {
            mAddress = pduParser.getOriginatingAddress();
            mAddressType = pduParser.getOriginatingAddressType();
            mEmailOriginatingAddress = pduParser.getEmailOriginatingAddress();
        } else if (mMessageType == 1 || mMessageType == 2) {
            mAddress = pduParser.getDestinationAddress();
            if (is5SMSC(mAddress)) {
                // A recipient accepted by is5SMSC forces user data type 14.
                mUserDataType = 14;
            }
            mAddressType = pduParser.getDestinationAddressType();
        }
        addMessagePart(pduParser.getStorageSlot(), pduParser.getConcatenationSequenceNumber(), pduParser.getUserData(), pduParser.getStorageLocation());
        queryForContactName();
    }

    /**
     * Reads a packed buffer: one skipped int, the flags, the folder ID and the part count, then
     * for each part its slot, status, date in seconds and PDU text.
     */
    SMSMessageContainer(final byte[] dataBuffer) {
        SMSDebug.Print("Devuser: ever call here anymore?");

        mMessageParts = new Vector();
        mDisplayProperties = new SMSMessageDisplayProperties();
        final ByteArrayInputStream bytes = new ByteArrayInputStream(dataBuffer);
        final ObjectInputStream objStream = new ObjectInputStream(bytes);
        try {
            objStream.readInt();
            mFlags = objStream.readInt();
            final int mFolderId = objStream.readInt();
            setFolderFromID(mFolderId);
            mMessageSize = objStream.readInt();
            for (int i = 0; i < mMessageSize; ++i) {
                final int slot = objStream.readInt();
                // Overwritten for every part, so the last part's status is kept.
                mMessageStat = objStream.readInt();
                final int dateInSeconds = objStream.readInt();
                final String pduString = objStream.readString();
                final SMSPDUParser pduParser = new SMSPDUParser(pduString);
                pduParser.parse();
                // Header fields come from the first PDU only; later PDUs contribute just their
                // text and sequence.
                if (i == 0) {
                    DEBUG.p("i = 0");
                    mMessageType = pduParser.getMessageType();
                    mSmscAddress = pduParser.getSmscAddress();
                    mSmscAddressType = pduParser.getSmscAddressType();
                    mMessageClass = pduParser.getMessageClass();
                    mProtocolIdentifier = pduParser.getProtocolIdentifier();
                    mDataCodingGroup = pduParser.getDataCodingGroup();
                    mEncodingAlphabet = pduParser.getEncodingAlphabet();
                    mConcatenationReferenceNumber = pduParser.getConcatenationReferenceNumber();
                    mIsConcatenatedMessage = pduParser.isConcatenatedMessage();
                    mReplyPathSet = pduParser.isReplyPathSet();
                    mDeliveryReportStatus = pduParser.getStatus();
                    mOriginatorPort = pduParser.getOriginatorPort();
                    mDestinationPort = pduParser.getDestinationPort();
                    mMessageWaitingActivation = pduParser.getMessageWaitingActivation();
                    if (mMessageType == 0) {
                        mAddress = pduParser.getOriginatingAddress();
                        mAddressType = pduParser.getOriginatingAddressType();
                        mDate = pduParser.getDate();
                    } else {
                        mAddress = pduParser.getDestinationAddress();
                        mAddressType = pduParser.getDestinationAddressType();
                        // For non-received messages the stored seconds value is used as the date
                        // instead of the PDU's date.
                        mDate = new Date();
                        mDate.setUnixTimeGMT(dateInSeconds);
                    }
                    mUserDataType = pduParser.getUserDataContentType();
                }
                // A positive slot is recorded as storage 4, the bit isStoredOnSim tests, and any
                // other slot as 1.
                addMessagePart(slot, pduParser.getConcatenationSequenceNumber(), pduParser.getUserData(), (slot > 0) ? 4 : 1);
            }
            updateDisplayProperties();
            queryForContactName();
        } catch (Exception ex) {
            SMSDebug.Print(new StringBuffer().append("SMSMessageContainer.Constructor(byte[]) caught exception = ").append(ex.toString()).toString());
            ex.printStackTrace();
        }
    }
    /**
     * Same 500 ms value that wakeQueryQueue passes to the Timer.
     */
    private static final int kContactsWaitMSecs = 500;
    /**
     * The message whose contact lookup is in flight, or null when none is.
     */
    private static SMSMessageContainer sPendingQuery = null;
    /**
     * Messages waiting for a lookup, in arrival order; also the lock for queue changes.
     */
    private static final Vector sQueryQueue = new Vector();
    private static Timer sContactsWaitTimer = null;
}
