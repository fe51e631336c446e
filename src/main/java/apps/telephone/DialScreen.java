/*
 * Drives the telephone dial screen. onDecoded looks up its child views once. Key, shortcut and
 * widget input goes first to the shared DialController.sMe, and window-level actions go to
 * WindowController.sMe. update rebuilds what is visible: it reads the controller's dial state, the
 * hinge position and FDN status, maps them through getScreenState, and shows or hides the matching
 * headers, bodies, hints and footers. Two timers keep the no-matches and loading-contacts hints in
 * step with mNoMatchesHintTimerRunning and mLoadingContacts. Most handlers use views set in
 * onDecoded, so it must run before them.
 */
package apps.telephone;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.Timer;
import danger.contacts.Favorite;
import danger.contacts.FavoritesManager;
import danger.internal.BitmapIDs;
import danger.internal.PhoneNumberFormatter;
import danger.lock.SystemLockManager;
import danger.system.Bitmaps;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.system.Settings;
import danger.system.Strings;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ProgressBar;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;
import danger.ui.Style;
import danger.ui.View;
import danger.ui.WindowManager;
import danger.util.DEBUG;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.util.Vector;

final public class DialScreen extends ScreenWindow implements Resources, TelephoneEvents, BitmapIDs
{
	static DialScreen sMe;
	/**
	 * Fills sMe on the first call from the application's resources, then returns that same screen
	 * on every later call.
	 */
	static final DialScreen getInstance()
	{
		if (DialScreen.sMe == null) {
			DialScreen.sMe = (DialScreen)Telephone.sMe.getResources().getScreen(307);
		}
		return DialScreen.sMe;
	}
	
	private static final int kColorBackground = 0xd4f4ff;
	private static final int kColorButtonBorder = 0x7a7fd5;
	
	// this needs to be consistent with the screen state chooser
	private static final int kState_EmptyClosed = 1;
	private static final int kState_EmptyOpen = 2;
	private static final int kState_NormalEntry = 3;
	private static final int kState_NumlockEntry = 4;
	/**
	 * kState_Explicit comes only from getScreenState; the dial-state switch in update has no case
	 * for it.
	 */
	private static final int kState_Explicit = 5;
	
			
	private static final int kEventRecentItemSelected = 2;
	private static final int kEventShowCallLog = 3;
	private static final int kEventDebugShowAudioParam = 4;
	private static final int kEventDebugDumpStates = 5;
	private static final int kEventToggleRotatedDialPad = 6;
	private static final int kEventToggleWheelClickDials = 7;
	private static final int kEventResetRadio = 8;
	private static final int kEventFavoriteItemSelected = 9;
	
	// timer events
	private static final int kHideNoMatchesTimerEvent = 0;
	private static final int kLoadingContactsTimerEvent = 1;
	
	// kLoadingContactsTimerEvents should occur at least this often, in ms
	private static final int kLoadingContactsTimerFreq = 250;
	
	// the event argument carries the selected SpeedDialInfo
	private static final int kEventSpeedDialEntrySelected = 9999;
	
	private EntryField	mEntryFieldNormal;
	private EntryField	mEntryFieldDialPad;
	private BackgroundCallView	mBackgroundView;
	
 	private View	mHeaderTall;
 	private View mHeaderShort;
 	
 	private View	mBodyDeviceClosed;
 	private View	mBodyNormalEntryField;
 	private View	mFooterButtons;
 	private View	mFooterNoButtons;
 	private View	mFooterSwitchExplicit;
 	private View	mFooterExplicitMode;
 	private View	mBodyDialPad;
 	private View	mRecentHeaderTall; 
 	private View	mRecentHeaderShort;
 	private View  	mDialPadBackgroundTall;
 	private View  	mDialPadBackgroundShort;
 	
 	private ImageView	mKeyPadImage;
 	
 	private View mDialHint;
 	private View mNoMatchesHint;
 	/**
 	 * Set while the hide timer started by blinkNoMoreMatches is pending; in most entry states
 	 * update then leaves mNoMatchesHint alone instead of hiding it, so the blink can finish.
 	 */
 	private boolean mNoMatchesHintTimerRunning;					
 	private View mLoadingContactsHint;
 	private ProgressBar mLoadingContactsHintProgressBar;
 	/**
 	 * True from initTimers until onContactsLoaded. While it is set, update shows
 	 * mLoadingContactsHint in the open entry states, and blinkNoMoreMatches does nothing once that
 	 * hint is visible.
 	 */
 	boolean mLoadingContacts;
 						
	private StaticText mNumericEquivField;
	
 	private StaticText mFDNHintNormal;
 	private StaticText mFDNHintDialPad;
 	
 	private Menu	mRecentMenu;
 	private Menu mDebugMenu;
 	
	private Timer	mHideNoMatchesTimer;
	private Timer mLoadingContactsTimer;
	 	
	private GroovyButton	mSwitchToExplicitButton;	
	private GroovyButton	mSendButton;
	
	/**
	 * Resolved once through classForName, then reused by mRecentMenu and by every submenu
	 * showRecentPopup builds.
	 */
	private static Class mMenuWindowSendSelectsClass;
	
	//
 	// ********* Overrides
  	//

