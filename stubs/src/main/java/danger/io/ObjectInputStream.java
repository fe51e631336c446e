// Stand-in for the host platform: reads the typed values ObjectOutputStream writes.
package danger.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ObjectInputStream extends DataInputStream {
    public ObjectInputStream(InputStream in) {
        super(in);
    }

    public String readString() throws IOException {
        byte[] b = readBinary();
        return b == null ? null : new String(b, "UTF-8");
    }

    public byte[] readBinary() throws IOException {
        int length = readInt();
        if (length < 0) {
            return null;
        }
        byte[] b = new byte[length];
        readFully(b);
        return b;
    }
}
