/*
 * Drives one screen of the media player's library browser. It shows a DisplayableList in an
 * ActiveMusicListView, reacts to keys, widget presses and menu events, and turns the current
 * selection into play, queue, playlist, discard and reorder actions through the MediaPlayer,
 * PlaylistController and LibraryIndex singletons. The static factory picks a screen resource by
 * the list's context, then hands it the list and the event to fire on back. Selecting a nested
 * list opens another screen through the same factory, and that screen's back event shows this one
 * again. Typed text filters the source list into mFilteredList after a short timer pause, and a
 * move mode lets the focused item be shifted, then committed or undone.
 */
package apps.mediaplayer;

import danger.app.Event;
import danger.app.Timer;
import danger.audio.Meta;
import danger.system.Settings;
import danger.text.Collator;
import danger.text.DangerCollator;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.util.List;

/**
 * Child views are looked up in onDecoded, so setSourceList and everything else that reads the list
 * view, titlebar or hint text needs those lookups done first.
 */
public class MusicListController extends ScreenWindow implements
	MediaPlayerEvents, Resources, MPConstants {

    /**
     * Playlist and playlist-view contexts each get their own screen resource, and every other
     * context shares the active-browse screen. The chosen screen's mOnBack is replaced and its
     * list is set through setSourceList, which returns at once on a null list and keeps whatever
     * list the screen had before.
     */
    final static MusicListController factory(DisplayableList list,
					     Event onBack) {
	MusicListController mlc;
	if (list.mContext == BrowseContext.CONTEXT_PLAYLIST)
	    mlc = (MusicListController)
		MediaPlayer.instance().getResources()
		.getScreen(kScreen_ActiveBrowse_Playlists);
	else if (list.mContext == BrowseContext.CONTEXT_PLAYLIST_VIEW)
	    mlc = (MusicListController)
		MediaPlayer.instance().getResources()
		.getScreen(kScreen_ActiveBrowse_PlaylistEditor);
	else
	    mlc = (MusicListController)
		MediaPlayer.instance().getResources()
		.getScreen(kScreen_ActiveBrowse);

	mlc.mOnBack = onBack;
	mlc.setSourceList(list);

	return mlc;
    }

    /**
     * Resolves each child view by its resource ID and routes the titlebar's selection back to this
     * screen as kEvent_BrowseTitlebarSelected. The list view gets focus before super.onDecoded
     * runs.
     */
    public void onDecoded () {
	mListView = (ActiveMusicListView) getDescendantWithID(kBrowseView_ListView);
	mListView.setHasScrollbar (true);
	mListView.setHasBorder (true);
	mListView.notifyWhenParentSizeChanges();
	mListView.setComparator (new DisplayableSorter());

	mPlayProgressPane = (PlayProgressViewFrame)
	    getDescendantWithID (kBrowseView_ProgressPane);
	mPlayProgressView = (PlayProgressView)
	    getDescendantWithID (kBrowseView_ProgressView);

	mTitlebar = (BrowseTitlebar)
	    getDescendantWithID(kBrowseView_Titlebar);
	mTitlebar.setEvent (this, kEvent_BrowseTitlebarSelected);

	mSearchContainer = (Container)
	    getDescendantWithID(kBrowseView_SearchBox);

	mSearchBox = (ThinFrameTextField)
	    getDescendantWithID (kBrowseView_SearchText);
	mSearchBox.setListener (this);

	mTitleBox = (Container)
	    getDescendantWithID(kBrowseView_TitleBox);

	mHeaderIcon = (ImageView)
	    getDescendantWithID(kBrowseView_HeaderIcon);

	mTitleText = (StaticText)
	    getDescendantWithID(kBrowseView_TitlebarText);

	mHintBox = (Container)
	    getDescendantWithID (kBrowseView_HintBox);
	mHintText = (StaticTextBox)
	    getDescendantWithID (kBrowseView_HintText);

	setFocusedDescendant (mListView);
	super.onDecoded();
    }

    /**
     * Subscriptions last only while the screen is shown, and onHide drops the same three. A screen
     * hidden behind a subscreen therefore gets no play or library updates until it is shown again.
     */
    protected void onShow() {
	MediaPlayer.instance().registerForPlayStateChanged
	    (this, kEvent_PlayStateChanged);
	MediaPlayer.instance().registerForPlayProgress
	    (this, kEvent_PlayProgress);
	LibraryIndex.instance().registerForLibraryStateChange
	    (this, kEvent_LibraryStateChange);
    }

    protected void onHide() {
	MediaPlayer.instance().unregisterForPlayStateChanged (this);
	MediaPlayer.instance().unregisterForPlayProgress (this);
	LibraryIndex.instance().unregisterForLibraryStateChange(this);
    }

    /**
     * Dispatches menu, timer, player and library events. Each listed case returns true, and any
     * other type falls through to the superclass.
     */
    public boolean receiveEvent (Event event) {

	switch (event.type) {

	    // Library context buttons:
	case kEvent_MenuDiscardSelection:
	    handleDiscardSelectionRequested();
	    break;

	case kEvent_MenuSongInfo:
	    handleTrackInfoRequested();
	    break;

	case kEvent_ShowSearch:
	    if (mSearchContainer.isVisible())
		hideSearchBox();
	    else
		showSearchBox();
	    break;

	case kEvent_ConfirmDiscardSelection:
	    handleDiscardSelectionConfirmed();
	    break;

	    // Move transformation "moding":
	case kEvent_BeginMoving:
	    beginMoving();
	    break;

	case kEvent_CancelMove:
	    handleCancelMove();
	    break;

	case kEvent_CommitMove:
	    handleCommitMove();
	    break;

	    // Playlist context buttons:
	case kEvent_RenamePlaylist:
	    handlePlaylistRenameRequested();
	    break;

	case kEvent_MenuNewPlaylist:
	    handleNewPlaylistRequested();
	    break;

	case kEvent_AddToPlaylist:
	    // Sent by the entries that adjustActionMenuState adds to the Add-to submenu, each carrying
	    // its Playlist as the argument; here the success confirmation is shown.
	    handleAddToPlaylist ((Playlist) event.argument, true);
	    break;

	case kEvent_MenuSaveQueue:
	    handleSaveQueueAsPlaylistRequested();
	    break;

	    // Shared buttons:
	case kEvent_ItemSelected:
	    handleItemSelected ((DisplayableList) event.argument);
	    break;

	case kEvent_BrowseTitlebarSelected:
	    onTitleBarSelected();
	    break;

	case kEvent_MenuPlayPause:
	    MediaPlayer.instance().togglePlayPause();
	    break;

	case kEvent_MenuBack:
	    MediaPlayer.instance().onSkipBack();
	    break;

	case kEvent_MenuForward:
	    MediaPlayer.instance().onSkipForward();
	    break;

	case kEvent_ShowMiniPlayer:
	    MediaPlayer.instance().showMiniPlayer();
	    break;

	case kEvent_ViewNowPlaying:
	    MediaPlayer.instance().showNowPlaying();
	    break;

	case EVENT_LIBRARY_ITEM_SELECTED:
	    MediaPlayer.instance().showBrowseScreen(event.what);
	    break;

	case kEvent_ViewPlaylists:
	    MediaPlayer.instance().showBrowseScreen (BrowseContext.CONTEXT_PLAYLIST);
	    break;

	case kEvent_MenuClearQueue:
	    MediaPlayer.instance().stop();
	    MediaPlayer.instance().clearPlayQueue();
	    break;

	case kEvent_TriggerPlaylist:
	    // In the queue the focused entry is played by position in the current playlist; elsewhere
	    // the displayed list is flattened into a new queue that starts at the chosen track.
	    if (mContext == BrowseContext.CONTEXT_QUEUE) {
		jumpToFocusedItem ((MusicFileProxy) event.argument);
	    } else {
		playContentsStartingWith (event.argument);
	    }
	    break;

	case kEvent_QueueSelection:
	    queueSelection();
	    break;

	case kEvent_PlaySelection:
	    playSelection();
	    break;

	case kEvent_SortAlphaAsc:
	    // Each sort choice stores an order and a type in the settings, then asks
	    // ActiveLibraryState to re-sort. sortMenuSetup reads the same two settings to mark the
	    // matching menu entry.
	    MediaPlayerSettings.setSortOrder (MediaPlayerSettings.kSortOrder_Ascending);
	    MediaPlayerSettings.setSortType (MediaPlayerSettings.kSortType_Alphabetical);
	    ActiveLibraryState.instance().updateSort();
	    break;

	case kEvent_SortAlphaDesc:
	    MediaPlayerSettings.setSortOrder (MediaPlayerSettings.kSortOrder_Descending);
	    MediaPlayerSettings.setSortType (MediaPlayerSettings.kSortType_Alphabetical);
	    ActiveLibraryState.instance().updateSort();
	    break;

	case kEvent_SortArtistAsc:
	    MediaPlayerSettings.setSortOrder (MediaPlayerSettings.kSortOrder_Ascending);
	    MediaPlayerSettings.setSortType (MediaPlayerSettings.kSortType_Artist);
	    ActiveLibraryState.instance().updateSort();
	    break;

	case kEvent_SortArtistDesc:
	    MediaPlayerSettings.setSortOrder (MediaPlayerSettings.kSortOrder_Descending);
	    MediaPlayerSettings.setSortType (MediaPlayerSettings.kSortType_Artist);
	    ActiveLibraryState.instance().updateSort();
	    break;

	case kEvent_MenuRepeatOff:
	    // updatePill refreshes the icon and subtitle that are derived from the setting just
	    // changed.
	    MediaPlayerSettings.setRepeatMode (MediaPlayerSettings.kRepeatMode_Off);
	    updatePill();
	    break;

	case kEvent_MenuRepeatAll:
	    MediaPlayerSettings.setRepeatMode (MediaPlayerSettings.kRepeatMode_All);
	    updatePill();
	    break;

	case kEvent_MenuRepeatOneTrack:
	    MediaPlayerSettings.setRepeatMode (MediaPlayerSettings.kRepeatMode_Track);
	    updatePill();
	    break;

	case kEvent_MenuShuffle:
	    // Shuffle is toggled from the stored setting rather than from any state held by this
	    // screen.
	    MediaPlayer.instance().setShuffleEnabled
		(!MediaPlayerSettings.isShuffleEnabled());
	    updatePill();
	    break;

	case -26:
	    // These events carry a TimerContext, and the type it was built with picks the action. Type
	    // 1 refreshes the progress view; type 2 comes from mTypedownRefineTimer, created in
	    // initFields, and rebuilds the search-filtered list.
	    TimerContext tc = (TimerContext) event.argument;
	    if (tc.mType == kTC_ScreenUpdateTimer) {
		mPlayProgressView.update();
	    } else if (tc.mType == kTC_TypedownRefineTimer) {
		buildDisplayList (false);
	    }
	    break;

	case kEvent_LibraryStateChange:
	    // onLibraryStateChange ends in updatePill, so updateLibraryIndexingStatus must run after
	    // it for the indexing subtitle to stay while the library is updating.
	    onLibraryStateChange();
	    updateLibraryIndexingStatus();
	    break;

	case kEvent_OnBack:
	    // A subscreen opened by handleItemSelected was backed out of. Dropping the reference stops
	    // hideSubscreens at this level, and this screen is shown again.
	    mSubscreen = null;
	    show();
	    break;

	case kEvent_PlayProgress:
	    updatePlayProgressView ((PlayState) event.argument);
	    break;

	case kEvent_PlayStateChanged:
	    handlePlayStateChanged();
	    break;

	default:
	    return super.receiveEvent (event);
	}

	return true;
    }

    /**
     * In move mode, widgets -2 and -3 commit the move and -20 cancels it before any other
     * handling. Outside move mode, -7 and -5 skip tracks only when the 0x40 modifier bit is clear;
     * otherwise the event goes on to the superclass.
     */
    public boolean eventWidgetUp (int widgetID, Event event) {

	if (mMovingMode) {
	    switch (widgetID) {

	    case -3:
	    case -2:
		handleCommitMove();
		return true;

	    case -20:
		handleCancelMove();
		return true;
	    }
	}

	// Convenience variable for checking trackball state:
	//
	boolean isTrackball = (event.modifiers & 0x40) != 0;

	switch (widgetID) {

	    // Override skip forward/back buttons (but not trackball):
	    //
	case -7:
	    if (!isTrackball) {
		MediaPlayer.sMe.onSkipForward();
		return true;
	    }
	    break;

	case -5:
	    if (!isTrackball) {
		MediaPlayer.sMe.onSkipBack();
		return true;
	    }
	    break;

	case -3:
	    // handleBackButton's result is returned as it is, so the superclass never sees widget -3.
	    return handleBackButton();

	case -2:
	    // A release that follows a hold already handled by eventWidgetHeld is swallowed once, so
	    // the hold does not also act as a click. The flag is cleared here.
	    if (mButtonHoldHandled) {
		mButtonHoldHandled = false;
		return true;
	    }
	    break;
	}

	return super.eventWidgetUp (widgetID, event);
    }

    public boolean eventWidgetDown (int widgetID, Event event) {

	// In move mode, -8 moves the focused item one place later, -6 one place earlier, and -32 by
	// the event's vertical count.
	if (mMovingMode) {
	    switch (widgetID) {

	    case -8:
		handleMoveItem (1);
		return true;

	    case -6:
		handleMoveItem (-1);
		return true;

	    case -32:
		handleMoveItem (event.getVerticalCount());
		return true;
	    }
	}

	// Signal active list view that it's responsible for handling
	// a trackball back event that initiates multiselect-deselect.
	//
	if (widgetID == -3 &&
	    mListView.isFocused()        &&
	    mListView.selectionIsMultiple())
	    mListViewHandlingBack = true;

	return super.eventWidgetDown (widgetID, event);
    }

    /**
     * Holding widget -2 queues the selection and sets mButtonHoldHandled, so eventWidgetUp ignores
     * the matching release.
     */
    public boolean eventWidgetHeld (int widgetID, Event event) {

	if (widgetID == -2) {
	    queueSelection();
	    mButtonHoldHandled = true;
	    return true;
	}

	return super.eventWidgetHeld (widgetID, event);
    }

    /**
     * There are three outcomes. A back press already claimed by the list view for multiselect
     * deselect returns false and clears the flag. An open search box is closed. Otherwise the
     * screen hides and sends an event built from mOnBack, which for a subscreen is its parent's
     * kEvent_OnBack.
     */
    protected boolean handleBackButton() {

	if (mListViewHandlingBack) {
	    // List view has already handled this back event
	    mListViewHandlingBack = false;
	    return false;
	}

	if (mSearchContainer.isVisible())
	    hideSearchBox();
	else {
	    hide();
	    new Event (mOnBack).sendToTarget();
	}

	return true;
    }

    public boolean eventKeyUp (char ch, Event event) {

	// A backspace release is consumed while the search box is open.
	if (ch == '\b' && mSearchContainer.isVisible())
	    return true;
	else
	    return super.eventKeyUp (ch, event);
    }

    /**
     * Return is left unhandled. Space without modifier 4 toggles play and pause only while the
     * search box is hidden, so an open search can take spaces. A printable key opens the search
     * box, and every key that gets past these checks goes to the search box, even when the box
     * stayed hidden.
     */
    public boolean eventKeyDown (char ch, Event event) {

	if (ch == '\r') {
	    return false;
	}
	else if (! event.modifierIsActive (4) &&
		 ch == ' ' && !mSearchContainer.isVisible()) {
	    MediaPlayer.instance().togglePlayPause();
	    return true;
	}

	if (!mSearchContainer.isVisible() && StringUtils.isPrintable (ch))
	    showSearchBox();

	return mSearchBox.eventKeyDown (ch, event);
    }

    public boolean eventKeyRepeat (char ch, Event event) {

	// Repeats are replayed as key downs, and the repeat is always reported as handled, whatever
	// eventKeyDown returned.
	eventKeyDown (ch, event);
	return true;
    }

    public boolean eventShortcut (char ch, Event event) {

	// While the search box is open it gets the first chance at shortcuts, and the superclass gets
	// them only when the box declines.
	if (mSearchContainer.isVisible() &&
	    mSearchBox.eventShortcut (ch, event))
	    return true;
	else
	    return super.eventShortcut (ch, event);
    }

    public boolean eventRawKeyUp (int keycode, Event event) {

	// Raw key 87 opens the search box if needed, and its release goes to the search box instead of
	// the superclass.
	if (keycode == 87) {
	    if (!mSearchContainer.isVisible())
		showSearchBox();

	    return mSearchBox.eventRawKeyUp (keycode, event);
	}
	else
	    return super.eventRawKeyUp (keycode, event);
    }

    /**
     * Rebuilds the action menu from resources each time. Move mode gets its own short menu.
     * Otherwise the main or queue menu is loaded, the play and settings entries are adjusted,
     * titles are set singular or plural per context, and entries are disabled for read-only mode
     * or an empty list.
     */
    public void adjustActionMenuState (Menu actionMenu) {
	Menu    menu;
	MenuItem item;

	MediaPlayer app = MediaPlayer.instance();
	// Song info stays enabled in the non-song contexts only when the play progress pane holds
	// focus.
	boolean progressBarSelected = mPlayProgressPane.isFocused();

	// Pop all menu items; then repopulate and state accordingly:
	//
	actionMenu.removeAllItems();

	if (mMovingMode) {
	    // Returns early, so none of the context, playlist or empty-list handling applies to the
	    // moving menu.
	    actionMenu.addFromResource(app.getResources(),
				       kMenu_PlaylistMovingTrack, this);
	    return;
	}

	if (mContext == BrowseContext.CONTEXT_QUEUE)
	    actionMenu.addFromResource(app.getResources(),
				       kMenu_MainMenu_Queue, this);
	else
	    actionMenu.addFromResource(app.getResources(),
				       kMenu_MainMenu, this);

	sharedMenuSetup (actionMenu);

	// The sort submenu, item 13, stays only in the songs context, and only when the source is not
	// a DisplayableTrackList using a comparator other than TrackSorter. A plain DisplayableList of
	// songs keeps it, and so does a track list sorted by TrackSorter.
	if (mContext == BrowseContext.CONTEXT_SONGS) {
	    if (((mSourceList instanceof DisplayableTrackList) &&
		 !(((DisplayableTrackList)mSourceList).mComparator
		   instanceof TrackSorter)))
		actionMenu.removeItemWithID (13);
	    else
		sortMenuSetup (actionMenu);
	}
	else
	    actionMenu.removeItemWithID (13);

	// Utility:
	//
	switch (mContext) {

	// At the top level, items 5, 9, 10 and 11 are disabled and the sort item is removed. Song info
	// survives only when the play progress pane is focused.
	case BrowseContext.CONTEXT_TOP:

	    if (! progressBarSelected)
		disableSongInfoItem (actionMenu);

	    actionMenu.getItemWithID (5) .disable();
	    actionMenu.getItemWithID (9) .disable();
	    actionMenu.getItemWithID (10).disable();
	    actionMenu.getItemWithID (11).disable();

	    actionMenu.removeItemWithID (13);

	    break;

	case BrowseContext.CONTEXT_SONGS:

	    // For a single track, item 5 keeps the title from the menu resource; only the plural case
	    // renames it.
	    if (selectionIsMultiple()) {
		actionMenu.getItemWithID (5)
		    .setTitle (app.getString (kString_MenuTitle_Play_Track_Plural));
		actionMenu.getItemWithID (9)
		    .setTitle (app.getString (kString_MenuTitle_Queue_Track_Plural));
		actionMenu.getItemWithID (10)
		    .setTitle (app.getString (kString_MenuTitle_Add_Track_Plural));
		actionMenu.getItemWithID (11)
		    .setTitle (app.getString (kString_MenuTitle_Discard_Track_Plural));
	    }
	    else {
		actionMenu.getItemWithID (9)
		    .setTitle (app.getString (kString_MenuTitle_Queue_Track));
		actionMenu.getItemWithID (10)
		    .setTitle (app.getString (kString_MenuTitle_Add_Track));
		actionMenu.getItemWithID (11)
		    .setTitle (app.getString (kString_MenuTitle_Discard_Track));

		// The discard entry is disabled when the one focused track is the one playing, in line
		// with deleteOneTrack, which skips a playing track.
		if (mListView.isFocused()) {
		    Object sel = listviewSelection();
		    if (sel instanceof PlayableTrack &&
			((PlayableTrack) sel).isPlaying())
			actionMenu.getItemWithID (11).disable();
		}
	    }

	    break;

	case BrowseContext.CONTEXT_ALBUMS:

	    if (! progressBarSelected)
		disableSongInfoItem (actionMenu);

	    if (selectionIsMultiple()) {
		actionMenu.getItemWithID (5)
		    .setTitle (app.getString (kString_MenuTitle_Play_Album_Plural));
		actionMenu.getItemWithID (9)
		    .setTitle (app.getString (kString_MenuTitle_Queue_Album_Plural));
		actionMenu.getItemWithID (10)
		    .setTitle (app.getString (kString_MenuTitle_Add_Album_Plural));
		actionMenu.getItemWithID (11)
		    .setTitle (app.getString (kString_MenuTitle_Discard_Album_Plural));
	    }
	    else {
		actionMenu.getItemWithID (5)
		    .setTitle (app.getString (kString_MenuTitle_Play_Album));
		actionMenu.getItemWithID (9)
		    .setTitle (app.getString (kString_MenuTitle_Queue_Album));
		actionMenu.getItemWithID (10)
		    .setTitle (app.getString (kString_MenuTitle_Add_Album));
		actionMenu.getItemWithID (11)
		    .setTitle (app.getString (kString_MenuTitle_Discard_Album));
	    }

	    break;

	case BrowseContext.CONTEXT_ARTISTS:

	    if (! progressBarSelected)
		disableSongInfoItem (actionMenu);

	    if (selectionIsMultiple()) {
		actionMenu.getItemWithID (5)
		    .setTitle (app.getString (kString_MenuTitle_Play_Artist_Plural));
		actionMenu.getItemWithID (9)
		    .setTitle (app.getString (kString_MenuTitle_Queue_Artist_Plural));
		actionMenu.getItemWithID (10)
		    .setTitle (app.getString (kString_MenuTitle_Add_Artist_Plural));
		actionMenu.getItemWithID (11)
		    .setTitle (app.getString (kString_MenuTitle_Discard_Artist_Plural));
	    }
	    else {
		actionMenu.getItemWithID (5)
		    .setTitle (app.getString (kString_MenuTitle_Play_Artist));
		actionMenu.getItemWithID (9)
		    .setTitle (app.getString (kString_MenuTitle_Queue_Artist));
		actionMenu.getItemWithID (10)
		    .setTitle (app.getString (kString_MenuTitle_Add_Artist));
		actionMenu.getItemWithID (11)
		    .setTitle (app.getString (kString_MenuTitle_Discard_Artist));
	    }

	    break;

	case BrowseContext.CONTEXT_COMPOSERS:

	    if (! progressBarSelected)
		disableSongInfoItem (actionMenu);

	    if (selectionIsMultiple()) {
		actionMenu.getItemWithID (5)
		    .setTitle (app.getString (kString_MenuTitle_Play_Composer_Plural));
		actionMenu.getItemWithID (9)
		    .setTitle (app.getString (kString_MenuTitle_Queue_Composer_Plural));
		actionMenu.getItemWithID (10)
		    .setTitle (app.getString (kString_MenuTitle_Add_Composer_Plural));
		actionMenu.getItemWithID (11)
		    .setTitle (app.getString (kString_MenuTitle_Discard_Composer_Plural));
	    }
	    else {
		actionMenu.getItemWithID (5)
		    .setTitle (app.getString (kString_MenuTitle_Play_Composer));
		actionMenu.getItemWithID (9)
		    .setTitle (app.getString (kString_MenuTitle_Queue_Composer));
		actionMenu.getItemWithID (10)
		    .setTitle (app.getString (kString_MenuTitle_Add_Composer));
		actionMenu.getItemWithID (11)
		    .setTitle (app.getString (kString_MenuTitle_Discard_Composer));
	    }

	    break;

	case BrowseContext.CONTEXT_GENRES:

	    if (! progressBarSelected)
		disableSongInfoItem (actionMenu);

	    if (selectionIsMultiple()) {
		actionMenu.getItemWithID (5)
		    .setTitle (app.getString (kString_MenuTitle_Play_Genre_Plural));
		actionMenu.getItemWithID (9)
		    .setTitle (app.getString (kString_MenuTitle_Queue_Genre_Plural));
		actionMenu.getItemWithID (10)
		    .setTitle (app.getString (kString_MenuTitle_Add_Genre_Plural));
		actionMenu.getItemWithID (11)
		    .setTitle (app.getString (kString_MenuTitle_Discard_Genre_Plural));
	    }
	    else {
		actionMenu.getItemWithID (5)
		    .setTitle (app.getString (kString_MenuTitle_Play_Genre));
		actionMenu.getItemWithID (9)
		    .setTitle (app.getString (kString_MenuTitle_Queue_Genre));
		actionMenu.getItemWithID (10)
		    .setTitle (app.getString (kString_MenuTitle_Add_Genre));
		actionMenu.getItemWithID (11)
		    .setTitle (app.getString (kString_MenuTitle_Discard_Genre));
	    }

	    break;

	// In the queue, item 11 takes the un-queue titles, and item 15 is disabled for a multiple
	// selection.
	case BrowseContext.CONTEXT_QUEUE:

	    if (selectionIsMultiple()) {
		actionMenu.getItemWithID (5)
		    .setTitle (app.getString (kString_MenuTitle_Play_Track_Plural));
		actionMenu.getItemWithID (10)
		    .setTitle (app.getString (kString_MenuTitle_Add_Track_Plural));
		actionMenu.getItemWithID (11)
		    .setTitle (app.getString (kString_MenuTitle_UnQueueTrack_Plural));
		actionMenu.getItemWithID (15).disable();
	    }
	    else {
		actionMenu.getItemWithID (10)
		    .setTitle (app.getString (kString_MenuTitle_Add_Track));
		actionMenu.getItemWithID (11)
		    .setTitle (app.getString (kString_MenuTitle_UnQueueTrack));
	    }

	    break;

	default:
	    // Any context not handled above throws here.
	    throw new RuntimeException
		("unexpected BrowseContext" + mContext);
	}

	// Read-only mode disables item 10, which gets the Add titles, and item 11, which gets the
	// Discard or un-queue titles.
	if (app.isReadOnly()) {
	    actionMenu.getItemWithID (10).disable();
	    actionMenu.getItemWithID (11).disable();
	}
	else {	// fill pre-existing playlists into ADD TO menu
	    // Each existing playlist becomes a submenu entry that sends kEvent_AddToPlaylist with its
	    // Playlist as the argument. The submenu is filled only while item 10 is still enabled
	    // after the steps above.
	    item = actionMenu.getItemWithID (10);
	    if (! item.isDisabled()) {

		PlaylistController pc = PlaylistController.instance();
		menu = item.getSubMenu();

		for (int i = 0, n = pc.size(); i < n; ++i) {
		    Playlist pl = pc.get (i);
		    menu.addItem
			(pl.title(), kEvent_AddToPlaylist, 0, pl, this);
		}
	    }
	}

	// Item 12 is retitled to clear the search while the search box is open.
	if (mSearchContainer.isVisible())
	    actionMenu.getItemWithID (12).setTitle
		(app.getString (kString_ClearSearch));

	// During a search the count comes from the filtered list, so a search with no matches disables
	// the same items as an empty list.
	List songs = displayedList();
	int count  = songs == null ? 0 : songs.size();

	if (count == 0) {

	    disableSongInfoItem     (actionMenu);
	    actionMenu.getItemWithID(5) .disable();
	    actionMenu.getItemWithID(10).disable();
	    actionMenu.getItemWithID(11).disable();

	    if (mContext == BrowseContext.CONTEXT_QUEUE) {
		actionMenu.getItemWithID(9) .disable();
		actionMenu.getItemWithID(14).disable();
		actionMenu.getItemWithID(15).disable();
	    }
	    else {
		actionMenu.getItemWithID(9) .disable();
	    }
	}
    }

    /**
     * Disables entry 1 of item 6's submenu, and does nothing when item 6 has no submenu.
     */
    protected void disableSongInfoItem (Menu actionMenu) {

	Menu menu = actionMenu.getItemWithID (6).getSubMenu();
	if (menu != null)
	    menu.getItemWithID (1).disable();
    }

    /**
     * With nothing to play or skip, items 1 to 4 are removed. Otherwise only one of items 1 and 2
     * is kept: item 1 is removed while playing, and item 2 in any other state, so a paused player
     * keeps 1. The settings submenu is marked last.
     */
    protected void sharedMenuSetup (Menu actionMenu) {

	MediaPlayer app = MediaPlayer.instance();

	app.getPlayState();
	boolean hasQueue = app.canSkipOrPlay();
	int playerState = app.state();

	if (! hasQueue) {
	    actionMenu.removeItemWithID (1);
	    actionMenu.removeItemWithID (2);
	    actionMenu.removeItemWithID (4);
	    actionMenu.removeItemWithID (3);
	}
	else {
	    if (playerState == MediaPlayer.kState_Playing)
		actionMenu.removeItemWithID (1);
	    else if (playerState == MediaPlayer.kState_Paused)
		actionMenu.removeItemWithID (2);
	    else {
		actionMenu.removeItemWithID (2);
		if (! hasQueue)
		    actionMenu.getItemWithID (1).setTitle
			(app.getString (kString_MenuTitle_Play));
	    }
	}

	settingsMenuSetup (actionMenu);
    }

    /**
     * Marks one of four sort entries from the stored settings: alphabetical ascending is 1,
     * alphabetical descending 2, and any other sort type ascending 3 or descending 4. Marks are
     * only set here, never cleared, which relies on the menu being reloaded from resources first.
     */
    private final void sortMenuSetup (Menu actionMenu) {

	Menu menu = actionMenu.getItemWithID (13).getSubMenu();

	int sortOrder = MediaPlayerSettings.sortOrder();
	int sortType  = MediaPlayerSettings.sortType();

	if (sortType == MediaPlayerSettings.kSortType_Alphabetical)
	    if (sortOrder == MediaPlayerSettings.kSortOrder_Ascending)
		menu.getItemWithID (1).setMarked (true);
	    else
		menu.getItemWithID (2)
		    .setMarked (true);
	else
	    if (sortOrder == MediaPlayerSettings.kSortOrder_Ascending)
		menu.getItemWithID (3).setMarked (true);
	    else
		menu.getItemWithID (4)
		    .setMarked (true);
    }

    void settingsMenuSetup (Menu actionMenu) {

	// Entry 1 of item 7's submenu mirrors shuffle. Repeat entries 2, 3 and 4 are all cleared
	// first, then Off marks 2, Track marks 3 and All marks 4; any other repeat mode leaves none
	// marked.
	Menu menu = actionMenu.getItemWithID(7).getSubMenu();

	menu.getItemWithID
	    (1)
	    .setMarked (MediaPlayerSettings.isShuffleEnabled());

	MenuItem item;

	// Clear all Repeat menu marks and set the one that is
	// currently on:
	//
	menu.getItemWithID (2).setMarked (false);
	menu.getItemWithID (4).setMarked (false);
	menu.getItemWithID (3).setMarked (false);

	switch (MediaPlayerSettings.repeatMode()) {
	case MediaPlayerSettings.kRepeatMode_Off:
	    item = menu.getItemWithID (2);
	    item.setMarked (true);
	    break;
	case MediaPlayerSettings.kRepeatMode_Track:
	    item = menu.getItemWithID (3);
	    item.setMarked (true);
	    break;
	case MediaPlayerSettings.kRepeatMode_All:
	    item = menu.getItemWithID (4);
	    item.setMarked (true);
	    break;
	}
    }

    /* ================================================================ *\

		MusicListController state accessors/mutators

    \* ================================================================ */

    // Selection accessors look at the list view first (when it is
    // focused or holds a multiple selection), then at the play
    // progress pane, then at the titlebar, which stands for the
    // whole source list.
    //

    final DisplayableList sourceList() {
	// Returns the unfiltered list this screen browses, even while a search is showing fewer
	// entries.
	return mSourceList;
    }

    /**
     * Null is ignored and the previous list stays. The context is copied from the list, so the
     * titlebar, hint text, menus and header icon all follow the list's own mContext.
     */
    final void setSourceList (DisplayableList list) {
	if (list == null) return;

	mSourceList = list;
	mContext    = mSourceList.mContext;
	mTitlebar.setBrowseContext (mContext);
	mListView.setDisplayList   (list);

	if (mContext == BrowseContext.CONTEXT_SONGS)
	    mHintText.setText (MediaPlayer.instance().getString
			       (kStr_Hint_PlayOrFilter));
	else
	    mHintText.setText (MediaPlayer.instance().getString
			       (kStr_Hint_ViewOrFilter));

	updateTitlebar();
    }

    /**
     * mFilteredList is non-null only while search text applies, so this returns what the list view
     * is showing.
     */
    final DisplayableList displayedList() {
	return (mFilteredList != null) ? mFilteredList : mSourceList;
    }

    /**
     * An index outside the list view's current list, which may be the filtered one, is ignored.
     * Otherwise the list view takes focus and that item is focused.
     */
    final void select (int item) {
	if (item < 0 || item >= mListView.getList().size())
	    return;

	setFocusedDescendant (mListView, true);
	mListView.setFocus (item);
    }

    /**
     * Follows the focus order of list view, then progress pane, then titlebar, and returns null
     * when none of them applies. The titlebar case copies the source entries into a new
     * DisplayableList, a separate object from the source.
     */
    final Object selection() {

	Object selection = null;
	if (mListView.isFocused() || mListView.selectionIsMultiple())
	    selection = listviewSelection();
	else if (mPlayProgressPane.isFocused())
	    selection = MediaPlayer.instance().mCurPlayingFile;
	else if (mTitlebar.isFocused()) {
	    selection = new DisplayableList();
	    ((DisplayableList) selection).addAll (sourceList());
	}

	return selection;
    }

    /**
     * Uses the same focus order as selection(). A list result becomes one flat list: two selected
     * albums of 3 and 4 tracks give 7 tracks, and a single focused album keeps its title. A single
     * track comes back unchanged and may be a MusicFileProxy, which callers unwrap.
     */
    final Object selectionFlattened() {

	// Returns the selection with lists flattened to lists
	// containing only MusicFiles:
	//
	Object selection = null;
	if (mListView.isFocused() || mListView.selectionIsMultiple()) {
	    selection = listviewSelection();
	    if (selection instanceof DisplayableList) {
		final DisplayableList
		    flat = new DisplayableList();
		flat.setTitle (((DisplayableList) selection).title());
		((DisplayableList) selection).flatten (flat);
		selection = flat;
	    }
	}
	else if (mPlayProgressPane.isFocused())
	    selection = MediaPlayer.instance().getPlayState().mMusicFile;
	else if (mTitlebar.isFocused()) {
	    final DisplayableList
		flat   = new DisplayableList(),
		source = sourceList();
	    selection = flat;
	    source.flatten (flat);
	    flat.setTitle (mSourceList.title());
	}

	return selection;
    }

    /**
     * With zero or one selected items, the focused item is returned directly, so a single
     * selection is never wrapped in a list. With more, the selected items are copied into a new
     * DisplayableList without a title.
     */
    private final Object listviewSelection() {

	final int sz = mListView.selectionCount();
	if (sz <= 1)
	    return mListView.getFocusedItem();

	final List selections = mListView.getFocusedItems();
	final DisplayableList result = new DisplayableList();

	result.addAll (selections);

	return result;
    }

    /**
     * The count is floored at 1, so zero or one selected both give 1; the focused item counts as a
     * selection of one.
     */
    final int selectionCount() {
	final int sz = mListView.selectionCount();
	return (sz <= 1) ? 1 : sz;
    }

    /**
     * The index is into the list view's current list, which is mFilteredList during a search;
     * jumpToFocusedItem maps it back to the source list.
     */
    int selectionIndex() {

	// Get index of currently focused item:
	//
	return mListView.getFocus();
    }

    /**
     * Titlebar focus stands for the whole source list, so a source with two or more entries counts
     * as multiple. The progress pane always stands for one track.
     */
    final boolean selectionIsMultiple() {

	if (mListView.isFocused())
	    return mListView.selectionCount() > 1;
	else if (mPlayProgressPane.isFocused())
	    return false;
	else if (mTitlebar.isFocused())
	    return mSourceList.size() > 1;

	return false;
    }

    /**
     * Builds the centered title and the screen subtitle from the source list and mContext.
     * listsInView counts only entries that are themselves DisplayableLists, so a list of 12 artist
     * entries gives 12, while the songs title uses the plain entry count.
     */
    protected void updateTitlebar() {

	String titleText = "";
	String appSubTitle = "";

	final DisplayableList
	    l = sourceList(),
	    flat = new DisplayableList();
	l.flatten (flat);

	String.valueOf(l.size());
	int sz = l.size();
	int listcount = 0;

	for (int i = 0; i < sz; ++i)
	    if (l.get(i) instanceof DisplayableList)
		++listcount;

	String listsInView = String.valueOf (listcount);

	switch (mContext) {

	case BrowseContext.CONTEXT_SONGS:
	    if (l != null) {
		titleText = StringFormat.fromRsrc
		    (kString_BrowseTitledTracklist, l.title(),
		     String.valueOf(l.size()));
		appSubTitle = MediaPlayer.instance().getString
		    (kString_BrowseAllSongsAppSubtitle);
	    }
	    break;

	case BrowseContext.CONTEXT_ALBUMS:
	    appSubTitle = MediaPlayer.instance().getString
		(kString_BrowseAlbumsAppSubtitle);
	    String albumTitle = l.title();
	    // When the list's title equals the albums subtitle string, the title shows the count
	    // alone. Otherwise the artist format gets the list's title and the count.
	    if (appSubTitle.equals (albumTitle) )
		titleText = StringFormat.fromRsrc(kString_BrowseAlbumsTitle, listsInView);
	    else
		titleText = StringFormat.fromRsrc
		    (kString_BrowseArtist, albumTitle, listsInView);
	    break;

	case BrowseContext.CONTEXT_ARTISTS:
	    titleText = StringFormat.fromRsrc
		(kString_BrowseArtistsTitle, listsInView);
	    appSubTitle = MediaPlayer.instance().getString
		(kString_BrowseArtistsAppSubtitle);
	    break;

	case BrowseContext.CONTEXT_COMPOSERS:
	    titleText = StringFormat.fromRsrc
		(kString_BrowseComposers, listsInView);
	    appSubTitle = MediaPlayer.instance().getString
		(kString_BrowseComposersAppSubtitle);
	    break;

	case BrowseContext.CONTEXT_GENRES:
	    titleText = StringFormat.fromRsrc
		(kString_BrowseGenres, listsInView);
	    appSubTitle = MediaPlayer.instance().getString
		(kString_BrowseGenresAppSubtitle);
	    break;

	case BrowseContext.CONTEXT_PLAYLIST:
	    titleText = StringFormat.fromRsrc
		(kString_BrowsePlaylists, listsInView);
	    appSubTitle = MediaPlayer.instance().getString
		(kString_BrowsePlaylistsAppSubtitle);
	    break;

	case BrowseContext.CONTEXT_PLAYLIST_VIEW:
	    if (l != null) {
		titleText = StringFormat.fromRsrc
		    (kString_BrowseTitledTracklist, l.title(), l.subtitle());
		appSubTitle = l.title();
	    }
	    break;

	case BrowseContext.CONTEXT_QUEUE:
	    titleText = StringFormat.fromRsrc
		(kStr_MP_TabTextPlaylist, l.title(), l.subtitle());
	    appSubTitle = l.title();
	    break;

	default:
	    // Any context not handled above throws, before the titlebar is touched.
	    throw new RuntimeException ("Unrecognized what: " + mContext);
	}

	mTitlebar.setBrowseContext (mContext);

	// The text is sized to fit before it is centered, and the icon is placed afterwards, 2 to the
	// left of the text, so it follows the text's final position.
	mTitleText.setText        (titleText, 2);
	mTitleText.calcSizeToFit  (true);
	Layout.centerHorizontal   (mTitleText, mTitleBox);

	mHeaderIcon.setImage       (headerIcon());
	Layout.positionToLeft  (mHeaderIcon, mTitleText, 2);

	setSubTitle (appSubTitle);

	mTitlebar.invalidate();
	updatePill();
    }

    final void updatePill() {

	// Replaces both the window icon and the subtitle, so a subtitle set just before this call,
	// such as appSubTitle in updateTitlebar, does not remain.
	setIcon  (MediaPlayer.instance().getBitmap (-1005));
	setSubTitle (MediaPlayer.subtitleFromSettings());
    }

    // loaded lazily by the first constructor call
    private static Bitmap sBitmap_Artist_Icon;
    private static Bitmap sBitmap_Album_Icon;
    private static Bitmap sBitmap_Composer_Icon;
    private static Bitmap sBitmap_Genre_Icon;
    private static Bitmap sBitmap_Song_Icon;
    private static Bitmap sBitmap_Playlist_Icon;
    private static Bitmap sBitmap_Queue_Icon;

    /**
     * Both playlist contexts share one icon. Queue and songs load the same bitmap resource in the
     * constructor, and unlisted contexts throw.
     */
    private final Bitmap headerIcon() {

	switch (mContext) {

	case BrowseContext.CONTEXT_SONGS:
	    return sBitmap_Song_Icon;
	case BrowseContext.CONTEXT_ALBUMS:
	    return sBitmap_Album_Icon;
	case BrowseContext.CONTEXT_ARTISTS:
	    return sBitmap_Artist_Icon;
	case BrowseContext.CONTEXT_COMPOSERS:
	    return sBitmap_Composer_Icon;
	case BrowseContext.CONTEXT_GENRES:
	    return sBitmap_Genre_Icon;
	case BrowseContext.CONTEXT_PLAYLIST:
	case BrowseContext.CONTEXT_PLAYLIST_VIEW:
	    return sBitmap_Playlist_Icon;
	case BrowseContext.CONTEXT_QUEUE:
	    return sBitmap_Queue_Icon;
	default:
	    throw new RuntimeException ("Unrecognized what: " + mContext);
	}
    }

    /* ================================================================ *\

		   Library management buttons

    \* ================================================================ */

    protected void handleDiscardSelectionRequested() {

	// Fills in the confirmation alert for the current selection and shows it. Deletion happens
	// later in handleDiscardSelectionConfirmed, which receiveEvent runs on
	// kEvent_ConfirmDiscardSelection and which computes the selection again, so the selection must
	// not change while the alert is up.
	final MediaPlayer app = MediaPlayer.instance();
	final AlertWindow  alert =
	    app.getAlert (kAlert_DiscardSelection, this);
	final Object selection = selection();

	// Queue context: tracks are removed without confirmation.
	//
	if (mContext == BrowseContext.CONTEXT_QUEUE) {
	    app.removeTracksFromQueue (selection);
	    // The titlebar is rebuilt because the queue's title is made from the queue list.
	    updateTitlebar();
	    return;
	}

	// A single track is named in the confirmation message:
	//
	if (selection instanceof PlayableTrack)
	    alert.setMessageFormatText (((PlayableTrack) selection).title());
	else if (selection instanceof DisplayableList) {

	    DisplayableList
		list = (DisplayableList) selection,
		itemsToDelete;
	    // songCount starts as the number of direct entries, which albums and genres use as it is.
	    // Artists and composers replace it below with a flattened track count.
	    int songCount = list.size();
	    String songCountStr = String.valueOf (songCount);
	    String itemTitle = list.title();

	    switch (mContext) {

	    case BrowseContext.CONTEXT_SONGS:
		alert.setTitle
		    (app.getString (kStr_DiscardTitle_Tracks));
		alert.setMessage (StringFormat.fromRsrc
				  (kStr_DiscardText_Tracks, String.valueOf(songCount)));
		break;

	    case BrowseContext.CONTEXT_ALBUMS:
		alert.setTitle
		    (app.getString (kStr_DiscardTitle_Album));
		// Exactly one entry picks the singular text with the title alone; any other count uses the
		// plural text with the count and the title.
		if (songCount == 1)
		    alert.setMessage (StringFormat.fromRsrc
				      (kStr_DiscardText_Album_Singular,
				       itemTitle));
		else
		    alert.setMessage (StringFormat.fromRsrc
				      (kStr_DiscardText_Album,
				       songCountStr, itemTitle));
		break;

	    case BrowseContext.CONTEXT_ARTISTS:

		// Artists are counted by their flattened tracks,
		// therefore create a temporary list object for the
		// track count:
		//
		itemsToDelete = new DisplayableList();
		list.flatten (itemsToDelete);
		songCount = itemsToDelete.size();

		alert.setTitle
		    (app.getString (kStr_DiscardTitle_Artist));
		if (songCount == 1)
		    alert.setMessage (StringFormat.fromRsrc
				      (kStr_DiscardText_Artist_Singular,
				       itemTitle));
		else
		    alert.setMessage (StringFormat.fromRsrc
				      (kStr_DiscardText_Artist,
				       String.valueOf(songCount), itemTitle));
		break;

	    case BrowseContext.CONTEXT_COMPOSERS:

		// Like artists, composers are counted by their
		// flattened tracks:
		//
		itemsToDelete = new DisplayableList();
		list.flatten (itemsToDelete);
		songCount = itemsToDelete.size();

		alert.setTitle
		    (app.getString (kStr_DiscardTitle_Composer));
		if (songCount == 1)
		    alert.setMessage (StringFormat.fromRsrc
				      (171,
				       itemTitle));
		else
		    alert.setMessage (StringFormat.fromRsrc
				      (162,
				       String.valueOf(songCount), itemTitle));
		break;

	    case BrowseContext.CONTEXT_GENRES:
		alert.setTitle
		    (app.getString (kStr_DiscardTitle_Genre));
		if (songCount == 1)
		    alert.setMessage (StringFormat.fromRsrc
				      (kStr_DiscardText_Genre_Singular,
				       itemTitle));
		else
		    alert.setMessage (StringFormat.fromRsrc
				      (kStr_DiscardText_Genre,
				       songCountStr, itemTitle));
		break;
	    }
	}

	alert.show();
    }

    protected void handleDiscardSelectionConfirmed() {

	// Each element of a flattened list is cast to MusicFile, so the list must hold only
	// MusicFiles. The &= keeps the loop going after a failure, so every track is tried, and okay
	// ends false if any one of them failed.
	final Object target = selectionFlattened();
	if (target == null) return;
	boolean okay = true;

	if (target instanceof DisplayableList) {
	    DisplayableList songs = (DisplayableList) target;
	    for (int i = 0, count = songs.size(); i < count; ++i) {
		MusicFile track = (MusicFile) songs.get(i);
		okay &= deleteOneTrack (track);
	    }
	}
	else if (target instanceof MusicFile)
	    okay = deleteOneTrack ((MusicFile) target);

	if (! okay)
	    Monitor.print ("Deletion failed for at least one file; UI TODO");

	updateTitlebar();
	// The titlebar count is refreshed and the selection cleared, since selected entries may be
	// gone.
	mListView.clearSelection();
    }

    private final boolean deleteOneTrack (MusicFile track) {

	// Returns true both for a deleted track and for a playing one, which is skipped. After a
	// successful delete() the track is dropped from the library and from the queue; when delete()
	// fails nothing else changes and false is returned.
	final MediaPlayer app = MediaPlayer.instance();

	// Do not delete tracks that are currently playing:
	//
	if (track.isPlaying())
	    return true;
	else if (track.delete()) {
	    LibraryWorker.instance().removeFromLibrary (track);
	    app.removeTracksFromQueue (track);

	    return true;
	}

	return false;
    }

    private final void handleTrackInfoRequested() {

	Object target = null;

	// Only list view or progress pane focus counts here, not the titlebar. A multiple selection
	// yields a DisplayableList, so no detail view opens.
	if (mListView.isFocused())
	    target = listviewSelection();
	else if (mPlayProgressPane.isFocused())
	    target = MediaPlayer.instance().getPlayState().mMusicFile;

	if (target == null)
	    return;

	if (target instanceof MusicFileProxy)
	    target = ((MusicFileProxy)target).track();

	if (target instanceof MusicFile)
	    MediaPlayer.instance().showDetailView ((MusicFile) target);
    }

    /* ================================================================ *\

			  Playlist management

    \* ================================================================ */

    private final void handlePlaylistRenameRequested() {

	// Only a single focused Playlist can be renamed, and the dialog is given this screen as its
	// controller.
	final Object sel = listviewSelection();
	if (! (sel instanceof Playlist))
	    return;

	final Playlist pl = (Playlist) sel;
	PlaylistDialog dialog =
	    (PlaylistDialog) MediaPlayer.instance().getResources().
		getDialog (kDialog_RenamePlaylist);
	dialog.setController (this);
	dialog.setMessage    (StringFormat.fromRsrc
			      (kFmt_RenamePlaylistQuestion, pl.title()));
	dialog.show();
    }

    final void handlePlaylistRenameConfirmed (String humanTitle) {

	// Reads the list view selection again when the rename is confirmed, so focus must still be on
	// the same playlist.
	final Object sel = listviewSelection();
	if (! (sel instanceof Playlist))
	    return;

	final Playlist pl = (Playlist) sel;
	PlaylistController.instance().rename (pl, humanTitle);
    }

    private final void handleNewPlaylistRequested() {

	// Expects the flattened selection to be either a PlayableTrack or a DisplayableList. One item
	// shows the single-song text, and anything else shows the count, such as 14 for an album of 14
	// tracks.
	final MediaPlayer app = MediaPlayer.instance();
	final PlaylistDialog dialog = (PlaylistDialog)
	    app.getResources().getDialog (kDialog_CreatePlaylist);
	dialog.setController (this);
	final Object sel = selectionFlattened();

	final StaticTextBox message =
	    (StaticTextBox) dialog.getDescendantWithID (kPlaylistCreateQuestion);
	final int count = (sel instanceof PlayableTrack) ?
	    1 : ((DisplayableList) sel).size();
	if (count == 1)
	    message.setText (app.getString (kStr_PlaylistCreateFromSong));
	else
	    message.setText (StringFormat.fromRsrc
			     (kFmt_PlaylistCreateFromSongsPlural, String.valueOf (count)));

	dialog.show();
    }

    final void handleNewPlaylistCreate (String humanTitle) {

	// An existing title only shows the duplicate notice. Otherwise the selection is added with the
	// success alert suppressed, and the playlist is registered and confirmed only on a 0 result.
	// handleAddToPlaylist also returns 0 for a null or unsupported selection, so such a playlist
	// is registered with nothing added.
	boolean titleExists = PlaylistController.instance().playlistExists (humanTitle);

	if (titleExists)
	    MediaPlayer.instance().showConfirmation
		(StringFormat.fromRsrc (kAlertString_PlaylistDuplicate, humanTitle),
		 kBitmap_ConfIcon_PlaylistAddition);
	else {
	    final M3UPlaylist playlist = M3UPlaylist.newWithTitle (humanTitle);
	    int err = handleAddToPlaylist (playlist, false);
	    if (err == 0) {
		PlaylistController.instance().push (playlist);
		MediaPlayer.instance().showConfirmation
		    (StringFormat.fromRsrc
		     (kAlertString_PlaylistCreated, humanTitle),
		     kBitmap_ConfIcon_PlaylistAddition);
	    }
	}
    }

    private final void handleSaveQueueAsPlaylistRequested() {

	// Reuses the create dialog but rewires its action button to send kEvent_SaveQueueAsPlaylist to
	// the dialog, instead of the button's resource event.
	final MediaPlayer app = MediaPlayer.instance();

	PlaylistDialog dialog =
	    (PlaylistDialog) app.getResources().getDialog (kDialog_CreatePlaylist);
	dialog.setController      (this);
	dialog.setEventForControlWithID
	    (kDialogButton_PlaylistAction,
	     new Event (dialog, kEvent_SaveQueueAsPlaylist));
	dialog.show();
    }

    final void saveQueueAsPlaylist (String humanTitle) {

	// The whole playback list is flattened into the new playlist, whatever is selected. A non-zero
	// save result shows nothing here, and the playlist is not registered.
	boolean titleExists = PlaylistController.instance().playlistExists (humanTitle);

	if (titleExists)
	    MediaPlayer.instance().showConfirmation
		(StringFormat.fromRsrc (kAlertString_PlaylistDuplicate, humanTitle),
		 kBitmap_ConfIcon_PlaylistAddition);
	else {
	    M3UPlaylist playlist = M3UPlaylist.newWithTitle (humanTitle);

	    DisplayableList queue = new DisplayableList();
	    MediaPlayer.instance().mPlaybackList.flatten (queue);
	    playlist.addAll (queue);

	    if (playlist.save() == 0) {
		PlaylistController.instance().push (playlist);
		MediaPlayer.instance().showConfirmation
		    (StringFormat.fromRsrc
		     (kAlertString_PlaylistCreated, humanTitle),
		     kBitmap_ConfIcon_PlaylistAddition);
	    }
	}
    }

    private final int handleAddToPlaylist
	(Playlist pl, boolean showSuccessAlert) {

	// Returns the playlist's save result, which is 0 on success and also when there was nothing to
	// add. count is the whole source size when the titlebar is focused and the list view selection
	// count otherwise. It only decides between the single-name message and the counted one, so
	// three selected albums use the albums format with 3.
	Object sel = selectionFlattened();
	if (sel == null) return 0;

	final String alertTitle;
	int err = 0;

	// Reqs for count-sensitive confirmation:
	//
	int count = mTitlebar.isFocused() ?
	    sourceList().size() : selectionCount();

	if (sel instanceof MusicFileProxy)
	    sel = ((MusicFileProxy) sel).track();

	if (sel instanceof MusicFile) {
	    pl.add (sel);
	    alertTitle = StringFormat.fromRsrc
		    (kAlertString_PlaylistAddItem, ((MusicFile) sel).title(), pl.title());
	    err = pl.save();
	}
	else if (sel instanceof DisplayableList) {
	    pl.addAll ((DisplayableList) sel);
	    err = pl.save();

	    if (count == 1)
		alertTitle = StringFormat.fromRsrc
		    (kAlertString_PlaylistAddItem, ((DisplayableList) sel).title(), pl.title());
	    else
		alertTitle = makeAddingConfirmationString
		    (mContext, count, pl.title());
	}
	else
	    return 0;

	if (err == 0 && showSuccessAlert)
	    MediaPlayer.instance().showConfirmation
		(alertTitle, kBitmap_ConfIcon_PlaylistAddition);

	// Save code 1 sets the card-full message and 2 the unknown-error message. Any other non-zero
	// code shows the alert without setting a message here.
	if (err != 0) {
	     AlertWindow alert =
		 MediaPlayer.instance().getAlert
		    (kAlert_BadThingWarning, this);
	     switch (err) {
	     case 1:
		 alert.setMessage (MediaPlayer.instance().getString
				   (kStr_Alert_PlaylistSDCardFull));
		 break;

	     case 2:
		 alert.setMessage (MediaPlayer.instance().getString
				   (kStr_Alert_PlaylistUnknownError));
		 break;
	     default:
		break;
	     }
	     alert.show();
	}

	return err;
    }

    private final String makeAddingConfirmationString
	(int context, int count, String targetTitle) {
	// Picks a format by browse context and fills in the count and the target title, with songs and
	// queue sharing one format. Other contexts print a message and return null, which
	// queueSelection treats as no confirmation.
	int resourceNumber = -1;

	switch (context) {
	case BrowseContext.CONTEXT_SONGS:
	case BrowseContext.CONTEXT_QUEUE:
	    resourceNumber = 237;
	    break;
	case BrowseContext.CONTEXT_ALBUMS:
	    resourceNumber = 238;
	    break;
	case BrowseContext.CONTEXT_ARTISTS:
	    resourceNumber = 239;
	    break;
	case BrowseContext.CONTEXT_COMPOSERS:
	    resourceNumber = 240;
	    break;
	case BrowseContext.CONTEXT_GENRES:
	    resourceNumber = 241;
	    break;
	default:
	    Monitor.print ("Unexpected context type in " +
			   "makeAddingConfirmationString(): " + context);
	    return null;
	}

	return StringFormat.fromRsrc (resourceNumber, String.valueOf(count),
				      targetTitle);
    }

    /* ================================================================ *\

		   Play progress pane event handlers

    \* ================================================================ */

    void handlePlayStateChanged() {

	// Only the queue context rebuilds its title on play state changes. Every context refreshes the
	// progress pane from the current state and redraws.
	if (mContext == BrowseContext.CONTEXT_QUEUE)
	    updateTitlebar();

	updatePlayProgressView (null);
	invalidate();
    }

    /* ================================================================ *\

	     Other Event handlers (not from widgets/activities)

    \* ================================================================ */

    private final void handleItemSelected (DisplayableList list) {

	// Open the selected list in a subscreen that notifies this
	// screen when it is dismissed.
	//
	mSubscreen = factory (list, new Event (this, kEvent_OnBack));
	mSubscreen.show();
    }

    private final void updateLibraryIndexingStatus() {

	// While indexing, the indexing text takes the subtitle's place; otherwise the settings-derived
	// subtitle is restored.
	if (LibraryIndex.sMe.isLibraryUpdating())
	    setSubTitle (MediaPlayer.instance().getString
			 (kString_Subtitle_Indexing));
	else
	    updatePill();
    }

    private final void updatePlayProgressView (PlayState ps) {

	// A null state means the current one is read, as handlePlayStateChanged does. The pane is
	// hidden when stopped and shown otherwise, onPlayProgressPaneToggled runs only when visibility
	// actually flips, and the view itself is updated every time.
	if (ps == null)
	    ps = MediaPlayer.instance().getPlayState();

	if (ps.mState == MediaPlayer.kState_Stopped) {
	    if (mPlayProgressPane.isVisible()) {
		mPlayProgressPane.hide();
		onPlayProgressPaneToggled();
	    }
	}
	else if (! mPlayProgressPane.isVisible()) {
	    mPlayProgressPane.show();
	    onPlayProgressPaneToggled();
	}

	mPlayProgressView.update();
    }

    protected void onLibraryStateChange() {

	// Filters the refreshed source again; with empty search text this simply shows the source
	// list.
	updateTitlebar();
	buildDisplayList (true);
    }

    private final void onPlayProgressPaneToggled() {

	// Setting the same focus index again makes the list view re-check focus after the pane
	// changed; an empty list is skipped because it has no index to focus.
	if (mListView.isFocused() && mListView.getList().size() > 0)
	    mListView.setFocus (mListView.getFocus()); // emit focus check

	showOrHideHint();
	invalidate();
    }

    private final void showOrHideHint() {

	// The hint shows only when both the search container and the progress pane are hidden.
	if (mSearchContainer.isVisible() || mPlayProgressPane.isVisible())
	    mHintBox.hide();
	else
	    mHintBox.show();
    }

    /* ================================================================ *\

	    Methods invoked from action and context menu buttons

    \* ================================================================ */

    protected void queueSelection() {

	// Appends to the queue rather than replacing it. A single selection whose flattened list has a
	// title is named in the message. Otherwise, for two selected albums of 5 tracks each, the
	// context format gets the flattened size 10. The selection is cleared before the confirmation
	// shows.
	Object target = selectionFlattened();
	if (target == null) return;

	String alertTitle = null;

	if (target instanceof MusicFileProxy)
	    target = ((MusicFileProxy) target).track();

	if (target instanceof DisplayableList) {
	    final DisplayableList list = (DisplayableList) target;
	    MediaPlayer.instance().appendToPlayQueue (list);

	    if (! selectionIsMultiple() &&
		! StringUtils.isEmpty (list.title()))
		alertTitle = StringFormat.fromRsrc
		    (kAlertString_PlaylistAddItem, list.title(),
		     MediaPlayer.instance().getString
		     (kString_NowPlaying_Playlist_Name));
	    else
		alertTitle	= makeAddingConfirmationString
		    (mContext, list.size(),
		     MediaPlayer.instance().getString
		     (kString_NowPlaying_Playlist_Name));
	}
	else if (target instanceof MusicFile) {
	    MediaPlayer.instance().appendToPlayQueue ((MusicFile) target);
	    alertTitle = StringFormat.fromRsrc
		(kAlertString_PlaylistAddItem,
		 ((MusicFile) target).title(),
		 MediaPlayer.instance().getString (kString_NowPlaying_Playlist_Name));
	}

	mListView.clearSelection();
	invalidate();

	if (alertTitle != null)
	    MediaPlayer.instance().showConfirmation
		(alertTitle,
		 kBitmap_ConfIcon_Queued);
    }

    protected void playSelection() {

	// A list replaces the queue and starts at index 0, and a single track plays through playTrack;
	// a null selection does nothing.
	Object target = selectionFlattened();
	if (target == null) return;

	if (target instanceof MusicFileProxy)
	    target = ((MusicFileProxy) target).track();

	if (target instanceof DisplayableList)
	    MediaPlayer.instance().setPlayQueueAndPlay
		((DisplayableList) target, 0);
	else if (target instanceof MusicFile)
	    MediaPlayer.instance().playTrack ((MusicFile) target);

	mListView.clearSelection();
	invalidate();
    }

    private final void playContentsStartingWith (Object arg) {

	// Choosing the track already playing only toggles pause. Otherwise the displayed list, which
	// is the filtered one during a search, is flattened into a new queue with its title.
	MusicFile track = (arg instanceof MusicFileProxy) ?
	    ((MusicFileProxy) arg).track() : (MusicFile) arg;
	if (track == null) return;

	if (track.isPlaying()) {
	    MediaPlayer.instance().togglePlayPause();
	    return;
	}

	DisplayableList list = displayedList();
	DisplayableList result = new DisplayableList();
	result.setTitle (list.title());
	list.flatten (result);
	// For example, with a flattened list of A, a stub, B and C and C chosen, indexOf gives 3, one
	// stub comes before it, and playback starts at 2.
	int idx = result.indexOf (track);
	// The queue leaves out missing tracks (stubs), so the ones before the chosen track don't count.
	for (int i = idx - 1; i >= 0; i--)
	    if (result.get (i) instanceof MusicFileStub) idx--;

	MediaPlayer.instance().setPlayQueueAndPlay (result, idx);
	mListView.clearSelection();
	invalidate();
    }

    private final void jumpToFocusedItem (MusicFileProxy track) {

	// Only the queue context plays by position. During a search the focused index belongs to
	// mFilteredList, so the focused object is looked up in the source list, where filtered index 0
	// may be queue index 7. A negative result plays nothing.
	if (mContext != BrowseContext.CONTEXT_QUEUE)
	    return;

	if (track.isPlaying()) {
	    // if playing immediately toggle:
	    MediaPlayer.instance().togglePlayPause();
	    return;
	}

	int idx = selectionIndex();

	if (mFilteredList != null) {
	    Object focus = mFilteredList.get (idx);
	    idx = mSourceList.indexOf (focus);
	}
	if (idx >= 0)
	    MediaPlayer.instance().playItemInCurrentPlaylist (idx);
    }

    private final void onTitleBarSelected() {

	// Selecting the titlebar plays everything: the queue from its first entry, or elsewhere the
	// displayed list flattened into a new queue from index 0. An empty or missing list only calls
	// Meta.play with a fixed code.
	if (mContext == BrowseContext.CONTEXT_QUEUE) {
	    MediaPlayer.instance().playItemInCurrentPlaylist (0);
	    return;
	}

	DisplayableList
	    list = displayedList(),
	    result;

	if (list == null || list.size() == 0) {
	    Meta.play (1879048194);
	    return;
	}
	else
	    (result = new DisplayableList()).setTitle (list.title());

	list.flatten (result);

	MediaPlayer.instance().setPlayQueueAndPlay (result, 0);
	invalidate();
    }

    /* ================================================================ *\

		 Search form; List Refinement subroutines

    \* ================================================================ */

    void onSearchTextChanged() {
	// Each text change restarts the 200 ms timer, so the filter is rebuilt once, through the
	// TimerContext case of receiveEvent, after typing pauses.
	mTypedownRefineTimer.resetDelay (kTypedownRefinePauseMsec);
    }

    private final void hideSearchBox() {

	// The focused item is read before the full list comes back, so the same object stays focused
	// in the source list. The text is cleared, and the titlebar accepts focus again.
	final Object selection = mListView.getFocusedItem();
	mFilteredList = null;
	mSearchContainer.hide();
	mSearchBox.setText ("");
	mTitleBox.show();
	mTitlebar.setAcceptFocus (true);
	mListView.setDisplayList (mSourceList);
	mListView.setFocusedItem (selection);
	showOrHideHint();
    }

    private final void showSearchBox() {

	// Only swaps visibility and titlebar focus; filtering waits for text. With the titlebar unable
	// to take focus, selection() cannot fall back to the whole source list while searching.
	mSearchContainer.show();
	mTitleBox.hide();
	mTitlebar.setAcceptFocus (false);
	showOrHideHint();
    }

    /**
     * Empty text drops the filter and focuses the previous item again. Otherwise each source entry
     * whose title or subtitle contains the text under the shared collator goes into a new list
     * that carries the source's context and title. The previous focus is kept if it survived the
     * filter; otherwise the first match is focused, and with no matches focus is left alone.
     */
    void buildDisplayList (boolean keepAndUpdateSelectedItem) {
	boolean foundPreviousItem = false;
	Object selection = mListView.getFocusedItem();

	final String text = mSearchBox.getText();
	boolean searchStringIsEmpty = StringUtils.isEmpty (text);

	if (searchStringIsEmpty) {
	    mFilteredList = null;
	    mListView.setDisplayList (mSourceList);
	    mListView.setFocusedItem (selection);
	    return;
	}

	final DisplayableList
	    source = mSourceList,
	    list   = new DisplayableList();
	list.mContext = source.mContext;
	list.setTitle (source.title());
	// The list view is given the new list before it is filled, and mFilteredList is assigned only
	// after the loop.
	mListView.setDisplayList (list);

	for (int i = 0, sz = source.size(); i < sz; ++i) {
	    final DisplayableObject item = (DisplayableObject) source.get(i);
	    final String title = item.title();
	    final String subtitle = item.subtitle();

	    if (sCollator.contains (title, text, kCollatorStrength) ||
		sCollator.contains (subtitle, text, kCollatorStrength)) {
		list.add (item);
		if (item.equals (selection))
		    foundPreviousItem = true;
	    }
	}

	mFilteredList = list;

	if (selection != null && foundPreviousItem)
	    mListView.setFocusedItem (selection);
	else if (list.size() > 0)
	    mListView.setFocus (0);
    }

    /* ================================================================ *\

	       Subscreen management and item management

    \* ================================================================ */

    void hideSubscreens() {

	// Closes the chain of opened subscreens from the deepest one up, clearing each reference. hide
	// is called directly, not handleBackButton, so no mOnBack event is sent along the way.
	if (mSubscreen != null) {
	    mSubscreen.hideSubscreens();
	    mSubscreen.hide();
	    mSubscreen = null;
	}
    }

    protected void beginMoving() {

	// Records where the focused item started, so handleCancelMove can put it back, and flags the
	// item as moving. With no focus, move mode is not entered.
	final int idx = selectionIndex();
	if (idx < 0) return;
	mSourceIndex  = idx;

	final Object selection = mListView.getFocusedItem();
	if (selection instanceof DisplayableObject)
	    ((DisplayableObject) selection).setIsMoving (true);
	mMovingMode = true;
	invalidate();
    }

    protected void handleMoveItem (int amount) {

	// Shifts the focused item within the source list, and focus follows only when moveItem reports
	// success: index 4 with amount -1 ends at 3. queueReordered is called in both cases.
	final int idx = selectionIndex();
	if (idx < 0) return;

	final DisplayableList songs = sourceList();
	if (songs.moveItem (idx, amount))
	    mListView.setFocus (idx + amount);
	MediaPlayer.instance().queueReordered();
	invalidate();
    }

    protected void handleCommitMove() {

	// A Playlist source is saved and shows either a confirmation or the warning alert. In the
	// queue, the player is told of the move from mSourceIndex to the current index. In every case
	// the item's moving flag and move mode are cleared.
	final DisplayableList source = sourceList();

	if (source instanceof Playlist) {
	    if (((Playlist)source).save() == 0) {
		String text = StringFormat.fromRsrc (kAlertString_PlaylistSaved,
						     sourceList().title());
		MediaPlayer.instance().showConfirmation
		    (text, kBitmap_ConfIcon_PlaylistAddition);
	    }
	    else
		MediaPlayer.instance().getAlert (kAlert_BadThingWarning, this).show();
	}
	else if (mContext == BrowseContext.CONTEXT_QUEUE) {
	    final int idx = selectionIndex();
	    MediaPlayer.instance().moveTrack (mSourceIndex, idx);
	}

	final Object selection = mListView.getFocusedItem();
	if (selection instanceof DisplayableObject)
	    ((DisplayableObject) selection).setIsMoving (false);
	mMovingMode  = false;
	mSourceIndex = -1;
    }

    protected void handleCancelMove() {

	final DisplayableList list = sourceList();
	final Object selection = mListView.getFocusedItem();

	// The item is taken out and put back at its starting index, so an item moved from 2 to 5
	// returns to 2. With no recorded start, nothing is reordered.
	if (mSourceIndex >= 0) {
	    list.remove (selection);
	    list.add (mSourceIndex, selection);
	    MediaPlayer.instance().queueReordered();
	}

	if (selection instanceof DisplayableObject)
	    ((DisplayableObject)selection).setIsMoving (false);
	mListView.setFocus (mSourceIndex);	// emit focus change
	mMovingMode  = false;
	mSourceIndex = -1;
    }

    /* ================================================================ *\

	      Instance and static initializers and fields

    \* ================================================================ */

    void  initFields() {

	// Creates the search timer with the TimerContext type that receiveEvent maps to
	// buildDisplayList. The screen starts outside move mode with no recorded start index.
	mTypedownRefineTimer  = new Timer
	    (kTypedownRefinePauseMsec, false, this,
	     new TimerContext (kTC_TypedownRefineTimer));
	mMovingMode		  = false;
	mSourceIndex		  = -1;
    }

    // package protected for caller access
    ActiveMusicListView  mListView;
    /**
     * mSourceList is the list this screen browses; mFilteredList is the search result, which is
     * null when no search text applies.
     */
    protected DisplayableList
	mSourceList,
	mFilteredList;
    /**
     * The screen opened from this one; it is null when none is open or once its back event has
     * come in.
     */
    MusicListController	 mSubscreen;
    /**
     * Event sent when this screen is backed out of; factory sets it.
     */
    protected Event mOnBack;
    /**
     * BrowseContext copied from the source list in setSourceList; menus, titles, icons and actions
     * all switch on it.
     */
    int			mContext;

    protected PlayProgressViewFrame mPlayProgressPane;
    protected PlayProgressView	    mPlayProgressView;
    protected BrowseTitlebar	    mTitlebar;
    protected Container		    mSearchContainer;
    ThinFrameTextField		    mSearchBox;
    protected Container		    mTitleBox;
    protected StaticText	    mTitleText;
    protected ImageView		    mHeaderIcon;
    protected Container		    mHintBox;
    protected StaticTextBox	    mHintText;

    /**
     * Set when a hold on widget -2 queued the selection, so the following release is ignored.
     */
    private boolean		    mButtonHoldHandled;
    /**
     * Set on a -3 press while the focused list view holds a multiple selection; the next
     * handleBackButton then only clears it.
     */
    private boolean		    mListViewHandlingBack;

    Timer				mTypedownRefineTimer;
    /**
     * Collator shared by all screens for search matching, created by the first constructor from
     * the device locale.
     */
    static DangerCollator		sCollator;
    static final int			kCollatorStrength =
	Collator.PRIMARY		| Collator.IDENTICAL;
    /**
     * TimerContext types that receiveEvent tells apart when a timer event arrives.
     */
    static final int			kTC_ScreenUpdateTimer =	  1;
    static final int			kTC_TypedownRefineTimer = 2;
    /**
     * Pause after the last search keystroke before the list is filtered, used both to create the
     * timer and to restart it.
     */
    static final int			kTypedownRefinePauseMsec = 200;

    protected boolean    mMovingMode;   // are we currently move transforming a list item
    private   int	    mSourceIndex;  // index for prev loc. of moveable object

    public MusicListController() {
	// initFields runs first. The static collator and bitmaps are loaded once, and a null artist
	// icon stands for the whole set, so all seven bitmaps are fetched together on first
	// construction.
	initFields();

	if (sCollator == null)
	    sCollator = (DangerCollator) DangerCollator.getInstance
		(Settings.getLocale(), false);

	if (sBitmap_Artist_Icon == null) {
	    MediaPlayer app = MediaPlayer.instance();
	    sBitmap_Artist_Icon = app.getBitmap (kBitmap_Icon_Artist);
	    sBitmap_Album_Icon = app.getBitmap (kBitmap_Icon_Album);
	    sBitmap_Composer_Icon = app.getBitmap (kBitmap_Icon_Composer);
	    sBitmap_Genre_Icon = app.getBitmap (kBitmap_Icon_Genre);
	    sBitmap_Song_Icon = app.getBitmap (kBitmap_Icon_SongLevel);
	    sBitmap_Playlist_Icon = app.getBitmap (kBitmap_Icon_Playlist);
	    sBitmap_Queue_Icon = app.getBitmap (kBitmap_Icon_SongLevel);
	}
    }
}
