/*
 * Shows a preview of one photo, lets the user turn it in 90-degree steps, and writes the rotation
 * to the photo on a background thread. setPhotoRecord starts a decoder run that loads a bitmap
 * sized for the screen. After that, each turn makes setDegreesRotated rebuild a scaled preview.
 * rotatePhoto starts a second run of the same Runnable, which applies the angle and hides the
 * dialog. mThreadAction chooses what run does and also acts as a busy flag, since neither action
 * starts unless it is kIdle. paint draws the preview, or a loading or broken placeholder, inside a
 * frame.
 */
package apps.camera;

import danger.app.Event;
import danger.app.PhotoRecord;
import danger.app.Timer;
import danger.storage.StorageManager;
import danger.system.Config;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.ProgressBar;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.StaticText;
import danger.ui.View;
import danger.util.DEBUG;

/**
	Displays an image with a rotate button below it.
	allows users to rotate and save their photo
	rotation is done async
*/
final class RotatePhotoDialog extends CameraDialogWindow implements CameraProResources, Runnable
{
	/**
	 * These are the values of mDecodedBitmapStatus. Its default of 0 equals BITMAP_STATUS_UNKNOWN
	 * until setPhotoRecord sets BITMAP_REQUESTED.
	 */
	private static byte			BITMAP_STATUS_UNKNOWN	= 0;
	private static byte			BITMAP_REQUESTED		= 1;
	private static byte			BITMAP_LOADED			= 2;
	private static byte			BITMAP_UNAVAILABLE		= 3;

	/**
	 * kIdle means no background work is running, and the other two values pick the branch that run
	 * takes.
	 */
	private static final int kIdle					= 1000;
	private static final int kGetDecodedBitmap		= 1001;
	private static final int kRotatePhoto			= 1002;

	private static final Bitmap	kImageLoading = Camera.getInstance().getBitmap(ID_BITMAP_LOADING);
	private static final Bitmap	kImageBroken = Camera.getInstance().getBitmap(ID_BITMAP_LOADING_BROKEN);
	
	private StaticText		mLabel;
	private ProgressBar		mProgressBar;
	
	private Bitmap 			mBitmap;
	/**
	 * mDecodedBitmap is the unrotated source. mBitmap is the scaled preview of it at
	 * mDegreesRotated.
	 */
	private Bitmap			mDecodedBitmap;
	private byte			mDecodedBitmapStatus;

	private PhotoRecord		mPhotoRecord;
	private int				mDegreesRotated = 0;
	private Rect			mWorkingRect;
	private int				mThreadAction = kIdle;
	private Timer			mProgressTimer;
	
	public final void onDecoded()
	{
		super.onDecoded();
		mLabel = (StaticText)getDescendantWithID(ID_ROTATE_DIALOG_LABEL_ID);
		mProgressBar = (ProgressBar)getDescendantWithID(ID_ROTATE_DIALOG_PROGRESS_ID);
		View contentArea = getDescendantWithID(ID_PHOTO_ROTATE_DIALOG_AREA_ID);
		mProgressBar.setWidth(mLabel.getWidth());
		Layout.centerHorizontal(mLabel, contentArea);
		Layout.centerHorizontal(mProgressBar, contentArea);
		mProgressBar.hide();
		// All preview geometry and the frame drawn in paint are measured against this content-area
		// frame.
		mWorkingRect = contentArea.getFrame();
	}
	
	public final void hide()
	{
		// Stops the repeating timer started by the rotate action so it does not keep firing after
		// the dialog closes.
		if (mProgressTimer != null)
			mProgressTimer.stop();
		super.hide();
	}
	
	public final boolean eventKeyUp(char c, Event event)
	{
		switch (c) {
			case '\r':
				rotatePhoto();
				return true;
		}
		
		return super.eventKeyUp(c, event);
	}
	
