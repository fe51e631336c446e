/*
 * Drives an SMS compose screen: onDecoded looks up the child views by ID, setComposeFields
 * prefills them for a mode, and receiveEvent dispatches menu, button and IPC events. The body
 * editor and a vCard attachment share one slot below the address view and are swapped by
 * showVCardPanel and hideVCardPanel. A non-null mVCardData marks a vCard compose in the menu,
 * cancel and send logic. sendMessage builds an SMSTransaction and queues it on the shared worker
 * thread, which reports back with event 32840 to handleSendMessageCompleted. onDecoded must run
 * before the other methods, since it fills every view field they use.
 */
package apps.sms;

import danger.app.Application;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.internal.Date;
import danger.internal.PhoneUtils;
import danger.messaging.EmoticonContainer;
import danger.messaging.EmoticonManager;
import danger.parsing.SMSPDUEncoder;
import danger.parsing.SMSPDUParser;
import danger.parsing.SMSParserConstants;
import danger.text.span.SpannableString;
import danger.text.span.StyleSpan$Standard;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.MarqueeAlert;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.ScreenWindow;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.util.List;
import java.util.Vector;

/**
 * The recipient limit of 25 goes to the address view. The part limit of 20 goes to the body editor
 * and is checked again in sendMessage.
 */
final public class SMSComposeWindow extends ScreenWindow implements SMSCommands, SMSParserConstants, SMSResources
{
	static final private int kMaxRecipientFields = 25;
	static final private int kMaxConcatenationSize = 20;

	/**
	 * Compose mode code set by setComposeFields. Modes 2001 and 2002 choose reference flags in
	 * sendMessage, and mode 2004 makes saveAsDraft replace the old draft.
	 */
	private int mComposeMode;

	/**
	 * Message this compose started from, if any. Its draft flag 256 decides whether a successful
	 * send or event 32800 deletes it, and its Drafts folder membership decides the delete shortcut
	 * and the cancel alert.
	 */
	private SMSMessageContainer mReferenceMessage;
	private final SMSWorkerThread mWorkerThread = SMS.getWorkerThread();
    private	SMSProgressDialog mProgressDialog;
    private	SMSMultiAddressView mAddressView;
    private	SMSEditText mBodyEditText;
    private ScrollView mScrollView;
    private GroupBox mBodyEditGroupBox;
    private GroupBox mSendOptionsGroupBox;
    private GroupBox mVCardGroupBox;
    private GroupBox mFooterGroupBox;
    private CheckBox mRequestReplyCheckBox;
    private CheckBox mDeliveryReportCheckBox;
    private StaticText mStatusLabel;
    private StaticText mByteCount;
    private StaticTextBox mVCardTextBox;

	private String mVCardData;

    private Button mSendButton;

    private Menu mCannedMessagesMenu;
    private Menu mEmoticonMenu;

	/**
	 * Message class passed to every transaction; it stays 4 unless debug event 32880 changes it.
	 */
	private int mMessageClass = 4;
	/**
	 * Parts needed per recipient, raised to 1 when set to 0; sendMessage refuses to send above
	 * kMaxConcatenationSize.
	 */
	private int mRequiredMessageCount = 1;

	/**
	 * Request id returned by Registrar.sendMessage for the latest vCard pick, so replies to older
	 * requests are ignored.
	 */
	private int mLastVCardRequest;
	private IPCIncoming mCallingIPC;

