package apps.mediaplayer;

import danger.app.Application;
import danger.app.Bundle;

import java.io.File;
import java.io.FileOutputStream;

import junit.framework.TestCase;

/**
 * Checks the fields read from ID3v1.0 and ID3v1.1 tags at the end of a file opened with type 9.
 */
public class TEST_ID3v1 extends TestCase
{
    protected void setUp() throws Exception
    {
        Bundle b = Bundle.findByClassName("apps.mediaplayer.MediaPlayer");
        if( !b.isRunning() )
        {
            Application.launchApp(b);
            
            while (!MediaPlayer.sDebugStartupComplete) {
                try { Thread.sleep(100); } catch (InterruptedException e) {}
            }
        }
    }

    /** Two MPEG-1 Layer III frames of silence, then a 128-byte tag with the fields given. */
    static File fileWithTag( String name, String title, String year, byte[] comment, int genre ) throws Exception
    {
        byte[] data = new byte[2 * 417 + 128];
        for( int i = 0; i < 2; i++ ) {
            data[i * 417] = (byte) 0xff; data[i * 417 + 1] = (byte) 0xfb; data[i * 417 + 2] = (byte) 0x90;
        }
        int t = 2 * 417;
        System.arraycopy( "TAG".getBytes( "iso-8859-1" ), 0, data, t, 3 );
        System.arraycopy( title.getBytes( "iso-8859-1" ), 0, data, t + 3, title.length() );
        System.arraycopy( "Artist".getBytes( "iso-8859-1" ), 0, data, t + 33, 6 );
        System.arraycopy( "Album".getBytes( "iso-8859-1" ), 0, data, t + 63, 5 );
        System.arraycopy( year.getBytes( "iso-8859-1" ), 0, data, t + 93, year.length() );
        System.arraycopy( comment, 0, data, t + 97, comment.length );
        data[t + 127] = (byte) genre;
        File f = File.createTempFile( name, ".mp3" );
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream( f );
        out.write( data );
        out.close();
        return f;
    }

    public void testVersion11()
    {
        // v1.1: a zero at byte 125 makes byte 126 the track number; genre 17 is "Rock".
        byte[] comment = new byte[30];
        System.arraycopy( "Live".getBytes(), 0, comment, 0, 4 );
        comment[29] = 7;
        MusicFile f = null;
        try { f = MusicFile.newForFile( fileWithTag( "v11", "Caf\u00e9 Noir", "1987", comment, 17 ), 9 ); } catch( Exception e ) { fail( e.toString() ); }
        assertTrue( f instanceof ID3v1File );
        // Bytes that are not UTF-8 are read as ISO-8859-1.
        assertEquals( "Caf\u00e9 Noir", f.title() );
        assertEquals( "Artist", f.artist() );
        assertEquals( "Album", f.album() );
        assertEquals( "1987", f.year() );
        assertEquals( "Live", f.comment() );
        assertEquals( 7, f.trackNumber() );
        assertEquals( "Rock", f.genre() );
    }

    public void testVersion10()
    {
        // v1.0: the comment runs over bytes 125 and 126; a year that is not four digits is
        // dropped; genre 255 is past the list and reads as the undefined genre.
        byte[] comment = "A comment that fills 30 chars".getBytes();
        MusicFile f = null;
        try { f = MusicFile.newForFile( fileWithTag( "v10", "Song", "87", comment, 255 ), 9 ); } catch( Exception e ) { fail( e.toString() ); }
        assertEquals( "A comment that fills 30 chars", f.comment() );
        assertEquals( -1, f.trackNumber() );
        assertEquals( "", f.year() );
        assertEquals( MediaPlayer.sMe.getString( 2 ), f.genre() );
    }
}
