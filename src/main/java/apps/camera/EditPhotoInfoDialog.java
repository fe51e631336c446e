/*
 * Shows a photo's name, byte size with resolution label, and creation date, and lets the user
 * rename it. onDecoded must run before a record is set, since it binds the fields, limits the name
 * to 32 characters, filters characters FAT filenames reject and attaches this dialog as a text
 * watcher. afterTextChanged then keeps Done enabled only for a non-empty, changed name. The record
 * arrives through setPhotoRecord or event -100. The save command runs savePhotoInfo, which forces
 * a .JPG suffix and renames the file. On failure it shows an alert and keeps the dialog open.
 */
package apps.camera;

import danger.app.Event;
import danger.app.PhotoRecord;
import danger.internal.Date;
import danger.text.span.Spanned;
import danger.text.span.TextWatcherSpan;
import danger.ui.Button;
import danger.ui.StaticText;
import danger.ui.TextField;
import danger.util.DEBUG;
import danger.util.StringUtils;
import danger.util.TextInputFilter;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

import java.io.File;

final class EditPhotoInfoDialog extends CameraDialogWindow implements CameraProCommands,
		CameraProResources, TextWatcherSpan
{
	public final void		onDecoded() {
		super.onDecoded();
		// Buttons no longer close the dialog by themselves, so savePhotoInfo alone decides whether
		// to hide, which lets a failed rename leave the dialog up.
		setHideOnButtonEvent(false);
		// Cancel is routed to kCmd_Hide, handled in receiveEvent.
		setCancelButtonEvent(new Event(this, kCmd_Hide));

		mDoneButton = getFrameButtonWithID(0);
		mNameField = (TextField) getDescendantWithID(2);
		mSizeField = (StaticText) getDescendantWithID(4);
		mDateField = (StaticText) getDescendantWithID(6);

		mNameField.setAutoText(true);
		mNameField.setAutoCap(true);
		mNameField.setInputFilter(TextInputFilter.newLengthFilter(32));
		mNameField.attachInputFilter(new FilterFatFilenames());
		// The span covers the whole current name so the TextWatcherSpan callbacks reach this
		// dialog on edits.
		mNameField.setSpan(this, 0, mNameField.length(), 2);
	}

	//-- text changed

	public final void		textWillChange(Spanned text, int offset, int len)
	{

	}

	public final void		textChanged(Spanned text, int offset, int before, int after)
	{

	}

	public final void		afterTextChanged(Spanned spanned)
	{
		String text = mNameField.getText();
		boolean nameChanged = false;
		// With an original of "IMG1.JPG", typing "IMG1.JPG" or clearing the field disables Done,
		// and "Beach" enables it. mOriginalFileName must already have been set by setPhotoRecord.
		if(text.length() > 0 && !mOriginalFileName.equals(text))
			nameChanged = true;
		boolean enableDone = nameChanged;
		mDoneButton.setEnabled(enableDone);
	}

	//------------------------------------------------------------------------
	// Command dispatchers
	//------------------------------------------------------------------------

	//-- system event dispatcher

	public final boolean	receiveEvent(Event event) {
		switch (event.type) {

			// Carries the PhotoRecord to show in the dialog.

			case -100:
				// The event argument is cast straight to PhotoRecord, and null clears the dialog.
				PhotoRecord record = (PhotoRecord) event.argument;
				setPhotoRecord(record);
				return true;

			case CMD_SAVE_PHOTO_INFO:
				savePhotoInfo();
				return true;

			case kCmd_Hide:
				hide();
				return true;
		}

		return super.receiveEvent(event);
	}

	//-- local methods

	//----------------------------------------------------------------------
	// Fills the dialog with the name, size and date of the given record;
	//	a null record clears the fields.
	//----------------------------------------------------------------------

	final void		setPhotoRecord(PhotoRecord record) {
		// The dialog stops observing the old record before switching, so only the current record
		// is observed.
		if (mPhotoRecord != null) {
			mPhotoRecord.removeObserver(this);
		}
		if(record == null) {
			// start with a blank slate
			mNameField.setText("");
			mSizeField.setText("");
			mDateField.setText("");
			mOriginalFileName = "";
			mPhotoRecord = null;
			return;
		}
		mPhotoRecord = record;
		// The size reads as byte size, then a label only for 320x240, 640x480 or 1280x1024, then
		// the pixel dimensions. For example, 640x480 gives "<bytes> <Medium> (640 x 480)", while
		// 800x600 gets no label.
		String size = (new StringBuffer()).append(StringUtils.makeSizeString(mPhotoRecord.getRawBitmapDataSize())).append(' ').toString();
		if(record.getWidth() == 320 && record.getHeight() == 240)
			size = (new StringBuffer()).append(size).append(Camera.getInstance().getString(kStr_Small)).toString();
		else
		if(record.getWidth() == 640 && record.getHeight() == 480)
			size = (new StringBuffer()).append(size).append(Camera.getInstance().getString(kStr_Medium)).toString();
		else
		if(record.getWidth() == 1280 && record.getHeight() == 1024)
			size = (new StringBuffer()).append(size).append(Camera.getInstance().getString(kStr_Large)).toString();
		size = (new StringBuffer()).append(size).append(" (").append(record.getWidth()).append(" x ").append(record.getHeight()).append(')').toString();
		mOriginalFileName = mPhotoRecord.getName();
		mNameField.setText(mOriginalFileName);
		mSizeField.setText(size);
		Date date = mPhotoRecord.getDateCreated();
		// The date uses format resource -2049 followed by the short time, and a record without a
		// date shows an empty field.
		if(date != null)
			mDateField.setText((new StringBuffer()).append(DateFormat.fromRsrc(-2049, date)).append(' ').append(DateFormat.getShortTime(date)).toString());
		else
			mDateField.setText("");
		mPhotoRecord.addObserver(this);
	}

	private final void				savePhotoInfo()
	{
		String oldName = mPhotoRecord.getName();
		String newName = mNameField.toString();
		// The suffix check ignores case, so "beach" becomes "beach.JPG" while "beach.jpg" is kept
		// as typed; an unchanged name just closes the dialog.
		if(!StringUtils.endsWithIgnoreCase(newName, ".JPG"))
			newName = (new StringBuffer()).append(newName).append(".JPG").toString();
		if(!oldName.equals(newName))
		{
			String msgTitle = null;
			String msgText = null;

			Selection selection = Selection.getInstance();
			boolean isSelected = selection.contains(mPhotoRecord);
			// The record leaves the selection before the rename and is added back only after a
			// successful rename.
			if (isSelected) {
				selection.removeElement(mPhotoRecord);
			}

			if (!mPhotoRecord.renamePhoto(newName)) {
				// After a failed rename, the target path is rebuilt from the file's parent plus
				// the new name to tell an existing file apart from a bad name. If the record has
				// no file, no alert is built and the dialog closes.
				File curFile = mPhotoRecord.getFile();
				if (curFile != null) {
					String curFilePath = curFile.getParent();
					if (!curFilePath.endsWith("/")) {
						curFilePath = (new StringBuffer()).append(curFilePath).append('/').toString();
					}
					curFilePath = (new StringBuffer()).append(curFilePath).append(newName).toString();
					File newFile = new File(curFilePath);

					if (newFile.exists()) {
						msgTitle = Camera.getInstance().getString(kStr_PhotoExistsTitle);
						msgText = Camera.getInstance().getString(kStr_PhotoExists);
						msgText = StringFormat.withFormat(msgText, mNameField.getText());
					} else {
						DEBUG.p("mPhotoRecord.renamePhoto() failure");

						msgTitle = Camera.getInstance().getString(kStr_BadPhotoNameTitle);
						msgText  = Camera.getInstance().getString(kStr_BadPhotoNameChangeError);
						msgText = StringFormat.withFormat(msgText, mNameField.getText());
					}
				}
				// Both strings are set only when one of the two alerts was chosen.
				if (msgTitle != null && msgText != null) {
					CameraAlertWindow errorAlert = new CameraAlertWindow(msgTitle, msgText);
					errorAlert.show();
					return;		// keep the dialog open
				}
			} else {
				if (isSelected) {
					selection.addElement(mPhotoRecord);
				}
			}
		}
		hide();
	}

	public EditPhotoInfoDialog() {}

	private PhotoRecord			mPhotoRecord;
	private TextField			mNameField;
	private StaticText			mSizeField;
	private StaticText			mDateField;
	private Button				mDoneButton;
	private String				mOriginalFileName;

}
