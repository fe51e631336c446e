/*
 * End-to-end tests of the SMS app's message handling, driven by text commands sent to the host
 * (menu picks, field sets, clicks, injected PDUs, IPC). Results are checked on the modem driver's
 * sent and stored PDU lists and on the folder manager's folders. The app, its folders and the
 * modem lists persist from test to test, so each test reads a count before acting and asserts on
 * the change. The @Before step leaves the browser in front with at least two inbox messages, and
 * the @After step hides windows back down to it. Waits poll every 20 ms, bounded by a loop count
 * or the test's timeout.
 */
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The SMS app's message jobs, driven through the host's console on the stand-in modem. */
public class SMSJobsTest
{
    /**
     * Source of the modem's PDU lists: getSentPDUs for what was sent, getStoredPDUs("SM") and
     * getStoredPDUs("ME") for the two stores.
     */
    static ATDriver modem()
    {
        return Hardware.getPhoneInterface().getSysATDriver();
    }

    /**
     * Gives the inbox, sent, drafts and trash folders the tests count and search.
     */
    static SMSFolderManager folders()
    {
        return SMS.getFolderManager();
    }

    /** The app running, loaded with two messages at least, and its browser in front on the inbox. */
    @Before
    public void browserInFront() throws Exception
    {
        // Starts the app only when no SMS instance is among the running apps, so the host never
        // gets a second start.
        if (RunningSMS.running() == null) {
            Host.start("apps.sms.SMS");
        }
        Host.front("apps.sms.SMS");
        // Bringing the app forward is not enough: a progress dialog may still be in front.
        waitForTheBrowser();
        // At least two inbox messages are needed because the reading test opens messages 0 and 1;
        // each short text encodes to one PDU, hence [0].
        if (folders().getInboxFolder().size() < 2) {
            Host.command("inject sms " + deliverPDUs("+15550100", "Welcome")[0]);
            Host.command("inject sms " + deliverPDUs("+15550101", "Hello")[0]);
        }
        // Injection files messages asynchronously, so this waits for both before the inbox is
        // shown.
        while (folders().getInboxFolder().size() < 2) {
            Thread.sleep(20);
        }
        // Reuses the @After reset, so every test starts on folder 0.
        backToTheInbox();
    }

    /**
     * The app's progress dialog (loading what the modem holds, copying to the SIM or the phone) is
     * in front until the worker is done: waits for the browser.
     */
    static void waitForTheBrowser() throws Exception
    {
        // Has no loop bound of its own; the calling test's timeout ends it.
        while (!(Host.frontWindow() instanceof SMSBrowserWindow)) {
            Thread.sleep(20);
        }
    }

    /** Each test leaves the browser in front, as it found it. */
    @After
    public void backToTheInbox()
    {
        // Lets pending work finish before the window stack is inspected.
        Dispatcher.settle(5000);
        // The hide loop runs through the dispatcher and is waited on for up to 5000 ms. It hides
        // each front window until the browser is on top, then shows folder 0.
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
        // Tries up to 500 times, sleeping 20 ms and settling each round; after that it returns
        // whatever window is in front, cast to an alert.
        for (int i = 0; i < 500 && !(Host.frontWindow() instanceof AlertWindow); i++) {
            Thread.sleep(20);
            Dispatcher.settle(1000);
        }
        return (AlertWindow)Host.frontWindow();
    }

    static SMSMessageContainer waitForMessageFrom(SMSMessageFolder folder, String address) throws Exception
    {
        // Makes up to 500 passes with a 20 ms sleep between them. Each pass compares the stored
        // address with equals, so "+15550140" does not match "15550140". It returns the first
        // match in folder order, or null when none appears.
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

    /**
     * Builds deliver PDUs with message type indicator 0, with the same encoder the sent-PDU checks
     * parse against. A long text comes back as several parts, each injected separately by the
     * callers.
     */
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
        // Looks up the index in the inbox only, so the message given must be filed there.
        Host.command("set 1 " + folders().getInboxFolder().indexOf(msg));
    }

