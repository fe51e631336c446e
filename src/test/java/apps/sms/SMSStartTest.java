package apps.sms;

import danger.app.Application;
import danger.app.Dispatcher;
import danger.app.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SMSStartTest
{
    /** The host starts the app; it waits for the SIM, then files what the modem's stores hold. */
    @Test(timeout = 20000)
    public void startLoadsTheModemsMessagesIntoTheBrowser() throws Exception
    {
        if (RunningSMS.running() == null) {
            Host.start("apps.sms.SMS");
        }
        Host.front("apps.sms.SMS");
        SMSFolderManager folders = SMS.getFolderManager();
        SMSMessageFolder inbox = folders.getInboxFolder();
        while (inbox.size() < 2) {
            Thread.sleep(20);
        }
        Dispatcher.settle(5000);

        assertTrue(Application.getFrontApp().getFrontWindow() instanceof SMSBrowserWindow);
        boolean sim = false, phone = false;
        for (int i = 0; i < inbox.size(); i++) {
            SMSMessageContainer msg = inbox.getMessage(i);
            if (msg.getAddress().equals("+15550100")) {
                sim = msg.isStoredOnSim() && msg.getUserData().startsWith("Welcome.");
            } else if (msg.getAddress().equals("+15550101")) {
                phone = !msg.isStoredOnSim() && msg.getUserData().startsWith("Hello");
            }
        }
        assertTrue("the SIM's message is in the inbox, still on the SIM", sim);
        assertTrue("the phone memory's message is in the inbox, moved to the phone", phone);
        assertEquals(SMSBrowserWindow.class, Host.frontWindow().getClass());
    }
}
