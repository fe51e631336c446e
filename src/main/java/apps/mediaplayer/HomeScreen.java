/*
 * Home window listing library categories with their counts, plus a play progress pane that
 * replaces the hint pane whenever playback is not stopped. onShow registers for play state, play
 * progress and library state events and onHide removes those registrations; receiveEvent turns
 * them and menu commands into view updates or player and settings calls. Picking a category builds
 * a MusicListController subscreen over the matching list, kept in mActiveSubscreen until its back
 * event returns here.
 */
package apps.mediaplayer;

import danger.app.Event;
import danger.audio.Meta;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

/*!
	A little menu for jumping to various library contexts
*/

public class HomeScreen extends ScreenWindow implements Resources, MediaPlayerEvents, BrowseContext
{
    /**
     * Browse context of the subscreen last opened; written by showActiveScreen and showNowPlaying.
     */
    private int	mSubscreenBrowseContext;
    /**
     * Current subscreen, or null while the home list is showing; cleared by the back event and by
     * showTop.
     */
    MusicListController mActiveSubscreen;

    private Container	mHintPane;
    private Container mPlayProgressPane;
    private PlayProgressView mPlayProgressView;
    private StaticTextBox mHintText;

    /**
     * Filled by onDecoded and retitled with counts by updateSubscreen, so decoding must run before
     * any update.
     */
    private MenuItem mMenuItemSongs, mMenuItemArtists, mMenuItemAlbums, mMenuItemGenres;
    private MenuItem mMenuItemComposers, mMenuItemPlaylists, mMenuItemQueue;

	public static HomeScreen create()
	{
    	return (HomeScreen)MediaPlayer.instance().getResources().getScreen(kScreen_Home);
    }

	public void onDecoded()
	{
        mHintPane = (Container)getDescendantWithID(kBrowse_HintBox);
        mPlayProgressPane = (Container)getDescendantWithID(kBrowse_ProgressPane);
        mPlayProgressView = (PlayProgressView)getDescendantWithID(kBrowse_ProgressView);
        mHintText = (StaticTextBox)getDescendantWithID(kBrowse_HintText);

        // Items are matched by the what code of their event; codes 1 to 5 line up with the count()
        // arguments used in updateSubscreen, and items with other codes are not kept.
        HomeListView lv = (HomeListView)getDescendantWithID(kLV_Library);
        int s = lv.itemCount();
        for (int i = 0; i < s; i++)
        {
            MenuItem item = lv.getItem(i);

            switch (item.getEvent().what)
            {
                case 1:
                    mMenuItemSongs = item;
                    break;
                case 2:
                    mMenuItemAlbums = item;
                    break;
                case 3:
                    mMenuItemArtists = item;
                    break;
                case 4:
                    mMenuItemComposers = item;
                    break;
                case 5:
                    mMenuItemGenres = item;
                    break;
                case 6:
                    mMenuItemPlaylists = item;
                    break;
                case 8:
                    mMenuItemQueue = item;
                    break;
            }
        }

        super.onDecoded();

        // Focus is dropped and retaken once the decoded children exist; the same pair is used in
        // updatePlayProgressView when focus sits on an unfocusable view.
        loseFocus();
        takeFocus(true);
    }

    protected void onShow()
    {
        MediaPlayer.instance().registerForPlayStateChanged(this, kEvent_PlayStateChanged);
        // Passing null makes the view read the current play state, since no progress event has
        // arrived yet.
        updatePlayProgressView((PlayState)null);
        MediaPlayer.instance().registerForPlayProgress(this, kEvent_PlayProgress);
        LibraryIndex.instance().registerForLibraryStateChange(this, kEvent_LibraryStateChange);
        // Refreshes the counts, which may have changed while hidden, because library events are
        // only registered while shown.
        updateSubscreen();
    }

    protected void onHide()
    {
        MediaPlayer.instance().unregisterForPlayProgress(this);
        MediaPlayer.instance().unregisterForPlayStateChanged(this);
        LibraryIndex.instance().unregisterForLibraryStateChange(this);
    }

    /**
     * Sets the icon and shows an indexing subtitle while the library index is updating, otherwise
     * the settings-based subtitle; the static instance is checked for null first, so this works
     * before the index exists.
     */
    final void updatePill()
    {
        setIcon(MediaPlayer.instance().getBitmap(-1005));

        if (LibraryIndex.sMe != null && LibraryIndex.sMe.isLibraryUpdating()) {
            setSubTitle(MediaPlayer.instance().getString(kString_Subtitle_Indexing));
        } else {
            setSubTitle(MediaPlayer.subtitleFromSettings());
        }
    }

    final void updateHintText()
    {
        MediaPlayer app = MediaPlayer.instance();
        // While mass storage is in use the SD-unavailable hint is shown instead of the
        // view-or-filter hint.
        mHintText.setText(app.massStorageInUse() ? app.getString(kStr_Hint_SDNotAvailable) : app.getString(kStr_Hint_ViewOrFilter));
    }

