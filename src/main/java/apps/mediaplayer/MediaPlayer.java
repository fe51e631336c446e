/*
 * Runs the media player application: it owns the play queue, the single loaded audio object and
 * the stopped/paused/playing state, and turns platform events, timers, IPC actions and screen
 * calls into changes to them. Queued tracks are wrapped as proxies and held in two lists: a source
 * list that keeps the order they were added, and a playback list that may be shuffled.
 * mCurPlaylistIndex points into the playback list. Playback requests go through
 * playItemInCurrentPlaylist and playCore, which replace the current playable and skip files that
 * will not play; completion events then advance the queue according to the repeat and shuffle
 * settings. Observers learn of state changes through a suppression counter that collapses nested
 * operations into one notification, and of progress through a periodic timer that runs only while
 * the app is active or the mini player is showing.
 */
package apps.mediaplayer;

import danger.app.Application;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.Timer;
import danger.audio.AudioManager;
import danger.audio.Meta;
import danger.audio.PlayableAudio;
import danger.audio.VolumeManager;
import danger.storage.MountPoint;
import danger.storage.StorageManager;
import danger.system.Config;
import danger.system.Hardware;
import danger.ui.EventManager;
import danger.ui.Pen;
import danger.ui.SplashScreen;
import danger.ui.View;
import danger.util.Fixed;
import danger.util.format.StringFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Main entry point for Media Player application.
 */
