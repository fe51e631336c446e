/*
 * A dialog that asks for a folder name and creates that folder under a mount point's base path.
 * onDecoded sets up the name field's filters and attaches the dialog itself as a text watcher, so
 * afterTextChanged can enable or disable the done button; kCmd_CreateNewFolder runs
 * handleCreateNewFolder, which hides the dialog only after a successful mkdir. setMountPoint must
 * be called first, since without a mount point the create command does nothing.
 */
package apps.camera;

import danger.app.Event;
import danger.storage.MountPoint;
import danger.text.span.Spanned;
import danger.text.span.TextWatcherSpan;
import danger.ui.Button;
import danger.ui.TextField;
import danger.util.DEBUG;
import danger.util.TextInputFilter;
import danger.util.format.StringFormat;

import java.io.File;

final class NewFolderDialog extends CameraDialogWindow 
	implements CameraProCommands, CameraProResources, TextWatcherSpan {

	private TextField		mNameField;
	private Button			mDoneButton;
	private MountPoint		mMountPoint;
	
	public void onDecoded() {
		super.onDecoded();

		// Automatic hiding is off, so in this class the dialog hides only on kCmd_Hide, which the
		// cancel button posts, or after a folder is created.
		setHideOnButtonEvent(false);
		
		setCancelButtonEvent(new Event(this, kCmd_Hide));
		
		mDoneButton = getFrameButtonWithID(0);
		mNameField = (TextField)getDescendantWithID(ID_NEW_FOLDER_DIALOG_TEXT_ID);
		mNameField.setAutoText(true);
		mNameField.setAutoCap(true);
		// Both the length limit and FilterFatFilenames apply to what is typed.
		mNameField.attachInputFilter(TextInputFilter.newLengthFilter(kMaximumFolderNameLength));
		mNameField.attachInputFilter(new FilterFatFilenames());
		mNameField.setSpan(this, 0, mNameField.length(), 2);
		mNameField.setText("");
		
	}
	public void textWillChange(Spanned text, int start, int count){}
	public void textChanged(Spanned text, int start, int before, int after){}
	public void afterTextChanged(Spanned text) {

		String nameFieldText = mNameField.getText();
		// A name that is empty or starts with "." disables the done button, so "a" is accepted and
		// ".x" is not.
		boolean closeEnabled = nameFieldText.length() > 0 && !(nameFieldText.startsWith("."));
		mDoneButton.setEnabled(closeEnabled);

	}
	public boolean receiveEvent(Event event) {

		if (event.type == kCmd_CreateNewFolder) {
			handleCreateNewFolder(event);
			return true;
		} else if (event.type == kCmd_Hide) {
			hide();
			return true;
		}
		return super.receiveEvent(event);
	}
	final void setMountPoint(MountPoint mountPoint) {
	    
	    mMountPoint = mountPoint;
	    
	}
	private final void handleCreateNewFolder(Event event) {
    
	    // A missing mount point or a gallery mount point returns silently, without an alert.
	    if ((mMountPoint == null) || (mMountPoint instanceof GalleryMountPoint)) {
	        return;
	    }
	    
	    String newFolderBase = CameraUtils.getBasePathForMountPoint(mMountPoint);
	    String name = newFolderBase + '/' + mNameField.getText();
	    File newDir = new File(name);
	    String errorTitle = null;
	    String errorMessage = null;
	    
	    if (newDir.exists()) {
    		errorTitle = Camera.getInstance().getString(kStr_DirectoryExistsTitle);
            String format = Camera.getInstance().getString(kStr_DirectoryExists);
            errorMessage = StringFormat.withFormat(format, mNameField.getText()); 
        } else {
	        // File.mkdir creates only the last path level and returns false on failure; that case
	        // gives the bad album name alert and leaves the dialog open.
	        boolean createdDir = newDir.mkdir();
	        if (createdDir) {
				NodeMonitor.notify(kNodeCreated, 0, newDir.getAbsolutePath());
		        hide();
	        } else {
	            DEBUG.p("handleCreateNewFolder mkdir failed for '" + newDir.getAbsolutePath() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	            errorTitle = Camera.getInstance().getString(kStr_BadAlbumNameTitle);
	    		String format = Camera.getInstance().getString(kStr_BadAlbumNameCreateError);
	    		errorMessage = StringFormat.withFormat(format, mNameField.getText()); 
	        }
	    }
	    
		// An alert appears only when both strings were set, which happens in each error branch.
		if (errorTitle != null && errorMessage != null) {
			CameraAlertWindow alert = new CameraAlertWindow(errorTitle, errorMessage);
			alert.show();
		}
		
	}

	public NewFolderDialog() {}
}
