// Stand-in for the host platform: a network operator found by a scan. mMode is 1 available,
// 2 current, 3 forbidden.
package danger.system.phone;

public class GSMOperatorRecord {
    public String mAlphaLong;
    public String mNumeric;
    public int mMode;

    public GSMOperatorRecord(String alphaLong, String numeric, int mode) {
        mAlphaLong = alphaLong;
        mNumeric = numeric;
        mMode = mode;
    }
}