	public final void onDecoded()
	{
		// IDs index the decoded layout; each cast throws ClassCastException if the view at that ID
		// has another type, and later methods assume every field set here is non-null.
		mHeaderTall = getDescendantWithID(5);
		mHeaderShort = getDescendantWithID(7);
		
		mRecentHeaderTall = getDescendantWithID(4);
		mRecentHeaderShort = getDescendantWithID(6);
		
		mBodyDeviceClosed = getDescendantWithID(8);
		mBodyNormalEntryField = getDescendantWithID(17);
		mBodyDialPad = getDescendantWithID(24);
		
		mEntryFieldNormal = (EntryField)getDescendantWithID(10);
		mEntryFieldDialPad = (EntryField)getDescendantWithID(21);
		// The dial-pad copy refuses focus itself, yet warpFocusToEntryField still targets it
		// whenever the dial-pad body is visible.
		mEntryFieldNormal.setAcceptFocus(true);
		mEntryFieldDialPad.setAcceptFocus(false);
									
		mBackgroundView = (BackgroundCallView)getDescendantWithID(3);
		
		mFooterButtons = getDescendantWithID(27);
		mFooterNoButtons = getDescendantWithID(30);
		mFooterSwitchExplicit = getDescendantWithID(29);
		mFooterExplicitMode = getDescendantWithID(33);
		
		mDialHint = getDescendantWithID(12);
		mNoMatchesHint = getDescendantWithID(13);									
		mLoadingContactsHint = getDescendantWithID(16);
		mLoadingContactsHintProgressBar = (ProgressBar)getDescendantWithID(15);		
		// mLoadingContactsTimer must already exist here; initTimers creates it in the constructor
		// and also sets mLoadingContacts to true, and only onContactsLoaded stops the timer.
		mLoadingContactsTimer.start();	
		
		mNumericEquivField = (StaticText)getDescendantWithID(23);
		
		mDialPadBackgroundTall = getDescendantWithID(18);
		mDialPadBackgroundShort = getDescendantWithID(19);
		
		DialPad dialPad = (DialPad)getDescendantWithID(20);
		dialPad.setListener(this);
		
		mKeyPadImage = (ImageView)getDescendantWithID(9);
		
		mFDNHintNormal = (StaticText)getDescendantWithID(11);
		mFDNHintDialPad  = (StaticText)getDescendantWithID(22);

		// init the recent buttons
		
		GroovyButton b;
		// IDs 4 and 6 are the same views as mRecentHeaderTall and mRecentHeaderShort, styled as
		// popup buttons with arrows and a bottom border; the other buttons below get a top border
		// instead.
		b = (GroovyButton)getDescendantWithID(4);
		b.setHasPopupArrows(true);
		b.setHasBottomBorder(true);
		b.setBorderColor(kColorButtonBorder);
		
		b = (GroovyButton)getDescendantWithID(6);
		b.setHasPopupArrows(true);
		b.setHasBottomBorder(true);
		b.setBorderColor(kColorButtonBorder);
		
		b = (GroovyButton)getDescendantWithID(25);
		b.setHasPopupArrows(false);
		b.setHasTopBorder(true);		
		b.setBorderColor(kColorButtonBorder);		
		
		b = (GroovyButton)getDescendantWithID(31);
		b.setHasPopupArrows(false);
		b.setHasTopBorder(true);		
		b.setBorderColor(kColorButtonBorder);	
		
		mSendButton = (GroovyButton)getDescendantWithID(32);
		mSendButton.setHasTopBorder(true);		
		mSendButton.setBorderColor(kColorButtonBorder);												
		
		mSwitchToExplicitButton = (GroovyButton)getDescendantWithID(28);
		mSwitchToExplicitButton.setHasPopupArrows(false);
		mSwitchToExplicitButton.setHasTopBorder(true);		
		mSwitchToExplicitButton.setBorderColor(kColorButtonBorder);
		
		b = (GroovyButton)getDescendantWithID(26);
		b.setHasPopupArrows(true);		
		b.setHasTopBorder(true);		
		b.setBorderColor(kColorButtonBorder);
		
		// this menu pops up the recent/favorite list.
		mRecentMenu = new Menu("");
		mRecentMenu.setMenuWindowClass(mMenuWindowSendSelectsClass != null ? mMenuWindowSendSelectsClass : (mMenuWindowSendSelectsClass=
			DialScreen.classForName("[Ldanger.ui.MenuWindowSendSelects;", false)));
		mRecentMenu.setOpenWindowOffset(0, 0);
		addChild(mRecentMenu);
		
		// Left empty here; eventShortcut clears and refills it each time the debug menu is opened.
		mDebugMenu = new Menu("");												
		addChild(mDebugMenu);
	}
	
	public final void adjustActionMenuState(Menu actionMenu) 
	{ 
		// Menu enabling is shared with other screens through WindowController, passing this screen
		// as context.
		WindowController.sMe.commonAdjustActionMenuState(actionMenu, this); 
	}
		
	public final boolean eventPeriodicPulse(int time)
	{
		// Forwards the pulse to both entry fields and the background view and always reports it
		// handled.
		mEntryFieldNormal.eventPeriodicPulse(time);
		mEntryFieldDialPad.eventPeriodicPulse(time);
		mBackgroundView.eventPeriodicPulse(time);				
		return true;	
	}
	

