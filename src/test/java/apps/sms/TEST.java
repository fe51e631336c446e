/*
 * Builds one JUnit suite that runs the PDU decoding, PDU encoding and worker-thread test classes
 * in that order. Each class is resolved by name through loadClass and cached in a static field, so
 * later constructions skip the lookup.
 */
package apps.sms;

import junit.framework.TestSuite;

public class TEST extends TestSuite {
    public TEST() {
        if (TEST.classDecodePDU == null) {
            TEST.classDecodePDU = loadClass("[Lapps.sms.TEST_DecodePDU;", false);
        }
        this.addTestSuite(TEST.classDecodePDU);
        if (TEST.classEncodePDU == null) {
            TEST.classEncodePDU = loadClass("[Lapps.sms.TEST_EncodePDU;", false);
        }
        this.addTestSuite(TEST.classEncodePDU);
        if (TEST.classWorkerThread == null) {
            TEST.classWorkerThread = loadClass("[Lapps.sms.TEST_SMSWorkerThread;", false);
        }
        this.addTestSuite(TEST.classWorkerThread);
    }
    
    /**
     * Class.forName on an array descriptor such as "[Lapps.sms.TEST_DecodePDU;" yields the array
     * class, and with b false its element class is returned. A missing class becomes a
     * NoClassDefFoundError carrying the lookup message.
     */
    static Class loadClass(final String name, final boolean b) {
        try {
            final Class<?> forName = Class.forName(name);
            return (b ? forName : forName.getComponentType());
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    static Class classDecodePDU;
    static Class classEncodePDU;
    static Class classWorkerThread;
}
