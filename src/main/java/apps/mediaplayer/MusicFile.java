/*
 * Builds a track object for an audio file and holds its tag data. newForFile opens the file
 * read-only and picks a parser by codec type: type 0 goes through recognizeFile, which tries AAC
 * and then the MP3 variants, and type 9 goes through whichMP3Variant, which tries ID3v2, ID3v1 and
 * untagged MP3 in that order. Any result gets the codec type and File stamped on it, and the
 * stream is closed. Subclasses fill the fields through the protected setters. The getters
 * substitute the file name or localized "unknown" strings for missing values, and the title,
 * artist and album setters also keep a sort key.
 */
package apps.mediaplayer;

import danger.ui.Bitmap;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

abstract class MusicFile extends PlayableTrack implements Resources
{
    final static int FILE_TYPE_MP3_ID3v1 = 0;
    final static int FILE_TYPE_MP3_ID3v2 = 1;
    final static int FILE_TYPE_MP3_NO_TAG = 2;
    final static int FILE_TYPE_AAC = 3;

    /**
     * Both labels are read once, when the class is first loaded, from the MediaPlayer singleton,
     * so MediaPlayer.instance() must already be usable at that point.
     */
    static String sUnknownArtist = MediaPlayer.instance().getString( kString_Artist_Unknown );
    static String sUnknownAlbum = MediaPlayer.instance().getString( kString_Album_Unknown );

    /**
     * May be null. Then hasMedia and canBePlayed report false and delete returns false.
     */
    File mFile;

    private String mTitle;
    private String mArtist;
    private String mAlbum;

    private String mGenre;
    private String     mTrack;

    private String mGrouping;
    private String mComposer;
    private boolean mIsCompilation;

    private Bitmap mAlbumArt;
    /**
     * Set directly by subclasses. hasAlbumArt reports mHasAlbumArt as stored, whether or not
     * mAlbumArt has been assigned.
     */
    protected byte[] mAlbumArtData;
    protected boolean mHasAlbumArt;

    private int   mLengthMsec;

    private long mIndexFileOffset;

    private boolean mCanBePlayed = true;
    private int mCodecTypeCode;
    private String mYear;
    private String mComment;
    private int mTrackNumber;
    private int mTrackCount;
    private String mSortAlbum;
    private String mSortArtist;
    private String mSortTitle;
    

    //////////
    //
    //  control
    //
    //////////


    static MusicFile newForFile(
                                String pathname,
                                int codecType )
    {
        // Wraps the path without checking that it exists; a missing file makes the File overload
        // return null when opening fails.
        File f = new File( pathname );
        return newForFile( f, codecType );
    }

    /**
     * Opens the file read-only and picks a parser by codec type. The stream is closed before
     * returning, so a parser must read everything it needs inside newForStream. Returns null when
     * the file cannot be opened or the parser of its type rejects it; a type with no parser of its
     * own becomes a GenericPlayableFile.
     */
    static MusicFile newForFile(
                                File f,
                                int codecType )
    {
        MusicFile ret = null;
        RandomAccessFile s = null;
        
        try {
            try {
                // A missing or unreadable file throws FileNotFoundException, an IOException, so
                // null is returned before any parser runs; the finally block still runs with s
                // null.
                s = new RandomAccessFile( f, "r" );
            } catch ( IOException ex ) {
                return null;
            }
            
            // Type 0 sniffs the content, type 9 goes straight to the MP3 variants, type 13 to the
            // AAC parser, and any other value skips parsing.
            switch ( codecType ) {
            case 0:
                ret = recognizeFile( s, f );
                break;
            case 9:
                ret = whichMP3Variant( s, f );
                break;
            case 13:
                Monitor.print( Monitor.kDebugType_MusicFile, "aac file: " + f.getPath() );
                ret = AACFile.newForStream( s, f );
                break;

            /*
             * if we have no MusicFile implementation for the type, fall back
             * to a GenericPlayableFile handled by the audio engine.
             */
            default:
                // Built without reading the stream, so this branch always yields a non-null
                // result.
                ret = new GenericPlayableFile( f );
                Monitor.print( "audio engine handling file " +
                               f.getName() + "; type " + codecType );
                break;
            }
            
            if ( null != ret ) {
                // The codec type is stored as passed in, so a type-0 file keeps 0 even after it is
                // recognized as AAC or MP3.
                ret.setCodecType( codecType );
                ret.setFile( f );
                return ret;
            }

        } finally {
            try {
                // Runs on every path, including the early return when opening failed; errors from
                // close are ignored.
                if ( null != s )
                    s.close();
            } catch ( IOException ex ) {}
        }
        
        // Reached only when the chosen parser returned null; exceptions thrown by a parser leave
        // the method without this log.
        Monitor.print( Monitor.kDebugType_MusicFile, "unknown file: " + f.getPath() );
        return null;
    }

