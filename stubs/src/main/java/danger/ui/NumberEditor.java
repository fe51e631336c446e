// Stand-in for the host platform: an editor of a number within a range.
package danger.ui;

public class NumberEditor extends Slider {
    public NumberEditor() {
    }

    public void setRange(int min, int max) {
        mMin = min;
        mMax = max;
        setValue(mValue);
    }
}
