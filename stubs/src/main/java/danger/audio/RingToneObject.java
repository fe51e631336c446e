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
}
