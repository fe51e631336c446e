package apps.mediaplayer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

/**
 * An MP3 file whose metadata is read from an ID3v2 tag (versions 2.2, 2.3 and 2.4) at the start
 * of the file. The MPEG audio is sniffed from the end of the tag on.
 */
class ID3v2File extends MP3File {

    /** The tag header: "ID3", two version bytes, a flags byte and the syncsafe size. */
    static final int COUNT_BYTES_HEADER = 10;

    static final int FLAG_UNSYNCHRONISATION = 0x80;
    static final int FLAG_EXTENDED_HEADER = 0x40;
    static final int FLAG_FOOTER = 0x10;

    /** The tag's version: 2.3.0 has major version 3 and minor version 0. */
    int mMajorVersion;
    int mMinorVersion;

    /** Set while scanForArt reads the tag again, so the picture's bytes are kept. */
    private boolean mWantArt;

    /**
     * construct an ID3v2File for the given stream; returns null if the file does not start with
     * an ID3v2 tag, the tag cannot be parsed, or no MPEG audio follows it.
     */
    static MusicFile newForStream(RandomAccessFile s, File f)
    {
        ID3v2File ret = new ID3v2File();
        try {
            s.seek(0);
            ret.readTag(s);
            // sniffMP3File scans from the file pointer, which readTag left past the tag.
            return MP3File.sniffMP3File(ret, s, f);
        } catch (ID3v2ParseError ex) {
            Monitor.print(Monitor.kDebugType_MusicFile, "not an ID3v2 file: " + ex.getMessage());
        } catch (IOException ex) {
            Monitor.print(Monitor.kDebugType_MusicFile, "IO exception loading file", ex);
        }
        return null;
    }

    int fileTypeForIndexFile()
    {
        return FILE_TYPE_MP3_ID3v2;
    }

    protected void loadFromFile() throws Exception
    {
        RandomAccessFile s = new RandomAccessFile(mFile, "r");
        try {
            readTag(s);
            if (MP3File.sniffMP3File(this, s, mFile) == null) {
                throw new Exception("not an mp3 file");
            }
        } finally {
            s.close();
        }
    }

    /** Reads the tag again to fill mAlbumArtData with the picture of the first APIC/PIC frame. */
    void scanForArt()
    {
        if (!mHasAlbumArt || mAlbumArtData != null || mFile == null) {
            return;
        }
        RandomAccessFile s = null;
        mWantArt = true;
        try {
            s = new RandomAccessFile(mFile, "r");
            readTag(s);
        } catch (Exception ex) {
            Monitor.print(Monitor.kDebugType_MusicFile, "reading album art", ex);
        } finally {
            mWantArt = false;
            try {
                if (s != null) s.close();
            } catch (IOException ex) {}
        }
    }

    /**
     * Reads the tag at the start of the stream into the tag fields and leaves the file pointer
     * just past it (and past its footer, if any).
     */
    private final void readTag(RandomAccessFile s) throws IOException, ID3v2ParseError
    {
        byte[] header = new byte[COUNT_BYTES_HEADER];
        if (s.read(header) < COUNT_BYTES_HEADER
            || header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
            throw new ID3v2ParseError("no ID3v2 header");
        }
        mMajorVersion = header[3] & 0xff;
        mMinorVersion = header[4] & 0xff;
        int flags = header[5] & 0xff;
        if (mMajorVersion < 2 || mMajorVersion > 4) {
            throw new ID3v2ParseError("unknown version 2." + mMajorVersion);
        }
        if ((header[6] | header[7] | header[8] | header[9]) < 0) {
            throw new ID3v2ParseError("bad tag size");
        }
        int size = syncsafeInt(header, 6);
        if (size > s.length() - COUNT_BYTES_HEADER) {
            throw new ID3v2ParseError("tag larger than the file");
        }
        byte[] tag = new byte[size];
        s.readFully(tag);
        if (mMajorVersion == 4 && (flags & FLAG_FOOTER) != 0) {
            s.skipBytes(COUNT_BYTES_HEADER);
        }

        int length = size;
        // Before 2.4 the whole tag is unsynchronised at once; 2.4 marks each frame instead.
        if (mMajorVersion < 4 && (flags & FLAG_UNSYNCHRONISATION) != 0) {
            length = resynchronise(tag, 0, size);
        }
        // Version 2.2 used this flag for compression, which no reader knows how to undo.
        if (mMajorVersion == 2 && (flags & FLAG_EXTENDED_HEADER) != 0) {
            throw new ID3v2ParseError("compressed 2.2 tag");
        }

        int pos = 0;
        if ((flags & FLAG_EXTENDED_HEADER) != 0 && length >= 4) {
            // 2.3 gives the size without its own 4 bytes; 2.4 gives it syncsafe, including them.
            pos = (mMajorVersion == 3) ? 4 + bigEndianInt(tag, 0) : syncsafeInt(tag, 0);
        }
        readFrames(tag, pos, length, (flags & FLAG_UNSYNCHRONISATION) != 0);
    }

