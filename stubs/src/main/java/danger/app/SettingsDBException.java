// Stand-in for the host platform: a settings database has no value for the key.
package danger.app;

public class SettingsDBException extends Exception {
    public SettingsDBException(String key) {
        super(key);
    }
}
