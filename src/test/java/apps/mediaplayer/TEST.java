/*
 * Collects four test classes into one JUnit suite. Each class is loaded by name the first time a
 * suite is built and cached in a static field for later constructions.
 */
package apps.mediaplayer;

import junit.framework.TestSuite;

public class TEST extends TestSuite
{
    static Class classTestId3v1;
    static Class classTestId3v2;
    static Class classTestMP3File;
    static Class classTestPathnames;

    // loads the named class; unless keepArray is set, an array class name
    // yields its element class
    static Class loadClass( String name, boolean keepArray )
    {
        try
        {
            Class cls = Class.forName( name );
            if( !keepArray )
                cls = cls.getComponentType();
            return cls;
        }
        catch( ClassNotFoundException exc )
        {
            // A missing class surfaces as NoClassDefFoundError, an Error, so suite construction
            // fails instead of skipping that test class.
            throw new NoClassDefFoundError( exc.getMessage() );
        }
    }
    
    public TEST()
    {
        Class cls;
        cls = classTestId3v1;
        if( cls == null )
        {
            // Because the name is an array type and keepArray is false, loadClass returns the
            // component type, TEST_ID3v1 itself.
            cls = loadClass( "[Lapps.mediaplayer.TEST_ID3v1;", false );
            classTestId3v1 = cls;
        }
        addTestSuite( cls );
        cls = classTestId3v2;
        if( cls == null )
        {
            cls = loadClass( "[Lapps.mediaplayer.TEST_ID3v2;", false );
            classTestId3v2 = cls;
        }
        addTestSuite( cls );
        cls = classTestMP3File;
        if( cls == null )
        {
            cls = loadClass( "[Lapps.mediaplayer.TEST_MP3File;", false );
            classTestMP3File = cls;
        }
        addTestSuite( cls );
        cls = classTestPathnames;
        if( cls == null )
        {
            cls = loadClass( "[Lapps.mediaplayer.TEST_Pathnames;", false );
            classTestPathnames = cls;
        }
        addTestSuite( cls );
    }
}
