// Stand-in for the host platform: a dialog window over the app's screen.
package danger.ui;

public class DialogWindow extends Window {
    public DialogWindow() {
    }

    public DialogWindow(String title) {
        setTitle(title);
    }

    public void setDefaultFocus(View view) {
        setFocusedChild(view);
    }

    public void centerOnScreen() {
        setPosition((Screen.getWidth() - getWidth()) / 2, (Screen.getHeight() - getHeight()) / 2);
    }
}