	/**
	 * Every view field except mScrollView is looked up by ID inside mScrollView, so the decoded
	 * layout must contain all of these IDs.
	 */
	public void onDecoded() 
	{
		mScrollView = (ScrollView)getDescendantWithID(17);
		
        mAddressView = (SMSMultiAddressView)mScrollView.getDescendantWithID(1);
        mBodyEditGroupBox = (GroupBox)mScrollView.getDescendantWithID(8);
        mBodyEditText = (SMSEditText)mScrollView.getDescendantWithID(2);
        mVCardGroupBox = (GroupBox)mScrollView.getDescendantWithID(11);
        mSendOptionsGroupBox = (GroupBox)mScrollView.getDescendantWithID(14);
        mRequestReplyCheckBox = (CheckBox)mScrollView.getDescendantWithID(12);
        mDeliveryReportCheckBox = (CheckBox)mScrollView.getDescendantWithID(13);
        mFooterGroupBox = (GroupBox)mScrollView.getDescendantWithID(16);	
        mStatusLabel = (StaticText)mScrollView.getDescendantWithID(7);
        mByteCount = (StaticText)mScrollView.getDescendantWithID(5);
        mSendButton = (Button)mScrollView.getDescendantWithID(15);
        mVCardTextBox = (StaticTextBox)mScrollView.getDescendantWithID(10);
        
		mBodyEditText.setComposeWindow(this);
		mBodyEditText.setMaximumMessageLength(kMaxConcatenationSize);
		
		EmoticonManager.instance().attachTo(mBodyEditText);
		
		// Style colour 28 is used for the scroll view, group boxes and check boxes so they blend
		// with the background that paint fills.
		mScrollView.setBackgroundColor(mStyle.getColor(28));

		mBodyEditGroupBox.setBackgroundColor(mStyle.getColor(28));       
        mSendOptionsGroupBox.setBackgroundColor(mStyle.getColor(28));
        mFooterGroupBox.setBackgroundColor(mStyle.getColor(28));
        mRequestReplyCheckBox.setBackgroundColor(mStyle.getColor(28));
		mRequestReplyCheckBox.setStyleColor(8, mStyle.getColor(28));
 
		mDeliveryReportCheckBox.setBackgroundColor(mStyle.getColor(28));
		mDeliveryReportCheckBox.setStyleColor(8, mStyle.getColor(28));
		
		mRequestReplyCheckBox.setValue(SMSSettings.instance().getEnableReplyRequest());
		mDeliveryReportCheckBox.setValue(SMSSettings.instance().getEnableDeliveryReport());

		mStatusLabel.setTransparent(true);
		mByteCount.setTransparent(true);

        // The progress dialog is fetched once and reused for every send; sendMessage only rewrites
        // its description.
        mProgressDialog = (SMSProgressDialog)SMS.getInstance().getDialog(98, null);
        mProgressDialog.setTitle(SMS.getInstance().getString(63));
        mProgressDialog.setDescription(SMS.getInstance().getString(64));
        
        mAddressView.setMaxRecipientFields(kMaxRecipientFields);
        // Address edits post event 32870 back to this window, which refreshes the Send button and
        // the total message count.
        mAddressView.setContentsChangedEvent(new Event(this, 32870));
        
        // The vCard box takes the body box's position because the two swap into the same slot.
        // hideVCardPanel then removes the vCard box and counts the parts of the current body.
        mVCardGroupBox.setTop(mBodyEditGroupBox.getTop());
        hideVCardPanel();
        // Mode 2000 and one message are the defaults until setComposeFields runs.
        mComposeMode = 2000;
        setRequiredMessageCount(1, false);
        
        setFocusedDescendant(mAddressView);      
	}
	
	/**
	 * Sets action menu items from the current state; the passed menu must contain items with IDs 1
	 * to 6 and 8.
	 */
	public void adjustActionMenuState(Menu ioActionsMenu)
	{
		MenuItem sendMessageMenuItem = ioActionsMenu.getItemWithID(1);
		sendMessageMenuItem.setEnabled(mAddressView.hasDialableSelection());
		
		MenuItem saveAsDraftMenuItem = ioActionsMenu.getItemWithID(2);
		// Saving a draft is also blocked while a vCard is attached, which matches cancelCompose
		// warning instead of saving a vCard draft.
		saveAsDraftMenuItem.setEnabled(mAddressView.hasDialableSelection() && (mVCardData == null) );
		
		MenuItem addToMenuItem = ioActionsMenu.getItemWithID(3);
		addToMenuItem.setEnabled(mAddressView.canAddRecipientField());
		
		MenuItem addToAddressBookMenuItem = ioActionsMenu.getItemWithID(4);
		boolean phoneNumberValid = false;		
		String[] addresses = mAddressView.getAddresses();
		// The address book item needs only a non-empty first address; later recipients are not
		// checked.
		if ((addresses.length > 0) && (addresses[0].length() > 0))
			phoneNumberValid = true;
			
		addToAddressBookMenuItem.setEnabled(phoneNumberValid);
		
		MenuItem attachVCardMenuItem = ioActionsMenu.getItemWithID(5);
		// The same item switches between attaching (event 32783) and removing (event 32883),
		// depending on whether vCard data is held.
		if (mVCardData == null)
		{
			attachVCardMenuItem.setTitle(SMS.getInstance().getString(26));
			attachVCardMenuItem.setEvent(this, 32783, 0, null);
		}
		else
		{
			attachVCardMenuItem.setTitle(SMS.getInstance().getString(27));
			attachVCardMenuItem.setEvent(this, 32883, 0, null);
		}
		
		MenuItem deleteComposeMenuItem = ioActionsMenu.getItemWithID(6);
		MenuItem discardEditsMenuItem = ioActionsMenu.getItemWithID(8);
		// For a draft being edited, delete gets the backspace shortcut with modifier 1 and the
		// discard-edits item is shown. Otherwise delete uses character 0x10 and discard is hidden.
		if ((mReferenceMessage != null) && (mReferenceMessage.isInDraftsFolder()) )
		{
			deleteComposeMenuItem.setShortcut('\b', 1);
			discardEditsMenuItem.show();
		}
		else
		{
			deleteComposeMenuItem.setShortcut('\u0010');
			discardEditsMenuItem.hide();
		}

		super.adjustActionMenuState(ioActionsMenu);			
	}

