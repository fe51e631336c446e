package apps.mediaplayer;

/**
 * Marks the media player's classes that share its constants. The constants themselves are in
 * Resources, MediaPlayerEvents and BrowseContext; this interface adds none.
 */
interface MPConstants {
}
