/*
 * Paints the header strip for one browse level, drawing a border bitmap and a header bitmap chosen
 * by its browse context, with the header switched to a focused image while it has focus.
 * Activation needs a matching press and release, either widget -2 down then up or an activate key
 * down then up. The release calls activate, which sends the control's event and then ignores
 * further activations until its 200 ms timer delivers event -26 and deactivate clears the flag.
 * The bitmaps are static and loaded once by the first instance.
 */
package apps.mediaplayer;

import danger.app.Event;
import danger.app.Timer;
import danger.ui.Bitmap;
import danger.ui.Control;
import danger.ui.Pen;
import danger.util.StringUtils;

/** The title bar for each level of the browse state.
 *
 * Activating it by key or widget sends its event, debounced by
 * a short timer.
 */
public class BrowseTitlebar extends Control implements Resources, BrowseContext {

    static final int kArcSize = 3;
    static final int kOffsetHeaderX = 3;
    static final int kOffsetHeaderY = 3;
    
    static Bitmap sBitmap_Artist_Header;
    static Bitmap sBitmap_Artist_Border;

    static Bitmap sBitmap_Album_Header;
    static Bitmap sBitmap_Album_Border;

    static Bitmap sBitmap_Genre_Header;
    static Bitmap sBitmap_Genre_Border;
    
    static Bitmap sBitmap_Song_Header;
    static Bitmap sBitmap_Song_Border;
    
    static Bitmap sBitmap_Playlist_Header;
    static Bitmap sBitmap_Playlist_Border;

    static Bitmap sBitmap_Queue_Header;
    static Bitmap sBitmap_Queue_Border;

    static Bitmap sBitmap_Focused_Header;

    protected static final int DEBOUNCE_TIMEOUT_MSEC = 200;
    
    int mContext;
    boolean mWidgetDownReceived;
    boolean mKeyDownReceived;
    boolean mDebouncing;

    /** @param pen the Pen to paint on */
    public void clear(Pen pen) {
        // The border is drawn first so the header, offset 3 pixels each way, lands over it.
        pen.drawBitmap(0, 0, borderBitmap());
        pen.drawBitmap(kOffsetHeaderX, kOffsetHeaderY, headerBitmap());
    }

    /**
     * Groups contexts the same way as the list view's border colors; a context with no bitmap,
     * such as CONTEXT_TOP, throws.
     */
    private final Bitmap borderBitmap() {
        switch (mContext) {
          case CONTEXT_SONGS:
            return sBitmap_Song_Border;
          case CONTEXT_ALBUMS:
            return sBitmap_Album_Border;
          case CONTEXT_ARTISTS:
          case CONTEXT_COMPOSERS:
            return sBitmap_Artist_Border;
          case CONTEXT_GENRES:
            return sBitmap_Genre_Border;
          case CONTEXT_PLAYLIST:
          case CONTEXT_PLAYLIST_VIEW:
            return sBitmap_Playlist_Border;
          case CONTEXT_QUEUE:
            return sBitmap_Queue_Border;
        }
        throw new RuntimeException("Unrecognized what: " + mContext);
    }

    private final Bitmap headerBitmap() {
        // Focus takes precedence over the context's own header.
        if (isFocused()) {
            return sBitmap_Focused_Header;
        }
        
        switch (mContext) {
          case CONTEXT_SONGS:
            return sBitmap_Song_Header;
          case CONTEXT_ALBUMS:
            return sBitmap_Album_Header;
          case CONTEXT_ARTISTS:
          case CONTEXT_COMPOSERS:
            return sBitmap_Artist_Header;
          case CONTEXT_GENRES:
            return sBitmap_Genre_Header;
          case CONTEXT_PLAYLIST:
          case CONTEXT_PLAYLIST_VIEW:
            return sBitmap_Playlist_Header;
          case CONTEXT_QUEUE:
            return sBitmap_Queue_Header;
        }
        throw new RuntimeException("Unrecognized what: " + mContext);
    }
    
