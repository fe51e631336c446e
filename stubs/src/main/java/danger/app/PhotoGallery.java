// Stand-in for the host platform: the device's own photo store. It holds photos as JPEG data up
// to a maximum size (system property danger.gallery.max, default 2 MB), keeps them in the folder
// gallery/ under danger.root so a restart finds them (a failed write leaves no file), and tells
// its controller's listener of each photo added or removed (event -101: what 1 added, 2 removed;
// the record is the argument).
package danger.app;

import danger.system.KeptValues;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class PhotoGallery {
    private static PhotoGallery sInstance;

    private final ArrayList mRecords = new ArrayList();
    private final ArrayList mListeners = new ArrayList();
    private long mCurrentSize;

    private PhotoGallery() {
        File[] files = folder().listFiles();
        if (files == null) {
            return;
        }
        java.util.Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            String n = files[i].getName();
            int dash = n.indexOf('-');
            try {
                byte[] data = java.nio.file.Files.readAllBytes(files[i].toPath());
                PhotoRecord r = new PhotoRecord(data, data.length, 2, -1, -1);
                r.renamePhoto(n.substring(dash + 1));
                r.mGalleryFile = files[i];
                r.setDateCreated(files[i].lastModified());
                mRecords.add(r);
                mCurrentSize += data.length;
            } catch (java.io.IOException e) {
                // an unreadable photo is left out
            }
        }
    }

    public static synchronized PhotoGallery instance() {
        if (sInstance == null) {
            sInstance = new PhotoGallery();
        }
        return sInstance;
    }

    static File folder() {
        File f = new File(KeptValues.root(), "gallery");
        f.mkdirs();
        return f;
    }

    static File fileFor(int uid, String name) {
        return new File(folder(), uid + "-" + name);
    }

    public static long getMaximumSize() {
        return Long.getLong("danger.gallery.max", 2 * 1024 * 1024).longValue();
    }

    public synchronized long getCurrentSize() {
        return mCurrentSize;
    }

    public boolean isFull() {
        return getCurrentSize() >= getMaximumSize();
    }

    /** Adds the photo unless it doesn't fit; tells the listeners when notify. */
    public boolean addRecord(PhotoRecord record, boolean notify) {
        synchronized (this) {
            int size = record.getRawBitmapDataSize();
            if (mRecords.contains(record) || mCurrentSize + size > getMaximumSize()) {
                return false;
            }
            File f = fileFor(record.getUid(), record.getName());
            try {
                java.nio.file.Files.write(f.toPath(), record.getRawBitmapData());
            } catch (java.io.IOException e) {
                f.delete();
                return false;
            }
            record.mGalleryFile = f;
            mRecords.add(record);
            mCurrentSize += size;
        }
        if (notify) {
            tell(1, record);
        }
        return true;
    }

    public synchronized PhotoRecord getRecordWithUid(int uid) {
        for (int i = 0; i < mRecords.size(); i++) {
            PhotoRecord r = (PhotoRecord) mRecords.get(i);
            if (r.getUid() == uid) {
                return r;
            }
        }
        return null;
    }

    public boolean removeRecord(PhotoRecord record) {
        synchronized (this) {
            if (!mRecords.remove(record)) {
                return false;
            }
            mCurrentSize -= record.getRawBitmapDataSize();
            if (record.mGalleryFile != null) {
                record.mGalleryFile.delete();
                record.mGalleryFile = null;
            }
        }
        tell(2, record);
        return true;
    }

    synchronized void resized(PhotoRecord record, int delta) {
        if (mRecords.contains(record)) {
            mCurrentSize += delta;
        }
    }

    /** Memory is short: the store keeps nothing it could drop. */
    public void lowMemoryPanic() {
    }

    /** Hands the controller the photos held now; listener hears of later changes. */
    public void initGalleryController(PhotoGalleryController controller, Listener listener) {
        Vector records;
        synchronized (this) {
            records = new Vector(mRecords);
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
        controller.initWithPhotoRecords(records);
    }

    private void tell(int what, PhotoRecord record) {
        ArrayList list;
        synchronized (this) {
            list = new ArrayList(mListeners);
        }
        for (int i = 0; i < list.size(); i++) {
            ((Listener) list.get(i)).sendEvent(-101, what, 0, record);
        }
    }
}
