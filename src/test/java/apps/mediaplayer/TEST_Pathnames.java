/*
 * Checks the Pathnames helpers against fixed paths: separator detection, basename and dirname for
 * Unix and backslash paths, normalization of "." and "..", and join with an empty first piece. The
 * sample paths are built in the constructor, because setUp does nothing.
 */
package apps.mediaplayer;

import junit.framework.TestCase;

/**
 * Unit Test for class Pathnames
 */
public class TEST_Pathnames extends TestCase
{
    /*** Instance Variables ***************************************************/
    
    String[] testPaths;
    
    /*** Tests ****************************************************************/
    
    protected void setUp() throws Exception
    {
        // nothing
    }

    protected void tearDown() throws Exception
    {
        // nothing
    }

    /**
     * Test detection of path separators.
     */
    public void testASeparatorDetection()
    {
        // A path with no backslash and a path with both "/" and "\ " both count as "/", so the
        // escaped space does not make it a backslash path.
        assertTrue("/".equals(Pathnames.detectSeparator(testPaths[0])));
        assertTrue("\\".equals(Pathnames.detectSeparator(testPaths[1])));
        assertTrue("/".equals(Pathnames.detectSeparator(testPaths[2])));
    }

    /**
     * Test basename and dirname extraction with Unix paths.
     */
    public void testBUnixPathnames()
    {
        assertTrue(Pathnames.basename(testPaths[0]).equals("path"));
        assertTrue(Pathnames.dirname(testPaths[0]).equals("/this/is/a/unix"));
        assertTrue(Pathnames.basename(testPaths[2]).equals("unix"));
        // The backslash before the space stays in the directory part and is not treated as a
        // separator.
        assertTrue(Pathnames.dirname(testPaths[2]).equals("path/with/escaped\\ spaces/but"));
        assertTrue(Pathnames.basename(testPaths[3]).equals("shorter"));
        // dirname keeps ".." as it is and does no normalizing.
        assertTrue(Pathnames.dirname(testPaths[3]).equals("normalized/../this/path/is"));
    }

    /**
     * Test basename and dirname extraction with Windoze paths.
     */
    public void testCWindowsPathnames()
    {
        assertTrue(Pathnames.basename(testPaths[1]).equals("path"));
        assertTrue(Pathnames.dirname(testPaths[1]).equals("this\\is\\a\\windoze"));
    }

    /**
     * Test basic normalization.
     */
    public void testDNormalization()
    {
        assertTrue(Pathnames.normalize(testPaths[3]).equals("this/path/is/shorter"));
        // A backslash path comes out with "/" separators: "windows\.." cancels, and the rest is
        // joined with forward slashes.
        assertTrue(Pathnames.normalize(testPaths[4]).equals("normalized/this/path/is/shorter"));
        // Two ".." steps cancel both leading segments, so "a/b/../../c/d" becomes "c/d".
        assertTrue(Pathnames.normalize(testPaths[5]).equals("c/d"));
        // A leading ".." with nothing before it to cancel is kept.
        assertTrue(Pathnames.normalize(testPaths[6]).equals("../a/b/c"));
        // A path that cancels out completely becomes "." instead of an empty string.
        assertTrue(Pathnames.normalize(testPaths[7]).equals("."));
        // A rooted path that cancels out keeps its root.
        assertTrue(Pathnames.normalize("/a/..").equals("/"));
    }

    /**
     * An empty first piece adds nothing to a join.
     */
    public void testEJoinWithAnEmptyPiece()
    {
        assertTrue(Pathnames.join("", "b", "c").equals("b/c"));
    }
    
    private final void initialize()
    {
        // Indexes matter: each test picks its sample by position in this array.
        testPaths = new String[] {"/this/is/a/unix/path",
                                  "this\\is\\a\\windoze\\path",
                                  "path/with/escaped\\ spaces/but/unix",
                                  "normalized/../this/path/is/shorter",
                                  "normalized\\this\\windows\\..\\path\\is\\shorter",
                                  "a/b/../../c/d",
                                  "../a/b/c",
                                  "foo/.."};
    }

    /*** Constructor **********************************************************/

    public TEST_Pathnames()
    {
        initialize();
    }
}
