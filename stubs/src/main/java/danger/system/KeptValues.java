// Stand-in for the host platform: a named set of values kept in a file under the device folder
// (system property danger.root, default target/device), so a restart of the host finds them
// again. Preferences and Settings keep theirs here.
package danger.system;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class KeptValues {
    private final File mFile;
    private final Properties mValues = new Properties();

    public KeptValues(String name) {
        mFile = new File(root(), name + ".properties");
        if (mFile.exists()) {
            try (FileInputStream in = new FileInputStream(mFile)) {
                mValues.load(in);
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The device folder, made when missing. */
    public static File root() {
        File root = new File(System.getProperty("danger.root", "target/device"));
        root.mkdirs();
        return root;
    }

    public synchronized String get(String key) {
        return mValues.getProperty(key);
    }

    public synchronized void put(String key, String value) {
        if (value == null) {
            mValues.remove(key);
        } else {
            mValues.setProperty(key, value);
        }
        try (FileOutputStream out = new FileOutputStream(mFile)) {
            mValues.store(out, null);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The keys that hold a value, in order. */
    public synchronized java.util.Set names() {
        return new java.util.TreeSet(mValues.stringPropertyNames());
    }

    public int getInt(String key, int dflt) {
        String s = get(key);
        return s == null ? dflt : Integer.parseInt(s);
    }

    public boolean getBoolean(String key, boolean dflt) {
        String s = get(key);
        return s == null ? dflt : Boolean.parseBoolean(s);
    }

    public byte[] getBytes(String key) {
        String s = get(key);
        return s == null ? null : java.util.Base64.getDecoder().decode(s);
    }

    public void putBytes(String key, byte[] value) {
        put(key, value == null ? null : java.util.Base64.getEncoder().encodeToString(value));
    }
}
