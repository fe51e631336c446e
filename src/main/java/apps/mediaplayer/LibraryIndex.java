package apps.mediaplayer;

import danger.app.Event;
import danger.app.Listener;
import danger.storage.MountPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the state of the library worker and notifies registered listeners
 * whenever the library state changes.
 */

class LibraryIndex extends Listener
{
	/** singleton */
	public static LibraryIndex sMe;
	
	static final int EVENT_LIBRARY_WORKER_CHANGED = 1;
	
	int mWorkerStateFromLastUpdate;
	
	LibraryWorker mLibraryWorker;
	
	Thread mThread;
	
	public static LibraryIndex instance()
	{
		if (sMe == null) {
			sMe = new LibraryIndex();
		}
		
		return sMe;
	}
	
	public boolean receiveEvent(Event e)
	{
		switch (e.type) {
		case EVENT_LIBRARY_WORKER_CHANGED:
			// e.what carries the state sent by LibraryWorker.sendChangedEvent, where 0 is idle.
			mWorkerStateFromLastUpdate = e.what;
			broadcastLibraryStateChange();
			considerBuildingIndex();
			return true;
		}
		
		return super.receiveEvent(e);
	}

	void considerBuildingIndex()
	{
		// The load waits until a path is set and the worker is idle. The flag is cleared first,
		// so each addVolume triggers at most one load.
		if (mLibraryNeedsLoad && mLibraryWorker.hasPath() && !isLibraryUpdating()) {
			mLibraryNeedsLoad = false;
			loadIndex();
		}
	}
	
	final void addVolume(MountPoint mount)
	{
		if (mount == null) return;
		
		mLibraryWorker.setPath(mount.getPath());
		// we need to wait for the library thread to be ready to answer
		// a "load index" request, so defer that
		mLibraryNeedsLoad = true;
		considerBuildingIndex();
	}
	
	final void removePath(String path)
	{
		// TODO: gracefully close a playlist in progress?? 
		//       maybe just don't allow it?
		if (LibraryWorker.BASE_PATH != null &&
			LibraryWorker.BASE_PATH.equals(path)) {
			PlaylistController.instance().clear();
			MediaPlayer.instance().stop();
			MediaPlayer.instance().clearPlayQueue();
			
			mLibraryWorker.setPath(null);
	        mLibraryWorker.debugEmptyUpdate();
		}
	}

	/*
	 * this is the public API to begin the actual loading of the index, and also to
	 * check and see how it's going.
	 */
	
	/** @return true iff the worker is busy, false otherwise (meaning
	 * the library contents are accurate)
	 */
	public boolean isLibraryUpdating()
	{
	    // This is the last state reported by the worker or set here, so it can lag behind the
	    // worker thread.
	    return mWorkerStateFromLastUpdate != LibraryWorker.WORKER_STATE_IDLE;
	}

	/**
	 * start rebuilding the library on the worker thread and
	 * broadcast the resulting library state change.
	 */
	public void rebuildIndex()
	{
	    mLibraryWorker.asyncRebuildIndex();
	    // The state is set locally right away, so listeners see "busy" before the worker reports
	    // back.
	    mWorkerStateFromLastUpdate = LibraryWorker.WORKER_STATE_REBUILDING_INDEX;
	    broadcastLibraryStateChange();
	}
	
	/**
	 * start loading the library on the worker thread, unless the worker
	 * is already busy, and broadcast the resulting library state change.
	 */
	public void loadIndex()
	{
		// Unlike rebuildIndex, a load is skipped while any nonzero state is recorded.
		if (!isLibraryUpdating()) {
	        mLibraryWorker.asyncLoadIndex();
	        mWorkerStateFromLastUpdate = LibraryWorker.WORKER_STATE_READING_INDEX;
	        broadcastLibraryStateChange();
		} else {
		    Monitor.print("LibraryIndex.loadIndex: not loading, worker is already busy");
		}
	}

	/**
	 * ask the library worker for a debug dump of the index file.
	 */
	public void debugDumpIndexFile()
	{
		mLibraryWorker.debugDumpIndexFile();
	}

	/**
	 * pantomime a library refresh event without changing
	 * any of the files in the library.
	 */
	public void debugNullUpdate()
	{
		mLibraryWorker.debugNullUpdate();
	    mWorkerStateFromLastUpdate = LibraryWorker.WORKER_STATE_READING_INDEX;
	    broadcastLibraryStateChange();
	}

	/**
	 * clear the library without actually reading anything in,
	 * and pantomiming a library refresh event.
	 */
	public void debugEmptyUpdate()
	{
		mLibraryWorker.debugEmptyUpdate();
	    mWorkerStateFromLastUpdate = LibraryWorker.WORKER_STATE_READING_INDEX;
	    broadcastLibraryStateChange();
	}

	/**
	 * have the library worker search the filesystem for music files
	 * on its own thread.
	 */
	public void debugVerifyAndRescan()
	{
		mLibraryWorker.debugVerifyAndRescan();
	    mWorkerStateFromLastUpdate = LibraryWorker.WORKER_STATE_VERIFYING_INDEX;
	    broadcastLibraryStateChange();
	}

	List mLibraryStateChangeToNotify;

	public void registerForLibraryStateChange(Listener l, int what)
	{
		if (mLibraryStateChangeToNotify == null) {
			// The list is created on first registration. Before that, broadcasting does nothing.
			mLibraryStateChangeToNotify = new ArrayList();
		}
		ListenerContainer.addToListListener(mLibraryStateChangeToNotify, l, what);
	}

	public void unregisterForLibraryStateChange(Listener l)
	{
		if (mLibraryStateChangeToNotify != null &&
		    !ListenerContainer.removeContainerFromListForListener(mLibraryStateChangeToNotify, l)) {
			Monitor.print("WARN: unregisterForIndexRebuildStart listener not found");
		}
	}

	protected void broadcastLibraryStateChange()
	{
		if (mLibraryStateChangeToNotify != null) {
			ListenerContainer.notifyList(mLibraryStateChangeToNotify);
		}
	}

	/*
	 * internals
	 */
	
	final private void initialize()
	{
		mLibraryNeedsLoad = true;
	}
	
	boolean mLibraryNeedsLoad;
	
	private LibraryIndex()
	{
		initialize();
		
		mLibraryWorker = LibraryWorker.instance();
		// A newly created worker starts out idle.
		mWorkerStateFromLastUpdate = mLibraryWorker.getWorkerState();
	}
}
