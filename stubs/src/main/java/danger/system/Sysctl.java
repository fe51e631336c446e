// Stand-in for the host platform: the kernel's tunable values, kept in memory.
package danger.system;

import java.util.HashMap;

public class Sysctl {
    private static final HashMap sValues = new HashMap();

    public static synchronized long getLong(String name) {
        Long v = (Long) sValues.get(name);
        return v == null ? 0 : v.longValue();
    }

    public static synchronized void setLong(String name, long value) {
        sValues.put(name, Long.valueOf(value));
    }
}