	public final boolean eventWidgetDown(int widgetID, Event event)
	{
		switch (widgetID) {
			case -10:
			case -1:
				// Adds 90 degrees modulo 360, so 270 becomes 0.
				setDegreesRotated((mDegreesRotated + 90) % 360);
				return true;
			}
		return super.eventWidgetDown(widgetID, event);
	}
	
	public final boolean eventWidgetUp(int widgetID, Event event)
	{
		switch (widgetID) {
			case -20:
				if (mThreadAction == kIdle) { 
				}
				hide();
				return true;
			case -10:
			case -6:
			case -5:
			case -1:
				// Adding 270 modulo 360 turns back by 90 degrees without going negative, so 0
				// becomes 270.
				setDegreesRotated((mDegreesRotated + 270) % 360);
				return true;
			case -8:
			case -7:
				setDegreesRotated((mDegreesRotated + 90) % 360);
				return true;
			case -3:
			case -2:
				rotatePhoto();
				return true;
			}
		
		return super.eventWidgetUp(widgetID, event);
	}
 
	public final boolean receiveEvent(Event event)
	{
		boolean handled = false;
		switch (event.type) {
			case -120:
				handled = true;
				if (event.what == -4) {
					if (mPhotoRecord != null && mPhotoRecord.getFile() != null)
						hide();
				}
				break;
			case -26:
				handled = true;
				// Each such event steps the progress bar animation and repaints it.
				mProgressBar.advanceState();
				mProgressBar.invalidate();
				break;
			}
		if (!handled) handled = super.receiveEvent(event);
		return handled;
	}

	private static final int kBitmapTargetSidePadding = 3;
	public final void paint(Pen pen)
	{
		super.paint(pen);
		// The broken image appears only after a decode has reported no bitmap. Before that,
		// including before any record is set, the loading image is shown.
		Bitmap bitmap = (mBitmap != null) ? mBitmap : ((mDecodedBitmapStatus == BITMAP_UNAVAILABLE) ? kImageBroken : kImageLoading);
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		// Centres the bitmap in the working area: a 100-pixel-wide area and a 60-pixel bitmap give
		// x = left + 20.
		int  x = ( mWorkingRect.left + (mWorkingRect.getWidth() - bitmapWidth) / 2 );
		int  y = ( mWorkingRect.top + (mWorkingRect.getHeight() - bitmapHeight) / 2 );
		pen.drawBitmap( x, y, bitmap);
		
		// draw the image border - if the image isn't loaded, show an outline of the expected size
		if ( mBitmap == null)
		{
			// With no preview, the frame outlines the whole working area instead of a bitmap-sized
			// box.
			bitmapWidth = mWorkingRect.getWidth();
			bitmapHeight = mWorkingRect.getHeight();
			x = mWorkingRect.left;
			y = mWorkingRect.top;
		}
		// A 2-pixel black outer frame is drawn, then a 1-pixel yellow inner frame that sits just
		// outside the bitmap edge.
		pen.setSize(2, 2);
		pen.setColor(0);
		pen.drawRect(x - 3, y - 3, x + bitmapWidth + 2, y + bitmapHeight + 2);
		pen.setColor(0xFFFF00);
		pen.setSize(1, 1);
		pen.drawRect(x - 1, y - 1, x + bitmapWidth + 1, y + bitmapHeight + 1);

        if (mDecodedBitmapStatus == BITMAP_REQUESTED) {
			final String message = Camera.getInstance().getString(kStr_Loading);
			final Font font = Font.findBoldOutlineSystemFont();
			final int msgWidth = font.getWidth(message);

			final int msgX = mWorkingRect.left + (mWorkingRect.getWidth() - msgWidth) / 2;
			// The text baseline sits 10 pixels plus the font descent above the bottom of the
			// working area, centred horizontally.
			final int msgY = mWorkingRect.top + (mWorkingRect.getHeight() - font.getDescent() - 10);

			pen.setFont(font);
			pen.setColorAlpha(0x88ffffff);
			pen.fillRoundRect(msgX - 5, msgY - font.getAscent() - 5, msgX + msgWidth + 5, msgY + 9, 3, 3);
			pen.setColor(0);
			pen.setTextOutlineColor(0xFFFFFF);
			pen.drawText(msgX, msgY, message);
		}		
	}
	