	/**
	 * Detaching the emoticon manager here pairs with the attach in onDecoded.
	 */
	public void hide()
	{
		EmoticonManager.instance().detachFrom(mBodyEditText);
		
		// The calling IPC (a window opened by another app's "send") is completed only when
		// returnToCallerSafe allows it.
		if(SMS.getInstance().returnToCallerSafe() && mCallingIPC != null)
		{
			Registrar.completeIPCReturnToSender(mCallingIPC);
		}
		
		super.hide();
	}
	
	/**
	 * The period shortcut closes the window through hide directly, skipping the draft and discard
	 * prompts of cancelCompose.
	 */
	public boolean eventShortcut(char inKey, Event inEvent)
	{
		switch (inKey)
		{
			case '.':
				hide();
				return true;
		}
		
		return super.eventShortcut(inKey, inEvent);
	}
	
	/**
	 * Widget characters -20 and -3 both go to cancelCompose, which uses the value to choose
	 * between saving a draft and asking to discard.
	 */
	public boolean eventWidgetUp(int inWidgetEventCharacter, Event inEvent)
	{
		switch (inWidgetEventCharacter)
        {
        	case -20:
            case -3:
				cancelCompose(inWidgetEventCharacter);
				return true;
        }
		return super.eventWidgetUp(inWidgetEventCharacter, inEvent);	
	} 

	public boolean receiveEvent(Event inEvent)
	{
		switch (inEvent.type)
		{
			// Event 32781 is handled like widget key -3, so it takes the save-as-draft path of
			// cancelCompose.
			case 32781:
				cancelCompose(-3);
				return true;

			case 32780:
                sendMessage();
                return true;
                
            // With an empty body, this case falls through to 32808 and opens the address picker at
            // once. Otherwise alert 112 is shown and nothing is requested yet.
            case 32783:
            	// Ask before replacing a typed body with a vCard
            	if (mBodyEditText.length() > 0)
            	{
            		AlertWindow alert = SMS.getInstance().getAlert(112, this);
            		alert.show();
            		return true;
            	}
            	// fall through
            case 32808:
            	{
            		// Show MiniAddressList and let the user select
            		// a vCard to attach.
            		
            		IPCMessage message = new IPCMessage();
            		message.addItem("action", "select");
					message.addItem("my-card-first", "true");
						
					// The returned request id is kept so that only the reply to this request is
					// used when event 32884 arrives.
					mLastVCardRequest = Registrar.sendMessage("MiniAddressList", message,
						new Event(this, 32884));
				}
				return true;
                
            case 32884:
            	// Was this from the latest vCard request?
            	if(inEvent.data == mLastVCardRequest)
            	{
            		// attachVCard ignores a reply that lacks either the vCard data or its name.
            		attachVCard((IPCMessage)inEvent.argument);
            	}
            	return true;
                                
			// mVCardData is cleared before hideVCardPanel, so the menu, cancel and send logic
			// treat the compose as plain text again.
			case 32883:
				mVCardData = null;
				hideVCardPanel();
				mScrollView.setFocusedChild(mAddressView);
				return true;
				
			case 32806:
				mReferenceMessage = null;
				hide();
				return true;

			case 32890:
				return true;

			case 32782:
				mAddressView.addRecipientField();
				return true;
				
			// Only the recipient count changed, so the total is recomputed with the same
			// per-recipient part count; for example, 2 parts to 3 recipients shows 6.
			case 32870:
				updateSendButton();
				setRequiredMessageCount(mRequiredMessageCount, false);
				return true;
			
			case 32798:
				showCannedMessagesMenu();
				return true;
				
			case 32875:
				{
					String insertedText = (String)inEvent.argument;
					
					mBodyEditText.insert(insertedText);	
					setFocusedDescendant(mSendButton);				
				}
				return true;
				
			case 32797:
				showEmoticonMenu();
				return true;
				
			case 32774:
				{
					String[] addresses = mAddressView.getAddresses();
					sendEventToWindow(new Event(SMS.getInstance(), 32774, 0, 0, addresses[0]));
				}
				return true;
				
			// A null emoticon inserts nothing but still returns focus to the body editor.
			case 32874:
				{
					EmoticonContainer emoticon = (EmoticonContainer)inEvent.argument;
					if (emoticon != null)
						mBodyEditText.insert(emoticon.getGlyph());
					
					setFocusedDescendant(mBodyEditText, false);
				}
				return true;

			// The reference message is deleted only when it carries draft flag 256, the same test
			// used after a successful send; the window closes either way.
			case 32800:
				{
					if ((mReferenceMessage != null) && (mReferenceMessage.isFlagSet(256)) )
					{
						SMSFolderManager folderManager = SMS.getFolderManager();
						folderManager.removeMessage(mReferenceMessage, false);
					}
				}
				hide();
				return true;
				

			case 32840:
				handleSendMessageCompleted(inEvent);
				return true;

			// Debug events
			case 32878:
				debugCreateDefaultAlphabet();
				return true;
				
			case 32877:
				debugCreateExtendedAlphabet();
				return true;
				
			case 32876:
				debugCreateSpecialCharactersAlphabet();
				return true;
				
			case 32880:
				debugSetMessageClass(inEvent.data);
				return true;
				
			case 32879:
				debugCreateDebugBody(inEvent.data);
				return true;
		}
		
		return super.receiveEvent(inEvent);
	}
	
