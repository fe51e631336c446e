// Stand-in for the host platform: the order of each app's shown windows, front last.
package danger.ui;

import danger.app.Application;

import java.util.ArrayList;

public class WindowManager {
    private static final ArrayList sWindows = new ArrayList();

    /** Puts the window in front of its app's others; the old front one is deactivated. */
    static void shown(Window w) {
        Window old = getFrontWindow(w.mApplication);
        synchronized (sWindows) {
            sWindows.remove(w);
            sWindows.add(w);
        }
        if (old != w) {
            if (old != null) {
                old.onDeactivate();
            }
            w.onActivate();
        }
    }

    /** Takes the window away; when it was in front, the one behind it is activated. */
    static void hidden(Window w) {
        boolean wasFront = getFrontWindow(w.mApplication) == w;
        synchronized (sWindows) {
            if (!sWindows.remove(w)) {
                return;
            }
        }
        if (wasFront) {
            w.onDeactivate();
            Window front = getFrontWindow(w.mApplication);
            if (front != null) {
                front.onActivate();
            }
        }
    }

    public static void removeAll(Application app) {
        synchronized (sWindows) {
            for (int i = sWindows.size() - 1; i >= 0; i--) {
                if (((Window) sWindows.get(i)).mApplication == app) {
                    sWindows.remove(i);
                }
            }
        }
    }

    public static Window getFrontWindow(Application app) {
        synchronized (sWindows) {
            for (int i = sWindows.size() - 1; i >= 0; i--) {
                Window w = (Window) sWindows.get(i);
                if (w.mApplication == app) {
                    return w;
                }
            }
        }
        return null;
    }

    public static ScreenWindow getFrontScreenWindow(Application app) {
        synchronized (sWindows) {
            for (int i = sWindows.size() - 1; i >= 0; i--) {
                Window w = (Window) sWindows.get(i);
                if (w.mApplication == app && w instanceof ScreenWindow) {
                    return (ScreenWindow) w;
                }
            }
        }
        return null;
    }

    /** The title of the front screen window of the front app ("" when none). */
    public static String getActiveScreenWindowTitle() {
        Application app = Application.getFrontApp();
        ScreenWindow w = app == null ? null : getFrontScreenWindow(app);
        return w == null || w.getTitle() == null ? "" : w.getTitle();
    }

    /** The shown windows of the app, back to front. */
    public static ArrayList getWindows(Application app) {
        ArrayList out = new ArrayList();
        synchronized (sWindows) {
            for (int i = 0; i < sWindows.size(); i++) {
                if (((Window) sWindows.get(i)).mApplication == app) {
                    out.add(sWindows.get(i));
                }
            }
        }
        return out;
    }
}
