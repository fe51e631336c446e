// Stand-in for the host platform: a picker of ring tones; it keeps the chosen one, which the
// console's `set <id> <tone id>` chooses.
package danger.ui;

import danger.audio.RingToneObject;

public class RingTonePicker extends View {
    RingToneObject mRingTone;

    public RingTonePicker() {
        mFocusable = true;
    }

    public RingToneObject getRingTone() {
        return mRingTone;
    }

    public void setRingTone(RingToneObject ringTone) {
        mRingTone = ringTone;
    }

    public void setGroupFilter(int filter) {
    }

    public void hostSet(String text) {
        mRingTone = new RingToneObject(Integer.parseInt(text.trim()));
    }

    public String dumpValue() {
        return mRingTone == null ? null : Integer.toString(mRingTone.getID());
    }

    /** Stops playing the chosen tone; nothing plays here. */
    public void stopPreview() {
    }
}
