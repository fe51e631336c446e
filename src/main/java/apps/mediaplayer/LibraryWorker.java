package apps.mediaplayer;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.audio.Format;
import danger.system.Config;
import danger.system.Hardware;
import danger.ui.AlertWindow;
import danger.util.Queue;
import danger.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * This class is responsible for the threaded rebuilding of the
 * media card index. It accesses both the media card contents and
 * the cached library state.
 * 
 */
class LibraryWorker extends Listener implements Resources
{
	static LibraryWorker sMe;
	
	static final int EVENT_REBUILD_INDEX			  = 1;
	static final int EVENT_DEBUG_DUMP_INDEX_FILE	  = 2;
	static final int EVENT_LOAD_INDEX				  = 3;
	static final int EVENT_DEBUG_NULL_UPDATE		  = 4;
	static final int EVENT_DEBUG_EMPTY_UPDATE		  = 5;
	static final int EVENT_DEBUG_VERIFY_AND_RESCAN	  = 6;
	
	static final int WORKER_STATE_IDLE                     = 0;
	static final int WORKER_STATE_READING_INDEX            = 1;
	static final int WORKER_STATE_VERIFYING_INDEX          = 2;
	static final int WORKER_STATE_SCANNING_FILESYSTEM      = 3;
	static final int WORKER_STATE_REBUILDING_INDEX         = 4;

	static String workerStateToString(int ws)
	{
		switch (ws) {
		case WORKER_STATE_IDLE: return "WORKER_STATE_IDLE";
		case WORKER_STATE_READING_INDEX: return "WORKER_STATE_READING_INDEX";
		case WORKER_STATE_VERIFYING_INDEX: return "WORKER_STATE_VERIFYING_INDEX";
		case WORKER_STATE_SCANNING_FILESYSTEM: return "WORKER_STATE_SCANNING_FILESYSTEM";
		case WORKER_STATE_REBUILDING_INDEX: return "WORKER_STATE_REBUILDING_INDEX";
		}
		
		return "<unknown>";
	}
	
	static String BASE_PATH = null;
	
	static String MUSIC_DIRECTORY = "music";
	static final String kDCIM_Directory_Name = "DCIM";
	
	Thread mThread;
	
	/** our current state of the filesystem. for best performance, do not access except
	 * inside the worker thread.
	 */
	ActiveLibraryState mLibraryState;
	
	/**
	 * interface to the library worker thread
	 */
	
	/** singleton */
	static LibraryWorker instance()
	{
		if (sMe == null) {
			Dispatcher d = new Dispatcher();
			sMe = new LibraryWorker(d);
			// this is essential because we're feeding events to its thread
			d.setDefaultListener(sMe);
			// mThread is assigned before the thread starts, because ID3v1File compares the current
			// thread with it to decide whether to use the shared sniff buffer.
			sMe.mThread = new Thread(d, "MediaPlayer LibraryWorker");
			sMe.mThread.start();
		}
		return sMe;
	}
	
	final boolean hasPath()
	{
		synchronized (this) {
			// Both hasPath and setPath lock the singleton, even though BASE_PATH is static.
			return !StringUtils.isEmpty(BASE_PATH);
		}
	}
	
	final void setPath(String path)
	{
		synchronized (this) {
			BASE_PATH = path;
		}
	}

	final boolean showUnsupportedFilesDialog()
	{
		if (Config.hasOption("mediaplayer_show_unsupported_types_dialog")) return true;
		return false;
	}
	
	public static String getSDRelativePath(File f)
	{
		String absPath;
		
		try {
			absPath = f.getCanonicalPath();
		} catch (IOException t) {
			absPath = f.getAbsolutePath();
		}
		
		// The trailing '/' stops "/sd" from matching "/sdcard/x". With base "/sd",
		// "/sd/music/a.mp3" becomes "music/a.mp3". Paths outside the base come back absolute.
		if (absPath.startsWith(BASE_PATH + '/')) {
			return absPath.substring(BASE_PATH.length() + 1);
		} else {
			Monitor.print("Unexpected path not in root: " + absPath);
			return absPath;
		}
	}
	
	String musicDirectoryPath()
	{
		return Pathnames.join(BASE_PATH, MUSIC_DIRECTORY);
	}
	
	void asyncRebuildIndex()
	{
		new Event(this, EVENT_REBUILD_INDEX).sendToTarget();
	}
	
	void asyncLoadIndex()
	{
		new Event(this, EVENT_LOAD_INDEX).sendToTarget();
	}
	
	public void debugDumpIndexFile()
	{
		new Event(this, EVENT_DEBUG_DUMP_INDEX_FILE).sendToTarget();
	}
	
	public void debugNullUpdate()
	{
		new Event(this, EVENT_DEBUG_NULL_UPDATE).sendToTarget();
	}
	
