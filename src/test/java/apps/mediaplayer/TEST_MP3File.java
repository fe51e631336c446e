/*
 * Checks which sample files MusicFile.newForFile accepts when given argument 9: the two .wav files
 * must yield null, and every .mp3 sample must yield a MusicFile. Only null or non-null is checked;
 * no field of a parsed file is read. setUp first launches the MediaPlayer application if it is not
 * running and waits for it to finish starting.
 */
package apps.mediaplayer;

import danger.app.Application;
import danger.app.Bundle;

import junit.framework.TestCase;

public class TEST_MP3File extends TestCase
{
    static final String sBasePath = "../apps/mediaplayer/tests-mp3/";
    
    protected void setUp() throws Exception
    {
        Bundle b = Bundle.findByClassName("apps.mediaplayer.MediaPlayer");
        if( !b.isRunning() )
        {
            Application.launchApp(b);
            
            // Polls every 100 ms, ignoring interrupts, until MediaPlayer.sDebugStartupComplete is
            // set.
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
        
        f = MusicFile.newForFile( sBasePath+"silence-16k.wav", 9 );
        // Here the assertion is inverted: a null result is the expected outcome for a .wav file.
        test = false; if( f == null ) test = true; assertTrue( test );
        
        f = MusicFile.newForFile( sBasePath+"silence-48k.wav", 9 );
        test = false; if( f == null ) test = true; assertTrue( test );
        
        // Each .mp3 sample from here on must produce a non-null MusicFile, and the test stops at
        // the first one that does not.
        f = MusicFile.newForFile( sBasePath+"silence-128.mp3", 9 );
        test = false; if( f != null ) test = true; assertTrue( test );
        
        f = MusicFile.newForFile( sBasePath+"silence-128-copyright.mp3", 9 );
        test = false; if( f != null ) test = true; assertTrue( test );
        
        f = MusicFile.newForFile( sBasePath+"silence-128-mono.mp3", 9 );
        test = false; if( f != null ) test = true; assertTrue( test );
        
        f = MusicFile.newForFile( sBasePath+"silence-128-noinfo.mp3", 9 );
        test = false; if( f != null ) test = true; assertTrue( test );
        
        f = MusicFile.newForFile( sBasePath+"silence-16k.mp3", 9 );
        test = false; if( f != null ) test = true; assertTrue( test );
        
        f = MusicFile.newForFile( sBasePath+"silence-48k.mp3", 9 );
        test = false; if( f != null ) test = true; assertTrue( test );
        
        f = MusicFile.newForFile( sBasePath+"silence-640-free.mp3", 9 );
        test = false; if( f != null ) test = true; assertTrue( test );
        
        f = MusicFile.newForFile( sBasePath+"silence-vbr-192.mp3", 9 );
        test = false; if( f != null ) test = true; assertTrue( test );
    }
}
