/*
 * A track with no file or tags: it can never be played, and its subtitle is the
 * missing-playlist-track resource string.
 */
package apps.mediaplayer;

public class MusicFileStub extends MusicFile
{
    public MusicFileStub()
    {
    }


    public boolean canBePlayed()
    {
        return false;
    }


    public String subtitle()
    {
        return MediaPlayer.instance().getString( Resources.kString_MissingPlaylistTrack );
    }
    

    //////////
    //
    //  overridden
    //
    //////////


    protected void loadFromFile() throws Exception
    {
    }
}
