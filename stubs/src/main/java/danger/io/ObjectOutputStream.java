// Stand-in for the host platform: a stream of typed values. Ints are 4 bytes big-endian; a string
// or a binary is its length (4 bytes, -1 for null) and its bytes (strings in UTF-8).
// ObjectInputStream reads back what this writes.
package danger.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ObjectOutputStream extends DataOutputStream {
    public ObjectOutputStream(OutputStream out) {
        super(out);
    }

    public void writeString(String s) throws IOException {
        writeBinary(s == null ? null : s.getBytes("UTF-8"));
    }

    public void writeBinary(byte[] b) throws IOException {
        if (b == null) {
            writeInt(-1);
        } else {
            writeBinary(b, 0, b.length);
        }
    }

    public void writeBinary(byte[] b, int offset, int length) throws IOException {
        writeInt(length);
        write(b, offset, length);
    }
}
