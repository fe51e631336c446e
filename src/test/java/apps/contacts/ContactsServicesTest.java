/*
 * Drives the contacts app through the host console helpers from ContactsTest and checks stored
 * records, the front window, the printed screen text and the last IPC line the host logged. Before
 * every test the app restarts and the host's message log is emptied, and after every test the app
 * quits. The SIM's file is deleted once, before the class runs. Static helpers wait out work that
 * finishes later: the search index worker, queued dispatcher events, or text that has yet to
 * appear on screen. Code that touches app objects directly runs on the dispatcher through
 * invokeAndWait, and settle lets follow-up events finish before anything is asserted.
 */
package apps.contacts;

import static apps.contacts.ContactsTest.cmd;
import static apps.contacts.ContactsTest.list;
import static apps.contacts.ContactsTest.listed;
import static apps.contacts.ContactsTest.newContact;
import static apps.contacts.ContactsTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Host;
import danger.app.Registrar;
import danger.contacts.Favorite;
import danger.contacts.FavoritesManager;
import danger.ui.AlertWindow;
import danger.ui.Menu;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The contacts app's card, vCard, favourites and IPC jobs, driven through the host's console. */
public class ContactsServicesTest {
    /**
     * Runs once before any test. File.delete returns false rather than throwing when the file is
     * absent, so a first run needs no special case.
     */
    @BeforeClass
    public static void startWithAnEmptySIM() {
        // the SIM's files are kept under danger.root: each run of this class starts with none
        new java.io.File(danger.system.KeptValues.root(), "sim-files.properties").delete();
    }

    @Before
    public void freshStart() {
        ContactsTest.restart(true);
        // Clearing after the restart drops any lines logged while the app started, so
        // lastHostMessage only ever sees lines from the test itself. The lock is the same monitor
        // lastHostMessage uses.
        synchronized (Registrar.sHostMessages) {
            Registrar.sHostMessages.clear();
        }
    }

    @After
    public void quit() {
        // quit is an instance method on ContactsTest, so a throwaway instance is enough to call
        // it.
        new ContactsTest().quit();
    }

    /** The last line the host printed for an IPC, or "". */
    static String lastHostMessage() {
        synchronized (Registrar.sHostMessages) {
            // Size and get run under one lock so the index n - 1 stays valid. On an empty log the
            // "" that comes back makes assertions such as startsWith fail with a readable message
            // instead of throwing.
            int n = Registrar.sHostMessages.size();
            return n == 0 ? "" : (String) Registrar.sHostMessages.get(n - 1);
        }
    }

