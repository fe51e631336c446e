/*
 * Checks what the lock manager paints on the keyguard: the message from the "UMSG" preference,
 * then the phone operator's name, read back as the text the Pen drew. Each test locks through the
 * console, and @After unlocks so the next test starts unlocked.
 */
package apps.lock;

import static org.junit.Assert.assertEquals;

import danger.app.Host;
import danger.lock.SystemLockManager;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.ui.Pen;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** The keyguard the lock manager shows: the user's message and the operator's name. */
public class DefaultKeyGuardViewTest {
    @After
    public void unlock() {
        Host.command("unlock");
    }

    @Test(timeout = 20000)
    public void lockPaintsMessageAndOperator() {
        Preferences.setStringValue("UMSG", "If found call 555 0100 and ask for the owner please");
        Hardware.getPhoneInterface().setOperatorAlpha("Acme");
        Host.command("lock");
        Pen pen = SystemLockManager.paint();
        // 186 px in the 7 px outline font: cut to 23 characters and "...".
        assertEquals(Arrays.asList("If found call 555 0100 ...", "Acme"), pen.getDrawnText());

        // The message stays cut the same way while the painted operator changes, so paint reads
        // the operator again on each call.
        Host.command("inject operator Other Net");
        assertEquals(Arrays.asList("If found call 555 0100 ...", "Other Net"), SystemLockManager.paint().getDrawnText());
    }

    @Test(timeout = 20000)
    public void blankMessageIsNotPainted() {
        Preferences.setStringValue("UMSG", "   ");
        Hardware.getPhoneInterface().setOperatorAlpha("Acme");
        Host.command("lock");
        // A message of spaces alone is not drawn, leaving just the operator's name.
        assertEquals(Arrays.asList("Acme"), SystemLockManager.paint().getDrawnText());
    }
}
