// Stand-in for the host platform: a group of radio buttons, one selected. Its value is the
// index of the selected button among the group's radio buttons.
package danger.ui;

import java.util.ArrayList;

public class RadioGroup extends Container {
    RadioButton mSelected;

    public RadioGroup() {
    }

    /** A group of buttons with the given titles, the one at value selected. */
    public RadioGroup(CharSequence title, CharSequence[] choices, int value) {
        for (int i = 0; i < choices.length; i++) {
            RadioButton b = new RadioButton(choices[i] == null ? null : choices[i].toString());
            b.setId(i);
            addChild(b);
        }
        setValue(value);
    }

    private ArrayList buttons() {
        ArrayList out = new ArrayList();
        collect(this, out);
        return out;
    }

    private static void collect(Container c, ArrayList out) {
        for (int i = 0; i < c.getChildCount(); i++) {
            View v = c.getChildAt(i);
            if (v instanceof RadioButton) {
                out.add(v);
            } else if (v instanceof Container) {
                collect((Container) v, out);
            }
        }
    }

    public int getValue() {
        return buttons().indexOf(mSelected);
    }

    public void setValue(int index) {
        ArrayList b = buttons();
        mSelected = index >= 0 && index < b.size() ? (RadioButton) b.get(index) : null;
    }

    public void selectItemWithID(int id) {
        View v = getDescendantWithID(id);
        if (v instanceof RadioButton) {
            mSelected = (RadioButton) v;
        }
    }

    public int getIDOfSelectedItem() {
        return mSelected == null ? -1 : mSelected.getId();
    }

    public String dumpValue() {
        return Integer.toString(getValue());
    }

    /** The console's `set`: selects the button at that index. */
    public void hostSet(String text) {
        setValue(Integer.parseInt(text.trim()));
    }
}
