// Stand-in for the host platform: opens a URL in the app that handles its scheme. The host hands
// it to the provider registered for "url:<scheme>" when there is one; else it prints it.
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
}
