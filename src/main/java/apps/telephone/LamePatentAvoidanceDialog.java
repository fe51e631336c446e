package apps.telephone;

import danger.app.Event;
import danger.contacts.Contact;
import danger.contacts.Dialable;
import danger.contacts.Favorite;
import danger.internal.PhoneNumberFormatter;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.StaticText;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.util.Vector;

/**
 *  Simple dialog which depicts a speed dial or smart dial
 *
 *  @see SpeedDialInfo
 */
public final class LamePatentAvoidanceDialog extends DialogWindow
	implements Resources, TelephoneEvents
{

//
//	Construction/Initialization.
//
	private static final int kEventCallingCardEntrySelected = 1;

	private ImageView 	mImage;
	private ImageView 	mFavoriteIcon;
	private StaticText 	mPhoneNumberField;
	private StaticText 	mLabelField;
	private Button 		mCallingCardButton;
	private CallInfo 	mInfo;
	private Dialable 	mItem;
	private int 		mNumberIndex;
	private String		mPhoneNumber;
	private boolean		mIsFavorite;
	
	public static final void showLameDialog(Dialable item, int numberIndex) 
	{
		// Every overload fetches dialog 227 and calls layout before show, so the fields are filled
		// before the dialog appears.
		LamePatentAvoidanceDialog d =
			(LamePatentAvoidanceDialog)Telephone.sMe.getDialog(227, null);
		
		d.layout(item, numberIndex);
		d.show();
	}
	
	public static final void showLameDialog(CallInfo info) 
	{
		LamePatentAvoidanceDialog d =
			(LamePatentAvoidanceDialog)Telephone.sMe.getDialog(227, null);

		d.layout(info);
		d.show();
	}
	
	public static final void showLameDialog(String phoneNumber) 
	{
		LamePatentAvoidanceDialog d =
			(LamePatentAvoidanceDialog)Telephone.sMe.getDialog(227, null);
		
		d.layout(phoneNumber);
		d.show();
	}
	
	public final void onDecoded() {
		mImage             = (ImageView) getDescendantWithID(2);
		mFavoriteIcon      = (ImageView) getDescendantWithID(5);
		mPhoneNumberField  = (StaticText)getDescendantWithID(3);
		mLabelField        = (StaticText)getDescendantWithID(4);
		mCallingCardButton = (Button)    getDescendantWithID(1);
   		// Keeps the dialog open when the calling-card button is pressed, so its menu can pop up;
   		// the calling-card path calls hide itself after dialing.
   		setHideOnButtonWithID(1, false);
	}

	//
	//  Event handlers
	//
	public final boolean receiveEvent(Event e) 
	{
		switch (e.type) {
			// Breaks out of the switch to reach the calling-card dial below, with the card as the
			// event argument.
			case kEventCallingCardEntrySelected:
				break;

			case 32804:
				// The button's argument is a Menu only when several cards exist; with a single
				// card it is a CallingCardInfo, and the break sends it to the dial code below.
				if ((e.argument instanceof Menu)) {
					Menu menu = (Menu)e.argument;
					
					// Opens the menu with its top at the button's vertical middle.
					menu.setTop(mCallingCardButton.getTop()
					            + (mCallingCardButton.getHeight() / 2));
					menu.enterMenu();
					return true;
				}
				break;

			case 32846:
				dial();
				return true;
				
			default:
				return super.receiveEvent(e);
		}

		//  A calling card was chosen (from the menu or the single-card button)
		CallingCardInfo info = (CallingCardInfo)e.argument;
		// Any argument reaching here must be a CallingCardInfo, or the cast throws.
		info.dialWithNumber(numberToDial());

		hide();
		return true;
	}

	public final boolean eventWidgetUp(int inWhichWidget, Event event)
	{
		switch (inWhichWidget) {
			case -13:
			//  Dial and hide ourself
			dial();
			hide();
			return true;
		
		}
		return super.eventWidgetUp(inWhichWidget, event);
	}

	public final boolean eventShortcut(char inKey, Event event)
	{
		// As on the calling-card path in receiveEvent, the dialog goes away after a shortcut dial.
		if (SpeedDialInfo.isShortcutCallingCard(inKey)) {    	
			CallingCardInfo cci = (CallingCardInfo) SpeedDialInfo.getEntryForShortcut(inKey);
			cci.dialWithNumber(numberToDial());
			hide();
			return true;
		} else
			return super.eventShortcut(inKey, event);

	}
	public final boolean eventKeyHeld(char inKey, Event event)
	{
		if (SpeedDialInfo.isShortcutCallingCard(inKey)) {    	
			CallingCardInfo cci = (CallingCardInfo) SpeedDialInfo.getEntryForShortcut(inKey);
			cci.dialWithNumber(numberToDial());
			hide();
			return true;
		} else
			return super.eventKeyHeld(inKey, event);
	}

	
	public final boolean wantsSendButton()
	{
		return true;
	}
	
	public final boolean wantsEndButton()
	{
		return true;
	}

	/**
	 *  Find out which number to dial.  Will be our number if we were showing
	 *  caller info, or would be the speed dial number to call.
	 *
	 *  @see #dial
	 */
	private final String numberToDial() {
		// The order matters: a prior call wins over a dialable item, and the plain number is used
		// only when neither is set.
		if (mInfo != null) {
			//  We are representing a prior call: dial the default number
			return mInfo.mPhoneNumber;
		} else if (mItem != null) {
			return mItem.getPhoneNumberAndLabel(mNumberIndex)[0];
		} else 
			return mPhoneNumber;
	}
	
	/**
	 *  Dial our number.  Will be our number if we were showing caller info,
	 *  or would be the speed dial number to call.
	 *
	 *  @see #layout(danger.contacts.Dialable,int)
	 *  @see #numberToDial
	 */
	final void dial()
	{
		WindowController.sMe.showPhoneMainScreen();
		if (mInfo != null) {    	
			//  We are representing a prior call: dial the default number
			mInfo.callAgain();
		}
		else if (mItem != null && mItem instanceof SpeedDialInfo) {
			((SpeedDialInfo)mItem).dial();
		} else if (mItem != null) {
			PhoneController.sMe.initiateCall(mItem.getPhoneNumberAndLabel(mNumberIndex)[0], mItem, mNumberIndex);
		} else
			PhoneController.sMe.initiateCall(mPhoneNumber);
		
	}

	/**
	 *  Set fields to reflect information about a call.
	 *
	 *  @param isVoiceMail True if this is a voicemail identifications.
	 *  @param phoneNumber The phone number to list, non-null.
	 *  @param name Non-null name to list as caller, or null for none.
	 *  @param label Non-null label to use for phone number.
	 *  @param icon User-supplied avatar to use, if any.
	 */
	private final void layout(boolean isVoiceMail, String phoneNumber, String name, String label, Bitmap icon, boolean iconIsJPG) 
	{
		// A favorite's non-empty display name replaces the given name, and its icon replaces the
		// given icon.
		mIsFavorite = FavoriteUtils.isFavorite(phoneNumber);
		if (mIsFavorite) {
			Favorite favorite = FavoriteUtils.getFavorite(phoneNumber);
			String label_name = favorite.getDisplayName();
			Bitmap label_icon = favorite.getIcon(1, true);
			if (!StringUtils.isEmpty(label_name)) {
				name = label_name;
			}
			// Favorite icons are never treated as JPEGs
			if (label_icon != null) {
				icon = label_icon;
				iconIsJPG = false;
			}

		}

		// Voicemail ignores name, label and icon and shows the voicemail alpha tag instead.
		if (isVoiceMail) {
			//  Initialize to voicemail wallpaper
			mImage.setImage(Telephone.sMe.getBitmap(15));
			String vmAlpha = Telephone.sMe.getVMAlphaTag();
			setTitle(StringFormat.fromRsrc(333, vmAlpha));
			setTextFields(vmAlpha, null);
		} else if (name == null) {
			// This replaces mPhoneNumber with the formatted form, which numberToDial and dial then
			// use when neither mInfo nor mItem is set.
			mPhoneNumber = PhoneNumberFormatter.formatPhoneNumber(phoneNumber);
			mImage.setImage(Telephone.sMe.getBitmap(325));
			setTitle(StringFormat.fromRsrc(333, mPhoneNumber));
			setTextFields(mPhoneNumber, null);
		} else {
			setTitle(StringFormat.fromRsrc(333, name));
			//  Set user-supplied image if one exists
			if (icon == null) {
				 mImage.setImage(Telephone.sMe.getBitmap(325));
			} else {
				mImage.setImage(icon);
				// Only JPEG avatars get a frame; favorite icons arrive here with iconIsJPG false.
				mImage.setHasFrame(iconIsJPG);
			}

			// An unlabeled number shows no label, so the number gets the full width.
			if (Telephone.isUnlabeled(label))
				label = null;
			setTextFields(PhoneNumberFormatter.formatPhoneNumber(phoneNumber), label);
		}

		if (isVoiceMail) {
			//  Hide the button: no calling card for voicemail
			mCallingCardButton.hide();
		} else {
			//  Set up the calling card button
			checkSetCallingCardButton();
		}

	}

	private final void layout(Dialable item, int numberIndex) 
	{
		String[] numberAndLabel = item.getPhoneNumberAndLabel(numberIndex);
		String displayName     = null;
		mItem = item;
		mNumberIndex = numberIndex;

		mIsFavorite = FavoriteUtils.isFavorite(numberAndLabel[0]);

		if (mIsFavorite) {
			displayName = FavoriteUtils.getFavorite(numberAndLabel[0]).getDisplayName();
		}
		
		// The favorite name wins, but an empty or missing one falls back to the item's own name.
		if (StringUtils.isEmpty(displayName)) 
			displayName = item.getDisplayNameFirst();
			
		if (item instanceof SpeedDialInfo) {
			SpeedDialInfo sdi = (SpeedDialInfo)item;
			layout(sdi.isVoiceMailEntry(), numberAndLabel[0], displayName, numberAndLabel[1], null, false);
		}
		else if (item instanceof Contact) {
			Contact contact = (Contact)item;
			layout(false, numberAndLabel[0], displayName, numberAndLabel[1], 
					contact.getIcon(1), contact.getIconIsJPEG());
		}
		else {
			// an FDN entry: no icon
			layout(false, numberAndLabel[0], displayName, numberAndLabel[1], null, false);
		}
	}
	private final void layout(String phoneNumber) 
	{
		mPhoneNumber = phoneNumber;
		layout(false, phoneNumber, null, null, null, false);
	}

	private final void layout(CallInfo info) {
		mInfo = info;
		layout(info.mIsVoiceMail, info.mPhoneNumber, info.mEntryName, info.mEntryLabel,
					info.getIcon(1), info.getIconIsJPEG());
	}

	/**
	 *  Look for calling cards.  If there are 0, hide the
	 *  calling card button.  If there is 1, set the button to that card.  If
	 *  there are more than one, pop up a menu to select from.
	 *
	 *  @see CallingCardInfo#getCallingCardInfos
	 */
    
	private final void checkSetCallingCardButton()
	{
		Vector callingCardInfos = CallingCardInfo.getCallingCardInfos();
		int size                = callingCardInfos.size();

		// The button's event argument decides what receiveEvent does: a CallingCardInfo dials at
		// once, a Menu is opened.
		if (size == 0) {
			//  No calling card - hide button
			mCallingCardButton.hide();
		} else if (size == 1) {
			//  Exactly one calling card: set button to that card
			mCallingCardButton.show();
			CallingCardInfo info = (CallingCardInfo)callingCardInfos.elementAt(0);
			mCallingCardButton.setTitle(StringFormat.fromRsrc(81, info.mFavoriteLabel));
			mCallingCardButton.setBitmap(info.getIcon(), true);
			mCallingCardButton.setEventArg(info);
		} else {
			//  More than one calling card: pop up a menu to select from
			mCallingCardButton.show();
			Menu menu = new Menu("");
		    
			//  Use the MenuWindowSendSelects menu window
			Class menuWindowClass = cachedMenuWindowSendSelectsClass;
			if (menuWindowClass == null) {
				// With wantArrayClass false, classForName returns the component type of this array
				// class, the MenuWindowSendSelects class itself. It is cached so the lookup runs
				// only once.
				menuWindowClass = classForName("[Ldanger.ui.MenuWindowSendSelects;", false);
				cachedMenuWindowSendSelectsClass = menuWindowClass;
			}
			menu.setMenuWindowClass(menuWindowClass);
			addChild(menu);

			mCallingCardButton.setTitle(Telephone.sMe.getString(87));
			mCallingCardButton.setBitmap(null);
		    
			CallingCardInfo callingCardInfo;
			for (int i = 0; i < size; ++i) {
				callingCardInfo = (CallingCardInfo)callingCardInfos.elementAt(i);				
				String label = callingCardInfo.mFavoriteLabel;
				MenuItem item = menu.addItem(StringFormat.fromRsrc(81, label),
		                                 kEventCallingCardEntrySelected,
		                                 0, 
		                                 callingCardInfo,
		                                 this);
				// Each card keeps its own shortcut key in the menu.
				item.setShortcut(callingCardInfo.mShortcut);
				item.setIcon(callingCardInfo.getIcon());
			}
			mCallingCardButton.setEventArg(menu);
		}
	}
	/**
	 *  Set text fields to given number and label.
	 */
	private final void setTextFields(String phoneNumber, String label)
	{
		int phoneNumberWidth, labelWidth;

		// Room for the text right of the image, less an 8 pixel margin; e.g. width 240 with the
		// image ending at 80 gives 152.
		int maxWidth = getWidth()-mImage.getRight()-8;
		mFavoriteIcon.setVisible(mIsFavorite);
		if (mIsFavorite) {
			mPhoneNumberField.setStyleColor(6, 0xdc0067);
			mLabelField.setStyleColor(6, 0xdc0067);
			// A favorite's number starts 2 pixels right of the favorite icon.
			Layout.positionToRight(mPhoneNumberField, mFavoriteIcon, 2);
		}
		if (label == null) {
			mPhoneNumberField.setWidth(maxWidth);
			mPhoneNumberField.setText(phoneNumber, 2);
			mLabelField.hide();
		} else {
			//  Set width to smallest enough to view text
			phoneNumberWidth = mPhoneNumberField.getFont().getWidth(phoneNumber);
			labelWidth = mLabelField.getFont().getWidth(label);

			// E.g. maxWidth 152, number 100 and label 70: the label keeps 70, and the number gets
			// 152 - 70 - 2 = 80, leaving a 2 pixel gap before the label.
			if (phoneNumberWidth + labelWidth > maxWidth) {
				//  Won't fit: first get the size of the label
				mLabelField.setWidth(labelWidth);

				//  Now set the remaining size to the phone number and position
				mPhoneNumberField.setWidth(maxWidth - labelWidth-2);
				Layout.positionToRight(mLabelField, mPhoneNumberField, 2);
			} else {
				mLabelField.setWidth(labelWidth);
				mPhoneNumberField.setWidth(phoneNumberWidth);
				Layout.positionToRight(mLabelField, mPhoneNumberField, 2);
			}

			mPhoneNumberField.setText(phoneNumber, 2);
			mLabelField.setText(label, 2); 
		}
	}
    
	static Class cachedMenuWindowSendSelectsClass;
    
	/**
	 * A missing class is rethrown as NoClassDefFoundError with the same message.
	 */
	static Class classForName(String className, boolean wantArrayClass) {
		try {
			Class loaded = Class.forName(className);
			if (!wantArrayClass)
				loaded = loaded.getComponentType();
			return loaded;
		} catch (ClassNotFoundException e) {
			String message = e.getMessage();
			throw new NoClassDefFoundError(message);
		}
	}	
}
