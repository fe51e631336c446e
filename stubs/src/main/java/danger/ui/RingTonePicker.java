// Stand-in for the host platform: a picker of ring tones; it keeps the chosen one.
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

    /** Stops playing the chosen tone; nothing plays here. */
    public void stopPreview() {
    }
}
