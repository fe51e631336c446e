// Stand-in for the host platform: a view (it may hold others) that the user activates; activating
// it sends its event.
package danger.ui;

import danger.app.Event;
import danger.app.Listener;

public class Control extends Container {
    public Control() {
        mFocusable = true;
    }

    public void setEvent(Listener listener, int type) {
        setEvent(new Event(listener, type));
    }

    /** Sends a copy of the control's event. */
    public void sendEvent() {
        sendViewEvent();
    }
}