	public final void run()
	{
		try {
			if (mThreadAction == kGetDecodedBitmap) {
				if (mPhotoRecord != null) {
					// This runs on the decoder thread. setDegreesRotated(0) then builds the first
					// preview from the new bitmap.
					mDecodedBitmap = mPhotoRecord.getDecodedBitmapWithHints(Screen.getWidth(), Screen.getHeight());
					setDegreesRotated(0);
				}
			} else if (mThreadAction == kRotatePhoto) {
				// The label is swapped for the progress bar, and a repeating 250 ms timer aimed at
				// this dialog starts before the blocking rotate call.
				mLabel.hide();
				mProgressBar.show();
				mProgressTimer = new Timer(250, true, this);
				mProgressTimer.start();
				
				// only rotate if the image has changed
				if (mDegreesRotated > 0) {
					mPhotoRecord.rotatePhoto(mDegreesRotated);
				}
				hide();
			}
		} catch (Exception e) {
			// Any failure in either action is logged and the dialog is closed.
			DEBUG.p("RotatePhotoDialog.run() caught exception: " + e.toString());
			e.printStackTrace();
			hide();
		} finally {
			if (mThreadAction == kGetDecodedBitmap) {
				// The status moves to LOADED or UNAVAILABLE only if it is still REQUESTED.
				// mThreadAction returns to kIdle last, so new requests are accepted only after the
				// status is settled.
				if (mDecodedBitmapStatus == BITMAP_REQUESTED) {
					mDecodedBitmapStatus = (mDecodedBitmap != null) ? BITMAP_LOADED : BITMAP_UNAVAILABLE;
				}
				invalidate();
			}
			mThreadAction = kIdle;
		}
	}
		
	final void setPhotoRecord(PhotoRecord record)
	{
		// Ignored while a thread action runs, so a second record cannot replace the one being
		// decoded or rotated.
		if ( (record == null) || (mThreadAction != kIdle) )
			return;

		mPhotoRecord = record;
		mDecodedBitmapStatus = BITMAP_REQUESTED;

		mThreadAction = kGetDecodedBitmap;
		Thread thread = new Thread(this, "RotatePhotoDialog Decoder");
		thread.start();
	}

	private synchronized final void setDegreesRotated(int degrees)
	{
		// Turns are ignored until decoding finishes and once rotatePhoto has set kRotatePhoto,
		// which freezes the angle the rotate run will apply.
		if (mDecodedBitmap == null || mThreadAction == kRotatePhoto) {
			return;
		}
		mDegreesRotated = degrees;
		// Each preview is made from the original decoded bitmap at the absolute angle, not from
		// the previous preview.
		Bitmap rotatedBitmap = mDecodedBitmap.rotateBy(mDegreesRotated);
		// The fit target is the working area minus 3 pixels per side: a 200x150 area gives
		// 194x144.
		Rect thumbRect = CameraUtils.calculateThumbnailRect( mWorkingRect.getWidth() - kBitmapTargetSidePadding * 2, mWorkingRect.getHeight() - kBitmapTargetSidePadding * 2,
							rotatedBitmap.getWidth(), rotatedBitmap.getHeight() );
		mBitmap = new Bitmap( thumbRect.getWidth(), thumbRect.getHeight() );
		mBitmap.copyScaled( rotatedBitmap );
		invalidate();
	}

	private final void rotatePhoto()
	{
		if ( mThreadAction != kIdle)
			return;
		mThreadAction = kRotatePhoto;
		
		Thread thread = new Thread(this, "RotatePhotoDialog Rotater");
		thread.start();
	}

	RotatePhotoDialog()
	{
		// An empty rect stands in until onDecoded replaces it with the content-area frame.
		mWorkingRect = new Rect();
		setCenterTitle(true);
		if (!Config.SIMULATOR()) StorageManager.registerStorageDeviceListener(this);
	}
}