	/**
	 * Handled IDs return true so the event stops here; -9 breaks out of the switch, so it, -1 and
	 * any unlisted ID also reach the superclass. Leaving for the caller is skipped in one-shot
	 * mode or under a privacy lock, the test blocksChooser uses too.
	 */
	public final boolean eventWidgetUp(int which, Event event)
	{
 		switch (which) {
    
 		case -9:
				DialController.sMe.completeIPC(false);
  			break;
  				
  			case -3:
  			{
  				DialController ds = DialController.sMe;
  				// In numlock entry this widget only leaves explicit mode and keeps the typed
  				// digits, instead of leaving the screen.
  				if (ds.getDialState() == kState_NumlockEntry) {
  					ds.leaveExplicitModeKeepDialString();
  				}  else if (!WindowController.sMe.inOneShotMode()&& !SystemLockManager.inPrivacyLockedSystemLock()) {
  					returnToCallingApp();
  				}
  			}
	    	return true;
	    	
    		case -20:
    		{
    			DialController ds = DialController.sMe;
    			// Leaves the screen only with nothing typed, dial state EmptyClosed, no one-shot
    			// mode and no privacy lock; every other case resets the controller state.
    			if (ds.isEmpty() && ds.getDialState() == kState_EmptyClosed
    					&& !WindowController.sMe.inOneShotMode() && !SystemLockManager.inPrivacyLockedSystemLock()) {
    				returnToCallingApp();
    			} else {
    				ds.resetState();
    			}
    		}

    		return true;
    		
    		case -14:
    		{
    			if (WindowController.sMe.isInNewCallMode()) {
    				WindowController.sMe.cancelNewCallMode();
    			} else {
    				DialController.sMe.clearEntryField();
    			}
    			return true;
    		}
    		
    		case -13:
    		{	
    			// With an empty dial string it opens the recent popup, but only if a recent header
    			// is showing; update hides both headers once anything is typed or in explicit
    			// screen state.
    			if (DialController.sMe.isEmpty()) {
    				if (mRecentHeaderTall.isVisible() || mRecentHeaderShort.isVisible()) {
    					showRecentPopup();
    				}
    			} else {
    				DialController.sMe.send();
    			}
    			return true;
    		}	

    			
    		
    		case -1:	
    		{
    			return super.eventWidgetUp(which, event);
    		}

		}
		
		return (super.eventWidgetUp(which, event));		
	}
	
	
	
	public final boolean eventKeyDown(char c, Event event)
	{
		boolean ret;
		// The controller gets the key first; the superclass sees it only if the controller did not
		// consume it.
		ret = DialController.sMe.eventKeyDown(c, event);
		if (!ret) {
			ret = super.eventKeyDown(c, event);
		}
		return ret;
	}
	
	public final boolean eventKeyUp(char c, Event event)
	{
		boolean ret;
		ret = DialController.sMe.eventKeyUp(c, event);
		if (!ret) {
			ret = super.eventKeyUp(c, event);
		}
		
		// An activate key that nobody consumed dials the overlay form of the current string, then
		// resets the controller and completes any pending IPC with false.
		if (StringUtils.isActivateChar(c)) {
			if (!ret) {
				PhoneController.getInstance().initiateCall(DialController.sMe.getAsOverlay());
				DialController.sMe.resetState();
				DialController.sMe.completeIPC(false);
				return true;
			}
			return ret;
		} else if (DialController.sMe.getDialState() == kState_NumlockEntry) {
			if (c != '\b') {
				setFocusedDescendant(mSendButton);
			}
		}
		return ret;
	}
	
	public final boolean eventRawKeyUp(int key, Event event) {
		boolean ret;
		ret = DialController.sMe.eventRawKeyUp(key, event);
		if (!ret) {
			ret = super.eventRawKeyUp(key, event);
		}
		return ret;
	}
	
	public final boolean eventShortcut(char c, Event event)
	{
		// Order matters: controller dial shortcuts win, then the superclass, then shortcut char 16
		// deleting a character, then the debug menu; anything else returns false.
		if (DialController.sMe.dialShortcut(c)) {
			return true;
		}
		if (super.eventShortcut(c, event)) {
			return true;
		}
		if (c == 16) {
			DialController.sMe.deleteChar();
			return true;
		}
		
		// The debug menu exists only when the config lacks the external option; it is rebuilt on
		// every opening, so its checkmarks match the current settings.
		if ((c == 'X') && !Config.hasOption("external")) {
			mDebugMenu.removeAllItems();
			MenuItem item = mDebugMenu.addItem("Debug Options");
			item.disable();
			mDebugMenu.addDivider();
			item = mDebugMenu.addItem("Set Next Call Fail Cause");
			Menu mFail = new Menu("", false);
			item.addSubMenu(mFail);
			// These fail-cause items send events of type 6 with distinct data values to
			// WindowController.sMe, not to this screen.
			mFail.addItem("Busy", 6, 2, null, WindowController.sMe);
			mFail.addItem("Reorder", 6, 6, null, WindowController.sMe);
			mFail.addItem("ACM Limit", 6, 7, null, WindowController.sMe);
			mFail.addItem("Unknown", 6, 0, null, WindowController.sMe);
			mFail.addItem("No Signal", 6, 3, null, WindowController.sMe);
			mFail.addItem("Error", 6, 4, null, WindowController.sMe);
			mFail.addItem("FDN Restricted", 6, 9, null, WindowController.sMe);
			
			if (Hardware.getPhoneInterface().doesRadioSupportFeature(11)) {
				DEBUG.p("adding item");
				mDebugMenu.addItem("Adjust Audio Params", kEventDebugShowAudioParam, 0, null, this);
			}
			
			mDebugMenu.addItem("Dump States", kEventDebugDumpStates, 0, null, this);
			
			item = mDebugMenu.addItem("Rotated Dial Pad", kEventToggleRotatedDialPad, 0, null, this);
			// Checkmarks read the live settings; choosing an item sends its event back to
			// receiveEvent, which flips the stored value.
			item.setChecked(Telephone.enableTMOSidewaysDPad());
			item = mDebugMenu.addItem("Wheel Click Dials", kEventToggleWheelClickDials, 0, null, this);
			item.setChecked(Telephone.doesWheelClickDial());
			mDebugMenu.addItem("Reset Radio", kEventResetRadio, 0, null, this);
			mDebugMenu.enterMenu();
			return true;
		}
		
		return false;
	}
	