public class MediaPlayer extends Application
    implements MediaPlayerEvents,
               Resources,
               BrowseContext {

    /**
     * The single instance, set near the start of the constructor; instance() and
     * subtitleFromSettings read it.
     */
    static MediaPlayer sMe;
    /**
     * Filled in the constructor from a string array resource; no method shown here reads it.
     */
    static String[] sSortIgnoreWords;

    /**
     * Set true in the constructor only after settings, the home screen and the splash screen are
     * set up.
     */
    static boolean sDebugStartupComplete = false;

    // Timer
    static final int kUpdateIntervalMsec = 250; // update ui every 1/4 sec

    // AudioManager volume class ID
    static int sVolumeManagerID;

    /**
     * Values for mState, which changes only through goToState so that each transition sends its
     * state-changed event.
     */
    final static int kState_Stopped = 0;
    final static int kState_Paused = 1;
    final static int kState_Playing = 2;
    private int mState;
    /**
     * Set only when a call pauses playback, so that the end of calls undoes that pause alone; a
     * pause the user made stays in place.
     */
    private boolean mPausedForCall; // for tracking phone interruptions

    /**
     * True while the battery cover reports read-only, or when no battery door was attached at
     * startup; while true, entering the stopped state keeps the call-status registration.
     */
    private boolean mReadOnly;
    /**
     * Toggled by storage events; the home screen's hint text is refreshed on each change.
     */
    private boolean mUSBMassStorageInUse;

    /**
     * The code registered with the "music-player" provider; IPC messages carrying any other code
     * are ignored.
     */
    final static int kWhat_MusicPlayer = 1;

    /**
     * Skip-back window: within the first 2000 ms of a track it goes to the previous track, and
     * after that it restarts the current one.
     */
    final static long kPrevRewindSlopMSec = 2000;

    private HomeScreen mScreenHome;
    private SplashScreen mSplashScreen;
    private ConfirmationAlert mConfirmationAlert;

    List mPlaystateObservers;

    /**
     * Nesting depth of compound operations; broadcastPlayStateChanged does nothing while it is
     * above zero.
     */
    int mSuppressPlayStateChangedEvents;
    List mPlayProgressObservers;

    PlayableAudio mCurPlaying;
    /**
     * Proxy for the track held by mCurPlaying; set only when playCore starts a track and cleared
     * by stop.
     */
    MusicFileProxy mCurPlayingFile;

    // play lists
    PlayQueue mSourceList; // master list -- allows unshuffling
    /**
     * Both lists receive the same proxy objects from queueTracks, so a proxy found in one can be
     * looked up and removed in the other.
     */
    PlayQueue mPlaybackList; // current list, maybe shuffled.

    // index of item being played
    int mCurPlaylistIndex;

    Random mRandom;

    MiniPlayer mMiniPlayer;
    private DetailController mDetailView;
    /**
     * Template event; playCore copies it for each playable and puts that playable in the copy's
     * argument.
     */
    private Event mTrackCompletedEvent;
    /**
     * True between suspend and resume; while true and no mini player is visible, the progress
     * timer is stopped.
     */
    private boolean mSuspended;

    /**
     * Progress timer, created lazily by considerStartingTimer and dropped by
     * stopPlayProgressTimer.
     */
    private Timer mPlayProgressTimer;

    final static int kTimerType_FadeIn = 1;
    final static int kFadeIn_Duration = 3000; // msec
    /**
     * Non-null only while a fade-in is running; handleFadeIn clears it once the target volume is
     * reached.
     */
    private Timer mFadeInTimer;

    ///////////////////////////////////////////////////////////////////
    //////////////////// Application Methods
    ///////////////////////////////////////////////////////////////////

    static MediaPlayer instance() { return sMe; }

    /**
     * stop() runs first, so the current playable is stopped and destroyed before the mini player
     * is hidden and the application quits.
     */
    public void quit() {
        stop();
        
        if (mMiniPlayer != null)
            mMiniPlayer.hide();
        
        super.quit();
    }

    /**
     * The flag is set before considerStoppingTimer so the check sees the suspended state; the ID
     * muted in resume is unmuted here.
     */
    public void suspend() {
        mSuspended = true;
        considerStoppingTimer();
        
        Meta.unmuteID(1879048224);
    }
    
    /**
     * The flag is cleared before considerStartingTimer, which restarts progress updates only if
     * something is loaded; the library index also gets a chance to build.
     */
    public void resume() {
        mSuspended = false;

        LibraryIndex.instance().considerBuildingIndex();
        considerStartingTimer();
        
        Meta.muteID(1879048224);
    }

    ///////////////////////////////////////////////////////////////////
    //////////////////// Event Methods
    ///////////////////////////////////////////////////////////////////
    
    public void renderSplashScreen(View inView, Pen pen) {
        mSplashScreen.paint(inView, pen);
    }
    
    public boolean receiveEvent(Event e) {
        // Each handled type returns true so the superclass never sees it; any unmatched type goes
        // to super.receiveEvent.
        switch (e.type) {
        case -34:
            handleIPCMessage(e);
            return true;

        case -26:
            // Both the progress timer and the fade timer deliver here; the fade timer is told
            // apart by its data value kTimerType_FadeIn and carries its FadeInContext as the
            // argument.
            if (e.data == kTimerType_FadeIn) {
                handleFadeIn((FadeInContext)e.argument);
            } else {
                handlePlaybackTimer();
            }
            return true;

        case -41:
            handlePhoneCallStatusChanged(e.what);
            return true;
            
        case -118:
            handleBatteryCoverChanged(e.what);
            return true;

        case -122:
            // Only volume changes for this app's own volume class reach onMediaVolumeChanged.
            if (e.what == sVolumeManagerID) {
                onMediaVolumeChanged(e.data);
                return true;
            }
            // fall through

        case -120:
            onStorageDeviceStateChanged(e.what, (String) e.argument);
            return true;

        case kEvent_StreamCompletedNaturally:
            // Only a completion naming the current playable advances the queue; the non-forced
            // move lets repeat-track play the same track again.
            if (e.argument == mCurPlaying) {
                cleanupPlayable(mCurPlaying);
                mCurPlaying = null;
                moveToNextInPlaylist(false);
            }
            return true;
        default:
            break;
        }

        return super.receiveEvent(e);
    }

    ///////////////////////////////////////////////////////////////////
    //////////////////// Timer
    ///////////////////////////////////////////////////////////////////

    private final boolean needToRunTimer() {
        // The timer is needed unless the app is suspended and no mini player is visible. For
        // example, suspended with the mini player showing gives true, so the mini player keeps
        // getting progress updates.
        return !(((mMiniPlayer == null || !mMiniPlayer.isVisible()) && mSuspended));
    }

    /**
     * The timer is stopped and dropped, so the next considerStartingTimer builds a fresh one.
     */
    private final void stopPlayProgressTimer() {
        if (mPlayProgressTimer != null) {
            mPlayProgressTimer.stop();
            mPlayProgressTimer = null;
        }
    }
    
    final void considerStoppingTimer() {
        if (needToRunTimer() == false)
            stopPlayProgressTimer();
    }

    final void considerStartingTimer() {
        // Starts only when a playable is loaded; an existing timer is started again rather than
        // recreated.
        if (mCurPlaying != null && needToRunTimer()) {
            if (mPlayProgressTimer == null)
                mPlayProgressTimer = new Timer(kUpdateIntervalMsec, true, this,
                                               new TimerContext(1));

            mPlayProgressTimer.start();
        }
    }

    ///////////////////////////////////////////////////////////////////
    //////////////////// Play
    ///////////////////////////////////////////////////////////////////

    private final void goToState(int state) {
        // Re-entering the playing state resends the playing event with the current file, so
        // observers learn of a new track even though the state is unchanged; re-entering any other
        // state sends nothing.
        if (state == mState) {
            if (state == kState_Playing)
                EventManager.sendMediaPlayerStateChangedEvent(-4, mCurPlayingFile);
                
            return;
        }

            
        try {
            // Entering stopped drops call-status events unless read-only; entering playing
            // registers for them so an incoming call can pause playback.
            switch (state) {
            case kState_Stopped:
                if (!mReadOnly)
                    Application.unregisterForEvent(this, -41);

                EventManager.sendMediaPlayerStateChangedEvent(-6, null);
                break;

            case kState_Paused:
                EventManager.sendMediaPlayerStateChangedEvent(-5, null);
                break;

            case kState_Playing:
                Application.registerForEvent(this, -41);
                EventManager.sendMediaPlayerStateChangedEvent(-3, mCurPlayingFile);
                break;

            default:
                break;
            }
        } catch (Throwable t) {
            Monitor.print("Caught exception moving from state " + mState + " to state " + state);
            t.printStackTrace();
        } finally {
            // Assigned in finally, so the state advances even if sending the event throws.
            mState = state;
        }
    }
    
    private final void handlePhoneCallStatusChanged(int activeCallCount) {
        Monitor.print("phone says # of active calls = " + activeCallCount);

        // Example: playing when a call starts, so playback pauses and the flag is set. When the
        // call count returns to 0 while still paused and flagged, playback resumes with a fade-in
        // and the flag is cleared.
        if (activeCallCount > 0 && mState == kState_Playing) {
            togglePlayPause();
            mPausedForCall = true;
        } else if (activeCallCount == 0 && mState == kState_Paused && mPausedForCall) {
            resumePlayWithFadeIn();
            mPausedForCall = false;
        }
    }


    HomeScreen homeScreen() { return mScreenHome; }
    
    void showBrowseScreen(int browseContext) {
        mScreenHome.showActiveScreen(browseContext);
    }
    
    void showNowPlaying() { mScreenHome.showNowPlaying(); }

    void showLibrarySearch() {
        mScreenHome.handleShowSearch();
    }

    final void showConfirmation(String title, int iconResourceNumber) {
        // The lazily built alert is reused; each call resets its message, its 2000 ms delay and
        // its icon.
        final ConfirmationAlert alert = confirmationAlert();
        alert.setMessage(title);
        alert.setDelay(2000);
        alert.setIcon(getBitmap(iconResourceNumber));
        alert.show();
    }

    final void showPlayingConfirmation() {
        final ConfirmationAlert alert = confirmationAlert();

        String title;
        // A single entry uses the singular string; any other count, zero included, is formatted
        // into the plural string.
        if (mPlaybackList.size() == 1)
            title = getString(kAlertString_QueueCountSingular);
        else
            title = StringFormat.fromRsrc(kAlertString_QueueCountPlural,
                                          String.valueOf(mPlaybackList.size()));
        
        alert.setMessage(title);
        alert.setDelay(2000);
        alert.setIcon(getBitmap(kBitmap_ConfIcon_NowPlaying));
        alert.show();
    }


    private final ConfirmationAlert confirmationAlert() {
        // Built once from the dialog resource, with this app as its event observer, and reused
        // after that.
        if (mConfirmationAlert == null)
            mConfirmationAlert = (ConfirmationAlert)
                getDialog(kConfirmationAlert,
                          this); // event observer
        return mConfirmationAlert;
    }

    void registerForPlayStateChanged(Listener l, int eventId) {
        // The list is created on first registration; ListenerContainer pairs the listener with the
        // event id it asked for.
        if (mPlaystateObservers == null)
            mPlaystateObservers = new ArrayList();
                
        ListenerContainer.addToListListener(mPlaystateObservers, l, eventId);
    }

    public void unregisterForPlayStateChanged(Listener l) {
        // Unregistering before any registration does nothing; a listener that is not found only
        // logs a warning.
        if (mPlaystateObservers != null)
            if (ListenerContainer.removeContainerFromListForListener(mPlaystateObservers, l) == false)
                Monitor.print("WARN: mPlaystateObservers listener not found");
    }

    /**
     * Progress observers receive the shared PlayState on every timer tick, not only when the state
     * changes.
     */
    void registerForPlayProgress(Listener l, int eventId) {
        if (mPlayProgressObservers == null)
            mPlayProgressObservers = new ArrayList();
        
        ListenerContainer.addToListListener(mPlayProgressObservers, l, eventId);
    }

    public void unregisterForPlayProgress(Listener l) {
        if (mPlayProgressObservers != null)
            if (ListenerContainer.removeContainerFromListForListener(mPlayProgressObservers, l) == false)
                Monitor.print("WARN: mPlayProgressObservers listener not found");
    }
    
    void showMiniPlayer() {
        // The mini player is created on the first show and kept; hideMiniPlayer does nothing
        // before then.
        if (mMiniPlayer == null)
            mMiniPlayer = MiniPlayer.create();
        mMiniPlayer.show();
    }
    
    void hideMiniPlayer() {
        if (mMiniPlayer != null)
            mMiniPlayer.hide();
    }
    
    final void showDetailView(MusicFileProxy p) {
        showDetailView(p.track());
    }

    /**
     * The second argument is true only when this exact MusicFile object is the one currently
     * loaded for playback.
     */
    final void showDetailView(MusicFile mf) {
        if (mDetailView == null)
            mDetailView = (DetailController)
                getResources().getScreen(kScreen_DetailView);

        mDetailView.setTrack(mf, mCurPlayingFile != null && mf == mCurPlayingFile.track());
        mDetailView.show();
    }
    
    ///////////////////////////////////////////////////////////////////
    //////////////////// Getters 
    ///////////////////////////////////////////////////////////////////

    PlayQueue getCurrentPlaylist() {
        return mPlaybackList;
    }

    int state() { return mState; }
    
    boolean isReadOnly() { return mReadOnly; }
    
    boolean massStorageInUse() { return mUSBMassStorageInUse; }
    
    // shared reference for updating ui at regular intervals
    PlayState getPlayState() {
        // Returns the same PlayState singleton every time, so all observers read current values
        // from one shared object.
        return PlayState.instance();
    }

    /**
     * Sets the stream volume to 0, starts the fade timer, then resumes the paused track, so audio
     * restarts silent and climbs to the preferred volume over about three seconds. The context
     * takes the preferred volume only when no fade is already running; a fade in progress keeps
     * its target.
     */
    void resumePlayWithFadeIn() {
        if (mFadeInTimer == null) {
            mFadeInTimer = new Timer(kUpdateIntervalMsec, false, this, kTimerType_FadeIn,
                                     new FadeInContext(MediaPlayerSettings.preferredVolume(),
                                                       kFadeIn_Duration));
        }
        AudioManager.setMediaStreamVolume(sVolumeManagerID, 0);
        mFadeInTimer.start();

        // Resume track right away. We know it's paused because phone call caused pause.
        togglePlayPause();
    }

    /**
     * Raises the stream volume by one step per tick and clamps the last step to the target. For
     * example, a target of 60 gives a step of 5, so the volume goes 0, 5, … 60 over 12 ticks of
     * 250 ms. The timer is started again until the volume read back reaches the target.
     */
    private final void handleFadeIn(FadeInContext context) {
        int curvol = AudioManager.getMediaStreamVolume(sVolumeManagerID);
        int incr = context.mIncrement;

        if ((curvol + incr) > context.mTargetVolume)
            incr = context.mTargetVolume - curvol;

        // The stream volume itself rises by the step (not the preferred volume by it).
        AudioManager.setMediaStreamVolume(sVolumeManagerID, curvol + incr);

        if (AudioManager.getMediaStreamVolume(sVolumeManagerID) < context.mTargetVolume)
            mFadeInTimer.start(); // rearms with same context
        else
            mFadeInTimer = null;

    }

    /**
     * With nothing loaded, an empty queue is filled with the whole track library from index 0;
     * otherwise the first queued item plays. With a playable loaded, it switches between resume
     * and pause. The counter keeps the inner calls quiet so that one broadcast goes out at the
     * end.
     */
    void togglePlayPause() {
        mSuppressPlayStateChangedEvents++;
        try {
            if (mCurPlaying == null) {
                if (mPlaybackList.size() == 0) {
                    setPlayQueueAndPlay(ActiveLibraryState.instance().trackLibrary(), 0);
                } else {
                    playItemInCurrentPlaylist(0);
                }
            } else {
                if (mCurPlaying.isPaused()) {
                    mCurPlaying.resume();
                    goToState(kState_Playing);
                } else {
                    mCurPlaying.pause();
                    goToState(kState_Paused);
                }
            }
        } finally {
            mSuppressPlayStateChangedEvents--;
        }

        broadcastPlayStateChanged();
    }

    /////////////////////////////////////////////////////////////////////
    //////////////////// Queue Manager
    /////////////////////////////////////////////////////////////////////

    void clearPlayQueue() {
        // Both lists are cleared together so they keep holding the same proxies.
        mSourceList.clear();
        mPlaybackList.clear();
    }

    /**
     * Ignored while shuffle is on. moveItem takes an offset, so moving from 2 to 5 passes 3 and
     * moving from 5 to 2 passes -3.
     */
    void moveTrack(int source, int dest) {
        if (MediaPlayerSettings.isShuffleEnabled())
            return;

        mSourceList.moveItem(source, dest - source);
    }

    /** Keeps the play position on the playing entry after the queue was reordered. */
    void queueReordered() {
        // Looks up the playing proxy in the reordered list; if it is not found, the old index is
        // kept.
        int idx = mPlaybackList.indexOf(mCurPlayingFile);
        if (idx >= 0)
            mCurPlaylistIndex = idx;
    }

    void queueTracks(Object obj) {
        // -1 means no explicit pivot, so shufflePlaylist falls back to the current entry when
        // something is loaded.
        queueTracks(obj, -1);
    }
    
    void queueTracks(Object obj, int pivotIndex) {
        // A single file is queued only if it can be played, and the same proxy object goes into
        // both lists.
        if (obj instanceof MusicFile && ((MusicFile)obj).canBePlayed()) {
            MusicFileProxy p = new MusicFileProxy((MusicFile)obj);
            mSourceList.add(p);
            mPlaybackList.add(p);
        }

        else if (obj instanceof DisplayableList) {
            DisplayableList list = (DisplayableList) obj;
            ArrayList proxies = new ArrayList();

            // Lists are flattened into proxies once, and that one collection is added to both
            // lists, so the entries are shared.
            PlayQueue.flattenIntoProxies(proxies, list);
            mSourceList.addProxyCollection(proxies);
            mPlaybackList.addProxyCollection(proxies);

            // Only list additions are shuffled; the pivot entry is moved to the front.
            if (MediaPlayerSettings.isShuffleEnabled())
                shufflePlaylist(pivotIndex);
        }
    }

    void removeTracksFromQueue(Object obj) {
        // A proxy removes one entry; a MusicFile removes every queued entry of that track; a
        // DisplayableList removes all of its entries. The playback list changes only if something
        // was removed from the source list.
        if (obj instanceof MusicFileProxy) {
            if (mSourceList.remove(obj)) {
                removeFromPlaybackList((MusicFileProxy) obj);
            }
        } else if (obj instanceof MusicFile) {
            if (mSourceList.removeAllInstancesOfTrack(obj)) {
                removeTrackFromPlaybackList(obj);
            }

        } else if (obj instanceof DisplayableList) {
            DisplayableList list = (DisplayableList) obj;
            if (mSourceList.removeAll(list)) {
                int count = list.size();
                // Walks backwards and removes only the proxy entries from the playback list.
                for (int i = count - 1; i >= 0; i--) {
                    Object item = list.get(i);
                    if (item instanceof MusicFileProxy)
                        removeFromPlaybackList((MusicFileProxy)item);
                }
            }
        }

        // The subscreen is refreshed whether or not anything was removed.
        mScreenHome.updateSubscreen();
    }

    private final void removeFromPlaybackList(MusicFileProxy track) {
        // The index is taken before any advance, so the removal and the index fix refer to the
        // entry's original slot.
        int idx = mPlaybackList.indexOf(track);

        // If removing current track, move to the next track
        if (mCurPlayingFile != null &&  mCurPlayingFile.equals(track))
            moveToNextInPlaylist(true);

        // Removed after the forced advance. Example: current index 4, entry at slot 2 removed, so
        // the index becomes 3 and still points at the same proxy.
        mPlaybackList.remove(idx);

        // adjust position in list if moving from beyond new current pos
        if (idx < mCurPlaylistIndex)
            mCurPlaylistIndex--;
    }

    private final void removeTrackFromPlaybackList(Object track) {
        // Searches again after each removal because indices shift; the loop ends once
        // firstIndexOfTrack returns -1.
        int idx = mPlaybackList.firstIndexOfTrack(track);

        while (idx != -1) {
            MusicFileProxy proxy = (MusicFileProxy) mPlaybackList.get(idx);
            removeFromPlaybackList(proxy);
            idx = mPlaybackList.firstIndexOfTrack(track);
        }
    }

    /**
     * Replaces the queue with one track. If the track cannot be played, nothing is queued and
     * playItemInCurrentPlaylist(0) does nothing.
     */
    void playTrack(MusicFile track) {
        clearPlayQueue();
        queueTracks(track);
        playItemInCurrentPlaylist(0);
        showPlayingConfirmation();
    }
    
    /**
     * The whole sequence runs under one suppression level; an exception is logged rather than
     * thrown, and the broadcast and confirmation still follow.
     */
    void setPlayQueueAndPlay(DisplayableList items, int index) {
        mSuppressPlayStateChangedEvents++;
        try {
            clearPlayQueue();
            // index also serves as the shuffle pivot. With shuffle on and at least 3 entries, the
            // chosen entry ends up at slot 0; fewer than 3 entries are never shuffled, so the
            // index is used as given.
            queueTracks(items, index);

            // If shuffle is on, just start at beginning
            // since shuffling moves the chosen track to the front.
            if (MediaPlayerSettings.isShuffleEnabled() && mPlaybackList.size() >= 3)
                playItemInCurrentPlaylist(0);
            else
                playItemInCurrentPlaylist(index);
        } catch (Throwable t) {
            Monitor.print(Monitor.kDebugType_Normal, "error setting play queue", t);
        } finally {
            mSuppressPlayStateChangedEvents--;
        }

        broadcastPlayStateChanged();
        showPlayingConfirmation();
    }

    void appendToPlayQueue(Object item) {
        mSuppressPlayStateChangedEvents++;

        try {
            // With shuffle on, the added entries are shuffled around the current entry, which
            // stays at the front.
            queueTracks(item);
            
            // This means nothing is loaded, so start playback.
            if (mCurPlaying == null)
                playItemInCurrentPlaylist(0);
        } finally {
            mSuppressPlayStateChangedEvents--;
        }

        broadcastPlayStateChanged();
    }

    ///////////////////////////////////////////////////////////////////////
    //////////////////// Playback control
    ///////////////////////////////////////////////////////////////////////

    private final void cleanupPlayable(PlayableAudio pl) {
        // Stops before destroying; callers then replace mCurPlaying or set it to null.
        Monitor.print("cleaning up playable: " + pl);
        pl.stopPlaying();
        pl.destroy();
    }
    
    /**
     * Returns false for an unplayable proxy, a proxy with no track, a file that loads as null, a
     * failed start, or any exception. A failed start also marks the file unplayable, so later
     * attempts stop at the first check. The previous playable is destroyed before the new one is
     * loaded.
     */
    private final boolean playCore(MusicFileProxy proxy) {
        boolean okay = true;

        if (proxy.canBePlayed() == false) {
            return false;
        }

        MusicFile mf = proxy.track();
        if (mf == null)
            return false;

        mSuppressPlayStateChangedEvents++;
        try {
            if (mCurPlaying != null)
                cleanupPlayable(mCurPlaying);

            mCurPlaying = playableForMusicFile(mf);
            if (mCurPlaying == null) {
                // file was reported as playable, but could not be loaded.
                okay = false;
                Monitor.print("MediaPlayer: playableForMusicFile() got null when loading " + mf.file().getAbsolutePath());
            } else {
                if (mCurPlaying.startWithFilter(0)) {
                    // Each new track starts at the stored preferred volume.
                    AudioManager.setMediaStreamVolume(sVolumeManagerID,
                                                      MediaPlayerSettings.preferredVolume());
                    // Each playable gets its own completion event, so one from a playable that was
                    // replaced meanwhile still names that playable and is ignored.
                    Event done = new Event(mTrackCompletedEvent);
                    done.setArgument(mCurPlaying);
                    mCurPlaying.setDoneCallbackEvent(done);
                    // The current file is updated only after a successful start.
                    mCurPlayingFile = proxy;
                    considerStartingTimer();
                } else {
                    Monitor.print("startWithFilter() returned false for " + mf.title());
                    mf.setCanBePlayed(false);
                    okay = false;
                }
            }
        } catch (Throwable t) {
            Monitor.print(Monitor.kDebugType_Normal, "caught exception in playCore()", t);
            okay = false;
        } finally {
            mSuppressPlayStateChangedEvents--;
        }

        return okay;
    }


    void playCurrentItem() {
        playItemInCurrentPlaylist(mCurPlaylistIndex);
    }

    void playItemInCurrentPlaylist(int index) {
        // Indexes at or past the end are ignored. On failure, the forced advance tries the next
        // entry, which may in turn fail and advance again.
        if (mPlaybackList != null && mPlaybackList.size() > index) {
            MusicFileProxy mf = mPlaybackList.trackAt(index);
            mCurPlaylistIndex = index;
            // If we fail to start playing, attempt to jump past the file that 
            // won't play (forced, so repeat-one does not retry the same file).
            if (playCore(mf) == true) {
                mCurPlaylistIndex = index;
                goToState(kState_Playing);
            } else {
                moveToNextInPlaylist(true);
            }
            
            broadcastPlayStateChanged();
        } 
    }
    
    void setShuffleEnabled(boolean shuffleOn) {
        // Does nothing when the setting is unchanged. Turning shuffle on shuffles with the current
        // entry pinned at the front; turning it off copies the source order back and relocates the
        // current entry.
        boolean enabledNow = MediaPlayerSettings.isShuffleEnabled();

        if (enabledNow == shuffleOn)
            return;
        
        MediaPlayerSettings.setShuffleEnabled(shuffleOn);

        if (mPlaybackList != null) {
            if (shuffleOn)
                shufflePlaylist(-1);
            else
                restoreUnshuffledPlaylist();
        }

        if (shuffleOn)
            showConfirmation(getString(kAlertString_ShuffleOn), kBitmap_ConfIcon_Shuffle);
        else
            showConfirmation(getString(kAlertString_ShuffleOff), kBitmap_ConfIcon_Shuffle);
    }

    boolean canSkipOrPlay() {
        // True only when a playback list exists and is non-empty.
        return (mPlaybackList == null || mPlaybackList.size() == 0) ? false : true;
    }

    /**
     * The index is reset to 0 and the playable and file are dropped inside the suppressed block;
     * then the timer stops, the state moves to stopped, and one broadcast goes out.
     */
    void stop() {
        mSuppressPlayStateChangedEvents++;
        try {
            mCurPlaylistIndex = 0;
            if (mCurPlaying != null) {
                cleanupPlayable(mCurPlaying);
                mCurPlaying = null;
            }
            mCurPlayingFile = null;
        } finally {
            mSuppressPlayStateChangedEvents--;
        }

        stopPlayProgressTimer();
        goToState(kState_Stopped);
        broadcastPlayStateChanged();
    }

    void moveToNextInPlaylist(boolean force) {
        // An empty or missing list simply stops playback.
        if (mPlaybackList == null || mPlaybackList.size() == 0) {
            stop();
            return;
        }

        mSuppressPlayStateChangedEvents++;

        int mode = MediaPlayerSettings.repeatMode();
        // An explicit skip treats repeat-track as repeat-off, so the user actually moves to
        // another entry.
        if (force && mode == MediaPlayerSettings.kRepeatMode_Track)
                mode = MediaPlayerSettings.kRepeatMode_Off;

        try {
            switch (mode) {
            case MediaPlayerSettings.kRepeatMode_Off: // last -> stop
                mCurPlaylistIndex++;
                // Passing the end stops playback and leaves the index at the first entry.
                if (mCurPlaylistIndex >= mPlaybackList.size()) {
                    stop();
                    mCurPlaylistIndex = 0;
                }
                break;

            case MediaPlayerSettings.kRepeatMode_Track: // remain on current song
                break;

            case MediaPlayerSettings.kRepeatMode_All: // last repeats at top
                mCurPlaylistIndex++;
                // Example: 3 entries at index 2 gives 3 % 3 = 0; with shuffle on, the list is
                // reshuffled on each wrap.
                mCurPlaylistIndex %= mPlaybackList.size();
                if (MediaPlayerSettings.isShuffleEnabled() && mCurPlaylistIndex == 0)
                    mPlaybackList.shuffle();
                break;

            default:
                throw new RuntimeException("unexpected repeat mode " + MediaPlayerSettings.repeatMode());
            }

            // Playing: load and start the new entry. Paused with a track loaded: load it and pause
            // at once. Stopped: only the index moves.
            if (mState == kState_Playing)
                playCurrentItem();
            else if (mCurPlaying != null) {
                // paused: load the new track, but keep it paused.
                playCurrentItem();
                if (mCurPlaying != null) {
                    mCurPlaying.pause();
                    goToState(kState_Paused);
                }
            }
        } finally {
            mSuppressPlayStateChangedEvents--;
        }

        broadcastPlayStateChanged();
    }

    void moveToPrevInPlaylist(boolean force) {
        if (mPlaybackList == null || mPlaybackList.size() == 0)
            return;

        mSuppressPlayStateChangedEvents++;

        int mode = MediaPlayerSettings.repeatMode();
        if (force && mode == MediaPlayerSettings.kRepeatMode_Track)
                mode = MediaPlayerSettings.kRepeatMode_Off;

        try {
            switch (mode) {
            case MediaPlayerSettings.kRepeatMode_Off: // first -> stop
                // At the first entry, repeat-off stops instead of going back.
                if (mCurPlaylistIndex > 0)
                    mCurPlaylistIndex--;
                else
                    stop();
                break;

            case MediaPlayerSettings.kRepeatMode_Track: // remain on current song
                break;

            case MediaPlayerSettings.kRepeatMode_All: // top repeats at last
                // Example: 4 entries at index 0 wraps to index 3.
                if (mCurPlaylistIndex == 0) 
                    mCurPlaylistIndex = mPlaybackList.size() - 1;
                else
                    mCurPlaylistIndex--;
                break;

            default:
                throw new RuntimeException("unexpected repeat mode " + MediaPlayerSettings.repeatMode());
            }

            if (mState == kState_Playing)
                playCurrentItem();
            else if (mCurPlaying != null) {
                // paused: load the new track, but keep it paused.
                playCurrentItem();
                if (mCurPlaying != null) {
                    mCurPlaying.pause();
                    goToState(kState_Paused);
                }
            }
        } finally {
            mSuppressPlayStateChangedEvents--;
        }

        broadcastPlayStateChanged();
    }

    void setCurrentPlayPosMSec(int pos) {
        if (mCurPlaying != null)
            mCurPlaying.setMillisecondPosition(pos);

        broadcastPlayStateChanged();
    }

    void onSkipForward() {
        moveToNextInPlaylist(true);
    }

    void onSkipBack() {
        // Example: at 1500 ms it goes to the previous track; at 5000 ms it restarts at 0. With
        // nothing loaded it always goes back.
        if (mCurPlaying == null || mCurPlaying.getMillisecondPosition() < kPrevRewindSlopMSec)
            moveToPrevInPlaylist(true);
        else
            setCurrentPlayPosMSec(0);
    }

    PlayableAudio playableForMusicFile(MusicFile mf) {
        // The simulator gets a SimPlayable. On the device, a loaded playable is tagged with this
        // app's volume class so volume calls for that class reach it.
        if (Config.SIMULATOR())
            return new SimPlayable(mf);
        else {
            PlayableAudio playable = AudioManager.load(mf.file(), false);
            if (playable != null)
                playable.setVolumeClass(sVolumeManagerID);
            return playable;
        }
    }

    ///////////////////////////////////////////////////////////////////////
    //////////////////// Shuffle
    ///////////////////////////////////////////////////////////////////////

    private final void restoreUnshuffledPlaylist() {
        // The playback list is rebuilt in source order, and the index is relocated only when
        // something is loaded.
        mPlaybackList.clear();
        mPlaybackList.addProxyCollection(mSourceList);

        if (mCurPlaying != null)
            mCurPlaylistIndex = mPlaybackList.indexOf(mCurPlayingFile);
    }

    private final void shufflePlaylist(int pivot) {
        DisplayableList pl = mPlaybackList;

        // Lists of fewer than 3 entries are left as they are.
        if (pl.size() < 3) // nothing to shuffle.
            return;

        Object playingNow = null;

        // Without an explicit pivot, the entry now playing is the one pinned to the front.
        if (pivot == -1 && mCurPlaying != null)
            pivot = mCurPlaylistIndex;
        
        if (pivot > -1) {
            playingNow = pl.get(pivot);
            pl.remove(pivot);
        }

        // Example: [A,B,C,D] with pivot 2. C is removed, giving [A,B,D], which shuffles to, say,
        // [D,A,B]; set(0,C) returns D and D is appended, giving [C,A,B,D].
        pl.shuffle();

        // now play this part first!
        if (playingNow != null) {
            Object replaced = pl.set(0, playingNow);
            pl.add(replaced);
            mCurPlaylistIndex = 0;
        } 
    }

    ///////////////////////////////////////////////////////////////////
    //////////////////// IPC
    ///////////////////////////////////////////////////////////////////

    private final void handleIPCMessage(Event e) {
        // Only messages tagged with the provider code registered in the constructor are handled.
        if (e.what == kWhat_MusicPlayer) {
            IPCIncoming incoming = (IPCIncoming) e.argument;
            IPCMessage msg = incoming.getMessage();

            // A missing action or an unknown action is ignored.
            String action = msg.findString("action");
            if (action == null)
                return;

            if (action.equals("show-mini-player")) {
                showMiniPlayer();
            } else if (action.equals("hide-mini-player")) {
                hideMiniPlayer();
            } else if (action.equals("toggle-mini-player")) {
                if (mMiniPlayer != null && mMiniPlayer.isVisible())
                    hideMiniPlayer();
                else
                    showMiniPlayer();
            } else if (action.equals("rebuild-index")) {
                LibraryIndex.instance().debugVerifyAndRescan();
            } else if (action.equals("pause")) {
                // 'pause' only pauses; when already paused or stopped nothing happens, so it never
                // starts playback.
                if (mState == kState_Playing)
                    togglePlayPause();
            }
        }        
    }
    
    private final void handlePlaybackTimer() {
        // Sent on every tick without the suppression check that state broadcasts use.
        PlayState state = getPlayState();
        broadcastPlayProgress(state);
    }

    ///////////////////////////////////////////////////////////////////
    //////////////////// Listener
    ///////////////////////////////////////////////////////////////////
    
    // advances past a finished track, then notifies observers.
    void debugOnPlayStateChanged() {
        // Polls the playable for completion instead of waiting for the completion event, and
        // advances without forcing so repeat-track plays the track again.
        mSuppressPlayStateChangedEvents++;
        try {
            if (mCurPlaying != null && mCurPlaying.isDone())
                moveToNextInPlaylist(false);
        } finally {
            mSuppressPlayStateChangedEvents--;
        }

        broadcastPlayStateChanged();
    }

    /**
     * Observers are notified only when no operation is in progress. Each compound operation raises
     * mSuppressPlayStateChangedEvents, lowers it in a finally block so an exception cannot leave
     * notifications muted for good, and broadcasts once afterwards. Nested calls therefore produce
     * a single notification.
     */
    protected void broadcastPlayStateChanged() {
        if (mSuppressPlayStateChangedEvents > 0)
            return;
        if (mPlaystateObservers != null)
            ListenerContainer.notifyList(mPlaystateObservers,
                                         getPlayState());
    }

    void broadcastPlayProgress(PlayState state) {
        // Progress goes straight to its observers, unaffected by mSuppressPlayStateChangedEvents.
        if (mPlayProgressObservers != null) 
            ListenerContainer.notifyList(mPlayProgressObservers, state);
    }
    
    ///////////////////////////////////////////////////////////////////
    //////////////////// Battery Cover 
    ///////////////////////////////////////////////////////////////////
    
    private final void handleBatteryCoverChanged(int newstate) {
        // Values other than 0 and 1 leave mReadOnly unchanged.
        switch (newstate) {
        case 0:
            // we're now read only
            mReadOnly = true;
            
            break;

        case 1:
            // we're now read-write
            mReadOnly = false;
            break;

        }
    }

    ///////////////////////////////////////////////////////////////////
    //////////////////// Storage Cards
    ///////////////////////////////////////////////////////////////////

    private final void onStorageDeviceStateChanged(int what, String path) {
        // The active menu is hidden before any case runs; the mount is looked up for every event,
        // though only one case uses it.
        Application.getCurrentApp().hideActiveMenu();

        MountPoint mount = StorageManager.findMountByPath(path);

        switch (what) {
        case -6:
            mUSBMassStorageInUse = false;
            mScreenHome.updateHintText();
            break;

        case -5:
            mUSBMassStorageInUse = true;
            mScreenHome.updateHintText();
            break;

        case -4:
            // Drops this path's entries from the library index and returns the home screen to its
            // top.
            LibraryIndex.instance().removePath(path);
            mScreenHome.showTop();
            break;

        case -3:
            // Only removable mounts are scanned and added to the library.
            if (mount.isRemovable()) {
                Monitor.print(Monitor.kDebugType_Index, "scanning new volume: " + path);
                LibraryIndex.instance().addVolume(mount);
                mScreenHome.showTop();
            }               

            break;
        }
    }

    ///////////////////////////////////////////////////////////////////
    //////////////////// Audio Volume methods 
    ///////////////////////////////////////////////////////////////////

    private final void onMediaVolumeChanged(int volume) {
        try {
            // The new volume is stored as preferred before being applied to the volume class; an
            // exception from either call is logged and swallowed.
            MediaPlayerSettings.setPreferredVolume(volume);
            VolumeManager.setVolume(sVolumeManagerID, volume);
        } catch (Exception ex) {
            Monitor.print(Monitor.kDebugType_Normal,
                          "setting volume to " + volume, ex);
        }
    }

    private final int kVolumeIncrementThreshold = 1;
    private final int kVolumeIncrementMaxAmount = 8;
    /**
     * Nudge counter, reset by handleVolumeNudgeStopped; volumeIncrement reads it to grow the step
     * while a nudge continues.
     */
    private int mVolumeChangeCount = 0;
    private int mVolumeIncrement;

    {
        mVolumeIncrement = 1;
    }

    final void handleVolumeNudgeUp() {
        changeVolume(volumeIncrement());
    }

    final void handleVolumeNudgeDown() {
        changeVolume(-volumeIncrement());
    }

    final void handleVolumeNudgeStopped() {
        mVolumeChangeCount = 0;
    }
        
    /**
     * Successive calls give steps 1, 2, 2, 4, 4, 8 and then stay at 8. After a reset, the first
     * call drops the step back to 1.
     */
    private final int volumeIncrement() {
        mVolumeChangeCount++;
        if (mVolumeChangeCount > kVolumeIncrementThreshold) {
            if (mVolumeChangeCount % 2 == 0) { // only increment every 2
                mVolumeIncrement *= 2;
                mVolumeIncrement = Math.min(mVolumeIncrement, kVolumeIncrementMaxAmount);
            }
        } else
            mVolumeIncrement = 1;
        return mVolumeIncrement;
    }

    final void changeVolume(int delta) {
        changeVolume(delta, true);
    }

    private final void changeVolume(int delta, boolean storeChange) {
        int vol = MediaPlayerSettings.preferredVolume();

        // Clamped to 0..100; for example, 96 + 8 gives 100 and 3 - 4 gives 0.
        int newvol = vol + delta;
        if (newvol <= 0)
            newvol = 0;
        else if (newvol > 100)
            newvol = 100;

        // Nothing is written when the clamped result equals the preferred volume; with storeChange
        // false, only the stream volume changes.
        if (newvol != vol) {
            AudioManager.setMediaStreamVolume(sVolumeManagerID, newvol);
            if (storeChange)
                MediaPlayerSettings.setPreferredVolume(newvol);
        }
    }

    ///////////////////////////////////////////////////////////////////
    //////////////////// Misc 
    ///////////////////////////////////////////////////////////////////

    final static int PLAY_MODE_RANDOM = 2;
    
    final static boolean DEBUGGING = true;

    static String makeTimeString(long msec) {
        // Example: 125432 ms gives 125 s, which formats as "02:05". Minutes do not roll into
        // hours, so 3725000 ms formats as "62:05".
        int countSeconds = (int)(msec / 1000L);
        
        StringBuffer sb = new StringBuffer(8);
        appendStringLeadingZero(sb, countSeconds / 60);
        sb.append(':');
        appendStringLeadingZero(sb, countSeconds % 60);
        return sb.toString();
    }

    private final static void appendStringLeadingZero(StringBuffer sb, int number) {
        // Pads only values below 10, so 5 becomes "05" and 12 stays "12".
        if (number < 10)
            sb.append('0');
        sb.append(number);
    }

    // Status string shows current shuffle/repeat settings.
    static String subtitleFromSettings() {
        MediaPlayer app = MediaPlayer.instance();
        boolean shuffling = MediaPlayerSettings.isShuffleEnabled();
        int repeatmode = MediaPlayerSettings.repeatMode();

        // Repeat-off without shuffle, and any unknown mode, return null, meaning no subtitle.
        switch (repeatmode) {
        case MediaPlayerSettings.kRepeatMode_Off:
            if (shuffling)
                return app.getString(kStr_Subtitle_Shuffle);
            return null;

        case MediaPlayerSettings.kRepeatMode_Track:
            if (shuffling)
                return app.getString(kStr_Subtitle_ShuffleAndRepeatTrack);
            else
                return app.getString(kStr_Subtitle_RepeatTrack);


        case MediaPlayerSettings.kRepeatMode_All:
            if (shuffling)
                return app.getString(kStr_Subtitle_ShuffleAndRepeatAll);
            else
                return app.getString(kStr_Subtitle_RepeatAll);

        default:
            return null;
        }
    }

    class FadeInContext {
        int mTargetVolume;
        int mIncrement;

        public FadeInContext(int targetVol, int duration) {
            mTargetVolume = targetVol;
            // Step per 250 ms tick. Example: a target of 60 gives 60 × 250 / 3000 = 5. A target of
            // 10 works out below 1 and is raised to 1.
            mIncrement = Math.max(1, Fixed.toInt(Fixed.divide(Fixed.fromInt(targetVol * kUpdateIntervalMsec),
                                                              Fixed.fromInt(duration))));
        }
    }

    private final void initFields() {
        // Puts every flag and the nudge state at its starting value before the constructor touches
        // anything else.
        mState = kState_Stopped;
        mPausedForCall = false;
        mReadOnly = false;
        mUSBMassStorageInUse = false;
        mSuspended = false;
        mVolumeChangeCount = 0;
        mVolumeIncrement = 1;
    }

    ///////////////////////////////////////////////////////////////////
    //////////////////// Constructor 
    ///////////////////////////////////////////////////////////////////

    public MediaPlayer() {
        initFields();

        // sMe is set before the settings, home screen and resources are used.
        sMe = this;
        Monitor.initialize();

        MediaPlayerSettings.initialize();
        mScreenHome = HomeScreen.create();
        mScreenHome.show();
        
        sSortIgnoreWords = sMe.getStringArray(STRINGS_SORT_IGNORE);

        mSplashScreen = getResources().getSplashScreen(-1008);

        sDebugStartupComplete = true;
        
        Registrar.registerProvider("music-player",
                                   this,
                                   kWhat_MusicPlayer);

        // The queues are created only after the home screen is shown, so mPlaybackList is still
        // null while the screen is being built.
        mPlaybackList = new PlayQueue(); 
        mPlaybackList.setTitle(getString(kString_NowPlaying_Playlist_Name));
        mSourceList = new PlayQueue();
        mSourceList.setTitle(getString(kString_NowPlaying_Playlist_Name));

        mRandom = new Random();

        // Registers the app with the audio manager and obtains the volume class ID used by every
        // volume call; the stream volume starts at the stored preference.
        sVolumeManagerID = AudioManager.registerMediaPlayer(this, getString(-1001), null); // this is also the App class
        AudioManager.setMediaStreamVolume(sVolumeManagerID, MediaPlayerSettings.preferredVolume());

        // Completion template; playCore copies it for each playable it starts.
        mTrackCompletedEvent = new Event(this, kEvent_StreamCompletedNaturally);

        StorageManager.registerStorageDeviceListener(this);

        // These events reach handleBatteryCoverChanged through receiveEvent; call-status events
        // are registered separately, only on entering the playing state.
        Application.registerForEvent(this, -118);
        WorkerThread.instance(); // preallocate worker thread

        // With no battery door at startup, the app stays read-only until a cover event reports
        // read-write.
        if (Hardware.isBatteryDoorAttached() == false)
            mReadOnly = true;
    }
}
