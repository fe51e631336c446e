package apps.mediaplayer;

import danger.util.StringUtils;

import java.io.File;

//
// ---- PlaylistController ----
//
//	This class maintains the list of playlists and knows the directory
//	where the playlist files are stored.
//

public class PlaylistController
	implements MediaPlayerEvents
{
    /**
     * Lock object that guards creating the singleton.
     */
    private static Object sInstanceLock = new Object();
    private static PlaylistController sInstance = null;
    private static String sStoragePath;
	
	// --- fields
    private DisplayableList mPlaylists;


    public static PlaylistController instance()
    {
		synchronized (sInstanceLock)
		{
		    if (sInstance == null)
		    {
				sInstance = new PlaylistController();
		    }
		}
		
		return sInstance;
    }
    

	/**
	 * Returns the path to the directory where playlist files are stored.
	 */
	 
	final static String storagePath()
	{
		// Resolved once and cached without locking; later changes to the resource string are not
		// seen.
		if (sStoragePath == null)
		{
			sStoragePath = Pathnames.join(LibraryWorker.BASE_PATH, LibraryWorker.MUSIC_DIRECTORY,
				MediaPlayer.instance().getString(Resources.kString_PlaylistFolder));
		}
		
		return sStoragePath;
	}

	
	/**
	 * Empty the list!
	 */
	 
	final void clear()
	{
		mPlaylists.clear();
	}
	
	
	/**
	 * Add a playlist and notify listeners that the playlist list has changed.
	 */
	 
	final void push(Playlist p)
	{
		// New playlists go to the front, so the newest shows first.
		mPlaylists.add(0, p);
		LibraryIndex.sMe.broadcastLibraryStateChange();
	}
	
	final void append(Playlist p)
	{
		mPlaylists.add(p);
		LibraryIndex.sMe.broadcastLibraryStateChange();
	}
	
	
	/**
	 * Returns the requested Playlist or null if index is out of range.
	 */
	 
	final Playlist get(int i)
	{
		Playlist p = null;
		// An out-of-range index returns null instead of throwing.
		if (i >= 0 && i < mPlaylists.size())
			p = (Playlist) mPlaylists.get(i);
		return p;
	}
	
	
	final int size()
	{
		return mPlaylists.size();
	}
	
	
	/**
	 * Does a playlist with this name already exist?
	 */
	 
	final boolean playlistExists(String name)
	{
		final int count = mPlaylists.size();
		for (int i=0; i<count; i++)
		{
			// Exact, case-sensitive match. This assumes every entry is a Playlist, since get()
			// casts.
			if (get(i).title().equals(name))
				return true;
		}
		
		return false;
	}
	
	
	final DisplayableList playlists()
	{
		return mPlaylists;
	}
	
	
	/**
	 * Delete the playlist and remove it from the internal list.
	 */

	final boolean deletePlaylist(Playlist pl)
	{
		// The playlist's own delete must succeed first. Listeners are notified only if it was
		// actually in the list.
		if (pl != null && pl.delete())
		{
			if (mPlaylists.remove(pl))
			{
				LibraryIndex.sMe.broadcastLibraryStateChange();
				return true;
			}
		}
		
		return false;
	}
	
	
	final boolean rename(Playlist pl, String name)
	{
		if (pl != null && !StringUtils.isEmpty(name))
			return pl.rename(name);
		else
			return false;
	}
	
	
	/**
	 * Create an M3U playlist for the given file and add it
	 * unless one for the same path is already there.
	 */
	 
	final void add(File file)
	{
		final int count = mPlaylists.size();
		for (int i=0; i<count; i++)
		{
			Object item = mPlaylists.get(i);
			if (item instanceof M3UPlaylist)
			{
				final M3UPlaylist p = (M3UPlaylist) item;
				// Duplicates are detected by absolute path, and only among M3U entries.
				if (p.mPath.getAbsolutePath().equals(file.getAbsolutePath()))
					return;	// found it, don't re-add
			}
		}
		
		M3UPlaylist m3u = M3UPlaylist.newForFile(file);
		if (m3u != null)
		{
			push(m3u);
			// Bit 8 of the debug level dumps each newly added playlist.
			if ((Monitor.sDebugLevel & 8) != 0)
				m3u.dump();
		}
	}
	
	
	/**
	 * Dump every playlist for debugging.
	 */
	 
	final void dump()
	{
		final int count = mPlaylists.size();
		for (int i=0; i<count; i++)
		{
			Playlist pl = (Playlist) mPlaylists.get(i);
			pl.dump();
		}
	}
	
	
	
	
    //
    // --- Initializers
    //
    
    private PlaylistController()
    {
		// Context 6 marks this as the list of playlists.
		mPlaylists = new DisplayableList();
		mPlaylists.mContext = BrowseContext.CONTEXT_PLAYLIST;
		mPlaylists.setTitle(MediaPlayer.instance().getString(Resources.kString_BrowsePlaylistsAppSubtitle));
    }
}
