package apps.sms;

import danger.app.Event;
import danger.ui.Pen;
import danger.ui.View;

/**
 * The list of one folder's messages in the browser, one line each (name, body, date; bold when
 * unread), with one of them selected. Its folder tells it before and after each message it files,
 * so the same message stays selected.
 */
public final class SMSMessageFolderView extends View
{
    private SMSMessageFolder mFolder;
    private int mSelected;
    private SMSMessageContainer mRecorded;

    public SMSMessageFolderView()
    {
        setWidth(240);
    }

    final void setFolder(SMSMessageFolder folder)
    {
        if (mFolder != null) {
            mFolder.setView(null);
        }
        mFolder = folder;
        mSelected = 0;
        folder.setView(this);
        SMSMessageDisplayProperties.initializeDimensions(this);
    }

    final SMSMessageFolder getFolder() { return mFolder; }

    final SMSMessageContainer selectedMessage()
    {
        return mFolder == null ? null : mFolder.getMessage(getSelectedIndex());
    }

    /** After a removal the message now in that place stays selected, else the last. */
    final int getSelectedIndex()
    {
        if (mFolder != null && mSelected >= mFolder.size()) {
            mSelected = Math.max(mFolder.size() - 1, 0);
        }
        return mSelected;
    }

    /** Selects the message at index; false when there is none there. */
    final boolean select(int index)
    {
        if (mFolder == null || index < 0 || index >= mFolder.size()) {
            return false;
        }
        mSelected = index;
        return true;
    }

    final void recordSelectionHack()
    {
        mRecorded = selectedMessage();
    }

    final void restoreSelectionHack()
    {
        int index = mRecorded == null ? -1 : mFolder.indexOf(mRecorded);
        mSelected = index < 0 ? 0 : index;
    }

    public void paint(Pen pen)
    {
        if (mFolder == null) {
            return;
        }
        int selected = getSelectedIndex();
        for (int i = 0; i < mFolder.size(); i++) {
            SMSMessageContainer msg = mFolder.getMessage(i);
            SMSMessageDisplayProperties p = msg.getDisplayProperties();
            p.setDisplayMode(SMSSettings.instance().getShowMessageSize() == 1, null, 0, 0, 0);
            pen.setFont(p.getTextFont());
            pen.drawText(0, i * 14, (i == selected ? "> " : "  ") + (msg.isFlagSet(2) ? "* " : "")
                         + p.getName() + "  " + p.getTruncatedBody() + "  " + p.getDateString());
        }
    }

    public boolean eventWidgetDown(int widget, Event event)
    {
        switch (widget) {
        case -6:
            return select(getSelectedIndex() - 1) || true;
        case -8:
            return select(mSelected + 1) || true;
        default:
            return false;
        }
    }

    /** The console's `set`: selects the message at that index. */
    public void hostSet(String text)
    {
        select(Integer.parseInt(text.trim()));
    }

    public String dumpValue()
    {
        return mFolder == null ? null : mFolder.getTitle() + " " + getSelectedIndex() + "/" + mFolder.size();
    }
}
