/*
 * Screen window that shows one track's details through its DetailView and routes menu, widget and
 * player events to the MediaPlayer singleton. onDecoded must run first: it finds the view and
 * caches the two titles that setTrack chooses between. adjustActionMenuState rebuilds the action
 * menu from resources on each call, then trims it by playback state. Navigation events hide this
 * window before the app opens another screen, while playback and settings events leave it showing.
 */
package apps.mediaplayer;

import danger.app.Event;
import danger.ui.Menu;
import danger.ui.ScreenWindow;

public class DetailController extends ScreenWindow 
                              implements Resources, MediaPlayerEvents {
    private DetailView mView;
    private String mTitle_NowPlaying;
    private String mTitle_Details;

    /**
     * The title comes only from the flag. For example, the kEvent_ShowCurrent handler passes true
     * and so gets the now-playing title.
     */
    final void setTrack(MusicFile track, boolean isNowPlaying) {
        mView.setTrack(track);

        if (isNowPlaying) {
            setTitle(mTitle_NowPlaying);
        } else {
            setTitle(mTitle_Details);
        }
    }

    public void onDecoded() {
        mView = (DetailView)getDescendantWithID(kDetailView_DetailView);

        // Cache some strings.
        mTitle_NowPlaying = MediaPlayer.instance().getString(kDetailView_Title_NowPlaying);
        mTitle_Details  = MediaPlayer.instance().getString(kDetailView_Title_Details); 
    }    

	/**
	 * Called when the action menu is activated to load and
	 * customize the menu for the current playback state.
	 *
	 */
    public void adjustActionMenuState(Menu actionMenu) {
        MediaPlayer app = MediaPlayer.instance();

        // Start from scratch 
        actionMenu.removeAllItems();

        // Add/remove items according to the current state 
        actionMenu.addFromResource(app.getResources(), kMenu_DetailMenu, this);
     
        // Read up front, but it only matters in the branch where nothing is playing or paused.
        boolean hasQueue = app.canSkipOrPlay();
         
        int state = app.state();
        if (state == MediaPlayer.kState_Playing) {
            // Can't resume 
            actionMenu.removeItemWithID(1);
        } else if (state == MediaPlayer.kState_Paused) {
            // Can't pause 
            actionMenu.removeItemWithID(2);
        } else {
            // Nothing is playing 
            actionMenu.getItemWithID(5).disable();
            // With nothing playing, item 2 is dropped just as in the paused case, and item 1 is
            // kept.
            actionMenu.removeItemWithID(2);

            // Without a queue, items 3 and 4 are removed outright. With a queue they stay listed
            // but disabled.
            if (!hasQueue) {
                // Nothing queued: retitle the play item and drop skipping
                actionMenu.getItemWithID(1).setTitle(app.getString(kString_MenuTitle_Play));

                actionMenu.removeItemWithID(3);
                actionMenu.removeItemWithID(4);
            } else {
                actionMenu.getItemWithID(3).disable();
                actionMenu.getItemWithID(4).disable();
            }
        }

        // Settings entries are adjusted by HomeScreen's shared helper after the state-specific
        // edits.
        HomeScreen.settingsMenuSetup(actionMenu);

        // Item 6 from the menu resource must carry a submenu, or the next call has nothing to act
        // on.
        Menu viewMenu = actionMenu.getItemWithID(6).
            getSubMenu();
        // Can't go from details to details.
        viewMenu.removeItemWithID(1);
    }

	/**
	 * Receives each event sent by the system or other applications.  
	 * Unhandled events are passed to the superclass.
	 *
	 * @return <code>false</code> if the event was not handled.
	 */
    public boolean receiveEvent(Event e) {
        // Cases that switch screens hide this window first. Skip, repeat, shuffle, play/pause,
        // search and mini-player cases leave it showing.
        switch (e.type) {
            case EVENT_LIBRARY_ITEM_SELECTED:
                hide();
                // The event's what field is passed on as the browse context to open.
                MediaPlayer.instance().showBrowseScreen(e.what);
                return true;
    
            case kEvent_ViewNowPlaying:
                hide();
                MediaPlayer.instance().showNowPlaying();
                return true;

            case kEvent_MenuForward:
                MediaPlayer.instance().onSkipForward();
                return true;

            case kEvent_MenuBack:
                MediaPlayer.instance().onSkipBack();
                return true;

            case kEvent_MenuRepeatOff:
                MediaPlayerSettings.setRepeatMode(MediaPlayerSettings.kRepeatMode_Off);
                return true;

            case kEvent_MenuRepeatAll:
                MediaPlayerSettings.setRepeatMode(MediaPlayerSettings.kRepeatMode_All);
                return true;

            case kEvent_MenuRepeatOneTrack:
                MediaPlayerSettings.setRepeatMode(MediaPlayerSettings.kRepeatMode_Track);
                return true;

            case kEvent_MenuShuffle:
                // Shuffle flips the stored setting: the new value is the negation of what
                // MediaPlayerSettings currently reports.
                MediaPlayer.instance().setShuffleEnabled(!MediaPlayerSettings.isShuffleEnabled());
                return true;

            case kEvent_MenuPlayPause:
                MediaPlayer.instance().togglePlayPause();
                return true;

            case kEvent_ViewPlaylists:
                hide();
                MediaPlayer.instance().showBrowseScreen(BrowseContext.CONTEXT_PLAYLIST);
                return true;

            case kEvent_ShowCurrent:
                MediaPlayer app = MediaPlayer.instance();
                // With no current file the event is still consumed, but the shown track does not
                // change.
                if (app.mCurPlayingFile != null) {
                    setTrack(app.mCurPlayingFile.track(), true);
                }
                return true;

            case kEvent_ShowSearch:
                MediaPlayer.instance().showLibrarySearch();
                return true;

            case kEvent_ShowMiniPlayer: 
                MediaPlayer.instance().showMiniPlayer();
                return true;

            default:
                return super.receiveEvent(e);
        }
    }

	/**
	 * Handles the pause widget (toggle playback) and the back
	 * widget (close this screen).
	 *
	 */
    public boolean eventWidgetUp(int inWhichWidget, Event event) {
        switch (inWhichWidget) {
            case -20:
                MediaPlayer.instance().togglePlayPause();
                return true;

            case -3:
                hide();
                return true;
        }

        // Widgets other than the two handled above fall through to the superclass.
        return super.eventWidgetUp(inWhichWidget, event);
    }
}
