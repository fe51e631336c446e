/*
 * Shows one browsed folder at a time in the folder view found when the window is decoded, and
 * keeps the title at the folder's unread and total counts by recomputing it on each paint and on
 * the folder manager's events. showFolder wraps the index. Commands are sent to the app instance
 * with the selected message, the shown folder or nothing attached. onDecoded must run first, since
 * the methods that use mFolderView need it.
 */
package apps.sms;

import danger.app.Event;
import danger.ui.Pen;
import danger.ui.ScreenWindow;
import danger.ui.View;

/**
 * Screen 94: the message folders (Inbox, Drafts, Sent, Trash; left and right step through them),
 * the selected folder's messages in view 1, and the menu that works on them. Commands about the
 * selected message or folder go to the app with it. It follows the folder manager's changes.
 */
public final class SMSBrowserWindow extends ScreenWindow
{
    private SMSMessageFolderView mFolderView;
    private int mFolderIndex;

    public SMSBrowserWindow()
    {
    }

    public void onDecoded()
    {
        mFolderView = (SMSMessageFolderView)getDescendantWithID(1);
        showFolder(0);
        // Registered only after showFolder, so an observer event never reaches updateTitle before
        // the view holds a folder.
        SMS.getFolderManager().addObserver(this);
    }

    private final SMSMessageFolder[] folders()
    {
        return SMS.getFolderManager().getBrowsedFolders();
    }

    final void showFolder(int index)
    {
        SMSMessageFolder[] folders = folders();
        // Wraps once in either direction: with 4 folders, index -1 gives (-1+4)%4 = 3 and index 4
        // gives 0.
        mFolderIndex = (index + folders.length) % folders.length;
        mFolderView.setFolder(folders[mFolderIndex]);
        updateTitle();
    }

    private final void updateTitle()
    {
        SMSMessageFolder folder = mFolderView.getFolder();
        setTitle(folder.getTitle() + " (" + folder.getNumUnread() + "/" + folder.size() + ")");
    }

    final SMSMessageContainer selectedMessage()
    {
        return mFolderView.selectedMessage();
    }

    final boolean advanceSelectedMessage()
    {
        return mFolderView.select(mFolderView.getSelectedIndex() + 1);
    }

    final boolean reverseSelectedMessage()
    {
        return mFolderView.select(mFolderView.getSelectedIndex() - 1);
    }

    /** The app's preview: the unread count of the inbox. */
    final void renderSplashScreen(View view, Pen pen)
    {
        SMSMessageFolder inbox = SMS.getFolderManager().getInboxFolder();
        pen.drawText(0, 0, inbox.getNumUnread() + " / " + inbox.size());
    }

    public void paint(Pen pen)
    {
        // The counts can change while the window is hidden, so the title is rebuilt before each
        // paint.
        updateTitle();
        super.paint(pen);
    }

    public boolean receiveEvent(Event e)
    {
        SMS app = SMS.getInstance();
        switch (e.type) {
        case 32769:
        case 32770:
        case 32771:
        case 32772:
        case 32775:
        case 32776:
        case 32816:
        case 32819:
        case 32838:
            // Message commands are dropped, though still consumed, when nothing is selected.
            if (selectedMessage() != null) {
                app.sendEvent(new Event(app, e.type, 0, 0, selectedMessage()));
            }
            return true;

        case 32818:
            if (selectedMessage() != null) {
                app.sendEvent(new Event(app, e.type));
            }
            return true;

        case 32791:
        case 32817:
            app.sendEvent(new Event(app, e.type, 0, 0, mFolderView.getFolder()));
            return true;

        case 32768:
        case 32789:
        case 32790:
            app.sendEvent(new Event(app, e.type));
            return true;

        case 32813:
        case 32814:
        case 32815:
        case 32856:
            // the folder manager's news: the title's counts follow
            updateTitle();
            return true;

        case Event.kWidgetDown:
            if (e.what == -5 || e.what == -7) {
                // Widget code -7 steps to the next folder and -5 to the previous one, using
                // showFolder's wrap at either end.
                showFolder(mFolderIndex + (e.what == -7 ? 1 : -1));
                return true;
            }
            if (e.what == -2) {
                // Resent as event 32818 so it passes the same selected-message check as that case.
                return receiveEvent(new Event(this, 32818));
            }
            // All other widget codes go to the folder view.
            return mFolderView.receiveEvent(e);

        default:
            return super.receiveEvent(e);
        }
    }
}
