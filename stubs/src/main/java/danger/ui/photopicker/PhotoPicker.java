// Stand-in for the host platform: the shared photo picker, a screen window that another app opens
// to let the user choose photos. The app that provides it sets the creator; createPicker makes
// one through it. The opener sets the event that gets the photos chosen and the limits; the
// providing app's picker overrides these. Shown for another app, the picker is in front until it
// closes, and then the app that opened it is.
package danger.ui.photopicker;

import danger.app.Application;
import danger.ui.ScreenWindow;

public class PhotoPicker extends ScreenWindow {
    private static PhotoPickerCreator sCreator;
    private Application mOpener;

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
        PhotoPicker picker = sCreator == null ? null : sCreator.createNewPicker();
        if (picker != null) {
            picker.mOpener = Application.getCurrentApp();
        }
        return picker;
    }

    public void show() {
        if (mOpener != null && mOpener != getApplication()) {
            getApplication().bringToForeground();
        }
        super.show();
    }

    public void hide() {
        boolean was = isShowing();
        super.hide();
        if (was && mOpener != null && mOpener != getApplication() && Application.getFrontApp() == getApplication()) {
            mOpener.bringToForeground();
        }
    }
}