    /**
     * Both parsers read the same RandomAccessFile and share its file pointer. Any Throwable from
     * either, errors included, becomes null here, whereas on the type-9 path in newForFile an
     * exception from whichMP3Variant propagates to the caller.
     */
    static MusicFile recognizeFile(
                                   RandomAccessFile s,
                                   File f )
    {
        MusicFile ret = null;
        try {
            ret = AACFile.newForStream( s, f );
            if ( null != ret )
                return ret;

            ret = whichMP3Variant( s, f );
            if ( null == ret )
                return null;

            return ret;

        } catch ( Throwable t ) {
            return null;
        }
    }


    /**
     * Tries the parsers from most to least specific and returns the first non-null result, so a
     * file that the ID3v2 parser accepts is never offered to the ID3v1 one.
     */
    static MusicFile whichMP3Variant(
                                     RandomAccessFile s,
                                     File f )
    {
        MusicFile ret = null;

        ret = ID3v2File.newForStream( s, f );
        if ( null != ret ) {
            Monitor.print( Monitor.kDebugType_MusicFile, "id3v2 file: " + f.getPath() );
            return ret;
        }
        ret = ID3v1File.newForStream( s, f );
        if ( null != ret ) {
            Monitor.print( Monitor.kDebugType_MusicFile, "id3v1 file: " + f.getPath() );
            return ret;
        }
        ret = MP3File.newForStream( s, f );
        if ( null != ret ) {
            Monitor.print( Monitor.kDebugType_MusicFile, "mp3file file: " + f.getPath() );
            return ret;
        }
        return null;
    }

    //////////
    //
    // Playable Track stuff
    //
    //////////

    public boolean isPlaying()
    {
        if ( MediaPlayer.instance().mCurPlayingFile == null )
            return false;
        // Compares against track() of the player's current item, which unwraps it.
        // MusicFileProxy.isPlaying compares the item itself instead.
        return MediaPlayer.instance().mCurPlayingFile.track().equals( this );
    }

    public Bitmap icon()
    {
        // Playing takes precedence over queued, so a track that is both shows the
        // currently-playing icon.
        if ( isPlaying() )
            return MediaPlayer.instance().getBitmap( kBitmap_Icon_CurrentlyPlaying );
        else if ( MediaPlayer.instance().getCurrentPlaylist().trackIsQueued( this ) )
            return MediaPlayer.instance().getBitmap( kBitmap_Icon_Queued );
        else
            return MediaPlayer.instance().getBitmap( kBitmap_Icon_SongLevel );
    }

    public String title()
    {
        // An empty or missing title tag falls back to the file name; for example, an untitled
        // "song.mp3" lists as "song.mp3".
        if ( mTitle == null || mTitle.equals( "" ) )
            return mFile.getName();
        return makeNullStringEmpty( mTitle );
    }

    protected void setTitle( String value )
    {
        mTitle = value;
        // The sort key is recomputed on every set, which keeps mTitle and mSortTitle in step.
        // sortName calls length() on its argument, so the value must not be null.
        mSortTitle = sortName( mTitle );
    }

    String sortTitle()
    {
        if ( mSortTitle == null || mSortTitle.equals( "" ) )
            return ( mFile.getName() );
        return makeNullStringEmpty( mSortTitle );
    }

    /**
     * Raw tag value, "" when unset, without the file-name fallback that title() applies.
     */
    String tagTitle()
    {
        return makeNullStringEmpty( mTitle );
    }

