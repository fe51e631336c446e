/*
 * Exercises the phone app's services through host console commands, checking the modem's lists of
 * dialled numbers and AT commands, the front window, the call log and the preferences. The
 * services covered are fixed dialling (written through FDNFunctions or injected from the console),
 * MMI codes, the emergency screen, the settings screens, the "telephone" IPC service, speed dials
 * and calling cards. Each test starts from TelephoneTest's reset. The SIM file is deleted only
 * once for the whole class, and the reset never clears FDN records, so records written by one test
 * stay in place for the tests after it. Every test that turns FDN on turns it off again in a
 * finally block, so later tests can dial freely.
 */
package apps.telephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Host;
import danger.app.Listener;
import danger.app.Registrar;
import danger.audio.RingToneObject;
import danger.audio.ToneGallery;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.system.phone.GSMADNRecord;
import danger.system.phone.Phone;
import danger.ui.AlertWindow;
import danger.util.AsyncResult;

import java.util.ArrayList;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** FDN, MMI codes, the emergency list, the settings and the IPC service "telephone". */
public class PhoneServicesTest {
    /**
     * Runs once before any test, not before each one, so FDN entries added during the run
     * accumulate.
     */
    @BeforeClass
    public static void startWithAnEmptySIM() {
        // the SIM's files are kept under danger.root: each run of this class starts with none
        new java.io.File(danger.system.KeptValues.root(), "sim-files.properties").delete();
    }

    @Before
    public void start() {
        // Borrows TelephoneTest's per-test reset, which ends any call, hides the app's windows,
        // clears the call log and speed dials, and shows the main screen.
        new TelephoneTest().startWithAnEmptyLog();
    }

    static String lastDialled() {
        // The modem's list only grows. Its last entry is the newest number sent, and with an empty
        // list get(-1) throws IndexOutOfBoundsException.
        ArrayList d = TelephoneTest.modem().getDialled();
        return (String) d.get(d.size() - 1);
    }

    /** The IPC replies the host has printed. */
    static int replies() {
        int n = 0;
        // The count is taken under the lock on sHostMessages, so the list does not change size
        // while it is being walked.
        synchronized (Registrar.sHostMessages) {
            for (int i = 0; i < Registrar.sHostMessages.size(); i++) {
                n += Registrar.sHostMessages.get(i).toString().startsWith("IPC reply") ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * Writes one FDN record and waits for its outcome. The write runs on the dispatcher thread,
     * invokeAndWait allows it 5 seconds to start, and settle then lets pending events run so the
     * completion event can reach the listener. The AsyncResult that arrives as the event's
     * argument is returned, or null if none arrived in time.
     */
    static AsyncResult writeFDN(final String name, final String number) {
        // A one-element array lets the anonymous listener hand back its result, because captured
        // locals must be final.
        final AsyncResult[] result = new AsyncResult[1];
        final Listener done = new Listener() {
            public boolean receiveEvent(Event e) {
                result[0] = (AsyncResult) e.argument;
                return true;
            }
        };
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                GSMADNRecord r = new GSMADNRecord();
                r.mAlphaTag = name;
                r.mDialingNumber = number;
                FDNFunctions.getInstance().writeRecordToEmpty(r, new Event(done, 1));
            }
        }, 5000);
        Dispatcher.settle(5000);
        return result[0];
    }

    @Test(timeout = 20000)
    public void fixedDiallingAllowsOnlyItsNumbersAndRefusesDuplicates() {
        // FDN is switched on directly on the phone interface, and the finally block switches it
        // off whether or not the assertions pass.
        Hardware.getPhoneInterface().setFDNActive(true);
        try {
            // A null mError means the record was written, after which a lookup by the same number
            // returns the alpha tag "Office".
            assertNull(writeFDN("Office", "555010").mError);
            assertEquals("Office", DialController.searchFDNEntries("555010"));
            // Writing a number already on the list is refused with an FDNError of code 1, even
            // under a different tag.
            FDNError dup = (FDNError) writeFDN("Again", "555010").mError;
            assertEquals(1, dup.mCode);

            // 5550199 does not begin with the stored 555010, so nothing reaches the modem and the
            // logged call has hangup reason 9. 5550109 does begin with it, so it is dialled.
            int dialled = TelephoneTest.modem().getDialled().size();
            TelephoneTest.dial("5550199");
            assertEquals(dialled, TelephoneTest.modem().getDialled().size());
            assertEquals(9, TelephoneTest.newest().mHangupReason);
            Host.command("click 1");
            TelephoneTest.dial("5550109");
            assertEquals("5550109", lastDialled());
            Host.command("inject hangup");
            // 911 is not on the list, yet it is still dialled while FDN is on.
            TelephoneTest.dial("911");
            assertEquals("911", lastDialled());
            Host.command("inject hangup");
        } finally {
            Hardware.getPhoneInterface().setFDNActive(false);
        }
    }