	public final boolean eventKeyHeld(char c, Event event) 
	{
		// Held and repeated keys go only to the controller; the superclass never sees them.
		return DialController.sMe.eventKeyHeld(c, event);
	}
	
	public final boolean eventKeyRepeat(char c, Event event) 
	{
		return DialController.sMe.eventKeyRepeat(c, event);
	}
	
	protected final void onActivate()
	{
		DialController.sMe.onDialOrLookupScreenActivate();
	}
	
	protected final void onDeactivate()
	{
		// Controller deactivation is a static call; any pending IPC is then completed with false.
		DialController.onDialOrLookupScreenDeactivate();
		DialController.sMe.completeIPC(false);
	}
		
	public final boolean receiveEvent(Event event)
	{
		switch (event.type) {
						
			case kEventFavoriteItemSelected: {
				// Unless wheel-click dialing is on or the event data is -13, the choice goes
				// through LamePatentAvoidanceDialog instead of dialing; the speed-dial and recent
				// cases below use the same test.
				if (!Telephone.doesWheelClickDial() && (event.data != -13)) {
					LamePatentAvoidanceDialog.showLameDialog((String)event.argument);
				} else {
					// The argument is the canonical number that showRecentPopup stored on the
					// favorite's menu item.
					WindowController.sMe.showPhoneMainScreen();
					PhoneController.sMe.initiateCall((String)event.argument);
				}
				return true;
			}

			case 32822: {
				DialController.sMe.dialPadKeyDown((char)event.data);
				return true;
			}
			
			case 32823: {
				DialController.sMe.dialShortcut((char)event.data);
				return true;						
			}
					
			case 32824: {
				showRecentPopup();
				return true;		
			}
			
			// Both cases enter explicit mode: 32825 shows the in-call dial pad through
			// setExplicitMode, while 32836 hides it and keeps the typed string.
			case 32825: {
				WindowController.sMe.showDialPadInCall(true);
				DialController.sMe.setExplicitMode();
				return true;
			}
			
			case 32836: {
				WindowController.sMe.showDialPadInCall(false);
				DialController.sMe.setExplicitModeKeepDialString();
				return true;
			}
			
			case 32828: {
				WindowController.sMe.setLookupMode();
				return true;
			}
			
			case 32872: {
				if (!DialController.sMe.isEmpty()) {
					DialController.sMe.send();
				}
				return true;
			}
			
			case kEventSpeedDialEntrySelected: {	
				if (!Telephone.doesWheelClickDial() && (event.data != -13)) {
					LamePatentAvoidanceDialog.showLameDialog( (SpeedDialInfo)event.argument, 0);
				} else {
					((SpeedDialInfo)event.argument).dial();
				}
				return true;							
			}
			
			case 32837: {
				DialController.sMe.leaveExplicitModeKeepDialString();
				return true;
			}
						

			case -33: 
			{	
				update();
				return true;
			}
			
			case kEventRecentItemSelected: {
				if (!Telephone.doesWheelClickDial() && (event.data != -13)) {
					LamePatentAvoidanceDialog.showLameDialog((CallInfo)event.argument);
				} else {
					((CallInfo)event.argument).callAgain();
				}
				return true;		
			}
					
			case kEventShowCallLog:
				WindowController.sMe.showCallLog();
				return true;
				
			case kEventDebugDumpStates:
				WindowController.sMe.debugDumpStates();
				PhoneController.sMe.debugDumpStates();
				return true;  
				 				
			case kEventToggleRotatedDialPad:
				// 1 - (enabled ? 1 : 0) flips the flag: enabled writes 0, disabled writes 1. The
				// wheel-click toggle below does the same in Preferences instead of Settings.
				Settings.setIntValue("sideways-dpad", 1 - (Telephone.enableTMOSidewaysDPad() ? 1 : 0));
				return true;
				
			case kEventDebugShowAudioParam:
				PhoneAudioWindow.display();					
				return true;
				
			case kEventToggleWheelClickDials:
				Preferences.setIntValue("phonechop-wheelclickdials", 1 - ((Telephone.doesWheelClickDial() ? 1 : 0)));
				return true;
				
			case kEventResetRadio:
				Hardware.hackResetRadio("Manual -- menu item selected");
				return true;
			// Timer events arrive with the constant given to the Timer in event.data: the hide
			// timer clears its flag, hides the hint and redraws, and the loading timer steps the
			// progress bar.
			case -26:
				switch (event.data) {
					case kHideNoMatchesTimerEvent:
						mNoMatchesHintTimerRunning = false;
						mNoMatchesHint.hide();
						update();
						break;
					case kLoadingContactsTimerEvent:
						mLoadingContactsHintProgressBar.advanceState();				
						mLoadingContactsHintProgressBar.invalidate();
						break;
				}
				return true;
															
		}
		
		return super.receiveEvent(event);
	}
	