	/**
	 * Fills the rounded bounds with style colour 28 before the children draw, so children set to
	 * that colour blend in.
	 */
	public void paint(Pen inPen)
	{
		inPen.setColor(mStyle.getColor(28));
		inPen.fillRoundRect(getBounds(), 3, 3);

		paintChildren(inPen);
	}
	
	/**
	 * The address view is reset first. Each mode then sets the title, address, body and focus, and
	 * in every mode the two check boxes are reloaded from settings.
	 */
	final void setComposeFields(int inMode, String inAddress, String inBody, SMSMessageContainer inMessage)
	{
		mComposeMode = inMode;
		mReferenceMessage = inMessage;
		
		mAddressView.reset();
		
		switch (inMode)
		{
			// Any mode not listed, 2000 included, is a new message. A null address or body becomes
			// empty, and focus goes to the address when none was given, otherwise to the body.
			default:
			{
				setTitle(SMS.getInstance().getString(32));
				
				if(inAddress != null)
					mAddressView.setPhoneNumber(inAddress);
				else
					mAddressView.setPhoneNumber("");
				if(inBody != null)
					mBodyEditText.setText(inBody);
				else
					mBodyEditText.setText("");
				if(inAddress == null)
					setFocusedDescendant(mAddressView);
				else
					setFocusedDescendant(mBodyEditText, false);
			}
			break;
			
			// Reply mode 2001 puts the original text after prefix string 40 only when the
			// include-original setting is 1; otherwise the body starts empty.
			case 2001:
				setTitle(SMS.getInstance().getString(23));
				mAddressView.setPhoneNumber(inAddress);
				
				if(SMSSettings.instance().getIncludeOriginalInReply() == 1)
					mBodyEditText.setText(SMS.getInstance().getString(40) + inBody);
				else
					mBodyEditText.setText("");
				
				setFocusedDescendant(mBodyEditText, false);
				break;
				
			// Forward mode 2002 keeps the body after prefix string 39 and clears the address, so
			// focus goes to the recipient field.
			case 2002:
				setTitle(SMS.getInstance().getString(25));
				mAddressView.setPhoneNumber("");
				mBodyEditText.setText(SMS.getInstance().getString(39) + inBody);
				
				setFocusedDescendant(mAddressView);
				break;
				
			// Mode 2003 changes no title, body or focus, leaving only the empty address view from
			// the reset above.
			case 2003:
				break;
		}
		
		mRequestReplyCheckBox.setValue(SMSSettings.instance().getEnableReplyRequest());
		mDeliveryReportCheckBox.setValue(SMSSettings.instance().getEnableDeliveryReport());
		updateSendButton();
	}
	
	final void setCallingIPC(IPCIncoming inIPC)
	{
		mCallingIPC = inIPC;
	}


