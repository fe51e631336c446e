// Stand-in for the host platform: the app shortcuts (a key that, with the jump button, brings an
// app to the front). It keeps the key of each app, kept under danger.root, and the defaults
// that restoreDefaults() puts back.
package danger.app;

import danger.system.KeptValues;

public class HotKeyManager {
    static final String[] kDefaults = {
        "c", "apps.contacts.Contacts", "e", "apps.email.Email", "i", "apps.im.IM",
        "p", "apps.telephone.Telephone", "s", "apps.sms.SMS",
    };
    private static KeptValues sKeys;

    private static synchronized KeptValues keys() {
        if (sKeys == null) {
            sKeys = new KeptValues("hotkeys");
            if (sKeys.get("set") == null) {
                restoreDefaults();
            }
        }
        return sKeys;
    }

    /** The app's key, or '\0' when it has none. */
    public static synchronized char hotKeyForApp(Bundle bundle) {
        String keys = getHotKeys();
        for (int i = 0; i < keys.length(); i++) {
            if (bundle.getClassName().equals(keys().get(keys.substring(i, i + 1)))) {
                return keys.charAt(i);
            }
        }
        return '\0';
    }

    /** Gives the app that key, taking it from the app that had it; '\0' takes the app's key away. */
    public static synchronized void assignHotKey(Bundle bundle, char key) {
        char old = hotKeyForApp(bundle);
        if (old != '\0') {
            keys().put(String.valueOf(old), null);
        }
        if (key != '\0') {
            keys().put(String.valueOf(Character.toLowerCase(key)), bundle.getClassName());
        }
    }

    /** The app a key brings up, or null. */
    public static synchronized Bundle appForHotKey(char key) {
        String name = keys().get(String.valueOf(Character.toLowerCase(key)));
        return name == null ? null : Bundle.findByClassName(name);
    }

    /** The keys that have an app, in order. */
    public static synchronized String getHotKeys() {
        StringBuilder sb = new StringBuilder();
        for (char c = '0'; c <= 'z'; c++) {
            if (keys().get(String.valueOf(c)) != null) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static synchronized void restoreDefaults() {
        if (sKeys == null) {
            sKeys = new KeptValues("hotkeys");
        }
        for (char c = '0'; c <= 'z'; c++) {
            sKeys.put(String.valueOf(c), null);
        }
        for (int i = 0; i < kDefaults.length; i += 2) {
            sKeys.put(kDefaults[i], kDefaults[i + 1]);
        }
        sKeys.put("set", "1");
    }
}
