package apps.camera;

import danger.util.DEBUG;

import java.io.File;
import java.io.FilenameFilter;

//---[ FilterFolders ]-----------------------------------------------------
/**
	A FilenameFilter class for accepting only directories that this
	application cares about.
*/
class FilterFolders implements FilenameFilter {

    /**
     * Created lazily. Synchronized so concurrent first calls share one instance.
     */
    static final synchronized FilterFolders	getInstance() {
		if (sInstance == null)
			sInstance = new FilterFolders();

		return sInstance;
	}


	public boolean	accept(File directory, String name) {
		boolean		accepted = false;

		try {

			File	folder = new File(directory.getAbsolutePath() + '/' + name);
			accepted = false;

			// The loop runs once and each break rejects. A name is accepted only for a directory
			// that is not the trash name (ignoring case) and does not start with '.'.
			while (true) {
				if (!folder.isDirectory())
					break;

				// Ignore .Trash folders.
				if (name.equalsIgnoreCase(kTrashDirName))
					break;

				// Ignore invisible folders.
				if (name.startsWith("."))
					break;

				// Hey, we like this folder! Clap!
				accepted = true;
				break;
			}

		} catch (Exception e) {
			// Any exception leaves the name rejected.
			DEBUG.p("FilterFolders.accept() caught exception: " + e.toString());
			e.printStackTrace();
		}

		return accepted;
	}


    static private FilterFolders		sInstance;
	/**
	 * Read from the app's strings when the class initialises, so the Camera instance must already
	 * exist.
	 */
	static final private String			kTrashDirName = Camera.getInstance().getString(CameraProResources.kStr_TrashPhotoDirectory);

    private FilterFolders() {}
}
