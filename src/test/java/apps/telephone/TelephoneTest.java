/*
 * Drives the phone app the way a user would, through host commands (keys, widgets, menus, clicks),
 * and checks the modem's dialled numbers and AT commands, the front window, the in-memory call log
 * and the records stored in CallLogStore_v2. Its reset, modem(), dial() and newest() are also used
 * by PhoneServicesTest. The modem's lists are never cleared, so tests note a list's size before an
 * action and compare against it afterwards.
 */
package apps.telephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.DataStore;
import danger.app.Dispatcher;
import danger.app.Host;
import danger.app.Registrar;
import danger.system.Hardware;
import danger.system.phone.CallModem;
import danger.ui.Menu;
import danger.ui.Window;
import danger.ui.WindowManager;
import danger.util.Pasteboard;
import danger.util.StdActiveList;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

/** The phone app from the host's start: dialling, the recent-calls popup, the call log. */
public class TelephoneTest {
    public static CallModem modem() {
        // The call modem keeps every dialled number and every AT command sent, across all tests.
        return Hardware.getPhoneInterface().getCallModem();
    }

    @Before
    public void startWithAnEmptyLog() {
        // The app is started and brought to the front before anything else. Any call left over
        // from the previous test is hung up before its windows are hidden.
        Host.start("apps.telephone.Telephone");
        Host.front("apps.telephone.Telephone");
        Host.command("inject hangup");
        // The window and state changes run on the dispatcher thread, which has 5 seconds to finish
        // them.
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                Menu.closeOpenMenu();
                ArrayList windows = WindowManager.getWindows(Telephone.sMe);
                for (int i = 0; i < windows.size(); i++) {
                    ((Window) windows.get(i)).hide();
                }
                DialController.sMe.resetState();
                CallLog.getCallLog().clearCallLog();
                // Clears the speed-dial slots from 2 up to kSlots, exclusive; slots 0 and 1 are
                // left as they are.
                for (int i = 2; i < SpeedDialInfo.kSlots; i++) {
                    SpeedDialInfo.setInfo(i, null, null, false);
                }
                // The main screen is shown last, so each test begins on an empty dial screen.
                WindowController.sMe.showPhoneMainScreen();
            }
        }, 5000);
    }

    /**
     * Types each character as a key, then sends the widget command the recent-call tests show
     * acting as Send. With digits on the pad it dials them; on an empty pad it opens the
     * recent-calls popup.
     */
    public static void dial(String number) {
        for (int i = 0; i < number.length(); i++) {
            Host.command("key " + number.charAt(i));
        }
        Host.command("widget -13");
    }

    /** The records kept for the next start, read from storage. */
    static int storedRecords() {
        // Open stores are dropped before the lookup so the count comes from storage, and again
        // afterwards so the test leaves no store open.
        DataStore.forgetOpenStores();
        int n = DataStore.findDataStore("CallLogStore_v2").getRecordCount();
        DataStore.forgetOpenStores();
        return n;
    }

    public static CallInfo newest() {
        // The log is appended in order, so its last element is the most recent call.
        StdActiveList calls = CallLog.getCallLog().getElements();
        return (CallInfo) calls.getItem(calls.size() - 1);
    }

    @Test(timeout = 20000)
    public void typedNumberIsDialledHungUpAndLogged() {
        // Dialling puts the number on the modem and brings up the in-call screen.
        dial("5550100");
        assertEquals("5550100", modem().getDialled().get(modem().getDialled().size() - 1));
        assertTrue(Host.frontWindow() instanceof InCallScreen);
        Host.command("inject answer");
        Host.command("widget end");

        // Ending an answered call sends AT+CHLD=11 and returns to the dial screen. That leaves
        // exactly one logged outgoing call in state 4, and one stored record.
        assertTrue(modem().getCommands().contains("AT+CHLD=11"));
        assertTrue(Host.frontWindow() instanceof DialScreen);
        assertEquals(1, CallLog.getCallLog().getElements().size());
        CallInfo info = newest();
        assertEquals("5550100", info.mPhoneNumber);
        assertTrue(info.isOutgoing());
        assertTrue(info.inCallState(4));
        assertEquals(1, storedRecords());
    }

    @Test(timeout = 20000)
    public void recentPopupSelectsTheNewestCallAndConfirmsBeforeDialling() {
        dial("5550100");
        Host.command("inject hangup");
        dial("5550199");
        Host.command("inject hangup");

        // The popup selects the newest call and shows numbers formatted with a dash. The older
        // call sits in the row just below it.
        Host.command("widget -13");
        Menu popup = Menu.getOpenMenu();
        assertNotNull(popup);
        int selected = popup.getSelectedIndex();
        assertEquals("555-0199", popup.getItem(selected).getTitle());
        assertEquals("555-0100", popup.getItem(selected + 1).getTitle());

        int dialled = modem().getDialled().size();
        // Choosing an item only asks for confirmation: the dialled count is unchanged until click
        // 6 confirms, after which the number sits at the old size as its index.
        Host.command("menu " + selected);
        Window confirm = Host.frontWindow();
        assertTrue(String.valueOf(confirm), confirm instanceof LamePatentAvoidanceDialog);
        assertEquals("Call 555-0199?", confirm.getTitle());
        assertEquals(dialled, modem().getDialled().size());
        Host.command("click 6");
        assertEquals("5550199", modem().getDialled().get(dialled));
        Host.command("inject hangup");

        // Send in the popup dials the selected call at once
        Host.command("widget -13");
        // The first command opens the popup and the second dials the selected call with no
        // confirmation step.
        Host.command("widget -13");
        assertEquals("5550199", modem().getDialled().get(dialled + 1));
        assertTrue(Host.frontWindow() instanceof InCallScreen);
    }

    @Test(timeout = 20000)
    public void backClosesTheRecentPopupAndLeavesTheDialScreen() {
        dial("5550100");
        Host.command("inject hangup");
        // "widget send" opens the popup too. "Back" closes it without leaving the dial screen,
        // whose menu 1 still opens the log.
        Host.command("widget send");
        assertNotNull(Menu.getOpenMenu());
        Host.command("widget back");
        assertNull(Menu.getOpenMenu());
        Host.command("menu 1");
        assertTrue(Host.frontWindow() instanceof CallLogWindow);
    }

    @Test(timeout = 20000)
    public void backDeclinesTheCallConfirmation() {
        dial("5550100");
        Host.command("inject hangup");
        Host.command("widget -13");
        Host.command("menu " + Menu.getOpenMenu().getSelectedIndex());
        int dialled = modem().getDialled().size();
        // "Back" on the confirmation returns to the dial screen and dials nothing.
        Host.command("widget back");
        assertTrue(Host.frontWindow() instanceof DialScreen);
        assertEquals(dialled, modem().getDialled().size());
    }

    @Test(timeout = 20000)
    public void endOnTheEmptyDialScreenBringsTheLauncher() {
        // The launcher is started first, so ending on the empty pad brings the launcher app to the
        // front instead of just suspending the phone app.
        Host.start("apps.launcher.Launcher");
        Host.front("apps.telephone.Telephone");
        Host.command("widget end");
        assertEquals(Bundle.findByClassName("apps.launcher.Launcher").getApplication(), Application.getFrontApp());
        assertNotNull(Host.frontWindow());
    }

    @Test(timeout = 20000)
    public void callLogFiltersCallsBackCopiesSendsDeletesAndClears() {
        // A ring followed by a hangup without an answer is logged as a missed incoming call.
        Host.command("inject ring 5551234");
        Host.command("inject hangup");
        dial("5550100");
        Host.command("inject hangup");
        assertTrue(newest().isOutgoing());

        Host.command("menu 1");
        CallLogWindow log = (CallLogWindow) Host.frontWindow();
        // newest first: the outgoing call, then the missed one
        ArrayList painted = log.paintForHost().getDrawnText();
        assertEquals("555-0100", painted.get(0));
        assertTrue(painted.contains("555-1234"));

        // The missed-calls filter retitles the window and paints only 5551234.
        Host.command("menu 5/4");
        assertEquals("Missed calls", log.getTitle());
        painted = log.paintForHost().getDrawnText();
        assertEquals("555-1234", painted.get(0));
        assertTrue(!painted.contains("555-0100"));

        // Menu 4 copies the number in its formatted form. Menu 1 addresses a message to the bare
        // digits, either in the SMS app's window or, if that service is absent, as an IPC the host
        // records.
        Host.command("menu 4");
        assertEquals("555-1234", Pasteboard.getString());
        Host.command("menu 1");
        if (Registrar.serviceExists("SMS")) {
            // the SMS app's compose window, addressed to the number
            assertEquals("5551234", Host.frontWindow().getDescendantWithID(101).dumpText());
            Host.front("apps.telephone.Telephone");
        } else {
            assertTrue(Registrar.sHostMessages.get(Registrar.sHostMessages.size() - 1).toString()
                    .startsWith("IPC to SMS: action=send body= to=5551234"));
        }

        Host.command("menu 1");
        Host.command("menu 5/4");
        // Menu 3 calls the selected missed number back, which adds a third log entry.
        Host.command("menu 3");
        assertEquals("5551234", modem().getDialled().get(modem().getDialled().size() - 1));
        Host.command("inject hangup");

        Host.command("menu 1");
        // The entry deleted is the callback just made: two entries are left, both in memory and in
        // storage, and the newest is again 5550100.
        Host.command("menu 6");
        Host.command("click 2");
        assertEquals(2, CallLog.getCallLog().getElements().size());
        assertEquals(2, storedRecords());
        assertEquals("5550100", newest().mPhoneNumber);

        // Clearing the log empties both the in-memory list and the stored records.
        Host.command("menu 7");
        Host.command("click 2");
        assertEquals(0, CallLog.getCallLog().getElements().size());
        assertEquals(0, storedRecords());
    }

    @Test(timeout = 20000)
    public void theLogIsKeptForTheNextStart() {
        Host.command("inject ring 5551234");
        Host.command("inject hangup");
        dial("5550100");
        Host.command("inject answer");
        Host.command("widget end");

        final CallInfo[] kept = new CallInfo[2];
        // The stored records are read on the dispatcher thread, which has 10 seconds. Unserialize
        // errors are wrapped as RuntimeException so that any failure still ends the test.
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                DataStore.forgetOpenStores();
                DataStore store = DataStore.findDataStore("CallLogStore_v2");
                assertEquals(2, store.getRecordCount());
                try {
                    kept[0] = CallInfo.unserialize(store.getRecordData(0));
                    kept[1] = CallInfo.unserialize(store.getRecordData(1));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                DataStore.forgetOpenStores();
            }
        }, 10000);
        // Records are stored oldest first, so record 0 is the missed call and record 1 the
        // outgoing one.
        CallInfo missed = kept[0];
        CallInfo out = kept[1];
        assertEquals("5551234", missed.mPhoneNumber);
        assertTrue(missed.isIncoming() && missed.inCallState(5));
        assertEquals("5550100", out.mPhoneNumber);
        assertTrue(out.isOutgoing() && out.inCallState(4));
    }

    @Test(timeout = 20000)
    public void typedLettersLookUpAndDialTheMatch() {
        dial("5550100");
        Host.command("inject hangup");
        Host.command("menu 1");
        Host.command("menu 13");
        Host.command("set 1 Bob");
        Host.command("click 4");
        Host.command("widget back");

        // Typing a letter switches to the lookup screen. Its results view, with ID 6, selects the
        // speed-dial name "Bob".
        Host.command("key b");
        assertTrue(Host.frontWindow() instanceof LookupScreen);
        LookupView results = (LookupView) Host.frontWindow().getDescendantWithID(6);
        assertEquals("Bob", results.getSelectionName());
        // x leaves no match, and the backspace that follows brings the match back before Send
        // dials it.
        Host.command("key x");
        assertEquals(0, results.getRowCount());
        Host.command("key \b");
        Host.command("widget -13");
        assertEquals("5550100", modem().getDialled().get(modem().getDialled().size() - 1));
        // Yields null unless exactly one call is in progress, so a wrong count fails the assertion
        // instead of throwing.
        assertEquals("Bob", PhoneController.sMe.getInProgressCalls().size() == 1
                ? ((CallInfo) PhoneController.sMe.getInProgressCalls().elementAt(0)).mEntryName : null);
    }

    @Test(timeout = 20000)
    public void theLookupScreensMenuActsAsOnTheDialScreen() {
        // Any letter opens the lookup screen, where menu item 1 opens the call log just as it does
        // on the dial screen.
        Host.command("key a");
        assertTrue(Host.frontWindow() instanceof LookupScreen);
        Host.command("menu 1");
        assertTrue(Host.frontWindow() instanceof CallLogWindow);
    }
}
