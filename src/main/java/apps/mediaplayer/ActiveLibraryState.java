/*
 * Holds one shared music library, built by an import pass and then browsed as five trees: all
 * songs, and songs grouped by artist, album, composer and genre. startImport creates an Importer,
 * add feeds each track to its five root ImportContainers, and endImport turns each container into
 * a DisplayableList tree. Calls must come in that order, since add does nothing outside the
 * importing state and endImport reads the importer. After import, remove prunes a track from every
 * tree and the queue, updateSort re-sorts leaf track lists, and count reports sizes per browse
 * context.
 */
package apps.mediaplayer;

import danger.text.Collator;
import danger.text.DangerCollator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

/** Contains data that persists between active music lists in the browser. */
public class ActiveLibraryState implements MediaPlayerEvents, BrowseContext {
    /**
     * Created lazily by instance() and dropped by destroy(), so the next instance() starts over
     * uninitialized with no libraries.
     */
    private static ActiveLibraryState sInstance;

    static ActiveLibraryState instance() {
        if (sInstance == null) {
            sInstance = new ActiveLibraryState();
        }
        return sInstance;
    }

    static void destroy() {
        sInstance = null;
    }

    final DisplayableList trackLibrary() {
        return mTrackLibrary;
    }

    /**
     * Returns 0 before the first endImport, while the track library is still null.
     */
    final int librarySize() {
        if (mTrackLibrary == null) {
            return 0;
        }
        return mTrackLibrary.size();
    }

    /** Prepare for import.  Tracks added while importing are
     * collected by the importer until endImport() is called.
     */
    final void startImport() {
        // A fresh importer on each call, so a second startImport discards tracks gathered by an
        // unfinished earlier import.
        mImporter = new Importer();
        mState = kState_Importing;
    }

    /** Import is done.  Extract results from importer and populate our
     * display data.
     */
    final void endImport() {
        // Must follow startImport, since it reads the importer and then releases it. All five
        // trees are assigned together here, so they are either all null or all set, which clear()
        // relies on.
        mTrackLibrary = mImporter.mTracks.extract();
        // Only the top song list is tagged here; grouping lists get their context from
        // keyToContext during extract.
        mTrackLibrary.mContext = CONTEXT_SONGS;
        mArtistLibrary = mImporter.mArtists.extract();
        mAlbumLibrary = mImporter.mAlbums.extract();
        mComposerLibrary = mImporter.mComposers.extract();
        mGenreLibrary = mImporter.mGenres.extract();
        mState = kState_Populated;
        mImporter = null;
    }

    /** Add track to the library.  Only adds if we're currently
     * importing.
     */
    final void add(MusicFile track) {
        // Tracks arriving in any other state are dropped, not held for a later import.
        if (mState == kState_Importing) {
            mImporter.add(track);
        }
    }

    void remove(MusicFile track) {
        Monitor.print("Removing " + track.title() + " from library");
        // Each tree is searched separately, because import put the track in the flat song list and
        // under one key in each grouping tree.
        descendAndRemove(mTrackLibrary, track);
        descendAndRemove(mArtistLibrary, track);
        descendAndRemove(mAlbumLibrary, track);
        descendAndRemove(mComposerLibrary, track);
        descendAndRemove(mGenreLibrary, track);

        // Also remove from the queue if present. The queue holds proxies of the track, so every
        // proxy of it goes.
        MediaPlayer.instance().removeTracksFromQueue(track);
    }

    private final boolean descendAndRemove(DisplayableList list,
                                           Object target) {
        // Returning early also keeps get(0) below from being called on an empty list.
        if (list.size() == 0) {
            return false;
        }
        // The first element decides the level: a list of MusicFiles is a leaf and the track is
        // removed directly, otherwise elements are treated as nested groups.
        if (list.get(0) instanceof MusicFile) {
            return list.remove(target);
        }

        boolean result = false;
        int ptr = 0;
        while(ptr < list.size()) {
            Object item = list.get(ptr);
            if (item instanceof DisplayableList) {
                DisplayableList sublist = (DisplayableList) item;
                boolean found = descendAndRemove(sublist, target);
                result |= found;
                // A group emptied by this removal is dropped, and ptr stays put because the next
                // element shifts into its slot. For example, removing an album's only track
                // removes the album, and if that empties the artist, the call one level up removes
                // the artist.
                if (found && sublist.size() == 0) {
                    list.remove(ptr);
                } else {
                    ++ptr;
                }
            }
        }
        return result;
    }

