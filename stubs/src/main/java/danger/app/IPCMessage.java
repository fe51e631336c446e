// Stand-in for the host platform: a message between apps, a list of named, typed items.
// findType gives the type code of an item: 1 int, 2 int[], 3 string, 4 string[], 5 object,
// 6 bytes; 0 when absent.
package danger.app;

import java.util.ArrayList;

public class IPCMessage {
    private final ArrayList mKeys = new ArrayList();
    private final ArrayList mValues = new ArrayList();

    public IPCMessage() {
    }

    private void put(String key, Object value) {
        mKeys.add(key);
        mValues.add(value);
    }

    public void addItem(String key, String value) {
        put(key, value);
    }

    public void addItem(String key, int value) {
        put(key, Integer.valueOf(value));
    }

    public void addItem(String key, int[] value) {
        put(key, value);
    }

    public void addItem(String key, String[] value) {
        put(key, value);
    }

    public void addItem(String key, byte[] value) {
        put(key, value);
    }

    public void addItem(String key, Object value) {
        put(key, value);
    }

    public Object find(String key) {
        int i = mKeys.indexOf(key);
        return i < 0 ? null : mValues.get(i);
    }

    public int findType(String key) {
        Object o = find(key);
        if (o == null) {
            return 0;
        }
        if (o instanceof Integer) {
            return 1;
        }
        if (o instanceof int[]) {
            return 2;
        }
        if (o instanceof String) {
            return 3;
        }
        if (o instanceof String[]) {
            return 4;
        }
        if (o instanceof byte[]) {
            return 6;
        }
        return 5;
    }

    public String findString(String key) {
        Object o = find(key);
        return o instanceof String ? (String) o : null;
    }

    public int findInt(String key) {
        Object o = find(key);
        return o instanceof Integer ? ((Integer) o).intValue() : 0;
    }

    public String[] findStringArray(String key) {
        Object o = find(key);
        return o instanceof String[] ? (String[]) o : null;
    }

    public byte[] findByteArray(String key) {
        Object o = find(key);
        return o instanceof byte[] ? (byte[]) o : null;
    }

    /** The key of the index-th item. */
    public String getKey(int index) {
        return (String) mKeys.get(index);
    }

    public int countItems() {
        return mKeys.size();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mKeys.size(); i++) {
            Object v = mValues.get(i);
            if (v instanceof String[]) {
                v = java.util.Arrays.asList((String[]) v);
            } else if (v instanceof Object[]) {
                v = java.util.Arrays.asList((Object[]) v);
            } else if (v instanceof int[]) {
                v = java.util.Arrays.toString((int[]) v);
            } else if (v instanceof byte[]) {
                v = new String((byte[]) v, java.nio.charset.StandardCharsets.ISO_8859_1);
            }
            sb.append(i == 0 ? "" : " ").append(mKeys.get(i)).append('=').append(v);
        }
        return sb.toString();
    }

    public danger.contacts.ContactSearchResult[] findContactSearchResult(String key) {
        Object o = find(key);
        return o instanceof danger.contacts.ContactSearchResult[] ? (danger.contacts.ContactSearchResult[]) o : null;
    }
}
