// Stand-in for the host platform: the shared photo picker, a screen window that another app opens
// to let the user choose photos. The app that provides it sets the creator; createPicker makes
// one through it.
package danger.ui.photopicker;

import danger.ui.ScreenWindow;

public class PhotoPicker extends ScreenWindow {
    private static PhotoPickerCreator sCreator;

    public PhotoPicker() {
    }

    public static void setCreator(PhotoPickerCreator creator) {
        sCreator = creator;
    }

    /** A new picker from the creator, or null when no app provides one. */
    public static PhotoPicker createPicker() {
        return sCreator == null ? null : sCreator.createNewPicker();
    }
}
