// Stand-in for the host platform: a ring tone, by its id.
package danger.audio;

public class RingToneObject {
    final int mID;

    public RingToneObject(int id) {
        mID = id;
    }

    public int getID() {
        return mID;
    }

    int mFlags;

    /** A ring tone file with its flags. */
    public RingToneObject(int id, int flags) {
        this(id);
        mFlags = flags;
    }

    public int getFlags() {
        return mFlags;
    }

    public int getFilterFlags() {
        return mFlags;
    }

    public void setFilterFlags(int flags) {
        mFlags = flags;
    }

    public boolean equals(Object o) {
        return o instanceof RingToneObject && ((RingToneObject) o).mID == mID && ((RingToneObject) o).mFlags == mFlags;
    }

    public int hashCode() {
        return mID;
    }

    /** A tone with an id can be played. */
    public boolean isValid() {
        return mID != 0;
    }
}
