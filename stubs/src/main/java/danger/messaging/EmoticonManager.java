// Stand-in for the host platform: the emoticons the text fields offer: a plain list of glyphs. An
// attached field draws them as pictures on the device; the stand-in draws nothing.
package danger.messaging;

import danger.ui.EditText;

import java.util.Vector;

public class EmoticonManager {
    private static EmoticonManager sInstance;
    private final Vector mList = new Vector();

    private EmoticonManager() {
        String[] glyphs = { ":)", ":(", ";)", ":D", ":P" };
        String[] labels = { "smile", "frown", "wink", "grin", "tongue" };
        for (int i = 0; i < glyphs.length; i++) {
            mList.addElement(new EmoticonContainer(glyphs[i], labels[i]));
        }
    }

    public static synchronized EmoticonManager instance() {
        if (sInstance == null) {
            sInstance = new EmoticonManager();
        }
        return sInstance;
    }

    public Vector getEmoticonList() {
        return mList;
    }

    public void attachTo(EditText field) {
    }

    public void detachFrom(EditText field) {
    }
}
