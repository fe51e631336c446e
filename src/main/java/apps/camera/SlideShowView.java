package apps.camera;

import danger.app.Event;
import danger.app.PhotoRecord;
import danger.app.Timer;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.lock.SystemLockManager;
import danger.system.SysApp;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.util.format.StringFormat;

import java.util.Vector;

//=============================================================================
// SlideShowView
//=============================================================================

final class SlideShowView extends PhotoBaseView
{
    private SlideShowContainer mSlideShowContainer;
    private Vector mPhotoRecords;

    private Timer mTimer;
    private Bitmap mBitmap;
    private Rect mFrameRect = new Rect();
    private int mSlideIndex;
    private boolean mPaused;
    private RingToneObject mRingTone;
    private boolean mLoopSlideShow;

    //=========================================================================
    // Initialization, event- handling, and cleanup
    //=========================================================================
    /**
     * Decoded.
     */
    public final void onDecoded()
    {
        // Set background to black
        setBackgroundColor(0x00000000);
    }

    /**
     * Customize our action-menu.
     */
    public final void adjustActionMenuState(Menu menu)
    {
        // Remove all MenuItems
        menu.removeAllItems();

        // Add our ActionMenu
        menu.addFromResource(Camera.getInstance().getResources(), ID_PHOTO_SLIDESHOW_VIEW_MENU, this);

        // Exactly one of pause or resume is shown, chosen from the current paused state.
        MenuItem pauseItem = menu.getItemWithID(1);
        MenuItem resumeItem = menu.getItemWithID(2);
        if (mPaused)
        {
            pauseItem.hide();
            resumeItem.show();
        }
        else
        {
            pauseItem.show();
            resumeItem.hide();
        }
    }

    /**
     * Handle clicks on this screen.
     * 
     * @see CameraBaseView#eventWidgetUp
     */
    public final boolean eventWidgetUp(int whichWidget, Event e)
    {
        boolean bHandled = false;

        switch (whichWidget)
        {
        case -20:
        case -19:
        case -9:
        case -3:
            // Stop first so the timer and looping tone end before the view changes.
            stopSlideShow();
            showFolderBrowserView(null);
            // Widget -9 is also passed on to the base class; eat the others
            bHandled = (whichWidget != -9);
            break;

        default:
            // Handle all other stuff in base-class
            break;
        }

        return bHandled ? true : super.eventWidgetUp(whichWidget, e);
    }

    /**
     * Capture the Camera events.
     */
    public final boolean receiveEvent(Event e)
    {
        boolean bHandled = true;

        switch (e.type)
        {
        // Advance to next slide
        case -26:
            advanceSlideIndex();
            break;
            
        case CMD_PAUSE_SLIDESHOW:
            pauseSlideShow();
            break;

        case CMD_RESUME_SLIDESHOW:
            resumeSlideShow();
            break;

        case CMD_RESTART_SLIDESHOW:
            restartSlideShow();
            break;

        case CMD_SHOW_EXPLORER_VIEW:
            stopSlideShow();
            showFolderBrowserView(null);
            break;

        default:
            // Not handled, let base class do processing
            bHandled = false;
            break;
        }

        return bHandled ? true : super.receiveEvent(e);
    }

    /**
     * Paint the view.
     */
    public final void paint(Pen p)
    {
        // Clear background
        p.setColor(0x00000000);
        // Paint order is background, photo, child controls, then status text, so the text stays on
        // top.
        p.fillRect(0, 0, getWidth(), getHeight());

        // Explicitly paint the photo that we scaled to fill the screen
        if (mBitmap != null)
        {
            p.drawBitmap(mFrameRect.left, mFrameRect.top, mBitmap);
        }

        // Paint overlaying controls
        paintChildren(p);

        // Draw paused-status text at bottom of screen
        if (mPaused)
        {   
            // Get & paint PausedText at bottom center of screen
            String pausedText = Camera.getInstance().getString(kStr_SlideshowPaused);
            paintText(p, pausedText, true);
        }
        else if (mPhotoRecords != null)
        {
            // Get & paint SlideIndexText at bottom left of screen
            String slideText = StringFormat.fromRsrc(kStr_SlideshowIndex, 
                                                     String.valueOf(mSlideIndex + 1), String.valueOf(mPhotoRecords.size()));
            paintText(p, slideText, false);
        }
    }
    
    //=======================================================================
    // Internal implementation:
    //=======================================================================
    
