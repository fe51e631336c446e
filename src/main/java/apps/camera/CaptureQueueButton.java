/*
 * setAttachmentCount stores the count and invalidates the button so it repaints; paint defers
 * entirely to Button.
 */
package apps.camera;

import danger.ui.Button;
import danger.ui.Font;
import danger.ui.Pen;

public class CaptureQueueButton extends Button
{
	public void paint(Pen myPen)
	{
		super.paint(myPen);
	}
	
	public void setAttachmentCount(int count)
	{
		mCount = count;
		invalidate();
	}
	
	private static final Font kLabelFont = Font.findFont("BortBoldOutline12");
	private int mCount;
}
