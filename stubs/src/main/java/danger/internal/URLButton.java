// Stand-in for the host platform: a link inside a text box, focusable like a button.
package danger.internal;

import danger.ui.Button;

public class URLButton extends Button {
    private final String mURL;

    public URLButton(String url) {
        super(url);
        mURL = url;
    }

    public String getString() {
        return mURL;
    }
}
