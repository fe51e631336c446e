/*
 * Edits either the label list or the category list in one screen; OpenLabelEditor or
 * OpenCategoryEditor sets the flag that items() uses to pick the list, and categories are the
 * default. New, Rename and Delete change the shared list through Contacts and send the change to
 * the sync service. They then call save, which stores the list and refills the menu.
 */
package apps.contacts;

import danger.app.Event;
import danger.system.Hardware;
import danger.ui.PopupMenu;
import danger.ui.ScreenWindow;
import danger.ui.TextField;

import java.util.Vector;

/**
 * The settings screen (139) that edits the categories or the labels: the list of them (view 2,
 * its value the selected one) and a name (view 1). New (event 1) adds the name, Rename (2) gives
 * the selected one the name, Delete (3) removes it; contacts in a deleted category become
 * unfiled, and items with a deleted label unlabeled. The lists are stored and sent to the sync
 * service. The back button closes it.
 */
public class PrefsWindow extends ScreenWindow
{
    boolean mShowLabels;
    TextField mNameField;
    PopupMenu mList;

    public PrefsWindow()
    {
        Contacts.mMe.getResources().addToContainerFromContainerResource(this, 139, this);
        setActionMenu(Contacts.mMe.getResources().getMenu(90));
        getActionMenu().setListenerForAllItems(this);
        mNameField = (TextField)getDescendantWithID(1);
        mList = (PopupMenu)getDescendantWithID(2);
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

    final Vector items()
    {
        return mShowLabels ? Contacts.GetLabels() : Contacts.GetCategories();
    }

    void UpdateDisplay()
    {
        setTitle(Contacts.mMe.getString(mShowLabels ? 91 : 90));
        // The old selection is kept across the refill and clamped to the new size, so with 3 items
        // a selection of 5 becomes 2.
        int selected = mList.getValue();
        mList.removeAllItems();
        Vector items = items();
        for (int i = 0; i < items.size(); i++)
            mList.addItem(((IDString)items.elementAt(i)).mString);
        mList.setValue(Math.min(selected, Math.max(0, items.size() - 1)));
        invalidate();
    }

    private final IDString selected()
    {
        Vector items = items();
        int index = mList.getValue();
        return index >= 0 && index < items.size() ? (IDString)items.elementAt(index) : null;
    }

    private final void save()
    {
        if (mShowLabels)
            Contacts.mMe.SaveLabelsToDataStore();
        else
        {
            Contacts.mMe.SaveCategoriesToDataStore();
            // The browse window's category menu is rebuilt so it shows the changed categories.
            Contacts.mBrowseWindow.updateCategoryMenu();
        }
        UpdateDisplay();
    }

    final void NewItem()
    {
        String name = mNameField.toString().trim();
        Vector items = items();
        if (name.length() == 0)
            return;
        // The limit is checked before an ID is chosen; at the limit the user gets an alert and
        // nothing is added.
        if (items.size() >= (mShowLabels ? Contacts.kLimit_LabelCount : Contacts.kLimit_CategoryCount))
        {
            Contacts.mMe.showAlert(mShowLabels ? 64 : 63, this);
            return;
        }
        // The new ID is one more than the largest ID in the list, and at least 1: IDs 1, 4 and 2
        // give 5, and an empty list gives 1.
        int id = 1;
        for (int i = 0; i < items.size(); i++)
            id = Math.max(id, ((IDString)items.elementAt(i)).mID + 1);
        IDString item = new IDString(id, name);
        items.addElement(item);
        if (mShowLabels)
            Contacts.SendCreateLabel(item);
        else
            Contacts.SendCreateCategory(item);
        mNameField.setText("");
        save();
        // save kept the old selection, so the last row, where the new entry was appended, is
        // selected here.
        mList.setValue(items.size() - 1);
    }

    final void RenameItem()
    {
        IDString item = selected();
        String name = mNameField.toString().trim();
        if (item == null || name.length() == 0)
            return;
        // The local change and the message to the sync service use the same timestamp.
        int now = Hardware.getDate();
        if (mShowLabels)
        {
            Contacts.SetLabel(item, name, now);
            Contacts.SendEditLabel(item, now);
            Contacts.mMe.contactChanged(false);
        }
        else
        {
            // The category's IDString is renamed in place in the shared list, then the change is
            // reported to Contacts by ID.
            item.mString = name;
            Contacts.CategoryNameChanged(item.mID);
            Contacts.SendEditCategory(item, now);
        }
        save();
    }

    final void DeleteItem()
    {
        IDString item = selected();
        if (item == null)
            return;
        int now = Hardware.getDate();
        if (mShowLabels)
        {
            // LabelDeleted is given the entry while it is still in the list; only after that is it
            // removed and the deletion sent by ID.
            Contacts.LabelDeleted(item, now);
            Contacts.GetLabels().removeElement(item);
            Contacts.SendDeleteLabels(item.mID, now);
            Contacts.mMe.contactChanged(false);
        }
        else
        {
            Contacts.CategoryDeleted(item.mID, now, 0);
            Contacts.GetCategories().removeElement(item);
            Contacts.SendDeleteCategories(item.mID, now);
        }
        save();
    }

    public boolean eventWidgetUp(int inWidget, Event e)
    {
        // Widget -3 closes the screen with no further step, because each action has already saved
        // its change.
        if (inWidget == -3)
        {
            hide();
            return true;
        }
        return super.eventWidgetUp(inWidget, e);
    }

    public boolean receiveEvent(Event e)
    {
        switch (e.type)
        {
            case 1:
                NewItem();
                return true;
            case 2:
                RenameItem();
                return true;
            case 3:
                DeleteItem();
                return true;
        }
        return super.receiveEvent(e);
    }
}
