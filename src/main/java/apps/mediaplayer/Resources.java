/*
 * Holds the integer identifiers by which the media player names its resources: strings, formats,
 * alerts, bitmaps, menus, screens, dialogs, menu items and the views inside its layouts. Code
 * passes them to calls such as getString, getAlert, addFromResource and getItemWithID, so each
 * number must match the ID of the matching entry in the resource data. Interface members are
 * implicitly public, static and final, so any code in the package can use them as compile-time
 * constants. Values repeat between groups, and a number picks out an item only within the menu,
 * view or dialog it is looked up in.
 */
package apps.mediaplayer;

public interface Resources
{
    /**
     * Unlike the k-prefixed names below, these five are upper case, but they are plain int IDs
     * used in the same way.
     */
    int ID_APPS_FLAGS = 1;
    int ID_SPLASH_SCREEN_NO_TITLE = 7;
    int STRINGS_ID3_GENRE_NAMES = 3;
    int STRINGS_SORT_IGNORE = 6;
    int STRING_GENRE_UNKNOWN = 2;
    /**
     * Loop and shuffle alert strings come one per mode (LoopAll, LoopOne and LoopOff; ShuffleOn
     * and ShuffleOff), so code that picks a message by mode needs a branch for each.
     */
    int kAlertString_LoopAll = 244;
    int kAlertString_LoopOff = 246;
    int kAlertString_LoopOne = 245;
    /**
     * The PlaylistAdd strings give one message per kind of thing added: a single item, or albums,
     * artists, composers, genres or tracks.
     */
    int kAlertString_PlaylistAddAlbums = 238;
    int kAlertString_PlaylistAddArtists = 239;
    int kAlertString_PlaylistAddComposers = 240;
    int kAlertString_PlaylistAddGenres = 241;
    int kAlertString_PlaylistAddItem = 236;
    int kAlertString_PlaylistAddTracks = 237;
    int kAlertString_PlaylistCreated = 71;
    int kAlertString_PlaylistDuplicate = 104;
    int kAlertString_PlaylistSaved = 42;
    /**
     * Queue count text is split into singular and plural IDs, and callers choose by count, the
     * same way the controller chooses between its singular and plural menu titles.
     */
    int kAlertString_QueueCountPlural = 234;
    int kAlertString_QueueCountSingular = 235;
    int kAlertString_ShuffleOff = 243;
    int kAlertString_ShuffleOn = 242;
    int kAlert_BadThingWarning = 258;
    /**
     * The controller fetches this alert with getAlert before a discard and replaces its title and
     * message for each selection before showing it.
     */
    int kAlert_DiscardSelection = 161;
    int kAlert_UnsupportedFileTypes = 25;
    int kBitMap_MenuIcon_FF = 85;
    int kBitMap_MenuIcon_Player = 118;
    int kBitMap_MenuIcon_RR = 119;
    int kBitMap_MenuIcon_equalizer = 120;
    int kBitMap_MenuIcon_loop = 122;
    /**
     * The loop and loop_1 icons are separate images, one for each repeat mode.
     */
    int kBitMap_MenuIcon_loop_1 = 121;
    int kBitMap_MenuIcon_pause = 123;
    int kBitMap_MenuIcon_play = 124;
    int kBitMap_MenuIcon_playlists = 125;
    int kBitMap_MenuIcon_shuffle = 126;
    int kBitmap_AlbumArtPlaceholder = 157;
    int kBitmap_Arrow_Left = 153;
    int kBitmap_Arrow_Right = 155;
    /**
     * BrowseBorder and BrowseHeader hold one image per list kind (album, artist, genre, playlist,
     * queue and song), plus a Focused header.
     */
    int kBitmap_BrowseBorder_Album = 47;
    int kBitmap_BrowseBorder_Artist = 44;
    int kBitmap_BrowseBorder_Genre = 49;
    int kBitmap_BrowseBorder_Playlist = 142;
    int kBitmap_BrowseBorder_Queue = 203;
    int kBitmap_BrowseBorder_Song = 51;
    int kBitmap_BrowseHeader_Album = 45;
    int kBitmap_BrowseHeader_Artist = 28;
    int kBitmap_BrowseHeader_Focused = 52;
    int kBitmap_BrowseHeader_Genre = 48;
    int kBitmap_BrowseHeader_Playlist = 141;
    int kBitmap_BrowseHeader_Queue = 170;
    int kBitmap_BrowseHeader_Song = 50;
    /**
     * The progress frame comes in four variants, one for each mix of focused and paused, so
     * choosing one needs both states.
     */
    int kBitmap_Browse_Progress_Frame = 60;
    int kBitmap_Browse_Progress_Frame_Focused = 61;
    int kBitmap_Browse_Progress_Frame_Focused_Paused = 140;
    int kBitmap_Browse_Progress_Frame_Paused = 139;
    /**
     * ConfIcon images come one per kind of confirmation: now playing, playlist addition, queued,
     * repeat all, repeat one and shuffle.
     */
    int kBitmap_ConfIcon_NowPlaying = 108;
    int kBitmap_ConfIcon_PlaylistAddition = 107;
    int kBitmap_ConfIcon_Queued = 105;
    int kBitmap_ConfIcon_RepeatAll = 116;
    int kBitmap_ConfIcon_RepeatOne = 115;
    int kBitmap_ConfIcon_Shuffle = 169;
    int kBitmap_ConfirmationBackground = 20;
    int kBitmap_DottedOutline = 62;
    int kBitmap_Icon_Album = 53;
    int kBitmap_Icon_Artist = 54;
    int kBitmap_Icon_Composer = 55;
    int kBitmap_Icon_CurrentlyPlaying = 175;
    int kBitmap_Icon_Genre = 56;
    int kBitmap_Icon_MultiAlbums = 57;
    int kBitmap_Icon_Playlist = 58;
    int kBitmap_Icon_Queued = 226;
    int kBitmap_Icon_SongLevel = 59;
    /**
     * Most MP_ bitmaps come in plain and _focused pairs, so a control swaps images by its focus
     * state. The queue scroller and the indicators have no focused variant.
     */
    int kBitmap_MP_Indicator_Loop = 137;
    int kBitmap_MP_Indicator_Loop1 = 133;
    int kBitmap_MP_Indicator_Shuffle = 138;
    int kBitmap_MP_controller = 265;
    int kBitmap_MP_controller_focused = 267;
    int kBitmap_MP_next = 271;
    int kBitmap_MP_next_focused = 272;
    int kBitmap_MP_pause = 273;
    int kBitmap_MP_pause_focused = 274;
    int kBitmap_MP_play = 275;
    int kBitmap_MP_play_focused = 276;
    int kBitmap_MP_prev = 277;
    int kBitmap_MP_prev_focused = 278;
    int kBitmap_MP_queue_scroller = 279;
    int kBitmap_MP_scrubber = 280;
    int kBitmap_MP_scrubber_focused = 281;
    int kBitmap_MP_showqueue = 282;
    int kBitmap_MP_showqueue_focused = 283;
    /**
     * Progress bar images come in three pieces, left, slice and right, and each piece has a paused
     * counterpart.
     */
    int kBitmap_ProgressBar_Left = 143;
    int kBitmap_ProgressBar_Paused_Left = 150;
    int kBitmap_ProgressBar_Paused_Right = 152;
    int kBitmap_ProgressBar_Paused_Slice = 151;
    int kBitmap_ProgressBar_Right = 149;
    int kBitmap_ProgressBar_Slice = 148;
    int kConfirmationAlert = 247;
    int kDetailView_AlbumArtSize = 262;
    int kDetailView_Title_Details = 178;
    int kDetailView_Title_NowPlaying = 177;
    int kDialog_CreatePlaylist = 132;
    int kDialog_MiniPlayer = 29;
    int kDialog_RenamePlaylist = 261;
    int kFmt_MP_TabSongTitle = 131;
    int kFmt_MenuTitle_ResumeTitle = 189;
    int kFmt_PlaylistCreateFromSongsPlural = 263;
    int kFmt_RenamePlaylistQuestion = 260;
    int kFormat_TrackInfoArtistTitle = 32;
    int kFormat_TrackInfoArtistTitleAlbum = 31;
    int kFormat_TrackTooltip = 225;
    int kFormat_TrackTooltipTitleOnly = 227;
    int kInt_PlaylistName_MaxLength = 30;
    /**
     * kMenu_MainMenu_PlaylistListing is the resource the controller loads into its action menu
     * with addFromResource each time the menu is adjusted.
     */
    int kMenu_DetailMenu = 168;
    int kMenu_EditPlaylist = 255;
    int kMenu_MainMenu = 65;
    int kMenu_MainMenu_HomeScreen = 193;
    int kMenu_MainMenu_PlaylistListing = 259;
    int kMenu_MainMenu_Queue = 34;
    int kMenu_PlaylistMovingTrack = 43;
    int kMenu_PlaylistViewMenu = 147;
    int kMenu_Playlists = 106;
    int kMenu_Settings = 63;
    int kMenu_Sort = 192;
    int kMenu_View = 117;
    int kProgressBar_Height = 14;
    /**
     * Screen IDs for the home, detail and browse screens, with separate browse screens for the
     * playlist list and the playlist editor.
     */
    int kScreen_ActiveBrowse = 206;
    int kScreen_ActiveBrowse_PlaylistEditor = 41;
    int kScreen_ActiveBrowse_Playlists = 40;
    int kScreen_DetailView = 176;
    int kScreen_Home = 24;
    int kStrFmt_DV_TitlePlusLength = 232;
    int kStrFmt_DV_TrackNum = 187;
    int kStr_Alert_PlaylistSDCardFull = 256;
    int kStr_Alert_PlaylistUnknownError = 257;
    /**
     * Discard titles and texts exist for each kind of item. For a single Playlist the controller
     * uses kStr_DiscardTitle_Playlist with kStr_DiscardText_Playlist, and the _Playlists pair
     * otherwise. The naming differs between kinds: albums, artists and genres mark the one-item
     * text with _Singular, while playlists mark the many-item text with a trailing s.
     */
    int kStr_DiscardText_Album = 164;
    int kStr_DiscardText_Album_Singular = 172;
    int kStr_DiscardText_Artist = 162;
    int kStr_DiscardText_Artist_Singular = 171;
    int kStr_DiscardText_Genre = 166;
    int kStr_DiscardText_Genre_Singular = 173;
    int kStr_DiscardText_Playlist = 160;
    int kStr_DiscardText_Playlists = 36;
    int kStr_DiscardText_Tracks = 250;
    int kStr_DiscardTitle_Album = 163;
    int kStr_DiscardTitle_Artist = 158;
    int kStr_DiscardTitle_Composer = 167;
    int kStr_DiscardTitle_Genre = 165;
    int kStr_DiscardTitle_Playlist = 159;
    int kStr_DiscardTitle_Playlists = 35;
    int kStr_DiscardTitle_Tracks = 249;
    int kStr_Hint_PlayOrFilter = 254;
    int kStr_Hint_SDNotAvailable = 253;
    int kStr_Hint_ViewOrFilter = 37;
    int kStr_MP_IndexingCard = 27;
    int kStr_MP_NoSongsOnCard = 26;
    int kStr_MP_PlayHint = 252;
    int kStr_MP_SDNotAvailable = 251;
    int kStr_MP_TabText = 145;
    int kStr_MP_TabTextPlaylist = 223;
    int kStr_PlaylistCreateFromSong = 228;
    /**
     * Subtitle strings come one per mix of shuffle and repeat: repeat all, repeat track, shuffle,
     * and shuffle with either repeat mode.
     */
    int kStr_Subtitle_RepeatAll = 266;
    int kStr_Subtitle_RepeatTrack = 269;
    int kStr_Subtitle_Shuffle = 264;
    int kStr_Subtitle_ShuffleAndRepeatAll = 268;
    int kStr_Subtitle_ShuffleAndRepeatTrack = 270;
    int kString_Album_Unknown = 202;
    int kString_Artist_Unknown = 174;
    int kString_BrowseAlbumsAppSubtitle = 16;
    int kString_BrowseAlbumsInArtistTitle = 21;
    int kString_BrowseAlbumsTitle = 222;
    int kString_BrowseAllSongs = 10;
    int kString_BrowseAllSongsAppSubtitle = 17;
    int kString_BrowseArtist = 224;
    int kString_BrowseArtistsAppSubtitle = 15;
    int kString_BrowseArtistsTitle = 8;
    int kString_BrowseComposers = 13;
    int kString_BrowseComposersAppSubtitle = 19;
    int kString_BrowseGenres = 11;
    int kString_BrowseGenresAppSubtitle = 18;
    int kString_BrowsePlaylists = 134;
    int kString_BrowsePlaylistsAppSubtitle = 136;
    int kString_BrowseTitledTracklist = 146;
    int kString_ClearSearch = 38;
    /**
     * EmptyList strings give one message per list kind, for a list with no entries.
     */
    int kString_EmptyList_Albums = 217;
    int kString_EmptyList_Artists = 218;
    int kString_EmptyList_Composers = 219;
    int kString_EmptyList_Genres = 220;
    int kString_EmptyList_Playlists = 221;
    int kString_EmptyList_Songs = 216;
    int kString_HomeAlbumsTitle = 68;
    int kString_HomeArtistsTitle = 67;
    int kString_HomeComposersTitle = 70;
    int kString_HomeGenresTitle = 69;
    int kString_HomePlaylistsTitle = 135;
    int kString_HomeQueueTitle = 144;
    int kString_HomeQueueTitlePaused = 39;
    int kString_HomeSongsTitle = 66;
    /**
     * List subtitle counts come in singular and plural pairs per kind. For songs the plural is 23
     * and the singular is 207, so a pair's numbers are not adjacent and each must be looked up by
     * name.
     */
    int kString_ListSubtitleCountAlbum = 209;
    int kString_ListSubtitleCountAlbums = 208;
    int kString_ListSubtitleCountArtist = 211;
    int kString_ListSubtitleCountArtists = 210;
    int kString_ListSubtitleCountComposer = 213;
    int kString_ListSubtitleCountComposers = 212;
    int kString_ListSubtitleCountGenre = 215;
    int kString_ListSubtitleCountGenres = 214;
    int kString_ListSubtitleCountSong = 207;
    int kString_ListSubtitleCountSongs = 23;
    /**
     * Menu titles exist for each action (Add, Discard, Play, Queue) and each item kind, each with
     * a _Plural variant. The controller switches between the Playlist singular and plural titles
     * on selectionIsMultiple().
     */
    int kString_MenuTitle_Add_Album = 80;
    int kString_MenuTitle_Add_Album_Plural = 83;
    int kString_MenuTitle_Add_Artist = 74;
    int kString_MenuTitle_Add_Artist_Plural = 77;
    int kString_MenuTitle_Add_Composer = 98;
    int kString_MenuTitle_Add_Composer_Plural = 101;
    int kString_MenuTitle_Add_Genre = 92;
    int kString_MenuTitle_Add_Genre_Plural = 95;
    int kString_MenuTitle_Add_Playlist = 91;
    int kString_MenuTitle_Add_Playlist_Plural = 100;
    int kString_MenuTitle_Add_Track = 86;
    int kString_MenuTitle_Add_Track_Plural = 89;
    int kString_MenuTitle_Discard_Album = 81;
    int kString_MenuTitle_Discard_Album_Plural = 84;
    int kString_MenuTitle_Discard_Artist = 75;
    int kString_MenuTitle_Discard_Artist_Plural = 78;
    int kString_MenuTitle_Discard_Composer = 99;
    int kString_MenuTitle_Discard_Composer_Plural = 102;
    int kString_MenuTitle_Discard_Genre = 93;
    int kString_MenuTitle_Discard_Genre_Plural = 96;
    int kString_MenuTitle_Discard_Playlist = 94;
    int kString_MenuTitle_Discard_Playlist_Plural = 103;
    int kString_MenuTitle_Discard_Track = 87;
    int kString_MenuTitle_Discard_Track_Plural = 90;
    int kString_MenuTitle_Play = 64;
    int kString_MenuTitle_Play_Album = 194;
    int kString_MenuTitle_Play_Album_Plural = 195;
    int kString_MenuTitle_Play_Artist = 198;
    int kString_MenuTitle_Play_Artist_Plural = 199;
    int kString_MenuTitle_Play_Composer = 200;
    int kString_MenuTitle_Play_Composer_Plural = 201;
    int kString_MenuTitle_Play_Genre = 196;
    int kString_MenuTitle_Play_Genre_Plural = 197;
    int kString_MenuTitle_Play_Playlist = 204;
    int kString_MenuTitle_Play_Playlist_Plural = 205;
    int kString_MenuTitle_Play_Track = 190;
    int kString_MenuTitle_Play_Track_Plural = 191;
    int kString_MenuTitle_Queue_Album = 79;
    int kString_MenuTitle_Queue_Album_Plural = 82;
    int kString_MenuTitle_Queue_Artist = 73;
    int kString_MenuTitle_Queue_Artist_Plural = 76;
    int kString_MenuTitle_Queue_Composer = 113;
    int kString_MenuTitle_Queue_Composer_Plural = 114;
    int kString_MenuTitle_Queue_Genre = 111;
    int kString_MenuTitle_Queue_Genre_Plural = 112;
    int kString_MenuTitle_Queue_Playlist = 88;
    int kString_MenuTitle_Queue_Playlist_Plural = 97;
    int kString_MenuTitle_Queue_Track = 109;
    int kString_MenuTitle_Queue_Track_Plural = 110;
    int kString_MenuTitle_Resume = 188;
    int kString_MenuTitle_UnQueueTrack = 233;
    int kString_MenuTitle_UnQueueTrack_Plural = 248;
    int kString_MissingPlaylistTrack = 33;
    int kString_MusicFolder = 127;
    int kString_NoPlaylists = 129;
    int kString_NowPlaying_Playlist_Name = 72;
    int kString_PlaylistFolder = 128;
    int kString_Subtitle_Indexing = 22;
    /**
     * From here the IDs name items within menus and views, and the numbering restarts in each
     * group. kMenuItem_Shuffle, kMenuItem_AlphaAsc, kMenuItem_SongInfo, kMenuItem_Resume and
     * kMenuItem_Rename all equal 1. A value means something only together with the Menu or view it
     * is searched in, as with getItemWithID.
     */
    int kMenuItem_Shuffle = 1;
    int kMenuItem_RepeatOff = 2;
    int kMenuItem_RepeatOneTrack = 3;
    int kMenuItem_RepeatAll = 4;
    /**
     * Sort items cover alphabetical and artist order, each ascending and descending, numbered 1 to
     * 4.
     */
    int kMenuItem_AlphaAsc = 1;
    int kMenuItem_AlphaDesc = 2;
    int kMenuItem_ArtistAsc = 3;
    int kMenuItem_ArtistDesc = 4;
    int kMenuItem_SongInfo = 1;
    /**
     * Transport and navigation items are numbered 1 to 8. kDivider_Navigation takes 5 in this run,
     * the same value as kMenuItem_PlaySelection below.
     */
    int kMenuItem_Resume = 1;
    int kMenuItem_Pause = 2;
    int kMenuItem_SkipBack = 3;
    int kMenuItem_SkipForward = 4;
    int kDivider_Navigation = 5;
    int kMenuItem_View = 6;
    int kMenuItem_Settings = 7;
    int kMenuItem_OpenController = 8;
    /**
     * These are the items the controller retitles or disables. kMenuItem_QueueSelection and
     * kMenuItem_SaveQueue are both 9, and kMenuItem_EditSubmenu and kMenuItem_AddToPlaylist are
     * both 10, so getItemWithID can tell a pair apart only when its two items sit in different
     * menus.
     */
    int kMenuItem_PlaySelection = 5;
    int kMenuItem_QueueSelection = 9;
    int kMenuItem_AddToPlaylist = 10;
    int kMenuItem_Discard = 11;
    int kMenuItem_Search = 12;
    int kMenuItem_SortSubmenu = 13;
    int kMenuItem_SaveQueue = 9;
    int kMenuItem_ClearQueue = 14;
    int kMenuItem_MoveItem = 15;
    /**
     * The controller looks up kMenuItem_Rename and kMenuItem_Discard in the Edit submenu reached
     * through kMenuItem_EditSubmenu, not in the top action menu. Rename's value therefore only has
     * to be distinct within that submenu.
     */
    int kMenuItem_Rename = 1;
    int kMenuItem_EditSubmenu = 10;
    int kMenuItem_RemoveFromPlaylist = 6;
    /**
     * The fifteen view IDs from here to kImageButton_QueueScroller cover 1 to 15 once each, though
     * some lack the kMiniPlayer_ prefix.
     */
    int kMiniPlayer_ForegroundImage = 1;
    int kMiniPlayer_ForegroundImage_ProgressFocused = 2;
    int kMiniPlayer_Scrub_Image = 3;
    int kMiniPlayer_NotifyWhenFocusedContainer = 5;
    int kImageButton_Play = 9;
    int kMiniPlayer_ProgressView = 4;
    int kMiniPlayer_ScrubTransportControls = 7;
    int kScrubHashView = 6;
    int kMiniPlayer_TransportButtonsContainer = 15;
    int kImageButton_Rewind = 8;
    int kImageButton_FF = 10;
    int kImageButton_QueueActivator = 11;
    int kMiniPlayer_LoopIndicator = 12;
    int kMiniPlayer_ShuffleIndicator = 13;
    int kImageButton_QueueScroller = 14;
    /**
     * The kBrowseView_ and kBrowse_ names give the progress pane, progress view, hint box and hint
     * text the same numbers 2, 1, 4 and 3, so either name yields the same ID. The kBrowseView_ set
     * goes on up to 12 for the title bar, search box and list view.
     */
    int kBrowseView_ProgressPane = 2;
    int kBrowseView_ProgressView = 1;
    int kBrowseView_HintBox = 4;
    int kBrowseView_HintText = 3;
    int kBrowseView_Titlebar = 11;
    int kBrowseView_TitleBox = 7;
    int kBrowseView_TitlebarText = 5;
    int kBrowseView_HeaderIcon = 6;
    int kBrowseView_SearchBox = 10;
    int kBrowseView_SearchText = 9;
    int kBrowseView_ListView = 12;
    int kBrowse_ProgressPane = 2;
    int kBrowse_ProgressView = 1;
    int kBrowse_HintBox = 4;
    int kBrowse_HintText = 3;
    int kSV_MainPane = 7;
    int kLV_Library = 5;
    /**
     * kPlaylistCreateQuestion, kPlaylistNameField and kDialogButton_PlaylistAction are 1, 3 and 4.
     * kAlertButton_DiscardSelection is also 1, so it is told apart from the first only by the
     * dialog or alert it is looked up in.
     */
    int kPlaylistCreateQuestion = 1;
    int kPlaylistNameField = 3;
    int kDialogButton_PlaylistAction = 4;
    int kAlertButton_DiscardSelection = 1;
    /**
     * Detail view items 1 to 8 take the same numbers as the main menu run from Resume to
     * OpenController. The exception is 5, which is ShowCurrent here and the navigation divider
     * there.
     */
    int kMenuItem_DV_Resume = 1;
    int kMenuItem_DV_Pause = 2;
    int kMenuItem_DV_SkipBack = 3;
    int kMenuItem_DV_SkipForward = 4;
    int kMenuItem_DV_ShowCurrent = 5;
    int kMenuItem_DV_View = 6;
    int kMenuItem_DV_Settings = 7;
    int kMenuItem_DV_OpenController = 8;
    /**
     * The detail view container is 19. Its fields take 1, 2 and then the even numbers 4 to 18, so
     * the odd numbers between them are unused in this group.
     */
    int kDetailView_DetailView = 19;
    int kDetailView_Track = 1;
    int kDetailView_AlbumArt = 2;
    int kDetailView_Year = 4;
    int kDetailView_Genre = 6;
    int kDetailView_Composer = 8;
    int kDetailView_Artist = 10;
    int kDetailView_Album = 12;
    int kDetailView_Filetype = 14;
    int kDetailView_Size = 16;
    int kDetailView_TrackNum = 18;
    /**
     * The icon and message views of the confirmation alert are numbered 1 and 2 in their own
     * space, apart from kConfirmationAlert itself.
     */
    int kConfirmationAlert_Icon = 1;
    int kConfirmationAlert_Message = 2;
}
