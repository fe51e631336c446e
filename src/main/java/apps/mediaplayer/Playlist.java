package apps.mediaplayer;

import java.util.ArrayList;

//
// --- Playlist ----
//
//	A collection of tracks, to be displayed in a list.
//

/**
 * Wrapper class for a collection of audio files.
 */

class Playlist extends PlayQueue
{
	// returns the music file at index i
	MusicFileProxy fetch(int i)
	{
		return (MusicFileProxy) get(i);
	}
	
	
	// renames the playlist
	boolean rename(String title)
	{
		setTitle(title);
		return true;
	}
	
	// saves the playlist; nothing to do here
	int save()
	{
		// Returns 0 and persists nothing. removeItem still calls it, so an overriding save runs
		// after every removal.
		return 0;
	}
	
	// deletes the playlist; nothing to do here
	boolean delete()
	{
		return true;
	}
	
	
	void removeItem(int i)
	{
		remove(i);
	    save();
	}

	//
	// --- Initializers
	//
	{
		// Runs after PlayQueue's initializer, replacing its value of 8.
		mContext = BrowseContext.CONTEXT_PLAYLIST_VIEW;
	}
	
	
	public Playlist()
	{
	}
	

	public Playlist(ArrayList l)
	{
		super(l);
	}
	
}
