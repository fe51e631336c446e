/*
 * Drives the email app through host commands. Before each test, every folder is emptied, every
 * window but the folder view is hidden, the folder view is set to the Inbox, and the mail
 * service's recorded requests are cleared. Mail then arrives from test resource files via the
 * host's inject command. Tests select it and work menus, keys and buttons, then check folders, the
 * read window's views and painted text, played audio, gallery size, IPC handoff and the request
 * strings MailService records.
 */
package apps.email;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Host;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.PhotoGallery;
import danger.app.Registrar;
import danger.audio.AudioManager;
import danger.audio.ToneGallery;
import danger.net.MailService;
import danger.system.KeptValues;
import danger.ui.AlertWindow;
import danger.ui.Button;
import danger.ui.Container;
import danger.ui.LinkTextBox;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.WindowManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The email app driven as the device drives it: mail from the mail service, then the user. */
public class EmailTest {
    /**
     * The app instance Host.start returns, used to reach folders and the folder view.
     */
    Email mEmail;

    @Before
    public void start() {
        mEmail = (Email) Host.start("apps.email.Email");
        Host.front("apps.email.Email");
        // Cleanup runs on the dispatcher thread; because RemoveMail shrinks the folder, element 0
        // is taken until the size reads 0.
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                for (int i = 0; i < EmailUtils.kFolderNames.length; i++) {
                    while (mEmail.GetFolder(i).size() > 0) {
                        mEmail.RemoveMail(mEmail.GetFolder(i).elementAt(0));
                    }
                }
                ArrayList windows = WindowManager.getWindows(mEmail);
                for (int i = 0; i < windows.size(); i++) {
                    // Only the folder view stays up, so each test starts from the Inbox list.
                    if (windows.get(i) != mEmail.GetFolderView()) {
                        ((Window) windows.get(i)).hide();
                    }
                }
                mEmail.GetFolderView().SetFolder(mEmail.GetFolder("Inbox"));
                mEmail.GetFolderView().show();
            }
        }, 10000);
        // Clearing takes the same lock that lastRequest takes to read the list.
        synchronized (MailService.sRequests) {
            MailService.sRequests.clear();
        }
    }

    static File data(String name) {
        // The resource must sit on the classpath as a plain file for its path to be injected and
        // read.
        return new File(EmailTest.class.getResource("/apps/email/" + name).getFile());
    }

    static void deliver(String name) {
        Host.command("inject mail " + data(name).getAbsolutePath());
    }

    MailBody inbox(int i) {
        return mEmail.GetFolder("Inbox").elementAt(i);
    }

    static ReadWindow reader() {
        Window w = Host.frontWindow();
        assertTrue("a message window is in front, not " + w, w instanceof ReadWindow);
        return (ReadWindow) w;
    }

    /**
     * Collects every descendant of the given type, depth first, descending into each nested
     * container; the starting container itself is not tested.
     */
    static ArrayList views(Container c, Class type, ArrayList out) {
        for (int i = 0; i < c.getChildCount(); i++) {
            View v = c.getChildAt(i);
            if (type.isInstance(v)) {
                out.add(v);
            }
            if (v instanceof Container) {
                views((Container) v, type, out);
            }
        }
        return out;
    }

    static View one(Container c, Class type) {
        ArrayList all = views(c, type, new ArrayList());
        // Fails unless exactly one view matches, with a message such as "LazyImageViews".
        assertEquals(type.getSimpleName() + "s", 1, all.size());
        return (View) all.get(0);
    }

    static String lastRequest() {
        synchronized (MailService.sRequests) {
            return (String) MailService.sRequests.get(MailService.sRequests.size() - 1);
        }
    }

    @Test(timeout = 20000)
    public void receiveFilesTheMessageInTheInboxUnread() throws Exception {
        deliver("trip.txt");
        assertEquals(1, mEmail.GetFolder("Inbox").size());
        MailBody mail = inbox(0);
        assertTrue(mail.IsUnread());
        assertTrue(mEmail.GetPendingIconState());
        assertEquals("Pictures from the trip", mail.mSubject);
        // beach.jpg is part 1 of four, and the bytes the app stored for it equal the file's.
        assertEquals(4, mail.NumAttachments());
        assertEquals("beach.jpg", mail.GetAttachmentName(1));
        assertArrayEquals(Files.readAllBytes(data("beach.jpg").toPath()), DataManager.GetAttachmentData(mail.GetAttachmentUID(1)));
        // The folder view's first child is the row for the message, carrying sender and subject.
        assertEquals(">* Ann Example <ann@example.com>: Pictures from the trip",
                ((danger.ui.StaticText) mEmail.GetFolderView().getChildAt(0)).getText());
    }

    @Test(timeout = 20000)
    public void readShowsTheBodyAndAttachmentsAndMarksItRead() {
        deliver("trip.txt");
        Host.command("widget select");
        ReadWindow w = reader();
        assertEquals("Inbox", w.getTitle());
        // The subtitle gives the message's place in its folder; opening an Inbox message marks it
        // read.
        assertEquals("1 of 1", w.getSubTitle());
        assertFalse(inbox(0).IsUnread());

        LinkTextBox text = (LinkTextBox) one(w, BalancedTextBox.class);
        assertEquals(Arrays.asList("http://example.com/trip"), Arrays.asList(text.getLinks()));
        // paintForHost records the strings drawn; quote levels are painted with one bar per level,
        // so ">>" text shows as "||".
        ArrayList painted = w.paintForHost().getDrawnText();
        assertTrue(painted.toString(), painted.contains("| Did you get there all right?"));
        assertTrue(painted.toString(), painted.contains("|| Leaving on Monday."));
        LazyImageView image = (LazyImageView) one(w, LazyImageView.class);
        // The image is scaled down to fit the window; 320x240 shown as 236x177 keeps the 4:3
        // ratio.
        assertEquals(236, image.getWidth());
        assertEquals(177, image.getHeight());
        ArrayList buttons = new ArrayList();
        for (Object b : views(w, Button.class, new ArrayList())) {
            buttons.add(((Button) b).getTitle());
        }
        assertTrue(buttons.toString(), buttons.containsAll(Arrays.asList("Play", "Ringer", "Add to contacts")));

        // Menu 9 adds the full headers to the view, and menu 10 removes them again.
        Host.command("menu 9");
        assertTrue(views(w.mView, danger.ui.StaticText.class, new ArrayList()).toString().contains("Message-ID: <trip-1@example.com>"));
        Host.command("menu 10");
        assertFalse(views(w.mView, danger.ui.StaticText.class, new ArrayList()).toString().contains("Message-ID"));
    }

    @Test(timeout = 20000)
    public void playTheSoundOrMakeItTheRingTone() {
        deliver("trip.txt");
        Host.command("widget select");
        Host.command("click Play");
        ArrayList played = AudioManager.getPlayed();
        // The last entry played names the part, its type and its size.
        assertEquals("playing ring.wav (audio/x-wav, 844 bytes)", played.get(played.size() - 1));
        Host.command("click Ringer");
        assertEquals("ring.wav", ToneGallery.getNameFromID(ToneGallery.getDefaultCallRingTone().getID()));
    }

    @Test(timeout = 20000)
    public void aCompressedPartIsShownUncompressed() {
        deliver("note.txt");
        // Part 1 arrives as a compressed type, yet the view reports a 320x240 image, so it is
        // decoded before showing.
        assertEquals("x-lzss-image/jpeg", inbox(0).GetAttachmentTranscodedType(1));
        Host.command("widget select");
        LazyImageView image = (LazyImageView) one(reader(), LazyImageView.class);
        assertEquals("image 320x240 shown 236x177", image.dumpText());
    }

    static int named(String[] names, String end) {
        int n = 0;
        // A null listing, as for a missing directory, counts as 0.
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].endsWith(end)) {
                n++;
            }
        }
        return n;
    }

    @Test(timeout = 20000)
    public void importImageIntoTheGallery() throws Exception {
        deliver("trip.txt");
        Host.command("widget select");
        long jpeg = data("beach.jpg").length();
        long before = PhotoGallery.instance().getCurrentSize();
        // The gallery directory listing before import lets the count of "-beach.jpg" files be
        // compared after it.
        String[] names = new File(KeptValues.root(), "gallery").list();
        // Menu 12 imports the image: the gallery grows by exactly the file's length and gains one
        // file.
        Host.command("menu 12");
        assertEquals(before + jpeg, PhotoGallery.instance().getCurrentSize());
        assertEquals(named(names, "-beach.jpg") + 1, named(new File(KeptValues.root(), "gallery").list(), "-beach.jpg"));
        // The Import button adds the image a second time, so the size grows by twice the length.
        Host.command("click Import");
        assertEquals(before + 2 * jpeg, PhotoGallery.instance().getCurrentSize());
    }

    @Test(timeout = 20000)
    public void openAnAttachmentWithTheAppRegisteredForItsType() throws Exception {
        // The one-slot array lets the anonymous listener hand the received message back to the
        // test.
        final IPCMessage[] got = new IPCMessage[1];
        Listener handler = new Listener() {
            public boolean receiveEvent(Event e) {
                got[0] = ((IPCIncoming) e.argument).getMessage();
                return true;
            }
        };
        // The listener is registered as provider for the audio part's MIME type, so opening the
        // part sends it there by IPC with its name and bytes.
        Registrar.registerProvider("mime.audio/x-wav", handler, 1);
        deliver("trip.txt");
        Host.command("widget select");
        Host.command("click Open with Email");
        assertNotNull(got[0]);
        assertEquals("ring.wav", got[0].findString("name"));
        assertArrayEquals(Files.readAllBytes(data("ring.wav").toPath()), got[0].findByteArray("data"));
    }

    @Test(timeout = 20000)
    public void theVCardGoesToContacts() {
        // The contacts app must be running to open a card; the email app is then fronted again.
        Host.start("apps.contacts.Contacts");
        Host.front("apps.email.Email");
        deliver("trip.txt");
        Host.command("widget select");
        Host.command("click Add to contacts");
        Window card = Host.frontWindow();
        assertEquals("apps.contacts.CardWindow", card.getClass().getName());
        ArrayList painted = card.paintForHost().getDrawnText();
        assertTrue(painted.toString(), painted.containsAll(Arrays.asList("Zoe Example", "Mobile", "+15550177")));
        // discarding the new contact returns to the message
        Host.command("menu 3");
        assertTrue(Host.frontWindow() instanceof ReadWindow);
    }

    @Test(timeout = 20000)
    public void nextPreviousAndNextPreviousUnread() {
        deliver("trip.txt");
        deliver("note.txt");
        deliver("trip.txt");
        Host.command("widget select");
        // Selecting opens the first Inbox message; key n moves to the next one.
        assertSame(inbox(0), reader().mMail);
        Host.command("key n");
        assertSame(inbox(1), reader().mMail);
        assertEquals("2 of 3", reader().getSubTitle());
        // Item 2 of submenu 17 goes back to the first message; with only two windows, navigation
        // reuses one reader window.
        Host.command("menu 17/2");
        assertSame(inbox(0), reader().mMail);
        assertEquals(2, WindowManager.getWindows(mEmail).size());

        // the second is read now, so the next unread one is the third, and back to none
        Host.command("key N");
        assertSame(inbox(2), reader().mMail);
        Host.command("key P");
        assertSame(inbox(2), reader().mMail);
    }

    @Test(timeout = 20000)
    public void deleteMoveAndMarkUnread() {
        deliver("trip.txt");
        deliver("note.txt");
        MailBody trip = inbox(0);
        MailBody note = inbox(1);
        Host.command("widget select");
        // Menu 8 marks the open message unread again.
        Host.command("menu 8");
        assertTrue(trip.IsUnread());
        // Menu 15/2 moves it to Sent, and the service receives a move request naming both folders.
        Host.command("menu 15/2");
        assertEquals("Sent", trip.GetCurrentFolder());
        assertEquals("move: message-id=\"<trip-1@example.com>\" from-folder=\"Inbox\" to-folder=\"Sent\"", lastRequest());

        // With trip gone from the Inbox, selecting opens note.
        Host.command("widget select");
        assertSame(note, reader().mMail);
        // Menu 16 outside Trash moves the message to Trash and closes its window.
        Host.command("menu 16");
        assertEquals("Trash", note.GetCurrentFolder());
        assertTrue(Host.frontWindow() instanceof FolderView);

        // in Trash, deleting asks first and then removes the mail and its records
        Host.command("menu 2/14");
        Host.command("widget select");
        Host.command("menu 16");
        assertTrue(Host.frontWindow() instanceof AlertWindow);
        Host.command("click 1");
        assertEquals(0, mEmail.GetFolder("Trash").size());
        // The attachment's stored data is removed along with the mail.
        assertNull(DataManager.GetAttachmentData(note.GetAttachmentUID(1)));
        assertTrue(Host.frontWindow() instanceof FolderView);

        // a message shown in Sent is not marked read
        Host.command("menu 2/12");
        Host.command("widget select");
        assertSame(trip, reader().mMail);
        assertTrue(trip.IsUnread());
    }

    @Test(timeout = 20000)
    public void theMenuReachesASubmenusItemOnlyThroughTheSubmenu() {
        deliver("trip.txt");
        Host.command("widget select");
        try {
            Host.command("menu 2");
        } catch (IllegalArgumentException e) {
            // Send again is not in an Inbox message's menu; the move's item 2 lies in submenu 15
        }
        // Whether the command fails or not, the mail must stay in the Inbox.
        assertEquals("Inbox", inbox(0).GetCurrentFolder());
    }

    @Test(timeout = 20000)
    public void replyAndForwardPassTheQuotedTextToTheMailService() {
        deliver("trip.txt");
        Host.command("widget select");
        // Menu 3 sends a reply request; each quote level gets a ">" and line breaks appear escaped
        // as "\r".
        Host.command("menu 3");
        String reply = lastRequest();
        assertTrue(reply, reply.startsWith("reply: message-id=\"<trip-1@example.com>\" to=\"Ann Example <ann@example.com>\""));
        assertTrue(reply, reply.contains("\\r>Did you get there all right?\\r>>Leaving on Monday.\\rAnn"));
        Host.command("menu 4");
        assertTrue(lastRequest().contains("to=\"ann.trips@example.com\""));
        Host.command("menu 5");
        String forward = lastRequest();
        assertTrue(forward, forward.startsWith("forward: message-id=\"<trip-1@example.com>\" subject=\"Fwd: Pictures from the trip\""));
        // the three attachments are on the server: each goes as its part id (2 bytes)
        assertTrue(forward, forward.endsWith("attachment-count=3 attachments=<6 bytes>"));
    }

    @Test(timeout = 20000)
    public void sourceAndSendAgainGoToTheMailService() {
        deliver("trip.txt");
        Host.command("widget select");
        // Headers are shown first, so the source request asks for full headers.
        Host.command("menu 9");
        Host.command("menu 6");
        assertEquals("source: message-id=\"<trip-1@example.com>\" full-headers=1", lastRequest());
        // Send again is reached only from a message in Sent, so trip is moved there and reopened.
        Host.command("menu 15/2");
        Host.command("menu 2/12");
        Host.command("widget select");
        Host.command("menu 2");
        assertEquals("send-again: message-id=\"<trip-1@example.com>\"", lastRequest());
    }

    @Test(timeout = 20000)
    public void topScrollsTheMessageToItsTop() {
        deliver("trip.txt");
        Host.command("widget select");
        final ReadView view = reader().mView;
        final int[] top = new int[1];
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                // Origin changes and reads run on the dispatcher thread; the view is scrolled 200
                // down before menu 14 scrolls it to the top.
                view.setOrigin(0, 200);
            }
        }, 5000);
        Host.command("menu 14");
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                top[0] = view.getOrigin().v;
            }
        }, 5000);
        assertEquals(0, top[0]);
    }
}
