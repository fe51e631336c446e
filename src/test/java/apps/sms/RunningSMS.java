package apps.sms;

import danger.app.Application;
import danger.app.Host;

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