	public void debugEmptyUpdate()
	{
		new Event(this, EVENT_DEBUG_EMPTY_UPDATE).sendToTarget();
	}
	
	public void debugVerifyAndRescan()
	{
		new Event(this, EVENT_DEBUG_VERIFY_AND_RESCAN).sendToTarget();
	}
	
	int getWorkerState()
	{
		return mWorkerState;
	}
	
	public boolean receiveEvent(Event e)
    {
		// Whatever the event, including unknown types and exceptions, the finally block sends a
		// "changed, idle" event, so the index never stays marked busy.
		try {
			switch (e.type) {
			case EVENT_REBUILD_INDEX:
				verifyAndRescan();
				return true;
				
			case EVENT_DEBUG_DUMP_INDEX_FILE:
			// The dump and null-update events do no work here. The finally block's changed event
			// is what makes them look like a refresh.
			return true;
				
			case EVENT_LOAD_INDEX:
				verifyAndRescan();
				return true;
				
			case EVENT_DEBUG_NULL_UPDATE:
			return true;
				
			case EVENT_DEBUG_EMPTY_UPDATE:
				clearMusicFiles();
				return true;
				
			case EVENT_DEBUG_VERIFY_AND_RESCAN:
				verifyAndRescan();
				return true;
			}
			
			return super.receiveEvent(e);
		} catch (Throwable ex) {
			// we don't expect to throw one of these, so produce a debug
			// message; the finally block puts the worker back to idle
			Monitor.print(Monitor.kDebugType_Index, "noticed exception handling events in library worker", ex);
			return true;
		} finally {
			// try to make up for any crashes
			sendChangedEvent(true, WORKER_STATE_IDLE, null);
		}
    }
	
	/**
	 * NOTE: main library thread
	 */
	private final void sendChangedEvent(boolean libraryContentsChanged, int newWorkerState,
										Throwable ex)
	{
		// only send the event if the library contents or the worker state have changed.
		if (libraryContentsChanged || newWorkerState != mWorkerState) {
			mWorkerState = newWorkerState;
			// The event is handled by LibraryIndex on its own dispatcher, and its 'what' carries
			// the new state. With libraryContentsChanged true, it is always sent.
			new Event(LibraryIndex.sMe, LibraryIndex.EVENT_LIBRARY_WORKER_CHANGED,
				mWorkerState, 0, null).sendToTarget();
		}
	}
	
    /**
     * run through whatever's got to be done to get the library scanned up to date.
     * this will dispatch state change events to the library index.
     * should be running in a worker thread.
     * NOTE: main library thread
     */
    private final void verifyAndRescan()
    {
		Monitor.print(Monitor.kDebugType_Index, "-------------LibraryWorker: scanning filesystem-----------");
		
		// in any case, make sure the music directory exists on the card. this will let any file-browser tools
		// find pertinent info.
		File fp = new File(musicDirectoryPath());
		// The boolean result is ignored. An existing directory is fine.
		fp.mkdirs();
        fp = null;

		sendChangedEvent(true, LibraryWorker.WORKER_STATE_SCANNING_FILESYSTEM, null);
		// go to the card and scan for all files on it
		rescanFilesystem();
		
		// receiveEvent's finally block sends idle again, so listeners get two idle updates per
		// scan.
		sendChangedEvent(true, LibraryWorker.WORKER_STATE_IDLE, null);
	
		Monitor.print(Monitor.kDebugType_Index, "-------------LibraryWorker: scan complete-----------");
	
    }
	
