/*
 * Keeps two parallel vectors filled together by addRow, so one position in both gives a row's
 * Dialable and which of its numbers it shows. update rebuilds them from DialController's text read
 * as letters, adding speed dials, then FDN entries, then contacts, in that order. mSelection
 * indexes both vectors; up and down move it, and dialSelection reads the selected row.
 */
package apps.telephone;

import danger.app.Event;
import danger.contacts.ContactSearchResult;
import danger.contacts.ContactsManager;
import danger.contacts.Dialable;
import danger.ui.Pen;
import danger.ui.View;
import danger.util.StringUtils;

import java.util.Vector;

/**
 * The smart-dial result list: the speed dials, FDN entries and contacts whose names start with
 * the typed letters, one row for each of their numbers. Activating a row (select, an activate key
 * or Send) dials it; unless the wheel click dials, select and the keys first ask to confirm.
 */
final class LookupView extends View
{
	private final Vector mItems = new Vector();     // Dialable of each row
	private final Vector mIndexes = new Vector();   // Integer number index of each row
	private int mSelection;

	public LookupView()
	{
		setAcceptFocus(true);
	}

	private final void addRow(Dialable d, int index)
	{
		mItems.addElement(d);
		mIndexes.addElement(Integer.valueOf(index));
	}

	private static final boolean nameMatches(String name, String key)
	{
		// A case-insensitive prefix match, where a null name never matches; for example, name
		// "Alice" matches key "al".
		return name != null && name.toLowerCase().startsWith(key.toLowerCase());
	}

	/** Looks up the typed text again. */
	final void update()
	{
		mItems.removeAllElements();
		mIndexes.removeAllElements();
		String key = DialController.sMe.getAsQwerty();
		if (!StringUtils.isEmpty(key)) {
			SpeedDialInfo[] infos = SpeedDialInfo.getInfos();
			for (int i = 0; i < infos.length; i++) {
				// Speed dials and FDN entries each give one row at number index 0; a speed dial
				// with no number is skipped.
				if (infos[i] != null && !StringUtils.isEmpty(infos[i].mNumber) && nameMatches(infos[i].mFavoriteLabel, key)) {
					addRow(infos[i], 0);
				}
			}
			Vector fdn = FDNFunctions.getInstance().getPhoneBookItems();
			for (int i = 0; fdn != null && i < fdn.size(); i++) {
				Dialable d = (Dialable)fdn.elementAt(i);
				if (nameMatches(d.getDisplayNameFirst(), key)) {
					addRow(d, 0);
				}
			}
			ContactsManager cm = ContactsManager.getInstance();
			Vector hits = cm == null ? null : cm.findMatches(key, -1);
			for (int i = 0; hits != null && i < hits.size(); i++) {
				Dialable d = ((ContactSearchResult)hits.elementAt(i)).mContact;
				// A matching contact gives one row per phone number, so a contact with three
				// numbers gives rows at indexes 0, 1 and 2.
				for (int j = 0; j < d.getPhoneCount(); j++) {
					addRow(d, j);
				}
			}
		}
		// The rebuilt list may be shorter; for example, selection 4 with only 2 rows goes back to
		// 0.
		if (mSelection >= mItems.size()) {
			mSelection = 0;
		}
	}

	final int getRowCount()
	{
		return mItems.size();
	}

	final void resetSelection()
	{
		mSelection = 0;
	}

	final Dialable getSelectedItem()
	{
		return mItems.isEmpty() ? null : (Dialable)mItems.elementAt(mSelection);
	}

	private final int getSelectedIndex()
	{
		// Called only after getSelectedItem returned a row, so both vectors hold an entry at
		// mSelection.
		return ((Integer)mIndexes.elementAt(mSelection)).intValue();
	}

	final String getSelectionPhoneNumber()
	{
		Dialable d = getSelectedItem();
		return d == null ? null : d.getPhoneNumberAndLabel(getSelectedIndex())[0];
	}

	final String getSelectionName()
	{
		Dialable d = getSelectedItem();
		return d == null ? null : d.getDisplayNameFirst();
	}

	private final void dialSelection(boolean now)
	{
		Dialable d = getSelectedItem();
		if (d == null) {
			// There is no row to dial, so a sound plays and nothing is dialled.
			danger.audio.Meta.play(1879048194);
			return;
		}
		int index = getSelectedIndex();
		DialController.sMe.resetState();
		// now is true only for Send; select and the activate keys pass false and go through the
		// confirm dialog.
		if (!now && !Telephone.doesWheelClickDial()) {
			LamePatentAvoidanceDialog.showLameDialog(d, index);
		} else if (d instanceof SpeedDialInfo) {
			((SpeedDialInfo)d).dial();
		} else {
			WindowController.sMe.showPhoneMainScreen();
			PhoneController.sMe.initiateCall(d.getPhoneNumberAndLabel(index)[0], d, index);
		}
	}

	public final boolean eventWidgetUp(int widget, Event event)
	{
		switch (widget) {
			case -6:
				if (mSelection > 0) {
					mSelection--;
					invalidate();
				}
				return true;
			case -8:
				if (mSelection < mItems.size() - 1) {
					mSelection++;
					invalidate();
				}
				return true;
			case -2:
				dialSelection(false);
				return true;
			case -13:
				dialSelection(true);
				return true;
		}
		return super.eventWidgetUp(widget, event);
	}

	public final boolean eventKeyUp(char c, Event event)
	{
		if (StringUtils.isActivateChar(c)) {
			dialSelection(false);
			return true;
		}
		return false;
	}

	public final void paint(Pen pen)
	{
		for (int i = 0; i < mItems.size(); i++) {
			Dialable d = (Dialable)mItems.elementAt(i);
			String[] nl = d.getPhoneNumberAndLabel(((Integer)mIndexes.elementAt(i)).intValue());
			// Rows are drawn 14 pixels apart, and the label follows the number only when it is not
			// empty.
			pen.drawText(0, i * 14, (i == mSelection ? "> " : "  ") + d.getDisplayNameFirst() + "  " + nl[0]
					+ (StringUtils.isEmpty(nl[1]) ? "" : " " + nl[1]));
		}
	}

	public final String dumpValue()
	{
		return Integer.toString(mSelection);
	}

	public final void hostSet(String text)
	{
		// The text must be a decimal integer, or parseInt throws.
		mSelection = Integer.parseInt(text.trim());
	}
}
