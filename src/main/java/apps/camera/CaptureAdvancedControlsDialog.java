/*
 * A dialog for advanced camera capture controls: preview resolution, JPEG quality, exposure, gain
 * and a free-text command. onDecoded must run first, because it binds the child widgets by numeric
 * ID. setCaptureView then fills them from the capture view and from "?"-prefixed queries sent to
 * the system camera, and remembers the starting exposure and gain. hide writes the JPEG quality
 * back to the capture view and sends exposure or gain commands only for values that changed. The
 * run button's events are forwarded to the dialog's listener along with the command text.
 */
package apps.camera;

import danger.app.Event;
import danger.system.CameraDevice;
import danger.ui.Button;
import danger.ui.MenuItem;
import danger.ui.NumberEditor;
import danger.ui.PopupMenu;
import danger.ui.TextField;
import danger.util.DEBUG;

final class CaptureAdvancedControlsDialog extends CameraDialogWindow implements CameraProCommands, CameraProResources{
	
	public final void onDecoded()
	{
		super.onDecoded();
		
		mPreviewPopup = (PopupMenu) getDescendantWithID(2);
		
		mJPEGEditor = (NumberEditor) (Object) getDescendantWithID(4);
		
		mExposureEditor = (NumberEditor) (Object) getDescendantWithID(6);
		mGainEditor = (NumberEditor) (Object) getDescendantWithID(8);

		mCommandField = (TextField) getDescendantWithID(10);
		mRunButton = (Button) getDescendantWithID(11);
		// Makes this dialog the run button's listener, so the button's events arrive in
		// receiveEvent below.
		mRunButton.setEventListener(this);
	}
	
	public final void hide()
	{
		super.hide();
		// The quality is written back on every hide, even when it was not edited. This needs
		// setCaptureView to have run first, or mCaptureView is null.
		mCaptureView.setJPEGQuality(mJPEGEditor.getValue());
		
		//set any updated exposure/gain
		CameraDevice camera = CameraDevice.getSystemCamera();
		// Compared with the value read in setCaptureView. For example, if exposure was 10 and is
		// still 10, nothing is sent; if it was moved to 12, "exposure 12" is sent.
		if (mExposureEditor.getValue() != mOriginalExposure){
			camera.sendCommand("exposure " + mExposureEditor.getValue());
		}
		if (mGainEditor.getValue() != mOriginalGain){
			camera.sendCommand("gain " + mGainEditor.getValue());
		}
	}
	
    public final boolean receiveEvent(Event ev)
    {
        if (ev.type == kCmd_RunCommand)
        {
            // Passes the event's type, what and data on unchanged, and adds the field's current
            // text as the last argument.
            mListener.sendEvent(ev.type, ev.what, ev.data, mCommandField.getText() );
            
            return true;
        }
        
        return super.receiveEvent(ev);
    }
	
	final void setCaptureView(CaptureView captureView)
	{
		mCaptureView = captureView;
		CameraDevice camera = CameraDevice.getSystemCamera();
		int[][] previewResolutions = camera.getSupportedResolutions();
		
		// Items are added in the same order as the camera's array, so index i is also the popup
		// position used by setValue when the resolution matches the current preview size.
		for (int i=0; i<previewResolutions.length; i++)
		{
			final int width = previewResolutions[i][0];
			final int height = previewResolutions[i][1];
			
			final String label = previewResolutions[i][0] + " x " + previewResolutions[i][1];
			final MenuItem previewItem = new MenuItem(label, kCmd_SetPreviewResolution, width, height, null, getListener());
			
			mPreviewPopup.addItem(previewItem);
			if(mCaptureView.getPreviewWidth() == width && mCaptureView.getPreviewHeight() == height)
			{
			    mPreviewPopup.setValue(i);
			}
		}
		// Runs after all items exist, so it replaces the listener given to every item at
		// construction with the capture view.
		mPreviewPopup.setListenerForAllItems(mCaptureView);
		
	    mPreviewPopup.resizeToFitLongestItem();
	
		mJPEGEditor.setValue(mCaptureView.getJPEGQuality());
		
		//setup exposure range - query the camera device & convert string to integer
		String cReply = camera.sendCommand("?maxexposure");
		DEBUG.p("MAX EXPOSURE VALUE WAS: " + cReply);
		// A missing reply becomes "1", which gives a range of 1 to 1. Any reply that is not null
		// must be a decimal integer, or parseInt throws.
		if (cReply == null){
			cReply = "1";
		}
		mExposureEditor.setRange(1, Integer.parseInt(cReply));
		//set the current exposure
		cReply = camera.sendCommand("?exposure");
		DEBUG.p("EXPOSURE VALUE WAS: " + cReply);
		if (cReply == null){
			cReply = "1";
		}
		// Kept so that hide can tell whether the user changed the exposure.
		mOriginalExposure = Integer.parseInt(cReply);
		mExposureEditor.setValue(mOriginalExposure);
		
		//setup gain range - query the camera device & convert string to integer
		cReply = camera.sendCommand("?maxgain");
		DEBUG.p("MAX GAIN VALUE WAS: " + cReply);
		if (cReply == null){
			cReply = "1";
		}
		mGainEditor.setRange(1, Integer.parseInt(cReply));
		//set the current gain
		cReply = camera.sendCommand("?gain");
		DEBUG.p("GAIN VALUE WAS: " + cReply);
		if (cReply == null){
			cReply = "1";
		}
		mOriginalGain = Integer.parseInt(cReply);
		mGainEditor.setValue(mOriginalGain);

		snapWidthToChildren(4);
	}
	
	public CaptureAdvancedControlsDialog()
	{
	}
	
	private PopupMenu mPreviewPopup;
	private NumberEditor mJPEGEditor;
	private NumberEditor mExposureEditor;
	private NumberEditor mGainEditor;
	
	private TextField mCommandField;
	private Button mRunButton;
	
	private CaptureView mCaptureView;
	private int mOriginalExposure;
	private int mOriginalGain;
}