    @Test(timeout = 20000)
    public void composeSendsToEachRecipientAndKeepsACopy() throws Exception
    {
        // Taken first because the modem and the Sent folder keep what earlier tests left.
        int sent = modem().getSentPDUs().size();
        int copies = folders().getSentFolder().size();
        Host.command("menu 1");
        assertTrue(Host.frontWindow() instanceof SMSComposeWindow);
        // Two comma-separated recipients give two PDUs, checked below in the order they were
        // typed.
        Host.command("set 1 5550123,5550124");
        Host.command("set 2 See you at six");
        Host.command("menu 1");
        assertEquals("Sent", alert().getTitle());

        // The new PDUs start at index sent, after those already in the list.
        List pdus = modem().getSentPDUs();
        assertEquals(sent + 2, pdus.size());
        for (int i = 0; i < 2; i++) {
            SMSPDUParser p = new SMSPDUParser((String)pdus.get(sent + i));
            p.parse();
            assertEquals(i == 0 ? "5550123" : "5550124", p.getDestinationAddress());
            assertEquals("See you at six", p.getUserData());
        }
        // One Sent copy is filed per recipient, not one per compose.
        assertEquals(copies + 2, folders().getSentFolder().size());
        // Dismisses the Sent alert, which returns to the browser.
        Host.command("click 1");
        assertTrue(Host.frontWindow() instanceof SMSBrowserWindow);
    }

    @Test(timeout = 20000)
    public void incomingMessagesAreFiledUnreadAndPartsJoined() throws Exception
    {
        SMSMessageFolder inbox = folders().getInboxFolder();
        // Two new messages are expected on top of this count: the single one and the joined one.
        int unread = inbox.getNumUnread();
        Host.command("inject sms " + deliverPDUs("+15550140", "Single part")[0]);
        SMSMessageContainer single = waitForMessageFrom(inbox, "+15550140");
        assertNotNull(single);
        assertEquals("Single part", single.getUserData());

        StringBuffer longText = new StringBuffer();
        for (int i = 0; i < 20; i++) {
            longText.append("part of a long text ");
        }
        // 20 × 20 = 400 characters; a concatenated GSM 7-bit part holds 153, so this gives parts
        // of 153, 153 and 94.
        String[] parts = deliverPDUs("+15550141", longText.toString());
        assertEquals(3, parts.length);
        for (int i = 0; i < parts.length; i++) {
            Host.command("inject sms " + parts[i]);
        }
        SMSMessageContainer joined = waitForMessageFrom(inbox, "+15550141");
        // The container may be found when its first part arrives, so this waits up to 200 × 20 ms
        // until all parts are in.
        for (int i = 0; i < 200 && !joined.hasAllMessageParts(); i++) {
            Thread.sleep(20);
        }
        assertEquals(longText.toString(), joined.getUserData());
        // The three parts add one unread message, not three, so the total grows by exactly 2.
        assertEquals(unread + 2, inbox.getNumUnread());
        // Flag 2 is set on a newly filed message, and the reply test sees it cleared once the
        // message is read. The joined message is kept on the phone, not the SIM.
        assertTrue(joined.isFlagSet(2) && !joined.isStoredOnSim());
    }

    @Test(timeout = 20000)
    public void replyQuotesAndFlagsTheOriginalForwardStartsWithoutRecipient() throws Exception
    {
        Host.command("inject sms " + deliverPDUs("+15550150", "Are you coming?")[0]);
        SMSMessageContainer original = waitForMessageFrom(folders().getInboxFolder(), "+15550150");
        // With quoting on, the reply body starts with the original text under the "You wrote: "
        // prefix asserted below.
        SMSSettings.instance().set("include_original", 1);
        select(original);
        Host.command("menu 2");
        assertTrue(Host.frontWindow() instanceof SMSReadWindow);
        // Opening the message for reading has already cleared flag 2.
        assertFalse(original.isFlagSet(2));

        Host.command("menu 1");
        SMSComposeWindow compose = (SMSComposeWindow)Host.frontWindow();
        assertEquals("Reply", compose.getTitle());
        // Field 101 holds the recipient and field 2 the body, in every compose check of this
        // class.
        assertEquals("+15550150", compose.getDescendantWithID(101).toString());
        assertEquals("You wrote: Are you coming?", compose.getDescendantWithID(2).toString());
        Host.command("set 2 Yes");
        Host.command("menu 1");
        assertEquals("Sent", alert().getTitle());
        // Sending the reply sets flag 32 on the original message, not on the copy.
        assertTrue(original.isFlagSet(32));
        Host.command("click 1");

        Host.command("menu 2");
        // The two picks end on a compose titled Forward. It has no recipient, and the body
        // prefixed "Fwd: ".
        Host.command("menu 2");
        compose = (SMSComposeWindow)Host.frontWindow();
        assertEquals("Forward", compose.getTitle());
        assertEquals("", compose.getDescendantWithID(101).toString());
        assertEquals("Fwd: Are you coming?", compose.getDescendantWithID(2).toString());
    }

