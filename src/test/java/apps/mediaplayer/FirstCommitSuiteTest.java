package apps.mediaplayer;

import static org.junit.Assert.assertTrue;

import junit.framework.TestResult;

import org.junit.Test;

/**
 * Runs the first commit's suite TEST (ID3v1, ID3v2, MP3 and path tests) as JUnit 4 sees no way
 * to run a TestSuite subclass that has no suite() method. It runs from the folder its data's
 * relative paths (../apps/mediaplayer/tests-*) start at; see the pom's surefire executions.
 */
public class FirstCommitSuiteTest {
    @Test(timeout = 60000)
    public void suitePasses() {
        TestResult result = junit.textui.TestRunner.run(new TEST());
        assertTrue(result.failureCount() + " failures, " + result.errorCount() + " errors", result.wasSuccessful());
    }
}