	/**
	 * NOTE: main library thread
	 * returns true if we should pop up a dialog after the scan completes, false otherwise
	 */
    private final boolean scanAndDescend(File start, TreeSet ignorePaths)
    {
    	Queue directoriesToScan = new Queue();
    	directoriesToScan.append(start);
    	
    	boolean isSimulator = Config.SIMULATOR();
    	boolean showDialogWhenFinished = false;
    	boolean considerShowingUnsupportedDialog = showUnsupportedFilesDialog();
    	
    	// files that are unplayable, but which should make the
    	// unsupported formats dialog open.
    	TreeSet triggerSuffixes = new TreeSet();
    	if (considerShowingUnsupportedDialog) {
	    	triggerSuffixes.add(".m4a");
	    	triggerSuffixes.add(".m4p");
    		triggerSuffixes.add(".ogg");
    		triggerSuffixes.add(".wma");
    	}
    	
    	while (!directoriesToScan.isEmpty()) {
    		File dir = (File)directoriesToScan.pop();
    		String dirpath = Pathnames.normalize(dir.getPath());
    		
    		File[] files = dir.listFiles();
    		if (files == null) {
    			continue;
    		}
    		
            Monitor.print(Monitor.kDebugType_Index, "scanning " + dir.getPath());
    		for (int i = 0; i < files.length; i++) {
    			// Checked for each file, so setPath(null) from removePath stops a scan partway
    			// through. Files added so far stay in the library.
    			if (!hasPath()) {
    				// we've been shut down; short-circuit
    				return showDialogWhenFinished;
    			}
    			
    			File f = files[i];
    			
    			// Skips an entry that names its own directory, which would otherwise be queued and
    			// scanned forever.
    			if (dirpath.equals(Pathnames.normalize(f.getPath()))) {
    				Monitor.print("dir.listFiles() returned a pointer to itself! " + f.getPath());
    				continue;
    			}
    			
    			if (f.isFile()) {
    				// ignorePaths holds absolute paths: the DCIM directory and files already in
    				// the library.
    				if (ignorePaths != null && ignorePaths.contains(f.getAbsolutePath())) {
    					continue;
    				}
    				
    				String fname = f.getName();
    				if (isPlaylistFileName(fname)) {
    					mPotentialPlaylists.addElement(f);
    				} else if (isPromisingFileName(fname)) {
	    				int type = Format.determineType(f);
	    				// we need to trim the list for recognizable files
	    				if (type == 0 && !isSimulator) {
	    					Monitor.print(Monitor.kDebugType_Index, "unrecognized file: " + f.getName());
	    					if (considerShowingUnsupportedDialog) {
	    						String lname = fname.toLowerCase();
	    						int dot = lname.lastIndexOf(".");
	    						if (dot != -1) {
	    							String suffix = lname.substring(dot);
	    							// The suffix is lowercased and includes the dot, so "Song.WMA"
	    							// gives ".wma". One match is enough to show the dialog.
	    							showDialogWhenFinished |= triggerSuffixes.contains(suffix);
	    						}
	    					}
	    				} else if (type == 9 && !isValidMP3FileName(f.getName())) {
	    					// disqualify this file
					    } else {
	    					MusicFile mf = MusicFile.newForFile(f, type);
	    					if (mf != null) {
						        addToLibrary(mf);
					        } else {
						        Monitor.print("LibraryWorker: MusicFile returned null for " + f.getName());
					        }
	    				}
    				}
    			} else {
    				// this is a directory, so hang on to it
    				if (ignorePaths.contains(f.getAbsolutePath())) {
    					continue;
    				}
    				directoriesToScan.append(f);
    			}
    			
    			files[i] = null;
    		}
    	}
    	
    	return showDialogWhenFinished;
    }
    
    /**
     * heuristic: if a filename seems like it could possibly have music in it, we let it through.
     * filenames that make us think that this is not true:
     * o  lowercased filename doesn't begin with ".".  hidden files usually do.
     * o  lowercased filename doesn't have the following extensions:
     * 	    .jpg
     *      .jpeg
     *      .png
     */
    private final boolean isPromisingFileName(String filename)
    {
    	filename = filename.toLowerCase();
    	if (filename.startsWith(".") ||
    		filename.endsWith(".jpg") ||
    		filename.endsWith(".jpeg") ||
    		filename.endsWith(".png")) {
    		return false;
    	}
    	return true;
    }

    /**
     * files detected as mp3 are only accepted when their lowercased name
     * ends in ".mp3", ".mpg" or "mp2".
     */
    private final boolean isValidMP3FileName(String filename)
    {
    	filename = filename.toLowerCase();
    	if (filename.endsWith(".mp3") ||
    		filename.endsWith(".mpg") ||
    		filename.endsWith("mp2")) {
    		return true;
    	} else {
    		return false;
    	}
   }
    
    /** true for non-hidden files whose name ends in "m3u" or "M3U"
     * NOTE: main library thread
     */
    private final boolean isPlaylistFileName(String name)
    {
    	// The suffix check has no dot and accepts only all-lower or all-upper case: "list.M3u" is
    	// rejected.
    	if (name.startsWith(".") || (!name.endsWith("m3u") && !name.endsWith("M3U"))) {
    		return false;
    	}
    	return true;
    }
    
    /** NOTE: main library thread */
    private final void clearMusicFiles()
	{
		if (mLibraryState == null) {
			mLibraryState = ActiveLibraryState.instance();
		} else {
			mLibraryState.clear();
		}
	}
	
	static ActiveLibraryState libraryState()
	{
		return instance().mLibraryState;
	}
	
	/** NOTE: main library thread */
	private final void addToLibrary(MusicFile mf)
	{
		// Locks the same object as removeFromLibrary, because the library state is also read
		// outside this thread.
		synchronized (mLibraryState) {
			mLibraryState.add(mf);
		}
	}
	