    String trackInfoForProgressBar()
    {
        // The tests use the raw fields, so the "unknown" placeholders never appear here. With no
        // artist only the title is shown; with an artist but no album the artist-title format is
        // used; otherwise artist, title and album.
        if ( StringUtils.isEmpty( mArtist ) )
            return title();

        if ( StringUtils.isEmpty( mAlbum ) )
            return StringFormat.fromRsrc( kFormat_TrackInfoArtistTitle, mArtist, title() );

        return StringFormat.fromRsrc(
            kFormat_TrackInfoArtistTitleAlbum,
            mArtist,
            title(),
            mAlbum );
    }

    public String subtitle()
    {
        return artist();
    }

    public String artist()
    {
        // Null and "" both map to the placeholder, and sortArtist does the same, so every
        // artist-less track sorts under one key.
        if ( StringUtils.isEmpty( mArtist ) )
            return sUnknownArtist;

        return mArtist;
    }

    protected void setArtist( String value )
    {
        mArtist = value;
        mSortArtist = sortName( mArtist );
    }

    String sortArtist()
    {
        if ( StringUtils.isEmpty( mSortArtist ) )
            return sUnknownArtist;
        return mSortArtist;
    }

    public String album()
    {
        if ( StringUtils.isEmpty( mAlbum ) )
            return sUnknownAlbum;

        return mAlbum;
    }

    protected void setAlbum( String value )
    {
        mAlbum = value;
        mSortAlbum = sortName( value );
    }

    String sortAlbum()
    {
        if ( StringUtils.isEmpty( mSortAlbum ) )
            return sUnknownAlbum;
        return mSortAlbum;
    }

    public String year()
    {
        // Gives a subclass the chance to read tags lazily before returning. In this class only
        // year and comment call the hook, so the other getters see only values set during parsing.
        loadFromFileIfNecessary();
        return makeNullStringEmpty( mYear );
    }    

    protected void setYear( String value )
    {
        mYear = value;
    }

    public String comment()
    {
        loadFromFileIfNecessary();
        return makeNullStringEmpty( mComment );
    }

    protected void setComment( String value )
    {
        mComment = value;
    }

    public int trackNumber()
    {
        // -1 when no track tag was set or the tag did not parse.
        return mTrackNumber;
    }
    
    public String grouping()
    {
        return makeNullStringEmpty( mGrouping );
    }
    
    protected void setGrouping( String value )
    {
        mGrouping = value;
    }

    public String composer()
    {
        return makeNullStringEmpty( mComposer );
    }
    
    protected void setComposer( String value )
    {
        mComposer = value;
    }

    public int trackCount()
    {
        return mTrackCount;
    }
    
    protected void setTrack( String value )
    {
        mTrack = value;
        // Both values are reset to -1 first, so a bad or empty tag leaves no old numbers behind.
        mTrackNumber = -1;
        mTrackCount = -1;

        // parse "number" or "number/count"
        if ( null != mTrack && mTrack.length() > 0 ) {
            // "5/12" gives number 5 and count 12, and "5" gives 5 with count -1. For "5/x" the
            // number is already 5 when parsing the count fails, so the result is 5 with count -1.
            int i = mTrack.indexOf( "/" );
            try {
                if ( i >= 0 ) {
                    mTrackNumber = Integer.parseInt( mTrack.substring( 0, i ) );
                    mTrackCount = Integer.parseInt( mTrack.substring( i+1 ) );
                } else {
                    mTrackNumber = Integer.parseInt( mTrack );
                }

            } catch ( NumberFormatException e ) {
                // Parse failures are only logged; the fields keep whatever was parsed before the
                // failure.
                Monitor.print( "MusicFile parse error track '" + mTrack + '\'' );
            } catch ( ArrayIndexOutOfBoundsException e ) {
                Monitor.print( "MusicFile parse error track '" + mTrack + '\'' );
            }
        }
    }
    
    public String genre()
    {
        // Unlike artist and album, the genre placeholder is fetched from resources on every call.
        if ( mGenre == null || mGenre.length() == 0 )
            return MediaPlayer.instance().getString( STRING_GENRE_UNKNOWN );
        return mGenre;
    }

