// Stand-in for the host platform: a photo, either a JPEG file (on the card) or JPEG data held by
// the device's photo store (PhotoGallery). Its size comes from the JPEG header; it decodes,
// scales, renames and rotates for real (through danger.ui.ImageCodec), and tells its observers
// (event -100: what 64 after a rename, 0 after other changes; the record is the argument).
// Two records of the same file are equal.
package danger.app;

import danger.internal.Date;
import danger.ui.Bitmap;
import danger.ui.ImageCodec;

import java.io.File;
import java.util.ArrayList;

public class PhotoRecord {
    private static int sNextUid = 1;

    private File mFile;
    private byte[] mData;
    private int mSize;
    private int mType = 2;
    private String mName;
    private int mWidth = -1;
    private int mHeight = -1;
    private final int mUid;
    private long mCreated;
    private final ArrayList mObservers = new ArrayList();
    File mGalleryFile;   // where PhotoGallery keeps the data

    /** A JPEG file. */
    public PhotoRecord(String path) {
        mFile = new File(path);
        mName = mFile.getName();
        mUid = nextUid();
    }

    /** JPEG data of the given type (2) and size, for the device's photo store. */
    public PhotoRecord(byte[] data, int length, int type, int width, int height) {
        mData = data;
        mSize = length;
        mType = type;
        mWidth = width;
        mHeight = height;
        mUid = nextUid();
        mName = "Photo" + mUid + ".JPG";
        mCreated = System.currentTimeMillis();
    }

    private static synchronized int nextUid() {
        return sNextUid++;
    }

    public String getName() {
        return mName;
    }

    /** The file, or null for a photo of the device's store. */
    public File getFile() {
        return mFile;
    }

    public String getFilesystemPath() {
        return mFile == null ? null : mFile.getAbsolutePath();
    }

    public int getUid() {
        return mUid;
    }

    public Date getDateCreated() {
        return new Date(mFile != null ? mFile.lastModified() : mCreated);
    }

    void setDateCreated(long millis) {
        mCreated = millis;
    }

    public int getRawBitmapDataType() {
        return mType;
    }

    public int getRawBitmapDataSize() {
        return mFile != null ? (int) mFile.length() : mSize;
    }

    /** The JPEG data (read from the file for a file photo), or null when it can't be read. */
    public byte[] getRawBitmapData() {
        if (mFile != null) {
            try {
                return java.nio.file.Files.readAllBytes(mFile.toPath());
            } catch (java.io.IOException e) {
                return null;
            }
        }
        if (mData != null && mData.length != mSize) {
            mData = java.util.Arrays.copyOf(mData, mSize);
        }
        return mData;
    }

    public int getWidth() {
        readSize();
        return mWidth;
    }

    public int getHeight() {
        readSize();
        return mHeight;
    }

    private void readSize() {
        if (mWidth < 0) {
            int[] size = ImageCodec.readSize(getRawBitmapData());
            mWidth = size == null ? 0 : size[0];
            mHeight = size == null ? 0 : size[1];
        }
    }

    /** The photo decoded, scaled down to fit width x height when it is larger. Null if broken. */
    public Bitmap getDecodedBitmapWithHints(int width, int height) {
        byte[] data = getRawBitmapData();
        Bitmap b = data == null ? null : ImageCodec.decodeJPEG(data);
        if (b == null || (b.getWidth() <= width && b.getHeight() <= height)) {
            return b;
        }
        return fit(b, width, height);
    }

    /** The stand-in keeps no decoded bitmap: getDecodedBitmap decodes the data when asked. */
    public boolean decodedBitmapAvailable() {
        return false;
    }

    /** The photo decoded at full size (the other arguments only matter to the platform's cache). */
    public Bitmap getDecodedBitmap(boolean unused, danger.ui.Rect bounds, Listener listener) {
        byte[] data = getRawBitmapData();
        return data == null ? null : ImageCodec.decodeJPEG(data);
    }

    /** A thumbnail: the photo scaled to fit width x height. */
    public Bitmap getThumbnailBitmapWithHints(int width, int height) {
        byte[] data = getRawBitmapData();
        Bitmap b = data == null ? null : ImageCodec.decodeJPEG(data);
        return b == null ? null : fit(b, width, height);
    }

    private static Bitmap fit(Bitmap b, int width, int height) {
        int w = width;
        int h = b.getHeight() * width / Math.max(1, b.getWidth());
        if (h > height) {
            h = height;
            w = b.getWidth() * height / Math.max(1, b.getHeight());
        }
        return b.scaleTo(Math.max(1, w), Math.max(1, h));
    }

    /** Renames the file (in its folder) or the stored photo; false when that fails. */
    public boolean renamePhoto(String name) {
        if (mFile != null) {
            File to = new File(mFile.getParentFile(), name);
            if (to.exists() || !mFile.renameTo(to)) {
                return false;
            }
            mFile = to;
        } else if (mGalleryFile != null) {
            File to = PhotoGallery.fileFor(mUid, name);
            if (!mGalleryFile.renameTo(to)) {
                return false;
            }
            mGalleryFile = to;
        }
        mName = name;
        notifyObservers(64);
        return true;
    }

    /** Turns the photo by degrees (a multiple of 90) and stores it again as JPEG. */
    public void rotatePhoto(int degrees) {
        byte[] data = getRawBitmapData();
        Bitmap b = data == null ? null : ImageCodec.decodeJPEG(data);
        if (b == null) {
            return;
        }
        Bitmap r = b.rotateBy(degrees);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            if (ImageCodec.encodeJPEG(r, null, null, out, 90) == 0) {
                return;
            }
        } catch (java.io.IOException e) {
            return;
        }
        byte[] jpeg = out.toByteArray();
        try {
            if (mFile != null) {
                java.nio.file.Files.write(mFile.toPath(), jpeg);
            } else {
                if (mGalleryFile != null) {
                    java.nio.file.Files.write(mGalleryFile.toPath(), jpeg);
                }
                PhotoGallery.instance().resized(this, jpeg.length - mSize);
                mData = jpeg;
                mSize = jpeg.length;
            }
        } catch (java.io.IOException e) {
            return;
        }
        mWidth = r.getWidth();
        mHeight = r.getHeight();
        notifyObservers(0);
    }

    public void addObserver(Listener listener) {
        synchronized (mObservers) {
            if (!mObservers.contains(listener)) {
                mObservers.add(listener);
            }
        }
    }

    public void removeObserver(Listener listener) {
        synchronized (mObservers) {
            mObservers.remove(listener);
        }
    }

    private void notifyObservers(int what) {
        ArrayList list;
        synchronized (mObservers) {
            list = new ArrayList(mObservers);
        }
        for (int i = 0; i < list.size(); i++) {
            ((Listener) list.get(i)).sendEvent(-100, what, 0, this);
        }
    }

    public boolean equals(Object o) {
        if (!(o instanceof PhotoRecord)) {
            return false;
        }
        PhotoRecord r = (PhotoRecord) o;
        if (mFile != null || r.mFile != null) {
            return mFile != null && r.mFile != null && mFile.getAbsolutePath().equals(r.mFile.getAbsolutePath());
        }
        return mUid == r.mUid;
    }

    public int hashCode() {
        return mFile != null ? mFile.getAbsolutePath().hashCode() : mUid;
    }

    public String toString() {
        return mFile != null ? mFile.getPath() : "gallery:" + mName;
    }
}