    /**
     * CONTEXT_TOP counts songs like CONTEXT_SONGS; playlist and queue sizes come from their
     * owners, and any other context, such as CONTEXT_PLAYLIST_VIEW, yields 0.
     */
    final int count(int context) {
        switch (context) {
          case CONTEXT_TOP:
            return mTrackLibrary.size();
          case CONTEXT_SONGS:
            return mTrackLibrary.size();
          case CONTEXT_ALBUMS:
            return mAlbumLibrary.size();
          case CONTEXT_ARTISTS:
            return mArtistLibrary.size();
          case CONTEXT_COMPOSERS:
            return mComposerLibrary.size();
          case CONTEXT_GENRES:
            return mGenreLibrary.size();
          case CONTEXT_PLAYLIST:
            return PlaylistController.instance().size();
          case CONTEXT_QUEUE:
            return MediaPlayer.instance().getCurrentPlaylist().size();
        }
        return 0;
    }

    final void clear() {
        // Lists are emptied in place and mState is left as it was.
        if (mTrackLibrary != null) {
            mTrackLibrary.clear();
            mArtistLibrary.clear();
            mAlbumLibrary.clear();
            mComposerLibrary.clear();
            mGenreLibrary.clear();
        }
    }

    final void updateSort() {
        descendAndSort(mTrackLibrary);
        descendAndSort(mArtistLibrary);
        descendAndSort(mAlbumLibrary);
        descendAndSort(mComposerLibrary);
        descendAndSort(mGenreLibrary);
    }

    /**
     * Only leaf DisplayableTrackLists are re-sorted, with a null comparator passed to their own
     * sort; group lists keep their order and are only descended into.
     */
    private final void descendAndSort(DisplayableList list) {
        if (list.size() == 0) {
            return;
        }

        if (list instanceof DisplayableTrackList) {
            ((DisplayableTrackList) list).sort(null);
            return;
        }

        int sz = list.size();
        for (int i = 0; i < sz; ++i) {
            Object item = list.get(i);
            if (item instanceof DisplayableList) {
                descendAndSort((DisplayableList) item);
            }
        }
    }

    private final void init() {
        mState = kState_Uninitialized;
    }

    private ActiveLibraryState() {
        init();
    }

    /**
     * One node of an import tree. mType holds this level's key kind in its low kKeyBits bits and
     * the kinds of deeper levels above them. A track-level node collects tracks in a list; any
     * other node maps key strings to child containers.
     */
    class ImportContainer {
        private int mType;
        private int mEnclosingType;
        private String mName;
        private TreeMap mMap;
        private ArrayList mTracks;

        private final String stringKey(MusicFile track) {
            switch (mType & kKeyMask) {
                case kKey_Track:
                    return track.sortTitle();
                case kKey_Artist:
                    return track.sortArtist();
                case kKey_Album:
                    return track.sortAlbum();
                case kKey_Composer:
                    return track.composer();
                case kKey_Genre:
                    return track.genre();
            }
            return "";
        }

        void add(MusicFile track) {
            if ((mType & kKeyMask) == kKey_Track) {
                mTracks.add(track);
                return;
            }

            String s = stringKey(track);
            // A track with an empty key at this level is left out of this grouping but still
            // appears in the other trees.
            if (s.equals("")) {
                return;
            }

            // The map is ordered by the shared collator, so keys it treats as equal share one
            // child, named after the first key seen.
            ImportContainer c = (ImportContainer) mMap.get(s);
            if (c == null) {
                // Add another import container of the right type.
                c = new ImportContainer(mType >> kKeyBits, s, mType & kKeyMask);
                mMap.put(s, c);
            }
            c.add(track);
        }

        DisplayableList extract() {
            if ((mType & kKeyMask) == kKey_Track) {
                DisplayableList pl = new DisplayableTrackList(mTracks);
                pl.setTitle(mName);
                // Tracks directly under an album are ordered with sAlbumTrackSorter; every other
                // track list, including the all-songs root, uses sTrackSorter.
                if (mEnclosingType == kKey_Album) {
                    pl.sort(sAlbumTrackSorter);
                } else {
                    pl.sort(sTrackSorter);
                }
                return pl;
            }

            DisplayableList result = new DisplayableList();
            result.mContext = keyToContext();
            result.setTitle(mName);
            TreeMap map = mMap;
            // Keys iterate in collator order, so group lists come out sorted by name.
            Iterator keys = map.keySet().iterator();
            while (keys.hasNext()) {
                Object key = keys.next();
                ImportContainer value = (ImportContainer) map.get(key);
                result.add(value.extract());
            }
            return result;
        }

