// Stand-in for the host platform: opens a URL in the app that handles its scheme. The host hands
// it to the provider registered for "url:<scheme>" when there is one; else it prints it. A URL
// object keeps its text; getFile is what follows the host part, the whole text for "scheme:data".
package danger.net;

import danger.app.IPCMessage;
import danger.app.Registrar;

public class URL {
    public static void gotoURL(String url) throws URLException {
        int colon = url == null ? -1 : url.indexOf(':');
        if (colon <= 0) {
            throw new URLException("not a URL: " + url);
        }
        IPCMessage m = new IPCMessage();
        m.addItem("url", url);
        Registrar.sendMessage("url:" + url.substring(0, colon).toLowerCase(), m, null);
    }

    private final String mText;

    public URL(String text) {
        mText = text == null ? "" : text;
    }

    public String getFile() {
        int slashes = mText.indexOf("://");
        if (slashes < 0) {
            return mText;
        }
        int path = mText.indexOf('/', slashes + 3);
        return path < 0 ? "" : mText.substring(path);
    }

    public String toString() {
        return mText;
    }
}
