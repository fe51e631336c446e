// Stand-in for the host platform: the device's screen, 240 by 160 pixels.
package danger.ui;

public class Screen {
    public static int getWidth() {
        return 240;
    }

    public static int getHeight() {
        return 160;
    }

    public static Window getActiveAppWindow() {
        danger.app.Application app = danger.app.Application.getFrontApp();
        return app == null ? null : WindowManager.getFrontWindow(app);
    }

    public static int getTitleBarHeight() {
        return 16;
    }
}
