package apps.sms;

import danger.app.Host;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The first commit's SMS tests ran inside the running SMS app (the worker thread's dialogs and
 * the folders' notifications reach it through SMS.getInstance()). This listener of the test run
 * starts the app through the host before the first of them, as the device's test runner found it.
 */
public class RunningSMS extends RunListener
{
    public void testStarted(Description description)
    {
        String name = description.getClassName();
        if (name != null && name.startsWith("apps.sms.") && SMS.getInstance() == null) {
            Host.start("apps.sms.SMS");
        }
    }
}
