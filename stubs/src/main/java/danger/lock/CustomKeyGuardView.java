// Stand-in for the host platform: the base of a keyguard view, the view the lock manager shows
// while the device is locked. onEnter() is called each time the device locks.
package danger.lock;

import danger.ui.View;

public class CustomKeyGuardView extends View {
    public CustomKeyGuardView() {
    }

    public void onEnter() {
    }

    public void onExit() {
    }
}
