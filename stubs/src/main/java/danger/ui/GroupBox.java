// Stand-in for the host platform: a titled box of views. A box with a check box in its title
// keeps the check box's value (1 checked, 0 not); clicking toggles it and sends its event.
package danger.ui;

import danger.app.ResourceDatabase;

public class GroupBox extends Container {
    String mTitle;
    int mValue;

    public GroupBox() {
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        mValue = value;
    }

    /** The box fits its shown children again; the stand-in keeps no layout. */
    public void setAutoResize(boolean width, boolean height) {
    }

    public void setResourceAttribute(String name, String value, ResourceDatabase db) {
        if (name.equals("title")) {
            mTitle = value;
        } else {
            super.setResourceAttribute(name, value, db);
        }
    }

    public void hostClick() {
        if (!mDisabled) {
            mValue = mValue == 0 ? 1 : 0;
            sendViewEvent();
        }
    }

    public void hostSet(String text) {
        mValue = Integer.parseInt(text.trim());
        sendViewEvent();
    }

    public String dumpText() {
        return mTitle;
    }

    public String dumpValue() {
        return Integer.toString(mValue);
    }

    public void setHasBorder(boolean border) {
    }

    public void setAutoResize(boolean auto) {
        setAutoResize(auto, auto);
    }
}
