// Stand-in for the host platform: a slider with a value between a minimum and a maximum
// (resource attributes min and max, default 0..100).
// Setting it from the console sends its event with the value as data.
package danger.ui;

import danger.app.Event;
import danger.app.ResourceDatabase;

public class Slider extends View {
    int mValue;
    int mMin;
    int mMax = 100;

    public Slider() {
        mFocusable = true;
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        mValue = value;
    }

    public void setMinValue(int min) {
        mMin = min;
    }

    public void setMaxValue(int max) {
        mMax = max;
    }

    public void setResourceAttribute(String name, String value, ResourceDatabase db) {
        if (name.equals("min")) {
            mMin = Integer.parseInt(value.trim());
        } else if (name.equals("max")) {
            mMax = Integer.parseInt(value.trim());
        } else {
            super.setResourceAttribute(name, value, db);
        }
    }

    /** Closes the slider's pop-up, if it is open; the stand-in has none. */
    public void exitPopup() {
    }

    public void hostSet(String text) {
        mValue = Math.max(mMin, Math.min(mMax, Integer.parseInt(text.trim())));
        if (mEvent != null) {
            Event e = mEvent;
            mEvent = new Event(e);
            mEvent.data = mValue;
            sendViewEvent();
            mEvent = e;
        }
    }

    public String dumpValue() {
        return mValue + " (" + mMin + ".." + mMax + ")";
    }
}
