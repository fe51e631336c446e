/*
 * Stores a playlist as an M3U text file at mPath and rebuilds it from one. Reading splits the file
 * into lines, lets an "#EXTINF:" line name the next entry, looks each path up in the library, and
 * adds the found track or, failing that, a stub that keeps the path and title. Writing emits the
 * "#EXTM3U" header and then, for each entry that has a track, a metadata line with whole seconds
 * and title followed by its path. save, rename and delete all act on mPath, so the title and file
 * name are kept in step.
 */
package apps.mediaplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class M3UPlaylist extends Playlist implements MPConstants {
    
    static final String mPrelude = "#EXTM3U";
    static final String mMetaPrefix = "#EXTINF:";
    File mPath;

    static M3UPlaylist newForFile(File f) {
        M3UPlaylist playlist = new M3UPlaylist();
        // Removes the first ".m3u" or ".M3U", e.g. "Road Trip.m3u" becomes "Road Trip"; other
        // casings such as ".M3u" stay in the title.
        playlist.setTitle(f.getName().replaceFirst("(\\.M3U|\\.m3u)", ""));
        playlist.mPath = f;
        // read returns true in every path, so an unreadable file gives an empty playlist rather
        // than null.
        if (playlist.read()) {
            return playlist;
        }
        return null;
    }
    
    /**
     * Only sets the path; nothing is written to disk until save.
     */
    static M3UPlaylist newWithTitle(String title) {
        String path = buildPath(title);
        M3UPlaylist playlist = new M3UPlaylist();
        playlist.mPath = new File(path);
        playlist.setTitle(title);
        return playlist;
    }
    
    /**
     * Falls back from the playlist storage directory to the music directory and then to BASE_PATH,
     * which is used unchecked. The title becomes the file name as given, plus ".m3u".
     */
    static String buildPath(String title) {
        String basepath = PlaylistController.storagePath();
        if (!Pathnames.ensureDirectory(basepath)) {
            basepath = LibraryWorker.instance().musicDirectoryPath();
            if (!Pathnames.ensureDirectory(basepath)) {
                basepath = LibraryWorker.BASE_PATH;
            }
        }
        return Pathnames.join(basepath, title + ".m3u");
    }
    
    /**
     * The title is cut to the resource limit before the new path is built. On a failed rename the
     * title and mPath keep their old values and update() is not called.
     */
    boolean rename(String title) {
        // resource 30 holds the maximum playlist title length
        int maxlen = MediaPlayer.instance().getResources().getInt(30);
        if (title.length() > maxlen) {
            title = title.substring(0, maxlen);
        }
        File newFile = new File(buildPath(title));
        boolean okay = mPath.renameTo(newFile);
        if (okay) {
            setTitle(title);
            mPath = newFile;
            update();
        }
        return okay;
    }
    
    final boolean read() {
        String line;
        String title = null;
        
        Vector lines = readFileIntoLines(mPath);
        int count = lines.size();
        for (int i = 0; i < count; i++) {
            line = (String)lines.elementAt(i);
            // Header lines are ignored and do not clear a pending title.
            if (line.startsWith(mPrelude)) {
                // continue
            } else {
                if (line.startsWith(mMetaPrefix)) {
                    // The title waits for the next path line; a later EXTINF line replaces it.
                    title = extractTitleFromMeta(line);
                    continue;
                }
                // URL entries are dropped along with any title waiting for them.
                if (line.startsWith("http://")) {
                    title = null;
                    continue;
                }
                if (line.trim().length() == 0) {
                    continue;
                }
                String normpath = Pathnames.normalize(line);
                String basename = Pathnames.basename(normpath);
                
                // A library hit is added as is, so its own title wins over the EXTINF one. Comment
                // lines also reach this lookup and are only skipped when it fails.
                MusicFile mf = LibraryWorker.sMe.findInLibrary(Pathnames.dirname(normpath), basename);
                if (mf != null) {
                    add(mf);
                } else if (line.startsWith("#")) {
                    // A comment line, not a track.
                    continue;
                } else {
                    MusicFileStub stub = new MusicFileStub();
                    // The stub keeps the entry's path, so saving the playlist writes it back.
                    File entry = new File(normpath);
                    // Relative entries are resolved against BASE_PATH.
                    stub.setFile(entry.isAbsolute() ? entry : new File(LibraryWorker.BASE_PATH, normpath));
                    
                    if (title == null) {
                        stub.setTitle(basename);
                    } else {
                        stub.setTitle(title);
                    }
                    add(stub);
                }
                // Cleared so a title applies to one entry only.
                title = null;
            }
        }
        return true;
    }
    
    /**
     * Takes everything after the first comma, e.g. "#EXTINF:215,Song, Pt. 2" gives "Song, Pt. 2".
     * Without a comma the result is null, and the file name is used instead.
     */
    private final String extractTitleFromMeta(String line) {
        int comma = line.indexOf(",");
        if (comma == -1) return null;
        return line.substring(comma+1);
    }
    
    /**
     * Returns 0 on success, otherwise the code from exceptionToErrorCode.
     */
    int save() {
        int err = write();
        if (err == 0) {
            Monitor.print(Monitor.kDebugType_Playlist, "wrote playlist " + 
                          mPath.getAbsolutePath());
        } else {
            Monitor.print(Monitor.kDebugType_Playlist, "write failed for " + 
                          mPath.getAbsolutePath() + "; code=" + err);
        }
        return err;
    }
    
    final int write() {
        FileOutputStream stream = null;
        try {
            // Opening truncates any existing file, so a failed write can leave it partly written.
            stream = new FileOutputStream(mPath);
            String s = mPrelude + '\n';
            stream.write(s.getBytes("utf-8"));
            int count = size();
            for (int i = 0; i < count; i++) {
                MusicFileProxy proxy = fetch(i);
                MusicFile mf = proxy.track();
                // Entries whose proxy has no track are left out of the file.
                if (mf == null) continue;
                // Seconds use integer division, e.g. 215999 ms is written as 215.
                s = mMetaPrefix + (mf.lengthInMsec() / 1000) + ',' + mf.title() + '\n';
                stream.write(s.getBytes("utf-8"));
                // *** change to a better check for relative paths
                String path;
                path = LibraryWorker.getSDRelativePath(mf.mFile);
                s = path + '\n';
                stream.write(s.getBytes("utf-8"));
            }
            stream.close();
            return 0;
        } catch (Throwable t) {
            // Any Throwable is logged, the stream is closed, and the throwable is mapped to an
            // error code.
            Monitor.print(Monitor.kDebugType_Playlist, title(), t);
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
            return exceptionToErrorCode(t);
        }
    }
    
    /**
     * Returns false when there is no path or the delete fails.
     */
    boolean delete() {
        
        if (mPath == null) return false;
        return mPath.delete();
    }
    
    /**
     * Decodes the collected bytes as UTF-8 and yields an empty string if decoding throws.
     */
    private static final String makeString(ByteArrayOutputStream data) {
        byte[] bytes = data.toByteArray();
        String output;
        try {
            output = new String(bytes, "utf-8");
        } catch (Exception e) {
            output = "";
        }
        return output;
    }
    
    /**
     * Reads characters through the default charset, stores each one as a single byte (write keeps
     * the low 8 bits), and decodes every line as UTF-8. The loop is bounded by the file length in
     * bytes. sawEOL holds a pending line end, and a line is emitted when the next ordinary
     * character or a second break arrives. For "a\r\nb", the CR is skipped because LF follows, the
     * LF sets sawEOL, and 'b' emits "a"; "b" is added at the end.
     */
    private static final Vector readFileIntoLines(File f) {
        java.io.FileInputStream s;
        Vector lines = new Vector();
        long readtotal = 0;
        long length = f.length();
        
        try {
            s = new java.io.FileInputStream(f);
        } catch (java.io.IOException ex) {
            // An unopenable file yields no lines at all.
            return lines;
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        java.io.InputStreamReader reader = new java.io.InputStreamReader(s);
        
        try {
            char current;
            char next;
            current = (char) reader.read();
            readtotal += 1;
            boolean sawEOL = false;
            while (readtotal <= length) {
                next = 0;
                try {
                    if (readtotal < length) {
                        next = (char) reader.read();
                    }
                } catch (java.io.IOException t) {
                     // On a read error the partial line is kept and reading stops.
                     lines.addElement(makeString(b));    // include fragment
                     break;
                }
                readtotal += 1;
                switch (current) {
                    case '\r':
                        if (next == '\n') { 
                        } else if (sawEOL) {
                            lines.addElement(makeString(b));
                            b.reset();
                            sawEOL = false;
                        } else {
                            sawEOL = true;
                        }
                        break;
                    case '\n':
                        if (sawEOL) {
                            lines.addElement(makeString(b));
                            b.reset();
                            sawEOL = false;
                        } else {
                            sawEOL = true;
                        }
                        break;
                    default:
                        if (sawEOL) {
                            lines.addElement(makeString(b));
                            b.reset();
                            sawEOL = false;
                        }
                        b.write(current);
                    }
                current = next;
            }
            // The last buffer is always added, so an empty file yields one empty line, which read
            // skips as blank.
            lines.addElement(makeString(b));
        } catch (java.io.IOException t) {
        }
        try {
            reader.close();
        } catch (java.io.IOException t) {
        }
        return lines;
    }    
    
    /**
     * Returns 1 only for an IOException whose message is "Volume full" in any case, and 2 for
     * everything else. Other non-null IO messages are logged.
     */
    private final int exceptionToErrorCode(Throwable t) {
        if (t instanceof IOException) {
            String msg = ((IOException)t).getMessage();
        
            if (msg == null) {
                return 2;
            } else if (msg.equalsIgnoreCase("Volume full")) {
                return 1;
            } else {
                Monitor.print("IO exception caught: " + msg);
            }
        }
        return 2;
    }
    
    /**
     * Marks the playlist as belonging to the playlist view context.
     */
    public M3UPlaylist() {
        mContext = BrowseContext.CONTEXT_PLAYLIST_VIEW;
    }
    
}
