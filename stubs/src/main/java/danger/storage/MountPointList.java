// Stand-in for the host platform: a list of mounted volumes, as StorageManager hands it out.
package danger.storage;

import java.util.ArrayList;

public class MountPointList {
    private final ArrayList mMounts = new ArrayList();

    MountPointList() {
    }

    void add(MountPoint mount) {
        mMounts.add(mount);
    }

    public int size() {
        return mMounts.size();
    }

    public MountPoint getMount(int index) {
        return (MountPoint) mMounts.get(index);
    }
}