    /**
     * Every handled type returns true; anything else goes to the superclass. The sort commands
     * store order and type before asking the active library state to re-sort, and settings
     * commands refresh the pill so the subtitle is rebuilt from settings.
     */
    public boolean	receiveEvent(Event e)
    {
        switch (e.type) {
            case kEvent_PlayStateChanged:
                handlePlayStateChanged();
                return true;
            // Type -26 only redraws the progress view, without the pane switching done for
            // progress events.
            case -26:
                mPlayProgressView.update();
                return true;
            case kEvent_PlayProgress:
                updatePlayProgressView((PlayState)e.argument);
                return true;
            case kEvent_MenuPlayPause:
                MediaPlayer.instance().togglePlayPause();
                return true;
			case kEvent_MenuForward:
                MediaPlayer.instance().onSkipForward();
				return true;
			case kEvent_MenuBack:
                MediaPlayer.instance().onSkipBack();
                return true;
            case kEvent_MenuSongInfo:
                MediaPlayer app = MediaPlayer.instance();
                // The detail view opens only while a file is current; otherwise the command is
                // consumed without effect.
                if (app.mCurPlayingFile != null)
                {
                    app.showDetailView(app.mCurPlayingFile);
                }
                return true;
            case kEvent_ShowMiniPlayer:
                MediaPlayer.instance().showMiniPlayer();
                return true;
            case kEvent_SortAlphaAsc:
                MediaPlayerSettings.setSortOrder(MediaPlayerSettings.kSortOrder_Ascending);
                MediaPlayerSettings.setSortType(MediaPlayerSettings.kSortType_Alphabetical);
                ActiveLibraryState.instance().updateSort();
                return true;
            case kEvent_SortAlphaDesc:
                MediaPlayerSettings.setSortOrder(MediaPlayerSettings.kSortOrder_Descending);
                MediaPlayerSettings.setSortType(MediaPlayerSettings.kSortType_Alphabetical);
                ActiveLibraryState.instance().updateSort();
                return true;
            case kEvent_SortArtistAsc:
                MediaPlayerSettings.setSortOrder(MediaPlayerSettings.kSortOrder_Ascending);
                MediaPlayerSettings.setSortType(MediaPlayerSettings.kSortType_Artist);
                ActiveLibraryState.instance().updateSort();
                return true;
            case kEvent_SortArtistDesc:
                MediaPlayerSettings.setSortOrder(MediaPlayerSettings.kSortOrder_Descending);
                MediaPlayerSettings.setSortType(MediaPlayerSettings.kSortType_Artist);
                ActiveLibraryState.instance().updateSort();
                return true;
            case kEvent_ShowSearch:
                handleShowSearch();
                return true;
			// The event's what field carries the browse context to open.
			case EVENT_LIBRARY_ITEM_SELECTED:
                showActiveScreen(e.what);
				return true;
            case kEvent_BackToMainScreen:
                mActiveSubscreen = null;
                updateHintText();
                updatePill();
                show();
                return true;
            case kEvent_LibraryStateChange:
                updatePill();
                onLibraryStateChange();
                return true;
            case kEvent_MenuRepeatOff:
                MediaPlayerSettings.setRepeatMode(MediaPlayerSettings.kRepeatMode_Off);
                updatePill();
                return true;
            case kEvent_MenuShuffle:
                MediaPlayer.instance().setShuffleEnabled(!MediaPlayerSettings.isShuffleEnabled());
                updatePill();
                return true;
            case kEvent_MenuRepeatOneTrack:
                MediaPlayerSettings.setRepeatMode(MediaPlayerSettings.kRepeatMode_Track);
                updatePill();
                return true;
            case kEvent_MenuRepeatAll:
                MediaPlayerSettings.setRepeatMode(MediaPlayerSettings.kRepeatMode_All);
                updatePill();
                return true;
            case kEvent_ViewNowPlaying:
                showNowPlaying();
                return true;
            case kEvent_ViewPlaylists:
                MediaPlayer.instance().showBrowseScreen(CONTEXT_PLAYLIST);
                return true;
        }

        return super.receiveEvent(e);
    }

    public boolean eventWidgetUp(int inWhichWidget, Event inEvent) {
        switch (inWhichWidget) {
            case -3:
                MediaPlayer.instance().returnToLauncher();
                return true;
        }
        return super.eventWidgetUp(inWhichWidget, inEvent);
    }

