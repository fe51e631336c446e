/*
 * Checks the phone app together with Contacts: smart dial by letters, names for ringing and missed
 * callers, menu jumps into Contacts, names for calls restored from stored records, and the
 * platform's public call log after a contacts change. Before each test, the contact Xavi Quell
 * with mobile 4156392871 is added through a scripted Contacts UI only if it is not already there.
 * The phone is then reset to an empty log by TelephoneTest. The tests drive the phone with Host
 * commands and read results from PhoneController, CallLog and TelephoneTest's modem.
 */
package apps.telephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.app.Dispatcher;
import danger.app.Host;
import danger.contacts.ContactsManager;

import org.junit.Before;
import org.junit.Test;

/** The phone with the contacts app: smart dial finds contacts, and calls show their names. */
public class ContactsLinkTest {
    @Before
    public void startWithXaviInContacts() {
        Host.start("apps.contacts.Contacts");
        // The contact is added only when no match is found, so repeated runs in one host do not
        // add duplicates.
        if (ContactsManager.getInstance().findPhoneNumberMatches("4156392871", false).isEmpty()) {
            Host.front("apps.contacts.Contacts");
            // This is the same form script that SMSStartTest's restart test uses, with this
            // contact's names and number.
            String[] lines = { "menu 1", "set 2 Xavi", "set 5 Quell", "click 10", "click Add", "set 1 Mobile",
                "set 2 415 639 2871", "click 10", "widget back" };
            for (int i = 0; i < lines.length; i++) {
                Host.command(lines[i]);
            }
        }
        // The log is cleared after Contacts is ready, so each test starts with the phone and no
        // logged calls.
        new TelephoneTest().startWithAnEmptyLog();
    }

    @Test(timeout = 20000)
    public void typedLettersFindTheContactAndDialIt() {
        // The letters x and a are enough to narrow the lookup to Xavi. The selection keeps the
        // number's spaced form, while the modem below receives digits only.
        Host.command("key x");
        Host.command("key a");
        LookupView results = (LookupView) Host.frontWindow().getDescendantWithID(6);
        assertEquals("415 639 2871", results.getSelectionPhoneNumber());
        Host.command("widget -13");
        // The last entry of the dialled list is the newest dial.
        assertEquals("4156392871", TelephoneTest.modem().getDialled().get(TelephoneTest.modem().getDialled().size() - 1));
        Host.command("inject hangup");
        // The call logged on hangup takes its name and label from the matched contact.
        CallInfo info = TelephoneTest.newest();
        assertTrue(info.hasContactInfo());
        assertEquals("Mobile", info.mEntryLabel);
        assertTrue(info.mEntryName.indexOf("Xavi") >= 0);
    }

    @Test(timeout = 20000)
    public void callersAreNamedAndShownOrAddedInContacts() {
        Host.command("inject ring 4156392871");
        // Index 0 is the only call in progress.
        CallInfo ringing = (CallInfo) PhoneController.sMe.getInProgressCalls().elementAt(0);
        assertTrue(ringing.hasContactInfo() && ringing.mRingToneValid);
        assertTrue(ringing.mEntryName.indexOf("Xavi") >= 0);
        assertTrue(((danger.ui.StaticText) ((danger.ui.Container) Host.frontWindow().getChildWithID(1)).getChildAt(2)).getText().indexOf("Xavi") >= 0);
        Host.command("inject hangup");
        CallInfo missed = TelephoneTest.newest();
        // The unanswered call is logged in the same state that InCallTest checks for a missed
        // call, and it keeps the caller's name.
        assertTrue(missed.inCallState(5) && missed.mEntryName.indexOf("Xavi") >= 0);

        Host.command("menu 1");
        // For a named caller this menu path opens the contact's detail window.
        Host.command("menu 10");
        assertEquals("apps.contacts.ContactDetailController", Host.frontWindow().getClass().getName());

        Host.front("apps.telephone.Telephone");
        Host.command("inject ring 5550142");
        Host.command("inject hangup");
        Host.command("menu 1");
        Host.command("menu 11");
        // For the unknown number 5550142 the other item also opens a Contacts window, which is
        // checked by package only.
        assertEquals("apps.contacts", Host.frontWindow().getClass().getPackage().getName());
        Host.front("apps.telephone.Telephone");
    }

    @Test(timeout = 20000)
    public void restoredCallsAreNamedByContacts() throws Exception {
        // The record is written by hand in the layout that CallInfo.unserialize reads. The
        // assertions after the loop show it reads back as incoming with a 65-second length.
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        danger.io.ObjectOutputStream out = new danger.io.ObjectOutputStream(bytes);
        out.writeInt(4);
        out.writeByte(1);
        out.writeInt(1700000000);
        out.writeInt(65);
        out.writeString("4156392871");
        final byte[] record = bytes.toByteArray();
        final CallInfo[] restored = new CallInfo[1];
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    restored[0] = CallInfo.unserialize(record);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }, 5000);
        // the call's fields are read on the event thread, where its look-up fills them in
        final String[] seen = new String[2];
        // The loop has no bound but the test timeout. Each pass lets the event thread settle, then
        // checks the call there, and it ends once the contact look-up has filled in the name.
        while (seen[0] == null) {
            Dispatcher.settle(1000);
            Dispatcher.invokeAndWait(new Runnable() {
                public void run() {
                    if (restored[0].hasContactInfo()) {
                        seen[0] = restored[0].mEntryName;
                        seen[1] = restored[0].mEntryLabel;
                    }
                }
            }, 5000);
        }
        assertTrue(restored[0].isIncoming() && restored[0].mLengthSeconds == 65);
        assertTrue(seen[0].indexOf("Xavi") >= 0);
        assertEquals("Mobile", seen[1]);
    }

    @Test(timeout = 20000)
    public void aCallDeletedAfterItsNameWasFoundLeavesThePublicLog() throws Exception {
        TelephoneTest.dial("4156392871");
        Host.command("inject hangup");
        final CallLog log = CallLog.getCallLog();
        CallInfo before = TelephoneTest.newest();
        // the contacts changed: the log is read again from its store, the names looked up again
        log.sendEvent(new danger.app.Event(log, 32870));
        // The wait polls every 50 ms until the log holds a new object for the newest call, which
        // shows it was reloaded, and that object has its name again.
        while (TelephoneTest.newest() == before || !TelephoneTest.newest().hasContactInfo()) {
            Thread.sleep(50);
        }
        Dispatcher.settle(1000);
        // The platform's public log holds one entry for the single call made.
        assertEquals(1, danger.telephony.CallLog.getEntries().length);
        Host.command("menu 1");
        Host.command("menu 6");
        // The shown call is deleted through the menu and confirmed. Both the app's log and the
        // public log then go to zero.
        Host.command("click 2");
        assertEquals(0, log.getElements().size());
        assertEquals(0, danger.telephony.CallLog.getEntries().length);
    }
}
