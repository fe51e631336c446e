package apps.contacts;

import danger.ui.ScreenWindow;
import danger.ui.StaticText;

import java.util.Vector;

/**
 * The settings screen: the list of categories or of labels, one line each.
 */
public class PrefsWindow extends ScreenWindow
{
    boolean mShowLabels;

    public PrefsWindow()
    {
        setTitle(Contacts.mMe.getBundle().getName());
    }

    void OpenLabelEditor()
    {
        mShowLabels = true;
        UpdateDisplay();
    }

    void OpenCategoryEditor()
    {
        mShowLabels = false;
        UpdateDisplay();
    }

    void UpdateDisplay()
    {
        removeAllChildren();
        Vector items = mShowLabels ? Contacts.GetLabels() : Contacts.GetCategories();
        for (int i = 0; i < items.size(); i++)
        {
            IDString item = (IDString)items.elementAt(i);
            StaticText line = new StaticText(mShowLabels ? item.mString : Contacts.GetCategoryDisplayString(item.mID));
            line.setId(item.mID);
            line.setTop(16 * i);
            addChild(line);
        }
        invalidate();
    }
}
