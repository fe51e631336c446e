/*
 * Checks that the contacts app and the sync service stay in step. Each test deletes the kept sync
 * properties and restarts the app with emptied stores. It then feeds service messages through the
 * host console's inject command and checks the list, the category names and the bytes kept for the
 * service, using ContactsTest's static helpers.
 */
package apps.contacts;

import static apps.contacts.ContactsTest.cmd;
import static apps.contacts.ContactsTest.list;
import static apps.contacts.ContactsTest.listed;
import static apps.contacts.ContactsTest.newContact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.app.Host;
import danger.system.KeptValues;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The contacts app kept in step with the sync service, whose messages the host's console injects. */
public class ContactsSyncTest {
    @Before
    public void freshStart() {
        // The sync state kept from an earlier test is removed before the wiped restart, so the
        // service starts from nothing.
        new File(KeptValues.root(), "sync.properties").delete();
        ContactsTest.restart(true);
    }

    @After
    public void quit() {
        new ContactsTest().quit();
    }

    @Test(timeout = 60000)
    public void detailScreenClosesWhenTheServiceTrashesItsContact() {
        cmd("inject sync add 7001 0 Bob Ames");
        cmd("menu 3");
        cmd("inject sync trash 7001");
        // The detail window is still in front right after the trash message; only after the 1100
        // ms wait has the browser replaced it.
        assertTrue(Host.frontWindow() instanceof ContactDetailController);
        cmd("wait 1100");
        assertTrue(Host.frontWindow() instanceof ContactBrowser);
    }

    @Test(timeout = 60000)
    public void serviceChangesReachListAndPhoneChangesReachService() {
        cmd("inject sync category new 5 Family");
        cmd("inject sync add 7001 0 Bob Ames");
        cmd("inject sync change 7001 5 Rob Ames");
        cmd("inject sync category edit 5 Kin");
        cmd("menu 5/1005");
        assertEquals(list("Ames, Rob"), listed());

        // Restarting without wiping proves the service's add, change and category edit were
        // stored, not just shown.
        ContactsTest.restart(false);
        cmd("menu 5/1005");
        assertEquals(list("Ames, Rob"), listed());
        assertEquals("Kin", Contacts.GetCategoryDisplayString(5));

        // a contact made on the phone reaches the service's copy
        cmd("menu 5/998");
        newContact("Ann", "Lee", null, null);
        // The app keeps the object it sends for a contact under "object." plus that contact's UID;
        // the new card is the browser's selection once it closes.
        byte[] sent = new KeptValues("sync").getBytes("object." + Contacts.mBrowseWindow.currentSelection().mUID);
        // ISO-8859-1 maps each byte to one character, so the name's bytes can be searched as text.
        assertTrue(new String(sent, java.nio.charset.StandardCharsets.ISO_8859_1).contains("Ann"));
    }
}