    @Test(timeout = 20000)
    public void theCounterCountsTheQuotedTextAndTextSetOverIt() throws Exception
    {
        StringBuffer text = new StringBuffer();
        // 150 characters cycling a to z, all in the GSM alphabet.
        for (int i = 0; i < 150; i++) {
            text.append((char)('a' + i % 26));
        }
        Host.command("inject sms " + deliverPDUs("+15550151", text.toString())[0]);
        SMSSettings.instance().set("include_original", 1);
        select(waitForMessageFrom(folders().getInboxFolder(), "+15550151"));
        Host.command("menu 3");
        SMSComposeWindow compose = (SMSComposeWindow)Host.frontWindow();
        // Field 7 is the part counter. The quoted original plus its prefix runs past one part, so
        // it reads 2.
        assertEquals("2", compose.getDescendantWithID(7).toString());
        Host.command("set 2 " + text);
        // Setting the body to the bare 150 characters drops the count to 1. Field 5 then shows the
        // length against 153.
        assertEquals("1", compose.getDescendantWithID(7).toString());
        assertEquals("150/153", compose.getDescendantWithID(5).toString());
    }

    @Test(timeout = 30000)
    public void copiedToTheSimAndDeletedTheModemsCopyGoesToo() throws Exception
    {
        Host.command("inject sms " + deliverPDUs("+15550160", "Keep me on the SIM")[0]);
        SMSMessageFolder inbox = folders().getInboxFolder();
        SMSMessageContainer onPhone = waitForMessageFrom(inbox, "+15550160");
        // SIM occupancy before the copy; the end of the test expects the same count again.
        int onSim = modem().getStoredPDUs("SM").size();
        select(onPhone);
        Host.command("menu 11");
        // Copying to the SIM replaces the phone's container, so this waits until the old object
        // leaves the inbox.
        for (int i = 0; i < 500 && inbox.indexOf(onPhone) >= 0; i++) {
            Thread.sleep(20);
        }
        // The replacement has the same address; it is the container now flagged as stored on the
        // SIM.
        SMSMessageContainer copy = waitForMessageFrom(inbox, "+15550160");
        waitForTheBrowser();
        assertTrue(copy.isStoredOnSim());
        assertEquals(onSim + 1, modem().getStoredPDUs("SM").size());

        // afterwards what is written without choosing a store (the fillers) goes to the phone again
        int inME = modem().getStoredPDUs("ME").size();
        // Writes a PDU through the debug service as a bare CMGW command, with no store chosen.
        Host.command("ipc smsdebug usb_data=\"bytes:cmgw " + deliverPDUs("+15550162", "x")[0] + "\"");
        assertEquals(inME + 1, modem().getStoredPDUs("ME").size());
        // The SIM count is unchanged, showing that the filler did not go to the SIM.
        assertEquals(onSim + 1, modem().getStoredPDUs("SM").size());

        select(copy);
        // Menu 6 deletes the message and click 1 confirms. The loop waits until the SIM slot is
        // emptied again.
        Host.command("menu 6");
        Host.command("click 1");
        for (int i = 0; i < 500 && modem().getStoredPDUs("SM").size() > onSim; i++) {
            Thread.sleep(20);
        }
        assertEquals(onSim, modem().getStoredPDUs("SM").size());
        // The container leaves the inbox as well as the SIM.
        assertEquals(-1, inbox.indexOf(copy));
    }

