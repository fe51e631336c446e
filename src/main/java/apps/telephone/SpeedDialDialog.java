/*
 * Builds a dialog for one speed dial: empty, filled from a call's contact name and number, or
 * filled from an existing speed dial. It then writes the result back through SpeedDialInfo. The
 * constructor fills the label, number and slot fields and wires the Save and Remove buttons to
 * events sent back to the dialog itself. receiveEvent checks the slot and number, frees the old
 * slot when the speed dial moved, then stores the new one and hides. mOldSlot is -1 for a new
 * speed dial, so neither Save nor Remove clears any slot then.
 */
package apps.telephone;

import danger.app.Event;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.DialogWindow;
import danger.ui.TextField;
import danger.util.StringUtils;

/**
 * Adds or edits a speed dial: its slot (2 to 9, view 3), label (view 1) and number (view 2), and
 * whether it is a calling card (view 6, the number then the card's access number). Save (view 4)
 * keeps it; Remove (view 5) frees the slot.
 */
final class SpeedDialDialog extends DialogWindow implements Resources, TelephoneEvents
{
	/**
	 * Event types of the Save and Remove buttons, each sent back to this dialog and handled in
	 * receiveEvent.
	 */
	private static final int kEventSave = 1;
	private static final int kEventRemove = 2;

	private final TextField mLabel = new TextField();
	private final TextField mNumber = new TextField();
	private final TextField mSlot = new TextField();
	private final CheckBox mCallingCard = new CheckBox();
	/**
	 * The slot being edited, or -1 when adding. Save and Remove only free a slot of 2 or more, so
	 * home (0) and voice mail (1) are never cleared from here.
	 */
	private final int mOldSlot;

	static final SpeedDialDialog create()
	{
		// No speed dial yet: slot -1 makes the constructor offer the first free slot.
		return new SpeedDialDialog(-1, "", "");
	}

	static final SpeedDialDialog create(CallInfo info)
	{
		// A call with no contact name or no number leaves that field empty rather than null.
		String label = info.mEntryName != null ? info.mEntryName : "";
		return new SpeedDialDialog(-1, label, info.mPhoneNumber == null ? "" : info.mPhoneNumber);
	}

	static final SpeedDialDialog create(SpeedDialInfo info)
	{
		SpeedDialDialog d = new SpeedDialDialog(info.mSlot, info.mFavoriteLabel, info.mNumber);
		// A stored calling card comes back as CallingCardInfo, so the check box starts ticked for
		// it.
		d.mCallingCard.setValue(info instanceof CallingCardInfo ? 1 : 0);
		return d;
	}

	private SpeedDialDialog(int slot, String label, String number)
	{
		mOldSlot = slot;
		setTitle(Telephone.sMe.getString(91));
		// A new speed dial starts in the first free slot from 2 to 9. When all are taken,
		// firstFreeSlot gives -1 and the slot field is left empty, which Save then refuses.
		int free = slot >= 0 ? slot : SpeedDialInfo.firstFreeSlot();
		add(mLabel, 1, label);
		add(mNumber, 2, number);
		add(mSlot, 3, free < 0 ? "" : Integer.toString(free));
		mCallingCard.setTitle(Telephone.sMe.getString(87));
		mCallingCard.setId(6);
		addChild(mCallingCard);
		Button save = new Button(Telephone.sMe.getString(416));
		save.setId(4);
		save.setEvent(new Event(this, kEventSave));
		addChild(save);
		Button remove = new Button(Telephone.sMe.getString(417));
		remove.setId(5);
		remove.setEvent(new Event(this, kEventRemove));
		addChild(remove);
	}

	private final void add(TextField field, int id, String text)
	{
		field.setId(id);
		field.setText(text);
		addChild(field);
	}

	public final boolean receiveEvent(Event e)
	{
		switch (e.type) {
			case kEventSave:
			{
				int slot;
				try {
					// Text that is not a number, including an empty field, counts as slot -1 and
					// fails the check below.
					slot = Integer.parseInt(mSlot.getText().trim());
				} catch (NumberFormatException ex) {
					slot = -1;
				}
				// Only slots 2 to 9 pass (kSlots is 10), and a number is required; otherwise a
				// sound plays and the dialog stays open. For example, slot text "1" is refused, so
				// voice mail is not overwritten from here.
				if (slot < 2 || slot >= SpeedDialInfo.kSlots || StringUtils.isEmpty(mNumber.getText())) {
					danger.audio.Meta.play(1879048194);
					return true;
				}
				// Moving an existing speed dial, say from 3 to 5, frees slot 3 first; saving into
				// the same slot simply overwrites it.
				if (mOldSlot >= 2 && mOldSlot != slot) {
					SpeedDialInfo.setInfo(mOldSlot, null, null, false);
				}
				// Writes over whatever the chosen slot held before.
				SpeedDialInfo.setInfo(slot, mLabel.getText(), mNumber.getText(), mCallingCard.getValue() == 1);
				hide();
				return true;
			}
			case kEventRemove:
				if (mOldSlot >= 2) {
					SpeedDialInfo.setInfo(mOldSlot, null, null, false);
				}
				hide();
				return true;
		}
		return super.receiveEvent(e);
	}
}
