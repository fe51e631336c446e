// Stand-in for the host platform: the memory card's status icon. It takes no focus.
package danger.ui;

public class MemoryCardStatusView extends View {
    public MemoryCardStatusView() {
        setSize(16, 16);
        mFocusable = false;
    }

    public void setUseAlternateIcons(boolean alternate) {
    }
}
