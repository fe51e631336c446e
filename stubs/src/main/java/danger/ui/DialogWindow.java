// Stand-in for the host platform: a dialog window over the app's screen. A button of the dialog
// sends its event to the dialog's listener; then an alert, or a dialog whose button's resource
// says dismiss="true", hides unless told otherwise (setHideOnButtonEvent, setHideOnButtonWithID).
// The back button presses the button that the resource names with back="<button id>" (its
// Cancel), else closes the dialog and sends the cancel event when one is set.
package danger.ui;

import danger.app.Event;
import danger.app.Listener;

import java.util.HashMap;

public class DialogWindow extends Window {
    protected Listener mListener;
    Boolean mHideOnButton;
    final HashMap mKeepOpen = new HashMap();   // Integer button id -> Boolean
    Event mCancelEvent;
    int mBackButton;   // the resource's back="<button id>", 0 for none
    TextField mWatchedField;

    public DialogWindow() {
    }

    public DialogWindow(String title) {
        setTitle(title);
    }

    public DialogWindow(CharSequence title, int alertType, boolean cancelable) {
        setTitle(title == null ? null : title.toString());
    }

    public void setResourceListener(Listener listener) {
        super.setResourceListener(listener);
        mListener = listener;
    }

    public void setCenterTitle(boolean center) {
    }

    public void setDefaultFocus(View view) {
        setFocusedChild(view);
    }

    public void setHideOnButtonEvent(boolean hide) {
        mHideOnButton = Boolean.valueOf(hide);
    }

    public void setHideOnButtonWithID(int id, boolean hide) {
        mKeepOpen.put(Integer.valueOf(id), Boolean.valueOf(hide));
    }

    public void setCancelButtonEvent(Event event) {
        mCancelEvent = event;
    }

    /** The dialog's button with that id. */
    public Button getFrameButtonWithID(int id) {
        return findButton(this, id);
    }

    static Button findButton(Container c, int id) {
        for (int i = 0; i < c.getChildCount(); i++) {
            View v = c.getChildAt(i);
            if (v instanceof Button && v.getId() == id) {
                return (Button) v;
            }
            if (v instanceof Container) {
                Button b = findButton((Container) v, id);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    public void setEventForFrameButtonWithID(int id, Event event) {
        Button b = getFrameButtonWithID(id);
        if (b != null) {
            b.setEvent(event);
        }
    }

    public boolean receiveEvent(Event e) {
        if (super.receiveEvent(e)) {
            return true;
        }
        if (e.type == Event.kWidgetUp && e.what == -3) {
            Button back = mBackButton == 0 ? null : getFrameButtonWithID(mBackButton);
            if (back != null) {
                back.hostClick();
                return true;
            }
            hide();
            if (mCancelEvent != null) {
                mCancelEvent.target.sendEvent(new Event(mCancelEvent));
            }
            return true;
        }
        return false;
    }

    public void setResourceAttribute(String name, String value, danger.app.ResourceDatabase db) {
        if (name.equals("back")) {
            mBackButton = Integer.parseInt(value.trim());
        } else {
            super.setResourceAttribute(name, value, db);
        }
    }

    /** Called by a button of this dialog after it sent its event. */
    void buttonPressed(Button button) {
        Boolean hide = (Boolean) mKeepOpen.get(Integer.valueOf(button.getId()));
        if (hide == null && mHideOnButton == null) {
            hide = Boolean.valueOf(this instanceof AlertWindow || button.mDismiss);
        }
        if (hide != null ? hide.booleanValue() : mHideOnButton.booleanValue()) {
            hide();
        }
    }

    /** Gives the control with that id the event to send when activated. */
    public void setEventForControlWithID(int id, danger.app.Event event) {
        View v = getDescendantWithID(id);
        if (v != null) {
            v.setEvent(event);
        }
    }

    /** The dialog's bottom-right button is disabled while the field is empty. */
    public void disableBottomRightButtonOnEmptyField(TextField field) {
        mWatchedField = field;
    }

    /** The dialog's bottom-right button: the button placed lowest, then rightmost. */
    Button bottomRightButton() {
        Button best = null;
        java.util.ArrayList views = new java.util.ArrayList();
        views.add(this);
        for (int i = 0; i < views.size(); i++) {
            View v = (View) views.get(i);
            if (v instanceof Container) {
                for (int j = 0; j < ((Container) v).getChildCount(); j++) {
                    views.add(((Container) v).getChildAt(j));
                }
            }
            if (v instanceof Button && (best == null || v.getBottom() > best.getBottom()
                    || (v.getBottom() == best.getBottom() && v.getRight() >= best.getRight()))) {
                best = (Button) v;
            }
        }
        return best;
    }

    /** Whether the button may be pressed: not the watched button while its field is empty. */
    boolean buttonEnabled(Button b) {
        return mWatchedField == null || mWatchedField.length() > 0 || b != bottomRightButton();
    }
}
