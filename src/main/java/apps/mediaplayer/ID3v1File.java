package apps.mediaplayer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

/**
 * An MP3 file whose metadata is read from an ID3v1 tag at the end of the file.
 *
 */
class ID3v1File extends MP3File implements Resources {

    /**
     * the tag occupies the last 128 bytes of the file and starts with "TAG".
     */
    static final int COUNT_BYTES_ID3v1_TAG  = 128;

    /**
     * The fields sit back to back after the 3-byte "TAG" marker: 3+30=33, 33+30=63, 63+30=93,
     * 93+4=97, 97+28=125, 125+2=127. The single genre byte then makes 128.
     */
    static final int OFFSET_TITLE                   =   3;
    static final int LENGTH_TITLE                   =  30;

    static final int OFFSET_ARTIST                  =  33;
    static final int LENGTH_ARTIST                  =  30;

    static final int OFFSET_ALBUM                   =  63;
    static final int LENGTH_ALBUM                   =  30;

    static final int OFFSET_YEAR                    =  93;
    static final int LENGTH_YEAR                    =   4;

    static final int OFFSET_COMMENT                 =  97;
    static final int LENGTH_COMMENT                 =  28;
    /**
     * A v1.0 comment runs from byte 97 to byte 126, covering the two track-data bytes.
     */
    static final int LENGTH_COMMENT_v1_0            =  30;

    /** value of 0 indicates an 'ID3v1.1' */
    static final int OFFSET_TRACK_DATA              = 125;
    static final int LENGTH_TRACK_DATA              =   2;

    static final int OFFSET_GENRE_ID                = 127;

    /**
     * Loaded on the first genre lookup and then shared by all instances.
     */
    static String[] sGenreStrings;

    // a buffer common to most sniffing
    private static byte sSniffBuffer[] = new byte[COUNT_BYTES_ID3v1_TAG];

    /**
     * construct an ID3v1File for the given stream; returns null if the file has
     * no ID3v1 tag, is not an mp3 file, or could not be read.
     */
    static MusicFile newForStream(RandomAccessFile f, File file)
    {
        ID3v1File ret = null;
        // make a very temporary byte[] just to do some quick sniffing
        byte rawTag[] = sSniffBuffer;
        // The shared sniff buffer is used only on the library worker thread. Any other thread gets
        // its own 128-byte array, so two threads never fill the same buffer.
        if (LibraryWorker.sMe == null || Thread.currentThread() != LibraryWorker.sMe.mThread) {
            // we don't want to pick up concurrent conflicts with anything that our library worker
            // sniffer thread might be doing! so if we're not in the library thread, grab a new
            // buffer.
            rawTag = new byte[COUNT_BYTES_ID3v1_TAG];
        }

        try {
            f.length();
            // read the last 128 bytes of the file
            rawTag = loadRawTagAndSniff(f, rawTag);
            if (rawTag == null) return null; // not an id3v1 file

            ret = new ID3v1File();
            ret.loadFromTag(rawTag);
            // now seek back to the start
            f.seek(0);

            // A null result from sniffMP3File passes through the cast and is returned as null.
            ret = (ID3v1File)MP3File.sniffMP3File(ret, f, file);

        } catch (Throwable ex) {
            // Any failure, including runtime errors, is logged and reported as "no file" (null)
            // instead of being thrown.
            Monitor.print(Monitor.kDebugType_MusicFile, "newForStream() handling exception", ex);
            ret = null;
        }

        return ret;
    }

    private static final byte[] loadRawTagAndSniff(RandomAccessFile f, byte[] rawTag)
        throws IOException
    {
        long len = f.length();
        // A file shorter than 128 bytes gives a negative seek position, which makes
        // RandomAccessFile.seek throw IOException. newForStream turns that into null, while
        // loadFromFile passes it on to its caller.
        f.seek(len - COUNT_BYTES_ID3v1_TAG);

        // read the last 128 bytes of the file
        int countRead = 0;
        countRead = f.read(rawTag, 0, COUNT_BYTES_ID3v1_TAG);
        if (countRead < COUNT_BYTES_ID3v1_TAG) return null;

        if (rawTag[0] != 'T' || rawTag[1] != 'A' || rawTag[2] != 'G') {
            return null; // not an id3v1 file
        }
        return rawTag;
    }

    static String getGenreForID(int id)
    {
        if (sGenreStrings == null) {
            // populate from the defs in the strings
            sGenreStrings = MediaPlayer.sMe.getStringArray(STRINGS_ID3_GENRE_NAMES);
        }
        // id is never negative here, because the caller masks the byte with 0xff.
        if (id < sGenreStrings.length) {
            return sGenreStrings[id];
        }
        // fallback
        return MediaPlayer.sMe.getString(STRING_GENRE_UNKNOWN);
    }

    private static final boolean isValidUTF8(byte[] chars, int offset, int length)
    {
        // The bit patterns below appear in the first byte of the UTF8 sequences:
        // 0xxxxxxx - plain ASCII
        // 110xxxxx - the start of a 2-byte sequence
        // 1110xxxx - the start of a 3-byte sequence
        // 11110xxx - the start of a 4-byte sequence
        // 10xxxxxx - a continuation of a multi-byte sequence (not the first byte)
        // anything else is invalid UTF-8
        int state = 0;

        for(int i = offset; i < (offset + length); i++)
        {
            // Masking gives 0..255, so the bit tests below see bytes of 0x80 and above as
            // unsigned.
            int b = chars[i] & 0xff;
            switch(state)
            {
                case 0:
                {
                    if((b & 0x80) == 0) // 0xxxxxxx
                        state = 0;
                    else if((b & 0xe0) == 0xc0) // 110xxxxx
                        state = 1;
                    else if((b & 0xf0) == 0xe0) // 1110xxxx
                        state = 2;
                    else if((b & 0xf8) == 0xf0) // 11110xxx
                        state = 3;
                    else
                        return false; // invalid UTF-8
                    break;
                }
                default:
                {
                    if((b & 0xc0) != 0x80) // 10xxxxxx
                        return false; // invalid UTF-8
                    // state counts the continuation bytes still expected. For example, 0xE2 sets
                    // it to 2, so the next two bytes must match 10xxxxxx.
                    state--;
                    break;
                }
            }
        }
        // state is not checked after the loop, so a multi-byte sequence cut off at the end of the
        // field still returns true.
        return true; // valid UTF-8
    }

