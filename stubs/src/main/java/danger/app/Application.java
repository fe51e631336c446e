// Stand-in for the host platform: the base of an app. It keeps the app's resources (its
// resources.xml), its windows (through WindowManager), and the host events it registered for.
// The host (Host) creates each app, calls launch() and resume(), and brings one to the front;
// an app that returns to the launcher brings the launcher app to the front when it runs.
package danger.app;

import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.DialogWindow;
import danger.ui.Menu;
import danger.ui.ScreenWindow;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;

public class Application extends Listener {
    private static final ArrayList sApps = new ArrayList();
    private static final HashMap sRegistered = new HashMap();   // Integer type -> ArrayList of Listener
    private static Application sCurrent;
    private static Application sFront;

    private ResourceDatabase mResources;
    private Bundle mBundle;

    public Application() {
        synchronized (sApps) {
            sApps.add(this);
        }
        sCurrent = this;
        mBundle = Bundle.register(this);
    }

    // --- the app's life, as the host drives it ---

    public void launch() {
    }

    public void resume() {
    }

    public void suspend() {
    }

    public void quit() {
        synchronized (sApps) {
            sApps.remove(this);
        }
        unregisterAll(this);
        WindowManager.removeAll(this);
        if (sFront == this) {
            sFront = null;
        }
        mBundle.setRunning(false);
    }

    /** Leaves the app for the launcher: its screen comes to the front when it runs. */
    public void returnToLauncher() {
        if (sFront != this) {
            return;
        }
        Bundle launcher = Bundle.findByClassName("apps.launcher.Launcher");
        if (launcher.isRunning() && launcher.getApplication() != this) {
            launcher.getApplication().bringToForeground();
        } else {
            sFront = null;
            suspend();
        }
    }

    /** Closes the app's open menu; the stand-in shows menus only while an item is chosen. */
    public void hideActiveMenu() {
    }

    public boolean handleLauncherMenuShortcut(char shortcut) {
        return false;
    }

    public void updatePreviewScreen() {
    }

    /** The platform paints the app's splash screen through this while the app starts. */
    public void renderSplashScreen(View view, danger.ui.Pen pen) {
    }

    public Bundle getBundle() {
        return mBundle;
    }

    // --- which app is running ---

    /** The app that owns the code running now (the one the current event belongs to). */
    public static Application getCurrentApp() {
        Application app = sCurrent;
        return app != null ? app : sFront;
    }

    /** The app whose package holds the object's class; for a view, the app of its window. */
    public static Application appFor(Object o) {
        if (o instanceof Application) {
            return (Application) o;
        }
        if (o instanceof View && ((View) o).getWindow() != null && ((View) o).getWindow() != o) {
            o = ((View) o).getWindow();
        }
        if (o instanceof Window && ((Window) o).getApplication() != null) {
            return ((Window) o).getApplication();
        }
        if (o == null) {
            return null;
        }
        return appForClass(o.getClass());
    }

    /** The running app whose package holds the class, or null. */
    public static Application appForClass(Class c) {
        String pkg = c.getName();
        pkg = pkg.substring(0, Math.max(0, pkg.lastIndexOf('.')));
        synchronized (sApps) {
            for (int i = 0; i < sApps.size(); i++) {
                Application app = (Application) sApps.get(i);
                if (app.getClass().getName().startsWith(pkg + ".")) {
                    return app;
                }
            }
        }
        return null;
    }

    static void setCurrentApp(Application app) {
        if (app != null) {
            sCurrent = app;
        }
    }

    public static Application getFrontApp() {
        return sFront;
    }

    public static ArrayList getRunningApps() {
        synchronized (sApps) {
            return new ArrayList(sApps);
        }
    }

    /** Makes this app the front one: its front window is what the user sees. */
    public void bringToForeground() {
        Application running = mBundle.getApplication();
        if (running != this && running != null) {
            running.bringToForeground();   // this app quit and was started again
            return;
        }
        Application old = sFront;
        sFront = this;
        sCurrent = this;
        if (old != null && old != this) {
            old.suspend();
        }
        if (old != this) {
            resume();
        }
    }

    public static void bringToForeground(Bundle bundle) {
        if (bundle != null && bundle.getApplication() != null) {
            bundle.getApplication().bringToForeground();
        }
    }

    public static Application launchApp(Bundle bundle) {
        return bundle == null ? null : bundle.launch();
    }

    // --- host events ---

    public static void registerForEvent(Listener listener, int type) {
        synchronized (sRegistered) {
            ArrayList list = (ArrayList) sRegistered.get(Integer.valueOf(type));
            if (list == null) {
                list = new ArrayList();
                sRegistered.put(Integer.valueOf(type), list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public static void unregisterForEvent(Listener listener, int type) {
        synchronized (sRegistered) {
            ArrayList list = (ArrayList) sRegistered.get(Integer.valueOf(type));
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    private static void unregisterAll(Listener listener) {
        synchronized (sRegistered) {
            java.util.Iterator it = sRegistered.values().iterator();
            while (it.hasNext()) {
                ((ArrayList) it.next()).remove(listener);
            }
        }
    }

    /** The host's part: sends a copy of the event to every listener registered for its type. */
    public static void broadcastHostEvent(Event event) {
        ArrayList list;
        synchronized (sRegistered) {
            list = (ArrayList) sRegistered.get(Integer.valueOf(event.type));
            list = list == null ? new ArrayList() : new ArrayList(list);
        }
        for (int i = 0; i < list.size(); i++) {
            Event e = new Event(event);
            e.target = (Listener) list.get(i);
            e.target.sendEvent(e);
        }
    }

    // --- resources ---

    public ResourceDatabase getResources() {
        if (mResources == null) {
            mResources = ResourceDatabase.forClass(getClass(), this);
        }
        return mResources;
    }

    public String getString(int id) {
        return getResources().getString(id);
    }

    public Bitmap getBitmap(int id) {
        return getResources().getBitmap(id);
    }

    public ScreenWindow getScreen(int id) {
        return getResources().getScreen(id);
    }

    public ScreenWindow getScreen(int id, Listener listener) {
        return getResources().getScreen(id, listener, null);
    }

    public DialogWindow getDialog(int id, Listener listener) {
        return getResources().getDialog(id, listener);
    }

    public AlertWindow getAlert(int id, Listener listener) {
        return getResources().getAlert(id, listener);
    }

    public AlertWindow showAlert(int id, Listener listener) {
        AlertWindow alert = getAlert(id, listener);
        alert.show();
        return alert;
    }

    public Menu getMenu(int id) {
        return getResources().getMenu(id);
    }

    // --- windows ---

    public Window getFrontWindow() {
        return WindowManager.getFrontWindow(this);
    }

    public ScreenWindow getFrontScreenWindow() {
        return WindowManager.getFrontScreenWindow(this);
    }

    public String[] getStringArray(int id) {
        return getResources().getStringArray(id);
    }

    /** The name the app's folder shows in the chooser; nothing shows it here. */
    public void setChooserFolderLabel(String label) {
    }

    /** The quick-access list of the device's jump menu; nothing shows it here. */
    public void addQuickAccessItem(Bitmap icon, CharSequence text, Object data) {
    }
}