    @Test(timeout = 20000)
    public void theConsoleSetsUpFixedDiallingAndVoiceMail() {
        // Console entries take a number and a tag, and ? acts as a wildcard. With 55504??, 5550417
        // matches while 5550517 does not. 5550209 is allowed because it begins with 555020.
        Host.command("inject fdn 555020 Desk");
        Host.command("inject fdn 55504?? Team");
        Host.command("inject fdn on");
        try {
            assertEquals("Desk", DialController.searchFDNEntries("555020"));
            TelephoneTest.dial("5550209");
            assertEquals("5550209", lastDialled());
            Host.command("inject hangup");
            TelephoneTest.dial("5550417");
            assertEquals("5550417", lastDialled());
            Host.command("inject hangup");
            TelephoneTest.dial("5550517");
            // The last dialled number is still 5550417, which shows 5550517 never reached the
            // modem.
            assertEquals("5550417", lastDialled());
            Host.command("click 1");
        } finally {
            Host.command("inject fdn off");
        }
        // The voice-mail number set from the console is the one the IPC dial-voicemail action
        // dials.
        Host.command("inject voicemail 5550001");
        Host.command("ipc telephone action=dial-voicemail");
        assertEquals("5550001", lastDialled());
        Host.command("inject hangup");
    }

    @Test(timeout = 20000)
    public void redialOfABarredNumberIsRefusedWithTheAlertAgain() {
        Host.command("inject fdn 555030 Lab");
        Host.command("inject fdn on");
        try {
            // 5550499 does not match the only entry, 555030, so the call is refused. Clicking 2 on
            // what follows tries it again, which is refused too: the log then holds both attempts
            // and an alert is in front once more.
            TelephoneTest.dial("5550499");
            Host.command("click 2");
            assertEquals(2, CallLog.getCallLog().getElements().size());
            assertTrue(Host.frontWindow() instanceof AlertWindow);
        } finally {
            Host.command("inject fdn off");
        }
    }

    @Test(timeout = 20000)
    public void mmiCodesSetCallWaitingAndCallerID() {
        // #43#, *#43# and *43# are the GSM codes that turn call waiting off, query it and turn it
        // on. Each one ends with an alert stating the current state, which click 1 dismisses.
        TelephoneTest.dial("#43#");
        assertTrue(TelephoneTest.modem().getCommands().contains("AT+CCWA=1,0,7"));
        assertEquals("Call waiting is off", ((AlertWindow) Host.frontWindow()).getMessage());
        Host.command("click 1");
        TelephoneTest.dial("*#43#");
        assertEquals("Call waiting is off", ((AlertWindow) Host.frontWindow()).getMessage());
        Host.command("click 1");
        TelephoneTest.dial("*43#");
        assertEquals("Call waiting is on", ((AlertWindow) Host.frontWindow()).getMessage());
        Host.command("click 1");

        TelephoneTest.dial("#31#5550100");
        assertTrue(TelephoneTest.modem().getCommands().contains("ATD5550100I;"));
        Host.command("inject hangup");
        // *43+ does not end in #, so it is not taken as a code and is dialled exactly as typed.
        TelephoneTest.dial("*43+");
        assertEquals("*43+", lastDialled());
        Host.command("inject hangup");
    }

    @Test(timeout = 20000)
    public void emergencyListDialsTheChosenNumber() {
        // On the emergency list, moving down one row and selecting it dials 911, and "widget end"
        // then ends that call.
        Host.command("menu 20");
        assertTrue(Host.frontWindow() instanceof EmergencyScreen);
        Host.command("widget down");
        Host.command("widget select");
        assertEquals("911", lastDialled());
        Host.command("widget end");
    }

