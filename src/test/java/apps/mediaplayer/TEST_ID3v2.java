/*
 * Parses sample MP3 files through MusicFile.newForFile with argument 9 and checks the album,
 * title, artist, track, genre, year, comment and tag version that each resulting ID3v2File
 * reports. setUp first makes sure the MediaPlayer application is running, because the test reads a
 * string from MediaPlayer.sMe. The files are opened in turn, and their fields are compared with
 * fixed expected values.
 */
package apps.mediaplayer;

import danger.app.Application;
import danger.app.Bundle;
import danger.util.DEBUG;

import junit.framework.TestCase;

public class TEST_ID3v2 extends TestCase
{
    static final String sBasePath = "../apps/mediaplayer/tests-id3v2/";
    
    protected void setUp() throws Exception
    {
        Bundle b = Bundle.findByClassName("apps.mediaplayer.MediaPlayer");
        if( !b.isRunning() )
        {
            Application.launchApp(b);
            
            // Waits in 100 ms steps until the launched app sets sDebugStartupComplete, so sMe is
            // ready before testOne uses it.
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
        String genreUndefined;
        ID3v2File id3f;
        
        // Read from the running app's string 2 instead of a literal, so the genre checks against
        // it follow the app's resources.
        genreUndefined = MediaPlayer.sMe.getString(2);
        
        // Logs each file name before parsing it, so a failed assertion can be matched to the file
        // being checked.
        DEBUG.p( "walkabouts-satistied_mind.mp3" );
        // The cast also requires newForFile to return an ID3v2File. Any other MusicFile type fails
        // with ClassCastException, and a null result fails at the first accessor.
        id3f = (ID3v2File)MusicFile.newForFile( sBasePath+"walkabouts-satistied_mind.mp3", 9 );
        assertTrue( id3f.album().equals( "Satisfied Mind" ) );
        assertTrue( id3f.title().equals( "Satisfied Mind" ) );
        assertTrue( id3f.artist().equals( "Walkabouts, The" ) );
        boolean a = false;
        if( id3f.trackNumber() == 1 ) a = true; assertTrue( a );
        a = false;
        // For this file the expected track count is -1, while the third file must report 2.
        if( id3f.trackCount() == -1 ) a = true; assertTrue( a );
        assertTrue( id3f.genre().equals( "folk" ) );
        // Year and comment must be empty strings, not null, because equals is called on the
        // returned values.
        assertTrue( id3f.year().equals( "" ) );
        assertTrue( id3f.comment().equals( "" ) );
        a = false;
        // The tag version is read straight from the mMajorVersion and mMinorVersion fields: 3.0
        // here and for the next file, 2.0 for the third.
        if( id3f.mMajorVersion == 3 ) a = true; assertTrue( a );
        a = false;
        if( id3f.mMinorVersion == 0 ) a = true; assertTrue( a );
        
        DEBUG.p( "01 obession number 1.mp3" );
        id3f = (ID3v2File)MusicFile.newForFile( sBasePath+"01 obession number 1.mp3", 9 );
        assertTrue( id3f.album().equals( "Striving For The Lazy Perfection" ) );
        assertTrue( id3f.title().equals( "Obession Number 1" ) );
        assertTrue( id3f.artist().equals( "The Orchids" ) );
        boolean b = false;
        if( id3f.trackNumber() == 1 ) b = true; assertTrue( b );
        b = false;
        if( id3f.trackCount() == -1 ) b = true; assertTrue( b );
        assertTrue( id3f.genre().equals( genreUndefined ) );
        assertTrue( id3f.year().equals( "1994" ) );
        b = false;
        if( id3f.mMajorVersion == 3 ) b = true; assertTrue( b );
        b = false;
        if( id3f.mMinorVersion == 0 ) b = true; assertTrue( b );
        
        DEBUG.p( "01-Frostys Drunk Again.mp3" );
        id3f = (ID3v2File)MusicFile.newForFile( sBasePath+"01-Frostys Drunk Again.mp3", 9 );
        assertTrue( id3f.album().equals( "A Year In the Life of the Ice Weasels: December" ) );
        assertTrue( id3f.title().equals( "Frosty's Drunk Again" ) );
        assertTrue( id3f.artist().equals( "Ice Weasels" ) );
        boolean c = false;
        if( id3f.trackNumber() == 1 ) c = true; assertTrue( c );
        c = false;
        if( id3f.trackCount() == 2 ) c = true; assertTrue( c );
        assertTrue( id3f.genre().equals( genreUndefined ) );
        assertTrue( id3f.year().equals( "2004" ) );
        c = false;
        if( id3f.mMajorVersion == 2 ) c = true; assertTrue( c );
        c = false;
        if( id3f.mMinorVersion == 0 ) c = true; assertTrue( c );
        
        DEBUG.p( "01.Venus.mp3" );
        id3f = (ID3v2File)MusicFile.newForFile( sBasePath+"01.Venus.mp3", 9 );
        assertTrue( id3f.album().equals( "Talkie Walkie" ) );
        assertTrue( id3f.title().equals( "Venus" ) );
        assertTrue( id3f.artist().equals( "Air" ) );
        assertTrue( id3f.year().equals( "2004" ) );
        boolean d = false;
        if( id3f.trackNumber() == 1 ) d = true; assertTrue( d );
        // From here on, assertEquals replaces the boolean flag pattern for the same kind of
        // comparison.
        assertEquals( id3f.genre(), "Pop" );
        
        id3f = (ID3v2File)MusicFile.newForFile( sBasePath+"Elf Power_A Dream In Sound_01_Will My Feet Still Carry Me Home.mp3", 9 );
        assertEquals( id3f.album(), "A Dream In Sound" );
        assertEquals( id3f.title(), "Will My Feet Still Carry Me Home" );
        assertEquals( id3f.artist(), "Elf Power" );
        assertEquals( id3f.year(), "1999" );
        assertEquals( id3f.trackNumber(), 1 );
        assertEquals( id3f.genre(), "Alternative" );

        // The last two files check only the genre: one must equal genreUndefined, the other the
        // literal Other.
        id3f = (ID3v2File)MusicFile.newForFile( sBasePath+"Alaska_-_Jonathan_Hides__Rough_Mix_.mp3", 9 );
        assertEquals( id3f.genre(), genreUndefined );

        id3f = (ID3v2File)MusicFile.newForFile( sBasePath+"Tone_Loc_-_Funky_Cold_Medina.mp3", 9 );
        assertEquals( id3f.genre(), "Other" );
    }
}
