/*
 * Draws two stacked numbers: the count of photos that still fit in the device gallery inside a
 * filled rounded pill on top, and the gallery's maximum size below it. onDecoded sizes the view
 * from the bold system font and then calls updateCount, which reloads both counts and repaints;
 * receiveEvent repeats that refresh for one event type.
 */
package apps.camera;

import danger.app.Event;
import danger.app.PhotoGallery;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;

/**
 * Shows the number of photos until gallery is full
 */
final class ImageCounterView extends View implements CameraProResources {
	
	private long			mRemainingCount;
	private long			mTotalCount;
	
	private Font			mFont;
	private Rect			mFrameRect;
	private int				mFontWidth;
	private int				mTopTextColor = 0;
	private int				mBottomTextColor = 0xFFFFFF;
	private int				mPillColor = 0xFFFFFF;
	
	public void onDecoded() {
		
		mFont = Font.findBoldSystemFont();
		mFontWidth = mFont.getWidth("00"); //$NON-NLS-1$
		
		// The height is two text ascents, one per row, and the width fits two digits plus 4
		// pixels; mFrameRect then covers only the top half, which is where the pill goes.
		setHeight(mFont.getAscent()*2);
		setWidth(mFontWidth + 4);
		
		mFrameRect = new Rect();
		mFrameRect.top = 0;
		mFrameRect.left = 0;
		mFrameRect.bottom = getHeight() >> 1;
		mFrameRect.right = getWidth();
		
	    updateCount();
	    setAcceptFocus(false);
		
	}
	public void setColors(int topTextColor, int bottomTextColor, int pillColor)
	{
		mTopTextColor = topTextColor;
		mBottomTextColor = bottomTextColor;
		mPillColor = pillColor;
	}
	
	public void paint(Pen pen) {
				
		pen.setColor(mPillColor);
		pen.fillRoundRect(mFrameRect, 2, 2);
		
		String str = Long.toString(mRemainingCount);
		
		// Centers the text in the pill, so a view 30 wide with text 20 wide gives xpos 5; the
		// total count below uses the same width but sits on the view's bottom edge instead of the
		// pill's.
		int xpos = ((mFrameRect.getWidth() - mFont.getWidth(str)) >> 1);
		
		pen.setFont(mFont);
		pen.setColor(mTopTextColor);
		pen.drawText(xpos, mFrameRect.bottom - 1, str);
		
		str = Long.toString(mTotalCount);
		xpos = ((mFrameRect.getWidth() - mFont.getWidth(str)) >> 1);
		
		pen.setColor(mBottomTextColor);
		pen.drawText(xpos, getHeight() - 1, str);
	}

	public boolean receiveEvent(Event event) {
		
		if (event.type == -102) {
		    updateCount();
		    return true;
		}
		return super.receiveEvent(event);
	}

	private final void updateCount() {
	
		mTotalCount = PhotoGallery.getMaximumSize();
	    mRemainingCount = CameraUtils.calculatePhotosRemaining(kDeviceGalleryStorage, null);
	    
	    invalidate();
		
	}
	
}