    /**
     * take a UTF-8 string and convert it to a String object, or if it's not
     * valid UTF-8, then try iso-8859-1 and hope for the best.
     */
    private static final String stringFromUnknownBytes(byte[] b, int offset, int length)
    {
        try {
            if (isValidUTF8(b, offset, length)) {
                return new String(b, offset, length, "utf-8");
            }
        } catch (UnsupportedEncodingException ex) {
            // FALLTHROUGH
        }

        try {
            // Every byte value maps to one ISO-8859-1 character, so any bytes that failed the
            // UTF-8 check still decode.
            return new String(b, offset, length, "iso-8859-1");
        } catch (UnsupportedEncodingException ex) {
            // if we get here then there is no such encoding
            return null;
        }
    }

    /**
     * return the number of characters from offset to the
     * first null, up to offset + maxLen.
     */
    private static final int calcFieldLen(byte[] rawTag, int offset, int maxLen)
    {
        for (int i = offset; i < offset + maxLen; ++i) {
            if (rawTag[i] == 0) {
                // The count stops before the first NUL. "ABC\0" gives 3, and a field with no NUL
                // gives the full maxLen.
                return (i - offset);
            }
        }

        return maxLen;
    }

    // This is the method used to determine which kind of tag is stored for this given MusicFile.
    //
    int fileTypeForIndexFile()
    {
        return FILE_TYPE_MP3_ID3v1;
    }

    /**
     * this is a very slow operation.
     */
    protected void loadFromFile() throws Exception
    {
        RandomAccessFile f = null;

        try {
            byte[] rawTag = new byte[COUNT_BYTES_ID3v1_TAG];
            f = new RandomAccessFile(mFile, "r");
            rawTag = loadRawTagAndSniff(f, rawTag);
            if (rawTag == null) throw new Exception("not an id3v1 file");
            loadFromTag(rawTag);

            // now seek back to the start
            f.seek(0);

            if (MP3File.sniffMP3File(this, f, mFile) == null) {
                // this is probably not an mp3 file
                throw new Exception("not an mp3 file");
            }

        } catch (RuntimeException ex) {
            Monitor.print(Monitor.kDebugType_MusicFile, "runtime exception loading file", ex);
            throw new Exception("exception while loading tag");
        } finally {
            if (f != null) f.close();
        }
    }

    private final void loadFromTag(byte[] rawTag)
    {
        // handle each of the tag fields
        int fieldLen = calcFieldLen(rawTag, OFFSET_TITLE, LENGTH_TITLE);
        setTitle(stringFromUnknownBytes(rawTag, OFFSET_TITLE, fieldLen));

        fieldLen = calcFieldLen(rawTag, OFFSET_ARTIST, LENGTH_ARTIST);
        setArtist(stringFromUnknownBytes(rawTag, OFFSET_ARTIST, fieldLen));

        fieldLen = calcFieldLen(rawTag, OFFSET_ALBUM, LENGTH_ALBUM);
        setAlbum(stringFromUnknownBytes(rawTag, OFFSET_ALBUM, fieldLen));

        fieldLen = calcFieldLen(rawTag, OFFSET_YEAR, LENGTH_YEAR);
        String year = stringFromUnknownBytes(rawTag, OFFSET_YEAR, fieldLen);
        // The year is kept only when it is exactly four digit characters. Shorter, NUL-padded or
        // non-numeric years are dropped.
        if (year.length() == LENGTH_YEAR) {
            // validate
            int sz = year.length();
            for (int i = 0; i < sz; ++i) {
                if (!Character.isDigit(year.charAt(i))) {
                    year = null;
                    break;
                }
            }
            if (year != null) {
                setYear(year);
            }
        }

        // A zero at byte 125 marks v1.1. The comment is then 28 bytes long and byte 126 holds the
        // track.
        if (rawTag[OFFSET_TRACK_DATA] == 0) {
            // v1.1 gives up a bit of comment space for the track number. just so you know
            fieldLen = calcFieldLen(rawTag, OFFSET_COMMENT, LENGTH_COMMENT);
        } else {
            // pure v1.0 has a longer comment field
            fieldLen = calcFieldLen(rawTag, OFFSET_COMMENT, LENGTH_COMMENT_v1_0);
        }
        setComment(stringFromUnknownBytes(rawTag, OFFSET_COMMENT, fieldLen));

        // set the track number, if it exists
        if (rawTag[OFFSET_TRACK_DATA] == 0 && rawTag[OFFSET_TRACK_DATA + 1] != 0) {
            // in ID3v1.1, a zeroed byte before the last comment byte makes that byte the track number
            setTrack(String.valueOf(((short)rawTag[OFFSET_TRACK_DATA + 1] & 0xff)));
        }

        // and finally, handle the genre ...
        setGenre(getGenreForID(((short)rawTag[OFFSET_GENRE_ID] & 0xff)));
    }

    // hide the constructor
    protected ID3v1File() { super(); }
}
