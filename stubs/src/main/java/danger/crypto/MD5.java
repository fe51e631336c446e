// Stand-in for the host platform: the MD5 digest (java.security's).
package danger.crypto;

public class MD5 {
    private final java.security.MessageDigest mDigest;

    public MD5() {
        try {
            mDigest = java.security.MessageDigest.getInstance("MD5");
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void update(byte[] b) {
        mDigest.update(b);
    }

    public byte[] digest() {
        return mDigest.digest();
    }
}
