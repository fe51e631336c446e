package apps.sms;

import static org.junit.Assert.assertTrue;

import junit.framework.TestResult;

import org.junit.Test;

/**
 * Runs the first commit's suite TEST (PDU decoding and encoding, the worker thread) as JUnit 4
 * sees no way to run a TestSuite subclass that has no suite() method.
 */
public class FirstCommitSuiteTest
{
    @Test(timeout = 120000)
    public void suitePasses()
    {
        TestResult result = junit.textui.TestRunner.run(new TEST());
        assertTrue(result.failureCount() + " failures, " + result.errorCount() + " errors", result.wasSuccessful());
    }
}
