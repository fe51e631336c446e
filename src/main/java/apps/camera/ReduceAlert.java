/*
 * A confirmation alert that offers to reduce one photo. On the reduce command it passes that photo
 * to a CopyMoveDeleteProgressWindow. setPhotoRecord builds the message and shows the alert. Events
 * of type -120 with what -4 hide it while a file-backed record is set.
 */
package apps.camera;

import danger.app.Event;
import danger.app.PhotoRecord;
import danger.storage.StorageManager;
import danger.system.Config;
import danger.util.format.StringFormat;

import java.util.Vector;

final class ReduceAlert extends CameraAlertWindow implements CameraProCommands, CameraProResources
{
	private PhotoRecord	mRecord;
	
	public final void onDecoded()
	{
		super.onDecoded();
	}
	
	public final boolean receiveEvent(Event event)
	{
		boolean handled = false;
		switch (event.type) {
			case -120:
				handled = true;
				// The event is consumed whatever happens, but the alert hides only when a record
				// is set and has a file.
				if (event.what == -4 && mRecord != null && mRecord.getFile() != null) {
					hide();
				}
				break;
			case kCmd_Reduce:
				handled = true;
				doReduction();
				break;
			}
		if (!handled) {
			handled = super.receiveEvent(event);
		}
		return handled;
	}
	
	public final void setPhotoRecord(PhotoRecord record)
	{
		mRecord = record;
		// A null record is stored, but the message is not changed and the alert is not shown.
		if (mRecord == null) {
			return;
		}
		
		String pattern = Camera.getInstance().getString(kStr_ReducePhotoMsg);
		String format = StringFormat.withFormat(pattern, record.getName());
		setMessage(format);
		layout();
		showInternal();
	}
	
	private final void doReduction()
	{
		if (mRecord == null) {
			return;
		}
		// The progress window takes a Vector of records, so the single photo is wrapped in a
		// one-element vector and passed with argument 5 and null.
		Vector records = new Vector(1);
		records.addElement(mRecord);
		CopyMoveDeleteProgressWindow dialog = new CopyMoveDeleteProgressWindow();
		dialog.setRecords(records, 5, null);
		dialog.show();
	}
	
	public ReduceAlert()
	{
		// Registration is skipped on the simulator, so storage device events reach the alert only
		// on a device.
		if (!Config.SIMULATOR()) StorageManager.registerStorageDeviceListener(this);
	}
}