    /**
     * Paints a text string that's outlined in white
     *
     * @param p Pen to use for drawing
     * @param text String to draw
     * @param centerIt If true, draw string centered at bottom of screen.
     *                 <br>If false, draw string at left of screen.
     */
    public final void paintText (Pen p, String text, boolean centerIt)
    {
        int inset = 10;
        Font f = Font.findBoldOutlineSystemFont();

        int width = f.getWidth(text);

        // Position text to appear in appropriate place based on centerIt flag
        int x = centerIt ? ((getWidth() - width) / 2) : inset;
        int y = getHeight() - f.getDescent() - inset;
        
        // Set font
        p.setFont(f);
        
        // Fill in rounded-rect background graphic using semi-transparent white
        p.setColorAlpha(0x88ffffff);
        // The semi-transparent box is filled before the text so the text draws over it.
        p.fillRoundRect(x - 5, y - f.getAscent() - 5, x + width + 5, y + 9, 3, 3);
        
        // Draw white outlined black text
        p.setColor(0x00000000);
        p.setTextOutlineColor(0x00ffffff);
        p.drawText(x, y, text);
    }

    final void setSlideShowContainer(SlideShowContainer container)
    {
        mSlideShowContainer = container;

        // Start slide show
        mTimer = new Timer(container.getSlideDuration(), true, this, null);
        mPhotoRecords = mSlideShowContainer.getPhotoRecords();
        mLoopSlideShow = container.getLoopSlideShow();
        mRingTone = container.getRingTone();
        // The first photo is decoded before starting, so the first paint already has a bitmap.
        setSlideIndex(0);
        startSlideShow();
    }

    private final void advanceSlideIndex()
    {
        // Restart the backlight timeout with its current delay
        SysApp.setBacklightDelay(SysApp.getBacklightDelay());
        
        // Reset key guard timer
        SystemLockManager.resetKeyGuardTimer();

        // Advance to next slide or back to first slide
        if (mSlideIndex + 1 < mPhotoRecords.size())
        {
            setSlideIndex(mSlideIndex + 1);
        }
        else if (mSlideShowContainer.getLoopSlideShow())
        {
            // Reset slide-show to the beginning, i.e. the first slide
            setSlideIndex(0);
        }
        else
        {
            // Back to folder browser
            stopSlideShow();
            showFolderBrowserView(null);
        }
    }

    private final void startSlideShow()
    {
        mPaused = false;

        if (mRingTone != null)
        {
            // The tone is set to loop, and stopSlideShow stops it by the same ID. Pausing leaves
            // it playing.
            Meta.setLoop(mRingTone.getID(), true);
            Meta.playSync(mRingTone.getID());
        }

        mTimer.start();
    }

    private final void stopSlideShow()
    {
        mPaused = false;
        mTimer.stop();

        if (mRingTone != null)
        {
            Meta.stop(mRingTone.getID());
        }
    }

    private final void pauseSlideShow()
    {
        // Pausing keeps the current index; only the timer stops.
        mTimer.stop();
        mPaused = true;
        invalidate();
    }

    private final void resumeSlideShow()
    {
        mPaused = false;
        invalidate();
        mTimer.start();
    }

    private final void restartSlideShow()
    {
        // Restart always unpauses, even when the show was not paused.
        setSlideIndex(0);
        resumeSlideShow();
    }

    private final void setSlideIndex(int index)
    {
        // Reset first, so a missing record or failed decode leaves nothing drawn. With no record
        // list, the index stays 0.
        mSlideIndex = 0;
        mBitmap = null;
        mFrameRect.left = 0;
        mFrameRect.right = 0;
        mFrameRect.top = 0;
        mFrameRect.bottom = 0;

        if (mPhotoRecords != null)
        {
            int n = mPhotoRecords.size();
            // Clamps the index: with 3 records, -1 becomes 0 and 7 becomes 2. An empty list gives
            // index 0 and no record.
            if (index < 0 || n == 0)
            {
                index = 0;
            }
            else if (index >= n)
            {
                index = n - 1;
            }

            PhotoRecord pr = index < n ? (PhotoRecord) mPhotoRecords.elementAt(index) : null;
            // The decode is hinted at screen size, but the frame below uses the bitmap's actual
            // size.
            mBitmap = pr != null ? pr.getDecodedBitmapWithHints(Screen.getWidth(), Screen.getHeight()) : null;

            // Make a frame around the photo
            if (mBitmap != null)
            {
                // Get working area, and center the photo
                mFrameRect.left = (getWidth() - mBitmap.getWidth()) / 2;
                mFrameRect.top = (getHeight() - mBitmap.getHeight()) / 2;
                mFrameRect.right = mFrameRect.left + mBitmap.getWidth();
                mFrameRect.bottom = mFrameRect.top + mBitmap.getHeight();
            }

            // Use the new slide-index
            mSlideIndex = index;
        }

        // Update UI
        invalidate();
    }
}