	public final boolean wantsSendButton()
	{
		return(true);
	}
	public final boolean wantsEndButton()
	{
		return(true);
	}
	
	public final boolean blocksChooser()
	{
		// Same one-shot and privacy-lock test that stops the widget handlers from returning to the
		// calling app.
		return(WindowController.sMe.inOneShotMode() || SystemLockManager.inPrivacyLockedSystemLock());
	}
	
	public final void onContactsLoading()
	{
		// Restarts the progress animation and flags loading, so update swaps the dial hint for the
		// loading hint.
		mLoadingContactsTimer.start();
		mLoadingContacts = true;
		update();
	}
	public final void onContactsLoaded()
	{
		mLoadingContactsTimer.stop();
		mLoadingContacts = false;
		update();
	}
	
	public final void warpFocusToSwitchToExplicitButton()
	{
		if (mFooterSwitchExplicit.isVisible()) {
			setFocusedDescendant(mSwitchToExplicitButton);
		}
	}
	
	public final void warpFocusToEntryField()
	{
		// Focuses whichever entry body is visible; with neither visible, focus stays where it is.
		if (mBodyDialPad.isVisible()) {
			setFocusedDescendant(mEntryFieldDialPad);
		} else if (mBodyNormalEntryField.isVisible()) {
			setFocusedDescendant(mEntryFieldNormal);
		}
	}
	
	private final void warpFocusToRedialButton()
	{
		// Acts only while the redial button shows: focus goes to the background view first, and
		// that view then moves it to its redial button.
		if (mBackgroundView.redialButtonIsVisible()) {
			setFocusedDescendant(mBackgroundView);
			mBackgroundView.warpFocusToRedialButton();
		}
	}

	
	final void blinkNoMoreMatches()
	{
		// Loading status wins, so nothing happens while that hint is visible; otherwise the dial
		// hint gives way, and the timer clears the no-matches hint 1500 ms later.
		if (mLoadingContactsHint.isVisible()) {
			return;
		}
		if (mDialHint.isVisible()) {
			mDialHint.hide();
		}
		mNoMatchesHint.show();
		mNoMatchesHintTimerRunning = true;
		mHideNoMatchesTimer.start();
		invalidate();
	}
	
	final void onDialStringChanged()
	{
		update();
	}
	

	public final void warpFocusToRecentListButton()
	{
		if (mHeaderTall.isVisible()) {
			setFocusedDescendant(mRecentHeaderTall);
		} else if (mHeaderShort.isVisible()) {
			setFocusedDescendant(mRecentHeaderShort);
		}
	}
	
