/*
 * An alert window whose layout first runs the superclass layout and then makes the message, scroll
 * and image views transparent, skipping any that are absent. Every constructor chains to the
 * four-argument one, filling in an empty title, not cancelable and alert type 0 where omitted.
 */
package apps.camera;

import danger.ui.AlertWindow;
import danger.ui.ImageView;
import danger.ui.ScrollView;
import danger.ui.StaticTextBox;

public class CameraAlertWindow extends AlertWindow
{
    // METHODS
    private final void cameraStyle()
    {
    }

    /**
     * Layout the window.
     */
    protected boolean layout()
    {
        // The superclass layout runs first so the child views exist before their transparency is
        // set.
        boolean retVal = super.layout();
        StaticTextBox messageView = getMessageView();
        if (messageView != null)
            messageView.setTransparent(true);
        ScrollView scrollView = getScrollView();
        if (scrollView != null)
            scrollView.setTransparent(true);
        ImageView imageView = getImageView();
        if (imageView != null)
            imageView.setTransparent(true);
        return retVal;
    }

    public CameraAlertWindow()
    {
        this("");
    }

    public CameraAlertWindow(String message)
    {
        this("", message);
    }

    public CameraAlertWindow(CharSequence message)
    {
        this("", message);
    }

    public CameraAlertWindow(String title, String message)
    {
        this(title, message, false);
    }

    public CameraAlertWindow(String title, CharSequence message)
    {
        this(title, message, false);
    }

    public CameraAlertWindow(String message, boolean cancelable)
    {
        this("", message, cancelable);
    }

    public CameraAlertWindow(CharSequence message, boolean cancelable)
    {
        this("", message, cancelable);
    }

    public CameraAlertWindow(String title, String message, boolean cancelable)
    {
        this(title, message, cancelable, 0);
    }

    public CameraAlertWindow(String title, CharSequence message, boolean cancelable)
    {
        this(title, message, cancelable, 0);
    }

    public CameraAlertWindow(String title, String message, boolean cancelable, int alertType)
    {
        // The cast selects the CharSequence overload, which passes the arguments to AlertWindow.
        this(title, (CharSequence) message, cancelable, alertType);
    }

    public CameraAlertWindow
        (String title, CharSequence message, boolean cancelable, int alertType)
    {
        super(title, message, cancelable, alertType);
        cameraStyle();
    }
}
