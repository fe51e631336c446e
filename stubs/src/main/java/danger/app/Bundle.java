// Stand-in for the host platform: an installed app. Each app class the host knows has one bundle,
// made when the host starts the app or when a test looks it up by class name.
package danger.app;

import java.util.ArrayList;

public class Bundle {
    private static final ArrayList sBundles = new ArrayList();

    private final String mClassName;
    private Application mApplication;
    private boolean mRunning;

    private Bundle(String className) {
        mClassName = className;
    }

    static Bundle register(Application app) {
        Bundle b = findByClassName(app.getClass().getName());
        b.mApplication = app;
        b.mRunning = true;
        return b;
    }

    public static Bundle findByClassName(String className) {
        synchronized (sBundles) {
            for (int i = 0; i < sBundles.size(); i++) {
                Bundle b = (Bundle) sBundles.get(i);
                if (b.mClassName.equals(className)) {
                    return b;
                }
            }
            Bundle b = new Bundle(className);
            sBundles.add(b);
            return b;
        }
    }

    /** Creates the app the way the platform does, unless it runs already. */
    synchronized Application launch() {
        if (!mRunning) {
            try {
                Class c = Class.forName(mClassName);
                java.lang.reflect.Constructor k = c.getDeclaredConstructor();
                k.setAccessible(true);
                k.newInstance();
                mApplication.launch();
            } catch (Exception e) {
                throw new RuntimeException("cannot start " + mClassName, e);
            }
        }
        return mApplication;
    }

    void setRunning(boolean running) {
        mRunning = running;
    }

    public Application getApplication() {
        return mApplication;
    }

    public String getClassName() {
        return mClassName;
    }

    /** The bundle's name: its app's package ("apps.sms"), as the apps compare it. */
    public String getName() {
        return mClassName.substring(0, Math.max(0, mClassName.lastIndexOf('.')));
    }

    /** The name the user sees: the app's class name without its package. */
    public String getDisplayName() {
        return mClassName.substring(mClassName.lastIndexOf('.') + 1);
    }

    public boolean isRunning() {
        return mRunning;
    }

    public boolean invisibleToUser() {
        return false;
    }

    public String toString() {
        return getDisplayName();
    }
}