	/**
	 * Runs in three passes: entry text by raw dial state, headers by secondary-call status, then
	 * bodies, hints and footers by screen state. It ends by repairing focus if focus sits on an
	 * unfocusable or detached view, and invalidates.
	 */
	final void update()
	{
		int dialState;		
		boolean curHingeOpen = Hardware.isHingeOpen();
		boolean fdnEnabled = FDNFunctions.isFDNActive();
		int screenState = getScreenState( curHingeOpen);
		
		dialState = DialController.sMe.getDialState();

		// Both FDN hints are shown first; the dial-pad one may be hidden again below when the
		// numeric text would reach it.
		if (fdnEnabled) {
			mFDNHintDialPad.show();
			mFDNHintNormal.show();
		} else {
			mFDNHintDialPad.hide();
			mFDNHintNormal.hide();				
		}
		// Keyed on the controller's dial state, not the screen state: EmptyOpen shows the qwerty
		// form, the closed and normal states the overlay form, and numlock entry fills the
		// dial-pad field.
		switch (dialState) {
		case kState_EmptyClosed:
			mEntryFieldNormal.setContents(DialController.sMe.getAsOverlay());
			break;
		case kState_EmptyOpen:
			mEntryFieldNormal.setContents(DialController.sMe.getAsQwerty());
			break;
		case kState_NormalEntry:
			mEntryFieldNormal.setContents(DialController.sMe.getAsOverlay());
			break;
		case kState_NumlockEntry:
			{
				mEntryFieldDialPad.setContents(PhoneNumberFormatter.formatPhoneNumber(DialController.sMe.getAsQwerty()));
				
				String numericString = DialController.sMe.getAsDialable();
				String str;
				// Budget is the field width less 4 and less the width of the two quotes; a 120 px
				// field with 8 px of quotes leaves 108 px for the truncated digits. An empty
				// dialable string clears the field.
				if (numericString.length() > 0) {
					Font font = mNumericEquivField.getFont();				
					int wid = mNumericEquivField.getWidth();
					wid -= 4;
					wid -= font.getWidth("\"\"");
					str = new StringBuffer().append('\"').append(StringUtils.truncateSequence(numericString, wid, font, 2)).append('\"').toString();
				} else {
					str = "";
				}
				mNumericEquivField.setText(str);
				
				if (fdnEnabled) {
					// space is the field's right edge minus the text width, e.g. 200 - 90 = 110;
					// if that is left of the hint's right edge, the text would reach the hint, so
					// the hint is hidden.
					int space = mNumericEquivField.getRight() - mNumericEquivField.getFont().getWidth(str);
					if (space < mFDNHintDialPad.getRight()) {
						mFDNHintDialPad.hide();
					}
				}
			}
			break;
		}
		
		// Tall headers need a secondary call that is not push-to-talk, plus an empty dial string
		// or that call being active or held; recent buttons appear only with nothing typed and
		// outside explicit state.
		if ( WindowController.sMe.mSecondaryCall != null 
			&& !WindowController.sMe.mSecondaryCall.mIsPushToTalk
			&&  (DialController.sMe.isEmpty() || WindowController.sMe.mSecondaryCall.isActiveOrHeld())) {
			mHeaderTall.show();
			mHeaderShort.hide();
			
			if (DialController.sMe.isEmpty() && (screenState != kState_Explicit)) {
				mRecentHeaderTall.show();
			} else {
				mRecentHeaderTall.hide();
			}
			mDialPadBackgroundShort.show();
			mDialPadBackgroundTall.hide();
			// Read before the background update, so focus jumps to redial only when the button has
			// just appeared, not on every redraw.
			boolean redialWasVisible = mBackgroundView.redialButtonIsVisible();
			mBackgroundView.update( WindowController.sMe.mSecondaryCall);
			
			if (!redialWasVisible) {
				warpFocusToRedialButton();
			}
				
		} else {
			mHeaderTall.hide();
			mHeaderShort.show();
			
			if (DialController.sMe.isEmpty() && (screenState != kState_Explicit)) {
				mRecentHeaderShort.show();
			} else {
				mRecentHeaderShort.hide();
			}
			mDialPadBackgroundShort.hide();
			mDialPadBackgroundTall.show();
			// Null clears the background call view when no secondary call qualifies.
			mBackgroundView.update(null);

		}
		
		// Every case sets all body and footer views explicitly, so nothing is left over from the
		// previous state.
		switch (screenState) {
			case kState_EmptyClosed:		
				mBodyDeviceClosed.show();
				mBodyNormalEntryField.hide();
				mBodyDialPad.setVisible(false);
				mDialHint.hide();
				mNoMatchesHint.hide();
				mLoadingContactsHint.hide();
				mNumericEquivField.hide();
				mFooterNoButtons.hide();
				mFooterButtons.show();
				mFooterSwitchExplicit.hide();
				mFooterExplicitMode.hide();
				break;			
			case kState_EmptyOpen:
				mKeyPadImage.setImage(Telephone.sMe.getBitmap(305));
				mBodyDeviceClosed.hide();
				mBodyNormalEntryField.show();
				mBodyNormalEntryField.setAcceptFocus(false);
				mBodyDialPad.setVisible(false);
				mDialHint.hide();
				// Loading wins over no-matches; once contacts are loaded and the hide timer is
				// running, the hints are left as they are so the blink can finish.
				if (mLoadingContacts) {
					mNoMatchesHint.hide();
					mLoadingContactsHint.show();
				} else if (!mNoMatchesHintTimerRunning) {
					mNoMatchesHint.hide();
					mLoadingContactsHint.hide();
				}
				mNumericEquivField.hide();
				mFooterNoButtons.hide();
				mFooterButtons.show();
				mFooterSwitchExplicit.hide();
				mFooterExplicitMode.hide();
				break;
			case kState_NormalEntry:	
				mKeyPadImage.setImage(Telephone.sMe.getBitmap(305));
				mBodyDeviceClosed.hide();
				mBodyNormalEntryField.show();
				mBodyNormalEntryField.setAcceptFocus(true);
				mBodyDialPad.setVisible(false);
				
				if (mLoadingContacts) {
					mDialHint.hide();
					mNoMatchesHint.hide();
					mLoadingContactsHint.show();
				} else if (!mNoMatchesHintTimerRunning) {
					mDialHint.show();
					mNoMatchesHint.hide();
					mLoadingContactsHint.hide();
				}
				
				mNumericEquivField.hide();
				mFooterNoButtons.hide();
				mFooterButtons.show();
				mFooterSwitchExplicit.hide();
				mFooterExplicitMode.hide();
				break;			
			case kState_NumlockEntry:
				mKeyPadImage.setImage(Telephone.sMe.getBitmap(265));
				mBodyDeviceClosed.hide();
				mBodyNormalEntryField.show();
				mBodyNormalEntryField.setAcceptFocus(true);
				
				mBodyDialPad.setVisible(false);
				mDialHint.hide();
				if (!mNoMatchesHintTimerRunning) {
					mNoMatchesHint.hide();
				}
				if (mLoadingContacts) {
					mLoadingContactsHint.show();
				} else {
					mLoadingContactsHint.hide();
				}
				mNumericEquivField.hide();
				mFooterNoButtons.hide();
				mFooterButtons.hide();
				mFooterSwitchExplicit.show();
				mFooterExplicitMode.hide();
				break;
			case kState_Explicit:
				mBodyDeviceClosed.hide();
				mBodyNormalEntryField.hide();
				mBodyDialPad.setVisible(true);
				mDialHint.hide();
				mNoMatchesHint.hide();
				mNumericEquivField.show();
				mFooterNoButtons.hide();
				mFooterButtons.hide();
				mFooterSwitchExplicit.hide();
				mFooterExplicitMode.show();
				
				if (mBackgroundView.redialButtonIsVisible()) {
					// The send button's traversal policy takes 2 when the redial button is visible
					// and 0 otherwise as its second argument.
					mSendButton.setFocusTraversalPolicy(2, 2);
				} else {
					mSendButton.setFocusTraversalPolicy(2, 0);
				}
				
				break;
				

			}
			// The visibility changes above may leave focus on a hidden or unfocusable view;
			// dropping and retaking focus moves it to a valid one.
			if (isBogusFocused()) {
				loseFocus();
				takeFocus(true);
			}
			invalidate();		
		}
	
