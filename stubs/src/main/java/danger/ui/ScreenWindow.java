// Stand-in for the host platform: a full-screen window with a title bar.
package danger.ui;

public class ScreenWindow extends Window {
    String mSubTitle;
    Bitmap mIcon;

    public ScreenWindow() {
    }

    public ScreenWindow(String title) {
        setTitle(title);
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public void setIcon(Bitmap icon) {
        mIcon = icon;
    }

    public int getTitleBarHeight() {
        return 16;
    }
}
