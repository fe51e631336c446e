// Stand-in for the host platform: the lock manager. lock() shows the keyguard: it makes the
// keyguard view (the class in system setting "keyguard-view", default
// apps.lock.DefaultKeyGuardView) in a full-screen window, calls onEnter() and paints it.
// unlock() takes it away. The stand-in has no screen saver: updateSelectedScreenSaverView() does
// nothing.
package danger.lock;

import danger.system.Settings;
import danger.ui.Factory;
import danger.ui.Pen;
import danger.ui.Screen;
import danger.ui.View;
import danger.ui.Window;

public class SystemLockManager {
    private static Window sLockWindow;
    private static CustomKeyGuardView sView;

    public static synchronized void updateSelectedScreenSaverView() {
    }

    public static synchronized void lock() {
        if (sLockWindow != null) {
            return;
        }
        String name = Settings.getStringValue("keyguard-view");
        View v = Factory.createByName(name == null ? "apps.lock.DefaultKeyGuardView" : name);
        sView = (CustomKeyGuardView) v;
        sView.setSize(Screen.getWidth(), Screen.getHeight());
        sLockWindow = new Window();
        sLockWindow.setTitle("keyguard");
        sLockWindow.addChild(sView);
        sView.onEnter();
        sLockWindow.paintForHost();
    }

    public static synchronized void unlock() {
        if (sView != null) {
            sView.onExit();
        }
        sLockWindow = null;
        sView = null;
    }

    /** Activity: the key guard's timer starts again (the stand-in locks only on request). */
    public static void resetKeyGuardTimer() {
    }

    /** The keyguard's window while locked, else null. */
    public static synchronized Window getLockWindow() {
        return sLockWindow;
    }

    /** Paints the keyguard and returns its pen (null when not locked). */
    public static synchronized Pen paint() {
        return sLockWindow == null ? null : sLockWindow.paintForHost();
    }

    /** Whether the device is locked with the privacy lock (only a call may be made). */
    public static synchronized boolean inPrivacyLockedSystemLock() {
        return false;
    }
}
