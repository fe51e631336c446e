/*
 * Implements the phone's lookup screen, a singleton window that passes nearly all key input to the
 * shared DialController and shows that controller's state. Key and widget handlers change the dial
 * string in DialController, and onDialStringChanged then calls update, which copies the
 * controller's text into the entry and numeric fields, decides whether the entry field or the
 * LookupView holds focus, and refreshes the LookupView. Selection queries answer from whichever of
 * those two children has focus. blinkNoMoreMatches briefly swaps the entry field for the "no
 * matches" text, and input handlers or the -26 event swap them back.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.Timer;
import danger.contacts.Dialable;
import danger.lock.SystemLockManager;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;

/**
 *  Definitions, functions and state for calling on LookupScreen
 */
public final class LookupScreen extends ScreenWindow
	implements Resources, TelephoneEvents
{

	static LookupScreen sMe;
	/**
	 * Loads screen resource 119 on first use and caches it in sMe, so later calls return that same
	 * window.
	 */
	static final LookupScreen getInstance() {
		if (sMe == null) {
			sMe = (LookupScreen)Telephone.sMe.getResources().getScreen(119);
		}
		return sMe;
	}

	/////////////////////////////////////////////////////////////////////////////
	//  Construction/Initialization.
	//
	private EntryField mEntryField;
	private StaticText mNumericField;
	private LookupView mLookupView;
	private StaticText mNoMatchesText;
	private StaticText mFDNHint;

	public final void onDecoded() {
		mEntryField = (EntryField)  getDescendantWithID(1);
		mNumericField = (StaticText)getDescendantWithID(4);
		mLookupView = (LookupView)  getDescendantWithID(6);
		mNoMatchesText = (StaticText)getDescendantWithID(3);
		mFDNHint = (StaticText)getDescendantWithID(2);

		String nmText = mNoMatchesText.getText();
		Font nmFont = mNoMatchesText.getFont();
		// If the "no matches" text is wider than its field, it is redrawn in the font named by
		// string resource 373.
		if(nmFont.getWidth(nmText)>mNoMatchesText.getWidth()){
			mNoMatchesText.setFont(Font.findFont(Telephone.sMe.getString(373)));
		}

		mEntryField.setAcceptFocus(true);
	}

	public final void adjustActionMenuState(Menu actionMenu)
	{
		WindowController.sMe.commonAdjustActionMenuState(actionMenu, this);
	}

	//////////////////////////////////////////////////////////////////////////////
	//  onActivate/onDeactivate
	//
	protected final void onActivate() {
		DialController.sMe.onDialOrLookupScreenActivate();
	}

	protected final void onDeactivate() {
		DialController.onDialOrLookupScreenDeactivate();
	}
    
	/**
	 *	Resets the selection field when this window is hidden.
	 */
	public final void hide()
	{
		if (mLookupView != null)
			mLookupView.resetSelection();
		super.hide();
	}

	//////////////////////////////////////////////////////////////////////////////
	//  Event handlers
	//
	public final boolean receiveEvent(Event in)
	{
		switch (in.type) {
			// Undoes blinkNoMoreMatches by showing the entry field again in place of the "no
			// matches" text.
			case -26:
			mEntryField.show();
			mNoMatchesText.hide();
        	
			return true;

			case 3:
			case 32824:
			case 32825:
			case 32828:
				// The dial screen's menu (1): its items act as on the dial screen.
				WindowController.sMe.showPhoneMainScreen();
				// Switches to the main phone screen first, so the event is handled by the dial
				// screen that is now shown.
				return DialScreen.getInstance().receiveEvent(in);

			default:
				return super.receiveEvent(in);
		}
	}
    
	public final boolean eventKeyDown(char key, Event event)
	{
		// Any key press ends a "no matches" blink before DialController handles the key.
		mEntryField.show();
		mNoMatchesText.hide();
		return DialController.sMe.eventKeyDown(key, event);
	}

	public final boolean eventKeyHeld(char key, Event event)
	{
		return DialController.sMe.eventKeyHeld(key, event);
	}
	public final boolean eventKeyRepeat(char inChar, Event inEvent)
	{
		return DialController.sMe.eventKeyRepeat(inChar, inEvent);
	}

	public final boolean eventKeyUp(char key, Event event)
	{
		// The window's default key-up handling runs only when DialController does not consume the
		// key.
		boolean ret = DialController.sMe.eventKeyUp(key, event);
		if (ret == false) {
			ret = super.eventKeyUp(key, event);
		}
		return ret;
	}
    
	public final boolean eventPeriodicPulse(int timestamp)
	{
		return mEntryField.eventPeriodicPulse(timestamp);
	}

	public final boolean eventWidgetUp(int inWidget, Event event)
	{
		mEntryField.show();
		mNoMatchesText.hide();
		switch (inWidget) {
			case -14:
			//  Cancel new call mode, or clear the entry field
			if (WindowController.sMe.isInNewCallMode()) {
				WindowController.sMe.cancelNewCallMode();
			} else if (!WindowController.sMe.isInLookupMode() || !DialController.sMe.isEmpty()) {
				DialController.sMe.clearEntryField();
			}
			return true;

			case -3:
			// A possible dialable value keeps number-lock mode on; otherwise the dial state is
			// reset.
			if (DialController.sMe.hasPossibleDialableValue()) {
				DialController.sMe.setStickyNumlockMode();
			} else {
				DialController.sMe.resetState();        
			}
			return true;

			case -10:
			return false;    // don't drop orphaned up.

			case -9:
			// No return here, so after the IPC completes the event still reaches the superclass
			// handler.
			DialController.sMe.completeIPC(false);
			break;
        	
			case -20:
			DialController.sMe.resetState();
			return true;
		}
		return super.eventWidgetUp(inWidget, event);
	}
    
	public final boolean eventWidgetDown(int inWhichWidget, Event event)
	{
		mEntryField.show();
		mNoMatchesText.hide();
        
		if (inWhichWidget == -10) {
			return false;    // don't drop orphaned up.
		}
        
		return super.eventWidgetDown(inWhichWidget, event);
	}

	private final boolean canCallWithCallingCard()
	{
		if (mLookupView.isFocused()) {
			Dialable item = mLookupView.getSelectedItem();
			// A list selection can go through a calling card unless there is none, it is itself a
			// calling card, or it is the voicemail speed-dial entry.
			return (item != null && !(item instanceof CallingCardInfo)
			        && !((item instanceof SpeedDialInfo) && ((SpeedDialInfo)item).isVoiceMailEntry()));
		} else {
			// With the entry field focused, the typed text must look dialable.
			return DialController.sMe.hasPossibleDialableValue();
		}
	}
    
	public final boolean eventRawKeyUp(int keycode, Event event)
	{
		if (DialController.sMe.eventRawKeyUp(keycode, event) == false) {
			return super.eventRawKeyUp(keycode, event);
		}
		return true;
	}
    
	public final boolean eventShortcut(char inKey, Event event)
	{
		//  Backspace shortcut deletes one char.
		if (inKey == '\u0010') {
			DialController.sMe.deleteChar();
			return true;
		}
		boolean didSpeedDial;
		if (canCallWithCallingCard()) {
			// The selected list number is passed along so that a calling-card shortcut can dial
			// it; plain speed dial is used when calling cards do not apply.
			didSpeedDial = DialController.sMe.dialShortcutPossibleCallingCard(inKey,
			                                 mLookupView.getSelectionPhoneNumber());
		} else {
			didSpeedDial = DialController.sMe.dialShortcut(inKey);
		}
		if (didSpeedDial) {
			return true;
		}
   		return super.eventShortcut(inKey, event);
	}

	public final boolean wantsSendButton()
	{
		return true;
	}
	
	public final boolean wantsEndButton() 
	{
		return true;
	}

	public final boolean blocksChooser()
	{
		// Block the chooser in one-shot mode or while privacy-locked
		return ((WindowController.sMe.inOneShotMode() || SystemLockManager.inPrivacyLockedSystemLock()));
	}

	////////////////////////////////////////////////////////////////////////////////
	//  Other functions
	//
    
	/** 
	 * Blinks "no more matches" in place of the entry field */
	final void blinkNoMoreMatches()
	{
		mNoMatchesText.show();
		mEntryField.hide();
		mNoMatchesTimer.start();
		invalidate();
	}

	final void onDialStringChanged()
	{
		update();
	}

	/**
	 * Updates based on DialController's overlay and state, then updates
	 * the LookupView.
	 */
	final void update()
	{
		boolean fdnEnabled = FDNFunctions.isFDNActive();
		String fieldText;
        
		if (fdnEnabled) {
			mFDNHint.show();
		} else {
			mFDNHint.hide();
		}
		
		// Dial state 1 shows typed text in the entry field, except in lookup mode with an empty
		// dial string, where focus goes to the list.
		if (DialController.sMe.getDialState() == 1 
			&& (!WindowController.sMe.isInLookupMode() || !DialController.sMe.isEmpty())) {
			String asQwerty = DialController.sMe.getAsQwerty();
			if (asQwerty.length() > 0) {
				// The QWERTY reading is shown in quotes, so typing "abc" displays "abc" with its
				// quotation marks, and empty text shows nothing.
				fieldText = "\"" + asQwerty + '\"';
			} else {
				fieldText = "";
			}
			mNumericField.setText(fieldText);

			if (fdnEnabled) {
				// allowedWidth is where the right-aligned text begins; if that point is left of
				// the FDN hint's right edge the two overlap, so the hint is hidden.
				int allowedWidth = mNumericField.getRight()
				                   - mNumericField.getFont().getWidth(fieldText);
				int hintRight = mFDNHint.getRight();
				if (allowedWidth < hintRight) {
					mFDNHint.hide();
				}
			}

			mEntryField.setContents(DialController.sMe.getAsOverlay());
			mEntryField.setAcceptFocus(true);
			setFocusedChild(mEntryField);
		} else {
			mNumericField.setText("");
			mEntryField.setContents(DialController.sMe.getAsQwerty());
			mEntryField.setAcceptFocus(false);
			setFocusedChild(mLookupView);
		}

		mLookupView.update();
		invalidate();
	}

	/**
	 *  Return the selected non-entry plus item's name, if any.
	 */
	final String getSelectedNameOrNull()
	{
		// When a typed number is dialable it takes priority, and because it has no name the result
		// is null.
		if (mEntryField.isFocused() && DialController.sMe.hasPossibleDialableValue()) {
			return null;
		} else if (mLookupView.isFocused()) {
			return mLookupView.getSelectionName();
		} else {
			return null;
		}
	}

	/**
	 *  Return the selected entry plus item's phone number, if any.
	 *
	 *  @return Phone number, or null if none.
	 */
	final String getSelectedPhoneNumberOrNull()
	{
		if (mEntryField.isFocused() && DialController.sMe.hasPossibleDialableValue()) {
			// The same rule as getSelectedNameOrNull decides between the typed number and the list
			// selection.
			return DialController.sMe.getAsDialable();
		} else if (mLookupView.isFocused()) {
			return mLookupView.getSelectionPhoneNumber();
		} else {
			return null;
		}
	}

	/**
	 *  Return the selected Speed Dial item, if any.
	 *
	 *  @return SpeedDialInfo entry, or null.
	 */
	final SpeedDialInfo getSelectedSpeedDialInfoOrNull()
	{
		if (mLookupView.isFocused()) {
			Dialable item = mLookupView.getSelectedItem();
			if (item instanceof SpeedDialInfo)
				return (SpeedDialInfo)item;
		}
		return null;
	}

	//////////////////////////////////////////////////////////////////////////////	
	//  Utility methods
	//
    
	private final void initNoMatchesTimer()
	{
		// One-shot timer of 1500 milliseconds that targets this window and sets the length of the
		// "no matches" blink.
		mNoMatchesTimer = new Timer(1500, false, this);
	}
    
	/**
	 *  Timer for the "no matches" blink
	 */
	private Timer mNoMatchesTimer;
    

	public LookupScreen ()
	{
		initNoMatchesTimer();
		setStyleColor(0, kColorBackground);
		// Orphaned events are kept, which the -10 widget handlers rely on when they return false
		// instead of dropping an unmatched up event.
		this.dropOrphanedEvents(false);
	}
	
	private static final int kColorBackground = 0xD4F4FF;
}
