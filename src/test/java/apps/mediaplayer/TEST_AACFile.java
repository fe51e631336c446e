/*
 * Checks that MusicFile.newForFile, given argument 13, parses a set of .m4a sample files and
 * reports their expected length, tags and compilation flag. setUp launches the MediaPlayer
 * application if its bundle is not running and waits for it, so testOne runs against a started
 * app.
 */
package apps.mediaplayer;

import danger.app.Application;
import danger.app.Bundle;

import junit.framework.TestCase;

public class TEST_AACFile extends TestCase
{
    /**
     * Resolved against the working directory of the test run.
     */
    static final String sBasePath = "../apps/mediaplayer/tests-aac/";
    
    protected void setUp() throws Exception
    {
        Bundle b = Bundle.findByClassName("apps.mediaplayer.MediaPlayer");
        if( !b.isRunning() )
        {
            Application.launchApp(b);
            
            // Polls every 100 ms until the app sets sDebugStartupComplete; an interrupt just
            // starts the next sleep.
            while (!MediaPlayer.sDebugStartupComplete) {
                try { Thread.sleep(100); } catch (InterruptedException e) {}
            }
        }
    }
    
    protected void tearDown() throws Exception
    {
    }
    
    public void testOne()
    {
        MusicFile f;
        boolean test;
        
        f = MusicFile.newForFile( sBasePath+"silence-128.m4a", 13 );
        // Asserting non-null first makes a failed parse fail the test before the following calls
        // would throw on f.
        test = false; if( f != null ) test = true; assertTrue( test );
        assertEquals( 1023, f.lengthInMsec() );
        assertFalse( f.isCompilation() );
        
        f = MusicFile.newForFile( sBasePath+"silence-16k.m4a", 13 );
        test = false; if( f != null ) test = true; assertTrue( test );
        assertEquals( 1064, f.lengthInMsec() );
        assertEquals( "Ambient", f.genre() );
        assertFalse( f.isCompilation() );
        
        f = MusicFile.newForFile( sBasePath+"silence-48k.m4a", 13 );
        test = false; if( f != null ) test = true; assertTrue( test );
        assertEquals( 1021, f.lengthInMsec() );
        assertEquals( "Hard Rock", f.genre() );
        assertFalse( f.isCompilation() );
        
        // Only silence-vbr-100 is checked for every text and track field, including track 1 of 5.
        f = MusicFile.newForFile( sBasePath+"silence-vbr-100.m4a", 13 );
        test = false; if( f != null ) test = true; assertTrue( test );
        assertEquals( 1023, f.lengthInMsec() );
        assertEquals( "Artist", f.artist() );
        assertEquals( "Writer", f.composer() );
        assertEquals( "Title", f.title() );
        assertEquals( "Album", f.album() );
        assertEquals( 1, f.trackNumber() );
        assertEquals( 5, f.trackCount() );
        assertEquals( "1999", f.year() );
        assertEquals( "Custom Genre", f.genre() );
        assertEquals( "This is a comment", f.comment() );
        assertFalse( f.isCompilation() );
        
        f = MusicFile.newForFile( sBasePath+"silence-vbr-200.m4a", 13 );
        test = false; if( f != null ) test = true; assertTrue( test );
        assertEquals( 1023, f.lengthInMsec() );
        assertEquals( "Blues", f.genre() );
        // Only the last sample is expected to be flagged as a compilation, and it carries a
        // matching comment.
        assertTrue( f.isCompilation() );
        assertEquals( "Part of a Compilation", f.comment() );
    }
}