    @Test(timeout = 30000)
    public void copiedToThePhoneTheSimSlotIsFreed() throws Exception
    {
        Host.command("inject sms " + deliverPDUs("+15550161", "Round trip")[0]);
        SMSMessageFolder inbox = folders().getInboxFolder();
        int onSim = modem().getStoredPDUs("SM").size();
        select(waitForMessageFrom(inbox, "+15550161"));
        Host.command("menu 11");
        SMSMessageContainer copy = null;
        // The result is fetched again each round because the phone container is removed and a SIM
        // one filed. Until then waitForMessageFrom may still return the old one.
        for (int i = 0; i < 500 && (copy == null || !copy.isStoredOnSim()); i++) {
            Thread.sleep(20);
            copy = waitForMessageFrom(inbox, "+15550161");
        }
        waitForTheBrowser();
        assertEquals(onSim + 1, modem().getStoredPDUs("SM").size());

        select(copy);
        // Menu 12 copies back to the phone. The same container object flips to not-on-SIM, and it
        // stays in the inbox.
        Host.command("menu 12");
        for (int i = 0; i < 500 && copy.isStoredOnSim(); i++) {
            Thread.sleep(20);
        }
        assertFalse(copy.isStoredOnSim());
        assertEquals(onSim, modem().getStoredPDUs("SM").size());
        assertTrue(inbox.indexOf(copy) >= 0);
    }

    @Test(timeout = 20000)
    public void otherAppsOpenTheComposeWindowFilledAndByURL() throws Exception
    {
        // The send action fills both the recipient and the body from the IPC items.
        Host.command("ipc SMS action=send to=555-0220 body=\"From the call log\"");
        SMSComposeWindow compose = (SMSComposeWindow)Host.frontWindow();
        assertEquals("555-0220", compose.getDescendantWithID(101).toString());
        assertEquals("From the call log", compose.getDescendantWithID(2).toString());
        // Leaves the filled compose before the URL case opens a new one.
        Host.command("widget end");
        Host.command("click 1");

        // An sms: URL fills only the recipient field with the number after the scheme.
        Host.command("ipc url:sms url=sms:5550221");
        compose = (SMSComposeWindow)Host.frontWindow();
        assertEquals("5550221", compose.getDescendantWithID(101).toString());
    }

    /** The contacts app running, with Zoe Quill, 206 555 0190, among its contacts. */
    static void contactsKnowZoe()
    {
        // Adds Zoe only when the contacts manager is absent or finds no match for "Zoe", so
        // repeated runs do not add her twice.
        if (danger.contacts.ContactsManager.getInstance() == null
            || danger.contacts.ContactsManager.getInstance().findMatches("Zoe", -1).isEmpty()) {
            Host.start("apps.contacts.Contacts");
            Host.front("apps.contacts.Contacts");
            // A fixed script of the contacts app's screens; its steps rely on this order, ending
            // with a back that saves the card.
            String[] lines = { "menu 1", "set 2 Zoe", "set 5 Quill", "click 10", "click Add", "set 1 Mobile",
                               "set 2 206 555 0190", "click 10", "widget back" };
            for (int i = 0; i < lines.length; i++) {
                Host.command(lines[i]);
            }
            // Returns the SMS app to the front, since the tests that follow drive its windows.
            Host.front("apps.sms.SMS");
        }
    }

