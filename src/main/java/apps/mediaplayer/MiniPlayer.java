/*
 * A small dialog that shows the current track's progress, transport buttons, repeat and shuffle
 * indicators and a scrollable queue on top of the media player. create() builds it from a resource
 * layout, after which onDecoded() looks up its child views by ID; the other methods assume those
 * fields are set. While shown, it registers with MediaPlayer for play-state changes and uses
 * periodic pulses to refresh progress and the play/pause bitmap. Selecting the progress area
 * switches into a scrub mode that swaps the transport buttons for scrub controls, and the exit
 * paths leave that mode before or instead of hiding.
 */
package apps.mediaplayer;

import danger.app.Event;
import danger.audio.Meta;
import danger.ui.Button;
import danger.ui.Container;
import danger.ui.DialogWindow;
import danger.ui.EventManager;
import danger.ui.ImageView;
import danger.ui.Pen;

public class MiniPlayer extends DialogWindow
    implements MediaPlayerEvents,
               Resources,
               BrowseContext
{
    /**
     * Obtains the dialog through MediaPlayer.sMe, so the application instance must already exist.
     * The cast holds only if the layout's dialog class is MiniPlayer.
     */
    static MiniPlayer create() {
        return (MiniPlayer) MediaPlayer.sMe.getDialog( kDialog_MiniPlayer, null );
    }
    
    public MiniPlayer()
    {
        initLastPlayState();
    }

    /**
     * These local codes hide the interface's kEvent_PlayStateChanged inside this class, so here it
     * is 1 rather than 0x8001. The registration in onShow therefore asks for play-state events of
     * type 1.
     */
    static final int kEvent_PlayStateChanged = 1;
    static final int kEvent_ProgressFocusChanged = 2;
    static final int kEvent_ProgressContainerSelected = 3;
    
    /**
     * Each lookup casts by ID, so the layout must give these IDs matching view types or a
     * ClassCastException follows. The progress container is set to post type 2 when its focus
     * changes and type 3 when selected, and the play button takes initial focus.
     */
    public void onDecoded()
    {
        mPlay = (Button)getDescendantWithID( kImageButton_Play );

        mQueueScroller = (NowPlayingTab)getDescendantWithID( kImageButton_QueueScroller );
        mQueueActivator = (Button)getDescendantWithID( kImageButton_QueueActivator );

        mProgressView = (PlayProgressView)getDescendantWithID( kMiniPlayer_ProgressView );
        mProgressContainer = (NotifyWhenFocusedContainer)getDescendantWithID( kMiniPlayer_NotifyWhenFocusedContainer );
        mProgressContainer.setOnFocusChangedEvent( new Event( this, kEvent_ProgressFocusChanged ) );
        mProgressContainer.setEvent( this, kEvent_ProgressContainerSelected );
        
        mForegroundPanel = (ImageView)getDescendantWithID( kMiniPlayer_ForegroundImage );
        mForegroundPanel_Focused = (ImageView)getDescendantWithID( kMiniPlayer_ForegroundImage_ProgressFocused );
        mScrubModePanel = (ImageView)getDescendantWithID( kMiniPlayer_Scrub_Image );
        mLoopIndicator = (ImageView)getDescendantWithID( kMiniPlayer_LoopIndicator );
        mShuffleIndicator = (ImageView)getDescendantWithID( kMiniPlayer_ShuffleIndicator );

        mTransportButtonsContainer = (Container)getDescendantWithID( kMiniPlayer_TransportButtonsContainer );
        
        mScrubTransportControls = (ScrubTransportControls)getDescendantWithID( kMiniPlayer_ScrubTransportControls );
        
        setFocusedDescendant( mPlay );
    }

    
    public void paint(Pen pen)
    {
        paintChildren(pen);
    }
    
    public void show()
    {
        super.show( 5 );
    }

    /**
     * onShow and onHide mirror each other: register and unregister for state changes, start and
     * stop timer consideration, mute and unmute the same ID, and send state notifications -1 and
     * -2. Indicators are refreshed only here, so settings changed while the dialog is visible
     * appear on the next show.
     */
    protected void onShow()
    {
        updateIndicators();
        MediaPlayer.instance().registerForPlayStateChanged( this, kEvent_PlayStateChanged );
        MediaPlayer.instance().considerStartingTimer();
        Meta.muteID( 1879048224 );
        update();
        EventManager.sendMediaPlayerStateChangedEvent( -1, null);
    }

    protected void onHide()
    {
        MediaPlayer.instance().unregisterForPlayStateChanged( this );
        MediaPlayer.instance().considerStoppingTimer();
        Meta.unmuteID( 1879048224 );
        EventManager.sendMediaPlayerStateChangedEvent( -2, null);
    }

    /**
     * Codes 1 to 3 are this class's own, while the button and queue codes come from
     * MediaPlayerEvents with values above 0x8000, so the two groups cannot collide. A play-state
     * change also moves the queue scroller to the current song.
     */
    public boolean receiveEvent( Event ev ) {
        boolean consumed = false;

        switch (ev.type)
        {
        case kEvent_PlayStateChanged:
            update();
            mQueueScroller.setCurrentSong();
            consumed = true;
            break;
        case kEvent_ProgressFocusChanged:
            onProgressFocusChanged();
            consumed = true;
            break;
        case kEvent_ProgressContainerSelected:
            toggleScrubMode();
            consumed = true;
            break;
        case kEvent_ButtonRewind:
            MediaPlayer.sMe.onSkipBack();
            update();
            consumed = true;
            break;
        case kEvent_ButtonPlay:
            MediaPlayer.sMe.togglePlayPause();
            consumed = true;
            break;
        case kEvent_ButtonFF:
            MediaPlayer.sMe.onSkipForward();
            consumed = true;
            break;
        case kEvent_ActivateQueueScroller:
            toggleScroller();
            consumed = true;
            break;
        case kEvent_TabSelected:
            mQueueScroller.handleActivation();
            consumed = true;
            break;
        default:
            consumed = super.receiveEvent(ev);
            break;
        }

        return consumed;
    }

    /**
     * Bit 0x40 of the modifiers marks the event as coming from the trackball. For the skip and
     * volume widgets, such events are passed to the superclass instead of acting here.
     */
    public boolean eventWidgetUp(final int widgetID, final Event ev) {

        final boolean isTrackball = (ev.modifiers & 0x40) != 0;

        switch (widgetID) {
        case -18:
        case -7:
            if (isTrackball) break;
            MediaPlayer.sMe.onSkipForward();
            return true;
        case -17:
        case -5:
            if (isTrackball) break;
            MediaPlayer.sMe.onSkipBack();
            update();
            return true;
        case -6:
            if (isTrackball) break;
            MediaPlayer.instance().handleVolumeNudgeStopped();
            return true;
        case -8:
            if (isTrackball) break;
            MediaPlayer.instance().handleVolumeNudgeStopped();
            return true;
        // In scrub mode this widget only leaves scrub mode and still goes on to the superclass.
        // Outside scrub mode the dialog hides and the event is consumed.
        case -3:
            if (mInScrubMode) {
                toggleScrubMode();
                break;
            }
            hide();
            return true;
        // In scrub mode this leaves scrub mode and consumes the event; otherwise the event goes to
        // the superclass.
        case -2:
            if (mInScrubMode) {
                toggleScrubMode();
                return true;
            }
            break;
        // Always hides, first leaving scrub mode so the next show starts with the normal controls.
        // The event is then also passed to the superclass.
        case -9:
            if (mInScrubMode) {
                toggleScrubMode();
            }
            hide();
            break;
        case -20:
            MediaPlayer.sMe.togglePlayPause();
            return true;
        }
        return super.eventWidgetUp( widgetID, ev );
    }
    
    /**
     * Skip widgets are consumed on press with no action, and the skip itself happens on release in
     * eventWidgetUp. The volume widgets start a nudge on press and stop it on release.
     */
    public boolean eventWidgetDown(final int widgetID, final Event ev) {

        final boolean isTrackball = (ev.modifiers & 0x40) != 0;

        switch (widgetID) {
        case -7:
            if (isTrackball) break;
            return true;
        case -5:
            if (isTrackball) break;
            return true;
        case -6:
            if (isTrackball) break;
            MediaPlayer.instance().handleVolumeNudgeUp();
            return true;
        case -8:
            if (isTrackball) break;
            MediaPlayer.instance().handleVolumeNudgeDown();
            return true;
        }
        return super.eventWidgetDown( widgetID, ev );
    }
    
    public boolean eventKeyUp( char c, Event ev ) {
        boolean consumed = false;
        // Enter leaves scrub mode only when already in it. Otherwise the key takes the superclass
        // path.
        if (c == '\r' && mInScrubMode) {
            toggleScrubMode();
            consumed = true;
        } else {
            consumed = super.eventKeyUp( c, ev );
        }
        return consumed;
    }
    
    public boolean blocksChooser()
    {
        return false;
    }
    
    /**
     * The play/pause bitmap is swapped only when the state differs from the previous pulse. For
     * example, going from 0 to kState_Playing switches the button to the pause images.
     */
    public boolean eventPeriodicPulse(int msecs)
    {
        PlayState ps = MediaPlayer.sMe.getPlayState();
        if (ps.mState != mLastPlayState) {
            updatePlayPauseButton(ps.mState);
        }
        mLastPlayState = ps.mState;

        // 2 is the playing state
        if (ps.mState == MediaPlayer.kState_Playing) {
            update();
        }
        return true;
    }

    private final void updatePlayPauseButton(final int pState)
    {
        if (pState == MediaPlayer.kState_Playing) {
            mPlay.setBitmap( MediaPlayer.sMe.getBitmap( kBitmap_MP_pause ),
                             MediaPlayer.sMe.getBitmap( kBitmap_MP_pause_focused ),
                             null );
        } else {
            mPlay.setBitmap( MediaPlayer.sMe.getBitmap( kBitmap_MP_play ),
                             MediaPlayer.sMe.getBitmap( kBitmap_MP_play_focused ),
                             null );
        }
    }
    
    /**
     * Ignored in scrub mode, where toggleScrubMode manages the panels. Otherwise the focused panel
     * replaces the plain one, and the progress view scrolls only while the container has focus.
     */
    private final void onProgressFocusChanged()
    {
        if (!mInScrubMode) {
            if (mProgressContainer.isFocused()) {
                mForegroundPanel.hide();
                mForegroundPanel_Focused.show();
                mProgressView.startScrolling();
            } else {
                mForegroundPanel.show();
                mForegroundPanel_Focused.hide();
                mProgressView.stopScrolling();
            }
        }
    }

    /**
     * Entering scrub mode hides both foreground panels, stops scrolling and stops the progress
     * container from taking focus, so focus stays on the scrub controls. Leaving it returns focus
     * to the container and then calls onProgressFocusChanged, which, with scrub mode now off,
     * picks the matching panel and scrolling state.
     */
    private final void toggleScrubMode()
    {
        mInScrubMode = !mInScrubMode;

        if (mInScrubMode) {
            mProgressView.stopScrolling();
            mScrubModePanel.show();
            mForegroundPanel.hide();
            mForegroundPanel_Focused.hide();
            
            mTransportButtonsContainer.hide();
            mScrubTransportControls.show();
            mScrubTransportControls.update();
            
            mProgressContainer.setAcceptFocus( false ); // for this period of time
            setFocusedDescendant( mScrubTransportControls, true );
        } else {
            mScrubModePanel.hide();
            
            mTransportButtonsContainer.show();
            mScrubTransportControls.hide();
            
            mProgressContainer.setAcceptFocus( true ); // again
            setFocusedDescendant( mProgressContainer, true );
            
            onProgressFocusChanged();
        }
    }
    
    /**
     * The scrub controls are refreshed only while they are visible.
     */
    private final void update()
    {
        mProgressView.update();
        if (mScrubTransportControls.isVisible()) {
            mScrubTransportControls.update();
        }
    }

    /**
     * The activator and the scroller are shown alternately. Focus moves to the scroller when it
     * appears, and no focus change is requested when it hides.
     */
    void toggleScroller()
    {
        if (mQueueScroller.isVisible()) {
            mQueueActivator.show();
            mQueueScroller.hide();
        } else {
            mQueueActivator.hide();
            mQueueScroller.show();
            setFocusedDescendant( mQueueScroller, true );
        }
    }

    /**
     * A repeat mode other than the three known values leaves the loop image as it was.
     */
    private final void updateIndicators()
    {
        MediaPlayer app = MediaPlayer.instance();
        
        switch (MediaPlayerSettings.repeatMode()) {
        case MediaPlayerSettings.kRepeatMode_Off:
            mLoopIndicator.setImage( null );
            break;
        case MediaPlayerSettings.kRepeatMode_Track:
            mLoopIndicator.setImage( app.getBitmap( kBitMap_MenuIcon_loop_1 ) );
            break;
        case MediaPlayerSettings.kRepeatMode_All:
            mLoopIndicator.setImage( app.getBitmap( kBitMap_MenuIcon_loop ) );
            break;
        }

        if (!MediaPlayerSettings.isShuffleEnabled()) {
            mShuffleIndicator.setImage( null );
        } else {
            mShuffleIndicator.setImage( app.getBitmap( kBitMap_MenuIcon_shuffle ) );
        }
    }
    
    /**
     * Starting from 0 means the first pulse updates the button for any state other than 0.
     */
    private final void initLastPlayState()
    {
        mLastPlayState = 0;
    }
    
    private Button mPlay;
    private Button mQueueActivator;
    private NowPlayingTab mQueueScroller;
    private ImageView mForegroundPanel;
    private ImageView mForegroundPanel_Focused;
    private PlayProgressView mProgressView;
    private NotifyWhenFocusedContainer mProgressContainer;
    private ImageView mScrubModePanel;
    private ImageView mLoopIndicator;
    private ImageView mShuffleIndicator;
    private Container mTransportButtonsContainer;
    private ScrubTransportControls mScrubTransportControls;
    private int mLastPlayState;
    /**
     * Starts false, so the dialog opens with the normal transport controls. Only toggleScrubMode
     * changes it.
     */
    private boolean mInScrubMode;
}