	/**
	 * Rebuilds the whole menu on each call: home entry, optional favorites submenu, optional
	 * speed-dial submenu, divider, unique recent calls, optional divider, call-log item. It
	 * returns at once unless this screen is the current app's front window.
	 */
	private final void showRecentPopup()
	{
		// only show if the top window is me
		if (WindowManager.getFrontWindow(Application.getCurrentApp()) != this) {
			return;
		}
				
		mRecentMenu.removeAllItems();
		// Icons are indexed by speed-dial slot: index 0 is the home icon, and slot j uses
		// shortcutBitmaps[j].
		Bitmap[] shortcutBitmaps = ResourceDatabase.getSysBitmapArray(-1252);
		
		// add the home number (0) at the top
		SpeedDialInfo[] shortcuts = SpeedDialInfo.getInfos(); 
		
		String title;
		MenuItem item;
		final char kMenuShortcutLabelDial = '\uf025';
		String kMenuStringShortcutLabel = Character.toString(kMenuShortcutLabelDial);
		
		Style favesStyle = new Style(Style.getSystemStyle());
		favesStyle.setColor(89, 0xdc0067);
		
		// home
		item = mRecentMenu.addItem(shortcuts[0].mFavoriteLabel, kEventSpeedDialEntrySelected, 0, shortcuts[0], this);
		item.setShortcut(shortcuts[0].mShortcut);
		item.setShortcutLabel(kMenuStringShortcutLabel);
		item.setIcon(shortcutBitmaps[0]);
		
		// My5 favorites
		Bundle my5 = Registrar.getMy5Bundle();
	 	// Favorites appear only if the bundle exists, is visible to the user, and at least one
	 	// favorite is stored; each item carries its canonical number as argument.
	 	boolean my5Active = ((my5 != null) && !my5.invisibleToUser());
	 	boolean addedMy5 = false;
	 	
		if (my5Active) {
			Favorite[] fbList = FavoritesManager.getInstance().getAllFavorites();
			Bitmap my5FavoriteIcon = Bitmaps.get(-1300);
			
			if (fbList.length > 0) {
				int i;
				Menu m = new Menu("");
								
				for (i=0; i<fbList.length; i++) {
					
					title = fbList[i].getDisplayName();					
					String number = fbList[i].getPhoneNumber().getCanonicalNumber();
					String label = fbList[i].getLabel();
					// A label is appended only if it is non-empty and not one Telephone treats as
					// unlabeled, so a name with label "mobile" becomes "Name: mobile".
					if (!StringUtils.isEmpty(label) && !Telephone.isUnlabeled(label)) {
						title = new StringBuffer().append(title).append(": ").append(label).toString();
					}
					item = m.addItem(title, kEventFavoriteItemSelected, 0, 0, number, this, 0);
					item.setStyle(favesStyle);
					item.setIcon(my5FavoriteIcon);
					item.setShortcutLabel(kMenuStringShortcutLabel);
					
				}
				
				// The submenu's title is a format string filled with the favorites app name from
				// Settings.
				title = Strings.get(-9094);
				String appName = Settings.getMy5AppName();
				title = StringFormat.withFormat(title, appName);
				item = mRecentMenu.addItem(title);
				item.setIcon(my5FavoriteIcon);
				addedMy5 = true;
				m.setMenuWindowClass((mMenuWindowSendSelectsClass != null ? mMenuWindowSendSelectsClass : (mMenuWindowSendSelectsClass=
					DialScreen.classForName("[Ldanger.ui.MenuWindowSendSelects;", false))));
				item.addSubMenu(m);
			}
		}
		
		
		
		// speed dials go into their own submenu
		Menu speedDialSubMenu = new Menu("");
		speedDialSubMenu.setMenuWindowClass((mMenuWindowSendSelectsClass != null ? mMenuWindowSendSelectsClass : (mMenuWindowSendSelectsClass=
				DialScreen.classForName("[Ldanger.ui.MenuWindowSendSelects;", false))));	
		boolean addedEntry = false;
		// Starts at 1 because slot 0 is the home entry added above; null slots are skipped, and
		// the submenu is attached only if at least one entry was added.
		for(int j = 1, l = shortcuts.length; j < l; j++) {
			if ((shortcuts[j] == null)) {
				continue;
			}				
			item = speedDialSubMenu.addItem(shortcuts[j].mFavoriteLabel, kEventSpeedDialEntrySelected, 0, shortcuts[j], this);
			item.setShortcut(shortcuts[j].mShortcut);
			item.setShortcutLabel(kMenuStringShortcutLabel);
			item.setIcon(shortcutBitmaps[j]);
			addedEntry = true;
		}
		if (addedEntry) {
			item = mRecentMenu.addItem(Telephone.sMe.getString(91));
			item.addSubMenu(speedDialSubMenu);
		}
		mRecentMenu.addDivider();
		
		// recents
		Vector phoneNumber = new Vector();
		Vector phoneType = new Vector();
		Vector icon = new Vector();
		Vector callInfo = new Vector();
		
		// Fills four parallel vectors, one element per unique recent call; index i in each vector
		// describes the same call.
		CallLog.getUniqueRecentCalls(phoneNumber, phoneType, icon, callInfo);
		
		// sanity check / debug
		if ((phoneNumber.size() != phoneType.size()) || (phoneType.size() != icon.size())) {
			throw new RuntimeException("Invalid recent call data.");
		}	
		
		int i, k = phoneNumber.size();
				
		boolean addedRecentListings = false;
		for(i = 0; i < k; i++){
			title = (String)phoneNumber.elementAt(i);
			Integer icon_resource = (Integer)icon.elementAt(i);	
			CallInfo ci = (CallInfo)callInfo.elementAt(i);
			// The CallInfo is the item argument that receiveEvent later redials; favorite recents
			// also get the favorites style.
			item = mRecentMenu.addItem(title, kEventRecentItemSelected, (ci.isFavorite() ? 1 : 0), 0, (Object)ci, this, 0);
			item.setShortcutLabel(kMenuStringShortcutLabel);
			if (icon_resource != null) {	
				item.setIcon(Bitmaps.get(icon_resource));	
			}
			if (ci.isFavorite()) {
				item.setStyle(favesStyle);
			}
			addedRecentListings = true;			
		}
		
		if (addedRecentListings) {
			mRecentMenu.addDivider();
		}
		title = Telephone.sMe.getString(182);
		mRecentMenu.addItem(title, kEventShowCallLog, 0, null, this);
		
		View parent = (mHeaderTall.isVisible()? mRecentHeaderTall : mRecentHeaderShort );
		// Opens the menu at the vertical middle of whichever recent header is in use; a top of 40
		// and a height of 20 give 50.
		int tgtMidY = parent.getTop() + (parent.getHeight()/2); 
		
		// try to cause the menu to just open
		mRecentMenu.setTop(tgtMidY);
		mRecentMenu.enterMenu();
		
		// Selects the home entry when voicemail is most recent or there are no recents. Otherwise
		// it selects the newest recent, past the home entry, the My5 and speed-dial submenus that
		// were added, and the divider.
		if (CallLog.voiceMailMostRecent() || !addedRecentListings) {
			mRecentMenu.selectItem(0);
		} else {
			// With both submenus the order is home 0, favorites 1, speed dials 2, divider 3, so
			// index 4 is selected; with neither submenu it is 2.
			mRecentMenu.selectItem(2 + (addedEntry ? 1 : 0) + (addedMy5 ? 1 : 0));
		}
		

	}
	
