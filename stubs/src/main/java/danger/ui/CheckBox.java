// Stand-in for the host platform: a check box. Its value is 1 when checked, else 0; clicking
// toggles it and then sends its event. A disabled one takes no click or set.
package danger.ui;

public class CheckBox extends Button {
    int mValue;

    public CheckBox() {
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        mValue = value;
    }

    public void hostClick() {
        if (!mDisabled) {
            mValue = mValue == 0 ? 1 : 0;
            sendViewEvent();
        }
    }

    public void hostSet(String text) {
        if (!mDisabled) {
            mValue = Integer.parseInt(text.trim());
            sendViewEvent();
        }
    }

    public String dumpValue() {
        return Integer.toString(mValue);
    }
}
