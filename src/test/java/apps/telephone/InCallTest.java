/*
 * Drives call handling with Host commands and checks the results in three places: the AT commands
 * the modem recorded, the call states held by PhoneController.sMe, and the call log. Before each
 * test, TelephoneTest resets the phone to an empty log. Small helpers count recorded commands,
 * fetch in-progress calls by index, read the last sound played and capture the screen's text from
 * Host.print. Several tests poll in a loop for things that happen after a command returns, and
 * they rely on the test timeout to fail.
 */
package apps.telephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import danger.app.Host;
import danger.audio.AudioManager;
import danger.audio.ToneGallery;
import danger.system.phone.CallModem;
import danger.ui.AlertWindow;

import java.util.ArrayList;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** Calls in progress: incoming calls, hold, a second call, conference, post-dial tones. */
public class InCallTest {
    @Before
    public void start() {
        new TelephoneTest().startWithAnEmptyLog();
    }

    static CallModem modem() {
        return TelephoneTest.modem();
    }

    /**
     * Counts exact matches among all commands recorded. The list may already hold earlier
     * commands, so tests compare counts taken before and after an action.
     */
    static int count(String command) {
        ArrayList c = modem().getCommands();
        int n = 0;
        for (int i = 0; i < c.size(); i++) {
            n += c.get(i).equals(command) ? 1 : 0;
        }
        return n;
    }

    /**
     * Calls are indexed in the controller's vector order, and an index past the calls in progress
     * throws.
     */
    static CallInfo call(int i) {
        return (CallInfo) PhoneController.sMe.getInProgressCalls().elementAt(i);
    }

    @Test(timeout = 20000)
    public void incomingCallIsAnsweredRefusedOrMissed() {
        Host.command("inject ring 5551234");
        assertTrue(Host.frontWindow() instanceof InCallScreen);
        assertTrue(call(0).isIncoming() && call(0).inCallState(0));
        int answers = count("ATA");
        // Answering sends exactly one ATA and moves the call from state 0 to state 2.
        Host.command("widget -13");
        assertEquals(answers + 1, count("ATA"));
        assertTrue(call(0).inCallState(2));
        Host.command("widget end");
        // The ended call is logged as incoming in state 4, the state endHangsUpTheChosenOfTwoLines
        // sees for a hung-up line.
        assertTrue(TelephoneTest.newest().isIncoming() && TelephoneTest.newest().inCallState(4));

        Host.command("inject ring 5551234");
        // Ending a call that has not been answered refuses it with AT+CHLD=0, and no call is left
        // in progress.
        Host.command("widget end");
        assertTrue(modem().getCommands().contains("AT+CHLD=0"));
        assertEquals(0, PhoneController.sMe.getCountInProgressCalls());

        Host.command("inject ring 5557777");
        Host.command("inject hangup");
        CallInfo missed = TelephoneTest.newest();
        assertEquals("5557777", missed.mPhoneNumber);
        assertTrue(missed.inCallState(5));
        // The three entries are the answered call, the refused call and the missed call.
        assertEquals(3, CallLog.getCallLog().getElements().size());
    }

    @Test(timeout = 20000)
    public void holdResumeSecondCallConferenceAndChosenLine() {
        Host.command("inject ring 5551234");
        Host.command("widget -13");
        // Menu item 1 holds the call (state 3) and item 2 resumes it (state 2).
        Host.command("menu 1");
        assertTrue(call(0).inCallState(3));
        Host.command("menu 2");
        assertTrue(call(0).inCallState(2));

        Host.command("menu 5");
        assertTrue(Host.frontWindow() instanceof DialScreen);
        // Dialling while a call is active puts the first call on hold, so there are two calls, one
        // held and one active.
        TelephoneTest.dial("5550100");
        Host.command("inject answer");
        assertEquals(2, PhoneController.sMe.getCountInProgressCalls());
        assertTrue(call(0).inCallState(3) && call(1).inCallState(2));

        // Joining the calls gives a multiparty call with both lines, in the active state.
        Host.command("menu 4");
        MultiPartyCall mp = PhoneController.sMe.getMultiPartyCall();
        assertEquals(2, mp.mLines.size());
        assertTrue(mp.inCallState(2));

        Host.command("widget down");
        Host.command("widget select");
        // After one line is chosen from the conference, hold sends one AT+CHLD=2 and both calls
        // are left held. Ending then clears every call and logs two.
        int holds = count("AT+CHLD=2");
        Host.command("menu 1");
        assertEquals(holds + 1, count("AT+CHLD=2"));
        assertTrue(call(0).inCallState(3) && call(1).inCallState(3));
        Host.command("widget end");
        assertEquals(0, PhoneController.sMe.getCountInProgressCalls());
        assertEquals(2, CallLog.getCallLog().getElements().size());
    }

