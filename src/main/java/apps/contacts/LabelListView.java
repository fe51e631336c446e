package apps.contacts;

import danger.app.Listener;
import danger.ui.Font;
import danger.ui.ListContainer;
import danger.ui.Pen;
import danger.ui.View;

/**
 * A list of labeled items (e-mail addresses, IM accounts, web addresses), one row each: the
 * label, then the text. Selecting a row sends the select event with its index; the delete key
 * sends the delete event.
 */
public class LabelListView extends ListContainer
{
    /** One row: a label and its text. */
    static class Row extends View
    {
        String mLabel;
        String mText;

        Row(String inLabel, String inText)
        {
            mLabel = inLabel;
            mText = inText;
            setHeight(Font.findSystemFont().getHeight());
        }

        public void paint(Pen p)
        {
            p.drawText(0, Font.findSystemFont().getAscent(), mLabel + " " + mText);
        }

        public String dumpText()
        {
            return mLabel + " " + mText;
        }
    }

    public LabelListView()
    {
        super(1, true);
    }

    void setEventTypes(Listener inListener, int inSelectEvent, int inDeleteEvent)
    {
        setSelectEvent(inListener, inSelectEvent);
        setDeleteEvent(inListener, inDeleteEvent);
    }

    void setHasBorder(boolean inBorder)
    {
    }

    void AutoResize(boolean inAutoResize)
    {
    }

    void AddItem(String inLabel, String inText)
    {
        addItem(new Row(inLabel, inText));
    }

    void SetItem(int inIndex, String inLabel, String inText)
    {
        Row row = (Row)getChildAt(inIndex);
        row.mLabel = inLabel;
        row.mText = inText;
        invalidate();
    }

    void RemoveItem(int inIndex)
    {
        removeItem(getChildAt(inIndex));
        for (int i = 0, top = 0; i < getChildCount(); i++)
        {
            getChildAt(i).setTop(top);
            top += getChildAt(i).getHeight();
        }
    }

    void RemoveAllItems()
    {
        removeAllItems();
    }

    int GetItemCount()
    {
        return getChildCount();
    }

    String GetItemText(int inIndex)
    {
        Row row = (Row)getChildAt(inIndex);
        return row == null ? "" : row.mText;
    }
}
