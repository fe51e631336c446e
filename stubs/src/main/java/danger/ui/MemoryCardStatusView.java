// Stand-in for the host platform: the memory card's status icon.
package danger.ui;

public class MemoryCardStatusView extends View {
    public MemoryCardStatusView() {
        setSize(16, 16);
    }

    public void setUseAlternateIcons(boolean alternate) {
    }
}
