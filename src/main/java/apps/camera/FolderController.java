package apps.camera;

import danger.app.Listener;
import danger.app.PhotoRecord;
import danger.system.Hardware;
import danger.util.DEBUG;

import java.io.File;
import java.util.Vector;

//---[ FolderController ]--------------------------------------------------
/**
	Manage a set of JPEG photos contained within a filesystem folder.
*/
final class FolderController extends StorageController implements Runnable {
	//------------------------------------------------------------------------
	// Life and death
	//------------------------------------------------------------------------

	public FolderController(File folder) {
		// Loading starts on its own thread, so records and the quiescent notice arrive after the
		// constructor returns.
		super();
		mFolder = folder;
		mPreviousPath = null;
		Thread loadingThread = new Thread(this, "FolderController: " + mFolder.getAbsolutePath());
		loadingThread.start();
	}

	//------------------------------------------------------------------------
	//	Properties
	//------------------------------------------------------------------------

	public final boolean	isQuiescent() {
		return mIsQuiescent;
	}


	//------------------------------------------------------------------------
	//	Observer management
	//	If the controller is already quiescent, the new observer is told so
	//------------------------------------------------------------------------

	final void			addObserver(Listener observer) {
		super.addObserver(observer);
		// An observer added after loading finished gets the quiescent notice at once. One added
		// during loading gets it from run.
		if (mIsQuiescent) {
			notifyObservers(kCmd_StorageControllerUpdated,
				kFolderQuiescent, 0, mFolder);
		}
	}


	//-----------------------------------------------------------------------
	// Folder operations
	//-----------------------------------------------------------------------

	final String	getPath() {
		// A null folder gives "". A trailing '/' is stripped, so "/a/b/" becomes "/a/b".
		String path = (mFolder != null) ? mFolder.getAbsolutePath() : "";

		if (path != null) {
			if (path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
		}

		return(path);
	}


    final String    getPreviousPath() {
		return(mPreviousPath);
    }


	final File		getFolder() {
		return(mFolder);
	}


	/**
	 * A trailing '/' is stripped before renaming. Nothing changes unless renameTo succeeds.
	 */
	final boolean	renameFolder(String newPath) {
		if (newPath != null) {
			if (newPath.endsWith("/")) {
				newPath = newPath.substring(0, newPath.length() - 1);
			}
		}

		File	newFolder = new File(newPath);

		boolean didRename = mFolder.renameTo(newFolder);
		if (didRename) {
			// The old path is captured before mFolder is replaced, then observers are told with
			// kFolderRenamed.
			mPreviousPath = mFolder.getAbsolutePath();
			mFolder = newFolder;

			notifyObservers(kCmd_StorageControllerUpdated,
							kFolderRenamed, 0, mFolder);
		}

		return(didRename);
	}


	//-----------------------------------------------------------------------
	//	Load records for the JPEG files in the folder
	//-----------------------------------------------------------------------

	public final void	run() {
		//-- Only the first call loads the records.

		if(mInited)
			return;
		// mInited is set before any work, so a second call to run returns at once.
		mInited = true;
        initController();
		try {

			// Get all the files in the directory that we're prepared to consume.

			String folderPath  = mFolder.getAbsolutePath() + '/';
			int		startTime = Hardware.getSystemTime();
			String	fileNames[] = mFolder.list(FilterJPEGs.getInstance());
			int		endTime = Hardware.getSystemTime();

			DEBUG.p("Camera: Enumerated " + folderPath + " in " +
                        (endTime - startTime) + " ms");

			Vector records = new Vector();
			int fileCount = fileNames != null ? fileNames.length : 0;
			// Each name is cleared once its record exists, so the array does not keep it.
			for (int i = 0; i < fileCount; ) {
				String	file = folderPath + fileNames[i];
				records.addElement(new PhotoRecord(file));
				fileNames[i++] = null;

			}
			// addRecords is called only when at least one record exists.
			if (records.size() > 0)
				addRecords(records);

		} catch (Exception e) {
            DEBUG.p("FolderController.loadRecords() caught exception: " + e.toString());
            e.printStackTrace();

		} finally {

			// Send folders quiescent notification for this controller, and
			// since we're a thread then just exit after notification.

			mIsQuiescent = true;
			notifyObservers(kCmd_StorageControllerUpdated,
							kFolderQuiescent, 0, mFolder);
		}
	}


	/**
	 * Accepts a path only if its parent equals this folder after stripping a trailing '/', it is
	 * not already held, and it is an existing file. For example, "/a/b/x.jpg" fits folder "/a/b/".
	 */
	protected final boolean		addRecord(String path) {
		// make sure that this record really does go in this folder.
		File newPhoto = new File(path);
		String newPhotoParent = newPhoto.getParent();
		String folderPath = mFolder.getAbsolutePath();
		// strip trailing '/' to make the comparison fair
		if (newPhotoParent != null) {
			if (newPhotoParent.endsWith("/")) {
				newPhotoParent = newPhotoParent.substring(0, newPhotoParent.length() - 1);
			}
		}
		if (folderPath != null) {
			if (folderPath.endsWith("/")) {
				folderPath = folderPath.substring(0, folderPath.length() - 1);
			}
		}
		if (!folderPath.equals(newPhotoParent)) {
			return(false);
		}
		// if we already have it, reject the add
		if (findRecordWithPath(path) != null) return(false);
		// does the file actually exist?
		if (!newPhoto.isFile()) return(false);
		return (super.addRecord(new PhotoRecord(path)));
	}


	protected final void	removeRecord(String path) {
		PhotoRecord doomed = findRecordWithPath(path);
		if (doomed != null) {
			removeRecord(doomed);
		}
	}


	/**
	 * Linear scan comparing exact path strings. Synchronized so the count and indices stay
	 * consistent during the scan. A null path returns null.
	 */
	protected final synchronized PhotoRecord	findRecordWithPath(String path) {
		if (path == null) {
			return(null);
		}
		int maxRecords = getRecordCount();
		for (int i = 0; i < maxRecords; i++) {
			PhotoRecord probe = getRecordAt(i);
			if (path.equals(probe.getFilesystemPath())) {
				return(probe);
			}
		}
		return(null);
	}


	//-----------------------------------------------------------------------
	//	Member data
	//-----------------------------------------------------------------------

	private File	mFolder;
	private String	mPreviousPath;		// Set to null if folder hasn't been renamed
	private boolean mInited;
	private boolean mIsQuiescent = false;
}