    @Test(timeout = 20000)
    public void settingsAreKept() {
        // Field 3 of the settings dialog holds the primary number, which is kept once the dialog
        // is closed with click 2.
        Host.command("menu 21");
        Host.command("click 2");
        Host.command("set 3 5550111");
        Host.command("click 2");
        assertEquals("5550111", Hardware.getPhoneInterface().getPrimaryPhoneNumber());
        // The current default ringtone is saved here and restored at the end of this block, so
        // later tests keep the same ringtone.
        RingToneObject tone = Telephone.getDefaultCallRingtone();
        Host.command("set 11 7");
        Host.command("set 7 3");
        Host.command("menu 10");
        assertEquals(7, new Phone().getSpeakerVolume(0));
        assertEquals(3, Telephone.getDefaultCallRingtone().getID());
        ToneGallery.setDefaultCallRingTone(tone);

        // Click 5 turns off sending the caller ID and click 13 sets the tone length to 2.
        // Reopening the screen and clicking 5 again turns sending back on, and leaving through
        // menu 11 keeps that change as well.
        Host.command("menu 22");
        Host.command("click 5");
        Host.command("click 13");
        Host.command("menu 10");
        assertFalse(PhoneController.getDefaultSendCallerID());
        assertEquals(2, Preferences.getIntValue("phonechop:phone-tone-length", 1));
        Host.command("menu 22");
        Host.command("click 5");
        Host.command("menu 11");
        assertTrue(PhoneController.getDefaultSendCallerID());
    }

    @Test(timeout = 20000)
    public void backKeepsTheSettingsAndLeaves() {
        // The tone length is read first and written back at the end, because "back" here keeps the
        // change (click 11 sets it to 0) as it leaves for the dial screen.
        int length = Preferences.getIntValue("phonechop:phone-tone-length", 1);
        Host.command("menu 22");
        Host.command("click 11");
        Host.command("widget back");
        assertTrue(Host.frontWindow() instanceof DialScreen);
        assertEquals(0, Preferences.getIntValue("phonechop:phone-tone-length", 1));
        Preferences.setIntValue("phonechop:phone-tone-length", length);
    }

    @Test(timeout = 20000)
    public void ipcServiceDialsShowsThePadAndCallsVoiceMail() {
        // The quoted number is dialled at once.
        Host.command("ipc telephone action=dial number=\"5550100\"");
        assertEquals("5550100", lastDialled());
        Host.command("inject hangup");

        int replies = replies();
        // dial-show-pad only fills the pad: the dial state becomes 4 and the number is kept as
        // typed, dashes included. No reply is sent until Send is pressed. Send then dials only the
        // digits and adds exactly one reply.
        Host.command("ipc telephone action=dial-show-pad number=555-0123");
        assertEquals(4, DialController.sMe.getDialState());
        assertEquals("555-0123", DialController.sMe.getAsQwerty());
        assertEquals(replies, replies());   // the request is answered once the pad is done with
        Host.command("widget send");
        assertEquals("5550123", lastDialled());
        assertEquals(replies + 1, replies());
        Host.command("inject hangup");

        // The voice-mail number is set directly on the phone interface, and the call placed for it
        // is flagged mIsVoiceMail.
        Hardware.getPhoneInterface().setVoiceMailNumber("5550000");
        Host.command("ipc telephone action=dial-voicemail");
        assertEquals("5550000", lastDialled());
        assertTrue(((CallInfo) PhoneController.sMe.getInProgressCalls().elementAt(0)).mIsVoiceMail);
        Host.command("inject hangup");
    }

