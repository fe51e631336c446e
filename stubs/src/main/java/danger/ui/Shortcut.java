// Stand-in for the host platform: menu shortcuts. The modifiers of a key event that count for a
// shortcut are its shift (1) and menu-key (2) bits.
package danger.ui;

import danger.app.Event;

public class Shortcut {
    public static int getShortcutModifiersForEvent(Event event) {
        return event.modifiers & 3;
    }
}