	/*
	    Pass in the bytes per message and total byte count.
	*/
	final void setMessageByteCounter(int inEncoding, int inByteCount)
	{
		int encoding = inEncoding;
		int bytes = inByteCount;
		
		switch (encoding)
		{
			case 67:
				if( (inByteCount > 70) && (inByteCount <= 134) )
				{
					encoding = 64;
					bytes -= 3;
				}
				break;
			case 134:
				if( (inByteCount > 140) && (inByteCount <= 268) )
				{
					encoding = 128;
					bytes -= 6;
				}
				break;
			case 153:
				if( (inByteCount > 160) && (inByteCount <= 306) )
				{
					encoding = 146;
					bytes -= 7;
				}
				break;
				
			// Don't change anything.
			default:
				break;
		}
		
		// Example: inEncoding 153 with 200 bytes gives capacity 146, then bytes 193, then ((193 -
		// 1) % 153) + 1 = 40, so the label reads 40/146. With inEncoding 160 and 161 bytes it
		// reads 1/160. With 0 bytes, Java's -1 % 160 is -1, so it reads 0/160.
		int modulocount = ((bytes - 1) % inEncoding) + 1;
		
		mByteCount.setText(String.valueOf(modulocount) + '/' + String.valueOf(encoding));
		
		// The label's bounds, grown by 5 on each side, are scrolled into view so the counter stays
		// visible while typing.
		Rect r = mByteCount.getBounds();
		r.inset(-5);
		
		mScrollView.keepRectInView(mByteCount, r);
	}
	
	/*
		Sets the currently required # of SMS messages.
	*/
	final void setRequiredMessageCount(int numMessages, boolean textAdded)
	{
		mRequiredMessageCount = numMessages;
		if (mRequiredMessageCount == 0)
			mRequiredMessageCount = 1;
		
		// Multiply the number of messages by the # of recipients.
		int totalMessageCount = mRequiredMessageCount * mAddressView.getAddresses().length;
		
		String messageCount = String.valueOf(totalMessageCount);
		// Resource 44 is used when the total is exactly 1 and 45 otherwise, with the total as its
		// argument; the status label shows the same number.
		setSubTitle(StringFormat.fromRsrc(45 - (totalMessageCount == 1 ? 1 : 0), messageCount));
		
		mStatusLabel.setText(messageCount);
		mStatusLabel.invalidate();
	}
	

	/**
	 * Both vcard and vcard_name must be non-empty; otherwise the current body or attachment is
	 * left untouched.
	 */
	final void attachVCard(IPCMessage intent)
	{
		String vCardData = intent.findString("vcard");
		String vCardName = intent.findString("vcard_name");
		if(StringUtils.isEmpty(vCardData) || StringUtils.isEmpty(vCardName))
			return;
		
		// Set the data and the title in the whited-out area
		mVCardData = vCardData;
		mVCardTextBox.setText(vCardName + '\n' + SMS.getInstance().getString(28));
		
		// Figure out how many messages was generated by the attachment
		SMSPDUEncoder encoder = new SMSPDUEncoder();
		encoder.setUserData(6, vCardData);
		
		setRequiredMessageCount(encoder.getUserDataMessageParts().size(), true);
		
		showVCardPanel();
								
		mScrollView.setFocusedChild(mAddressView);
	}
	
	/**
	 * Writes the first recipient and the body text to the Drafts folder as a new message. Only in
	 * mode 2004 with a reference message is the old draft removed and the new one made the
	 * reference.
	 */
	final void saveAsDraft()
	{
		SMSMessageContainer message = new SMSMessageContainer();

		// Take over from the old reference message
		SMSFolderManager folderManager = SMS.getFolderManager();
		if ((mReferenceMessage != null) && (mComposeMode == 2004) )	
		{
			// Remove the old draft
			folderManager.removeMessage(mReferenceMessage, false);
						
			// Mark the new message as the new draft
			mReferenceMessage = message;
		}

		// Setup general parameters
		message.setMessageType(1);
		message.setMessageStat(2);
		message.setMessageClass(1);
		message.setDate(new Date());
		message.setUserDataType(0);
		message.setFlag(256, true);

		// Encode PDU
		SMSPDUEncoder encoder = new SMSPDUEncoder();
		encoder.setMessageTypeIndicator(0);
		// A draft keeps only the first address, after dial filtering.
		encoder.setOriginatingAddress(PhoneUtils.filterStringForDial(mAddressView.getAddresses()[0]));
		encoder.setServiceCenterTimestamp(message.getDate());
		encoder.setUserData(0, mBodyEditText.toString());
		
		String serviceCenter = null;
		// The service centre number goes to encode only when the setting is 1; otherwise encode
		// gets null.
		if (SMSSettings.instance().getUseServiceCenterNumber() == 1)
			serviceCenter = SMSSettings.instance().getServiceCenterNumber();
		
		encoder.encode(serviceCenter);
		
		// Copy PDU data to message
		List messageParts = encoder.getEncodedMessageParts();
		int primaryPartCount = messageParts.size();
		message.setMessageSize(primaryPartCount);
		// Message size is the part count. Parts are numbered from 1 in order, and the address
		// comes from the first part only.
		for (int i = 0; i < primaryPartCount; i++)
		{
			// Parse the PDU to add to main message
			String messagePart = (String)messageParts.get(i);
		
			SMSPDUParser pduParser = new SMSPDUParser(messagePart);
			pduParser.parse();
		
			// The address is taken from the first part only.
			if (i == 0)	
				message.setAddress(pduParser.getOriginatingAddress(), pduParser.getOriginatingAddressType());
                		
			// Add a message part.
			message.addMessagePart(-1, i + 1, pduParser.getUserData(), 1);
		}			

		// Add message to Drafts folder
		folderManager.addMessageToFolder(message, folderManager.getDraftsFolder());
	}
	
	
	//	######################## __PRIVATE__ ########################