    void setBrowseContext(int context) {
        mContext = context;
        invalidate();
    }
    
    public boolean receiveEvent(Event event) {
        switch(event.type) {
          case -26:
            // Debounce timer expired.
            deactivate();
            return true;
        }
        return super.receiveEvent(event);
    }

    public boolean eventWidgetDown(int inWhichWidget, Event event) {
        if (inWhichWidget == -2) {
            // Only the press is recorded; the event still goes on to the superclass.
            mWidgetDownReceived = true;
        }
        return super.eventWidgetDown(inWhichWidget, event);
    }

    public boolean eventWidgetUp(int inWhichWidget, Event event) {
        // A release without a recorded press on this control is passed on, not treated as
        // activation; a matched release is consumed.
        if (inWhichWidget == -2 && mWidgetDownReceived) {
            mWidgetDownReceived = false;
            activate();
            return true;
        }
        return super.eventWidgetUp(inWhichWidget, event);
    }
    
    public boolean eventKeyDown(char inChar, Event event) {
        if (StringUtils.isActivateChar(inChar)) {
            mKeyDownReceived = true;
        }
        return super.eventKeyDown(inChar, event);
    }

    public boolean eventKeyUp(char inChar, Event event) {
        // Keys follow the same press-then-release rule as the widget.
        if (StringUtils.isActivateChar(inChar) && mKeyDownReceived) {
            mKeyDownReceived = false;
            activate();
            return true;
        }
        return super.eventKeyUp(inChar, event);
    }
    
    private final void activate() {
        // mDebouncing is read and changed only under this lock, so two activations cannot both
        // pass the debounce check.
        synchronized(this) {
            if (!isEnabled()) {
                return;
            }
            if (!isOnScreen()) {
                return;
            }
            // Activations arriving before the timer expires are dropped.
            if (mDebouncing) {
                return;
            }
            sendEvent();
            mDebouncing = true;
            // The timer targets this control, so its expiry comes back through receiveEvent.
            Timer timer = new Timer(DEBOUNCE_TIMEOUT_MSEC, false, this);
            timer.start();
        }
    }

    private final void deactivate() {
        synchronized(this) {
            mDebouncing = false;
        }
    }
    
    public BrowseTitlebar() {
        // One null check guards all thirteen bitmaps, since they are loaded together.
        if (sBitmap_Artist_Header == null) {
            sBitmap_Artist_Header   = MediaPlayer.sMe.getBitmap(kBitmap_BrowseHeader_Artist);
            sBitmap_Artist_Border   = MediaPlayer.sMe.getBitmap(kBitmap_BrowseBorder_Artist);
            sBitmap_Album_Header    = MediaPlayer.sMe.getBitmap(kBitmap_BrowseHeader_Album);
            sBitmap_Album_Border    = MediaPlayer.sMe.getBitmap(kBitmap_BrowseBorder_Album);
            sBitmap_Genre_Header    = MediaPlayer.sMe.getBitmap(kBitmap_BrowseHeader_Genre);
            sBitmap_Genre_Border    = MediaPlayer.sMe.getBitmap(kBitmap_BrowseBorder_Genre);
            sBitmap_Song_Header     = MediaPlayer.sMe.getBitmap(kBitmap_BrowseHeader_Song);
            sBitmap_Song_Border     = MediaPlayer.sMe.getBitmap(kBitmap_BrowseBorder_Song);
            sBitmap_Playlist_Header = MediaPlayer.sMe.getBitmap(kBitmap_BrowseHeader_Playlist);
            sBitmap_Playlist_Border = MediaPlayer.sMe.getBitmap(kBitmap_BrowseBorder_Playlist);
            sBitmap_Queue_Header    = MediaPlayer.sMe.getBitmap(kBitmap_BrowseHeader_Queue);
            sBitmap_Queue_Border    = MediaPlayer.sMe.getBitmap(kBitmap_BrowseBorder_Queue);
            sBitmap_Focused_Header  = MediaPlayer.sMe.getBitmap(kBitmap_BrowseHeader_Focused);
        }
    }
}
