/*
 * Confirms discarding one photo, the current selection or a whole folder. setDiscardMode stores
 * the target and calls updateMessage, which picks the title and message for the mode. It binds
 * frame button 1 to a private command carrying the record or folder, then lays out and shows the
 * alert itself. Confirming arrives in receiveEvent, which hands the records (mode 3) or the folder
 * path (mode 4) to a new CopyMoveDeleteProgressWindow. The constructor registers the alert as a
 * storage device listener except in the simulator.
 */
package apps.camera;

import danger.app.Event;
import danger.app.PhotoRecord;
import danger.storage.StorageManager;
import danger.system.Config;
import danger.util.format.StringFormat;

import java.util.Vector;

final class DiscardAlert extends CameraAlertWindow implements
				CameraProCommands, CameraProResources
{
	/**
	 * Private commands bound to the confirm button; each pairs with the public kDiscard* mode of
	 * the same suffix.
	 */
	private static final int		kCmd_DiscardSingle			= 1000;
	private static final int		kCmd_DiscardSelected		= 1001;
	private static final int		kCmd_DiscardFolder			= 1002;
	/**
	 * Modes passed to setDiscardMode by callers.
	 */
	static final int				kDiscardPhoto				= 2000;
	static final int				kDiscardSelected			= 2001;
	static final int				kDiscardFolder				= 2002;

    public final void      	onDecoded() {
        super.onDecoded();
	}


	public final boolean	receiveEvent(Event event) {
		boolean						handled = false;

		switch (event.type) {
			// Every -120 event is consumed, but only one whose what is -4 hides the alert.
			case -120:
				handled = true;
				if (event.what == -4) {
					hide();
				}
				break;

			case kCmd_DiscardSingle:
				handled = true;
				// setRecords takes a Vector, so the single record is wrapped in a one-element
				// list.
				Vector records = new Vector(1);
				records.addElement(mRecord);
				CopyMoveDeleteProgressWindow dialog = new CopyMoveDeleteProgressWindow();
				dialog.setRecords(records, 3, null);
				dialog.show();
				break;

			case kCmd_DiscardSelected:
				handled = true;
				dialog = new CopyMoveDeleteProgressWindow();
				// The selection is read at the moment of confirmation, sorted.
				dialog.setRecords(mSelection.getSortedElements(), 3, null);
				dialog.show();
				break;

			case kCmd_DiscardFolder:
				handled = true;
				dialog = new CopyMoveDeleteProgressWindow();
				// A folder discard passes no record list, only the path.
				dialog.setRecords(null, 4, mFolderPath);
				dialog.show();
				break;
		}
		if (!handled)
			handled = super.receiveEvent(event);
		return(handled);
	}


	/**
	 * The record or folder path that does not apply to the mode may be null, since updateMessage
	 * reads only the field its mode needs.
	 */
	final void	setDiscardMode(int discardMode, PhotoRecord record, String folderPath) {
		mDiscardMode = discardMode;
		mRecord = record;
		mFolderPath = folderPath;
		updateMessage();
	}


	private final void	updateMessage() {
		/*
			Builds the confirmation title and message for the current discard
			mode and binds the matching discard command to the confirm button:
				kDiscardPhoto		-> kCmd_DiscardSingle
				kDiscardSelected	-> kCmd_DiscardSelected
				kDiscardFolder		-> kCmd_DiscardFolder
		*/
		int								numSelected = mSelection.size();
		String 							msg = new String();
		String 							title = new String();
		int								commandToInvoke = 0;
		Object							argument = null;

		switch (mDiscardMode) {
			case kDiscardPhoto:
				// String 40 takes the photo's name as its format argument.
				msg = Camera.getInstance().getString(40);
				msg = StringFormat.withFormat(msg, mRecord.getName());
				title = Camera.getInstance().getString(38);
				commandToInvoke = kCmd_DiscardSingle;
				argument = mRecord;
				break;

			case kDiscardSelected:
				// singular message for a single selected picture
				msg = Camera.getInstance().getString(42 - ((numSelected == 1) ? 1 : 0));
				// One selected picture picks string 41 and any other count string 42, so 3
				// selected gives string 42 formatted with "3".
				msg = StringFormat.withFormat(msg, String.valueOf(numSelected));
				title = Camera.getInstance().getString(39);
				commandToInvoke = kCmd_DiscardSelected;
				break;

			case kDiscardFolder:
				msg = Camera.getInstance().getString(122);
				// Only the last path segment is shown: "/a/b/Trip" gives "Trip", and a path
				// without a slash gives lastIndexOf -1 + 1 = 0, so the whole path is shown.
				msg = StringFormat.withFormat(msg, mFolderPath.substring(mFolderPath.lastIndexOf("/") + 1));
				title = Camera.getInstance().getString(121);
				commandToInvoke = (kCmd_DiscardFolder);
				argument = mFolderPath;
				break;
		}
		// The receiveEvent handlers read mRecord, mSelection and mFolderPath rather than this
		// event's argument.
		setEventForFrameButtonWithID(1, new Event(this, commandToInvoke, 0, 0, argument));
		setMessage(msg);
		setTitle(title);
		layout();
		// The alert shows itself here, so setDiscardMode alone displays it.
		showInternal();
	}


    public DiscardAlert() {
		if (!Config.SIMULATOR()) {
			StorageManager.registerStorageDeviceListener(this);
		}
	}


	private PhotoRecord				mRecord;
	private String					mFolderPath;
	private int						mDiscardMode;
	/**
	 * The shared selection singleton, so the count and contents match what other views have
	 * selected.
	 */
	private Selection				mSelection = Selection.getInstance();
}
