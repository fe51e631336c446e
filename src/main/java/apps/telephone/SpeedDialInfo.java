package apps.telephone;

import danger.contacts.Dialable;
import danger.internal.PhoneUtils;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.util.StringUtils;

import java.util.Vector;

/**
 * A speed dial: a number with a label under a shortcut key. Slot 0 is home (shortcut H), slot 1
 * is voice mail (shortcut 1), slots 2 to 9 have the shortcuts 2 to 9. Each is kept in the
 * preferences as "phonechop:speeddial.<slot>" = "<card flag>;<label>;<number>"; a calling card
 * (flag 1) is a speed dial whose number is the card's access number.
 */
class SpeedDialInfo implements Dialable
{
	static final int kSlots = 10;
	private static final String kShortcuts = "H123456789";

	String mFavoriteLabel;
	char mShortcut;
	String mNumber;
	final int mSlot;

	SpeedDialInfo(int slot, String label, String number)
	{
		mSlot = slot;
		mShortcut = kShortcuts.charAt(slot);
		mFavoriteLabel = label;
		mNumber = number;
	}

	private static final String key(int slot)
	{
		return "phonechop:speeddial." + slot;
	}

	/** The speed dial in that slot, or null when it is free. Home and voice mail always exist. */
	static final SpeedDialInfo getInfo(int slot)
	{
		if (slot == 1) {
			return new SpeedDialInfo(1, Telephone.sMe.getVMAlphaTag(), Hardware.getPhoneInterface().getVoiceMailNumber());
		}
		String s = Preferences.getStringValue(key(slot));
		if (s == null) {
			return slot == 0 ? new SpeedDialInfo(0, Telephone.sMe.getString(427), "") : null;
		}
		int a = s.indexOf(';');
		int b = s.indexOf(';', a + 1);
		String label = s.substring(a + 1, b);
		String number = s.substring(b + 1);
		if (s.startsWith("1")) {
			return new CallingCardInfo(slot, label, number);
		}
		return new SpeedDialInfo(slot, label, number);
	}

	/** Keeps the speed dial (a null label and number frees the slot). */
	static final void setInfo(int slot, String label, String number, boolean callingCard)
	{
		if (slot == 1) {
			Hardware.getPhoneInterface().setVoiceMailNumber(number);
			return;
		}
		Preferences.setStringValue(key(slot), number == null ? null : (callingCard ? "1;" : "0;") + (label == null ? "" : label) + ";" + number);
	}

	/** Every slot, free ones null; [0] is home. */
	static final SpeedDialInfo[] getInfos()
	{
		SpeedDialInfo[] infos = new SpeedDialInfo[kSlots];
		for (int i = 0; i < kSlots; i++) {
			infos[i] = getInfo(i);
		}
		return infos;
	}

	/** The speed dial (not voice mail) with that number, or null. */
	static final SpeedDialInfo findByNumber(String number)
	{
		if (StringUtils.isEmpty(number)) {
			return null;
		}
		SpeedDialInfo[] infos = getInfos();
		for (int i = 0; i < kSlots; i++) {
			if (i != 1 && infos[i] != null && !StringUtils.isEmpty(infos[i].mNumber)
					&& PhoneUtils.compareStrippedPhoneNumbers(infos[i].mNumber, number)) {
				return infos[i];
			}
		}
		return null;
	}

	static final SpeedDialInfo getVoiceMailEntry()
	{
		return getInfo(1);
	}

	/** Whether a slot is free for a new speed dial. */
	static final boolean getAvailableSlots()
	{
		return firstFreeSlot() >= 0;
	}

	static final int firstFreeSlot()
	{
		for (int i = 2; i < kSlots; i++) {
			if (getInfo(i) == null) {
				return i;
			}
		}
		return -1;
	}

	/** The speed dial with that shortcut key, or null when the slot is free or has no number. */
	static final SpeedDialInfo getEntryForShortcut(char c)
	{
		int slot = kShortcuts.indexOf(Character.toUpperCase(c));
		if (slot < 0) {
			return null;
		}
		SpeedDialInfo info = getInfo(slot);
		return info == null || StringUtils.isEmpty(info.mNumber) ? null : info;
	}

	static final boolean isShortcutCallingCard(char c)
	{
		return getEntryForShortcut(c) instanceof CallingCardInfo;
	}

	final boolean isVoiceMailEntry()
	{
		return mSlot == 1;
	}

	/** Calls the speed dial's number (voice mail through the voice mail call). */
	void dial()
	{
		WindowController.sMe.showPhoneMainScreen();
		if (isVoiceMailEntry()) {
			PhoneController.sMe.initiateVMCall();
		} else {
			PhoneController.sMe.initiateCall(mNumber, this, 0);
		}
	}

	// Dialable

	public final String getDisplayNameFirst()
	{
		return mFavoriteLabel;
	}

	public final String getDisplayNameLast()
	{
		return mFavoriteLabel;
	}

	public final int getPhoneCount()
	{
		return 1;
	}

	public final String[] getPhoneNumberAndLabel(int index)
	{
		return new String[] { mNumber, "" };
	}
}
