// Stand-in for the host platform: an app's splash screen, built from a resource. The host paints
// it through the app's renderSplashScreen while the app starts.
package danger.ui;

public class SplashScreen extends Window {
    public SplashScreen() {
    }

    /** Paints the splash's views with the pen. */
    public void paint(View view, Pen pen) {
        paintChildren(pen);
    }
}