    @Test(timeout = 20000)
    public void speedDialsAreAddedFromTheLogAndDialledByShortcut() {
        // One call gives the log an entry. Menu 13 on that entry opens the speed-dial dialog,
        // where the name is set and click 4 saves it. Holding 2 then dials the saved number, and
        // the call carries the name "Bob".
        TelephoneTest.dial("5550100");
        Host.command("inject hangup");
        Host.command("menu 1");
        Host.command("menu 13");
        Host.command("set 1 Bob");
        Host.command("click 4");
        Host.command("widget back");
        Host.command("hold 2");
        assertEquals("5550100", lastDialled());
        assertEquals("Bob", ((CallInfo) PhoneController.sMe.getInProgressCalls().elementAt(0)).mEntryName);
        Host.command("inject hangup");
        // the recent call to the speed dial asks before dialling, like any other
        Host.command("widget -13");
        Host.command("menu " + danger.ui.Menu.getOpenMenu().getSelectedIndex());
        assertEquals("Call Bob?", Host.frontWindow().getTitle());
        Host.command("widget back");

        Host.command("menu 1");
        Host.command("menu 12");
        // Setting field 3 to 3 moves the shortcut. Slot 2 is empty afterwards, and "shortcut 3"
        // dials exactly once.
        Host.command("set 3 3");
        Host.command("click 4");
        Host.command("widget back");
        assertNull(SpeedDialInfo.getEntryForShortcut('2'));
        int dialled = TelephoneTest.modem().getDialled().size();
        Host.command("shortcut 3");
        assertEquals(dialled + 1, TelephoneTest.modem().getDialled().size());
        assertEquals("5550100", lastDialled());
        Host.command("inject hangup");
    }

    @Test(timeout = 20000)
    public void backLeavesTheSpeedDialDialogUnsaved() {
        // Leaving with "back" instead of click 4 saves nothing, so slot 2 stays empty and the log
        // window comes back to the front.
        TelephoneTest.dial("5550100");
        Host.command("inject hangup");
        Host.command("menu 1");
        Host.command("menu 13");
        Host.command("set 1 Bob");
        Host.command("widget back");
        assertTrue(Host.frontWindow() instanceof CallLogWindow);
        assertNull(SpeedDialInfo.getEntryForShortcut('2'));
    }

    @Test(timeout = 20000)
    public void aCallingCardDialsItsAccessNumberThenTheNumberCalled() {
        TelephoneTest.dial("5550100");
        Host.command("inject hangup");
        Host.command("menu 1");
        Host.command("menu 13");
        // This entry is made a calling card: field 2 holds the access number and click 6 sets the
        // card option before click 4 saves.
        Host.command("set 1 Card");
        Host.command("set 2 18005550000");
        Host.command("set 3 3");
        Host.command("click 6");
        Host.command("click 4");
        Host.command("widget back");

        Host.command("widget -13");
        Host.command("menu " + danger.ui.Menu.getOpenMenu().getSelectedIndex());
        // Choosing the recent call now offers the card. Click 1 dials the access number first, and
        // the call's number joins the access number and the dialled number with a comma.
        assertEquals("Use Card", Host.frontWindow().getDescendantWithID(1).dumpText());
        Host.command("click 1");
        assertEquals("18005550000", lastDialled());
        assertEquals("18005550000,5550100", ((CallInfo) PhoneController.sMe.getInProgressCalls().elementAt(0)).mPhoneNumber);
        Host.command("inject hangup");
    }

    /**
     * Returns the 1-based position of the FDN entry whose number is *99#, or -1 if there is none.
     * SIM record numbers start at 1, which is why the same value can be passed to
     * writeSIMEFRecord.
     */
    static int gprsRecord() {
        danger.util.ActiveList l = FDNFunctions.getInstance().getFDNEntries();
        for (int i = 0; i < l.size(); i++) {
            if (((GSMADNRecord) l.getItem(i)).mDialingNumber.equals("*99#")) {
                return i + 1;
            }
        }
        return -1;
    }

    @Test(timeout = 20000)
    public void aRefreshThatLostTheGprsEntryWritesItAgain() {
        // With FDN on, adding an entry leaves a *99# record on the list, as the first assertion
        // checks.
        Host.command("inject fdn on");
        try {
            Host.command("inject fdn 555060 Lab");
            Dispatcher.settle(5000);
            int record = gprsRecord();
            assertTrue(record > 0);
            // Blanks that record directly on the SIM, bypassing FDNFunctions. The entry added next
            // makes the list refresh, and afterwards *99# is present again.
            danger.system.phone.SIMRecords.getInstance().writeSIMEFRecord(28475, record,
                    new GSMADNRecord().getAsEFRecordForEF(28475), null);
            Host.command("inject fdn 555070 Lab");
            Dispatcher.settle(5000);
            assertTrue(gprsRecord() > 0);
        } finally {
            Host.command("inject fdn off");
        }
    }
}
