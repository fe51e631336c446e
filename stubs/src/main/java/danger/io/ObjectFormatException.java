// Stand-in for the host platform: a stored or received object in a form the reader can't take.
package danger.io;

public class ObjectFormatException extends Exception {
    public ObjectFormatException(String message) {
        super(message);
    }
}