    static String lastPlayed() {
        ArrayList played = AudioManager.getPlayed();
        return played.isEmpty() ? "" : (String) played.get(played.size() - 1);
    }

    @Test(timeout = 20000)
    public void anIncomingCallRingsWithItsToneUntilAnswered() throws InterruptedException {
        // The expected name comes from the default ringtone's ID. Ringing can start after the
        // inject returns, so the loop polls until it shows up last.
        String tone = ToneGallery.getNameFromID(Telephone.getDefaultCallRingtone().getID());
        Host.command("inject ring 5551234");
        while (!lastPlayed().equals("ringing " + tone)) {
            Thread.sleep(50);
        }
        Host.command("widget -13");
        assertEquals("stopped " + tone, lastPlayed());
    }

    @Test(timeout = 20000)
    public void endHangsUpTheChosenOfTwoLines() {
        Host.command("inject ring 5551234");
        Host.command("widget -13");
        Host.command("menu 5");
        TelephoneTest.dial("5550100");
        Host.command("inject answer");
        // The second call is kept here because ending it removes it from the list, after which
        // index 0 is the first, still held, call.
        CallInfo second = call(1);
        assertEquals("5550100", second.mPhoneNumber);
        Host.command("widget down");
        Host.command("widget select");
        Host.command("widget end");
        assertTrue(second.inCallState(4));
        assertEquals("5551234", call(0).mPhoneNumber);
        assertTrue(call(0).inCallState(3));
    }

    static String shown() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Host.print writes the text on screen, and it is captured into a string for contains
        // checks.
        Host.print(new java.io.PrintStream(out));
        return out.toString();
    }

    @Test(timeout = 20000)
    public void theCallsTimeAdvancesInCallAndBehindTheDialScreen() {
        TelephoneTest.dial("5550100");
        Host.command("inject answer");
        assertTrue(shown().contains("Active 0:00"));
        // 2100 ms leaves a margin past two seconds, so the timer reads 0:02. After 1000 ms more
        // behind the dial screen it reads 0:03, from about 3.1 seconds in all.
        Host.command("wait 2100");
        assertTrue(shown(), shown().contains("Active 0:02"));
        Host.command("menu 5");   // the call goes on behind the dial screen
        Host.command("wait 1000");
        assertTrue(shown(), shown().contains("555-0100 0:03"));
    }

    @Test(timeout = 20000)
    public void aCallEndedByTheNetworkTellsWhyAndRedials() {
        // The fail cause applies to the next call, which ends on answer. The alert names the
        // formatted number and gives the reason, and button 2 redials, adding one dial and showing
        // the in-call screen again.
        modem().setNextFailCause(17);
        TelephoneTest.dial("5550100");
        Host.command("inject answer");
        assertEquals("555-0100: The line is busy.", ((AlertWindow) Host.frontWindow()).getMessage());
        int dialled = modem().getDialled().size();
        Host.command("click 2");
        assertEquals(dialled + 1, modem().getDialled().size());
        assertTrue(Host.frontWindow() instanceof InCallScreen);
    }

    @Test(timeout = 20000)
    public void postDialTonesWaitPauseAndSkip() throws InterruptedException {
        TelephoneTest.dial("5550100;1/2,3");
        // Only the digits before ';' are dialled. The rest waits until the call is answered, then
        // the alert asks whether to send it.
        assertEquals("5550100", modem().getDialled().get(modem().getDialled().size() - 1));
        Host.command("inject answer");
        AlertWindow wait = (AlertWindow) Host.frontWindow();
        assertEquals("Send 1/2,3?", wait.getMessage());
        assertFalse(modem().getCommands().contains("AT+VTS=1"));
        Host.command("click 2");
        // Accepting sends tones 1 and 2 at once. Tone 3 follows later, so the loop below polls for
        // it.
        assertTrue(modem().getCommands().contains("AT+VTS=1"));
        assertTrue(modem().getCommands().contains("AT+VTS=2"));
        assertFalse(modem().getCommands().contains("AT+VTS=3"));
        while (!modem().getCommands().contains("AT+VTS=3")) {
            Thread.sleep(50);
        }
        Host.command("widget end");
    }

    @Test(timeout = 20000)
    public void endingACallBeforeTheModemListsItEndsItThere() {
        danger.app.Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                PhoneController.sMe.initiateCall("5550100");
                // The hangup runs in the same event-thread task as the dial, before any later
                // update about the call can run. settle then lets the pending work finish, which
                // leaves no calls and one log entry.
                PhoneController.sMe.callInfoHangup(call(0));
            }
        }, 5000);
        danger.app.Dispatcher.settle(5000);
        assertEquals(0, PhoneController.sMe.getCountInProgressCalls());
        assertEquals(1, CallLog.getCallLog().getElements().size());
    }
}