    @Test(timeout = 20000)
    public void aContactsVCardIsAttachedSentAndRemoved() throws Exception
    {
        contactsKnowZoe();
        Host.command("menu 1");
        Host.command("set 1 5550230");
        // In compose, menu 5 opens the contacts app's picker, and widget select attaches the
        // chosen card to field 10.
        Host.command("menu 5");
        assertEquals("apps.contacts.MiniAddressList", Host.frontWindow().getClass().getName());
        Host.command("widget select");
        SMSComposeWindow compose = (SMSComposeWindow)Host.frontWindow();
        assertTrue(compose.getDescendantWithID(10).toString().startsWith("Zoe Quill.vcf"));
        // With an attachment present, menu 5 removes it; the next menu 5 opens the picker again.
        Host.command("menu 5");
        assertEquals(null, compose.getDescendantWithID(10));
        Host.command("menu 5");
        Host.command("widget select");
        int copies = folders().getSentFolder().size();
        Host.command("menu 1");
        assertEquals("Sent", alert().getTitle());
        assertEquals(copies + 1, folders().getSentFolder().size());
        SMSPDUParser p = new SMSPDUParser((String)modem().getSentPDUs().get(modem().getSentPDUs().size() - 1));
        p.parse();
        // The sent PDU carries content type 6. Its text is the vCard, with the contact's surname
        // in it.
        assertEquals(6, p.getUserDataContentType());
        assertTrue(p.getUserData(), p.getUserData().startsWith("BEGIN:VCARD") && p.getUserData().indexOf("Quill") > 0);
    }

    @Test(timeout = 20000)
    public void aReceivedVCardIsFiledInTheInbox() throws Exception
    {
        SMSPDUEncoder vcard = new SMSPDUEncoder();
        vcard.setMessageTypeIndicator(0);
        vcard.setOriginatingAddress("+15550231");
        // Content type 6 marks the user data as a vCard, matching the type checked on the sent
        // side.
        vcard.setUserData(6, "BEGIN:VCARD\r\nN:Roe;Al\r\nEND:VCARD\r\n");
        vcard.encode("+15550000");
        Host.command("inject sms " + vcard.getEncodedMessageParts().get(0));
        SMSMessageContainer msg = waitForMessageFrom(folders().getInboxFolder(), "+15550231");
        assertNotNull("the vCard is in the inbox", msg);
        // The received card is filed in the inbox as an ordinary message of type 6.
        assertEquals(6, msg.getUserDataType());
    }

