// Stand-in for the host platform: marks a link. Its context menu opens the link: the URL goes as
// an IPC message to the handler of its scheme (service "url:<scheme>"), which the host prints
// when no app of the suite handles it.
package danger.text.span;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.ui.Menu;
import danger.ui.MenuItem;

public class URLSpan {
    public static final Class URL_SPAN_TYPE = URLSpan.class;

    private final String mURL;

    public URLSpan(String url) {
        mURL = url;
    }

    public String getURL() {
        return mURL;
    }

    public Menu getContextMenu(Spanned text) {
        Menu menu = new Menu(mURL);
        MenuItem open = menu.addItem("Open");
        open.setId(1);
        open.setEvent(new Event(new Listener() {
            public boolean receiveEvent(Event e) {
                open();
                return true;
            }
        }, 1));
        return menu;
    }

    void open() {
        int colon = mURL.indexOf(':');
        IPCMessage m = new IPCMessage();
        m.addItem("url", mURL);
        Registrar.sendMessage("url:" + (colon < 0 ? "" : mURL.substring(0, colon)), m, null);
    }

    public String toString() {
        return mURL;
    }
}
