/*
 * Shows the focused photo of a StorageController, decoded off the UI thread and either fitted to
 * the view or scaled by a percentage, and pans across it with widget presses while a corner
 * thumbnail marks the visible region. setStorageController and the scaling commands call
 * decodeBitmap, which starts a fresh thread running run(). run decodes the record's JPEG, keeps
 * the scaled bitmap and the thumbnail in soft references, centers the frame and repaints, or shows
 * an alert when nothing was kept. mFrameRect is the source region of the scaled bitmap drawn at
 * the view's top-left, moved by panBitmap and centerBitmap, and mLoadingThread marks the one
 * decoder whose result counts.
 */
package apps.camera;

import danger.app.Event;
import danger.app.PhotoRecord;
import danger.audio.Meta;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.ImageCodec;
import danger.ui.Menu;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.util.DEBUG;
import danger.util.format.StringFormat;

import java.io.File;
import java.lang.ref.SoftReference;

/**
 * A View that can fully display a photo (scaled if necessary), and provide panning
 */
final class ImaxView extends PhotoBaseView implements CameraProResources, Runnable {

	private static final String		mScalingPhotoNameFormat = Camera.getInstance().getString(kStr_ScalingPhotoName);
	private static final String		mScalingPercentageFormat = Camera.getInstance().getString(kStr_ScalingPercentage);
	private static final String		mFitString = Camera.getInstance().getString(kStr_ShortFit);

	/**
	 * The scaling factor is a percentage of the decoded photo's size; 0 does not mean zero size
	 * but selects fitting to the view, as both run() and paint() treat it.
	 */
	private static final int		MIN_SCALE_SIZE = 0;
	private static final int		DEFAULT_SCALE_SIZE = 100;
	private static final int		MAX_SCALE_SIZE = 200;
	private static final int		SCALING_DELTA = 25;
	
	private static final int kPanDelta = 20;