	/** remove a music file from our internal state and also from the media
	 * player. pretty much only for invalid but crashy files.
	 * 
	 * NOTE: this is potentially a long operation since it empties out
	 * synchronized queues. this should only be called when while a
	 * 'scanning filesystem' dialog is up, when the player is stopped, and
	 * when things are otherwise idle.
	 */
	final void removeFromLibrary(MusicFile mf)
	{
		synchronized (mLibraryState) {
			mLibraryState.remove(mf);
		}
		LibraryIndex.instance().broadcastLibraryStateChange();
	}
	
	MusicFile findInLibrary(String path, String name)
	{
		Vector results = new Vector(2);
		DisplayableList masterlist = mLibraryState.trackLibrary();
		int i_end = masterlist.size();
		
		for (int i = 0; i < i_end; ++i) {
			MusicFile mf = (MusicFile)masterlist.get(i);
			boolean namematch = mf.mFile.getName().equals(name);
			if (namematch) {
				// An exact path match goes to the front. Otherwise the first name match wins, and
				// an empty path matches by name only.
				// path is the entry's folder relative to the card, as playlists write it.
				boolean pathmatch = !StringUtils.isEmpty(path) &&
					path.equals(Pathnames.dirname(Pathnames.normalize(getSDRelativePath(mf.mFile))));
				if (pathmatch) {
					results.insertElementAt(mf, 0);
				} else {
					results.addElement(mf);
				}
			}
		}
		
		if (results.size() > 0) {
			return (MusicFile)results.elementAt(0);
		}
		
		return null;
	}

	ArrayList mToReconsider;
	Comparator mTrackSorter;
	
	/**
     * clear the library state and rescan the SD card, adding the
     * music files found to the library state.
     */
    void rescanFilesystem()
    {
		// On the first run this creates mLibraryState, so it must come before any use of
		// mLibraryState below.
		clearMusicFiles();
		sendChangedEvent(false, WORKER_STATE_SCANNING_FILESYSTEM, null);
        
		// 'mFilenamesSet' contains the paths that we do not need to scan: files already in the library,
		// and the DCIM directory.
	    TreeSet mFilenamesSet = new TreeSet();
	    // exclude the DCIM directory
	    mFilenamesSet.add(Pathnames.join(BASE_PATH, kDCIM_Directory_Name));

	    DisplayableList masterlist = mLibraryState.trackLibrary();
	    boolean showDialog = false;
	    
	    if (masterlist != null) {
			int i_end = masterlist.size();
			
			for (int i = 0; i < i_end; ++i) {
				MusicFile mf = (MusicFile)masterlist.get(i);
                mFilenamesSet.add(mf.file().getAbsolutePath());
			}
	    }
	    
        mLibraryState.startImport();
        
        // scan it
        int start = Hardware.getSystemTime();
        try {
            showDialog = scanAndDescend(new File(BASE_PATH), mFilenamesSet);
        } catch (Throwable t) {
            Monitor.print("exception caught while scanning card; " + t);
        }
        Monitor.print("filesystem scanned; elapsed = " + (Hardware.getSystemTime() - start) + " ms");
        
		// This still runs when the scan throws, because the catch above takes every Throwable.
		mLibraryState.endImport();
        
	    // Runs after endImport, once every track found in this scan is in the library.
	    handlePlaylists();
	    if (showDialog) {
	    	// we found unsupported files, let the user know about it
	    	AlertWindow alert = MediaPlayer.instance().getAlert(kAlert_UnsupportedFileTypes,
	    																	MediaPlayer.instance());
	    	alert.show();
	    }
    }

	Vector mPotentialPlaylists;
    
    /**
     * record whatever playlists we saw in the directory structure
     */
    private final void handlePlaylists()
    {
    	PlaylistController pm = PlaylistController.instance();
    	pm.clear();
	// Stops early if the path is cleared while playlists are being added.
	for (int i = 0, i_end = mPotentialPlaylists.size(); i < i_end && hasPath(); ++i) {
    		File m3uFile = (File)mPotentialPlaylists.elementAt(i);
    		pm.add(m3uFile);
    	}
    	// Emptied so the next scan collects playlists afresh.
    	mPotentialPlaylists.setSize(0);
    }
    
	final private void initialize()
	{
		mWorkerState = WORKER_STATE_IDLE;
		mTrackSorter = new TrackSorter();
	}
	
	int mWorkerState;
	
	LibraryWorker(Dispatcher dispatcher)
	{
		super(dispatcher);
		
		initialize();
		
		// The simulator takes its base from the com.danger.mediapath property, and "." makes the
		// music directory the base itself.
		if (Config.SIMULATOR()) {
			BASE_PATH = new File(System.getProperty("com.danger.mediapath", "/Users/demo/Music/iTunes/iTunes Music/Compilations")).getAbsolutePath();
			MUSIC_DIRECTORY = ".";
	    } else {
		    MUSIC_DIRECTORY = MediaPlayer.instance().getString(kString_MusicFolder);
	    }
		
		mPotentialPlaylists = new Vector();
	}
}
