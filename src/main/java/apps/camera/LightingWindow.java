/*
 * A pop-up of three radio groups for flash, exposure and sharpness, bound to a CaptureView. The
 * constructor stacks the groups, sizes the window around them and loads the capture view's current
 * settings into them; one widget applies the choices through saveSettings before hiding, another
 * hides without changing anything.
 */
package apps.camera;

import danger.app.Event;
import danger.text.span.BitmapSpan;
import danger.text.span.HTML;
import danger.ui.Bitmap;
import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.RadioButton;
import danger.ui.RadioGroup;
import danger.ui.View;
import danger.ui.Window;
import danger.util.TextBuffer;

final class LightingWindow extends Window implements CameraProCommands, CameraProResources {
		
	private RadioGroup mFlashGroup;
	private RadioGroup mExposureGroup;
	private RadioGroup mSharpnessGroup;
	private CaptureView mCaptureView;
	
	/**
	 * Each label is a single space covered by a BitmapSpan followed by the resource string, so the
	 * bitmap appears just before the text.
	 */
	private final CharSequence getLabel(int textID, int bitmapID)
	{
		TextBuffer buffer = new TextBuffer();
		int start = buffer.getPoint();
		buffer.insert(" ");
		int end = buffer.getPoint();
		
		
		Bitmap bitmap = Camera.getInstance().getBitmap(bitmapID);
		BitmapSpan bs = new BitmapSpan(bitmap, 2, 0);
		buffer.setSpan(bs, start, end, 1);
		
		String str = Camera.getInstance().getString(textID);
		buffer.insert(str);
		
		return buffer;
	}
	public boolean eventWidgetUp(int which, Event e) {
		switch (which) {
			case -3:
				saveSettings();
				hide();
				return true;
			case -20:
				hide();
				return true;
		}
		return super.eventWidgetUp(which, e);
	}
	public void paint(Pen pen) {
		pen.setColor(0x888888);
		pen.fillRoundRect(getBounds(), 3, 3);
		pen.setColor(0xFFFFFF);
		pen.drawRoundRect(getBounds(), 3, 3);

		paintChildren(pen);
	}
	private final void saveSettings()
	{
		// Radio indexes 0, 1 and 2 map to flash modes 1, 2 and 3, the reverse of the mapping in
		// the constructor; any other flash mode there leaves the group at its default index 0.
		if (mFlashGroup.getValue() == 0)
		{
			mCaptureView.setFlashMode(1);
		}
		else if (mFlashGroup.getValue() == 1)
		{
			mCaptureView.setFlashMode(2);
		}
		else if (mFlashGroup.getValue() == 2)
		{
			mCaptureView.setFlashMode(3);
		}
		
		// Exposure index 1 turns low light on, and sharpness index 0 means sharpness on, matching
		// the values the constructor selects.
		mCaptureView.setLowLightEnabled(mExposureGroup.getValue() == 1);
		mCaptureView.setSharpness(mSharpnessGroup.getValue() == 0);
	}
	LightingWindow(CaptureView captureView) {
		mCaptureView = captureView;
		
		setTransparent(false);
				
		CharSequence[] choices = new CharSequence[3];
		choices[0] = getLabel(144, 151);
		choices[1] = getLabel(145, 153);
		choices[2] = getLabel(146, 152);
		String title = Camera.getInstance().getString(kStr_Flash);
		mFlashGroup = new RadioGroup(title, choices, 0);
		mFlashGroup.setTransparent(true);
		mFlashGroup.setPosition(2, 0);
		mFlashGroup.show();
		addChild(mFlashGroup);
		
		// Only the RadioButton children of each group are made transparent, so the window's grey
		// fill shows behind them.
		for (View v = mFlashGroup.getFirstChild(); v != null; v = v.getSibling())
		{
			if (v instanceof RadioButton)
			{
				v.setTransparent(true);
			}
		}
		
		choices = new CharSequence[2];
		choices[0] = getLabel(147, 155);
		choices[1] = getLabel(148, 154);
		title = Camera.getInstance().getString(kStr_Exposure);
		mExposureGroup = new RadioGroup(title, choices, 0);
		mExposureGroup.setTransparent(true);
		// Each group is aligned left with the one above it and placed 4 pixels below that group's
		// bottom.
		Layout.alignLeft(mExposureGroup, mFlashGroup, mFlashGroup.getBottom() + 4);
		mExposureGroup.show();
		addChild(mExposureGroup);
		
		for (View v = mExposureGroup.getFirstChild(); v != null; v = v.getSibling())
		{
			if (v instanceof RadioButton)
			{
				v.setTransparent(true);
			}
		}
		
		choices = new CharSequence[2];
		choices[0] = HTML.fromHTML(Camera.getInstance().getString(kStr_SharpnessOn));
		choices[1] = HTML.fromHTML(Camera.getInstance().getString(kStr_SharpnessOff));
		title = Camera.getInstance().getString(kStr_Sharpness);
		mSharpnessGroup = new RadioGroup(title, choices, 0);
		mSharpnessGroup.setTransparent(true);
		Layout.alignLeft(mSharpnessGroup, mExposureGroup, mExposureGroup.getBottom() + 4);
		mSharpnessGroup.show();
		addChild(mSharpnessGroup);
		
		for (View v = mSharpnessGroup.getFirstChild(); v != null; v = v.getSibling())
		{
			if (v instanceof RadioButton)
			{
				v.setTransparent(true);
			}
		}
						
		// The window is sized from its children first; the group widths are then set to the window
		// width minus 8, so this order matters.
		snapToChildren(4, 2, 4, 4);
		
		setFocusedDescendant(mFlashGroup);
		mFlashGroup.setWidth(getWidth() - 8);
		mExposureGroup.setWidth(getWidth() - 8);
		mSharpnessGroup.setWidth(getWidth() - 8);
				
		// Settings are loaded after layout; each group keeps its default index 0 unless the
		// capture view's setting says otherwise.
		if (mCaptureView.getLowLightEnabled())
		{
			mExposureGroup.setValue(1);
		}
		
		if (mCaptureView.getFlashMode() == 1)
		{
			mFlashGroup.setValue(0);
		}
		else if (mCaptureView.getFlashMode() == 2)
		{
			mFlashGroup.setValue(1);
		}
		else if (mCaptureView.getFlashMode() == 3)
		{
			mFlashGroup.setValue(2);
		}
		
		if (mCaptureView.getSharpness())
		{
			mSharpnessGroup.setValue(0);
		}
		else
		{
			mSharpnessGroup.setValue(1);
		}
		
		// With flash mode 1 the initial focus moves from the group to its child at index 1.
		if (mCaptureView.getFlashMode() == 1)
		{
			setFocusedDescendant(mFlashGroup.getChildAt(1));
		}
	}
}
