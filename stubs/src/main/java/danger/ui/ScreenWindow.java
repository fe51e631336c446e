// Stand-in for the host platform: a full-screen window with a title bar. It is told when it is
// shown (activated) and hidden (deactivated).
package danger.ui;

public class ScreenWindow extends Window {
    String mSubTitle;
    protected Style mStyle = new Style();

    public ScreenWindow() {
    }

    public ScreenWindow(String title) {
        setTitle(title);
    }

    public void show() {
        boolean was = isShowing();
        super.show();
        if (!was) {
            onScreenWindowActivate();
        }
    }

    public void hide() {
        boolean was = isShowing();
        super.hide();
        if (was) {
            onScreenWindowDeactivate();
        }
    }

    protected void onScreenWindowActivate() {
    }

    protected void onScreenWindowDeactivate() {
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public void setIcon(Bitmap icon) {
    }

    public void setFullScreen(boolean fullScreen) {
    }

    public void setBackgroundColor(int color) {
    }

    /** Whether the @ and space keys page the window's contents. */
    public void setAtAndSpacePage(boolean page) {
    }

    public String dumpText() {
        return mSubTitle == null ? mTitle : mTitle + " (" + mSubTitle + ")";
    }

    /** Whether the window takes the send button for itself (false: the phone's). */
    public boolean wantsSendButton() {
        return false;
    }

    /** Whether the window takes the end button for itself (false: the phone's). */
    public boolean wantsEndButton() {
        return false;
    }
}