	/**
	 * Maps dial state to screen state: a NumlockEntry dial state gives Explicit, and a non-empty
	 * NormalEntry dial state gives the NumlockEntry layout with its switch-to-explicit footer.
	 * Other non-empty states give NormalEntry. An empty string gives EmptyClosed or EmptyOpen
	 * depending on the hinge.
	 */
	private final static int getScreenState(boolean open)
	{
		int ret;
		
		if (DialController.sMe.getDialState() == kState_NumlockEntry) {
			ret = kState_Explicit;
		} else  {
			if (DialController.sMe.isEmpty() && !open) {
				ret = kState_EmptyClosed;
			} else {
				if (DialController.sMe.isEmpty() ) {
					ret = kState_EmptyOpen;
				} else  {
					if (DialController.sMe.getDialState() == kState_NormalEntry) {
						ret = kState_NumlockEntry;
					} else {
						ret = kState_NormalEntry;
					}
				}
			}
		}			
		return ret;
	}	
	
	
	private final boolean isBogusFocused()
	{
		View v = getFocusedChild();
		// Walks up from the focused child; reaching this window without meeting a null or
		// unfocusable view means focus is valid, and a focused child equal to this window also
		// counts as valid.
		while (v != this) {
			if ((v == null) || !v.isFocusable()) {
				return true;
			}
			v = v.getParent();
		}
		return false;
	}
	
	private final void returnToCallingApp()
	{
		// Without an IPC envelope it returns to the launcher; otherwise the IPC completes with
		// true, unlike the false used on deactivation and activate-key paths.
		if (DialController.sMe.getIPCEnvelope() == null) {
			Telephone.sMe.returnToLauncher();
		} else {
			DialController.sMe.completeIPC(true);
		}
	}
	
  	/**
  	 * With exactClass false the name is an array descriptor, so getComponentType returns its
  	 * element class: "[Lx.Y;" yields x.Y. A missing class becomes NoClassDefFoundError, which is
  	 * unchecked, so callers need no try block.
  	 */
  	static Class classForName(String className, boolean exactClass)
  	{
      Class result;
      try { 
        if(exactClass) 
          result=Class.forName(className); 
        else 
          result=Class.forName(className).getComponentType(); 
      } catch(ClassNotFoundException e) { 
        throw new NoClassDefFoundError(e.getMessage());
      }
      return result;
  	}


	private final void initTimers()
	{
		// Loading starts as true, so the loading hint shows until onContactsLoaded. Each timer
		// hands its constant to receiveEvent: the hide timer after 1500 ms, the progress timer at
		// kLoadingContactsTimerFreq.
		mLoadingContacts = true;
		mHideNoMatchesTimer = new Timer(1500, false, this, kHideNoMatchesTimerEvent, null);
		mLoadingContactsTimer = new Timer(kLoadingContactsTimerFreq, true, this, kLoadingContactsTimerEvent, null);
		
	}
	
	// C     T     O    R
	public DialScreen()
	{
		// Timers come first because onDecoded and onContactsLoading start them; registering for
		// -33 lets receiveEvent redraw through update.
		initTimers();
		Application.registerForEvent(this, -33);
		setStyleColor(0, kColorBackground);
		setTitle(Telephone.sMe.getString(-1001));
		setIcon(Telephone.sMe.mIcon_Small);
		dropOrphanedEvents(false);
	}
}
