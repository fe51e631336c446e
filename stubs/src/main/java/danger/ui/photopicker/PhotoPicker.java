// Stand-in for the host platform: the shared photo picker, a screen window that another app opens
// to let the user choose photos. The app that provides it sets the creator; createPicker makes
// one through it. The opener sets the event that gets the photos chosen and the limits; the
// providing app's picker overrides these.
package danger.ui.photopicker;

import danger.ui.ScreenWindow;

public class PhotoPicker extends ScreenWindow {
    private static PhotoPickerCreator sCreator;

    public PhotoPicker() {
    }

    public static void setCreator(PhotoPickerCreator creator) {
        sCreator = creator;
    }

    /** The event (to listener, of that type) that carries the photos chosen as its argument. */
    public void setEvent(danger.app.Listener listener, int type) {
    }

    public void setMaxSelectionCount(int count) {
    }

    public void setMaxSelectionByteCount(long bytes) {
    }

    /** A new picker from the creator, or null when no app provides one. */
    public static PhotoPicker createPicker() {
        return sCreator == null ? null : sCreator.createNewPicker();
    }
}
