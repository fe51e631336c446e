// Stand-in for the host platform: an app's named settings database of int values, kept under the
// device folder (danger.root) so a restart finds it. Reading a key that was never set throws
// SettingsDBException. Auto-sync does not exist here.
package danger.app;

import danger.system.KeptValues;

import java.io.File;

public class SettingsDB {
    private final KeptValues mValues;

    public SettingsDB(String name, boolean autoSync) {
        mValues = new KeptValues(fileName(name));
    }

    private static String fileName(String name) {
        return "settingsdb-" + name.replaceAll("[^A-Za-z0-9_.-]", "_");
    }

    /** Whether a settings database of that name exists. */
    public static boolean findDB(String name) {
        return new File(KeptValues.root(), fileName(name) + ".properties").exists();
    }

    public void setAutoSyncNotifyee(Listener listener) {
    }

    public void setIntValue(String key, int value) {
        setIntValue(key, value, false);
    }

    public void setIntValue(String key, int value, boolean sync) {
        mValues.put(key, Integer.toString(value));
    }

    public int getIntValue(String key) throws SettingsDBException {
        String s = mValues.get(key);
        if (s == null) {
            throw new SettingsDBException(key);
        }
        return Integer.parseInt(s);
    }
}
