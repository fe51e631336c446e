package apps.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import danger.app.Host;
import danger.audio.Format;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** What each tag reader gives through MusicFile.newForFile, as the library scan calls it. */
public class TagReaderTest {
    @BeforeClass
    public static void start() {
        Host.start("apps.mediaplayer.MediaPlayer");
    }

    static File resource(String name) throws Exception {
        return new File(TagReaderTest.class.getResource("/apps/mediaplayer/" + name).toURI());
    }

    static File write(byte[] data, String suffix) throws Exception {
        File f = File.createTempFile("tag", suffix);
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    /** n MPEG audio frames of the given header and size, the first holding the payload at 4. */
    static byte[] frames(int b1, int b2, int b3, int size, int n, byte[] payload) {
        byte[] data = new byte[size * n];
        for (int i = 0; i < n; i++) {
            data[i * size] = (byte) 0xff;
            data[i * size + 1] = (byte) b1;
            data[i * size + 2] = (byte) b2;
            data[i * size + 3] = (byte) b3;
        }
        System.arraycopy(payload, 0, data, 4, payload.length);
        return data;
    }

    @Test(timeout = 20000)
    public void id3v2TagsFramesAndArt() throws Exception {
        // 2.4: UTF-8 text, syncsafe frame sizes, a timestamp for the year, a bare genre number.
        ID3v2File venus = (ID3v2File) MusicFile.newForFile(resource("tests-id3v2/01.Venus.mp3"), 9);
        assertEquals(4, venus.mMajorVersion);
        assertEquals("Venus", venus.title());
        assertEquals("2004", venus.year());
        assertEquals(12, venus.trackCount());
        assertEquals("Pop", venus.genre());

        ID3v2File elf = (ID3v2File) MusicFile.newForFile(resource(
                "tests-id3v2/Elf Power_A Dream In Sound_01_Will My Feet Still Carry Me Home.mp3"), 9);
        assertEquals("Recorded in Athens", elf.comment());
        assertTrue(elf.hasAlbumArt());
        elf.scanForArt();
        assertEquals("\u0089PNG", new String(elf.mAlbumArtData, 0, 4, "ISO-8859-1"));

        // 2.3 with the whole tag unsynchronised: 0xFF 0xE0 in the title is stored as FF 00 E0.
        byte[] frame = { 'T', 'I', 'T', '2', 0, 0, 0, 4, 0, 0, 0, 'A', (byte) 0xff, 0, (byte) 0xe0 };
        byte[] tag = new byte[10 + frame.length];
        System.arraycopy(new byte[] { 'I', 'D', '3', 3, 0, (byte) 0x80, 0, 0, 0, (byte) frame.length }, 0, tag, 0, 10);
        System.arraycopy(frame, 0, tag, 10, frame.length);
        byte[] audio = frames(0xfb, 0x90, 0, 417, 3, new byte[0]);
        byte[] file = new byte[tag.length + audio.length];
        System.arraycopy(tag, 0, file, 0, tag.length);
        System.arraycopy(audio, 0, file, tag.length, audio.length);
        assertEquals("A\u00ff\u00e0", MusicFile.newForFile(write(file, ".mp3"), 9).title());
    }

    @Test(timeout = 20000)
    public void mp3FrameHeadersAndLength() throws Exception {
        // CBR: the length is the audio's bytes at the bit rate, 1668 bytes at 128 kbps.
        MusicFile plain = MusicFile.newForFile(resource("tests-mp3/silence-128-noinfo.mp3"), 9);
        assertEquals(MP3File.class, plain.getClass());
        assertEquals(1668 * 8 / 128, plain.lengthInMsec());

        // MPEG-1 Layer II at 384 kbps, 44100 Hz: 1253-byte frames, found by the next frame's sync.
        File layer2 = write(frames(0xfd, 0xe0, 0, 1253, 3, new byte[0]), ".mp3");
        assertEquals(3 * 1253 * 8 / 384, MusicFile.newForFile(layer2, 9).lengthInMsec());

        // MPEG-2 Layer III, 64 kbps at 22050 Hz (208-byte frames), mono, with a Xing header (at 13)
        // naming only the frame count: 100 frames of 576 samples last 2612 ms.
        byte[] xing = new byte[9 + 12];
        System.arraycopy(new byte[] { 'X', 'i', 'n', 'g', 0, 0, 0, 1, 0, 0, 0, 100 }, 0, xing, 9, 12);
        File mpeg2 = write(frames(0xf3, 0x80, 0xc0, 208, 4, xing), ".mp3");
        assertEquals(100 * 576 * 1000 / 22050, MusicFile.newForFile(mpeg2, 9).lengthInMsec());
    }

    @Test(timeout = 20000)
    public void aacAtoms() throws Exception {
        byte[] data = Files.readAllBytes(resource("tests-aac/silence-vbr-100.m4a").toPath());
        // The track count's low byte above 127 (200) must not come out negative.
        int trkn = new String(data, "ISO-8859-1").indexOf("trkn");
        data[trkn + 20 + 5] = (byte) 200;
        MusicFile f = MusicFile.newForFile(write(data, ".m4a"), Format.determineType(resource("tests-aac/silence-vbr-100.m4a")));
        assertEquals(AACFile.class, f.getClass());
        assertEquals("Title", f.title());
        assertEquals(1, f.trackNumber());
        assertEquals(200, f.trackCount());
    }

    @Test(timeout = 20000)
    public void otherAudioIsGenericButNotAsMp3() throws Exception {
        File wav = write(LibraryTest.wav("Tone"), ".wav");
        MusicFile f = MusicFile.newForFile(wav, Format.determineType(wav));
        assertEquals(GenericPlayableFile.class, f.getClass());
        // The MP3 readers reject it, so as type 9 it is no track at all.
        assertNull(MusicFile.newForFile(wav, 9));
    }
}