	private StorageController 		mStorageController;
	private Rect					mFrameRect  = new Rect();
    private int  					mScalingFactor;
	/**
	 * Soft references let the runtime reclaim the bitmaps under memory pressure; getBitmap and
	 * getThumbnail then return null and the view behaves as if nothing was loaded.
	 */
	private SoftReference 			mThumbnailReference;
	private SoftReference			mBitmapReference;
	private Thread					mLoadingThread;
	
	
	public void onRemovedFromParent() {
				
		super.onRemovedFromParent();
		

		// Clearing mLoadingThread makes any decoder still running see that it is no longer
		// current, so it stores nothing and shows no alert.
		if (mLoadingThread != null) {
			
			if (mLoadingThread.isAlive()) {
				mLoadingThread.interrupt();
			}
			mLoadingThread = null;
		}

		mBitmapReference = null;
		mThumbnailReference = null;
		
	}
	public void adjustActionMenuState(Menu actionMenu) {

		actionMenu.removeAllItems();

		actionMenu.addFromResource(Camera.getInstance().getResources(), ID_PHOTO_IMAX_VIEW_MENU, this);

		Bitmap bitmap = getBitmap();
		
		// With no bitmap, whether still decoding or reclaimed, items 1 to 4 are hidden; otherwise
		// item 3 is disabled at the maximum scale and the other three at 0.
		if (bitmap == null) {
			
			actionMenu.hideItemWithID(1);
			actionMenu.hideItemWithID(2);
			actionMenu.hideItemWithID(3);
			actionMenu.hideItemWithID(4);
			
		} else {
					 
		    actionMenu.enableItemWithID(1, mScalingFactor != MIN_SCALE_SIZE);
		    actionMenu.enableItemWithID(2, mScalingFactor != MIN_SCALE_SIZE);
		    actionMenu.enableItemWithID(3, mScalingFactor != MAX_SCALE_SIZE);
		    actionMenu.enableItemWithID(4, mScalingFactor != MIN_SCALE_SIZE);
			
		}
		    
		cleanupMenuDividers(actionMenu);

	}
    public boolean eventWidgetUp(int whichWidget, Event event) {
        
        switch (whichWidget) {

            case -20:
            case -19:
            case -3:
                showFullScreenView(mStorageController);
                return true;
            
            case -11:
                panBitmap(0, -kPanDelta * 2);
                return true;
                
        }
        
        return super.eventWidgetUp(whichWidget, event);
        
    }
    public boolean eventWidgetDown(int whichWidget, Event event) {
        
        switch (whichWidget) {
                    
            case -6:
                panBitmap(0, -kPanDelta);
                return true;
                        
            case -7:
                panBitmap(kPanDelta, 0);
                return true;

            case -8:
                panBitmap(0, kPanDelta);
                return true;
                
            case -5:
                panBitmap(-kPanDelta, 0);
                return true;
                
            case -12:
                panBitmap(0, kPanDelta * 2);
                return true;
                
            case -32:
                panBitmap(event.getHorizontalCount() * kPanDelta, event.getVerticalCount() * kPanDelta);
                return true;
                
        }
        
        return super.eventWidgetDown(whichWidget, event);
        
    }
	public boolean receiveEvent(Event event) {
		
		switch (event.type) {
			
			case kCmd_CenterBitmap:
				centerBitmap();
				return true;
			
			case kCmd_ShowFullScreenView:
				showFullScreenView(mStorageController);
				return true;
				
			case CMD_ZOOM_VIEW_IN:
				// Steps go 100, 125, 150 and so on, capped at 200; each step decodes again from
				// the JPEG rather than rescaling the current bitmap.
				mScalingFactor += SCALING_DELTA;
				if (mScalingFactor > MAX_SCALE_SIZE) {
					mScalingFactor = MAX_SCALE_SIZE;
				}
				decodeBitmap();
				return true;
				
			case CMD_ZOOM_VIEW_OUT:
				// Stepping down from 25 reaches 0, the fit mode, and the floor keeps it there.
				mScalingFactor -= SCALING_DELTA;
				if (mScalingFactor < MIN_SCALE_SIZE) {
					mScalingFactor = MIN_SCALE_SIZE;
				}
				decodeBitmap();
				return true;
				
			case kSDCardEjectedEvent:
				// Only while attached and only when the focused photo has a file does the view
				// switch to the folder browser.
				if (getParent() != null) {
					PhotoRecord focusedPhotoRecord = null;
					File focusedPhotoFile = null;
					if (mStorageController != null) {
						focusedPhotoRecord = mStorageController.getFocusedRecord();
					}
					if (focusedPhotoRecord != null) {
						focusedPhotoFile = focusedPhotoRecord.getFile();
					}
					if (focusedPhotoFile != null) {
						showFolderBrowserView(null);
					}
				}
				return true;
				
			case kCmd_ScaleBitmapToScreen:
				// event.data is taken as the new percentage as it stands, with 0 selecting fit.
				mScalingFactor = event.data;
				decodeBitmap();
				return true;
		}
		return super.receiveEvent(event);
	}
	public void paint(Pen pen) {

		pen.push();

		pen.setSize(1, 1);
		pen.setColor(0);
		pen.fillRect(getBounds());

		Bitmap	bitmap = getBitmap();
		Rect	visibleRect;
		if (bitmap != null) {

			// Only the mFrameRect region of the scaled bitmap is drawn, at 0,0, so the rect's
			// position is the pan offset.
			pen.drawBitmap(0, 0, bitmap, mFrameRect);

            // draw the small thumb
            Bitmap bitmapThumb = getThumbnail();
            if (bitmapThumb != null) {

				int tw = bitmapThumb.getWidth();
				int th = bitmapThumb.getHeight();
				
				int xpos = getWidth() - tw - 4;
				int ypos = 4;
				
                pen.drawBitmap(xpos, ypos, bitmapThumb);

                pen.setColor(0xFFFFFF);
				pen.setSize(1, 1);
                pen.drawRect(xpos-1, ypos-1, xpos+tw+1, ypos+th+1);

				// draw a yellow rectangle representing the panned area of the larger bitmap
				float	iw = bitmap.getWidth();
				float	ih = bitmap.getHeight();
				// The visible region is mapped as fractions of the scaled bitmap onto the
				// thumbnail: a left edge of 280 in a bitmap 800 wide is 0.35, so on a 60-pixel
				// thumbnail the yellow rectangle starts 21 pixels in.
				float	scaleX = (float) mFrameRect.left / iw;
				float	scaleW = (float) mFrameRect.right / iw;
				float	scaleY = (float) mFrameRect.top / ih;
				float	scaleH = (float) mFrameRect.bottom / ih;

				visibleRect = new Rect();
				visibleRect.left = (int) (scaleX * tw);
 				visibleRect.right = (int) (scaleW * tw);
 				visibleRect.top = (int) (scaleY * th);
 				visibleRect.bottom = (int) (scaleH * th);

				pen.setSize(2, 2);
				pen.setColor(0xFFFF00);
 				pen.drawRect(xpos + visibleRect.left, ypos + visibleRect.top, xpos + visibleRect.right - 1, ypos + visibleRect.bottom - 1);

				String	str = mFitString;

				// The label under the thumbnail shows the percentage when one is set and the fit
				// text when the factor is 0.
				if (mScalingFactor > 0) {
					str = StringFormat.withFormat(mScalingPercentageFormat, new Integer(mScalingFactor).toString());
				}
				
				Font font = Font.findBoldOutlineSystemFont();
				int slen = font.getWidth(str);
				 
				pen.setSize(1,1);
				pen.setColor(0);
				pen.setFont(font);
				pen.drawText(xpos + (bitmapThumb.getWidth() - slen) / 2, ypos + bitmapThumb.getHeight() + font.getAscent(), str);

			}
		} else if ((mLoadingThread != null) && (mLoadingThread.isAlive())) {
							
			// While decoding, the photo name is shown in a translucent pill at the bottom, picking
			// the record with the same first-record fallback as run().
			PhotoRecord record = mStorageController.getFocusedRecord();

			if ((record == null) && (mStorageController.getRecordCount() > 0)) {
				record = mStorageController.getRecordAt(0);
			}

			String str = "";
			
			if (record != null) {
				str = StringFormat.withFormat(mScalingPhotoNameFormat, record.getName());
			} 
			
			Font	f = Font.findBoldOutlineSystemFont();
			int		slen = f.getWidth(str);
			
			int		xpos = (getWidth() - slen) / 2;
			int		ypos = getHeight() - f.getDescent() - 10;
			
			pen.setFont(f);
			pen.setColorAlpha(0x88FFFFFF);
			pen.fillRoundRect(xpos - 5, ypos - f.getAscent() - 5, xpos + slen + 5, ypos + 9, 3, 3);
			pen.setColor(0);
			pen.setTextOutlineColor(0xFFFFFF);
			pen.drawText(xpos, ypos, str);
			
		}

		paintChildren(pen);

		pen.pop();

	}
	public void run () {
		try {
			PhotoRecord record = mStorageController.getFocusedRecord();
			// With no focused record, the first record of the controller is decoded.
			if ((record == null) && (mStorageController.getRecordCount() > 0)) {
				record = mStorageController.getRecordAt(0);
			}

        	byte[] bitmapData = record.getRawBitmapData();
			Bitmap thumbnail = ((bitmapData != null) ? ImageCodec.decodeJPEG(bitmapData) : null);

			if (thumbnail != null) {
			    
			    int w = 0;
			    int h = 0;
			    
			    // In fit mode the size comes from CameraUtils.calculateThumbnailRect for the
			    // view's dimensions; otherwise it is a percentage of the decoded size, so 640x480
			    // at 125 gives 800x600.
			    if (mScalingFactor == 0) {
			        // Get a Rect containing an aspect-wise scaled down version of the bitmap that fits the view
    				Rect bitmapFrameRect = CameraUtils.calculateThumbnailRect(getWidth(), getHeight(), record);
    				w = bitmapFrameRect.getWidth();
    				h = bitmapFrameRect.getHeight();
    			} else {
    			    // Set the view to be some percentage of the original size
    			    w = (int)((double)thumbnail.getWidth() * ((double)mScalingFactor / (double)100));
    			    h = (int)((double)thumbnail.getHeight() * ((double)mScalingFactor / (double)100));
    			}
				
				Bitmap bitmap = new Bitmap(w, h);
				
				bitmap.copyScaled(thumbnail);
				
				// A decoder that was replaced, or left when the view was removed, stores nothing.
				if (Thread.currentThread() != mLoadingThread) {
					return;
				}
				mBitmapReference = new SoftReference(bitmap);

				// The frame starts as the whole bitmap; centerBitmap then narrows it to the view's
				// size and centers it.
				mFrameRect.left = 0;
				mFrameRect.top = 0;
				mFrameRect.right = bitmap.getWidth();
				mFrameRect.bottom = bitmap.getHeight();

				centerBitmap();
				
				// build the small thumbnail
				int thumbnailFrameWidth = Screen.getWidth() / 4;
				int thumbnailFrameHeight = Screen.getHeight() / 4;
				
				Rect thumbnailFrameRect = CameraUtils.calculateThumbnailRect(thumbnailFrameWidth, thumbnailFrameHeight, record);
				Bitmap bitmapThumb = new Bitmap(thumbnailFrameRect.right - thumbnailFrameRect.left, thumbnailFrameRect.bottom - thumbnailFrameRect.top);
				bitmapThumb.copyScaled(thumbnail);
				mThumbnailReference = new SoftReference(bitmapThumb);
				
			}
			
		} catch (Exception e) {
			// Exceptions are only logged here; the finally block alone decides what the user sees.
			DEBUG.p("ImaxView.run() caught exception: " + e.toString()); //$NON-NLS-1$
			e.printStackTrace();
		} finally {
			if (Thread.currentThread() != mLoadingThread) {
				// A newer decoder, or none once the view was removed, reports the result.
			} else if ((mBitmapReference != null) && (mBitmapReference.get() != null)) {
				// The current decoder with a surviving bitmap just repaints.
				invalidate();
			} else {
				// Otherwise, whether decoding failed or the bitmap was already reclaimed, the view
				// returns to the full-screen view and shows the out-of-memory alert.
				showFullScreenView(mStorageController);
				showErrorAlert();
			}
		}		
	}
	public void showErrorAlert() {
		String alertTitle = Camera.getInstance().getString(kStr_OutOfMemoryAlertTitle);
		String alertMessage = Camera.getInstance().getString(kStr_OutOfMemoryImageTooBig);
		CameraAlertWindow alert = new CameraAlertWindow(alertTitle, alertMessage);
		alert.show();
	}
	final void setStorageController(StorageController storageController) {

	    mStorageController = storageController;
	    // Each new controller resets the scale to 100 percent before decoding.
	    mScalingFactor = DEFAULT_SCALE_SIZE;
	    
	    decodeBitmap();

	}
	private final void decodeBitmap() {

		// Assigning the new thread before starting it marks any earlier decoder as stale; clearing
		// the references lets paint show the loading label while the new thread is alive.
		mLoadingThread = new Thread(this, "IMAX Decoder"); //$NON-NLS-1$
	    mBitmapReference = null;
	    mThumbnailReference = null;
	    invalidate();
		mLoadingThread.start();

	}
	private final void panBitmap(int x, int y) {
	    
	    Bitmap bitmap = getBitmap();
	    
	    if (bitmap == null) {
	        return;
	    }
	    
		int dstLeft = mFrameRect.left;
		int dstTop = mFrameRect.top;

		if (x > 0) {
		    // Left is clamped to the range from 0 to the bitmap width minus the frame width: 280
		    // plus 20 gives 300 against a limit of 800 - 240 = 560, and when the bitmap is no
		    // wider than the view the limit is 0.
		    dstLeft = Math.min(mFrameRect.left + x, bitmap.getWidth() - mFrameRect.getWidth());
		} else if (x < 0) {
 		    dstLeft = Math.max(mFrameRect.left + x, 0);
		}

		if (y > 0) {
		    dstTop = Math.min(mFrameRect.top + y, bitmap.getHeight() - mFrameRect.getHeight());
		} else if (y < 0) {
 			dstTop = Math.max(mFrameRect.top + y, 0);
		}

		// play a bump sound when already at the edge
		if ((dstLeft == mFrameRect.left) && (mFrameRect.top == dstTop)) {
		    Meta.play(1879048202);
		} else {
			mFrameRect.setPosition(dstLeft, dstTop);
		}

		invalidate();

	}
	private final void centerBitmap() {

	    Bitmap bitmap = getBitmap();

	    if (bitmap == null) {
	        return;
	    }
	    
	    int w = getWidth();
	    int h = getHeight();

	    int iw = bitmap.getWidth();
	    int ih = bitmap.getHeight();

		int left = 0;
		int top = 0;
	
		int right = 0;
		int height = 0;
		
		// Per axis, a bitmap no larger than the view is shown whole from 0, while a larger one
		// gets a view-sized window at its middle; a 240x160 view over an 800x600 bitmap gives
		// (280, 220, 520, 380).
		if (w >= iw) {
			left = 0;
			right = iw;
		} else if (w < iw) {
			left = (iw - w) / 2;
			right = w;
		}
		
		if (h >= ih) {
			top = 0;
			height = ih;
		} else if (h < ih) {
			top = (ih - h) / 2;
			height = h;
		}
	
		mFrameRect = new Rect(left, top, left + right, top + height);
	
		invalidate();
	}
	private final Bitmap getBitmap() {

		
		// The instanceof check also covers a cleared reference, whose get() returns null.
		if (mBitmapReference == null) {
			return null;
		} else if (!(mBitmapReference.get() instanceof Bitmap)) {
			return null;
		} else {
			return ((Bitmap)(mBitmapReference.get()));
		}
		
	}
	private final Bitmap getThumbnail() {
		
		if (mThumbnailReference == null) {
			return null;
		} else if (!(mThumbnailReference.get() instanceof Bitmap)) {
			return null;
		} else {
			return ((Bitmap)(mThumbnailReference.get()));
		}
		
	}
}
