/*
 * Tests the launcher's battery and display, wireless network and jump-shortcut settings windows,
 * plus the phone hint on its main screen, through console commands on the host. Before each test
 * the launcher is started and fronted, and every window except the plain ScreenWindow is hidden on
 * the dispatcher thread. The call count is also injected as 0, so no call is in progress. view
 * looks up a widget by ID in whichever window is in front, so the same ID means different widgets
 * as menus open windows. waitForFront polls until a window of the given class is in front.
 */
package apps.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import danger.app.Bundle;
import danger.app.Dispatcher;
import danger.app.Host;
import danger.app.HotKeyManager;
import danger.app.Registrar;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.system.Settings;
import danger.system.SysApp;
import danger.system.phone.SystemPhone;
import danger.ui.ImageView;
import danger.ui.PopupMenu;
import danger.ui.ScreenWindow;
import danger.ui.Slider;
import danger.ui.StaticText;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.WindowManager;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

/** The launcher's settings windows and its phone hint, driven through the host's console. */
public class LauncherTest {
    @Before
    public void startWithOnlyTheMainWindow() {
        Host.start("apps.launcher.Launcher");
        Host.front("apps.launcher.Launcher");
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                ArrayList windows = WindowManager.getWindows(Launcher.sMe);
                for (int i = 0; i < windows.size(); i++) {
                    // Compares the exact class, so subclasses of ScreenWindow are hidden too and
                    // only the main window stays.
                    if (windows.get(i).getClass() != ScreenWindow.class) {
                        ((Window) windows.get(i)).hide();
                    }
                }
            }
        }, 5000);
        // A call injected by an earlier test would otherwise stay in progress and change what the
        // main window and network settings show.
        Host.command("inject calls 0");
    }

    static View view(int id) {
        return Host.frontWindow().getDescendantWithID(id);
    }

    static void waitForFront(Class c) throws InterruptedException {
        // Has no limit of its own: a window that never comes to the front ends the test only
        // through its @Test timeout.
        while (!c.isInstance(Host.frontWindow())) {
            Thread.sleep(20);
        }
    }

    @Test(timeout = 20000)
    public void batteryAndDisplaySaveRevertAndRestoreDefaults() {
        // A known delay of 30 lets the revert at menu 21 be checked against it.
        SysApp.setBacklightDelay(30);
        Host.command("menu 10/4");
        Host.command("inject battery 570");
        // An injected 570 shows as 57%, so the battery value is in tenths of a percent.
        assertEquals("Battery 57%", ((StaticText) view(2)).getText());
        Host.command("inject battery 570 charging");
        assertEquals("Charging", ((StaticText) view(2)).getText());

        int contrast = Hardware.getContrast();
        // Picks a contrast that differs from the current one so the revert is observable: 20, or
        // 21 if the contrast is already 20.
        Host.command("set 5 " + (contrast == 20 ? 21 : 20));
        Host.command("set 7 4");
        assertEquals(300, SysApp.getBacklightDelay());
        boolean meter = Hardware.isUsingLightMeter();
        Host.command("click 8");
        assertEquals(!meter, Hardware.isUsingLightMeter());
        // Menu 21 puts contrast, light meter and backlight delay back to their values when the
        // window opened. The popup still has 5 items, so reverting does not add items.
        Host.command("menu 21");
        assertEquals(contrast, Hardware.getContrast());
        assertEquals(contrast, ((Slider) view(5)).getValue());
        assertEquals(meter, Hardware.isUsingLightMeter());
        assertEquals(30, SysApp.getBacklightDelay());
        assertEquals(5, ((PopupMenu) view(7)).itemCount());

        Host.command("menu 22");
        // Restoring defaults, confirmed with click 2, gives the default contrast, a 15 delay and
        // automatic backlight.
        Host.command("click 2");
        assertEquals(Preferences.getDefaultContrast(), Hardware.getContrast());
        assertEquals(15, SysApp.getBacklightDelay());
        assertTrue(SysApp.automaticBacklight());
    }

    @Test(timeout = 20000)
    public void networkOperatorBandApnAndRestoreDefaults() throws InterruptedException {
        Host.command("menu 10/11");
        Host.command("click 13");
        waitForFront(ModuleDialog.class);
        Host.command("set 2 1");
        Host.command("click 1");
        // Automatic selection turning off and the network window returning can happen in either
        // order, so the loop waits for both.
        while (Hardware.getPhoneInterface().isOperatorSelectAutomatic() || !(Host.frontWindow() instanceof NetworkWindow)) {
            Thread.sleep(20);
        }
        assertEquals("Other Net", ((StaticText) view(9)).getText());
        assertEquals("Selection: manual", ((StaticText) view(10)).getText());

        Host.command("click 12");
        Host.command("click 1");
        // The pause gives any window change time to happen; the network window is still in front
        // afterwards.
        Thread.sleep(800);
        assertTrue(Host.frontWindow() instanceof NetworkWindow);

        Host.command("click 22");
        Host.command("set 1 3");
        Host.command("click 2");
        // Item 3 in the band dialog stores "9" under "networkband", and the label shows it as "900
        // MHz".
        assertEquals("9", Settings.getStringValue("networkband"));
        assertEquals("900 MHz", ((StaticText) view(19)).getText());
        Host.command("click 14");
        Host.command("set 1 web.example");
        Host.command("click 4");
        assertEquals("APN: web.example", ((StaticText) view(15)).getText());

        Host.command("menu 22");
        // Restoring defaults removes the band and APN settings (null), turns operator selection
        // back to automatic and shows "1900 MHz" as the band.
        assertNull(Settings.getStringValue("networkband"));
        assertNull(Settings.getStringValue("apn0"));
        assertTrue(Hardware.getPhoneInterface().isOperatorSelectAutomatic());
        assertEquals("1900 MHz", ((StaticText) view(19)).getText());
        Host.command("click 22");
        Host.command("click 2");   // done in the band dialog keeps the default band
        // The default band is not written as a stored value when the dialog closes.
        assertNull(Settings.getStringValue("networkband"));
    }

    @Test(timeout = 20000)
    public void networkRoamingOtaIsKeptAndRadioStaysOnDuringACall() {
        // Roaming must be on for box 7 to be enabled, as
        // networkRestoreDefaultsTurnsRoamingOnWithItsOtaBoxEnabled shows. With the preference
        // false, ticking it brings up the "Roaming" warning.
        Settings.enableDataRoaming(true);
        Preferences.setBooleanValue("ROAMING_OTA", false);
        Host.command("menu 10/11");
        Host.command("click 7");
        assertEquals("Roaming", Host.frontWindow().getTitle());
        Host.command("click 2");
        // With a call in progress, the click 2 that follows leaves the radio enabled, as asserted
        // below.
        Host.command("inject calls 1");
        Host.command("click 2");
        Host.command("widget back");
        assertTrue(SystemPhone.getOTAWhileRoaming());
        assertEquals("Wireless", Host.frontWindow().getTitle());
        assertTrue(Hardware.isRadioEnabled());

        Host.command("click 1");
        Host.command("menu 10/11");
        // Reopening the window shows box 7 ticked, so the accepted choice was kept.
        assertEquals("1", view(7).dumpValue());
    }

    @Test(timeout = 20000)
    public void backOnTheRoamingOtaWarningLeavesTheBoxUnticked() {
        Settings.enableDataRoaming(true);
        Preferences.setBooleanValue("ROAMING_OTA", false);
        Host.command("menu 10/11");
        Host.command("click 7");
        Host.command("widget back");   // the warning's Cancel
        // Cancelling the warning leaves the box unticked, and leaving the window keeps the setting
        // false.
        assertEquals("0", view(7).dumpValue());
        Host.command("widget back");
        assertFalse(SystemPhone.getOTAWhileRoaming());
    }

    @Test(timeout = 20000)
    public void backOnTheNetworkSearchCancelsIt() throws InterruptedException {
        Host.command("menu 10/11");
        Host.command("click 13");
        Host.command("widget back");
        Thread.sleep(800);
        // Backing out of the search returns to the network window, which is still in front 800 ms
        // later.
        assertTrue(Host.frontWindow() instanceof NetworkWindow);
    }

    @Test(timeout = 20000)
    public void roamingOtaCannotBeSetWhileRoamingIsOff() {
        Settings.enableDataRoaming(false);
        Preferences.setBooleanValue("ROAMING_OTA", false);
        Host.command("menu 10/11");
        Window network = Host.frontWindow();
        Host.command("set 7 1");
        assertEquals(network, Host.frontWindow());   // no warning: nothing was set
        Host.command("widget back");
        assertFalse(SystemPhone.getOTAWhileRoaming());
    }

    @Test(timeout = 20000)
    public void networkRestoreDefaultsTurnsRoamingOnWithItsOtaBoxEnabled() {
        Settings.enableDataRoaming(false);
        Host.command("menu 10/11");
        // With roaming off, the OTA box is disabled.
        assertTrue(view(7).isDisabled());
        Host.command("menu 22");
        // Restoring defaults here needs no confirming click: it ticks roaming (box 5) and enables
        // box 7 at once.
        assertEquals(1, ((danger.ui.CheckBox) view(5)).getValue());
        assertFalse(view(7).isDisabled());
    }

    @Test(timeout = 20000)
    public void jumpShortcutsRemoveJumpTargetAndRestoreDefaults() {
        // Starting from the default keys gives email the 'e' that is checked again after restoring
        // defaults.
        HotKeyManager.restoreDefaults();
        Bundle email = Bundle.findByClassName("apps.email.Email");
        Host.command("menu 10/6");
        Host.command("set 5 1");
        Host.command("menu 1");
        // After setting view 5 and taking menu 1, email has no jump key: hotKeyForApp returns
        // '\0'.
        assertEquals('\0', HotKeyManager.hotKeyForApp(email));
        Host.command("click 1");
        Host.command("widget back");
        assertEquals(1, Preferences.getIntValue("chooser_jump_app", 0));
        // Leaving the window stores 1 under "chooser_jump_app", and the phone bundle becomes the
        // default app.
        assertEquals(Registrar.getPhoneBundle(), Registrar.getDefaultAppBundle());

        Host.command("menu 10/6");
        Host.command("menu 22");
        Host.command("click 2");
        assertEquals('e', HotKeyManager.hotKeyForApp(email));
        // Restoring defaults, confirmed with click 2, gives email its 'e' again and makes the My5
        // bundle the default app.
        assertEquals(Registrar.getMy5Bundle(), Registrar.getDefaultAppBundle());
    }

    @Test(timeout = 20000)
    public void phoneHintFollowsHingeAndCallsAndFlashes() throws InterruptedException {
        Preferences.setIntValue(Settings.JUMP_SHORTCUTS_ENABLED, -1);
        Host.command("inject hinge open");
        // An open hinge shows view 3 and hides view 1; closing it reverses both.
        assertFalse(view(3).isHidden());
        assertTrue(view(1).isHidden());
        Host.command("inject hinge closed");
        assertTrue(view(3).isHidden());
        assertFalse(view(1).isHidden());

        Host.command("inject calls 1");
        // While a call is in progress, view 5 is hidden and view 8 is shown.
        assertTrue(view(5).isHidden());
        assertFalse(view(8).isHidden());
        final Window main = Host.frontWindow();
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                // Hiding and showing run on the dispatcher thread; invokeAndWait waits up to 5000
                // ms for them.
                main.hide();
                main.show();
            }
        }, 5000);
        ImageView icon = (ImageView) view(7);
        int first = icon.getImage().getResourceId();
        // Polls until the icon's image changes, relying on the test timeout if it never does.
        while (icon.getImage().getResourceId() == first) {
            Thread.sleep(20);
        }
        // The icon alternates between two images: whichever of 66 and 68 it started on, it moves
        // to the other.
        assertEquals(first == 66 ? 68 : 66, icon.getImage().getResourceId());
    }
}
