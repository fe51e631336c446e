// Stand-in for the host platform: an object that flattens itself to a stream and back.
package danger.io;

import java.io.IOException;

public interface Storable {
    int getClassID();

    int getClassVersion();

    void writeToStream(ObjectOutputStream s) throws IOException;

    void readFromStream(ObjectInputStream s, int version) throws IOException, ObjectFormatException;
}