    /**
     * Return keeps the default handling and space toggles play and pause. A printable key opens
     * search and is replayed as a key-down into the subscreen's search box, so typing "a" here
     * starts a search beginning with "a"; other keys are not handled.
     */
    public boolean eventKeyUp(char c, Event e)
    {
        if (c == '\r')
            return super.eventKeyUp(c, e);

        if (c == ' ') {
            MediaPlayer.instance().togglePlayPause();
            return true;
        }

        if (StringUtils.isPrintable(c)) {
            handleShowSearch();
            // If no subscreen exists after handleShowSearch, the key is consumed.
            if (mActiveSubscreen == null)
                return true;
            return mActiveSubscreen.mSearchBox.eventKeyDown(c, e);
        }
        return false;
    }

    /**
     * Rebuilds the action menu from resource 193 on every call, then removes or disables items by
     * queue and play state: without a queue items 1 to 5 go; state 2 removes item 1, state 1
     * removes item 2, and any other state removes item 2 and disables items 3, 4 and item 1 of
     * submenu 6.
     */
    public void adjustActionMenuState(Menu actionMenu)
    {
        MediaPlayer app = MediaPlayer.instance();

        actionMenu.removeAllItems();

        actionMenu.addFromResource(app.getResources(), 193, this);

        boolean hasQueue = app.canSkipOrPlay();
        int state = app.state();

        if (!hasQueue) {
            actionMenu.removeItemWithID(1);
            actionMenu.removeItemWithID(2);
            actionMenu.removeItemWithID(3);
            actionMenu.removeItemWithID(4);
            actionMenu.removeItemWithID(5);
        } else if (state == 2) {
            actionMenu.removeItemWithID(1);
        } else if (state == 1) {
            actionMenu.removeItemWithID(2);
        } else {
            actionMenu.removeItemWithID(2);

            Menu m = actionMenu.getItemWithID(6).getSubMenu();
            m.getItemWithID(1).disable();

            actionMenu.getItemWithID(3).disable();
            actionMenu.getItemWithID(4).disable();
        }

        settingsMenuSetup(actionMenu);
    }

	/**
	 * Marks entries in the submenu of item 7: item 1 when shuffle is on, and one of items 2 to 4
	 * for repeat off, track or all; any other repeat mode marks none.
	 */
	static void settingsMenuSetup(Menu actionMenu)
	{
        Menu subMenu = actionMenu.getItemWithID(7).getSubMenu();
        if ( MediaPlayerSettings.isShuffleEnabled()) {
        	subMenu.getItemWithID(1).setMarked(true);
        }

        switch (MediaPlayerSettings.repeatMode()) {
            case MediaPlayerSettings.kRepeatMode_Off:
                subMenu.getItemWithID(2).setMarked(true);
                break;
            case MediaPlayerSettings.kRepeatMode_Track:
                subMenu.getItemWithID(3).setMarked(true);
                break;
            case MediaPlayerSettings.kRepeatMode_All:
                subMenu.getItemWithID(4).setMarked(true);
                break;
        }
	}

    /**
     * Requires a library state at least populated. The queue context goes to showNowPlaying; any
     * other context hides the old subscreen's own subscreens and builds a new controller over the
     * chosen list, with a back event aimed at this window. Unknown contexts pass a null list to
     * the factory.
     */
    final void showActiveScreen(int browseContext)
    {
        DisplayableList list;
        ActiveLibraryState ls = LibraryWorker.libraryState();
        // library not ready yet: play the error sound
        if (ls == null || ls.mState < ActiveLibraryState.kState_Populated) {
            Meta.play(1879048194);
            return;
        }
        if (browseContext == CONTEXT_QUEUE) {
            showNowPlaying();
            return;
        }
        if (mActiveSubscreen != null) {
            mActiveSubscreen.hideSubscreens();
        }

        switch (browseContext) {
            case CONTEXT_SONGS:
                list = ls.mTrackLibrary;
                break;
            case CONTEXT_ALBUMS:
                list = ls.mAlbumLibrary;
                break;
            case CONTEXT_ARTISTS:
                list = ls.mArtistLibrary;
                break;
            case CONTEXT_COMPOSERS:
                list = ls.mComposerLibrary;
                break;
            case CONTEXT_GENRES:
                list = ls.mGenreLibrary;
                break;
            case CONTEXT_PLAYLIST:
                list = PlaylistController.instance().playlists();
                break;
            default:
                list = null;
                break;
        }
        mActiveSubscreen = MusicListController.factory(list, new Event(this, kEvent_BackToMainScreen));
        mSubscreenBrowseContext = browseContext;
        mActiveSubscreen.show();
    }

    /**
     * Opens the current playlist as a subscreen, taking the browse context from the list and
     * selecting the playing index before showing it.
     */
    final void showNowPlaying()
    {
        if (mActiveSubscreen != null) {
            mActiveSubscreen.hideSubscreens();
        }
        DisplayableList pl;

        pl = MediaPlayer.instance().getCurrentPlaylist();
        mSubscreenBrowseContext = pl.mContext;
        mActiveSubscreen = MusicListController.factory(pl, new Event(this, kEvent_BackToMainScreen));

        mActiveSubscreen.select(MediaPlayer.instance().mCurPlaylistIndex);

        mActiveSubscreen.show();
    }