    protected void setGenre( String value )
    {
        mGenre = value;
    }

    public int lengthInMsec()
    {
        return mLengthMsec;
    }
    
    protected void setLengthMsec( int lenMsecs )
    {
        mLengthMsec = lenMsecs;
    }

    public boolean isCompilation()
    {
        return mIsCompilation;
    }

    protected void setIsCompilation( boolean isComp )
    {
        mIsCompilation = isComp;
    }
    
    public boolean hasAlbumArt()
    {
        return mHasAlbumArt;
    }

    void scanForArt()
    {
    }    

    public Bitmap albumArtAsBitmap()
    {
        return mAlbumArt;
    }

    void setAlbumArt( Bitmap b )
    {
        mAlbumArt = b;
    }
    

    //////////
    //
    //  file stuff
    //
    //////////

    public boolean hasMedia()
    {
        return mFile != null;
    }


    File file()
    {
        return mFile;
    }

    protected void setFile( File f )
    {
        mFile = f;
    }
    

    //////////
    //
    // "CanBePlayed" stuff
    //
    //////////


    public boolean canBePlayed()
    {
        // A track needs both the flag and a file, so clearing mFile stops playback even while the
        // flag is still set.
        return mCanBePlayed && hasMedia();
    }

    void setCanBePlayed( boolean set )
    {
        mCanBePlayed = set;
    }
    
    void setCodecType( int code )
    {
        mCodecTypeCode = code;
    }

    int codecType()
    {
        return mCodecTypeCode;
    }

    //////////
    //
    //  Internal stuff
    //
    //////////

    protected abstract void loadFromFile() throws Exception;


    private final String makeNullStringEmpty( String possiblyNull )
    {
        if ( null == possiblyNull )
            return "";
        return possiblyNull;
    }
    

    //! strips a leading ignore word, e.g. "The Bends" -> "Bends"
    static String sortName (
        String name )
    {
        // Only the first matching word is stripped, in the order of MediaPlayer.sSortIgnoreWords,
        // and matching is case-sensitive. The name must be longer than the word and have
        // whitespace right after it. If "The" is in the list, "The Bends" gives l2 = 3 and
        // charAt(3) = ' ', but "Theory" and a bare "The" are returned unchanged.
        int l1 = name.length();
        for ( int i=0; i < MediaPlayer.sSortIgnoreWords.length; ++i ) {
            int l2 = MediaPlayer.sSortIgnoreWords[ i ].length();
            if ( l1 > l2 &&
                 name.startsWith( MediaPlayer.sSortIgnoreWords[ i ] ) &&
                 Character.isWhitespace( name.charAt( l2 ) ) ) {
                // Skips exactly one whitespace character after the word, so a second space stays
                // at the front.
                return name.substring( l2+1 );
            }
        }
        return name;
    }
    

    /**
     * hook for subclasses to load tag data lazily; does nothing by default.
     */
    protected void loadFromFileIfNecessary()
    {
    }


    final boolean delete()
    {
        if ( null == mFile )
            return false;
        // Removes the file from storage and returns File.delete's result. mFile and the tag fields
        // are left as they were.
        return mFile.delete();
    }
    
    static int bigEndianInt(
        byte[] buffer,
        int offset )
    {
        // Joins four bytes with the most significant first. Masking each byte with 0xff stops sign
        // extension, so bytes 00 00 01 FF give 511. offset + 3 must lie inside the buffer.
        return ( ( ( buffer[ offset + 0 ]&0xff ) << 24 ) |
                 ( ( buffer[ offset + 1 ]&0xff ) << 16 ) |
                 ( ( buffer[ offset + 2 ]&0xff ) << 8 ) |
                 ( buffer[ offset + 3 ]&0xff ) );
    }

    
    private final void init()
    {
        // -1 marks length, index offset, track number and track count as not known.
        mLengthMsec = -1;
        mIndexFileOffset = -1;
        mCanBePlayed = true;
        mCodecTypeCode = 0;
        mTrackNumber = -1;
        mTrackCount = -1;
    }

    protected MusicFile()
    {
        init();
    }

}
