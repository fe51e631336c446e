/*
 * Runs the camera app on the host over a card folder of generated JPEGs and drives it through
 * console commands, checking files on disk, preferences and the front windows. start() builds the
 * photo tree once, clears the camera's kept state, starts the app and waits for ten folders.
 * toTheAlbums() then returns each test to the folder browser with nothing checked. All tests share
 * the card folder, so each test that changes photos works in a folder of its own. Helpers such as
 * waitFor poll the event thread until a condition holds or fifteen seconds pass.
 */
package apps.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.app.Application;
import danger.app.Dispatcher;
import danger.app.Host;
import danger.app.PhotoGallery;
import danger.system.CameraDevice;
import danger.system.KeptValues;
import danger.ui.Bitmap;
import danger.ui.ImageCodec;
import danger.ui.View;
import danger.ui.Window;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The camera, started by the host with a card holding a few JPEGs: one test a job. */
public class CameraTest {
    /**
     * The card's photo folder under the host's kept root; every test reads or writes photos here.
     */
    static File sPhotos;
    /**
     * The splash screen's text lines captured at start and checked by the first test.
     */
    static ArrayList sSplash;
    /**
     * The folder names seen once the browser first filled, checked by the first test.
     */
    static ArrayList sFolders;

    @BeforeClass
    public static void start() throws Exception {
        // Wiped first, so photos and folders left by an earlier run do not change the counts the
        // tests expect.
        sPhotos = new File(KeptValues.root(), "card/Photos");
        deleteTree(sPhotos);
        // The camera's own kept state: its preferences and the device's album.
        new File(KeptValues.root(), "settingsdb-Camera_PreferencesDB.properties").delete();
        new File(KeptValues.root(), "camera.properties").delete();
        deleteTree(new File(KeptValues.root(), "gallery"));
        // IMG00001 and IMG00002 sit at the card root. newPhotos() leaves exactly these two out, so
        // any other IMG file there counts as a new capture.
        jpeg(new File(sPhotos, "IMG00001.JPG"), 640, 480);
        jpeg(new File(sPhotos, "IMG00002.JPG"), 800, 600);
        // One folder for each test that changes photos, so tests do not disturb each other's
        // files. Trip holds the single photo that many tests open.
        jpeg(new File(sPhotos, "Trip/BEACH.JPG"), 320, 240);
        jpeg(new File(sPhotos, "Discard/D1.JPG"), 320, 240);
        jpeg(new File(sPhotos, "Discard/D2.JPG"), 320, 240);
        jpeg(new File(sPhotos, "Moves/A.JPG"), 320, 240);
        jpeg(new File(sPhotos, "Moves/B.JPG"), 320, 240);
        // the same time as A, so that the date order leaves them in name order
        new File(sPhotos, "Moves/B.JPG").setLastModified(new File(sPhotos, "Moves/A.JPG").lastModified());
        jpeg(new File(sPhotos, "Range/R1.JPG"), 320, 240);
        jpeg(new File(sPhotos, "Range/R2.JPG"), 320, 240);
        jpeg(new File(sPhotos, "Range/R3.JPG"), 320, 240);
        // 1024x768 is larger than 640x480, so reduce is offered for it; the reduce test expects
        // 640x480 afterwards.
        jpeg(new File(sPhotos, "Reduce/BIG.JPG"), 1024, 768);
        jpeg(new File(sPhotos, "Rename/NAME.JPG"), 320, 240);
        // Landscape 640x480, so a quarter turn reads back as width 480 and height 640.
        jpeg(new File(sPhotos, "Rotate/ROT.JPG"), 640, 480);
        // An empty folder that serves as the destination of copies and moves.
        new File(sPhotos, "Target").mkdirs();
        // The camera runs as on a device, where it listens for the card (on the simulator it
        // does not).
        String simulator = System.getProperty("danger.simulator");
        System.setProperty("danger.simulator", "false");
        try {
            sSplash = Host.splash(Host.start("apps.camera.Camera"));
        } finally {
            if (simulator == null) {
                System.clearProperty("danger.simulator");
            } else {
                System.setProperty("danger.simulator", simulator);
            }
        }
        Host.front("apps.camera.Camera");
        // Ten entries: the eight card folders made above plus Recent Photos and Device, as the
        // first test lists them.
        waitFor("the folders", new Check() {
            public boolean ok() {
                return folderNames().size() == 10;
            }
        });
        sFolders = folderNames();
    }

    /** Each test starts in the folder browser, with nothing over it and nothing checked. */
    @Before
    public void toTheAlbums() {
        Host.front("apps.camera.Camera");
        onEvents(new java.util.concurrent.Callable() {
            public Object call() {
                // Hides every window stacked over the manager, so a dialog or alert left by an
                // earlier test does not carry into the next one.
                while (front() != manager()) {
                    front().hide();
                }
                if (!(manager().getChildAt(0) instanceof FolderBrowserView)) {
                    // When another view is up (capture, full screen, slide show), the manager is
                    // asked to switch back to the folder browser.
                    manager().sendEvent(new danger.app.Event(manager(), 32772, 0, PhotoManager.FOLDER_BROWSER_VIEW, null));
                }
                // Clears the checked photos so selection counts start from zero.
                Selection.getInstance().removeAllElements();
                return null;
            }
        });
        // Lets the switch and any redraw finish before the test sends commands.
        Dispatcher.settle(2000);
    }

    /** Closes the result alert of an operation. */
    static void closeAlert() {
        waitFor("the end of the operation", new Check() {
            public boolean ok() {
                // Done when the manager is back in front or an alert reports the result; only an
                // alert is then closed with back.
                return front() == manager() || front() instanceof danger.ui.AlertWindow;
            }
        });
        if (front() instanceof danger.ui.AlertWindow) {
            command("widget back");
        }
    }

