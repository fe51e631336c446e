/*
 * Stands in as a track for one MusicFile, forwarding every query to it. When the wrapped file is
 * null, text getters return "", track number and count return -1, length returns 0, the boolean
 * checks return false and the album art is null. Playing state compares this wrapper itself with
 * the player's current item, and flatten hands the wrapped file, not the wrapper, to a collection.
 */
package apps.mediaplayer;

import danger.ui.Bitmap;

import java.util.Collection;

class MusicFileProxy extends PlayableTrack
{

    // the file we represent
    private MusicFile mTrack;

    MusicFile track()
    {
        return mTrack;
    }

    void flatten( Collection dest )
    {
        // Adds nothing when no file is wrapped, so a flattened list may be shorter than the number
        // of proxies.
        if ( null != mTrack )
            dest.add( mTrack );
    }    


    //////////
    //
    //  Ui stuff
    //
    //////////


    public boolean isPlaying()
    {
        if ( MediaPlayer.instance().mCurPlayingFile == null )
            return false;
        // Compares the current item with this proxy itself, not with the wrapped file as
        // MusicFile.isPlaying does.
        return MediaPlayer.instance().mCurPlayingFile.equals( this );
    }
    
    public Bitmap icon()
    {
        // There is no queued icon here, unlike MusicFile.icon; only the playing and plain song
        // icons are used.
        if ( isPlaying() )
            return MediaPlayer.instance().getBitmap( Resources.kBitmap_Icon_CurrentlyPlaying );
        else
            return MediaPlayer.instance().getBitmap( Resources.kBitmap_Icon_SongLevel );
    }

    public String title()
    {
        if ( null != mTrack )
            return mTrack.title();
        return "";
    }

    public String subtitle()
    {
        if ( null != mTrack )
            return mTrack.subtitle();
        return "";
    }

    public String artist()
    {
        if ( null != mTrack )
            return mTrack.artist();
        return "";
    }

    public String album()
    {
        if ( null != mTrack )
            return mTrack.album();
        return "";
    }

    public String year()
    {
        if ( null != mTrack )
            return mTrack.year();
        return "";
    }

    public String comment()
    {
        if ( null != mTrack )
            return mTrack.comment();
        return "";
    }

    public String composer()
    {
        if ( null != mTrack )
            return mTrack.composer();
        return "";
    }

    public String genre()
    {
        if ( null != mTrack )
            return mTrack.genre();
        return "";
    }

    public String grouping()
    {
        if ( null != mTrack )
            return mTrack.grouping();
        return "";
    }


    public int trackNumber()
    {
        if ( null != mTrack )
            return mTrack.trackNumber();
        // -1 matches the value MusicFile uses for an unknown track number or count.
        return -1;
    }

    public int trackCount()
    {
        if ( null != mTrack )
            return mTrack.trackCount();
        return -1;
    }

    public int lengthInMsec()
    {
        if ( null != mTrack )
            return mTrack.lengthInMsec();
        // Returns 0 here, whereas a MusicFile whose length was never set reports -1.
        return 0;
    }

    public boolean isCompilation()
    {
        if ( null != mTrack )
            return mTrack.isCompilation();
        return false;
    }

    public boolean hasAlbumArt()
    {
        if ( null != mTrack )
            return mTrack.hasAlbumArt();
        return false;
    }

    public Bitmap albumArtAsBitmap()
    {
        if ( null != mTrack )
            return mTrack.albumArtAsBitmap();
        return null;
    }


    public boolean hasMedia()
    {
        if ( null != mTrack )
            return mTrack.hasMedia();
        return false;
    }


    public boolean canBePlayed()
    {
        if ( null != mTrack )
            return mTrack.canBePlayed();
        return false;
    }


    //////////
    //
    //  construction
    //
    //////////


    public MusicFileProxy( MusicFile t )
    {
        // t may be null; every getter then returns its default value.
        mTrack = t;
    }


}
