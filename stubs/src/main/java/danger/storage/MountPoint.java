// Stand-in for the host platform: a mounted volume. It is a real folder under the device folder
// (danger.root); its space is the space of the disk that folder is on.
package danger.storage;

import java.io.File;

public class MountPoint {
    String mPath;
    String mName;
    boolean mRemovable;

    public MountPoint() {
    }

    MountPoint(String path, String name, boolean removable) {
        mPath = path;
        mName = name;
        mRemovable = removable;
    }

    public String getPath() {
        return mPath;
    }

    public String getName() {
        return mName;
    }

    public boolean isRemovable() {
        return mRemovable;
    }

    public long getTotalSpace() {
        return mPath == null ? 0 : new File(mPath).getTotalSpace();
    }

    public long getFreeSpace() {
        return mPath == null ? 0 : new File(mPath).getUsableSpace();
    }

    public String toString() {
        return mPath;
    }
}