	private final void showMessageTooLargeAlert()
	{
		// Alert 117 gets its text from resource 66, formatted with the part limit 20.
		AlertWindow alert = SMS.getInstance().getAlert(117, this);						
		String alertString = StringFormat.fromRsrc(66, String.valueOf(kMaxConcatenationSize));
		alert.setMessage(alertString);
		alert.show();
	}
	
	/**
	 * With an empty first address and an empty body, the window just closes. Otherwise -3 shows
	 * alert 115 and saves a draft, or only warns with alert 124 when a vCard is attached. -20
	 * shows alert 125 for a draft being edited and alert 100 otherwise. The address view must
	 * return at least one entry.
	 */
	private final void cancelCompose(int inKey)
	{
		String[] addresses = mAddressView.getAddresses();
		if ( (addresses[0].length() == 0) && mBodyEditText.length() == 0)
		{
			hide();
			return;
		}			
		else if (inKey == -3)
		{
			if (mVCardData == null)
			{
				AlertWindow alert = SMS.getInstance().getAlert(115, this);
				alert.show();
				saveAsDraft();
			}
			else
			{
				// a vCard message is not saved as a draft; warn instead
				AlertWindow alert = SMS.getInstance().getAlert(124, this);
				alert.show();
			}	
		}
		else if (inKey == -20)
		{
			if ( (mReferenceMessage != null) && mReferenceMessage.isInDraftsFolder() )
			{
				AlertWindow alert = SMS.getInstance().getAlert(125, this);
				alert.show();
			}
			else
			{
				AlertWindow alert = SMS.getInstance().getAlert(100, this);
				alert.show();
			}
		}
	}
	
	/**
	 * Swaps the body box out and the vCard box in just after the address view. It then stacks the
	 * options and footer below with a gap of 2 and scrolls back to the origin.
	 */
	private final void showVCardPanel()
	{
		// The parent checks mean repeated calls leave only one copy of each box in the scroll
		// view.
		if (mBodyEditGroupBox.getParent() == mScrollView)
			mScrollView.removeChild(mBodyEditGroupBox);
			
		// Re-Add the vCardGroupBox
		if (mVCardGroupBox.getParent() == null)
		{
			int addressViewIndex = mScrollView.getChildIndex(mAddressView);
			mScrollView.addChildAt(mVCardGroupBox, addressViewIndex + 1);
		}
		
		mVCardGroupBox.show();
		Layout.positionBelow(mSendOptionsGroupBox, mVCardGroupBox, 2);
		Layout.positionBelow(mFooterGroupBox, mSendOptionsGroupBox, 2);
		mScrollView.calcBottom();
		mScrollView.setOrigin(0, 0);
		mScrollView.setFocusedChild(mAddressView);
	}

	private final void hideVCardPanel()
	{
		if (mVCardGroupBox.getParent() == mScrollView)
			mScrollView.removeChild(mVCardGroupBox);	
			
		// Re-Add the bodyEditGroupBox		
		if (mBodyEditGroupBox.getParent() == null)
		{
			int addressViewIndex = mScrollView.getChildIndex(mAddressView);
			mScrollView.addChildAt(mBodyEditGroupBox, addressViewIndex + 1);
		}
			
		// The part count is recomputed from the body text as user data type 0, replacing the count
		// the vCard had set.
		SMSPDUEncoder encoder = new SMSPDUEncoder();
		encoder.setUserData(0, mBodyEditText.toString());
			
		setRequiredMessageCount(encoder.getUserDataMessageParts().size(), true);
			
		mBodyEditGroupBox.show();
		Layout.positionBelow(mSendOptionsGroupBox, mBodyEditGroupBox, 2);
		Layout.positionBelow(mFooterGroupBox, mSendOptionsGroupBox, 2);
		mScrollView.calcBottom();
		mScrollView.setOrigin(0, 0);
			
		mScrollView.setFocusedChild(mAddressView);
	}

