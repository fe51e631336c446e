package apps.sms;

import danger.app.Application;
import danger.app.Host;

import java.io.File;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The first commit's SMS tests ran inside the running SMS app (the worker thread's dialogs and
 * the folders' notifications reach it through SMS.getInstance()). This listener of the test run
 * starts the app through the host before the first of the package's tests, as the device's test
 * runner found it. The package's tests run in a JVM of their own (see the pom), so the other apps'
 * tests find the device without it.
 */
public class RunningSMS extends RunListener
{
    /**
     * The run starts on a fresh device, as on a clean clone: what an earlier run left in the
     * package's device folder (its SIM and stores) is removed first.
     */
    public void testRunStarted(Description description)
    {
        delete(new File(System.getProperty("danger.root", "target/device-test-sms")));
    }

    private static void delete(File f)
    {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    public void testStarted(Description description)
    {
        if (isSMSTest(description) && running() == null) {
            Host.start("apps.sms.SMS");
        }
    }

    private static boolean isSMSTest(Description description)
    {
        String name = description.getClassName();
        return name != null && name.startsWith("apps.sms.");
    }

    static Application running()
    {
        Object[] apps = Application.getRunningApps().toArray();
        for (int i = 0; i < apps.length; i++) {
            if (apps[i] instanceof SMS) {
                return (Application)apps[i];
            }
        }
        return null;
    }
}
