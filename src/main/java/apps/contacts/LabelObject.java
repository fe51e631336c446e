package apps.contacts;

import java.util.Vector;

/**
 * The base of a contact's labeled items. A label is an index into one table of label names shared
 * by all items, so GetLabel reads the table on each call: renaming the entry (the static SetLabel)
 * renames the label of every item that uses it.
 */
public class LabelObject
{
    static Vector sLabelNames = new Vector();

    int mLabelIndex;

    public LabelObject(String inLabel)
    {
        SetLabel(inLabel);
    }

    public String GetLabel()
    {
        return (String)sLabelNames.elementAt(mLabelIndex);
    }

    public void SetLabel(String inLabel)
    {
        if (inLabel == null)
            inLabel = "";
        synchronized (sLabelNames)
        {
            int index = sLabelNames.indexOf(inLabel);
            if (index == -1)
            {
                sLabelNames.addElement(inLabel);
                index = sLabelNames.size() - 1;
            }
            mLabelIndex = index;
        }
    }

    /**
     * Returns the table index of the label name, or -1 when no item uses it.
     */
    static int GetLabelIndex(String inLabel)
    {
        return sLabelNames.indexOf(inLabel);
    }

    /**
     * Renames the table entry, and with it the label of every item that uses the entry.
     */
    static void SetLabel(String inNewName, int inIndex)
    {
        sLabelNames.setElementAt(inNewName, inIndex);
    }
}
