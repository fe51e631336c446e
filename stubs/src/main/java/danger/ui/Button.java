// Stand-in for the host platform: a push button; clicking sends its event, and a button whose
// resource says dismiss="true" then hides its window.
package danger.ui;

import danger.app.ResourceDatabase;

public class Button extends View {
    String mTitle;
    boolean mDismiss;

    public Button() {
        mFocusable = true;
    }

    public Button(String title) {
        this();
        mTitle = title;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setResourceAttribute(String name, String value, ResourceDatabase db) {
        if (name.equals("title") || name.equals("text")) {
            mTitle = value;
        } else if (name.equals("dismiss")) {
            mDismiss = Boolean.parseBoolean(value);
        } else {
            super.setResourceAttribute(name, value, db);
        }
    }

    public void hostClick() {
        if (mDisabled) {
            return;
        }
        sendViewEvent();
        Window w = getWindow();
        if (w instanceof AlertWindow) {
            ((AlertWindow) w).buttonPressed(this);
        } else if (mDismiss && w != null) {
            w.hide();
        }
    }

    public String dumpText() {
        return mTitle;
    }
}
