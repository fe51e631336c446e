/*
 * A dialog window whose constructors chain to the three-argument CharSequence form. The title
 * defaults to empty and the alert type to 0, and unless given, cancelable is true only when the
 * alert type is 0.
 */
package apps.camera;

import danger.ui.DialogWindow;

/**
 * Dialog window used by the Camera application.
 */
public class CameraDialogWindow extends DialogWindow
{
    // METHODS
    private final void cameraStyle()
    {
    }

    public CameraDialogWindow()
    {
        this("", 0);
    }

    public CameraDialogWindow(boolean cancelable)
    {
        this("", 0, cancelable);
    }

    public CameraDialogWindow(String title)
    {
        this(title, 0);
    }

    public CameraDialogWindow(CharSequence title)
    {
        this(title, 0);
    }

    public CameraDialogWindow(String title, int alertType)
    {
        // For example, alertType 0 gives a cancelable dialog and any other value gives a
        // non-cancelable one.
        this(title, alertType, alertType == 0);
    }

    public CameraDialogWindow(CharSequence title, int alertType)
    {
        this(title, alertType, alertType == 0);
    }

    public CameraDialogWindow(String title, int alertType, boolean cancelable)
    {
        this((CharSequence) title, alertType, cancelable);
    }

    public CameraDialogWindow(CharSequence title, int alertType, boolean cancelable)
    {
        super(title, alertType, cancelable);
        cameraStyle();
    }
}
