// Stand-in for the host platform: a record of a data store, groups (rows) of typed columns in one
// byte array, mData. The layout (DataRecordReader reads it in place):
//   bytes 0-1   0, so that offset 2 reads as an empty string for a column that is absent
//   bytes 2-3   the number of groups
//   each group: its column count (2 bytes), then each column: a type byte and its value
//     0 absent; 1 int (4 bytes); 2 string (2-byte length, then its UTF-8 bytes); 3 bytes
//     (4-byte length, then the bytes)
// All numbers are big-endian. Each put rebuilds mData.
package danger.app;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DataRecord {
    public byte[] mData;

    public DataRecord(int groups) {
        mData = build(new ArrayList[groups]);
    }

    public DataRecord(byte[] data, int groups) {
        mData = data != null && data.length >= 4 ? data : build(new ArrayList[groups]);
    }

    public String getString(int group, int column) {
        return DataRecordReader.getString(mData, group, column);
    }

    public int getInt(int group, int column) {
        return DataRecordReader.getInt(mData, group, column);
    }

    public byte[] getByteArray(int group, int column) {
        return DataRecordReader.getByteArray(mData, group, column);
    }

    public void putString(int group, int column, String value) {
        put(group, column, value == null ? "" : value);
    }

    public void putInt(int group, int column, int value) {
        put(group, column, Integer.valueOf(value));
    }

    public void putByteArray(int group, int column, byte[] value) {
        put(group, column, value);
    }

    private void put(int group, int column, Object value) {
        ArrayList[] groups = parse(mData);
        if (group >= groups.length) {
            ArrayList[] more = new ArrayList[group + 1];
            System.arraycopy(groups, 0, more, 0, groups.length);
            groups = more;
        }
        if (groups[group] == null) {
            groups[group] = new ArrayList();
        }
        while (groups[group].size() <= column) {
            groups[group].add(null);
        }
        groups[group].set(column, value);
        mData = build(groups);
    }

    /** The record's values: per group a list of Integer, String, byte[] or null. */
    static ArrayList[] parse(byte[] data) {
        int count = DataRecordReader.readShort(data, 2);
        ArrayList[] groups = new ArrayList[count];
        int p = 4;
        for (int g = 0; g < count; g++) {
            int columns = DataRecordReader.readShort(data, p);
            p += 2;
            groups[g] = new ArrayList();
            for (int c = 0; c < columns; c++) {
                groups[g].add(DataRecordReader.value(data, p));
                p = DataRecordReader.skip(data, p);
            }
        }
        return groups;
    }

    static byte[] build(ArrayList[] groups) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(0);
            out.writeShort(groups.length);
            for (int g = 0; g < groups.length; g++) {
                int columns = groups[g] == null ? 0 : groups[g].size();
                out.writeShort(columns);
                for (int c = 0; c < columns; c++) {
                    Object v = groups[g].get(c);
                    if (v instanceof Integer) {
                        out.writeByte(1);
                        out.writeInt(((Integer) v).intValue());
                    } else if (v instanceof String) {
                        byte[] b = ((String) v).getBytes("UTF-8");
                        out.writeByte(2);
                        out.writeShort(b.length);
                        out.write(b);
                    } else if (v instanceof byte[]) {
                        out.writeByte(3);
                        out.writeInt(((byte[]) v).length);
                        out.write((byte[]) v);
                    } else {
                        out.writeByte(0);
                    }
                }
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Prints the record's groups to standard error; the format names nothing here. */
    public void dump(String format) {
        ArrayList[] groups = parse(mData);
        for (int g = 0; g < groups.length; g++) {
            System.err.println("group " + g + ": " + groups[g]);
        }
    }
}
