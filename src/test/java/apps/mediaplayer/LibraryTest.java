/*
 * Tests the media player's library scan on a card folder that each test builds under the device
 * root. Before each test the card is unmounted and its folder deleted. The folder is then refilled
 * with resource songs, a generated ID3v1 file, a WAV, text, a picture and a playlist, and the
 * player is started. Tests mount the card with a console command, which starts the scan. @After
 * mounts it again so later tests find a card. The copy, write and wav helpers all place files
 * relative to sCard.
 */
package apps.mediaplayer;

import static org.junit.Assert.assertEquals;

import danger.app.Host;
import danger.storage.StorageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The library scan from the host start: a memory card put in is scanned (tagged MP3, AAC, other
 * audio, playlists; DCIM, hidden files and pictures skipped), the home screen shows the counts,
 * and taking the card out empties the library.
 */
public class LibraryTest {
    static File sCard;

    @Before
    public void cardWithMusic() throws Exception {
        // Unmounting first empties the library, so the scan runs only when a test mounts the card
        // with the new files.
        Host.command("inject card unmount");
        sCard = new File(System.getProperty("danger.root", "target/device"), "card");
        deleteTree(sCard);
        new File(sCard, "Air").mkdirs();
        new File(sCard, "DCIM").mkdirs();
        copy("tests-id3v2/walkabouts-satistied_mind.mp3", "walkabouts.mp3");
        copy("tests-id3v2/01.Venus.mp3", "Air/01.Venus.mp3");
        copy("tests-aac/silence-vbr-100.m4a", "song.m4a");
        // DCIM and a hidden file each get a tagged song, and the counts show both are skipped.
        copy("tests-id3v2/Tone_Loc_-_Funky_Cold_Medina.mp3", "DCIM/medina.mp3");
        copy("tests-id3v2/Tone_Loc_-_Funky_Cold_Medina.mp3", ".hidden.mp3");
        // The generated ID3v1 file is moved onto the card, replacing any earlier one; its title is
        // "Old" in the titles assert.
        Files.move(TEST_ID3v1.fileWithTag("old", "Old", "1987", new byte[30], 17).toPath(),
                new File(sCard, "old.mp3").toPath(), StandardCopyOption.REPLACE_EXISTING);
        write("tone.wav", wav("Tone"));
        write("notes.txt", "not music".getBytes("UTF-8"));
        write("cover.jpg", new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0 });
        // The playlist names its track relative to the card root; it becomes the first playlist,
        // whose first track is Venus.
        write("mix.m3u", "#EXTM3U\n#EXTINF:1,Venus\nAir/01.Venus.mp3\n".getBytes("UTF-8"));
        Host.start("apps.mediaplayer.MediaPlayer");
        Host.front("apps.mediaplayer.MediaPlayer");
    }

    @After
    public void cardBackIn() {
        Host.command("inject card mount");
    }

    @Test(timeout = 30000)
    public void cardIsScannedAndCountsShow() {
        Host.command("inject card mount");

        // The scan's base path is the card folder built here.
        assertEquals(sCard.getAbsolutePath(), LibraryWorker.BASE_PATH);
        // Songs: the two ID3v2 files, the ID3v1 file, the AAC file and the WAV file. Artists and
        // albums: Walkabouts, Air, "Artist" (ID3v1 and AAC), and the WAV's unknown one. Only the
        // AAC file names a composer.
        assertEquals(Arrays.asList("Songs (5)", "Artists (4)", "Albums (4)", "Genres (5)",
                "Composers (1)", "Playlists (1)", "Queue (0)"), homeTitles());
        ActiveLibraryState ls = LibraryWorker.libraryState();
        ArrayList titles = new ArrayList();
        for (int i = 0; i < ls.mTrackLibrary.size(); i++) {
            titles.add(((MusicFile) ls.mTrackLibrary.get(i)).title());
        }
        // Sorted in natural order, since the order the scan finds files in is not checked.
        titles.sort(null);
        assertEquals(Arrays.asList("Old", "Satisfied Mind", "Title", "Tone", "Venus"), titles);
        assertEquals("Venus", ((PlayableTrack) ((Playlist) PlaylistController.instance().playlists().get(0)).get(0)).title());
    }

    @Test(timeout = 30000)
    public void cardTakenOutEmptiesLibrary() {
        Host.command("inject card mount");
        Host.command("inject card unmount");

        // After unmounting, count(1) is 0 and no playlists remain.
        assertEquals(0, LibraryWorker.libraryState().count(1));
        assertEquals(0, PlaylistController.instance().size());
        assertEquals(false, StorageManager.isCardMounted());
    }

    static ArrayList homeTitles() {
        HomeListView list = (HomeListView) Host.frontWindow().getDescendantWithID(5);
        ArrayList titles = new ArrayList();
        for (int i = 0; i < list.itemCount(); i++) {
            titles.add(list.getItem(i).getTitle());
        }
        return titles;
    }

    static void copy(String resource, String name) throws Exception {
        // The resource comes from the classpath under /apps/mediaplayer/. Turning its URI into a
        // File requires it to be a plain file on disk.
        File from = new File(LibraryTest.class.getResource("/apps/mediaplayer/" + resource).toURI());
        Files.copy(from.toPath(), new File(sCard, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    static void write(String name, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(sCard, name));
        out.write(data);
        out.close();
    }

    /** A WAV file of a little silence whose LIST/INFO chunk names the track. */
    static byte[] wav(String title) throws Exception {
        // The 200-byte buffer is larger than the file. For "Tone" the file is 86 bytes: 12 for the
        // RIFF header, 24 for fmt, 24 for data and 26 for LIST.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(200).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        byte[] name = (title + "\0").getBytes("ISO-8859-1");
        // The LIST payload is "INFO" (4), the INAM header (8), the name and one pad byte if the
        // name is odd. "Tone\0" is 5 bytes, so 4 + 8 + 5 + 1 = 18.
        int info = 4 + 8 + name.length + (name.length & 1);
        // The RIFF size counts everything after its own 8-byte header. For "Tone" that is 4 + 24 +
        // 8 + 16 + 8 + 18 = 78.
        b.put("RIFF".getBytes()).putInt(4 + 24 + 8 + 16 + 8 + info).put("WAVE".getBytes());
        // PCM format 1, one channel, 8000 Hz, 16000 bytes per second (8000 × 2), block align 2 and
        // 16 bits per sample.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16);
        // 16 zero bytes: eight 16-bit samples of silence.
        b.put("data".getBytes()).putInt(16).put(new byte[16]);
        b.put("LIST".getBytes()).putInt(info).put("INFO".getBytes()).put("INAM".getBytes()).putInt(name.length).put(name);
        // RIFF chunks are padded to even length. The pad is counted in the LIST size but not in
        // INAM's own size.
        if ((name.length & 1) != 0) {
            b.put((byte) 0);
        }
        // Returns only the bytes written, not the whole buffer.
        return Arrays.copyOf(b.array(), b.position());
    }

    static void deleteTree(File f) {
        File[] children = f.listFiles();
        // listFiles gives null for a plain file or a path that does not exist, so the loop is
        // skipped and the delete still runs. This lets the first run start without a card folder.
        for (int i = 0; children != null && i < children.length; i++) {
            deleteTree(children[i]);
        }
        f.delete();
    }
}
