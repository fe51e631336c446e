/*
 * Shows a dialog with an icon and a message, then hides itself after a delay. onDecoded must run
 * before setMessage or setIcon, because those write to the child views it looks up. setDelay must
 * be called before the window is shown, since onShow reads the delay once to start a timer aimed
 * at this window.
 */
package apps.mediaplayer;

import danger.app.Event;
import danger.app.Timer;
import danger.ui.Bitmap;
import danger.ui.DialogWindow;
import danger.ui.ImageView;
import danger.ui.Pen;
import danger.ui.StaticTextBox;

public class ConfirmationAlert extends DialogWindow {
    private ImageView mIcon;
    private StaticTextBox mMessage;
    private int mDismissDelay;
    private Timer mDismissTimer;

    public void onDecoded()  {
        mIcon = (ImageView)getDescendantWithID(Resources.kConfirmationAlert_Icon);
        mMessage = (StaticTextBox)getDescendantWithID(Resources.kConfirmationAlert_Message);
    }
    
    void setMessage(String message) {
        mMessage.setText(message);
    }

    void setIcon(Bitmap icon) {
        mIcon.setImage(icon);
    }

    void setDelay(int delay) {
        mDismissDelay = delay;
    }

    public void paint(Pen pen) {
        paintChildren(pen);
    }
    
    public void onShow() {
        // Start the auto-dismiss clock.

        mDismissTimer = new Timer(mDismissDelay, false, this);
        mDismissTimer.start();
    }
    
    public boolean receiveEvent(Event e) {
        if (e.type == -26) {
            // Auto-dismiss.
            synchronized(this) {
                // Checks visibility first, so the event does not call hide again on a window that
                // was already dismissed.
                if (isVisible())
                    hide();
            }
            return true;
        } else {
            return super.receiveEvent(e);
        }
    }
}
