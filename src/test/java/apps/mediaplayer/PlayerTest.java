/*
 * Tests the media player from the host start: browsing, searching and sorting, playing and
 * skipping, the queue, playlists, kept settings, the mini player and card states. Each @Before
 * starts and fronts the player, turns off repeat and shuffle, and backs out to the home screen. It
 * then unmounts the card, rebuilds it with four generated songs in Blue and Red folders and mounts
 * it again, so each test sees the same four-song library. song and frame build each file as a
 * small ID3v2.3 tag followed by three MPEG frames. Helpers read the front window's list (view 12),
 * the playing title and the queue, and drive the UI with console commands.
 */
package apps.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.app.Dispatcher;
import danger.app.Host;
import danger.ui.Window;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * The player's jobs from the host start, on a card of small tagged songs: browse, search and
 * sort, play. Each song is a few MPEG frames whose Xing header gives its length.
 */
public class PlayerTest {
    static File sCard;

    /** An ID3v2.3-tagged MP3 whose Xing header makes it lengthMs long. */
    static byte[] song(String title, String artist, String album, int track, int lengthMs) throws Exception {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        frames.write(frame("TIT2", title));
        frames.write(frame("TPE1", artist));
        frames.write(frame("TALB", album));
        frames.write(frame("TRCK", String.valueOf(track)));
        byte[] tags = frames.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 10-byte ID3 header: version 3, revision 0, no flags. The size is written in its two
        // low 7-bit bytes, so the tag frames must stay under 16384 bytes.
        out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, (byte) (tags.length >> 7), (byte) (tags.length & 0x7f) });
        out.write(tags);
        // An MPEG-1 Layer III frame holds 1152 samples at 44100 Hz, so frames = ms × 44100 /
        // 1152000. For 10000 ms that is 441000000 / 1152000 = 382; for 300 ms it is 11. The long
        // product keeps lengths above about 48 s from overflowing int.
        int xingFrames = (int) ((long) lengthMs * 44100 / 1152000);
        for (int i = 0; i < 3; i++) {
            // Each frame is 417 bytes, zero after its three header bytes.
            byte[] f = new byte[417];
            f[0] = (byte) 0xff;
            f[1] = (byte) 0xfb;
            f[2] = (byte) 0x90;
            if (i == 0) {
                byte[] xing = { 'X', 'i', 'n', 'g', 0, 0, 0, 1, (byte) (xingFrames >> 24), (byte) (xingFrames >> 16),
                        (byte) (xingFrames >> 8), (byte) xingFrames };
                // The Xing tag goes after the frame header and side information. Flags 1 means
                // only a big-endian frame count follows. The player takes the length from that
                // count, not from the three frames actually written.
                System.arraycopy(xing, 0, f, 36, xing.length);
            }
            out.write(f);
        }
        return out.toByteArray();
    }

    static byte[] frame(String id, String text) throws Exception {
        byte[] t = text.getBytes("ISO-8859-1");
        byte[] f = new byte[11 + t.length];
        System.arraycopy(id.getBytes("ISO-8859-1"), 0, f, 0, 4);
        // The 10-byte frame header ends in a 4-byte size whose low byte holds the text plus one
        // encoding byte. The encoding byte stays 0 (ISO-8859-1), so text must be under 255 bytes.
        f[7] = (byte) (t.length + 1);
        System.arraycopy(t, 0, f, 11, t.length);
        return f;
    }

    static void put(String name, byte[] data) throws Exception {
        File f = new File(sCard, name);
        // Parent folders are created so names like "Blue/1.mp3" work.
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    @Before
    public void cardWithSongs() throws Exception {
        Host.start("apps.mediaplayer.MediaPlayer");
        Host.front("apps.mediaplayer.MediaPlayer");
        // Repeat and shuffle are turned off so songs play in list order.
        MediaPlayerSettings.setRepeatMode(0);
        MediaPlayer.instance().setShuffleEnabled(false);
        // Screens an earlier test left open are closed, back to the home screen.
        for (int i = 0; i < 20 && !(front() instanceof HomeScreen); i++) {
            Host.command(front() instanceof ConfirmationAlert ? "wait 200" : "widget back");
        }
        Host.command("inject card unmount");   // back to the home screen, the library emptied
        sCard = new File(System.getProperty("danger.root", "target/device"), "card");
        // The card folder is cleared with LibraryTest's helper so no file from another test is
        // scanned.
        LibraryTest.deleteTree(sCard);
        put("Blue/1.mp3", song("Alpha", "Blue Band", "Blue Album", 1, 10000));
        put("Blue/2.mp3", song("Bravo", "Blue Band", "Blue Album", 2, 10000));
        // Charlie lasts 300 ms, short enough for playPauseSkipAndTrackEnd to reach its end.
        put("Red/1.mp3", song("Charlie", "Red Band", "Red Album", 1, 300));
        put("Red/2.mp3", song("Delta", "Red Band", "Red Album", 2, 10000));
        Host.command("inject card mount");
        Host.front("apps.mediaplayer.MediaPlayer");
    }

    static Window front() {
        return Host.frontWindow();
    }

    /** The titles the list view (12) of the front screen shows, in order. */
    static ArrayList shownTitles() {
        ArrayList out = new ArrayList();
        ActiveMusicListView list = (ActiveMusicListView) front().getDescendantWithID(12);
        for (int i = 0; i < list.getListSize(); i++) {
            Object item = list.getItem(i);
            // List items are tracks, or lists such as albums and playlists; both give a title.
            out.add(item instanceof PlayableTrack ? ((PlayableTrack) item).title() : ((DisplayableList) item).title());
        }
        return out;
    }

    static String playing() {
        MusicFileProxy p = MediaPlayer.instance().mCurPlayingFile;
        // null when nothing is current, as after playback stops.
        return p == null ? null : p.title();
    }

    /** Opens the home list's entry for the browse context (1 songs, 2 albums, 3 artists ...). */
    static void browse(int context) {
        // The home list runs Songs, Artists, Albums, Genres, Composers, Playlists, Queue (indices
        // 0 to 6), as LibraryTest asserts. So context 1 maps to "0", 2 (albums) to "2" and 6
        // (playlists) to "5". Contexts 0 and 7 are not mapped.
        String[] order = { "", "0", "2", "1", "4", "3", "5", "", "6" };
        Host.command("set 5 " + order[context]);
        Host.command("click 5");
    }

    @Test(timeout = 30000)
    public void theWheelStepsThroughTheSongs() {
        browse(1);
        ActiveMusicListView list = (ActiveMusicListView) front().getDescendantWithID(12);
        Host.command("set 12 2");
        Host.command("widget up");
        assertEquals(1, list.getFocusedIndex());
        Host.command("widget up");
        Host.command("widget down");
        Host.command("widget down");
        // From index 2, up goes to 1 and then 0, and two steps down bring focus back to 2, still
        // on the list.
        assertEquals(2, list.getFocusedIndex());
        assertEquals(list, front().getFocusedLeaf());
    }

    @Test(timeout = 30000)
    public void browseAlbumsAndOpenOne() {
        browse(2);
        assertEquals(Arrays.asList("Blue Album", "Red Album"), shownTitles());
        // Index 1 is Red Album; opening it lists its two songs, and back returns to the album
        // list.
        Host.command("set 12 1");
        Host.command("widget select");
        assertEquals(Arrays.asList("Charlie", "Delta"), shownTitles());
        Host.command("widget back");
        assertEquals(Arrays.asList("Blue Album", "Red Album"), shownTitles());
    }

    @Test(timeout = 30000)
    public void searchAndSortSongs() throws Exception {
        browse(1);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie", "Delta"), shownTitles());
        // Typing filters the list (on a 200 ms timer) by title or artist, case aside.
        Host.command("key r");
        Host.command("key e");
        Host.command("key d");
        Host.command("wait 300");
        // "red" matches no title but does match the Red Band artist, so Charlie and Delta remain.
        assertEquals(Arrays.asList("Charlie", "Delta"), shownTitles());
        Host.command("menu 12");   // clear search
        Host.command("menu 13/2");   // by title, Z to A
        assertEquals(Arrays.asList("Delta", "Charlie", "Bravo", "Alpha"), shownTitles());
        // The Z-to-A order is stored as 1 under "SortOrder".
        assertEquals(1, setting("SortOrder"));
        // Picks the first item of the sort submenu before leaving; the stored order would
        // otherwise carry into later tests.
        Host.command("menu 13/1");
    }

    @Test(timeout = 30000)
    public void playPauseSkipAndTrackEnd() {
        browse(1);
        Host.command("widget select");   // plays the list from Alpha
        assertEquals("Alpha", playing());
        // The state reads 2 while playing and 1 while paused.
        // skippingPausedPastAnUnplayableLastSongStops shows 0 once stopped.
        assertEquals(2, MediaPlayer.instance().state());
        Host.command("wait 2100");
        Host.command("menu 2");   // pause
        assertEquals(1, MediaPlayer.instance().state());
        Host.command("menu 1");   // resume
        assertEquals(2, MediaPlayer.instance().state());
        Host.command("menu 4");   // next
        assertEquals("Bravo", playing());
        Host.command("menu 3");   // previous, within 2 s of the start: back to Alpha
        assertEquals("Alpha", playing());
        // Alpha is now past 2 s, so previous restarts it: its position falls back under 1000 ms.
        Host.command("wait 2100");
        Host.command("menu 3");   // later it restarts the song
        assertEquals("Alpha", playing());
        assertTrue(MediaPlayer.instance().mCurPlaying.getMillisecondPosition() < 1000);
        Host.command("menu 4");
        Host.command("menu 4");
        assertEquals("Charlie", playing());
        // Charlie lasts 300 ms; at its end Delta plays, not the one after it.
        Host.command("wait 500");
        assertEquals("Delta", playing());
        // Reaching Delta at the end of Charlie keeps the player playing.
        assertEquals(2, MediaPlayer.instance().state());
    }

    @Test(timeout = 30000)
    public void withShuffleOnTheChosenSongOfATwoSongAlbumPlays() {
        Host.command("menu 7/1");   // shuffle on
        Host.command("wait 2100");
        browse(2);
        Host.command("set 12 1");
        Host.command("widget select");   // Red Album
        Host.command("set 12 1");
        Host.command("widget select");   // Delta
        // Even with shuffle on, selecting Delta plays Delta, not a random song of the album.
        assertEquals("Delta", playing());
    }

    @Test(timeout = 30000)
    public void skippingPausedPastAnUnplayableLastSongStops() {
        browse(1);
        Host.command("widget select");
        Host.command("wait 2100");
        // Delta is the last song in the play queue; marking it unplayable lets skipping past
        // Charlie find nothing to play.
        MediaPlayer.instance().getCurrentPlaylist().trackAt(3).track().setCanBePlayed(false);   // Delta
        Host.command("menu 4");
        Host.command("menu 4");
        Host.command("menu 2");   // Charlie, paused
        Host.command("menu 4");
        assertEquals(null, playing());
        // Skipping from a paused Charlie past the unplayable Delta stops playback and leaves no
        // current song.
        assertEquals(0, MediaPlayer.instance().state());
    }

    @Test(timeout = 30000)
    public void typingOnTheHomeScreenWhileTheCardIsScannedOpensNothing() {
        ActiveLibraryState library = LibraryWorker.libraryState();
        // The library state is set to importing directly, as if a scan were running. The finally
        // block puts it back to populated even if the command throws, so later tests see a usable
        // library.
        library.mState = ActiveLibraryState.kState_Importing;
        try {
            Host.command("key a");
        } finally {
            library.mState = ActiveLibraryState.kState_Populated;
        }
        // A key typed during the scan opens nothing; the home screen stays in front.
        assertTrue(front() instanceof HomeScreen);
    }

    static ArrayList queueTitles() {
        ArrayList out = new ArrayList();
        PlayQueue q = MediaPlayer.instance().getCurrentPlaylist();
        for (int i = 0; i < q.size(); i++) {
            out.add(((MusicFileProxy) q.get(i)).title());
        }
        return out;
    }

    /** Queues the song at that index of the shown list; waits out the confirmation. */
    static void queue(int index) {
        Host.command("set 12 " + index);
        Host.command("menu 9");
        // The 2100 ms wait outlasts the confirmation that queueing shows.
        Host.command("wait 2100");
    }

    @Test(timeout = 30000)
    public void queueAddViewRemoveClear() {
        browse(1);
        queue(1);
        queue(3);
        queue(0);
        // The queue keeps the order songs were added in, not the list order.
        assertEquals(Arrays.asList("Bravo", "Delta", "Alpha"), queueTitles());
        Host.command("menu 6/2");   // view the queue
        assertEquals(Arrays.asList("Bravo", "Delta", "Alpha"), shownTitles());
        Host.command("set 12 1");
        Host.command("menu 11");   // remove Delta
        assertEquals(Arrays.asList("Bravo", "Alpha"), queueTitles());
        Host.command("menu 9");   // save the queue as a playlist
        assertEquals("Save the queue as a playlist named:", ((danger.ui.StaticText) front().getDescendantWithID(1)).getText());
        Host.command("set 3 Saved");
        Host.command("click 4");
        // The saved queue becomes the first playlist.
        assertEquals("Saved", PlaylistController.instance().get(0).title());
        Host.command("wait 2100");
        Host.command("menu 14");   // clear
        assertEquals(0, MediaPlayer.instance().getCurrentPlaylist().size());
    }

    /** Plays the songs from Alpha, shows the queue and starts moving Alpha. */
    static void moveAlphaInTheQueue() {
        browse(1);
        Host.command("widget select");   // plays Alpha, Bravo, Charlie, Delta
        Host.command("wait 2100");
        Host.command("menu 6/2");
        Host.command("set 12 0");
        Host.command("menu 15");   // move Alpha ...
    }

    @Test(timeout = 30000)
    public void reorderingTheQueueKeepsThePlayPosition() {
        moveAlphaInTheQueue();
        Host.command("widget -32");
        Host.command("widget -32");
        Host.command("menu 1");   // ... down two places
        // Alpha is now third and still the current song. Next then plays Delta, the song after
        // Alpha's new place, not Bravo.
        assertEquals(Arrays.asList("Bravo", "Charlie", "Alpha", "Delta"), queueTitles());
        assertEquals("Alpha", playing());
        Host.command("menu 4");   // next
        assertEquals("Delta", playing());
    }

    @Test(timeout = 30000)
    public void selectInMoveModePutsTheSongThere() {
        moveAlphaInTheQueue();
        Host.command("widget down");
        Host.command("widget select");   // ... one place down
        assertEquals(Arrays.asList("Bravo", "Alpha", "Charlie", "Delta"), queueTitles());
        assertEquals("Alpha", playing());
        // Select ends move mode as well as placing the song.
        assertTrue(!((MusicListController) front()).mMovingMode);
    }

    /** Selects the songs from the focused one down, the wheel turned with a shift key held. */
    static void shiftDown(int steps) {
        // The wheel steps below are taken with key 88 held down, and the key is released
        // afterwards.
        Host.command("raw 88 down");
        for (int i = 0; i < steps; i++) {
            Host.command("widget down");
        }
        Host.command("raw 88 up");
    }

    @Test(timeout = 30000)
    public void severalSongsSelectedWithShiftAreQueuedTogether() {
        browse(1);
        Host.command("set 12 1");
        shiftDown(2);
        Host.command("menu 9");
        Host.command("wait 2100");
        // From Bravo, two shifted steps select Bravo, Charlie and Delta, and one menu 9 queues all
        // three.
        assertEquals(Arrays.asList("Bravo", "Charlie", "Delta"), queueTitles());
    }

    @Test(timeout = 30000)
    public void backClearsASelectionAndStaysOnTheList() {
        browse(1);
        Window songs = front();
        shiftDown(2);
        Host.command("widget back");
        assertTrue(front() == songs);
        // The first back only clears the selection and stays on the list; the second back returns
        // home.
        assertEquals(0, ((MultiActiveListView) songs.getDescendantWithID(12)).selectionCount());
        Host.command("widget back");
        assertTrue(front() instanceof HomeScreen);
    }

    @Test(timeout = 30000)
    public void discardTrackFromCardAndQueue() {
        browse(1);
        queue(0);   // Alpha plays
        queue(1);
        assertEquals(Arrays.asList("Alpha", "Bravo"), queueTitles());
        Host.command("menu 11");   // discard Bravo ...
        Host.command("click 1");   // ... confirmed
        // Discarding deletes Blue/2.mp3 from the card and drops Bravo from both the list and the
        // queue.
        assertEquals(false, new File(sCard, "Blue/2.mp3").exists());
        assertEquals(Arrays.asList("Alpha", "Charlie", "Delta"), shownTitles());
        assertEquals(Arrays.asList("Alpha"), queueTitles());
    }

    @Test(timeout = 30000)
    public void discardAlbumNamesItsSongs() {
        browse(2);
        Host.command("menu 11");   // discard Blue Album
        // The confirmation names the album and counts its songs.
        assertEquals("Discard the 2 songs of Blue Album from the card?", ((danger.ui.AlertWindow) front()).getMessage());
        Host.command("widget back");
    }

    static File playlistFile(String title) {
        // Each playlist is kept as its title plus ".m3u" in the controller's storage folder.
        return new File(PlaylistController.storagePath(), title + ".m3u");
    }

    static String read(File f) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test(timeout = 30000)
    public void playlistsMadeFilledRenamedEditedAndDiscarded() throws Exception {
        browse(1);
        Host.command("set 12 0");
        Host.command("menu 10/16");   // new playlist of Alpha
        Host.command("set 3 42");
        Host.command("click 4");
        Host.command("wait 2100");
        Host.command("set 12 2");
        Host.command("menu 10/42");   // add Charlie to 42 (no item has that id: its title)
        Host.command("wait 2100");
        // Each EXTINF length is in whole seconds, truncated from the Xing frame count. Alpha's 382
        // frames × 1152 / 44100 is 9.98 s, so 9; Charlie's 11 frames is 0.29 s, so 0. Paths are
        // relative to the card root.
        assertEquals("#EXTM3U\n#EXTINF:9,Alpha\nBlue/1.mp3\n#EXTINF:0,Charlie\nRed/1.mp3\n", read(playlistFile("42")));

        Host.command("widget back");
        browse(6);
        assertEquals(Arrays.asList("42"), shownTitles());
        Host.command("menu 10/1");   // rename
        Host.command("set 3 Road");
        Host.command("click 4");
        // Renaming moves the file: the old "42.m3u" is gone.
        assertEquals(false, playlistFile("42").exists());
        assertEquals(Arrays.asList("Road"), shownTitles());

        Host.command("widget select");   // open it
        assertEquals(Arrays.asList("Alpha", "Charlie"), shownTitles());
        Host.command("set 12 0");
        Host.command("menu 6");   // remove Alpha from it
        // Removing a song rewrites the file without it.
        assertEquals("#EXTM3U\n#EXTINF:0,Charlie\nRed/1.mp3\n", read(playlistFile("Road")));

        Host.command("widget back");
        Host.command("menu 10/11");   // discard it ...
        Host.command("click 1");   // ... confirmed
        assertEquals(false, playlistFile("Road").exists());
        // Discarding deletes the file and leaves no playlists.
        assertEquals(0, PlaylistController.instance().size());
    }

    /** Puts a playlist file on the card, mounts it again and opens that playlist, the first listed. */
    static void openPlaylist(String name, String text) throws Exception {
        put(name, text.getBytes("UTF-8"));
        Host.command("inject card unmount");
        // Remounting rescans the card, so the new playlist file is listed.
        Host.command("inject card mount");
        browse(6);
        Host.command("widget select");
    }

    @Test(timeout = 30000)
    public void playlistNamingAMissingTrackKeepsIt() throws Exception {
        openPlaylist("old.m3u", "#EXTM3U\n#EXTINF:10,Gone\nLost/gone.mp3\n#EXTINF:0,Delta\nRed/2.mp3\n");
        // The missing track is still listed, under the title from its EXTINF line.
        assertEquals(Arrays.asList("Gone", "Delta"), shownTitles());
        // Moving Delta up saves the playlist; the missing track's entry stays.
        Host.command("set 12 1");
        Host.command("menu 15");
        Host.command("widget -6");
        Host.command("menu 1");
        String saved = read(new File(sCard, "old.m3u"));
        assertTrue(saved, saved.contains("Red/2.mp3\n") && saved.contains("Lost/gone.mp3\n"));
        // After the move Delta comes first, and the missing track's line is written back, not
        // dropped.
        assertTrue(saved, saved.indexOf("Red/2.mp3") < saved.indexOf("Lost/gone.mp3"));
    }

    @Test(timeout = 30000)
    public void playingFromAPlaylistWithMissingTracksPlaysTheChosenOne() throws Exception {
        // Without EXTINF lines, the missing tracks still take positions 0 and 2, so index 3 is
        // Delta.
        openPlaylist("gaps.m3u", "#EXTM3U\nLost/ghost.mp3\nBlue/1.mp3\nLost/ghost.mp3\nRed/2.mp3\n");
        Host.command("set 12 3");
        Host.command("widget select");   // Delta, after two missing tracks
        assertEquals("Delta", playing());
    }

    @Test(timeout = 30000)
    public void playlistWithoutAFinalLineBreakKeepsItsLastSong() throws Exception {
        openPlaylist("end.m3u", "#EXTM3U\nBlue/1.mp3\nRed/2.mp3");
        // The last line is read even with no line break after it.
        assertEquals(Arrays.asList("Alpha", "Delta"), shownTitles());
    }

    @Test(timeout = 30000)
    public void aPlaylistMoveThatCannotBeSavedIsNotConfirmed() throws Exception {
        openPlaylist("old.m3u", "#EXTM3U\nBlue/1.mp3\nRed/2.mp3\n");
        Host.command("set 12 1");
        Host.command("menu 15");
        Host.command("widget -6");
        File f = new File(sCard, "old.m3u");
        f.delete();
        // A folder at the playlist's path makes writing it fail.
        f.mkdir();   // the playlist can no longer be written
        Host.command("menu 1");
        // The failed save brings up a plain alert, not the ConfirmationAlert that a saved move
        // shows.
        assertTrue(!(front() instanceof ConfirmationAlert) && front() instanceof danger.ui.AlertWindow);
        Host.command("widget back");
    }

    static int setting(String key) throws Exception {
        // Reads the player's stored settings directly, without the player in between.
        return new danger.app.SettingsDB("MediaPlayerSettings_v1", true).getIntValue(key);
    }

    @Test(timeout = 30000)
    public void shuffleRepeatAndVolumeAreKept() throws Exception {
        Host.command("menu 7/1");   // shuffle on
        Host.command("wait 2100");
        Host.command("menu 7/4");   // repeat all
        Host.command("wait 2100");
        assertEquals(1, setting("Shuffle"));
        assertEquals(2, setting("RepeatMode"));
        // The subtitle names both modes.
        assertEquals("Shuffle, repeat all", ((danger.ui.ScreenWindow) front()).getSubTitle());
        int volume = MediaPlayerSettings.preferredVolume();
        Host.command("menu 8");   // the mini player
        assertTrue(front() instanceof MiniPlayer);
        Host.command("widget up");
        Host.command("widget up");
        // The preferred volume is stored 120 s after the last change; the stream has it at once.
        assertEquals(Math.min(100, volume + 2), MediaPlayerSettings.preferredVolume());
        assertEquals(Math.min(100, volume + 2), danger.audio.AudioManager.getMediaStreamVolume(MediaPlayer.sVolumeManagerID));
        Host.command("widget back");
    }

    @Test(timeout = 30000)
    public void miniPlayerTransportAndIpc() {
        browse(1);
        Host.command("widget select");   // plays Alpha
        Host.command("wait 2100");
        Host.command("ipc music-player action=show-mini-player");
        assertTrue(front() instanceof MiniPlayer);
        Host.command("click 17");   // next
        assertEquals("Bravo", playing());
        Host.command("click 9");   // play/pause
        assertEquals(1, MediaPlayer.instance().state());
        Host.command("click 9");
        Host.command("ipc music-player action=pause");
        // The pause action over IPC pauses like the button does.
        assertEquals(1, MediaPlayer.instance().state());
        Host.command("ipc music-player action=toggle-mini-player");
        // Toggling while the mini player is shown closes it.
        assertTrue(!(front() instanceof MiniPlayer));

        // The debug service takes console lines as bytes: "nudgevol:-3" lowers the volume by 3.
        int volume = MediaPlayerSettings.preferredVolume();
        danger.app.IPCMessage m = new danger.app.IPCMessage();
        m.addItem("usb_data", "nudgevol:-3".getBytes());
        danger.app.Registrar.sendMessage("mp3", m, new danger.app.Event(null, 0));
        Host.command("wait 50");
        // The 50 ms wait lets the "mp3" service handle the message. The volume stops at 0, so 2
        // goes to 0.
        assertEquals(Math.max(0, volume - 3), MediaPlayerSettings.preferredVolume());
    }

    @Test(timeout = 30000)
    public void miniPlayerTimeAdvancesWhileTheSongPlays() {
        browse(1);
        Host.command("widget select");   // plays Alpha, 10 s
        Host.command("wait 2100");
        Host.command("ipc music-player action=show-mini-player");
        Host.command("wait 2000");
        ArrayList drawn = front().paintForHost().getDrawnText();
        // About 4.1 s have passed since Alpha started (2100 ms plus 2000 ms), so the mini player
        // draws "00:04".
        assertTrue(drawn.toString(), drawn.contains("00:04"));
    }

    @Test(timeout = 30000)
    public void callPausesThenFadesBackInToThePreferredVolume() {
        browse(1);
        Host.command("widget select");
        int volume = MediaPlayerSettings.preferredVolume();
        Host.command("inject calls 1");
        assertEquals(1, MediaPlayer.instance().state());
        Host.command("inject calls 0");
        // The injected call pauses playback; ending it resumes.
        assertEquals(2, MediaPlayer.instance().state());
        Host.command("wait 5000");
        assertEquals(volume, danger.audio.AudioManager.getMediaStreamVolume(MediaPlayer.sVolumeManagerID));
        // After the fade both the stream and the stored preferred volume are back to the starting
        // volume, so the fade does not store the lower steps.
        assertEquals(volume, MediaPlayerSettings.preferredVolume());
    }

    @Test(timeout = 30000)
    public void batteryDoorOffMakesTheCardReadOnly() {
        browse(1);
        Host.command("inject batterydoor off");
        // Item 11 is the discard entry; it is disabled while the battery door is off and enabled
        // again when it is back on.
        assertTrue(front().openActionMenu().getItemWithID(11).isDisabled());   // discard
        Host.command("inject batterydoor on");
        assertTrue(!front().openActionMenu().getItemWithID(11).isDisabled());
    }

    @Test(timeout = 30000)
    public void songInfoWithAlbumArt() throws Exception {
        put("art.mp3", java.nio.file.Files.readAllBytes(TagReaderTest.resource(
                "tests-id3v2/Elf Power_A Dream In Sound_01_Will My Feet Still Carry Me Home.mp3").toPath()));
        Host.command("inject card unmount");
        Host.command("inject card mount");
        browse(1);
        Host.command("set 12 4");
        Host.command("menu 6/1");   // song info
        assertTrue(front() instanceof DetailController);
        assertEquals("Elf Power", ((danger.ui.StaticText) front().getDescendantWithID(10)).getText());
        danger.ui.Bitmap art = null;
        // Up to 100 waits of 100 ms each, until an image 1 pixel wide is shown.
        for (int i = 0; i < 100 && (art == null || art.getWidth() != 1); i++) {   // the worker thread loads it
            Host.command("wait 100");
            art = ((danger.ui.ImageView) front().getDescendantWithID(2)).getImage();
        }
        // The 1x1 picture of the APIC frame, not the placeholder (157).
        assertEquals(1, art.getWidth());
    }

    @Test(timeout = 30000)
    public void scrubInTheMiniPlayer() {
        browse(1);
        Host.command("widget select");   // Alpha, 9.9 s
        Host.command("wait 2100");
        Host.command("menu 8");
        Host.command("click 5");   // scrub mode: 11 hashes, the selected one at 2.1 s is hash 2
        Host.command("widget right");
        Host.command("widget right");
        int length = MediaPlayer.instance().mCurPlaying.getMillisecondLength();
        int pos = MediaPlayer.instance().mCurPlaying.getMillisecondPosition();
        // Two steps right move from hash 2 to hash 4, so the position lands near 4/10 of the
        // length. For a 9978 ms song that is about 3991 ms, within 300 ms.
        assertTrue(pos + " of " + length, Math.abs(pos - length * 4 / 10) < 300);
        Host.command("widget back");
        Host.command("widget back");
    }
}
