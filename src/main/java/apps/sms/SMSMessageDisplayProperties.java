package apps.sms;

import danger.internal.Date;
import danger.internal.PhoneNumberFormatter;
import danger.internal.TimeZone;
import danger.parsing.SMSParserConstants;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.util.DEBUG;
import danger.util.StringUtils;

final class SMSMessageDisplayProperties
    implements SMSParserConstants,
               SMSResources
{
    public final void setDisplayMode(boolean verboseMode, TimeZone newTimezone, int year, int month, int day) 
    {
        if ((mVerbose == verboseMode) &&
            (mPreviousTimezone == newTimezone) &&
            (mPreviousYear == year) &&
            (mPreviousMonth == month) &&
            (mPreviousDay == day))
        {
            // It isn't a change, so don't do anything.
            return;
        }
        
        // Update our member variables.
        mVerbose = verboseMode;
        mPreviousTimezone = newTimezone;
        mPreviousYear = year;
        mPreviousMonth = month;
        mPreviousDay = day;
        
        // Update all of our properties to account for the change in display mode.
        updateProperties(mMessage);
    }
    
    static final int getStatusIconIndent() { return sStatusIconIndent; }

    final Bitmap getStatusIcon() { return mStatusIcon; }

    final Font getTextFont() { return mTextFont; }
 
    static final Font getDateAndSizeFont() { return kDateAndSizeFont; }
    
    static final int getAscent() { return sAscent; }

    static final int getNameIndent() { return sNameIndent; }

    final String getName() { return mName; }

    static final int getBodyIndent() { return sBodyIndent; }

    final String getBody() { return mBody; }
    
    final String getTruncatedBody() { return mTruncatedBody; }
    
    final int getDateIndent() { return mDateIndent; }
    
    final String getDateString() { return mDateString; }

    final int getSizeIndent() { return mSizeIndent; }
    
    final String getSizeString() { return mSizeString; }
    
    static final int getStorageIconIndent() { return sStorageIconIndent; }
    
    final Bitmap getStorageIcon() { return mStorageIcon; }
    
    final void updateProperties(SMSMessageContainer message) {
        if (message == null) {
            return;
        }
        
        mMessage = message;
        
        try {
            if (message.isFlagSet(32)) {
                mStatusIcon = kReplyIcon;
            } else if (message.isFlagSet(64)) {
                mStatusIcon = kForwardIcon;
            } else if (!message.hasAllMessageParts()) {
                mStatusIcon = kReceivingIcon;
            } else if (message.getUserDataType() == 6) {
                mStatusIcon = kAttachmentIcon;
            } else {
                mStatusIcon = null;
            }
                
            // Pick the right font style depending on whether the message
            // is unread and whether all of its parts have arrived.
            if ((message.isFlagSet(2)) && (message.hasAllMessageParts())) {
                // unread message
                mTextFont = kBoldFont;
            } else if ((message.isFlagSet(2)) && (!message.hasAllMessageParts())) {
                // unread message that is incomplete (i.e. not all parts have been appended yet)
                mTextFont = kBoldItalicFont;
            } else if (!message.hasAllMessageParts()) {
                // incomplete message
                mTextFont = kItalicFont;
            } else {
                // everything else
                mTextFont = kPlainFont;
            }
                
            // Get display name
            mName = message.getContactName();
            if ((mName == null) || (mName.length() == 0)) // No name?
            {
                mName = message.getAddress();
                if (mName != null && mName.indexOf("@", 0) < 0) {
                    // Format the address as a phone number.
                    mName = PhoneNumberFormatter.formatPhoneNumber(mName, true);
                }
            }
            
            mName = StringUtils.makeDisplayString(mName, sMaxSenderWidth, mTextFont);
            
            mSizeString = Integer.toString(message.getMessagePartCount());
            mSizeIndent = sStorageIconIndent - kDateAndSizeFont.getWidth(mSizeString) - 1;
            
            // Calculate the timestamp for this message.
            Date date = message.getDate();
            mDateString = date == null ? "" : StringUtils.makeDateString(date.getUnixTimeGMT());
            mDateIndent = sSizeIndent - kDateAndSizeFont.getWidth(mDateString) - 4;
            if (!mVerbose) {
                mDateIndent = sDateIndent + sNonVerboseWidthDelta;
            }
            
            // Get body
            switch (message.getUserDataType()) {
                case 0:
                case 14:
                    mBody = message.getUserData();
                    break;
                    
                case 6:
                    mBody = SMS.getInstance().getString(42);
                    break;
                    
                default:
                    mBody = SMS.getInstance().getString(41);
                    break;
            }

            if (mBody == null) {
                mBody = "";
            }

            // Obtain the trimmed body string.
            int bodyWidth = mDateIndent - sBodyIndent - 4;
            if (message.isEmailMessage()) {
                // If this is an Email message, strip off everything up to the
                // first '/' in the message body.
                int skipEmail = mBody.indexOf('/') + 1;
                mTruncatedBody = StringUtils.makeDisplayString(mBody.substring(skipEmail), bodyWidth, mTextFont);
            } else {
                mTruncatedBody = StringUtils.makeDisplayString(mBody, bodyWidth, mTextFont);
            }
            
            SMSDebug.Print("Truncated: " + mTruncatedBody);
            
            // Grab the storage location of the message so we can determine
            // which icon to display in the message list.
            int storageLocation = message.getStorageLocation();
            if ((storageLocation & 4) == 4) {
                // The message is stored on the SIM card.
                mStorageIcon = kSIMIcon;
            } else if ((storageLocation & 2) == 2 &&
                       SMSDebug.DEBUG_BUILD) {
                // The message is stored in the radio (only shown in debug builds).
                mStorageIcon = kRadioIcon;
            } else {
                // The message is stored on the Hiptop.
                mStorageIcon = kHiptopIcon;
            }
        } catch (Throwable t) {
            DEBUG.p("*** SHOW DEVQA ***");
            DEBUG.p("Caught throwable in SMSMessageDisplayProperties.updateProperties() = " + t.toString());
            t.printStackTrace();
        }
    }
    
    static final void initializeDimensions(SMSMessageFolderView messageFolderView) {
        // Calculate the maximum width for sender name.  Arbitrarily choose a big
        // name.
        sMaxSenderWidth = kPlainFont.getWidth("+0-000-000-0000XX");
        
        // Calculate the maximum width for the time string.
        int maxDateWidth = kDateAndSizeFont.getWidth("12:00p");

        // Calculate the maximum width for the size string.
        int maxSizeWidth = kDateAndSizeFont.getWidth("00");
        
        sAscent = kPlainFont.getAscent();
        
        // Calculate the position of the storage location icon.
        sStorageIconIndent = messageFolderView.getWidth() - kHiptopIcon.getWidth() - 5;
        
        // The size indent is the storage icon indent minus the maximum width
        // for the size with a column gap in between.
        sSizeIndent = sStorageIconIndent - maxSizeWidth - kColumnGap;

        // The date indent is the size indent minus the maximum width for
        // the date with a column gap in between.
        sDateIndent = sSizeIndent - maxDateWidth - kColumnGap;
        
        // The x-coordinate for drawing the status icon.  Keep a 1 pixel gap between the
        // left edge of the category and the edge of the icon.
        sStatusIconIndent = 1;
        
        // The x-coordinate for drawing the name of the sender or recipient.  Leave room
        // for the status icon.
        sNameIndent = 20;
        
        // The x-coordinate for drawing the first line of text in the body of
        // the message.
        sBodyIndent = sNameIndent + sMaxSenderWidth + kColumnGap;
        
        // The width from the size column to the right edge of the view; the date
        // is shifted right by this amount when not in verbose mode.
        sNonVerboseWidthDelta = messageFolderView.getWidth() - sSizeIndent;
    }
    
    public SMSMessageDisplayProperties() {
        mVerbose = SMSSettings.instance().getShowMessageSize() == 1;
    }

    //
    // Static constants
    //
    
    // The font used to display the preview text of the message.
    private static final Font kPlainFont = Font.findSystemFont();
    
    // The bold font drawn to the name and body of all unread messages.
    private static final Font kBoldFont = Font.findBoldSystemFont();

    // The bold italic font drawn to the name and body of incomplete
    // messages that need to be read.
    private static final Font kBoldItalicFont = Font.findBoldItalicSystemFont();

    // The italics font drawn to the name and body of incomplete messages.
    private static final Font kItalicFont = Font.findItalicSystemFont();
    
    // The font used to display the timestamp for the message.
    private static final Font kDateAndSizeFont = Font.findFont( "Twig8" );

    // The icon used to indicate a forwarded message.
    private static final Bitmap kForwardIcon = SMS.getInstance().getBitmap(2);
    
    // The icon used to indicate a reply to a message.
    private static final Bitmap kReplyIcon = SMS.getInstance().getBitmap(3);
    
    // The icon used to indicate a message that is part of a group of messages
    // that we are receiving.
    private static final Bitmap kReceivingIcon = SMS.getInstance().getBitmap(4);

    // The SIM card icon used to indicate a message stored on the SIM card.
    private static final Bitmap kSIMIcon = SMS.getInstance().getBitmap(5);
    
    // The Hiptop icon used to indicate a message stored on the Hiptop.
    private static final Bitmap kHiptopIcon = SMS.getInstance().getBitmap(6);
    
    // The radio icon used to indicate a message stored in the radio.
    private static final Bitmap kRadioIcon = SMS.getInstance().getBitmap(123);
    
    // The icon used to indicate a message with media attachments.
    private static final Bitmap kAttachmentIcon = SMS.getInstance().getBitmap(11);
    
    // Default width for a gap column between display elements.
    private static final int kColumnGap = 2;
    
    // Layout values calculated in initializeDimensions() based on what is
    // drawn in the category.
    private static int sStatusIconIndent;

    private static int sNameIndent;

    private static int sBodyIndent;

    private static int sDateIndent;
    
    private static int sSizeIndent;
    
    private static int sStorageIconIndent;
    
    private static int sAscent;

    private static int sMaxSenderWidth;

    private static int sNonVerboseWidthDelta;
    
    //
    // Member variables
    //
    
    // Controls whether verbose information, like date/size columns, are shown.
    private boolean mVerbose;
    
    // A pointer to the message we are currently drawing.
    private SMSMessageContainer mMessage;
    
    // The timezone of the current display mode.
    private TimeZone mPreviousTimezone;
    
    // The year of the current display mode.
    private int mPreviousYear;
    
    // The month of the current display mode.
    private int mPreviousMonth;
    
    // The day of the month of the current display mode.
    private int mPreviousDay;
    
    // The status icon shown to the left of the message being drawn.
    private Bitmap mStatusIcon;
    
    // The font used to draw the text portion of the message.
    private Font mTextFont;
    
    // The display name for the message.
    private String mName;
    
    // The body of the message.
    private String mBody;
    
    // The truncated body of the message.
    private String mTruncatedBody;
    
    // The string that represents the date and time when the message was
    // sent or received.
    private String mDateString;
    
    // The x-coordinate for drawing the date and time value.
    private int mDateIndent;
    
    // The string containing the number of pieces that make up the message.
    private String mSizeString;
    
    // The x-coordinate for drawing the size value.
    private int mSizeIndent;
    
    // The icon to show in the Inbox indicating the location of the message.
    private Bitmap mStorageIcon;
}
