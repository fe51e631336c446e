// Stand-in for the host platform: reads the columns of a DataRecord's bytes in place (the layout
// is described in DataRecord). A column that is absent reads as 0, "" (at offset 2) or null.
package danger.app;

import danger.text.DangerCollator;

public class DataRecordReader {
    static int readShort(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
    }

    static int readInt(byte[] data, int offset) {
        return (readShort(data, offset) << 16) | readShort(data, offset + 2);
    }

    /** The offset of the column's type byte, or -1 when the record has no such column. */
    static int locate(byte[] data, int group, int column) {
        if (data == null || data.length < 4 || group >= readShort(data, 2) || column < 0) {
            return -1;
        }
        int p = 4;
        for (int g = 0; g < group; g++) {
            int columns = readShort(data, p);
            p += 2;
            for (int c = 0; c < columns; c++) {
                p = skip(data, p);
            }
        }
        int columns = readShort(data, p);
        if (column >= columns) {
            return -1;
        }
        p += 2;
        for (int c = 0; c < column; c++) {
            p = skip(data, p);
        }
        return p;
    }

    /** The offset after the column that starts at p. */
    static int skip(byte[] data, int p) {
        switch (data[p]) {
            case 1:
                return p + 5;
            case 2:
                return p + 3 + readShort(data, p + 1);
            case 3:
                return p + 5 + readInt(data, p + 1);
            default:
                return p + 1;
        }
    }

    static Object value(byte[] data, int p) {
        switch (data[p]) {
            case 1:
                return Integer.valueOf(readInt(data, p + 1));
            case 2:
                return new String(data, p + 3, readShort(data, p + 1), java.nio.charset.StandardCharsets.UTF_8);
            case 3:
                return java.util.Arrays.copyOfRange(data, p + 5, p + 5 + readInt(data, p + 1));
            default:
                return null;
        }
    }

    public static int countColumns(byte[] data, int group) {
        if (data == null || data.length < 4 || group >= readShort(data, 2)) {
            return 0;
        }
        int p = locate(data, group, 0);
        if (p < 0) {
            return 0;
        }
        return readShort(data, p - 2);
    }

    public static int getInt(byte[] data, int group, int column) {
        int p = locate(data, group, column);
        return p >= 0 && data[p] == 1 ? readInt(data, p + 1) : 0;
    }

    public static String getString(byte[] data, int group, int column) {
        int p = locate(data, group, column);
        return p >= 0 && data[p] == 2 ? (String) value(data, p) : "";
    }

    public static String getInternString(byte[] data, int group, int column) {
        return getString(data, group, column).intern();
    }

    public static byte[] getByteArray(byte[] data, int group, int column) {
        int p = locate(data, group, column);
        return p >= 0 && data[p] == 3 ? (byte[]) value(data, p) : null;
    }

    /** The offset of the string's bytes (its length is the 2 bytes before); 2 when absent. */
    public static int getStringOffset(byte[] data, int group, int column) {
        int p = locate(data, group, column);
        return p >= 0 && data[p] == 2 ? p + 3 : 2;
    }

    public static int getStringLength(byte[] data, int group, int column) {
        int p = locate(data, group, column);
        return p >= 0 && data[p] == 2 ? readShort(data, p + 1) : 0;
    }

    /**
     * Whether the string column holds the key: mode 0x8002 from its start, 0x8001 anywhere in
     * it; compared at primary strength (case and accents aside).
     */
    public static boolean findString(byte[] data, DataFinder finder, byte[] key, int group, int column, int mode) {
        return findString(data, (DangerCollator) DangerCollator.getInstance(null, true), finder, key, group, column, mode);
    }

    public static boolean findString(byte[] data, DangerCollator collator, DataFinder finder, byte[] key,
            int group, int column, int mode) {
        int p = locate(data, group, column);
        if (p < 0 || data[p] != 2) {
            return false;
        }
        String k = new String(key, java.nio.charset.StandardCharsets.UTF_8);
        if ((mode & 3) == 2) {
            return collator.startsWith(data, p + 3, readShort(data, p + 1), k, danger.text.Collator.PRIMARY);
        }
        return collator.contains(data, p + 3, readShort(data, p + 1), k, danger.text.Collator.PRIMARY);
    }
}
