// Stand-in for the host platform: a progress bar. It counts the steps it was advanced.
package danger.ui;

public class ProgressBar extends View {
    int mState;

    public ProgressBar() {
    }

    public void advanceState() {
        mState++;
    }

    public String dumpValue() {
        return Integer.toString(mState);
    }
}
