package apps.mediaplayer;

import danger.app.Event;
import danger.app.Timer;
import danger.ui.Control;
import danger.util.StringUtils;

/**
 * Tries to mimic a button while not actually being one. In particular, if you
 * have just pressed a ButtonLike, it will ignore activates on it for a while
 * so as to avoid the risk of a random activate message happening without the
 * user knowing about it. Note that this is of course still possible, but much
 * less likely.
 */
public class ButtonLike extends Control {

    /**
     * How much time from the activate, until another activate is accepted.
     */
    protected static final int DEBOUNCE_TIMEOUT = 200;

    /**
     * The next widget-up is turned into an activate.
     */
    boolean mWidgetDownReceived;

    /**
     * The next key-up is turned into an activate.
     */
    boolean mKeyDownReceived;

    /**
     * Set while further activates are ignored after a recent one.
     */
    boolean mDebouncing;

    // super methods

    public boolean eventWidgetDown(int inWhichWidget, Event event) {
        // Only widget -2 arms the flag. An up on that widget with no prior down goes to the
        // superclass and does not activate.
        if (inWhichWidget == -2) {
            mWidgetDownReceived = true;
        }
        return super.eventWidgetDown(inWhichWidget, event);
    }

    public boolean eventWidgetUp(int inWhichWidget, Event event) {
        if (inWhichWidget == -2 && mWidgetDownReceived) {
            // The flag is cleared before activating, so one down gives at most one activate. A
            // repeated up falls through to the superclass.
            mWidgetDownReceived = false;
            activate();
            return true;
        }
        return super.eventWidgetUp(inWhichWidget, event);
    }

    public boolean eventKeyDown(char inChar, Event event) {
        if (StringUtils.isActivateChar(inChar)) {
            mKeyDownReceived = true;
        }
        return super.eventKeyDown(inChar, event);
    }

    public boolean eventKeyUp(char inChar, Event event) {
        // A key-up activates only after an activate-char key-down on this control. The flag is
        // cleared so the pair is used once.
        if (StringUtils.isActivateChar(inChar) && mKeyDownReceived) {
            mKeyDownReceived = false;
            activate();
            return true;
        }
        return super.eventKeyUp(inChar, event);
    }

    public boolean receiveEvent(Event event) {
        // Debounce timer expired
        if (event.type == -26) {
            // Clearing mDebouncing here is the only way activates are accepted again.
            deactivate();
            return true;
        }
        return super.receiveEvent(event);
    }

    // private stuff

    /**
     * Handle the activation of the item.
     */
    private final void activate() {
        synchronized (this) {
            // mDebouncing is tested and set under the same lock, so two activates racing here send
            // at most one event.
            if (isEnabled() && isOnScreen() && !mDebouncing) {
                sendEvent();

                mDebouncing = true;
                // This is a one-shot timer aimed at this control. Until deactivate runs, every
                // activate is dropped, however it arrived.
                new Timer(DEBOUNCE_TIMEOUT, false, this).start();
            }
        }
    }

    /**
     * Re-enable the item after the debouncing timeout.
     */
    private final void deactivate() {
        synchronized (this) {
            mDebouncing = false;
        }
    }

}
