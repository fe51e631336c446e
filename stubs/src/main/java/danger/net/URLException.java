// Stand-in for the host platform: a URL that can't be opened.
package danger.net;

public class URLException extends Exception {
    public URLException(String message) {
        super(message);
    }
}
