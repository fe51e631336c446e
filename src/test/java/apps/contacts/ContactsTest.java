/*
 * Drives the contacts app through the host console as the device would. Helpers restart the app,
 * optionally emptying its data stores and settings file first, send menu, key, set and click
 * commands, and post control events straight to the front window. Tests then read the browse
 * window's display list and the stored records to check creating, editing, sorting, filtering,
 * trashing and restoring contacts. Every test begins with a wiped restart and quits the app
 * afterwards. ContactsSyncTest reuses the static helpers.
 */
package apps.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.DataStore;
import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Host;
import danger.system.KeptValues;
import danger.ui.AlertWindow;
import danger.ui.Window;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The contacts app's list jobs, driven as the device drives them through the host's console. */
public class ContactsTest {
    @Before
    public void freshStart() {
        restart(true);
    }

    @After
    public void quit() {
        // Quitting runs on the dispatcher thread, waiting up to 10000 ms; it is skipped when the
        // app has no instance or is not running.
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                Application app = Bundle.findByClassName("apps.contacts.Contacts").getApplication();
                if (app != null && Bundle.findByClassName("apps.contacts.Contacts").isRunning()) {
                    app.quit();
                }
            }
        }, 10000);
    }

    /** Quits the app if it runs and starts it again, with its stores emptied first when wipe. */
    static void restart(final boolean wipe) {
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                Bundle b = Bundle.findByClassName("apps.contacts.Contacts");
                // Quitting first makes the next start build the app again from its stores rather
                // than resume a live instance.
                if (b.isRunning()) {
                    b.getApplication().quit();
                }
                if (wipe) {
                    // The contacts and favourites stores carry a "_v" version suffix in their
                    // names, so the names here must include it to reach the stores the app opens.
                    String[] stores = { Contacts.kStr_ContactsDataStoreName + "_v" + Contacts.APP_PROTOCOL_VERSION,
                        Contacts.kStr_CategoriesDataStoreName, Contacts.kStr_LabelsDataStoreName,
                        Contacts.kStr_IMServicesDataStoreName,
                        FavoritesManagerImplementation.kFavoritesDataStore_Name + "_v" + FavoritesManagerImplementation.kFavoritesDataStore_Version };
                    for (int i = 0; i < stores.length; i++) {
                        DataStore s = DataStore.findDataStore(stores[i]);
                        // A store that has never been created is absent and is skipped; existing
                        // stores are emptied, not removed.
                        if (s != null) {
                            s.removeAllRecords();
                        }
                    }
                    // The settings database is a properties file under the kept-values root;
                    // deleting it resets settings such as the sort order.
                    new File(KeptValues.root(), "settingsdb-" + Contacts.kStr_SettingsDBName + ".properties").delete();
                }
            }
        }, 10000);
        // Start and front come after the dispatcher work has finished, so the app starts on the
        // emptied stores.
        Host.start("apps.contacts.Contacts");
        Host.front("apps.contacts.Contacts");
    }

    static void cmd(String line) {
        Host.command(line);
    }

    /** Sends the front window an event, as its controls do, and waits until it is handled. */
    static void send(int type, int data) {
        Window w = Host.frontWindow();
        // The event is targeted at the window itself, with the given type and data; settle then
        // waits up to 10000 ms.
        w.sendEvent(new Event(w, type, 0, data, null));
        Dispatcher.settle(10000);
    }

    /** Adds an item on the open card: its Add button (32813, data = kind), then the item dialog. */
    static void addItem(int kind, String label, String value) {
        // In the item dialog, field 1 takes the label and field 2 the value, and button 10
        // confirms. Kinds seen here: 0 phone, 1 e-mail, 2 IM, 3 URL, 4 address.
        send(32813, kind);
        cmd("set 1 " + label);
        cmd("set 2 " + value);
        cmd("click 10");
    }

    static void newContact(String first, String last, String phone, String email) {
        // Menu 1 opens a new card's name dialog: field 2 is the first name, field 5 the last, and
        // button 10 confirms. Phone and e-mail are added only when given. The final back closes
        // the card, which stores it.
        cmd("menu 1");
        cmd("set 2 " + first);
        cmd("set 5 " + last);
        cmd("click 10");
        if (phone != null) {
            addItem(0, "Mobile", phone);
        }
        if (email != null) {
            addItem(1, "Work", email);
        }
        cmd("widget back");
    }

    /** The names the list shows, in its order. */
    static ArrayList listed() {
        ArrayList names = new ArrayList();
        Vector v = Contacts.mBrowseWindow.mDisplayList;
        for (int i = 0; i < v.size(); i++) {
            ContactDataRecord c = (ContactDataRecord) v.elementAt(i);
            // Sort type 0 lists first-name forms such as "Ann Lee"; any other type lists last-name
            // forms such as "Lee, Ann".
            names.add(Contacts.mMe.mSortType == 0 ? c.getDisplayNameFirst() : c.getDisplayNameLast());
        }
        return names;
    }

    static ArrayList list(String... names) {
        return new ArrayList(java.util.Arrays.asList(names));
    }

    static ContactDataRecord stored(int index) {
        // The index is the record's position in the store, not in the list; a second contact
        // created is index 1 whatever its sort place.
        return new ContactDataRecord(Contacts.mMe.mContactsDB.getRecordData(index));
    }

    @Test(timeout = 60000)
    public void startRestoresStoredContactsAndSettings() {
        newContact("Ann", "Lee", "4155550100", null);
        // Menu 7/73 switches to first-name order; after the restart, sort type 0 must come back
        // along with the contact.
        cmd("menu 7/73");
        restart(false);
        assertEquals(list("Ann Lee"), listed());
        assertEquals(0, Contacts.mMe.mSortType);
        ContactDataRecord ann = (ContactDataRecord) Contacts.mBrowseWindow.mDisplayList.elementAt(0);
        assertEquals("4155550100", ann.getPhoneNumber(0));
        assertEquals("Mobile", ann.getPhoneLabel(0));
        assertTrue(Host.frontWindow() instanceof ContactBrowser);
    }

    @Test(timeout = 60000)
    public void createStoresAndListsContact() {
        // Back in a new card's name dialog drops the card and closes the dialog
        cmd("menu 1");
        // An unfilled new card is dropped here, with no alert and no record.
        cmd("widget back");
        assertTrue(Host.frontWindow() instanceof ContactBrowser);
        newContact("Ann", "Lee", "4155550100", "ann@example.com");
        assertTrue(Host.frontWindow() instanceof ContactBrowser);
        // The default order lists last-name forms.
        assertEquals(list("Lee, Ann"), listed());
        assertEquals(1, Contacts.mMe.mContactsDB.getRecordCount());
        ContactDataRecord ann = stored(0);
        assertEquals("Ann", ann.getFirstName());
        assertEquals("Lee", ann.getLastName());
        assertEquals("4155550100", ann.getPhoneNumber(0));
        assertEquals("ann@example.com", ann.getEmailAddress(0));
        assertEquals("Work", ann.getEmailLabel(0));
        // the row's info line shows the first phone
        assertEquals("4155550100", ann.getDisplayInfoString());

        // a card with no name, number, address or company is not saved: the app says so
        cmd("menu 1");
        // The name dialog is confirmed empty, so the card holds nothing that would let it be
        // saved.
        cmd("click 10");
        cmd("widget back");
        assertTrue(Host.frontWindow() instanceof AlertWindow);
        // Button 2 of the alert leads back to the card rather than discarding it, and the store
        // still holds one record.
        cmd("click 2");
        assertTrue(Host.frontWindow() instanceof CardWindow);
        assertEquals(1, Contacts.mMe.mContactsDB.getRecordCount());
    }

    @Test(timeout = 60000)
    public void editIdentityAndItems() {
        newContact("Ann", "Lee", "4155550100", "ann@example.com");
        cmd("menu 2");
        send(32811, 0);                 // the card's Name button
        cmd("set 2 Anna");
        cmd("click 10");
        send(32814, 0);                 // select phone 0: its editor
        cmd("set 2 6505550199");
        cmd("click 10");
        send(32816, 0);                 // select the e-mail: its editor, then Remove
        // Button 11 in an item's editor removes the item.
        cmd("click 11");
        addItem(2, "IM service 1", "annalee");
        addItem(3, "Blog", "http://example.com/ann");
        // An address dialog (kind 4) has three fields: label, street and city.
        send(32813, 4);
        cmd("set 1 Home");
        cmd("set 2 1 Main St");
        cmd("set 3 Springfield");
        cmd("click 10");
        cmd("widget back");

        assertEquals(1, Contacts.mMe.mContactsDB.getRecordCount());
        ContactDataRecord anna = stored(0);
        assertEquals("Anna", anna.getFirstName());
        // Editing phone 0 replaces its number in place, so the count stays 1.
        assertEquals(1, anna.getPhoneCount());
        assertEquals("6505550199", anna.getPhoneNumber(0));
        assertEquals(0, anna.getEmailCount());
        assertEquals("annalee", anna.getIMAccount(0));
        assertEquals("IM service 1", anna.getIMLabel(0));
        assertEquals("http://example.com/ann", anna.getURLAddress(0));
        assertEquals("1 Main St", anna.getAddress(0));
        assertEquals("Springfield", anna.getCity(0));
        assertEquals(list("Lee, Anna"), listed());
    }

    @Test(timeout = 60000)
    public void backLeavesTheCardsDialogsUnchanged() {
        newContact("Ann", "Lee", "4155550100", null);
        cmd("menu 2");
        send(32814, 0);                 // phone 0's editor
        cmd("set 2 6505550199");
        // Back in the phone editor drops the new number; the stored phone stays 4155550100.
        cmd("widget back");
        // The title dialog is opened by its button's text; back there also discards "Chef", so the
        // title stays empty.
        cmd("click Title, company, birthday");
        cmd("set 1 Chef");
        cmd("widget back");
        assertTrue(Host.frontWindow() instanceof CardWindow);
        cmd("widget back");
        assertEquals("4155550100", stored(0).getPhoneNumber(0));
        assertEquals("", stored(0).getTitle());
    }

    @Test(timeout = 60000)
    public void heldSelectOnACardsItemOpensItsMenu() {
        newContact("Ann", "Lee", "4155550100", "ann@example.com");
        cmd("menu 2");
        CardWindow card = (CardWindow) Host.frontWindow();
        // Moves focus down until it rests in the phone list. If it never gets there, only the
        // test's 60000 ms timeout ends the loop.
        while (card.getFocusedLeaf().getParent() != card.mPhoneListView) {
            cmd("widget down");
        }
        cmd("hold select");
        // The first entry of a held phone's menu is Call.
        assertEquals("Call", danger.ui.Menu.getOpenMenu().getItem(0).getTitle());
        cmd("menu 0");
        // Focus moves on down from the phone list to the e-mail list, whose first entry is Send
        // mail.
        while (card.getFocusedLeaf().getParent() != card.mEmailListView) {
            cmd("widget down");
        }
        cmd("hold select");
        assertEquals("Send mail", danger.ui.Menu.getOpenMenu().getItem(0).getTitle());
        cmd("menu 0");
    }

    @Test(timeout = 60000)
    public void doneOnAnUnchangedCardClosesIt() {
        newContact("Ann", "Lee", "4155550100", null);
        cmd("menu 2");
        // Done on a card with no changes goes straight back to the browser.
        send(32779, 0);   // the card's Done button
        assertTrue(Host.frontWindow() instanceof ContactBrowser);
    }

    @Test(timeout = 60000)
    public void newItemIdSkipsFavouritePhoneIdsAndTheDomainIsReadBack() {
        // One favourite phone with id 1 and one phone with id 2: the next item id must be 3, so
        // favourite ids are taken into account.
        MutableContact c = new MutableContact();
        ContactPhoneRecord fave = new ContactPhoneRecord();
        fave.mUID = 1;
        c.mFavoritePhoneNumbers.add(fave);
        ContactPhoneRecord phone = new ContactPhoneRecord();
        phone.mUID = 2;
        c.mPhoneNumbers = new ContactPhoneRecord[] { phone };
        assertEquals(3, c.GetNextItemID());

        c.mFirstName = "Ann";
        c.mDangerDomain = "example.net";
        MutableContact back = new MutableContact();
        // The domain is checked across a full write to record bytes and a read back into a new
        // contact.
        back.initializeFromDataRecord(new ContactDataRecord(c.WriteDataRecord().mData));
        assertEquals("example.net", back.getDangerDomain());
    }

    @Test(timeout = 60000)
    public void browseByCategoryAndSort() {
        newContact("Bob", "Ames", null, null);
        newContact("Ann", "Lee", null, null);
        newContact("Cy", "Zed", null, null);
        assertEquals(list("Ames, Bob", "Lee, Ann", "Zed, Cy"), listed());
        // 7/72 gives last names in descending order, 7/73 first names ascending, 7/74 first names
        // descending.
        cmd("menu 7/72");
        assertEquals(list("Zed, Cy", "Lee, Ann", "Ames, Bob"), listed());
        cmd("menu 7/73");
        assertEquals(list("Ann Lee", "Bob Ames", "Cy Zed"), listed());
        cmd("menu 7/74");
        assertEquals(list("Cy Zed", "Bob Ames", "Ann Lee"), listed());

        // Bob to the trash: the trash category shows him alone, All the others
        cmd("widget down");
        cmd("menu 4");
        // Category 999 shows only trashed contacts, while both 1000 and 998 show the other two.
        cmd("menu 5/999");
        assertEquals(list("Bob Ames"), listed());
        cmd("menu 5/1000");
        assertEquals(list("Cy Zed", "Ann Lee"), listed());
        cmd("menu 5/998");
        assertEquals(list("Cy Zed", "Ann Lee"), listed());
    }

    @Test(timeout = 60000)
    public void typingNarrowsListAndShowsMatchedField() {
        newContact("Ann", "Lee", "4155550100", "ann@example.com");
        newContact("Bob", "Ames", "4155550111", null);
        newContact("Cy", "Zed", null, "cy@other.org");
        cmd("key a");
        // "a" keeps Bob Ames and Ann Lee and drops Cy Zed, whose name and e-mail hold no "a"; "an"
        // then keeps only Ann.
        assertEquals(list("Ames, Bob", "Lee, Ann"), listed());
        cmd("key n");
        assertEquals(list("Lee, Ann"), listed());
        // Back clears the typed text, and all three return.
        cmd("widget back");
        assertEquals(3, listed().size());

        // a number matches anywhere in a phone; the info line shows that phone
        cmd("key 5");
        cmd("key 5");
        cmd("key 0");
        cmd("key 1");
        cmd("key 1");
        assertEquals(list("Ames, Bob"), listed());
        assertEquals("4155550111", ((ContactDataRecord) Contacts.mBrowseWindow.mDisplayList.elementAt(0)).getDisplayInfoString());
        cmd("widget back");

        // an e-mail match shows that e-mail on the info line, where the phone was
        for (int i = 0; i < "example".length(); i++) {
            cmd("key " + "example".charAt(i));
        }
        assertEquals(list("Lee, Ann"), listed());
        ContactDataRecord ann = (ContactDataRecord) Contacts.mBrowseWindow.mDisplayList.elementAt(0);
        assertEquals("ann@example.com", ann.getDisplayInfoString());
        assertEquals("Work", ann.getDisplayLabel());
        cmd("widget back");
        // Clearing the text brings the phone back to the info line of the same record object.
        assertEquals("4155550100", ann.getDisplayInfoString());
    }

    @Test(timeout = 60000)
    public void discardRetrieveAndEmptyTrash() {
        newContact("Ann", "Lee", null, null);
        newContact("Bob", "Ames", null, null);
        // In last-name order Ames comes before Lee, so Bob is selected; he was created second,
        // hence stored(1).
        cmd("menu 4");                      // Bob, the first listed
        assertEquals(list("Lee, Ann"), listed());
        assertTrue(stored(1).isTrash());
        cmd("menu 5/999");
        assertEquals(list("Ames, Bob"), listed());
        // Menu 8 retrieves the selected trashed contact: the trash view empties and the stored
        // record loses its trash flag.
        cmd("menu 8");
        assertEquals(list(), listed());
        assertFalse(stored(1).isTrash());
        cmd("menu 5/998");
        assertEquals(list("Ames, Bob", "Lee, Ann"), listed());

        cmd("menu 4");
        // Menu 9 empties the trash only after the alert; button 2 confirms, and Bob's record is
        // removed from the store.
        cmd("menu 9");
        assertTrue(Host.frontWindow() instanceof AlertWindow);
        cmd("click 2");
        assertEquals(0, Contacts.sContactsManager.getTrashCount());
        assertEquals(1, Contacts.mMe.mContactsDB.getRecordCount());
        assertEquals("Ann", stored(0).getFirstName());
        // A restart without wiping shows the removal was stored.
        restart(false);
        assertEquals(list("Lee, Ann"), listed());
    }
}