	/**
	 * The menu is built from the prewritten messages on first use and reused afterwards. Each item
	 * carries its own text as the argument of event 32875.
	 */
	private final void showCannedMessagesMenu()
	{
		if(mCannedMessagesMenu == null)
		{
			mCannedMessagesMenu = new Menu("");
			
			String[] strings = SMSSettings.instance().getPrewrittenMessages();
			for(int i=0; i<strings.length; i++)
			{
				MenuItem menuItem = new MenuItem();
				menuItem.setTitle(strings[i]);
				menuItem.setEvent(this, 32875, 0, strings[i]);
				mCannedMessagesMenu.addItem(menuItem);
			}
			
			mCannedMessagesMenu.setListenerForAllItems(this);
			mCannedMessagesMenu.setWindow(this);			
		}
		
		mCannedMessagesMenu.exitMenu(false);
		mCannedMessagesMenu.centerOnScreen();
		mCannedMessagesMenu.enterMenu(false);
	}
	
	/**
	 * Builds the emoticon menu on first use. Each glyph is padded with spaces to the longest glyph
	 * so the labels line up; for glyphs ":)" and ":-)" the width is 3, so ":)" becomes ":) "
	 * before the separating space and label.
	 */
	private final void showEmoticonMenu()
	{
		if(mEmoticonMenu == null)
		{
			mEmoticonMenu = new Menu("");
			
			EmoticonManager emoticonManager = EmoticonManager.instance();
			Vector containers = emoticonManager.getEmoticonList();
			
			// Define the styles to be used
			StyleSpan$Standard dictionaryStyle = new StyleSpan$Standard(256);
			StyleSpan$Standard labelStyle = new StyleSpan$Standard(2);
			
			int longestGlyphString = 0;
			
			// Iterate looking for the max length
			for(int i=0; i<containers.size(); i++)
			{
				EmoticonContainer container = (EmoticonContainer)containers.elementAt(i);
				
				int length = container.getGlyph().length();
				if(length > longestGlyphString)
					longestGlyphString = length;
			}

			// Then iterate adding the menu items
			for(int i=0; i<containers.size(); i++)
			{
				EmoticonContainer container = (EmoticonContainer)containers.elementAt(i);
				
				MenuItem menuItem = new MenuItem();
				String insert = container.getGlyph();
				while(insert.length() < longestGlyphString)
					insert += ' ';
				
				SpannableString spannableString = new SpannableString(insert + ' ' + container.getLabel());
				
				// The first span styles the padded glyph and the second styles the space and
				// label.
				spannableString.setSpan(dictionaryStyle, 0, longestGlyphString, 1);
				spannableString.setSpan(labelStyle, longestGlyphString, spannableString.length(), 1);
				
				menuItem.setFont(Font.findSystemFont(), Font.findSystemFont());
				menuItem.setTitle(spannableString);

				menuItem.setIcon(container.getIcon());
				// Choosing an item posts event 32874 with the emoticon container, and receiveEvent
				// inserts its glyph.
				menuItem.setEvent(this, 32874, 0, container);
				
				mEmoticonMenu.addItem(menuItem);
			}
			
			mEmoticonMenu.setListenerForAllItems(this);			
			mEmoticonMenu.setWindow(this);
		}
		
		mEmoticonMenu.exitMenu(false);
		mEmoticonMenu.centerOnScreen();
		mEmoticonMenu.enterMenu(false);
	}


