// Stand-in for the host platform: the system's strings, from danger/resources.xml.
package danger.system;

import danger.app.ResourceDatabase;

public class Strings {
    public static String get(int id) {
        return ResourceDatabase.getSystemResources().getString(id);
    }

    public static String[] getArray(int id) {
        return ResourceDatabase.getSystemResources().getStringArray(id);
    }
}