    private final void readFrames(byte[] tag, int pos, int length, boolean unsyncAll)
        throws ID3v2ParseError
    {
        int idLength = (mMajorVersion == 2) ? 3 : 4;
        int headerLength = (mMajorVersion == 2) ? 6 : 10;

        while (pos >= 0 && pos + headerLength <= length && tag[pos] != 0) {
            String id;
            try {
                id = new String(tag, pos, idLength, "iso-8859-1");
            } catch (UnsupportedEncodingException ex) {
                throw new ID3v2ParseError(ex.getMessage());
            }
            int frameSize;
            int formatFlags = 0;
            if (mMajorVersion == 2) {
                frameSize = ((tag[pos + 3] & 0xff) << 16) | ((tag[pos + 4] & 0xff) << 8) | (tag[pos + 5] & 0xff);
            } else if (mMajorVersion == 3) {
                frameSize = bigEndianInt(tag, pos + 4);
                formatFlags = tag[pos + 9] & 0xff;
            } else {
                frameSize = syncsafeInt(tag, pos + 4);
                formatFlags = tag[pos + 9] & 0xff;
            }
            int start = pos + headerLength;
            if (frameSize < 0 || start + frameSize > length) {
                throw new ID3v2ParseError("frame " + id + " runs past the tag");
            }
            pos = start + frameSize;

            int dataLength = frameSize;
            if (mMajorVersion == 3) {
                // compressed or encrypted frames are skipped; a group id byte is stepped over
                if ((formatFlags & 0xc0) != 0) continue;
                if ((formatFlags & 0x20) != 0) { start++; dataLength--; }
            } else if (mMajorVersion == 4) {
                if ((formatFlags & 0x0c) != 0) continue;
                if ((formatFlags & 0x40) != 0) { start++; dataLength--; }
                if ((formatFlags & 0x01) != 0) { start += 4; dataLength -= 4; }
                if ((formatFlags & 0x02) != 0 || unsyncAll) {
                    dataLength = resynchronise(tag, start, dataLength);
                }
            }
            if (dataLength > 0) {
                handleFrame(id, tag, start, dataLength);
            }
        }
    }

    /** Sets the field that the frame holds; frames of other kinds are skipped. */
    private final void handleFrame(String id, byte[] b, int off, int len)
    {
        if (id.equals("TIT2") || id.equals("TT2")) {
            String s = textFrame(b, off, len);
            if (s != null) setTitle(s);
        } else if (id.equals("TPE1") || id.equals("TP1")) {
            String s = textFrame(b, off, len);
            if (s != null) setArtist(s);
        } else if (id.equals("TALB") || id.equals("TAL")) {
            String s = textFrame(b, off, len);
            if (s != null) setAlbum(s);
        } else if (id.equals("TYER") || id.equals("TYE") || id.equals("TDRC")) {
            // TDRC (2.4) is a timestamp such as "2004-03-12"; its first four characters are the
            // year.
            String s = textFrame(b, off, len);
            if (s != null) setYear(s.length() > 4 ? s.substring(0, 4) : s);
        } else if (id.equals("TRCK") || id.equals("TRK")) {
            setTrack(textFrame(b, off, len));
        } else if (id.equals("TCON") || id.equals("TCO")) {
            String s = textFrame(b, off, len);
            if (s != null) setGenre(genreFromText(s));
        } else if (id.equals("TCOM") || id.equals("TCM")) {
            setComposer(textFrame(b, off, len));
        } else if (id.equals("TIT1") || id.equals("TT1")) {
            setGrouping(textFrame(b, off, len));
        } else if (id.equals("TCMP") || id.equals("TCP")) {
            setIsCompilation("1".equals(textFrame(b, off, len)));
        } else if (id.equals("COMM") || id.equals("COM")) {
            // encoding, a 3-byte language and a short description come before the text
            if (len > 4) {
                int enc = b[off];
                int text = skipString(b, off + 4, off + len, enc);
                setComment(decode(b, text, off + len - text, enc));
            }
        } else if (id.equals("APIC") || id.equals("PIC")) {
            mHasAlbumArt = true;
            if (mWantArt && mAlbumArtData == null) {
                // APIC: encoding, mime type, picture type, description, data. PIC (2.2) has a
                // 3-byte image format in place of the mime type.
                int enc = b[off];
                int p = id.equals("PIC") ? off + 4 : skipString(b, off + 1, off + len, 0);
                p = skipString(b, p + 1, off + len, enc);
                if (p < off + len) {
                    mAlbumArtData = new byte[off + len - p];
                    System.arraycopy(b, p, mAlbumArtData, 0, mAlbumArtData.length);
                }
            }
        }
    }