    static void deleteTree(File f) {
        File[] files = f.listFiles();
        // Depth first: files and subfolders go before the folder itself, because a directory must
        // be empty to delete. A missing path lists as null and simply ends the loop.
        for (int i = 0; files != null && i < files.length; i++) {
            deleteTree(files[i]);
        }
        f.delete();
    }

    static void jpeg(File f, int w, int h) throws Exception {
        // Creates the parent folders, so a path such as Trip/BEACH.JPG also makes Trip.
        f.getParentFile().mkdirs();
        Bitmap b = new Bitmap(w, h);
        FileOutputStream out = new FileOutputStream(f);
        // Encodes a blank bitmap of that size at quality 75; only the dimensions matter to the
        // tests.
        ImageCodec.encodeJPEG(b, null, null, out, 75);
        out.close();
    }

    interface Check {
        boolean ok();
    }

    static void waitFor(String what, Check check) {
        // Polls for up to 15 seconds. Each round lets pending events settle, then evaluates the
        // check on the event thread so it reads the UI between events.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Dispatcher.settle(2000);
            final boolean[] ok = new boolean[1];
            final Check c = check;
            Dispatcher.invokeAndWait(new Runnable() {
                public void run() {
                    ok[0] = c.ok();
                }
            }, 5000);
            if (ok[0]) {
                return;
            }
        }
        // On timeout, the host's print of the front windows goes into the failure message.
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        Host.print(new java.io.PrintStream(out));
        throw new AssertionError("no " + what + "; in front:\n" + out);
    }

    /** The front photo manager: the app's window, or a picker opened over it. */
    static PhotoManager manager() {
        // Searches the list from its end back to its start and returns the first manager found.
        ArrayList windows = danger.ui.WindowManager.getWindows(Camera.getInstance());
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i) instanceof PhotoManager) {
                return (PhotoManager) windows.get(i);
            }
        }
        return null;
    }

    static FolderBrowserView browser() {
        return (FolderBrowserView) manager().getChildAt(0);
    }

    /** The folder views' names, top to bottom. */
    static ArrayList folderNames() {
        ArrayList out = new ArrayList();
        // Returns an empty list while another view is up, so waitFor callers keep polling.
        if (!(manager().getChildAt(0) instanceof FolderBrowserView)) {
            return out;
        }
        // The container with id 7 holds the folder views among other children; the other children
        // are skipped.
        danger.ui.Container scroll = (danger.ui.Container) browser().getDescendantWithID(7);
        for (int i = 0; i < scroll.getChildCount(); i++) {
            if (scroll.getChildAt(i) instanceof FolderView) {
                out.add(((FolderView) scroll.getChildAt(i)).getName());
            }
        }
        return out;
    }

    static File[] newPhotos() {
        return sPhotos.listFiles(new java.io.FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Captured photos are named IMG...; the two seeded root photos are excluded, so
                // the count tells how many captures were saved.
                return name.startsWith("IMG") && !name.equals("IMG00001.JPG") && !name.equals("IMG00002.JPG");
            }
        });
    }

    @Test(timeout = 60000)
    public void startShowsSpaceLeftAndOpensTheFolderBrowser() {
        // App name, then the card row and the device row: each "<n> left".
        assertEquals("Camera", sSplash.get(0));
        assertTrue(sSplash.toString(), ((String) sSplash.get(1)).matches("\\d+ left"));
        assertTrue(sSplash.toString(), ((String) sSplash.get(2)).matches("\\d+ left"));
        // After Recent Photos the card folders come in name order, with Device last.
        assertEquals("[Recent Photos, Discard, Moves, Range, Reduce, Rename, Rotate, Target, Trip, Device]", sFolders.toString());
    }

    /** A console command, then the screen shows the front window (as the console prints it). */
    static void command(String line) {
        Host.command(line);
        // The print goes to a discarded buffer; it is made only for its effect of rendering the
        // front window after each command.
        Host.print(new java.io.PrintStream(new java.io.ByteArrayOutputStream()));
    }

    static void capture() {
        command("menu 1");
        // Menu item 1 must have switched the manager to the capture view before click 1 takes the
        // photo.
        assertTrue(manager().getChildAt(0) instanceof CaptureView);
        command("click 1");
    }

    static void backToAlbums() {
        waitFor("the capture view again", new Check() {
            public boolean ok() {
                // Waits for the manager to be the front window again, with any alert or saving
                // screen gone, before menu 8 returns to the browser.
                return Application.getFrontApp().getFrontWindow() == manager();
            }
        });
        command("menu 8");
        assertTrue(manager().getChildAt(0) instanceof FolderBrowserView);
    }

    @Test(timeout = 60000)
    public void photoGoesToTheCardThenToTheDeviceAndWhenTheDeviceIsFullToTheCard() {
        // With location 1001 the photo is awaited on the card; location 1000 below sends it to the
        // device's album instead.
        Prefs.getInstance().setCameraDefaultStorageLocation(1001);
        capture();
        waitFor("a photo on the card", new Check() {
            public boolean ok() {
                return newPhotos().length == 1;
            }
        });
        String name = newPhotos()[0].getName();
        assertTrue(name, name.matches("IMG\\d+\\.JPG"));
        // The captured photo's JPEG header must give a width of 1280.
        assertEquals(1280, ImageCodec.readSize(readAll(newPhotos()[0]))[0]);
        backToAlbums();

        Prefs.getInstance().setCameraDefaultStorageLocation(1000);
        capture();
        waitFor("a photo in the device's album", new Check() {
            public boolean ok() {
                return PhotoGallery.instance().getCurrentSize() > 0;
            }
        });
        backToAlbums();

        // The device is full: opening the capture view, the alert offers the card; taking it, the
        // next photo goes there.
        System.setProperty("danger.gallery.max", Long.toString(PhotoGallery.instance().getCurrentSize()));
        // The album's limit becomes its current size, so it has no room for another photo.
        try {
            command("menu 1");
            Window alert = Application.getFrontApp().getFrontWindow();
            assertTrue(alert instanceof danger.ui.AlertWindow);
            command("click 1");
            command("click 1");
            waitFor("a second photo on the card", new Check() {
                public boolean ok() {
                    return newPhotos().length == 2;
                }
            });
            backToAlbums();
        } finally {
            System.clearProperty("danger.gallery.max");
            Prefs.getInstance().setCameraDefaultStorageLocation(1001);
        }
    }

    @Test(timeout = 60000)
    public void photoOnACardOrTheDeviceThatFillsWhileSavingIsNotKeptAndTheUserIsTold() throws Exception {
        Prefs.getInstance().setCameraDefaultStorageLocation(1001);
        // Compared after the failed save: the count must not change, so no partial file is left on
        // the card.
        int before = newPhotos().length;
        captureOntoFullStorage();
        assertEquals(before, newPhotos().length);
        assertEquals("The photo could not be saved to the memory card.", ((danger.ui.AlertWindow) front()).getMessage());
        command("widget back");
        backToAlbums();
        // The device's album: a restart would list what its folder holds.
        File album = new File(KeptValues.root(), "gallery");
        // The album folder's entry count, before and after, shows whether the failed photo left a
        // file.
        before = album.list().length;
        Prefs.getInstance().setCameraDefaultStorageLocation(1000);
        try {
            captureOntoFullStorage();
        } finally {
            Prefs.getInstance().setCameraDefaultStorageLocation(1001);
        }
        assertEquals(before, album.list().length);
        command("click 3");
        backToAlbums();
    }

    @Test(timeout = 60000)
    public void aPhotoWhoseFolderIsGoneIsNotKeptAndTheUserIsTold() {
        Prefs.getInstance().setCameraDefaultStorageLocation(1001);
        danger.storage.MountPoint mp = manager().getSDCardMountPoint();
        String old = CameraUtils.getPathForNewPhotos(mp);
        // Points new photos at a folder that does not exist, so the save has nowhere to write.
        CameraUtils.setPathForNewPhotos(mp, new File(sPhotos, "Gone").getAbsolutePath());
        try {
            capture();
            waitFor("the save's alert", new Check() {
                public boolean ok() {
                    return front() instanceof danger.ui.AlertWindow;
                }
            });
            assertEquals("The photo could not be saved to the memory card.", ((danger.ui.AlertWindow) front()).getMessage());
            command("widget back");
        } finally {
            // Restored in finally, so later captures go back to the card's usual folder.
            CameraUtils.setPathForNewPhotos(mp, old);
        }
        backToAlbums();
    }

    /**
     * Takes a photo while no file may grow past 4 KB (prlimit, Linux): the encode is made in
     * memory, so only the photo's write meets the limit and fails, and the alert tells of it.
     */
    static void captureOntoFullStorage() throws Exception {
        // The limit is lifted again in finally, even when no alert comes, so later writes by this
        // process are not cut off.
        fileSizeLimit("4096");
        try {
            capture();
            waitFor("the save's alert", new Check() {
                public boolean ok() {
                    return Application.getFrontApp().getFrontWindow() instanceof danger.ui.AlertWindow;
                }
            });
        } finally {
            fileSizeLimit("unlimited");
        }
    }

    /** Sets the soft limit on the size of a file this process writes. */
    static void fileSizeLimit(String soft) throws Exception {
        // prlimit on this process's own pid with only a soft value before the colon, leaving the
        // hard limit unchanged.
        Process p = new ProcessBuilder("prlimit", "--pid", Long.toString(ProcessHandle.current().pid()), "--fsize=" + soft + ":").inheritIO().start();
        // Fails when prlimit does not end within five seconds or exits with a nonzero status.
        assertTrue(p.waitFor(5, java.util.concurrent.TimeUnit.SECONDS) && p.exitValue() == 0);
    }

    static byte[] readAll(File f) {
        try {
            return java.nio.file.Files.readAllBytes(f.toPath());
        } catch (java.io.IOException e) {
            // Turns an IO error into a test failure.
            throw new AssertionError(e);
        }
    }

    /** Runs r on the event thread and returns what it gives. */
    static Object onEvents(final java.util.concurrent.Callable r) {
        // A one-element array carries the result out of the anonymous Runnable, which can only
        // capture final locals; checked exceptions are rethrown unchecked.
        final Object[] out = new Object[1];
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    out[0] = r.call();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }, 5000);
        return out[0];
    }

    /** The focused view in the folder browser: "<folder>" for a folder's title, else the photo. */
    static String focus() {
        return (String) onEvents(new java.util.concurrent.Callable() {
            public Object call() {
                // A focused thumbnail gives its photo's name. Any other focused view is walked up
                // to its folder, whose name is wrapped in <> to tell it apart from a photo.
                View v = browser().getFocusedLeaf();
                if (v instanceof ThumbnailView) {
                    return ((ThumbnailView) v).getPhotoRecord().getName();
                }
                for (View p = v; p != null; p = p.getParent()) {
                    if (p instanceof FolderView) {
                        return "<" + ((FolderView) p).getName() + ">";
                    }
                }
                return null;
            }
        });
    }

    /** Moves the focus with the wheel until it is on that folder's title or photo. */
    static void focusOn(String target) {
        // First up to 40 steps up reach the top folder, then up to 40 steps down look for the
        // target; the assert fails if it is never reached.
        for (int i = 0; i < 40 && !"<Recent Photos>".equals(focus()); i++) {
            command("widget up");
        }
        for (int i = 0; i < 40 && !target.equals(focus()); i++) {
            command("widget down");
        }
        assertEquals(target, focus());
    }

    /** Asks the camera to scan the card again, as another app may, and waits for the folder. */
    static void rescanFor(final String folder) {
        command("ipc camera usb_data=bytes:refresh");
        waitFor("the new folder", new Check() {
            public boolean ok() {
                return folderNames().contains(folder);
            }
        });
    }

    static void openFolder(String name, final int photos) {
        focusOn("<" + name + ">");
        // Select is sent only while the folder is closed, so an open folder is left open.
        if (!((FolderView) browser().getFocusedLeaf().getParent()).isExpanded()) {
            command("widget select");
        }
        // The focused leaf is the folder's title, so its parent is the folder itself.
        final FolderView folder = (FolderView) browser().getFocusedLeaf().getParent();
        waitFor(photos + " photos in " + name, new Check() {
            public boolean ok() {
                ThumbnailBrowser browser = null;
                for (int i = 0; i < folder.getChildCount(); i++) {
                    if (folder.getChildAt(i) instanceof ThumbnailBrowser) {
                        browser = (ThumbnailBrowser) folder.getChildAt(i);
                    }
                }
                // Ready when the folder is open, its record count and thumbnail count both equal
                // photos, and, for a non-empty folder, the thumbnails can take focus, so the next
                // widget down lands on a photo.
                return folder.isExpanded() && folder.getRecordCount() == photos
                        && browser.getChildCount() == photos && (photos == 0 || browser.isFocusable());
            }
        });
    }

    @Test(timeout = 60000)
    public void browseOpenAFolderSwitchListAndIconsZoomAndSort() {
        // Trip holds one photo, BEACH.JPG; one step down from the folder title focuses it.
        openFolder("Trip", 1);
        command("widget down");
        assertEquals("BEACH.JPG", focus());

        command("menu 8/4");
        assertEquals(1, Prefs.getInstance().getDisplayMode());
        command("menu 8/3");
        assertEquals(0, Prefs.getInstance().getDisplayMode());
        // In icons, zooming out shows more columns, zooming in fewer.
        int zoom = Prefs.getInstance().getZoomLevel();
        command("menu 8/6");
        assertEquals(zoom + 1, Prefs.getInstance().getZoomLevel());
        command("menu 8/5");
        assertEquals(zoom, Prefs.getInstance().getZoomLevel());

        // Sort item 9/3 sets mode 2 and 9/1 puts it back to mode 0, so later tests see mode 0.
        command("menu 9/3");
        assertEquals(2, Prefs.getInstance().getSortMode());
        command("menu 9/1");
        assertEquals(0, Prefs.getInstance().getSortMode());
    }

    @Test(timeout = 60000)
    public void selectOneThenAllThenNone() {
        openFolder("Trip", 1);
        command("widget down");
        command("widget select");
        assertEquals(1, Selection.getInstance().size());
        // View 5 is the status label: an underscore, the checked count and their total size in K.
        String label = ((danger.ui.StaticText) browser().getDescendantWithID(5)).getText();
        assertTrue(label, label.matches("_ 1 checked \\(\\d+K\\)"));

        focusOn("<Recent Photos>");
        // Check all: the checked photos are those of the focused folder.
        command("menu 4/4");
        // Check all while Recent Photos is focused checks every photo that folder holds.
        assertEquals(((FolderView) browser().getFocusedLeaf().getParent()).getRecordCount(), Selection.getInstance().size());
        command("menu 4/5");
        assertEquals(0, Selection.getInstance().size());
        // With nothing checked, the label is empty.
        assertEquals("", ((danger.ui.StaticText) browser().getDescendantWithID(5)).getText());
    }

    @Test(timeout = 60000)
    public void fullScreenMovesBetweenPhotosAndZooms() {
        // Recent Photos is expected to hold every JPEG directly in the card folder, counted with
        // the app's own filter on the event thread.
        openFolder("Recent Photos", ((Integer) onEvents(new java.util.concurrent.Callable() {
            public Object call() {
                return Integer.valueOf(sPhotos.listFiles(FilterJPEGs.getInstance()).length);
            }
        })).intValue());
        command("widget down");
        String first = focus();
        command("menu 8/1");
        // Menu 8/1 switches the manager's view to full screen on the focused photo.
        final FullscreenView full = (FullscreenView) manager().getChildAt(0);
        assertEquals(first, full.getPhotoRecord().getName());
        // Right moves to another photo; the check only requires a different name.
        command("widget right");
        assertTrue(!first.equals(full.getPhotoRecord().getName()));

        // Zooming before the decode ends would act on a photo not yet loaded, so both the Zoom in
        // item and the end of the decoder thread are awaited.
        command("menu 7");
        assertTrue(manager().getChildAt(0) instanceof ImaxView);
        waitFor("the photo decoded for zooming", new Check() {
            public boolean ok() {
                return menuItems().indexOf("3 Zoom in") >= 0 && !running("IMAX Decoder");
            }
        });
        command("menu 3");
        waitFor("the photo zoomed", new Check() {
            public boolean ok() {
                // A percentage in the painted text shows that the zoom took effect.
                return painted().matches(".*\\d+%.*");
            }
        });
        command("widget back");
        assertTrue(manager().getChildAt(0) instanceof FullscreenView);
        command("menu 8");
        assertTrue(manager().getChildAt(0) instanceof FolderBrowserView);
    }

    @Test(timeout = 60000)
    public void fullScreenStepsBackAfterANewerPhotoArrives() throws Exception {
        jpeg(new File(sPhotos, "Steps/S1.JPG"), 320, 240);
        jpeg(new File(sPhotos, "Steps/S2.JPG"), 320, 240);
        // S1 two minutes old and S2 one minute old fix their date order: S2 first, then S1.
        new File(sPhotos, "Steps/S1.JPG").setLastModified(System.currentTimeMillis() - 120000);
        new File(sPhotos, "Steps/S2.JPG").setLastModified(System.currentTimeMillis() - 60000);
        rescanFor("Steps");
        openFolder("Steps", 2);
        command("widget down");
        command("menu 8/1");
        final FullscreenView full = (FullscreenView) manager().getChildAt(0);
        command("widget right");   // S1, index 1
        final File newer = new File(sPhotos, "Steps/S3.JPG");   // the newest sorts first
        jpeg(newer, 320, 240);
        onEvents(new java.util.concurrent.Callable() {
            public Object call() {
                // Adds S3 through the folder's controller on the event thread, while the full
                // screen view shows S1.
                return Boolean.valueOf(((FolderController) full.getStorageController()).addRecord(newer.getAbsolutePath()));
            }
        });
        Dispatcher.settle(2000);
        command("widget left");
        // S3 sorts first: the order becomes S3, S2, S1, and S1 moves from index 1 to 2. Stepping
        // left must land on S2, the photo before S1; going to the old index 0 would give S3.
        assertEquals("S2.JPG", full.getPhotoRecord().getName());
    }

    @Test(timeout = 60000)
    public void theShoulderKeyTakesAPhoto() {
        Prefs.getInstance().setCameraDefaultStorageLocation(1001);
        final int before = newPhotos().length;
        command("menu 1");
        // The raw key named by this test; the recording view must be in front right after it.
        command("raw 114");
        assertTrue(front() instanceof RecordingView);
        waitFor("the photo saved", new Check() {
            public boolean ok() {
                return newPhotos().length == before + 1;
            }
        });
        backToAlbums();
    }

    @Test(timeout = 60000)
    public void aCameraRange() {
        // in the list the wheel steps one photo at a time
        command("menu 8/4");
        try {
            openFolder("Range", 3);
            command("widget down");
            // With key 88 held, stepping from R1 to R2 checks both, 2 in all. After its release,
            // the step to R3 leaves R3 unchecked.
            command("raw 88 down");
            command("widget down");
            command("raw 88 up");
            // the shift key let go: the wheel moves on without checking
            command("widget down");
            assertEquals(2, Selection.getInstance().size());
            assertTrue(!Selection.getInstance().contains(((ThumbnailView) browser().getFocusedLeaf()).getPhotoRecord()));
        } finally {
            // Icons mode is restored in finally, whatever the outcome.
            command("menu 8/3");
        }
    }

    @Test(timeout = 60000)
    public void captureSettingsAreSentToTheCameraAndKept() throws Exception {
        command("menu 1");
        command("menu 4");
        assertEquals(640, Prefs.getInstance().getCameraResolutionWidth());
        command("menu 7");
        assertTrue(Application.getFrontApp().getFrontWindow() instanceof CaptureSettingsScreen);
        // Sets field 2 to 0 and slider 5 to 2 in the capture settings screen; menu 1 then applies
        // them.
        command("set 2 0");
        command("set 5 2");
        command("menu 1");
        // The device must have received a banding filter command of 50, and quality 90 must be
        // both in Prefs and in the camera's settings database.
        assertTrue(CameraDevice.getSystemCamera().mCommands.contains("bandingfilter 50"));
        assertEquals(90, Prefs.getInstance().getCameraJPEGQuality());
        assertEquals(90, new danger.app.SettingsDB("Camera:PreferencesDB", true).getIntValue("Camera:jpegquality"));
        // the sensor keeps it for the next start
        assertEquals("50", new KeptValues("camera").get("bandingfilter"));
        command("menu 8");
    }

    @Test(timeout = 60000)
    public void theQualitySliderRunsFromLowToHigh() {
        command("menu 1");
        command("menu 7");
        // The slider's left end gives quality 50 and its right end, 100, gives 90.
        command("set 5 0");
        command("menu 1");
        assertEquals(50, Prefs.getInstance().getCameraJPEGQuality());
        command("menu 7");
        command("set 5 100");   // its right end
        command("menu 1");
        assertEquals(90, Prefs.getInstance().getCameraJPEGQuality());
        command("menu 8");
    }

    /** The JPEG's width and height; null while the file is missing or being written. */
    static int[] size(File f) {
        try {
            // An IO error, as while the file is being replaced, gives null, so a waitFor check
            // keeps polling.
            return ImageCodec.readSize(java.nio.file.Files.readAllBytes(f.toPath()));
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** The text the front window paints. */
    static String painted() {
        return (String) onEvents(new java.util.concurrent.Callable() {
            public Object call() {
                // Paints the front window for the host and returns all the text it drew.
                return Application.getFrontApp().getFrontWindow().paintForHost().getDrawnText().toString();
            }
        });
    }

    static Window front() {
        return Application.getFrontApp().getFrontWindow();
    }

    @Test(timeout = 60000)
    public void newFolderThenRenameItWithItsInfo() {
        command("menu 3");
        assertTrue(front() instanceof NewFolderDialog);
        // Field 2 is the name; click 0 confirms, and the folder must then exist on the card.
        command("set 2 Party");
        command("click 0");
        assertTrue(new File(sPhotos, "Party").isDirectory());
        focusOn("<Party>");

        command("menu 4/1");
        assertTrue(front() instanceof FolderInfoDialog);
        // For a folder without photos, the info dialog shows the name in field 2 and "Empty" in
        // label 4.
        assertEquals("Party", ((danger.ui.TextField) front().getDescendantWithID(2)).getText());
        assertEquals("Empty", ((danger.ui.StaticText) front().getDescendantWithID(4)).getText());
        command("set 2 Fest");
        command("click 0");
        assertTrue(new File(sPhotos, "Fest").isDirectory());
        assertTrue(!new File(sPhotos, "Party").exists());
        // After the rename, the focus stays on the folder under its new name.
        assertEquals("<Fest>", focus());
    }

    @Test(timeout = 60000)
    public void copyAndMovePhotosBetweenFoldersAndToTheDevice() {
        final File target = new File(sPhotos, "Target");
        final File a = new File(sPhotos, "Moves/A.JPG");
        openFolder("Moves", 2);
        command("widget down");
        assertEquals("A.JPG", focus());
        // Menu 7 followed by a folder name copies the focused photo there; A must still be in
        // Moves afterwards.
        command("menu 7/Target");
        waitFor("A copied", new Check() {
            public boolean ok() {
                return new File(target, "A.JPG").exists();
            }
        });
        assertTrue(a.exists());
        closeAlert();

        // Copying a checked photo into its own folder leaves it as it is.
        long length = a.length();
        command("widget select");
        command("menu 7/Moves");
        closeAlert();
        // The same length and the same two names show that nothing was copied over or added.
        assertEquals(length, a.length());
        String[] names = new File(sPhotos, "Moves").list();
        java.util.Arrays.sort(names);
        assertEquals("[A.JPG, B.JPG]", java.util.Arrays.asList(names).toString());

        final long before = PhotoGallery.instance().getCurrentSize();
        // Copying to Device must grow the album's size.
        command("menu 7/Device");
        waitFor("A copied to the device", new Check() {
            public boolean ok() {
                return PhotoGallery.instance().getCurrentSize() > before;
            }
        });
        closeAlert();

        // Right moves from A to B in the same folder; menu 6 moves B, so it must leave Moves.
        command("widget right");
        assertEquals("B.JPG", focus());
        command("menu 6/Target");
        waitFor("B moved", new Check() {
            public boolean ok() {
                return new File(target, "B.JPG").exists() && !new File(sPhotos, "Moves/B.JPG").exists();
            }
        });
        closeAlert();
    }

    @Test(timeout = 60000)
    public void discardAPhotoThenTheFolder() {
        openFolder("Discard", 2);
        command("widget down");
        final String photo = focus();
        // Which photo is focused first depends on the sort, so the other name is derived from it.
        final String other = photo.equals("D1.JPG") ? "D2.JPG" : "D1.JPG";
        command("menu 5");
        assertTrue(front() instanceof DiscardAlert);
        command("click 1");
        waitFor(photo + " discarded", new Check() {
            public boolean ok() {
                return !new File(sPhotos, "Discard/" + photo).exists();
            }
        });
        // Only the focused photo is discarded; its neighbour stays.
        assertTrue(new File(sPhotos, "Discard/" + other).exists());

        focusOn("<Discard>");
        command("menu 5");
        command("click 1");
        waitFor("the folder discarded", new Check() {
            public boolean ok() {
                // Done only when the folder is gone both from the card and from the browser.
                return !new File(sPhotos, "Discard").exists() && !folderNames().contains("Discard");
            }
        });
    }

    @Test(timeout = 60000)
    public void rotateAPhoto() {
        openFolder("Rotate", 1);
        command("widget down");
        command("menu 4/2");
        assertTrue(front() instanceof RotatePhotoDialog);
        // Waits until the dialog no longer paints Loading before sending the keys that turn the
        // photo.
        waitFor("the photo decoded", new Check() {
            public boolean ok() {
                return !painted().contains("Loading");
            }
        });
        command("widget right");
        command("widget select");
        // A quarter turn of 640x480 must read back as 480 wide and then 640 high; size() is null
        // while the file is being rewritten.
        waitFor("the photo turned", new Check() {
            public boolean ok() {
                int[] size = size(new File(sPhotos, "Rotate/ROT.JPG"));
                return size != null && size[0] == 480;
            }
        });
        assertEquals(640, size(new File(sPhotos, "Rotate/ROT.JPG"))[1]);
    }

    @Test(timeout = 60000)
    public void reduceIsHiddenForATallPhotoAndNamesDropFatForbiddenCharacters() throws Exception {
        // Characters not allowed in FAT names, here * and ?, are dropped: a*b? becomes ab.
        assertEquals("ab", new FilterFatFilenames().processString("a*b?"));
        // Portrait 480x640, taller than wide, for which reduce is hidden.
        jpeg(new File(sPhotos, "Tall/TALL.JPG"), 480, 640);
        rescanFor("Tall");
        openFolder("Tall", 1);
        command("widget down");
        assertReduceHidden();
    }

    @Test(timeout = 60000)
    public void reduceAPhotoTo640x480() {
        openFolder("Reduce", 1);
        command("widget down");
        assertEquals("BIG.JPG", focus());
        command("menu 4/3");
        assertTrue(front() instanceof ReduceAlert);
        // Item 1 confirms the reduce; the file is then rewritten in place as 640x480.
        command("click 1");
        waitFor("the photo reduced", new Check() {
            public boolean ok() {
                int[] size = size(new File(sPhotos, "Reduce/BIG.JPG"));
                return size != null && size[0] == 640;
            }
        });
        assertEquals(480, size(new File(sPhotos, "Reduce/BIG.JPG"))[1]);
    }

    @Test(timeout = 60000)
    public void renameAPhotoInItsInfo() {
        openFolder("Rename", 1);
        command("widget down");
        command("menu 4/1");
        assertTrue(front() instanceof EditPhotoInfoDialog);
        assertEquals("NAME.JPG", ((danger.ui.TextField) front().getDescendantWithID(2)).getText());
        command("set 2 NEW");
        command("click 0");
        // The new name gets .JPG added, and the old file is gone.
        assertTrue(new File(sPhotos, "Rename/NEW.JPG").exists());
        assertTrue(!new File(sPhotos, "Rename/NAME.JPG").exists());
    }

    @Test(timeout = 60000)
    public void slideShowStartsPausesResumesRestartsAndStops() {
        focusOn("<Recent Photos>");
        command("menu 8/2");
        assertTrue(front() instanceof SlideShowDialog);
        // Field 2 is set to 0 before click 1 starts the show.
        command("set 2 0");
        command("click 1");
        assertTrue(manager().getChildAt(0) instanceof SlideShowView);
        command("menu 1");
        assertTrue(painted().contains("Paused"));
        // While paused, Pause (1) is hidden and Resume (2) is shown; after resuming, the two swap
        // back.
        assertEquals("[2 Resume, 3 Restart, 4 Stop]", menuItems());
        command("menu 2");
        assertEquals("[1 Pause, 3 Restart, 4 Stop]", menuItems());
        command("menu 3");
        // Restart (3), then Stop (4), which returns to the folder browser.
        command("menu 4");
        assertTrue(manager().getChildAt(0) instanceof FolderBrowserView);
    }

    /** Whether an app thread whose name starts so still runs (the zoom view's decoder, the card's scan). */
    static boolean running(String name) {
        // Eight spare slots cover threads started between activeCount and enumerate, since
        // enumerate silently drops threads that do not fit the array.
        Thread[] threads = new Thread[Thread.activeCount() + 8];
        int n = Thread.enumerate(threads);
        for (int i = 0; i < n; i++) {
            if (threads[i].getName().startsWith(name)) {
                return true;
            }
        }
        return false;
    }

    static String menuItems() {
        return (String) onEvents(new java.util.concurrent.Callable() {
            public Object call() {
                // Opens the front window's action menu and lists each visible item as its id and
                // title, the strings the slide-show test compares.
                danger.ui.Menu m = front().openActionMenu();
                ArrayList out = new ArrayList();
                for (int i = 0; i < m.itemCount(); i++) {
                    if (!m.getItem(i).isHidden()) {
                        out.add(m.getItem(i).getId() + " " + m.getItem(i).getTitle());
                    }
                }
                return out.toString();
            }
        });
    }

    /** Another app: it provides "send-via" and keeps the messages and events it gets. */
    static class OtherApp extends danger.app.Listener {
        final ArrayList mGot = new ArrayList();

        public boolean receiveEvent(danger.app.Event e) {
            synchronized (mGot) {
                // An IPC delivery is stored as its message and any other event as its argument.
                // The lock keeps the event thread's adds and the test thread's reads apart.
                mGot.add(e.argument instanceof danger.app.IPCIncoming ? ((danger.app.IPCIncoming) e.argument).getMessage() : e.argument);
            }
            return true;
        }

        Object last() {
            synchronized (mGot) {
                return mGot.isEmpty() ? null : mGot.get(mGot.size() - 1);
            }
        }
    }

    static OtherApp sMail;

    static synchronized OtherApp mail() {
        // Registered once, on first use, as the "send-via" provider named Mail; later calls reuse
        // it.
        if (sMail == null) {
            sMail = new OtherApp();
            danger.app.Registrar.registerProvider("send-via", sMail, 1, null, "Mail");
        }
        return sMail;
    }

    /** The line the host printed for a message to another device app, or null. */
    static String hostLine(String prefix) {
        // The host's printed messages are read under the list's own lock; the first line with the
        // prefix is returned.
        synchronized (danger.app.Registrar.sHostMessages) {
            for (int i = 0; i < danger.app.Registrar.sHostMessages.size(); i++) {
                String line = (String) danger.app.Registrar.sHostMessages.get(i);
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
        }
        return null;
    }

    @Test(timeout = 60000)
    public void sendTheFocusedPhotoToAProvider() {
        // another device app, registered from the console
        command("provider send-via Mail");
        openFolder("Trip", 1);
        command("widget down");
        command("menu Send 1 photo");
        waitFor("the photo at the provider", new Check() {
            public boolean ok() {
                return hostLine("Mail got: ") != null;
            }
        });
        String line = hostLine("Mail got: ");
        assertTrue(line, line.startsWith("Mail got: action=send ") && line.endsWith("Trip" + File.separator + "BEACH.JPG]"));
    }

    @Test(timeout = 60000)
    public void anotherAppAsksForTheCaptureViewAndARescan() {
        // An IPC asking for the capture view switches the manager to it at once.
        command("ipc camera action=show-capture-view");
        assertTrue(manager().getChildAt(0) instanceof CaptureView);
        command("menu 8");
        assertTrue(manager().getChildAt(0) instanceof FolderBrowserView);

        // A new empty folder appears in the browser only after the rescan.
        new File(sPhotos, "Added").mkdirs();
        rescanFor("Added");
    }

    @Test(timeout = 60000)
    public void pickPhotosForAnotherAppWithinItsLimit() {
        // A fresh listener receives the picker's result event 5000; at most one photo may be
        // picked.
        final OtherApp other = new OtherApp();
        onEvents(new java.util.concurrent.Callable() {
            public Object call() {
                danger.ui.photopicker.PhotoPicker picker = danger.ui.photopicker.PhotoPicker.createPicker();
                picker.setEvent(other, 5000);
                picker.setMaxSelectionCount(1);
                picker.show();
                return null;
            }
        });
        final PhotoManager picker = manager();
        assertTrue(front() == picker);
        waitFor("the picker's folders", new Check() {
            public boolean ok() {
                return folderNames().contains("Trip");
            }
        });
        openFolder("Trip", 1);
        command("widget down");
        command("widget select");
        focusOn("<Recent Photos>");
        command("menu 4/4");
        // Check all in Recent Photos checks more than the limit of one, so Use checked is refused
        // with an alert.
        assertTrue(Selection.getInstance().size() > 1);
        command("menu Use checked");
        assertTrue(front() instanceof danger.ui.AlertWindow);
        command("widget back");

        // Clears the selection and checks only BEACH, which is within the limit.
        command("menu 4/5");
        focusOn("<Trip>");
        command("widget down");
        command("widget select");
        command("menu Use checked");
        waitFor("the photo handed back", new Check() {
            public boolean ok() {
                return other.last() != null;
            }
        });
        // The picker hands back a payload whose first record is the chosen photo, and then closes.
        assertEquals("BEACH.JPG", ((danger.app.PhotoRecordIPCPayload) other.last()).getRecordAt(0).getName());
        assertTrue(!picker.isShowing());
    }

    @Test(timeout = 60000)
    public void sendTheCapturedPhotosThroughTheSendToWindow() {
        final OtherApp mail = mail();
        final OtherApp blog = new OtherApp();
        danger.app.Registrar.registerProvider("send-via", blog, 1, null, "Blog");
        Prefs.getInstance().setCameraDefaultStorageLocation(1001);
        final int before = newPhotos().length;
        capture();
        waitFor("the photo saved", new Check() {
            public boolean ok() {
                return newPhotos().length == before + 1 && front() == manager();
            }
        });
        // Click 2 on the manager after the capture opens the send-to window.
        command("click 2");
        assertTrue(front() instanceof SendToMenuWindow);
        // The window lists the providers in their order, the SMS app's left out: step down to the
        // blog.
        danger.app.IPCRegistryRecord[] providers = danger.app.Registrar.getProviderList("send-via");
        for (int i = 0; providers[i].getMenuItemName() != "Blog"; i++) {
            if (!providers[i].getBundle().getName().equalsIgnoreCase("apps.sms")) {
                command("widget down");
            }
        }
        command("widget select");
        waitFor("the photo at the blog", new Check() {
            public boolean ok() {
                return blog.last() instanceof danger.app.IPCMessage;
            }
        });
        // The blog receives exactly one record, the new capture, and the manager is back at the
        // folder browser.
        danger.app.PhotoRecordIPCPayload payload = (danger.app.PhotoRecordIPCPayload) ((danger.app.IPCMessage) blog.last()).find("photo-records");
        assertEquals(1, payload.getRecordCount());
        assertTrue(payload.getRecordAt(0).getName().startsWith("IMG"));
        assertTrue(manager().getChildAt(0) instanceof FolderBrowserView);
    }

    @Test(timeout = 60000)
    public void theCardGoesToTheComputerAndComesBack() {
        // With the card taken over by USB, only the device album is listed, view 6 becomes
        // visible, and label 4 still gives a count left.
        command("inject card usb on");
        waitFor("the device's album alone", new Check() {
            public boolean ok() {
                return folderNames().toString().equals("[Device]");
            }
        });
        assertTrue(browser().getDescendantWithID(6).isVisible());
        assertTrue(((danger.ui.StaticText) browser().getDescendantWithID(4)).getText().matches("\\d+ left"));

        command("inject card usb off");
        waitFor("the card's folders again", new Check() {
            public boolean ok() {
                // After USB ends, the card folders return and view 6 hides. The threads named
                // PhotoManager and FolderController must also have ended, so the next test does
                // not run during a scan.
                return folderNames().contains("Trip") && !browser().getDescendantWithID(6).isVisible()
                        && !running("PhotoManager") && !running("FolderController");
            }
        });
    }

    @Test(timeout = 60000)
    public void folderInfoGivesThePhotosThenTheirSize() {
        openFolder("Trip", 1);
        command("menu 4/1");
        assertTrue(front() instanceof FolderInfoDialog);
        String size = ((danger.ui.StaticText) front().getDescendantWithID(4)).getText();
        // For Trip, the info starts with the photo count, singular for one, then gives the size.
        assertTrue(size, size.startsWith("1 photo, "));
    }

    @Test(timeout = 60000)
    public void fullScreenShowsThePhotosName() {
        openFolder("Trip", 1);
        command("widget down");
        command("menu 8/1");
        waitFor("the photo's name", new Check() {
            public boolean ok() {
                // painted on its own, not "Loading BEACH.JPG" nor cut to "..."
                return front().paintForHost().getDrawnText().contains("BEACH.JPG");
            }
        });
    }

    @Test(timeout = 60000)
    public void aPhotoTheDeviceCannotTakeIsSavedToTheCardFromTheAlert() {
        Prefs.getInstance().setCameraDefaultStorageLocation(1000);
        final int before = newPhotos().length;
        try {
            capture();
            // the device fills up before the photo is saved
            System.setProperty("danger.gallery.max", Long.toString(PhotoGallery.instance().getCurrentSize()));
            waitFor("the alert", new Check() {
                public boolean ok() {
                    return front() instanceof danger.ui.AlertWindow;
                }
            });
            // The alert's button is chosen by its title and saves the photo to the card instead.
            command("click Save to the other");
            waitFor("the photo on the card", new Check() {
                public boolean ok() {
                    return newPhotos().length == before + 1;
                }
            });
        } finally {
            System.clearProperty("danger.gallery.max");
            Prefs.getInstance().setCameraDefaultStorageLocation(1001);
        }
        backToAlbums();
    }

    @Test(timeout = 60000)
    public void renamingAPhotoToATakenNameIsRefused() {
        openFolder("Recent Photos", sPhotos.listFiles(FilterJPEGs.getInstance()).length);
        command("widget down");
        // the first photo, whichever of the two photos of the same time sorts first
        String taken = "IMG00001.JPG".equals(focus()) ? "IMG00002" : "IMG00001";
        command("menu 4/1");
        command("set 2 " + taken);
        command("click 0");
        // Renaming to the other root photo's name is refused with an alert that names it.
        assertEquals("There is already a photo " + taken + ".", ((danger.ui.AlertWindow) front()).getMessage());
    }

    @Test(timeout = 60000)
    public void theMenuRefusesAHiddenItem() {
        openFolder("Trip", 1);
        command("widget down");
        // reduce is hidden for a photo of 640x480 or less
        assertReduceHidden();
    }

    /** Reduce (menu 4/3) is hidden for the focused photo: choosing it is refused. */
    static void assertReduceHidden() {
        try {
            // Choosing a hidden item makes the console command throw IllegalStateException;
            // reaching the next line would mean the item was chosen.
            command("menu 4/3");
            throw new AssertionError("chose a hidden item");
        } catch (IllegalStateException e) {
            assertTrue(front() == manager());
        }
    }

    @Test(timeout = 60000)
    public void holdingSelectOnAPhotoOpensItsContextMenu() {
        openFolder("Trip", 1);
        command("widget down");
        // Holding select on the thumbnail opens its context menu, whose item 2 opens the photo's
        // info.
        command("hold select");
        command("menu 2");
        assertTrue(front() instanceof EditPhotoInfoDialog);
    }

    @Test(timeout = 60000)
    public void holdingSelectOnAFolderOpensItsContextMenu() {
        focusOn("<Trip>");
        command("hold select");
        // On a folder's title, item 0 of the context menu opens the folder's info.
        command("menu 0");
        assertTrue(front() instanceof FolderInfoDialog);
    }
}
