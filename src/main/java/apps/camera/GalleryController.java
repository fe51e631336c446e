/*
 * Presents the device photo gallery as a StorageController. PhotoGallery supplies the initial
 * records through initWithPhotoRecords and later additions and removals as events. Observers get a
 * quiescent notification once the initial load is done.
 */
package apps.camera;

import danger.app.Event;
import danger.app.Listener;
import danger.app.PhotoGallery;
import danger.app.PhotoGalleryController;
import danger.app.PhotoRecord;

import java.util.Vector;

final class GalleryController extends StorageController implements PhotoGalleryController {
	private PhotoGallery mGallery;
	private boolean mIsQuiescent = false;
	
	/**
	 * A listener added after the initial load is told of quiescence right away instead of waiting
	 * for a notification that was already sent.
	 */
	final void addObserver(Listener listener) {
		super.addObserver(listener);
		if (mIsQuiescent) notifyObservers(kCmd_StorageControllerUpdated, kFolderQuiescent, 0, null);
	}

	public final boolean isQuiescent() {
		return mIsQuiescent;
	}

	public final boolean receiveEvent(Event event) {
		boolean retVal = true;
		switch (event.type) {
		// For type -101, what 1 adds and what 2 removes the PhotoRecord in event.argument; other
		// what values are ignored but still reported as handled.
		case -101:
			switch (event.what) {
			case 1:
				addRecord((PhotoRecord) event.argument);
				break;
			case 2:
				removeRecord((PhotoRecord) event.argument);
				break;
			}
			break;
		default:
			retVal = super.receiveEvent(event);
			break;
		}
		return retVal;
	}

	public final void initWithPhotoRecords(Vector records) {
		int count = records.size();
		for (int i = 0; i < count; i++) {
			addRecord((PhotoRecord) records.elementAt(i));
		}
		// Quiescence is set only after every initial record has been added.
		mIsQuiescent = true;
		notifyObservers(kCmd_StorageControllerUpdated, kFolderQuiescent, 0, null);
	}

	public GalleryController() {
		super();
		mGallery = PhotoGallery.instance();
		mGallery.initGalleryController(this, this);
	}
}