    /**
     * A genre as stored: "(13)" or "13" is ID3v1 genre 13, "(13)Pop" gives the text after the
     * number, other text is kept as it is.
     */
    static String genreFromText(String s)
    {
        String number = s;
        if (s.startsWith("(")) {
            int close = s.indexOf(')');
            if (close > 0 && close + 1 < s.length() && s.charAt(close + 1) != '(') {
                return s.substring(close + 1);
            }
            number = close > 0 ? s.substring(1, close) : s;
        }
        if (number.length() == 0 || number.length() > 3) {
            return s;
        }
        for (int i = 0; i < number.length(); i++) {
            if (!Character.isDigit(number.charAt(i))) return s;
        }
        return ID3v1File.getGenreForID(Integer.parseInt(number));
    }

    /** A text frame's first value: an encoding byte, then text ending at a NUL or the frame. */
    private static String textFrame(byte[] b, int off, int len)
    {
        return decode(b, off + 1, len - 1, b[off]);
    }

    /**
     * Decodes text in one of the four ID3v2 encodings: 0 ISO-8859-1, 1 UTF-16 with a byte-order
     * mark, 2 UTF-16BE, 3 UTF-8. The text ends at the first NUL (two NUL bytes for UTF-16).
     */
    static String decode(byte[] b, int off, int len, int encoding)
    {
        if (len <= 0) {
            return null;
        }
        int stop = nulPosition(b, off, off + len, encoding);
        String charset;
        switch (encoding) {
            case 1:  charset = "UTF-16"; break;
            case 2:  charset = "UTF-16BE"; break;
            case 3:  charset = "UTF-8"; break;
            default: charset = "ISO-8859-1"; break;
        }
        try {
            return new String(b, off, stop - off, charset);
        } catch (UnsupportedEncodingException ex) {
            return null;
        }
    }

    private static int nulLength(int encoding)
    {
        return (encoding == 1 || encoding == 2) ? 2 : 1;
    }

    /** Where the NUL that ends the string at off is (end when there is none). */
    private static int nulPosition(byte[] b, int off, int end, int encoding)
    {
        int step = nulLength(encoding);
        for (int i = off; i + step <= end; i += step) {
            if (b[i] == 0 && (step == 1 || b[i + 1] == 0)) {
                return i;
            }
        }
        return end;
    }

    /** The position just past the NUL that ends the string at off (or end when there is none). */
    private static int skipString(byte[] b, int off, int end, int encoding)
    {
        int nul = nulPosition(b, off, end, encoding);
        return nul == end ? end : nul + nulLength(encoding);
    }

    /** Undoes unsynchronisation in place (0xFF 0x00 becomes 0xFF); returns the new length. */
    private static int resynchronise(byte[] b, int off, int len)
    {
        int out = off;
        for (int i = off; i < off + len; i++) {
            b[out++] = b[i];
            if ((b[i] & 0xff) == 0xff && i + 1 < off + len && b[i + 1] == 0) {
                i++;
            }
        }
        return out - off;
    }

    /** Four bytes of seven bits each, most significant first. */
    static int syncsafeInt(byte[] b, int off)
    {
        return ((b[off] & 0x7f) << 21) | ((b[off + 1] & 0x7f) << 14)
            | ((b[off + 2] & 0x7f) << 7) | (b[off + 3] & 0x7f);
    }

    // hide the constructor
    protected ID3v2File() { super(); }
}
