package apps.mediaplayer;

/**
 * Stored in DisplayableList.mContext. The switches in views map these values to counts, colors and
 * bitmaps and throw on unmapped ones, so a new context needs a case in each switch.
 */
interface BrowseContext {
    /** Context for a DisplayableList of contexts. */
    static final int CONTEXT_TOP       = 0;
    /** A list of songs. */
    static final int CONTEXT_SONGS     = 1;
    /** A list of albums. */
    static final int CONTEXT_ALBUMS    = 2;
    static final int CONTEXT_ARTISTS   = 3;
    static final int CONTEXT_COMPOSERS = 4;
    static final int CONTEXT_GENRES    = 5;
    /** A list of playlists */
    static final int CONTEXT_PLAYLIST  = 6;
    /** The songs in a playlist. */
    static final int CONTEXT_PLAYLIST_VIEW = 7;
    static final int CONTEXT_QUEUE = 8;
}
