// Stand-in for the host platform: a dialog showing the progress of a piece of work.
package danger.ui;

public class ProgressWindow extends DialogWindow {
    String mProgressText;

    public ProgressWindow(String title) {
        super(title);
    }

    public void setProgressText(String text) {
        mProgressText = text;
    }

    public String dumpText() {
        return mProgressText == null ? mTitle : mTitle + ": " + mProgressText;
    }
}