    @Test(timeout = 20000)
    public void theSendersContactNameIsShown() throws Exception
    {
        contactsKnowZoe();
        // The sender is the contact's number as plain digits, without the spaces it was entered
        // with.
        Host.command("inject sms " + deliverPDUs("2065550190", "It's Zoe")[0]);
        SMSMessageContainer msg = waitForMessageFrom(folders().getInboxFolder(), "2065550190");
        // The contact name is filled in after filing, so this polls up to 250 × 20 ms.
        for (int i = 0; i < 250 && msg.getContactName() == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("Zoe Quill", msg.getDisplayProperties().getName());
    }

    @Test(timeout = 20000)
    public void aDraftIsSavedReopenedAndGoesWhenSent() throws Exception
    {
        SMSMessageFolder drafts = folders().getDraftsFolder();
        Host.command("menu 1");
        Host.command("set 1 5550199");
        Host.command("set 2 Half written");
        // Backing out of a compose that has a recipient and text raises the Draft alert; click 1
        // files the draft.
        Host.command("widget back");
        assertEquals("Draft", alert().getTitle());
        Host.command("click 1");
        SMSMessageContainer draft = waitForMessageFrom(drafts, "5550199");
        assertEquals("Half written", draft.getUserData());

        // One step right moves the browser from the inbox to the drafts folder. There, menu 2
        // opens the draft and menu 10 edits it.
        Host.command("widget right");
        Host.command("set 1 " + drafts.indexOf(draft));
        Host.command("menu 2");
        Host.command("menu 10");
        SMSComposeWindow compose = (SMSComposeWindow)Host.frontWindow();
        assertEquals("Half written", compose.getDescendantWithID(2).toString());
        Host.command("set 2 Now finished");
        Host.command("menu 1");
        assertEquals("Sent", alert().getTitle());
        // Sending the edited draft takes it out of the drafts folder, and the PDU carries the new
        // text.
        assertEquals(-1, drafts.indexOf(draft));
        SMSPDUParser p = new SMSPDUParser((String)modem().getSentPDUs().get(modem().getSentPDUs().size() - 1));
        p.parse();
        assertEquals("Now finished", p.getUserData());
    }

    @Test(timeout = 20000)
    public void withKeepSentOffNoCopyIsFiled() throws Exception
    {
        // In the browser, menu 10 opens settings; field 1 set to 0 turns off keeping sent copies.
        Host.command("menu 10");
        assertTrue(Host.frontWindow() instanceof SMSSettingsWindow);
        Host.command("set 1 0");
        Host.command("widget back");
        assertEquals(0, SMSSettings.instance().getSaveOutgoingMessages());
        int copies = folders().getSentFolder().size();
        Host.command("menu 1");
        Host.command("set 1 5550200");
        Host.command("set 2 No copy of this");
        Host.command("menu 1");
        assertEquals("Sent", alert().getTitle());
        assertEquals(copies, folders().getSentFolder().size());
        // Turns keeping copies back on, so later tests that count Sent copies still see them
        // filed.
        SMSSettings.instance().set("save_outgoing", 1);
    }

    @Test(timeout = 20000)
    public void flashMessagesStatusReportsAndVoicemailTakeTheirOwnPaths() throws Exception
    {
        SMSPDUEncoder flash = new SMSPDUEncoder();
        flash.setMessageTypeIndicator(0);
        flash.setOriginatingAddress("+15550180");
        // Message class 0 shows the text in an alert instead of filing it. encode(null) leaves out
        // the service centre address.
        flash.setMessageClass(0);
        flash.setUserData(0, "Flash news");
        flash.encode(null);
        int filed = folders().getInboxFolder().size();
        Host.command("inject sms " + flash.getEncodedMessageParts().get(0));
        assertEquals("Message", alert().getTitle());
        assertEquals("Flash news", alert().getMessage());
        // The inbox size is unchanged, so the flash message was not filed.
        assertEquals(filed, folders().getInboxFolder().size());
        Host.command("click 1");

        // a status report: message 5 to 5550123 delivered (status 0)
        Host.command("inject cds 0006050781555001F3622171700000006221717010000000");
        // The status report opens its own dialog type, not an alert, so this waits for it
        // separately, up to 250 × 20 ms.
        for (int i = 0; i < 250 && !(Host.frontWindow() instanceof SMSDeliveryReportDialog); i++) {
            Thread.sleep(20);
        }
        assertEquals("Delivered", Host.frontWindow().getTitle());
        Host.command("click 2");

        // a CPHS voicemail indication (sender 0x11 0x00): the alert, the flag, nothing filed
        Host.command("inject sms 07916164260220F00404D0110041005011721123612B0120");
        assertEquals("Voicemail", alert().getTitle());
        // Besides the alert, the phone's message-waiting flag is set.
        assertTrue(Hardware.getPhoneInterface().getMessageWaitingFlag());
        assertEquals(filed, folders().getInboxFolder().size());
        Host.command("click 2");
    }

    @Test(timeout = 20000)
    public void readingBrowsesToTheNextAndCallsTheSender() throws Exception
    {
        SMSMessageFolder inbox = folders().getInboxFolder();
        // Selects message 0 and opens it; in the read window, menu 6 shows the next message and
        // menu 7 the previous one.
        Host.command("set 1 0");
        Host.command("menu 2");
        SMSReadWindow read = (SMSReadWindow)Host.frontWindow();
        Host.command("menu 6");
        assertEquals(inbox.getMessage(1).getDisplayProperties().getBody(), read.getDescendantWithID(3).toString());
        // Showing message 1 by browsing does not clear its flag 2.
        assertFalse(inbox.getMessage(1).isFlagSet(2));
        Host.command("menu 7");
        assertEquals(inbox.getMessage(0).getDisplayProperties().getBody(), read.getDescendantWithID(3).toString());

        // Menu 4 calls the sender. The host records the IPC it sends, so the last record must name
        // the telephone app, the address and a dial action.
        Host.command("menu 4");
        String last = danger.app.Registrar.sHostMessages.get(danger.app.Registrar.sHostMessages.size() - 1).toString();
        assertTrue(last, last.startsWith("IPC to telephone: number=" + inbox.getMessage(0).getAddress() + " action=dial"));
    }

    @Test(timeout = 20000)
    public void theLastMessageMovedToTheTrashTheNewLastIsSelected() throws Exception
    {
        Host.command("inject sms " + deliverPDUs("+15550190", "One more")[0]);
        waitForMessageFrom(folders().getInboxFolder(), "+15550190");
        SMSMessageFolder inbox = folders().getInboxFolder();
        // Selects the last message; menu 5 moves it to the trash.
        Host.command("set 1 " + (inbox.size() - 1));
        Host.command("menu 5");
        SMSBrowserWindow browser = (SMSBrowserWindow)Host.frontWindow();
        // The selection moves to the new last message, at the reduced size minus one.
        assertEquals(inbox.getMessage(inbox.size() - 1), browser.selectedMessage());

        Host.command("menu 2");
        SMSReadWindow read = (SMSReadWindow)Host.frontWindow();
        // Menu 8 in the read window moves the shown message to the trash too; the window then
        // shows the new last message.
        Host.command("menu 8");
        assertEquals(inbox.getMessage(inbox.size() - 1).getDisplayProperties().getBody(), read.getDescendantWithID(3).toString());
    }

    @Test(timeout = 20000)
    public void aFolderMovesToTheTrashWhichEmpties() throws Exception
    {
        Host.command("menu 1");
        Host.command("set 1 5550210");
        Host.command("set 2 For the trash");
        // Sends one message first, so the Sent folder has at least one to move.
        Host.command("menu 1");
        alert();
        Host.command("click 1");
        SMSMessageFolder sent = folders().getSentFolder();
        SMSMessageFolder trash = folders().getTrashFolder();
        int moving = sent.size();
        Host.command("widget right");
        // Two steps right from the inbox reach Sent, as the confirmation text naming Sent checks.
        Host.command("widget right");
        Host.command("menu 7");
        assertTrue(alert().getMessage().indexOf("Sent") > 0);
        Host.command("click 1");
        assertEquals(0, sent.size());
        // At least, not exactly, because the trash may hold messages from earlier tests.
        assertTrue(trash.size() >= moving);

        // a folder's only message moved to the trash while read: nothing is left to show
        Host.command("menu 1");
        Host.command("set 1 5550210");
        Host.command("set 2 Only one");
        Host.command("menu 1");
        alert();
        Host.command("click 1");
        Host.command("set 1 0");
        Host.command("menu 2");
        SMSReadWindow read = (SMSReadWindow)Host.frontWindow();
        // With no other message in Sent, the read window's body field is left empty.
        Host.command("menu 8");
        assertEquals(0, sent.size());
        assertEquals("", read.getDescendantWithID(3).toString());
        Host.command("widget back");

        // the Trash shown, its messages stay in it
        Host.command("widget right");
        Host.command("menu 7");
        alert();
        Host.command("click 1");
        assertTrue(trash.size() >= moving);

        // Menu 9 empties the trash once click 1 confirms.
        Host.command("menu 9");
        Host.command("click 1");
        assertEquals(0, trash.size());
    }

    @Test(timeout = 20000)
    public void sendNoUIAnswersTheCallerWithTheResult() throws Exception
    {
        // A one-slot array lets the anonymous listener hand the reply back to the test thread.
        final danger.app.IPCMessage[] reply = new danger.app.IPCMessage[1];
        final danger.app.Listener caller = new danger.app.Listener() {
            public boolean receiveEvent(danger.app.Event e) {
                reply[0] = (danger.app.IPCMessage)e.argument;
                return true;
            }
        };
        int sent = modem().getSentPDUs().size();
        // The send-noui request is sent from the dispatcher, with the caller's event as the reply
        // path. The loop then waits up to 500 × 20 ms for the answer.
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                danger.app.IPCMessage m = new danger.app.IPCMessage();
                m.addItem("action", "send-noui");
                m.addItem("body", "From another app");
                m.addItem("recipients", "5550170");
                danger.app.Registrar.sendMessage("SMS", m, new danger.app.Event(caller, 1));
            }
        }, 5000);
        for (int i = 0; i < 500 && reply[0] == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull("the caller heard back", reply[0]);
        // A result of 1 comes with exactly one new PDU on the modem.
        assertEquals(1, reply[0].findInt("result"));
        assertEquals(sent + 1, modem().getSentPDUs().size());
    }

    @Test(timeout = 20000)
    public void noRecipientCannotSendAndTheTextStopsAtTwentyParts()
    {
        Host.command("menu 1");
        // "abc" has no number in it, so choosing Send makes Host.command throw
        // IllegalStateException, and the compose stays up.
        Host.command("set 1 abc");
        try {
            Host.command("menu 1");
            assertTrue("send is offered with no number to send to", false);
        } catch (IllegalStateException e) {
            assertTrue(Host.frontWindow() instanceof SMSComposeWindow);
        }
        Host.command("click 15");
        assertTrue(Host.frontWindow() instanceof SMSComposeWindow);
        StringBuffer text = new StringBuffer();
        // 3100 characters, more than the 20 × 153 = 3060 the field keeps.
        for (int i = 0; i < 3100; i++) {
            text.append((char)('a' + i % 26));
        }
        Host.command("set 1 5550240");
        Host.command("set 2 " + text);
        SMSComposeWindow compose = (SMSComposeWindow)Host.frontWindow();
        assertEquals(20 * 153, compose.getDescendantWithID(2).toString().length());
        assertEquals("20", compose.getDescendantWithID(7).toString());

        // A character outside the GSM alphabet would make 1400 characters more than twenty UCS-2
        // parts: it is refused.
        SMSEditText.SMSTextInputFilter filter = new SMSEditText.SMSTextInputFilter(new SMSEditText());
        // 1400 GSM characters already fill more than twenty UCS-2 parts of 67 (1340), so the
        // filter returns an empty string for the new character.
        filter.setFieldText(new danger.util.TextBuffer(text.substring(0, 1400)));
        assertEquals("", filter.processString("\u4e2d"));
    }

    @Test(timeout = 20000)
    public void anOutsideAppCannotRouteMessagesAwayFromTheInbox() throws Exception
    {
        danger.app.IPCMessage m = new danger.app.IPCMessage();
        m.addItem("action", "routeMsgToMyFave");
        m.addItem("yesno", 1);
        SMS sms = SMS.getInstance();
        // The routing request comes from a bundle outside the app. Afterwards a message from
        // sender "451" must still land in the inbox.
        sms.sendEvent(new danger.app.Event(sms, -34, 32822, 0,
            new danger.app.IPCIncoming(m, danger.app.Bundle.findByClassName("outside.App"), null)));
        Dispatcher.settle(5000);
        Host.command("inject sms " + deliverPDUs("451", "Your faves")[0]);
        assertNotNull(waitForMessageFrom(folders().getInboxFolder(), "451"));
    }

    @Test(timeout = 20000)
    public void sendVCardOpensComposeWithItAndTheDebugServiceMakesDemoMessages() throws Exception
    {
        final danger.app.IPCMessage m = new danger.app.IPCMessage();
        m.addItem("action", "send-vcard");
        m.addItem("vcard", "BEGIN:VCARD\r\nN:Doe;Jo\r\nEND:VCARD\r\n");
        m.addItem("vcard_name", "Jo Doe.vcf");
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                // The send-vcard action opens a compose whose attachment field starts with the
                // given vcard_name.
                danger.app.Registrar.sendMessage("SMS", m, null);
            }
        }, 5000);
        Dispatcher.settle(5000);
        SMSComposeWindow compose = (SMSComposeWindow)Host.frontWindow();
        assertTrue(compose.getDescendantWithID(10).toString().startsWith("Jo Doe.vcf"));

        int inbox = folders().getInboxFolder().size();
        final danger.app.IPCMessage debug = new danger.app.IPCMessage();
        // The createDemoData command of the debug service adds exactly 8 messages to the inbox.
        debug.addItem("usb_data", "createDemoData".getBytes());
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                danger.app.Registrar.sendMessage("smsdebug", debug, null);
            }
        }, 5000);
        Dispatcher.settle(5000);
        assertEquals(inbox + 8, folders().getInboxFolder().size());
    }
}
