// Stand-in for the host platform: the theme manager. The one theme has no art of its own.
package danger.internal.theme;

public class ThemeManager {
    private static final Theme sTheme = new Theme();

    public static Theme getActiveTheme() {
        return sTheme;
    }
}
