// Stand-in for the host platform: the Adler-32 checksum (java.util.zip's).
package danger.util;

public class Adler32 {
    private final java.util.zip.Adler32 mSum = new java.util.zip.Adler32();

    public void update(byte[] b) {
        mSum.update(b);
    }

    public int getValue() {
        return (int) mSum.getValue();
    }
}