    /** What the host prints for the front window. */
    static String printed() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Host.print writes the front window's whole description into the stream, and tests search
        // that text for labels, widget kinds and values.
        Host.print(new java.io.PrintStream(out));
        return out.toString();
    }

    /** New contacts join the search index on the app's worker thread: waits until they have. */
    static void waitIndexed(String number, int count) {
        // Polls every 20 ms for up to 10 s and returns quietly on timeout or interrupt, leaving
        // the test's own assertion to report the failure. count is a minimum:
        // waitIndexed("4155550100", 1) returns as soon as one match is indexed.
        long end = System.currentTimeMillis() + 10000;
        while (Contacts.sContactsManager.findPhoneNumberMatches(number, false).size() < count && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    static Favorite addFavorite(final int slot, final String number, final String nickname) {
        // Locals captured by the anonymous Runnable must be final, so a one-element array carries
        // the dispatcher's result back out.
        final Favorite[] out = new Favorite[1];
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                out[0] = Contacts.sFavoritesManager.addNewFavorite(slot, number, nickname, 0, 0);
            }
        }, 10000);
        // Lets events queued by adding the favourite run to completion before the caller inspects
        // it.
        Dispatcher.settle(10000);
        return out[0];
    }

    @Test(timeout = 60000)
    public void myContactIsOneAtATimeFromListAndDetail() {
        newContact("Ann", "Lee", null, null);
        newContact("Bob", "Ames", "4155550111", null);   // the contact just added is selected
        // Bob is selected because he was added last, so this marks Bob, the second stored record,
        // as mine.
        cmd("menu 10/1");
        assertTrue(stored(1).isMine());
        cmd("widget down");                          // Lee, Ann
        cmd("menu 3");
        assertTrue(Host.frontWindow() instanceof ContactDetailController);
        // Marks Ann mine from her detail screen and clears Bob, so at most one contact is mine at
        // a time.
        cmd("menu 6/1");
        assertTrue(stored(0).isMine());
        assertFalse(stored(1).isMine());
        assertEquals("Ann", Contacts.mMe.getMyContact().getFirstName());
        cmd("menu 6/2");
        assertNull(Contacts.mMe.getMyContact());
        assertFalse(stored(0).isMine());

        // the detail screen another app asked for (Bob's, while the list selects Ann) makes Bob mine
        cmd("widget back");
        // The showcontact lookup goes through the search index, which fills on a worker thread, so
        // Bob's number must be indexed first.
        waitIndexed("4155550111", 1);
        cmd("ipc Contacts type=showcontact query=4155550111");
        assertTrue(Host.frontWindow() instanceof ContactDetailController);
        // The list still selects Ann, so the next menu command has to act on the contact the
        // detail screen shows, not on the list's selection.
        assertEquals("Lee, Ann", Contacts.mBrowseWindow.currentSelection().getDisplayNameLast());
        cmd("menu 6/1");
        assertEquals("Bob", Contacts.mMe.getMyContact().getFirstName());
        assertTrue(stored(1).isMine());
    }

    @Test(timeout = 60000)
    public void detailScreenShowsContactAndClosesWhenDiscarded() {
        newContact("Ann", "Lee", "4155550100", null);
        cmd("menu 3");
        assertTrue(Host.frontWindow() instanceof ContactDetailController);
        assertTrue(Host.frontWindow().paintForHost().getDrawnText().contains("Ann Lee"));
        // Discarding from the detail screen keeps the record but flags it as trash, and the
        // browser's list then shows nothing.
        cmd("menu 2");
        assertTrue(Host.frontWindow() instanceof ContactBrowser);
        assertTrue(stored(0).isTrash());
        assertEquals(list(), listed());
    }

    @Test(timeout = 60000)
    public void cardMenuOpensOnAnEmptyItemList() {
        cmd("menu 1");
        cmd("set 2 Ann");
        cmd("click 10");
        // Five downs move focus from the fields to the card's label list, which holds no items
        // yet.
        for (int i = 0; i < 5; i++) {
            cmd("widget down");
        }
        assertTrue(((CardWindow) Host.frontWindow()).mBaseView.getFocusedChild() instanceof LabelListView);
        assertTrue(printed().contains("menu ["));
    }

    @Test(timeout = 60000)
    public void cardShowsTitleCompanyAndBirthdayUnderTheirLabels() {
        cmd("menu 1");
        cmd("set 2 Ann");
        cmd("click 10");
        cmd("click Title, company, birthday");
        cmd("set 1 Chef");
        cmd("set 2 Acme");
        // Fields 5, 6 and 7 take month, day and year: 3, 4 and 1990 are shown below as "March 4,
        // 1990".
        cmd("set 5 3");
        cmd("set 6 4");
        cmd("set 7 1990");
        cmd("click 10");
        String shown = printed();
        // (?s) lets . cross line breaks, so the pattern needs each label directly followed by its
        // value, in this order, anywhere in the printed window.
        assertTrue(shown, shown.matches("(?s).*\"Title\"\\s+#0 StaticText \"Chef\"\\s+#0 StaticText \"Company\"\\s+#0 StaticText \"Acme\""
                + "\\s+#0 StaticText \"Birthday\"\\s+#0 StaticText \"March 4, 1990\".*"));
    }

    @Test(timeout = 60000)
    public void birthdayPastTheMonthsEndIsTakenAndDoneClosesTheDialog() {
        cmd("menu 1");
        cmd("set 2 Ann");
        cmd("click 10");
        cmd("click Title, company, birthday");
        cmd("set 5 4");
        // Day 31 of month 4 does not exist. The assertion below expects it to be taken as April
        // 30, 1990 rather than refused, and the dialog to close.
        cmd("set 6 31");
        cmd("set 7 1990");
        cmd("click 10");
        assertTrue(Host.frontWindow() instanceof CardWindow);
        assertTrue(printed().contains("StaticText \"April 30, 1990\""));
    }

    @Test(timeout = 60000)
    public void cardFieldMenusAndSplashShowTheirText() {
        cmd("menu 1");
        cmd("set 2 Ann");
        cmd("set 7 Annie");
        cmd("click 10");
        // The first argument picks the item kind. These three give the Call, Mail and Go to lines
        // checked at the end.
        ContactsTest.addItem(0, "Mobile", "4155550100");
        ContactsTest.addItem(1, "Work", "ann@example.com");
        ContactsTest.addItem(3, "Blog", "example.com/ann");
        ContactsTest.send(32813, 4);
        cmd("set 2 1 Main St");
        cmd("click 10");
        String shown = "";
        // Fourteen focus moves step through every field, collecting each screen's printed text
        // together with its menu.
        for (int i = 0; i < 14; i++) {
            cmd("widget down");
            shown += printed();
        }
        cmd("widget back");
        shown += Host.splash(Contacts.mMe);
        // Fails if any collected screen or the splash holds text shaped like str7 or str-3. The
        // nickname is expected inside doubled quotes, and the splash must count one contact.
        assertFalse(shown, shown.matches("(?s).*str-?\\d.*"));
        assertTrue(shown, shown.contains("\"\"Annie\"\"") && shown.contains("Call 4155550100") && shown.contains("Mail ann@example.com")
                && shown.contains("Go to example.com/ann") && shown.contains("[0 Map") && shown.contains("1 contact"));
    }

    /** Waits (up to 10 s) until the host prints that for the front window. */
    static void until(String shown) {
        // Up to 100 waits of 100 ms each. On timeout the assertion's message is the full printed
        // window.
        for (int i = 0; i < 100 && !printed().contains(shown); i++) {
            cmd("wait 100");
        }
        assertTrue(printed(), printed().contains(shown));
    }

    static void deleteTree(java.io.File f) {
        java.io.File[] files = f.listFiles();
        // listFiles returns null for a plain file or a missing path, which skips the loop and
        // leaves only the delete. Deleting the children first lets each directory's own delete
        // succeed.
        for (int i = 0; files != null && i < files.length; i++) {
            deleteTree(files[i]);
        }
        f.delete();
    }

    @Test(timeout = 60000)
    public void photoPickedInThePhotoPickerIsStoredWithTheCardInItsColours() throws Exception {
        java.io.File photos = new java.io.File(danger.system.KeptValues.root(), "card/Photos");
        deleteTree(photos);
        new java.io.File(photos, "Pick").mkdirs();
        // Starts from an empty Photos tree holding a single folder, Pick, with one JPEG in it, so
        // the picker shows exactly one folder and one photo.
        java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(photos, "Pick/BEACH.JPG"));
        danger.ui.Bitmap red = new danger.ui.Bitmap(64, 48);
        // i % 64 is the column and i / 64 the row, so i = 65 paints (1, 1). Every pixel gets
        // 0xff0000, pure red in RGB.
        for (int i = 0; i < 64 * 48; i++) {
            red.setPixel(i % 64, i / 64, 0xff0000);
        }
        danger.ui.ImageCodec.encodeJPEG(red, null, null, out, 75);
        out.close();
        // The camera app is started first so its photo picker exists, and then the contacts app is
        // brought back to the front.
        Host.start("apps.camera.Camera");
        Host.front("apps.contacts.Contacts");
        cmd("menu 1");
        cmd("set 2 Ann");
        cmd("set 1 0");                      // the photo picker's icon: the camera's picker opens
        assertTrue(Host.frontWindow() instanceof danger.ui.photopicker.PhotoPicker);
        // The picker fills in later, so the test waits for the folder name to be painted, then
        // opens the folder, waits for its thumbnails, and checks the photo.
        until("painted \"Pick\"");
        cmd("widget down");
        cmd("widget select");
        until("ThumbnailView");
        cmd("widget down");
        cmd("widget select");
        cmd("menu Use checked");
        assertTrue(Host.frontWindow() instanceof EditIdentityWindow);
        cmd("click 10");
        cmd("widget back");
        // Icon -1 together with stored custom icon data is what the test expects once a picked
        // photo has been saved with the card.
        assertEquals(-1, stored(0).getIcon());
        byte[] icon = danger.ui.ImageCodec.decodeJPEG(stored(0).getCustomIconData()).getPixels();
        // JPEG is lossy, so the check uses wide bounds instead of exact byte values.
        assertTrue((icon[1] & 0xff) > 200 && (icon[2] & 0xff) < 50);   // red, as picked
    }

    @Test(timeout = 60000)
    public void noteIsKeptWhenTheCardIsMadeMine() {
        newContact("Ann", "Lee", "4155550100", null);
        cmd("menu 2");
        final CardWindow card = (CardWindow) Host.frontWindow();
        // The note's edit text is changed on the dispatcher, as an unsaved edit on the open card.
        // Making the card mine must not drop that edit when the card is later saved.
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                card.mNoteEditText.setText("Call after six");
            }
        }, 10000);
        cmd("menu 6/1");
        cmd("widget back");
        assertEquals("Call after six", stored(0).getNote());
    }

    @Test(timeout = 60000)
    public void discardingASIMContactKeepsTheContactStoredAfterIt() {
        newContact("Ann", "Lee", "4155550100", null);   // record 0
        cmd("menu 11");                                 // her SIM copy: record 1
        newContact("Bob", "Ames", null, null);          // record 2
        // The list runs Ames, Bob then Lee, Ann, so one down moves from the just-added Bob to Ann
        // before she is discarded.
        cmd("widget down");
        cmd("menu 4");
        cmd("menu 9");
        cmd("click 2");                                 // trash emptied: record 0 removed
        cmd("menu 5/997");
        cmd("menu 13");                                 // discard the SIM copy
        // Once record 0 is gone the remaining records sit at new positions. Discarding the SIM
        // copy must remove only that copy, and the restart checks stored data rather than the
        // in-memory list.
        ContactsTest.restart(false);
        cmd("menu 5/998");
        assertEquals(list("Ames, Bob"), listed());
    }

    @Test(timeout = 60000)
    public void enterOnAnEmptyPickerListKeepsThePickerOpen() {
        newContact("Ann", "Lee", "4155550100", null);
        // The same handover as in lookupServicesAnswerOtherApps: the list is made once per class
        // load and must belong to the app started for this test.
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                MiniAddressList.sInstance.setApplication(Contacts.mMe);
            }
        }, 10000);
        cmd("ipc MiniAddressList action=select");
        cmd("key q");   // nothing matches
        // No entry matches "q", so Enter has nothing to return and the picker has to stay open.
        cmd("key enter");
        assertTrue(Host.frontWindow() instanceof MiniAddressList);
    }

    @Test(timeout = 60000)
    public void duplicateOpensUnsavedCopy() {
        newContact("Ann", "Lee", "4155550100", null);
        cmd("menu 2");
        CardWindow card = (CardWindow) Host.frontWindow();
        // A card opened on a saved contact keeps that contact as its original.
        assertNotNull(card.mOriginalContact);
        cmd("menu 2");
        // the card becomes a new, unsaved copy of the contact
        assertTrue(Host.frontWindow() == card);
        // Duplicating clears the original, which is what makes the save below add a second record
        // instead of overwriting the first.
        assertNull(card.mOriginalContact);
        assertEquals("Ann", card.mContact.getFirstName());
        assertEquals("4155550100", card.mContact.mPhoneNumbers[0].mPhoneNumber);
        // Nothing is stored until the card is closed: one record now, two after the back that
        // saves the copy.
        assertEquals(1, Contacts.mMe.mContactsDB.getRecordCount());
        cmd("widget back");
        assertEquals(2, Contacts.mMe.mContactsDB.getRecordCount());
        assertEquals(list("Lee, Ann", "Lee, Ann"), listed());
    }

    @Test(timeout = 60000)
    public void vCardsGoToMailAndSMS() {
        newContact("Ann", "Lee", "4155550100", "ann@example.com");
        cmd("menu 10/4/2");
        String sms = lastHostMessage();
        assertTrue(sms, sms.startsWith("IPC to SMS:"));
        // vCard lines end in CRLF, as the vCard format requires.
        assertTrue(sms, sms.contains("FN:Ann Lee\r\n"));
        assertTrue(sms, sms.contains("TEL;TYPE=CELL,PREF:4155550100\r\n"));
        assertTrue(sms, sms.contains("EMAIL;TYPE=WORK,PREF:ann@example.com\r\n"));
        // "my vCard" is off until there is a "my" contact; then it sends that one
        newContact("Bob", "Ames", null, null);
        // Marks the just-added Bob as mine, then the down selects Ann. The mail's FN line shows
        // "my vCard" sends Bob even though Ann is selected.
        cmd("menu 10/1");
        cmd("widget down");
        cmd("menu 10/3/1");
        String mail = lastHostMessage();
        assertTrue(mail, mail.startsWith("IPC to Email:"));
        assertTrue(mail, mail.contains("FN:Bob Ames"));
        // the same from Ann's card: "my vCard" is Bob's, "this vCard" Ann's
        cmd("menu 2");
        // From Ann's card the same pair of choices exists under another menu: "my vCard" still
        // means Bob, "this vCard" means Ann.
        cmd("menu 6/3/1");
        assertTrue(lastHostMessage(), lastHostMessage().contains("FN:Bob Ames"));
        cmd("menu 6/4/2");
        assertTrue(lastHostMessage(), lastHostMessage().startsWith("IPC to SMS:") && lastHostMessage().contains("FN:Ann Lee"));
    }

    @Test(timeout = 60000)
    public void callMessageMailWebAndMapFromFields() {
        newContact("Ann", "Lee", "4155550100", null);
        cmd("menu 2");
        CardWindow card = (CardWindow) Host.frontWindow();
        // The event goes straight to the card. The settle lets its handling finish before the log
        // is read.
        card.sendEvent(new Event(card, 32821, 0, CardWindow.kContextItem_Action1, null));
        Dispatcher.settle(10000);
        // No telephone app is running, so the host logs the dial IPC as undeliverable, and the
        // full line is compared.
        assertEquals("IPC to telephone: action=dial number=4155550100 (undeliverable: no provider)", lastHostMessage());
        // The action after the first on a phone item sends an sms: URL instead of dialling.
        card.sendEvent(new Event(card, 32821, 0, CardWindow.kContextItem_Action1 + 1, null));
        Dispatcher.settle(10000);
        assertTrue(lastHostMessage(), lastHostMessage().startsWith("IPC to url:sms: url=sms:4155550100"));

        // mail, web and map from the other fields
        ContactsTest.addItem(1, "Work", "ann@example.com");
        ContactsTest.addItem(3, "Blog", "example.com/ann");
        ContactsTest.send(32813, 4);
        cmd("set 2 1 Main St");
        cmd("set 3 Springfield");
        cmd("click 10");
        ContactsTest.send(32822, CardWindow.kContextItem_Action1);
        assertTrue(lastHostMessage(), lastHostMessage().startsWith("IPC to url:mailto: url=mailto:ann@example.com"));
        ContactsTest.send(32824, CardWindow.kContextItem_Action1);
        assertTrue(lastHostMessage(), lastHostMessage().startsWith("IPC to url:http: url=http://example.com/ann"));
        ContactsTest.send(32825, CardWindow.kContextItem_Action1);
        // The address fields are joined as "1 Main St, Springfield" and form-encoded into the geo
        // query: spaces become + and the comma becomes %2C.
        assertTrue(lastHostMessage(), lastHostMessage().startsWith("IPC to url:geo: url=geo:0,0?q=1+Main+St%2C+Springfield"));
    }

    @Test(timeout = 60000)
    public void favouriteForANewNumberKeepsItsRingTone() {
        final Favorite[] f = new Favorite[1];
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                // No contact has this number. The ring tone passed in, 7, must survive the
                // creation of the favourite.
                f[0] = Contacts.sFavoritesManager.addNewFavorite(3, "6505551234", "Office", 7, 0);
            }
        }, 10000);
        assertEquals(7, f[0].getRingToneID());
    }

    @Test(timeout = 60000)
    public void favouritesMatchOrCreateTheirContacts() {
        newContact("Ann", "Lee", "4155550100", null);
        waitIndexed("4155550100", 1);
        // The formatted "(415) 555-0100" matches Ann's bare digits, so the favourite takes her
        // contact rather than a new one, and a lookup by bare digits finds it.
        Favorite mom = addFavorite(1, "(415) 555-0100", "Mom");
        assertEquals("Ann", mom.getContact().getFirstName());
        assertTrue(Contacts.sFavoritesManager.isFavorite(mom.getContact()));
        assertEquals("Mom", FavoritesManager.getInstance().getFavoriteForPhone("4155550100").getNickname());

        // No contact has this number, so one is created: the contact count becomes two.
        Favorite work = addFavorite(2, "6505551234", "Office");
        assertNotNull(work.getContact());
        assertEquals(2, Contacts.sContactsManager.getContactCount());
        assertEquals(2, FavoritesManager.getInstance().getAllFavorites().length);

        // a favourite's contact can't be discarded: the alert offers My Faves (IPC "my5")
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                Contacts.mBrowseWindow.selectContact(((ContactDataRecord) Contacts.sFavoritesManager
                        .getFavoriteForPhone("4155550100").getContact()).mUID);
            }
        }, 10000);
        // Discarding a favourite's contact raises an alert instead. Its first button sends the my5
        // IPC carrying the favourite's number.
        cmd("menu 4");
        assertTrue(Host.frontWindow() instanceof AlertWindow);
        cmd("click 1");
        assertTrue(lastHostMessage(), lastHostMessage().startsWith("IPC to my5: action=show-fave-detail-view phonenumber=4155550100"));

        // after a restart the favourites are matched with the contacts once the app's sync timer
        // (10 s) says the contacts are restored
        ContactsTest.restart(false);
        assertEquals(2, FavoritesManager.getInstance().getAllFavorites().length);
        long end = System.currentTimeMillis() + 20000;
        // Polls every 1.2 s or so for up to 20 s, longer than the app's 10 s sync timer. The
        // dashed "415-555-0100" lookup only succeeds once the favourites have been matched to the
        // restored contacts.
        while (FavoritesManager.getInstance().getFavoriteForPhone("415-555-0100") == null && System.currentTimeMillis() < end) {
            Dispatcher.settle(1000);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertEquals("Mom", FavoritesManager.getInstance().getFavoriteForPhone("415-555-0100").getNickname());
    }

    @Test(timeout = 60000)
    public void favouriteEditedFromCardIsStoredWhenCardIsSaved() {
        newContact("Ann", "Lee", "4155550100", null);
        waitIndexed("4155550100", 1);
        Favorite mom = addFavorite(1, "4155550100", "Mom");
        cmd("menu 2");
        String shown = printed();
        // the card's favourites list has no id for the console: select its entry as `set` would
        final CardWindow card = (CardWindow) Host.frontWindow();
        // hostSet("0") selects the first favourite entry, which opens its edit dialog. Every
        // screen shown on the way is checked for str-shaped text.
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                card.mMy5PhoneListView.hostSet("0");
            }
        }, 10000);
        Dispatcher.settle(10000);
        shown += printed();
        assertFalse(shown, shown.matches("(?s).*str-?\\d.*"));
        cmd("set 1 Mum");
        cmd("set 3 Home");
        cmd("click 10");
        // The dialog's edits are held until the card itself is saved. The alert below already
        // quotes the pending nickname "Mum".
        assertEquals("Mom", mom.getNickname());   // kept until the card is saved
        ContactsTest.send(32885, CardWindow.kContextItem_Remove);   // a favourite's number stays
        assertEquals("(415) 555-0100 is the favorite \"Mum\" in My5 and can't be removed.", ((AlertWindow) Host.frontWindow()).getMessage());
        // The first back closes the alert, and the second closes the card, saving it along with
        // the favourite's edits.
        cmd("widget back");
        cmd("widget back");
        Dispatcher.settle(10000);
        assertEquals("Mum", mom.getNickname());
        assertEquals("Home", mom.getLabel());
        // Reads raw record 0 of the favourites data store, named from the base name plus "_v" and
        // the version, so the check covers what was written, not only the in-memory favourite.
        assertEquals("Mum", new FavoriteRecord(danger.app.DataStore.findDataStore(FavoritesManagerImplementation.kFavoritesDataStore_Name
                + "_v" + FavoritesManagerImplementation.kFavoritesDataStore_Version).getRecordData(0)).getNickname());
    }

    @Test(timeout = 60000)
    public void favouriteNumberEditedAndEditedBackShowsTheNumberAgain() {
        newContact("Ann", "Lee", "4155550100", null);
        waitIndexed("4155550100", 1);
        addFavorite(1, "4155550100", "Mom");
        cmd("menu 2");
        final CardWindow card = (CardWindow) Host.frontWindow();
        final String[] shown = new String[2];
        // The first pass changes the favourite's number and the second changes it back. Each pass
        // reads the drawn number on the dispatcher, so the list row must follow both edits.
        for (int i = 0; i < 2; i++) {
            final int edit = i;
            Dispatcher.invokeAndWait(new Runnable() {
                public void run() {
                    card.mMy5PhoneListView.hostSet("0");
                }
            }, 10000);
            cmd(i == 0 ? "set 2 4155550199" : "set 2 4155550100");
            cmd("click 10");
            Dispatcher.invokeAndWait(new Runnable() {
                public void run() {
                    shown[edit] = ((PhoneNumberView) card.mMy5PhoneListView.getChildAt(0)).mNumberDrawString;
                }
            }, 10000);
        }
        assertEquals("4155550199", shown[0]);
        assertEquals("4155550100", shown[1]);
    }

    @Test(timeout = 60000)
    public void lookupServicesAnswerOtherApps() {
        newContact("Ann", "Lee", "4155550100", null);
        newContact("Bob", "Ames", "4155550111", null);
        waitIndexed("4155550100", 1);
        waitIndexed("4155550111", 1);
        // Searching the partial "5550100" finds Ann alone. No ring tone was set for her, so the
        // ring tone lookup for the same query replies with an empty list.
        cmd("ipc Contacts type=phonelookup query=5550100");
        assertEquals("IPC reply: type=phonelookup query=5550100 results=[Ann Lee (0x100000)]", lastHostMessage());
        cmd("ipc Contacts type=ringtonelookup query=5550100");
        assertEquals("IPC reply: type=ringtonelookup query=5550100 results=[]", lastHostMessage());

        // the list is made once, when its class loads: the app started again for this test owns it
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                MiniAddressList.sInstance.setApplication(Contacts.mMe);
            }
        }, 10000);
        cmd("ipc MiniAddressList action=select");
        assertTrue(Host.frontWindow() instanceof MiniAddressList);
        // With nothing typed, select returns the first entry, Bob, since Ames sorts before Lee.
        // His vCard ends with the file name parameter.
        cmd("widget select");
        String reply = lastHostMessage();
        assertTrue(reply, reply.startsWith("IPC reply: action=select vcard=BEGIN:VCARD"));
        assertTrue(reply, reply.contains("FN:Bob Ames") && reply.endsWith("vcard_name=Bob Ames.vcf"));
        // typed letters narrow the list, Enter returns the match; the next request starts unfiltered
        cmd("ipc MiniAddressList action=select");
        // Typing "le" leaves only Lee, Ann. The request after this one must start unfiltered again
        // and return Bob.
        cmd("key l");
        cmd("key e");
        cmd("key enter");
        assertTrue(lastHostMessage(), lastHostMessage().contains("FN:Ann Lee"));
        cmd("ipc MiniAddressList action=select");
        cmd("widget select");
        assertTrue(lastHostMessage(), lastHostMessage().contains("FN:Bob Ames"));

        // the debug service switches the app's log output
        cmd("ipc contactor action=set:all");
        // set:all turns on both the normal and the index debug flags, and unset:all clears the
        // level to zero.
        assertEquals(Monitor.kDebugType_Normal | Monitor.kDebugType_Index, Monitor.sDebugLevel);
        cmd("ipc contactor action=unset:all");
        assertEquals(0, Monitor.sDebugLevel);

        cmd("ipc Contacts type=showcontact query=4155550111");
        assertTrue(Host.frontWindow() instanceof ContactDetailController);
        assertTrue(Host.frontWindow().paintForHost().getDrawnText().contains("Bob Ames"));
    }

    @Test(timeout = 60000)
    public void categoriesAndLabelsAreEditedAndStored() {
        newContact("Ann", "Lee", "4155550100", null);
        // This path opens the category preferences. Add Family and Work, then select the first
        // entry, Family, and rename it Kin; the app then reports category 1 as Kin.
        cmd("menu 6/61");
        assertTrue(Host.frontWindow() instanceof PrefsWindow);
        cmd("set 1 Family");
        cmd("menu 1");
        cmd("set 1 Work");
        cmd("menu 1");
        cmd("set 2 0");
        cmd("set 1 Kin");
        cmd("menu 2");
        cmd("widget back");
        assertEquals("Kin", Contacts.GetCategoryDisplayString(1));

        // Ann filed under Kin: select on the card's category popup opens its menu
        cmd("menu 2");
        cmd("widget down");
        cmd("widget down");
        cmd("widget select");
        cmd("menu 1");
        cmd("widget back");
        // This menu value filters the list down to Kin. Ann still shows there, and her stored
        // category is 1.
        cmd("menu 5/1001");
        assertEquals(list("Lee, Ann"), listed());
        assertEquals(1, stored(0).getCategoryID());

        // deleting Kin leaves Ann unfiled; the list shows all again
        cmd("menu 6/61");
        // Selects the first entry, Kin, and deletes it. Ann falls back to category 0 and the
        // browser's filter goes back to All.
        cmd("set 2 0");
        cmd("menu 3");
        cmd("widget back");
        assertEquals(0, stored(0).getCategoryID());
        assertEquals(Contacts.kCategory_All, Contacts.mBrowseWindow.getCategory());

        // a label renamed renames it on the contacts' items
        cmd("menu 6/62");
        cmd("set 1 Mobile");
        cmd("menu 1");
        // Adds the label Mobile and renames it Cell. Ann's stored phone item must carry the new
        // name.
        cmd("set 1 Cell");
        cmd("menu 2");
        cmd("widget back");
        assertEquals("Cell", stored(0).getPhoneLabel(0));

        ContactsTest.restart(false);
        // After the restart only Work remains among the categories, and Cell is the first label.
        assertEquals("Work", ((IDString) Contacts.GetCategories().elementAt(0)).mString);
        assertEquals(1, Contacts.GetCategories().size());
        assertEquals("Cell", ((IDString) Contacts.GetLabels().elementAt(0)).mString);

        // a new run knows no label until a card is opened: renaming one still reaches its contacts
        new ContactsTest().quit();
        // Quitting and clearing the label names makes the next run start without any label text
        // loaded. Renaming the first label to Car must still reach Ann's stored item and the
        // screen.
        LabelObject.sLabelNames.clear();
        ContactsTest.restart(false);
        cmd("menu 6/62");
        cmd("set 2 0");
        cmd("set 1 Car");
        cmd("menu 2");
        cmd("widget back");
        assertEquals("Car", stored(0).getPhoneLabel(0));
        assertTrue(Host.frontWindow().paintForHost().getDrawnText().contains("Car"));
    }

    /** The names on the SIM's phone book (EF-ADN), in record order. */
    static java.util.ArrayList simNames() {
        // Filled by the listener and returned once the settle is over. If the reply has not
        // arrived by then, fewer names come back.
        final java.util.ArrayList names = new java.util.ArrayList();
        danger.app.Listener reader = new danger.app.Listener() {
            public boolean receiveEvent(Event e) {
                // The reply's result is a Vector of raw record bytes. Each record is parsed, empty
                // slots are skipped, and the rest become "name number" strings.
                java.util.Vector records = (java.util.Vector) ((danger.util.AsyncResult) e.argument).mResult;
                for (int i = 0; i < records.size(); i++) {
                    danger.system.phone.GSMADNRecord r = new danger.system.phone.GSMADNRecord((byte[]) records.elementAt(i));
                    if (!r.isEmpty()) {
                        names.add(r.mAlphaTag + " " + r.mDialingNumber);
                    }
                }
                return true;
            }
        };
        // Reads every record of that SIM file and answers with an event to the listener.
        danger.system.phone.SIMRecords.getInstance().readSIMEFRecordsAll(28474, new Event(reader, 1));
        Dispatcher.settle(10000);
        return names;
    }

    @Test(timeout = 60000)
    public void backLeavesANewSIMContactUnsaved() {
        cmd("menu 5/997");
        java.util.ArrayList before = simNames();
        cmd("menu 1");
        cmd("set 2 Dee");
        cmd("widget back");
        assertTrue(Host.frontWindow() instanceof ContactBrowser);
        // Back on a new SIM contact discards it without saving, so the SIM's records are
        // unchanged.
        assertEquals(before, simNames());
    }

    @Test(timeout = 60000)
    public void showcontactForAnUnknownNumberRepliesWhenItsCardCloses() {
        cmd("ipc Contacts type=showcontact query=5550199");
        // An unknown number opens a name dialog over a new card. Closing the card is what sends
        // the showcontact reply.
        cmd("widget back");             // the name dialog
        assertTrue(Host.frontWindow() instanceof CardWindow);
        cmd("widget back");
        assertTrue(lastHostMessage(), lastHostMessage().startsWith("IPC reply: type=showcontact"));
    }

    @Test(timeout = 60000)
    public void simContactsNewEditCopyAndDiscard() {
        newContact("Ann", "Lee", "4155550100", null);
        // Copies Ann to the SIM. The SIM list built from it then shows her, and she appears on the
        // SIM as "Ann Lee 4155550100".
        cmd("menu 11");                              // copy Ann to the SIM
        cmd("menu 5/997");
        assertEquals(list("Lee, Ann"), listed());
        cmd("menu 1");                               // a new SIM contact
        cmd("set 2 Dee");
        cmd("set 4 2065550111");
        cmd("click 10");
        assertEquals(list("Dee", "Lee, Ann"), listed());
        // The new SIM contact is stored on the SIM after Ann, while the list sorts Dee first.
        assertEquals(list("Ann Lee 4155550100", "Dee 2065550111"), simNames());
        cmd("menu 2");                               // edit Dee (selected, the one just added)
        cmd("set 2 Dora");
        cmd("click 10");
        assertEquals(list("Dora", "Lee, Ann"), listed());
        // Copies Dora to the device as a new card. Closing it leaves the SIM list as it was.
        cmd("menu 12");                              // copy Dora to the device: a new card
        cmd("widget back");
        cmd("menu 5/998");
        assertEquals(list("Dora", "Lee, Ann"), listed());

        // the SIM list comes back after a restart; discarding from it clears the SIM's record
        ContactsTest.restart(false);
        // The SIM list is rebuilt from the SIM after the restart. Discarding removes the selected
        // Dora and clears her SIM record, leaving only Ann's.
        cmd("menu 5/997");
        assertEquals(list("Dora", "Lee, Ann"), listed());
        cmd("menu 13");
        assertEquals(list("Lee, Ann"), listed());
        assertEquals(list("Ann Lee 4155550100"), simNames());
    }
}