        private final int keyToContext() {
            switch (mType & kKeyMask) {
                case kKey_Track:
                  return CONTEXT_SONGS;
                case kKey_Artist:
                  return CONTEXT_ARTISTS;
                case kKey_Album:
                  return CONTEXT_ALBUMS;
                case kKey_Composer:
                  return CONTEXT_COMPOSERS;
                case kKey_Genre:
                  return CONTEXT_GENRES;
            }
            // Bogus.
            return CONTEXT_TOP;
        }

        public ImportContainer(int key, String name, int enclosingKey) {
            mType = key;
            mEnclosingType = enclosingKey;
            // The first container creates the shared collator at primary strength, so keys
            // differing only below the primary level compare equal.
            if (sCollator == null) {
                sCollator = DangerCollator.getInstance();
                sCollator.setStrength(danger.text.Collator.PRIMARY);
            }
            if ((key & kKeyMask) == kKey_Track) {
                mTracks = new ArrayList();
            } else {
                mMap = new TreeMap(sCollator);
            }
            mName = name;
        }
    }

    /**
     * Runs one import: each track goes to five root containers, one per browse tree, each built
     * from a packed key describing its levels.
     */
    class Importer {
        ImportContainer mTracks;
        ImportContainer mArtists;
        ImportContainer mAlbums;
        ImportContainer mComposers;
        ImportContainer mGenres;

        private int kTracksKey;
        private int kArtistsKey;
        private int kAlbumsKey;
        private int kComposersKey;
        private int kGenresKey;

        final void add(MusicFile track) {
            mTracks.add(track);
            mArtists.add(track);
            mAlbums.add(track);
            mComposers.add(track);
            mGenres.add(track);
        }

        private final void init() {
            kTracksKey = kKey_Track;
            // Levels are packed innermost outward with the root kind in the low bits; with
            // kKeyBits 3 the artist key is ((1<<3|3)<<3)|2 = 90, read as artist, then album, then
            // track.
            kArtistsKey = (((kKey_Track << kKeyBits) | kKey_Album) << kKeyBits) | kKey_Artist;
            kAlbumsKey = (kKey_Track << kKeyBits) | kKey_Album;
            kComposersKey = (((kKey_Track << kKeyBits) | kKey_Album) << kKeyBits) | kKey_Composer;
            kGenresKey = (kKey_Track << kKeyBits) | kKey_Genre;
        }

        public Importer() {
            init();
            // Roots get enclosing kind 0, which matches no key kind, so the all-songs list sorts
            // with sTrackSorter.
            mTracks = new ImportContainer(kTracksKey, MediaPlayer.instance().getString(Resources.kString_BrowseAllSongsAppSubtitle), 0);
            mArtists = new ImportContainer(kArtistsKey, MediaPlayer.instance().getString(Resources.kString_BrowseArtistsAppSubtitle), 0);
            mAlbums = new ImportContainer(kAlbumsKey, MediaPlayer.instance().getString(Resources.kString_BrowseAlbumsAppSubtitle), 0);
            mComposers = new ImportContainer(kComposersKey, MediaPlayer.instance().getString(Resources.kString_BrowseComposersAppSubtitle), 0);
            mGenres = new ImportContainer(kGenresKey, MediaPlayer.instance().getString(Resources.kString_BrowseGenresAppSubtitle), 0);
        }
    }

    // Keys into the import map.  Each level is kKeyBits long;
    // nested levels are packed above the low bits.  They are
    // there to distinguish between types, not just depth.
    final static int kKey_Track = 1;
    final static int kKey_Artist = 2;
    final static int kKey_Album = 3;
    final static int kKey_Composer = 4;
    final static int kKey_Genre = 5;
    /**
     * Three bits hold values 0 to 7, enough for the five kinds; kKeyMask is 7.
     */
    final static int kKeyBits = 3;
    final static int kKeyMask = (1 << kKeyBits) - 1;

    // Import states.
    final static int kState_Uninitialized = 0;
    final static int kState_Importing = 1;
    final static int kState_Populated = 2;

    final static AlbumSorter sAlbumSorter = new AlbumSorter();
    final static AlbumTrackSorter sAlbumTrackSorter = new AlbumTrackSorter();
    final static TrackSorter sTrackSorter = new TrackSorter();

    static Collator sCollator;

    Importer mImporter;
    int mState;
    DisplayableList mTrackLibrary;
    DisplayableList mArtistLibrary;
    DisplayableList mAlbumLibrary;
    DisplayableList mComposerLibrary;
    DisplayableList mGenreLibrary;
}
