/*
 * Defines the integer event codes that the media player's screens and menus exchange, each one
 * being the base value 0x8000 plus a fixed offset. Classes get the names by implementing the
 * interface, as MiniPlayer does, and compare an incoming event's type against them in their
 * receiveEvent switches. The offsets skip some numbers, so a new code must take an offset not
 * already listed to stay distinct from the others. A class can hide one of these names with its
 * own field of the same name, as MiniPlayer does with kEvent_PlayStateChanged, and then uses its
 * own value inside that class.
 */
package apps.mediaplayer;

public interface MediaPlayerEvents {
    
    /**
     * Base of the block: every other code here is this value plus a small offset, for example
     * 0x8000 + 14 = 32782 for the play button. Interface fields are implicitly public, static and
     * final, so the modifiers written here add nothing.
     */
    static final int EVENT_LIBRARY_ITEM_SELECTED = 0x8000;

    /** 
     * General events.
     */
    static final int kEvent_PlayStateChanged     = EVENT_LIBRARY_ITEM_SELECTED+1;
    /**
     * Codes must stay distinct because a single switch tests several of them, and two equal
     * constants used as case labels in one switch would not compile.
     */
    static final int kEvent_LibraryStateChange   = EVENT_LIBRARY_ITEM_SELECTED+2;
    static final int kEvent_BackToMainScreen     = EVENT_LIBRARY_ITEM_SELECTED+3;
    static final int kEvent_PlayProgress         = EVENT_LIBRARY_ITEM_SELECTED+5;
    static final int kEvent_QueueSelection       = EVENT_LIBRARY_ITEM_SELECTED+10;
    static final int kEvent_MenuRepeatAll        = EVENT_LIBRARY_ITEM_SELECTED+11;
    static final int kEvent_MenuRepeatOff        = EVENT_LIBRARY_ITEM_SELECTED+12;
    static final int kEvent_ButtonRewind         = EVENT_LIBRARY_ITEM_SELECTED+13;
    /**
     * The three transport buttons take consecutive offsets 13, 14 and 15, which MiniPlayer routes
     * to skip back, play/pause toggle and skip forward.
     */
    static final int kEvent_ButtonPlay           = EVENT_LIBRARY_ITEM_SELECTED+14;
    static final int kEvent_ButtonFF             = EVENT_LIBRARY_ITEM_SELECTED+15;
    static final int kEvent_MenuShuffle          = EVENT_LIBRARY_ITEM_SELECTED+17;
    static final int kEvent_MenuRepeatOneTrack   = EVENT_LIBRARY_ITEM_SELECTED+18;
    static final int kEvent_BrowseTitlebarSelected    
                                                = EVENT_LIBRARY_ITEM_SELECTED+19;
    static final int kEvent_MenuPlayPause        = EVENT_LIBRARY_ITEM_SELECTED+20;
    static final int kEvent_MenuForward          = EVENT_LIBRARY_ITEM_SELECTED+21;
    static final int kEvent_MenuBack             = EVENT_LIBRARY_ITEM_SELECTED+22;
    static final int kEvent_MenuSongInfo         = EVENT_LIBRARY_ITEM_SELECTED+23;
    static final int kEvent_MenuNewPlaylist      = EVENT_LIBRARY_ITEM_SELECTED+24;
    static final int kEvent_PlaylistChanged      = EVENT_LIBRARY_ITEM_SELECTED+27;
    static final int kEvent_MenuDiscardSelection = EVENT_LIBRARY_ITEM_SELECTED+28;
    static final int kEvent_ViewNowPlaying       = EVENT_LIBRARY_ITEM_SELECTED+29;
    static final int kEvent_ViewPlaylists        = EVENT_LIBRARY_ITEM_SELECTED+30;
    static final int kEvent_TriggerPlaylist      = EVENT_LIBRARY_ITEM_SELECTED+34;
    static final int kEvent_ActivateQueueScroller = EVENT_LIBRARY_ITEM_SELECTED+35;
    static final int kEvent_RenamePlaylistConfirmed 
                                                = EVENT_LIBRARY_ITEM_SELECTED+36;
    static final int kEvent_AddToPlaylist        = EVENT_LIBRARY_ITEM_SELECTED+37;
    /**
     * The playlist dialog's accept and cancel codes use a different prefix but draw on the same
     * numbering block as the event codes.
     */
    static final int kPlaylistDialog_Accept      = EVENT_LIBRARY_ITEM_SELECTED+38;
    static final int kPlaylistDialog_Cancel      = EVENT_LIBRARY_ITEM_SELECTED+39;
    static final int kEvent_TabSelected          = EVENT_LIBRARY_ITEM_SELECTED+40;
    static final int kEvent_CommitMove           = EVENT_LIBRARY_ITEM_SELECTED+42;
    static final int kEvent_PlaylistRemoveFrom   = EVENT_LIBRARY_ITEM_SELECTED+43;
    static final int kEvent_StreamCompletedNaturally
                                                 = EVENT_LIBRARY_ITEM_SELECTED+44;
    static final int kEvent_AlbumArtProcessed    = EVENT_LIBRARY_ITEM_SELECTED+45;
    static final int kEvent_MenuSaveQueue      = EVENT_LIBRARY_ITEM_SELECTED+46;
    static final int kEvent_ConfirmDiscardSelection
                                                 = EVENT_LIBRARY_ITEM_SELECTED+47;
    static final int kEvent_ShowCurrent         = EVENT_LIBRARY_ITEM_SELECTED+48;
    static final int kEvent_ShowSearch          = EVENT_LIBRARY_ITEM_SELECTED+49;
    static final int kEvent_PlaySelection       = EVENT_LIBRARY_ITEM_SELECTED+50;
    static final int kEvent_ShowMiniPlayer      = EVENT_LIBRARY_ITEM_SELECTED+51;

    /**
     * The four sort codes pair each sort type with an order, matching the two sort types and two
     * sort orders in MediaPlayerSettings.
     */
    static final int kEvent_SortAlphaAsc        = EVENT_LIBRARY_ITEM_SELECTED+52;
    static final int kEvent_SortAlphaDesc       = EVENT_LIBRARY_ITEM_SELECTED+53;
    static final int kEvent_SortArtistAsc       = EVENT_LIBRARY_ITEM_SELECTED+54;
    static final int kEvent_SortArtistDesc      = EVENT_LIBRARY_ITEM_SELECTED+55;
    static final int kEvent_ItemSelected        = EVENT_LIBRARY_ITEM_SELECTED+56;
    static final int kEvent_OnBack              = EVENT_LIBRARY_ITEM_SELECTED+57;
    static final int kEvent_MenuClearQueue      = EVENT_LIBRARY_ITEM_SELECTED+58;
    static final int kEvent_SaveQueueAsPlaylist = EVENT_LIBRARY_ITEM_SELECTED+59;
    static final int kEvent_RenamePlaylist      = EVENT_LIBRARY_ITEM_SELECTED+60;

    /**
     * Offsets 61 and 62 are the highest in use, so the codes here run from 0x8001 up to 0x803E.
     */
    static final int kEvent_CancelMove   	    = EVENT_LIBRARY_ITEM_SELECTED+61;
    static final int kEvent_BeginMoving   	    = EVENT_LIBRARY_ITEM_SELECTED+62;
}