    /**
     * Closes the subscreen and its children, then refreshes the home counts.
     */
    final void showTop()
    {
        if (mActiveSubscreen != null) {
            mActiveSubscreen.hideSubscreens();
            mActiveSubscreen.hide();
            mActiveSubscreen = null;
        }
        updateSubscreen();
    }

    protected void handleShowSearch()
    {
        // Opens the list for context 1; the search event then targets whatever mActiveSubscreen
        // holds afterwards, which is unchanged when showActiveScreen returns early.
        showActiveScreen(1);
        Event e = new Event(mActiveSubscreen, kEvent_ShowSearch);
        e.sendToTarget();
    }

    final void handlePlayStateChanged()
    {
        updatePlayProgressView((PlayState)null);
        updatePlayNowItem();
    }

    /**
     * Retitles the queue item with the playlist size, using italic fonts while paused and regular
     * ones otherwise; with no current playlist only the redraw happens.
     */
    private final void updatePlayNowItem()
    {
        HomeListView lv = (HomeListView)getDescendantWithID(kLV_Library);
        PlayState ps = MediaPlayer.instance().getPlayState();
        DisplayableList pl = MediaPlayer.instance().getCurrentPlaylist();

        if (pl != null) {
            if (ps.mState == MediaPlayer.kState_Paused) {
    	        mMenuItemQueue.setTitle(StringFormat.fromRsrc(kString_HomeQueueTitlePaused, String.valueOf(pl.size())));
                mMenuItemQueue.setFont(Font.findFont("BortBoldItalic12"), Font.findFont("BortItalic12"));
            } else {
    	        mMenuItemQueue.setTitle(StringFormat.fromRsrc(kString_HomeQueueTitle, String.valueOf(pl.size())));
                mMenuItemQueue.setFont(Font.findFont("BortBold12"), Font.findFont("Bort12"));
            }
        }
        invalidate();
    }

    final void onLibraryStateChange()
    {
        updateSubscreen();
    }

    /**
     * Runs only when the library state is exactly populated, unlike showActiveScreen which accepts
     * later states too; then retitles every category item with its count and refreshes hint and
     * pill.
     */
    final void updateSubscreen()
    {
        ActiveLibraryState ls = LibraryWorker.libraryState();
        if (ls == null || ls.mState != ActiveLibraryState.kState_Populated)
            return;

        updatePlayNowItem();
		mMenuItemSongs.setTitle(StringFormat.fromRsrc(kString_HomeSongsTitle, String.valueOf(ls.count(1))));
		mMenuItemArtists.setTitle(StringFormat.fromRsrc(kString_HomeArtistsTitle, String.valueOf(ls.count(3))));
		mMenuItemAlbums.setTitle(StringFormat.fromRsrc(kString_HomeAlbumsTitle, String.valueOf(ls.count(2))));
		mMenuItemGenres.setTitle(StringFormat.fromRsrc(kString_HomeGenresTitle, String.valueOf(ls.count(5))));
		mMenuItemComposers.setTitle(StringFormat.fromRsrc(kString_HomeComposersTitle, String.valueOf(ls.count(4))));
		mMenuItemPlaylists.setTitle(StringFormat.fromRsrc(kString_HomePlaylistsTitle, String.valueOf(PlaylistController.instance().size())));
		updateHintText();
		updatePill();

        invalidate();
    }

    /**
     * A null state is replaced by the player's current one. Panes are swapped only when the
     * progress pane's visibility must change, so repeated progress events do not re-show them.
     */
    private final void updatePlayProgressView(PlayState ps)
    {
        if (ps == null)
            ps = MediaPlayer.instance().getPlayState();

        if (ps.mState == MediaPlayer.kState_Stopped) {
            if (mPlayProgressPane.isVisible()) {
                mPlayProgressPane.hide();
                mHintPane.show();
            }
        } else {
            if (!mPlayProgressPane.isVisible()) {
                mPlayProgressPane.show();
                mHintPane.hide();
            }
            // While not stopped, focus resting on a detached or unfocusable view is reset by
            // losing and retaking focus.
            if (isBogusFocused()) {
                loseFocus();
                takeFocus(true);
            }
        }

        mPlayProgressView.update();
    }

    /**
     * Walks up from the focused child to this window; a null link or an unfocusable view on the
     * way makes focus bogus. Example: a focused child whose parent chain ends before reaching this
     * window returns true.
     */
    protected boolean isBogusFocused()
    {
        View v = getFocusedChild();
        while (v != this) {
            if (v == null || !v.isFocusable())
                return true;
            v = v.getParent();
        }
        return false;
    }

}
