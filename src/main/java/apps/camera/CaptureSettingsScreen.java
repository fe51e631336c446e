/*
 * Lets the user pick the power line frequency (50 or 60 Hz) and a JPEG quality level for a
 * CaptureView, then write them back. onDecoded must run first to bind the radio group and slider,
 * and setCaptureView after it, because setCaptureView both stores the view and loads its current
 * values into those widgets. Save, via the save command or widget -3, calls saveCameraSettings and
 * hides. Cancel, via the cancel command or widget -20, only hides, so the view keeps its old
 * settings.
 */
package apps.camera;

import danger.app.Event;
import danger.ui.Menu;
import danger.ui.RadioGroup;
import danger.ui.ScreenWindow;
import danger.ui.Slider;

/*
	Description:
		The CaptureSettingsScreen is used to change the capture
		settings for the CaptureView including jpeg quality settings
		and power line frequency settings
*/
public class CaptureSettingsScreen extends ScreenWindow implements
			CameraProCommands, CameraProResources
{
    //----[CaptureSettingsScreen()]------------------------------------------
	/**
		Construct the CaptureSettingsScreen object.
	 */
    public		CaptureSettingsScreen() {
		}

	public void	onDecoded() {
		mFrequency = (RadioGroup)getDescendantWithID(ID_CAPTURE_SETTINGS_FREQUENCY);
		mJPEGQualitySlider = (Slider)getDescendantWithID(ID_CAPTURE_SETTINGS_SLIDER_JPEG_QUALITY);
	}

	public void	setCaptureView(CaptureView cv) {
		mCaptureView = cv;
		// Any frequency other than 50 selects radio item 1. For example, 50 gives 1 - 1 = 0, and
		// 60 or 0 gives 1 - 0 = 1.
		int freqSetting = cv.getFrequency();
		// radio item 0 is 50 Hz, item 1 is 60 Hz
		mFrequency.setValue(1 - ((freqSetting == 50) ? 1 : 0));
		int jpegQuality = cv.getJPEGQuality();
		// Quality is reduced to three slider stops: anything at or above kJPEGQualityHigh shows as
		// high, anything at or below kJPEGQualityLow as low, and everything between as medium.
		if (jpegQuality >= kJPEGQualityHigh) {
			mJPEGQualitySlider.setValue(JPEG_QUALITY_HIGH_VALUE);
		} else if (jpegQuality <= kJPEGQualityLow) {
			mJPEGQualitySlider.setValue(JPEG_QUALITY_LOW_VALUE);
		} else {
			mJPEGQualitySlider.setValue(JPEG_QUALITY_MEDIUM_VALUE);
		}
	}

    public final void	adjustActionMenuState(Menu actionMenu) {
        // Clears the menu first so it holds only the items from resource 304, each sent to this
        // screen.
        actionMenu.removeAllItems();
        actionMenu.addFromResource(Camera.getInstance().getResources(), 304, this);
    }

	public final boolean	receiveEvent(Event event) {
		boolean 				handled = false;

		switch (event.type) {
			case CMD_SAVE_CAMERA_SETTINGS:
				handled = true;
				saveCameraSettings();
				hide();
				break;

			case CMD_CANCEL_CAMERA_SETTINGS:
				handled = true;
				hide();
				break;
		}
		// Only commands not handled here go to the superclass.
		if (!handled)
			handled = super.receiveEvent(event);
		return handled;
	}

	public boolean	eventWidgetUp(int whichWidget, Event event) {
		if (whichWidget == -3) {
			saveCameraSettings();
			hide();
			return true;
		} else if (whichWidget == -20) {
			hide();
			return true;
		}
		return super.eventWidgetUp(whichWidget, event);
	}

	private final void	saveCameraSettings() {
		// Radio item 0 maps back to 50 Hz and any other item to 60 Hz, the reverse of the mapping
		// in setCaptureView.
		mCaptureView.setFrequency(((mFrequency.getValue() == 0) ? 50 : 60 ));
		int jpegQualityRange = mJPEGQualitySlider.getValue();
		// A slider value outside the three stops matches no branch and leaves the view's JPEG
		// quality untouched.
		if (jpegQualityRange == JPEG_QUALITY_LOW_VALUE) {
			mCaptureView.setJPEGQuality(kJPEGQualityLow);
		} else if (jpegQualityRange == JPEG_QUALITY_MEDIUM_VALUE) {
			mCaptureView.setJPEGQuality(kJPEGQualityMedium);
		} else if (jpegQualityRange == JPEG_QUALITY_HIGH_VALUE) {
			mCaptureView.setJPEGQuality(kJPEGQualityHigh);
		}
	}

	/**
	 * Slider positions, 0 to 2, that pair with the kJPEGQuality* levels in both directions.
	 */
	private static int				JPEG_QUALITY_LOW_VALUE = 0;
	private static int				JPEG_QUALITY_MEDIUM_VALUE = 1;
	private static int				JPEG_QUALITY_HIGH_VALUE = 2;
	private Slider					mJPEGQualitySlider;
	private CaptureView				mCaptureView;
	private RadioGroup				mFrequency;
}
