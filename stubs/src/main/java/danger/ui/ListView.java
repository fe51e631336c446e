// Stand-in for the host platform: a list of menu items, one focused. Up and down move the focus;
// select (or return) sends the focused item's event, to the window's listener when it names no
// target. The host prints the item titles; its `set` focuses an item by index and `click`
// activates the focused one.
package danger.ui;

import danger.app.Event;
import danger.app.ResourceDatabase;

import java.util.Vector;

public class ListView extends View {
    protected Vector mListItems = new Vector();
    int mFocus;

    public ListView() {
        mFocusable = true;
    }

    public void addItem(MenuItem item) {
        mListItems.addElement(item);
    }

    public int itemCount() {
        return mListItems.size();
    }

    public MenuItem getItem(int index) {
        return (MenuItem) mListItems.elementAt(index);
    }

    public void setFocusIndex(int index) {
        mFocus = Math.max(0, Math.min(index, mListItems.size() - 1));
    }

    /** Sends the focused item's event. */
    protected boolean activate() {
        if (mFocus >= mListItems.size()) {
            return false;
        }
        return getItem(mFocus).choose(getWindow());
    }

    public boolean eventWidgetUp(int widget, Event event) {
        switch (widget) {
            case -6:
                setFocusIndex(mFocus - 1);
                return true;
            case -8:
                setFocusIndex(mFocus + 1);
                return true;
            case -2:
                return activate();
            default:
                return false;
        }
    }

    public boolean eventKeyUp(char key, Event event) {
        return key == '\r' && activate();
    }

    public String dumpText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mListItems.size(); i++) {
            sb.append(i == 0 ? "" : " | ").append(getItem(i).getTitle());
        }
        return sb.toString();
    }

    public String dumpValue() {
        return mListItems.isEmpty() ? null : "focus " + mFocus;
    }

    public void hostSet(String text) {
        setFocusIndex(Integer.parseInt(text.trim()));
    }

    public void hostClick() {
        activate();
    }
}
