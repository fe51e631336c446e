// Stand-in for the host platform: a radio button of a RadioGroup. Clicking selects it in its
// group and sends its event.
package danger.ui;

public class RadioButton extends Button {
    public RadioButton() {
    }

    public RadioButton(String title) {
        super(title);
    }

    /** 1 when selected in its group, else 0. */
    public int getValue() {
        for (Container c = mParent; c != null; c = c.mParent) {
            if (c instanceof RadioGroup) {
                return ((RadioGroup) c).mSelected == this ? 1 : 0;
            }
        }
        return 0;
    }

    public void hostClick() {
        if (mDisabled) {
            return;
        }
        for (Container c = mParent; c != null; c = c.mParent) {
            if (c instanceof RadioGroup) {
                ((RadioGroup) c).mSelected = this;
                break;
            }
        }
        sendViewEvent();
    }

    public String dumpValue() {
        for (Container c = mParent; c != null; c = c.mParent) {
            if (c instanceof RadioGroup) {
                return ((RadioGroup) c).mSelected == this ? "on" : "off";
            }
        }
        return null;
    }
}
