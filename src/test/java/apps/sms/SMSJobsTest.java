package apps.sms;

import danger.app.Dispatcher;
import danger.app.Host;
import danger.parsing.SMSPDUEncoder;
import danger.parsing.SMSPDUParser;
import danger.system.Hardware;
import danger.system.phone.ATDriver;
import danger.ui.AlertWindow;
import danger.ui.Window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The SMS app's message jobs, driven through the host's console on the stand-in modem. */
public class SMSJobsTest
{
    static ATDriver modem()
    {
        return Hardware.getPhoneInterface().getSysATDriver();
    }

    static SMSFolderManager folders()
    {
        return SMS.getFolderManager();
    }

    /** The app running, loaded, and its browser in front on the inbox. */
    @Before
    public void browserInFront() throws Exception
    {
        if (RunningSMS.running() == null) {
            Host.start("apps.sms.SMS");
        }
        Host.front("apps.sms.SMS");
        while (folders().getInboxFolder().size() < 2) {
            Thread.sleep(20);
        }
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                Window w;
                while (!((w = Host.frontWindow()) instanceof SMSBrowserWindow)) {
                    w.hide();
                }
                ((SMSBrowserWindow)w).showFolder(0);
            }
        }, 5000);
    }

    /** Waits until the front window is an alert, and returns it. */
    static AlertWindow alert() throws Exception
    {
        for (int i = 0; i < 500 && !(Host.frontWindow() instanceof AlertWindow); i++) {
            Thread.sleep(20);
            Dispatcher.settle(1000);
        }
        return (AlertWindow)Host.frontWindow();
    }

    static SMSMessageContainer waitForMessageFrom(SMSMessageFolder folder, String address) throws Exception
    {
        for (int n = 0; n < 500; n++) {
            for (int i = 0; i < folder.size(); i++) {
                if (folder.getMessage(i).getAddress().equals(address)) {
                    return folder.getMessage(i);
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    static String[] deliverPDUs(String from, String text)
    {
        SMSPDUEncoder encoder = new SMSPDUEncoder();
        encoder.setMessageTypeIndicator(0);
        encoder.setOriginatingAddress(from);
        encoder.setUserData(0, text);
        encoder.encode("+15550000");
        return (String[])encoder.getEncodedMessageParts().toArray(new String[0]);
    }

    static void select(SMSMessageContainer msg)
    {
        Host.command("set 1 " + folders().getInboxFolder().indexOf(msg));
    }

    @Test(timeout = 20000)
    public void composeSendsToEachRecipientAndKeepsACopy() throws Exception
    {
        int sent = modem().getSentPDUs().size();
        int copies = folders().getSentFolder().size();
        Host.command("menu 1");
        assertTrue(Host.frontWindow() instanceof SMSComposeWindow);
        Host.command("set 1 5550123,5550124");
        Host.command("set 2 See you at six");
        Host.command("menu 1");
        assertEquals("Sent", alert().getTitle());

        List pdus = modem().getSentPDUs();
        assertEquals(sent + 2, pdus.size());
        for (int i = 0; i < 2; i++) {
            SMSPDUParser p = new SMSPDUParser((String)pdus.get(sent + i));
            p.parse();
            assertEquals(i == 0 ? "5550123" : "5550124", p.getDestinationAddress());
            assertEquals("See you at six", p.getUserData());
        }
        assertEquals(copies + 2, folders().getSentFolder().size());
        Host.command("click 1");
        assertTrue(Host.frontWindow() instanceof SMSBrowserWindow);
    }

    @Test(timeout = 20000)
    public void incomingMessagesAreFiledUnreadAndPartsJoined() throws Exception
    {
        SMSMessageFolder inbox = folders().getInboxFolder();
        int unread = inbox.getNumUnread();
        Host.command("inject sms " + deliverPDUs("+15550140", "Single part")[0]);
        SMSMessageContainer single = waitForMessageFrom(inbox, "+15550140");
        assertNotNull(single);
        assertEquals("Single part", single.getUserData());

        StringBuffer longText = new StringBuffer();
        for (int i = 0; i < 20; i++) {
            longText.append("part of a long text ");
        }
        String[] parts = deliverPDUs("+15550141", longText.toString());
        assertEquals(3, parts.length);
        for (int i = 0; i < parts.length; i++) {
            Host.command("inject sms " + parts[i]);
        }
        SMSMessageContainer joined = waitForMessageFrom(inbox, "+15550141");
        for (int i = 0; i < 200 && !joined.hasAllMessageParts(); i++) {
            Thread.sleep(20);
        }
        assertEquals(longText.toString(), joined.getUserData());
        assertEquals(unread + 2, inbox.getNumUnread());
        assertTrue(joined.isFlagSet(2) && !joined.isStoredOnSim());
    }

    @Test(timeout = 20000)
    public void replyQuotesAndFlagsTheOriginalForwardStartsWithoutRecipient() throws Exception
    {
        Host.command("inject sms " + deliverPDUs("+15550150", "Are you coming?")[0]);
        SMSMessageContainer original = waitForMessageFrom(folders().getInboxFolder(), "+15550150");
        SMSSettings.instance().set("include_original", 1);
        select(original);
        Host.command("menu 2");
        assertTrue(Host.frontWindow() instanceof SMSReadWindow);
        assertFalse(original.isFlagSet(2));

        Host.command("menu 1");
        SMSComposeWindow compose = (SMSComposeWindow)Host.frontWindow();
        assertEquals("Reply", compose.getTitle());
        assertEquals("+15550150", compose.getDescendantWithID(101).toString());
        assertEquals("You wrote: Are you coming?", compose.getDescendantWithID(2).toString());
        Host.command("set 2 Yes");
        Host.command("menu 1");
        assertEquals("Sent", alert().getTitle());
        assertTrue(original.isFlagSet(32));
        Host.command("click 1");

        Host.command("menu 2");
        Host.command("menu 2");
        compose = (SMSComposeWindow)Host.frontWindow();
        assertEquals("Forward", compose.getTitle());
        assertEquals("", compose.getDescendantWithID(101).toString());
        assertEquals("Fwd: Are you coming?", compose.getDescendantWithID(2).toString());
    }

    @Test(timeout = 30000)
    public void copiedToTheSimAndDeletedTheModemsCopyGoesToo() throws Exception
    {
        Host.command("inject sms " + deliverPDUs("+15550160", "Keep me on the SIM")[0]);
        SMSMessageFolder inbox = folders().getInboxFolder();
        SMSMessageContainer onPhone = waitForMessageFrom(inbox, "+15550160");
        int onSim = modem().getStoredPDUs("SM").size();
        select(onPhone);
        Host.command("menu 11");
        for (int i = 0; i < 500 && inbox.indexOf(onPhone) >= 0; i++) {
            Thread.sleep(20);
        }
        SMSMessageContainer copy = waitForMessageFrom(inbox, "+15550160");
        assertTrue(copy.isStoredOnSim());
        assertEquals(onSim + 1, modem().getStoredPDUs("SM").size());

        select(copy);
        Host.command("menu 6");
        Host.command("click 1");
        for (int i = 0; i < 500 && modem().getStoredPDUs("SM").size() > onSim; i++) {
            Thread.sleep(20);
        }
        assertEquals(onSim, modem().getStoredPDUs("SM").size());
        assertEquals(-1, inbox.indexOf(copy));
    }
}
