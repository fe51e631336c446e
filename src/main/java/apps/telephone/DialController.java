package apps.telephone;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.contacts.Dialable;
import danger.internal.PhoneUtils;
import danger.system.Hardware;
import danger.util.StringUtils;

import java.util.Vector;

/**
 * The text being dialled and how it is read. The keys typed are kept as they are (the qwerty
 * form); the overlay form reads letters as their keypad digits; the dialable form is what the
 * modem dials. Typing letters brings up the lookup screen, which finds contacts by them.
 * Dial states: 1 empty with the keyboard closed, 2 empty and open, 3 entry, 4 numlock (explicit
 * dial pad) entry.
 */
final class DialController
{
	static DialController sMe;

	private final StringBuffer mDialString = new StringBuffer();
	private boolean mExplicit;
	private IPCIncoming mIPC;

	DialController()
	{
		sMe = this;
	}

	// --- the dial string ---

	private static final boolean isDialChar(char c)
	{
		return Character.isLetterOrDigit(c) || c == '*' || c == '#' || c == '+' || c == ',' || c == ';' || c == '/';
	}

	private static final boolean hasLetters(String s)
	{
		for (int i = 0; i < s.length(); i++) {
			if (Character.isLetter(s.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	final boolean isEmpty()
	{
		return mDialString.length() == 0;
	}

	final String getAsQwerty()
	{
		return mDialString.toString();
	}

	/** Letters as their keypad digits; pauses and waits kept. */
	final String getAsOverlay()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mDialString.length(); i++) {
			char c = mDialString.charAt(i);
			char d = PhoneUtils.convertCharToNumber(c);
			if (d != 0) {
				sb.append(d);
			} else if (c == ',' || c == ';' || c == '/') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	final String getAsDialable()
	{
		return PhoneUtils.filterStringForDial(getAsOverlay());
	}

	final boolean hasPossibleDialableValue()
	{
		return !StringUtils.isEmpty(getAsDialable());
	}

	final int getDialState()
	{
		if (mExplicit) {
			return 4;
		}
		if (isEmpty()) {
			return Hardware.isHingeOpen() ? 2 : 1;
		}
		return 3;
	}

	final void setDialString(String s)
	{
		mDialString.setLength(0);
		mDialString.append(s);
		changed();
	}

	private final void append(char c)
	{
		mDialString.append(c);
		changed();
	}

	/** Updates the screens; letters outside numlock mode look up contacts. */
	private final void changed()
	{
		if (!mExplicit && hasLetters(getAsQwerty())) {
			if (!LookupScreen.getInstance().isShowing()) {
				WindowController.sMe.showLookupScreen();
			}
			LookupScreen.getInstance().onDialStringChanged();
			LookupView v = (LookupView)LookupScreen.getInstance().getDescendantWithID(6);
			if (v.getRowCount() == 0) {
				LookupScreen.getInstance().blinkNoMoreMatches();
			}
			return;
		}
		if (LookupScreen.getInstance().isShowing() && !WindowController.sMe.isInLookupMode()) {
			LookupScreen.getInstance().hide();
		}
		if (LookupScreen.getInstance().isShowing()) {
			LookupScreen.getInstance().onDialStringChanged();
		}
		DialScreen.getInstance().onDialStringChanged();
	}

	final void deleteChar()
	{
		if (mDialString.length() > 0) {
			mDialString.setLength(mDialString.length() - 1);
			changed();
		}
	}

	final void clearEntryField()
	{
		mDialString.setLength(0);
		changed();
	}

	/** Back to an empty dial screen. */
	final void resetState()
	{
		mDialString.setLength(0);
		mExplicit = false;
		if (LookupScreen.sMe != null && LookupScreen.sMe.isShowing()) {
			LookupScreen.sMe.hide();
		}
		DialScreen.getInstance().onDialStringChanged();
	}

	// --- keys ---

	final boolean eventKeyDown(char c, Event e)
	{
		if (c == '\b') {
			deleteChar();
			return true;
		}
		if (isDialChar(c)) {
			append(c);
			return true;
		}
		return false;
	}

	final boolean eventKeyUp(char c, Event e)
	{
		return c == '\b' || isDialChar(c);
	}

	final boolean eventKeyHeld(char c, Event e)
	{
		return dialShortcut(c);
	}

	final boolean eventKeyRepeat(char c, Event e)
	{
		return c == '\b' || isDialChar(c);
	}

	final boolean eventRawKeyUp(int key, Event e)
	{
		return false;
	}

	/** A key of the on-screen dial pad. */
	final void dialPadKeyDown(char c)
	{
		if (c == '\b') {
			deleteChar();
		} else if (isDialChar(c)) {
			append(c);
		}
	}

	// --- dialling ---

	/** Dials the speed dial under that shortcut key, if there is one. */
	final boolean dialShortcut(char c)
	{
		SpeedDialInfo info = SpeedDialInfo.getEntryForShortcut(c);
		if (info == null) {
			return false;
		}
		resetState();
		info.dial();
		return true;
	}

	/** A calling card's shortcut calls the number through the card; any other is a speed dial. */
	final boolean dialShortcutPossibleCallingCard(char c, String number)
	{
		if (number != null && SpeedDialInfo.isShortcutCallingCard(c)) {
			resetState();
			((CallingCardInfo)SpeedDialInfo.getEntryForShortcut(c)).dialWithNumber(number);
			return true;
		}
		return dialShortcut(c);
	}

	/** Dials what was typed (or, on the lookup screen, the contact selected). */
	final void send()
	{
		if (LookupScreen.sMe != null && LookupScreen.sMe.isShowing()) {
			String number = LookupScreen.sMe.getSelectedPhoneNumberOrNull();
			SpeedDialInfo sdi = LookupScreen.sMe.getSelectedSpeedDialInfoOrNull();
			LookupView v = (LookupView)LookupScreen.sMe.getDescendantWithID(6);
			Dialable d = v.getSelectedItem();
			if (number != null && !hasPossibleDialableValue() || hasLetters(getAsQwerty())) {
				resetState();
				completeIPC(false);
				if (sdi != null) {
					sdi.dial();
				} else if (d != null) {
					WindowController.sMe.showPhoneMainScreen();
					PhoneController.sMe.initiateCall(number, d, 0);
				}
				return;
			}
		}
		String number = getAsOverlay();
		resetState();
		completeIPC(false);
		WindowController.sMe.showPhoneMainScreen();
		PhoneController.sMe.initiateCall(number);
	}

	// --- modes ---

	final void setExplicitMode()
	{
		mDialString.setLength(0);
		setExplicitModeKeepDialString();
	}

	final void setExplicitModeKeepDialString()
	{
		mExplicit = true;
		changed();
	}

	final void leaveExplicitModeKeepDialString()
	{
		mExplicit = false;
		changed();
	}

	/** Back from the lookup screen with a number typed: numlock keeps it. */
	final void setStickyNumlockMode()
	{
		mExplicit = true;
		if (LookupScreen.sMe != null && LookupScreen.sMe.isShowing()) {
			LookupScreen.sMe.hide();
		}
		changed();
	}

	// --- the screens ---

	/** The contacts are read by the contacts app itself: the dial screen waits for none. */
	final void onDialOrLookupScreenActivate()
	{
		DialScreen.getInstance().onContactsLoaded();
	}

	static final void onDialOrLookupScreenDeactivate()
	{
	}

	// --- the IPC request that opened the dial screen ---

	final IPCIncoming getIPCEnvelope()
	{
		return mIPC;
	}

	final void setIPCEnvelope(IPCIncoming ipc)
	{
		mIPC = ipc;
	}

	final void completeIPC(boolean returnToSender)
	{
		if (mIPC != null) {
			if (returnToSender) {
				mIPC.completeReturnToSender();
			} else {
				mIPC.complete();
			}
			mIPC = null;
		}
	}

	/** The name of the FDN entry with that number, or null. */
	static final String searchFDNEntries(String number)
	{
		Vector items = FDNFunctions.getInstance().getPhoneBookItems();
		for (int i = 0; items != null && number != null && i < items.size(); i++) {
			Dialable d = (Dialable)items.elementAt(i);
			if (PhoneUtils.compareStrippedPhoneNumbers(d.getPhoneNumberAndLabel(0)[0], number)) {
				return d.getDisplayNameFirst();
			}
		}
		return null;
	}
}
