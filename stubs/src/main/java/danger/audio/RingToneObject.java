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
}
