/*
 * Tests the IM app's saved sign-on names and settings by starting it on the host, sending console
 * commands and checking IMPrefs and the logon window's fields. Before each test, only the logon
 * window is left shown and its sign-on button is enabled. The "IM.UserNames" preference is also
 * cleared, so each expected list holds just the names signed on in that test. The assertions show
 * that every signOn saves its name after the ones already kept, oldest first.
 */
package apps.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.app.Dispatcher;
import danger.app.Host;
import danger.system.Preferences;
import danger.ui.Window;
import danger.ui.WindowManager;

import java.util.ArrayList;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The IM app's saved sign-on names and settings, driven through the host's console. */
public class IMTest {
    @Before
    public void startAtTheLogonWindow() {
        Host.start("apps.im.IM");
        Host.front("apps.im.IM");
        // The window work runs on the dispatcher thread through invokeAndWait, which waits up to
        // 5000 ms, so UI objects are touched only on that thread.
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                ArrayList windows = WindowManager.getWindows(IM.mApp);
                for (int i = 0; i < windows.size(); i++) {
                    // Windows an earlier test left open are hidden, so console commands reach the
                    // logon window.
                    if (windows.get(i) != IM.mLogonWindow) {
                        ((Window) windows.get(i)).hide();
                    }
                }
                // An earlier test may leave this button disabled; forgetting the shown name
                // disables it, as the first test asserts. Enabling it lets signOn click it.
                IM.mLogonWindow.mSignOnButton.enable();
            }
        }, 5000);
        Preferences.setByteValue("IM.UserNames", null);
    }

    static void signOn(String name) {
        // Types the name into view 1 and clicks view 3. The tests show each call appends the name
        // to the saved list.
        Host.command("set 1 " + name);
        Host.command("click 3");
    }

    @Test(timeout = 20000)
    public void forgettingTheLogonNameClearsTheLogonWindow() {
        signOn("Alice");
        signOn("bob");
        Host.command("set 2 secret");
        // Entry 0 is Alice, the oldest. Because the typed ALICE matches it ignoring case,
        // forgetting it clears both fields, disables sign-on and empties mMyName.
        Host.command("set 1 ALICE");
        Host.command("menu 1");
        Host.command("set 3 0");
        Host.command("click 4");
        Host.command("click 1");
        assertArrayEquals(new String[] { "bob" }, IMPrefs.GetUserNames());
        assertEquals("", IM.mLogonWindow.mScreenNameField.toString());
        assertEquals("", IM.mLogonWindow.mPasswordField.toString());
        assertTrue(IM.mLogonWindow.mSignOnButton.isDisabled());
        assertEquals("", IM.mMyName);
        // a name typed then signs on
        signOn("carol");
        // After the list was emptied of the shown name, a new sign-on still appends after the kept
        // one.
        assertArrayEquals(new String[] { "bob", "carol" }, IMPrefs.GetUserNames());
    }

    @Test(timeout = 20000)
    public void forgettingAnotherNameLeavesTheLogonWindow() {
        signOn("carol");
        signOn("dave");
        Host.command("menu 1");
        Host.command("set 3 0");
        Host.command("click 4");
        Host.command("click 1");
        // Forgetting entry 0 (carol) leaves dave, the last name signed on, in the field and in
        // mMyName.
        assertArrayEquals(new String[] { "dave" }, IMPrefs.GetUserNames());
        assertEquals("dave", IM.mLogonWindow.mScreenNameField.toString());
        assertEquals("dave", IM.mMyName);
    }

    @Test(timeout = 20000)
    public void settingsAreShownFromPrefsAndChangesSaved() {
        IMPrefs.SetSilentSpam(0);
        IMPrefs.SetChatHistoryMax(65536);
        IMPrefs.SetShowBuddyIcons(7);
        Host.command("menu 2");
        // The 65536 saved a step earlier shows as "64" in view 30, so the field counts units of
        // 1024. Setting it to 128 then stores 128 × 1024 = 131072.
        assertEquals("64", Host.frontWindow().getDescendantWithID(30).toString());
        Host.command("set 2 1");
        Host.command("set 30 128");
        Host.command("set 12 0");
        Host.command("widget back");
        assertEquals(1, IMPrefs.GetSilentSpam());
        assertEquals(131072, IMPrefs.GetChatHistoryMax());
        // Unticking view 12 turns 7 into 5: the bit worth 2 is cleared and the others stay.
        assertEquals(5, IMPrefs.GetShowBuddyIcons());
    }

    @Test(timeout = 20000)
    public void smileysFollowTheSettingAndReset() {
        IMPrefs.SetUseExtraSmileys(0);
        IM.useExtraSmileys(false);
        Host.command("menu 2");
        Host.command("set 9 1");
        Host.command("widget back");
        assertEquals(9, IM.mSmileys.size());
        IM.mSmileys = new Vector();
        Host.command("menu 2");
        Host.command("click 35");
        // With the list emptied by hand, clicking view 35 rebuilds it from the setting, back to 9
        // entries.
        assertEquals(9, IM.mSmileys.size());
        Host.command("widget back");
    }

    @Test(timeout = 20000)
    public void savedNamesAreCappedCaseInsensitiveAndKept() {
        // Six distinct names plus N6, which matches n6 ignoring case. The duplicate adds no entry
        // and "n6" keeps its case. The cap of five then drops the oldest, n1.
        String[] names = { "n1", "n2", "n3", "n4", "n5", "n6", "N6" };
        for (int i = 0; i < names.length; i++) {
            signOn(names[i]);
        }
        // Re-reading the preferences checks that the list outlives a reload, not just the copy in
        // memory.
        Preferences.reload();
        assertArrayEquals(new String[] { "n2", "n3", "n4", "n5", "n6" }, IMPrefs.GetUserNames());
    }
}