	/**
	 * The part limit is checked before the wireless state, so an oversized message shows its alert
	 * even with wireless off. With wireless off, nothing is queued.
	 */
	private final void sendMessage()
	{		
		final String[] recipientAddressArray = mAddressView.getAddresses();
			
		if(mRequiredMessageCount > kMaxConcatenationSize)
		{
			showMessageTooLargeAlert();
			return;
		}
		
		// Check if Wireless is turned off before we sent the message.
		if ( !SMS.getInstance().verifyWirelessOn() )
			return;
			
		// Setup the transaction
		SMSTransaction sender = new SMSTransaction();
		
		// Update the message's payload
		final String userData = (mVCardData != null) ? mVCardData : mBodyEditText.toString();
		sender.setUserData(userData);
		final int dataType = (mVCardData != null) ? 6 : 0;
		sender.setUserDataType(dataType);
		boolean isReplyRequest = (mRequestReplyCheckBox.getValue() == 1) ? true : false;
		sender.setRequestReply(isReplyRequest);
		boolean isDeliveryReport = (mDeliveryReportCheckBox.getValue() == 1) ? true : false;
		sender.setRequestDeliveryReport(isDeliveryReport);
		sender.setProgressDialog(mProgressDialog);
		sender.setReferenceMessage(mReferenceMessage);
		sender.setMessageClass(mMessageClass);
		sender.setMode(mComposeMode);
		sender.setMessageValidityPeriod(SMSSettings.instance().getMessageValidityPeriod());
		
		// Set the reference flag if needed/possible
		if (mComposeMode == 2001)
			sender.setReferenceFlag(32);
		else if (mComposeMode == 2002)	
			sender.setReferenceFlag(64);

		// Add only recipients that are still usable after dial filtering
		for (int i = 0; i < recipientAddressArray.length; i++)
		{
			// Recipients whose filtered form is null or a single character are dropped, so an
			// entry of just "5" is not sent.
			String filteredToken = PhoneUtils.filterStringForDial(recipientAddressArray[i]);
			if ( (filteredToken != null) && (filteredToken.length() > 1) )
				sender.addRecipient(filteredToken);
		}
					
		// Completion returns to this window as event 32840, where handleSendMessageCompleted hides
		// the progress dialog shown below.
		Event completionEvent = new Event(this, 32840);
		SMSTaskContainer sendMessageTask = new SMSTaskContainer(32866, sender, false, completionEvent);
		
		String[] addresses = mAddressView.getAddresses();
		mProgressDialog.setDescription(StringFormat.fromRsrc(64, addresses[0]));
		mProgressDialog.show();
			
		mWorkerThread.interruptRetrySleep();
		mWorkerThread.queueTask(sendMessageTask);		
	}

	/**
	 * Event data 1 means success. Any other value shows alert 113 plus a marquee notification with
	 * string 22 and bitmap -1005.
	 */
	private final void handleSendMessageCompleted(Event inEvent)
	{
		mProgressDialog.hide();
			
		if (inEvent.data == 1)
		{
			// Success 
			AlertWindow alert = SMS.getInstance().getAlert(114, this);
			alert.show();
			
			// Remove this message from the Drafts folder if needed
			if ( (mReferenceMessage != null) && (mReferenceMessage.isFlagSet(256)) )
			{
				SMSFolderManager folderManager = SMS.getFolderManager();
				folderManager.removeMessage(mReferenceMessage, false);
			}
		}					
		else
		{
			AlertWindow alert = SMS.getInstance().getAlert(113, this);
			alert.show();
			
			// Display marquee alert.
			Bitmap icon = Application.getCurrentApp().getBitmap(-1005);
			NotificationManager.marqueeAlertNotify(new MarqueeAlert(SMS.getInstance().getString(22), icon, 2));
		}
	}

	private final void updateSendButton()
	{
		// Send is enabled only when there is a number to send to.
		if (mAddressView.hasDialableSelection())
			mSendButton.enable();
		else
			mSendButton.disable();
	}

	//	DEBUG
	private final void debugSetMessageClass(int inMessageClass)
	{
		mMessageClass = inMessageClass;
	}

	/**
	 * Builds test text that starts with the requested length, followed by length - 4 filler
	 * letters with a space at every tenth position, then a period; for 15 this yields "15
	 * bcdefghij .".
	 */
	private final void debugCreateDebugBody(int length)
	{
		String s = "";
        
        s += length;
        
        for(int i = 0; i < length - 4; i++)
        {
            if(i % 10 == 0)
                s += ' ';
            else
                s += (char)('a' + i % 26);
        }

        s += '.';

        mBodyEditText.setText(s);
	}
	
	/**
	 * This and the next two helpers replace the body with text from SMSDebug.
	 */
	private final void debugCreateDefaultAlphabet()
	{
		mBodyEditText.setText(SMSDebug.CreateDefaultAlphabetBody());
	}
	
	private final void debugCreateExtendedAlphabet()
	{
		mBodyEditText.setText(SMSDebug.CreateDefaultExtendedAlphabetBody());
	}
	
	private final void debugCreateSpecialCharactersAlphabet()
	{
		mBodyEditText.setText(SMSDebug.CreateSpecialCharactersBody());
	}
}
