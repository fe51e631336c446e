/*
 * Checks that the SMS app, started after messages arrived while it was stopped, files them in the
 * inbox, and that stored messages keep their contact names across separate host processes. The
 * first test runs inside this JVM. It quits any running SMS instance on the event thread, then
 * switches the modem's preferred storage with AT+CPMS before each injected delivery, so one
 * message lands in modem memory and one on the SIM, and then starts the app and waits for both.
 * The second test runs child JVMs through host, and both runs share one device folder.
 */
package apps.sms;

import danger.app.Dispatcher;
import danger.app.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class SMSStartTest
{
    /**
     * Messages delivered while the app is not running, one to the modem's memory and one to the
     * SIM: the start files both, the SIM's kept there.
     */
    @Test(timeout = 20000)
    public void startLoadsTheModemsMessagesIntoTheBrowser() throws Exception
    {
        Host.front("apps.sms.SMS");
        SMSJobsTest.waitForTheBrowser();
        // The quit runs on the event thread, and the test waits for it, so both deliveries below
        // happen while the app is not running, which is the case under test.
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                if (RunningSMS.running() != null) {
                    RunningSMS.running().quit();
                }
            }
        }, 5000);
        // The storage set here decides where the next injected delivery is filed, so each AT+CPMS
        // must come before its own inject.
        SMSJobsTest.modem().sendATCommand("AT+CPMS=\"ME\",\"ME\",\"ME\"");
        Host.command("inject sms " + SMSJobsTest.deliverPDUs("+15550101", "Hello from the modem's memory")[0]);
        SMSJobsTest.modem().sendATCommand("AT+CPMS=\"SM\",\"SM\",\"SM\"");
        Host.command("inject sms " + SMSJobsTest.deliverPDUs("+15550100", "Welcome. Kept on the SIM")[0]);
        Host.start("apps.sms.SMS");
        Host.front("apps.sms.SMS");
        SMSJobsTest.waitForTheBrowser();
        SMSMessageFolder inbox = SMS.getFolderManager().getInboxFolder();
        // Each message is awaited by its sender's number, because filing on start-up can finish
        // after the browser is shown.
        SMSMessageContainer sim = SMSJobsTest.waitForMessageFrom(inbox, "+15550100");
        SMSMessageContainer phone = SMSJobsTest.waitForMessageFrom(inbox, "+15550101");

        assertTrue("the SIM's message is in the inbox, still on the SIM", sim.isStoredOnSim() && sim.getUserData().startsWith("Welcome."));
        assertTrue("the modem's message is in the inbox, on the phone", !phone.isStoredOnSim() && phone.getUserData().startsWith("Hello"));
        assertEquals(SMSBrowserWindow.class, Host.frontWindow().getClass());
    }

    /** The host starts SMS before Contacts, as the README's session does: stored messages keep their names. */
    @Test(timeout = 60000)
    public void storedMessagesKeepTheirContactNamesAfterARestart() throws Exception
    {
        // Both host runs below use this same folder, so the second run reads what the first one
        // stored.
        File root = new File(System.getProperty("danger.root", "target/device-test-sms"), "restart");
        // The first run adds the contact Zoe Quill with that mobile number through the contacts
        // UI, then injects a message from 2065550190 and waits a second for it to be stored.
        host(root, "app apps.contacts.Contacts\nmenu 1\nset 2 Zoe\nset 5 Quill\nclick 10\nclick Add\nset 1 Mobile\n"
             + "set 2 206 555 0190\nclick 10\nwidget back\ninject sms " + SMSJobsTest.deliverPDUs("2065550190", "It's Zoe")[0]
             + "\nwait 1000\n");
        String restarted = host(root, "wait 1000\n");
        // The whole console output is the failure message, so a missing line is shown with
        // everything the host printed.
        assertTrue(restarted, restarted.indexOf("* Zoe Quill  It's Zoe") > 0);
    }

    /** The console's output of a host run on the device folder root. */
    static String host(File root, String commands) throws Exception
    {
        // The child uses this JVM's java binary and class path, and stderr is merged so that one
        // read drains both streams.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Ddanger.root=" + root,
                                       "-cp", System.getProperty("java.class.path"), "danger.app.Host",
                                       "apps.sms.SMS", "apps.contacts.Contacts").redirectErrorStream(true).start();
        p.getOutputStream().write(commands.getBytes("UTF-8"));
        // Closing stdin gives the child end of input after the last command.
        p.getOutputStream().close();
        // All output is read before waitFor, so the child cannot stall on a full output pipe while
        // this thread waits for it to exit.
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        p.waitFor();
        return out;
    }
}
