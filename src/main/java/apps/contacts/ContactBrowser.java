/*
 * Shows the contacts of the chosen category as a vertical stack of ContactView rows, with one row
 * selected. Each relisting remembers the selected contact's UID, so the selection follows that
 * contact. Typed keys build mMatchKey: a key that extends the previous one filters the rows
 * already shown, and any other change relists the category through the matcher. Menu events go to
 * the app, which calls back into setCategory, selectContact, hideMatchField and the other entry
 * points. A nested helper mirrors the SIM contacts onto the SIM card.
 */
package apps.contacts;

import danger.app.DataFinder;
import danger.app.DataRecord;
import danger.app.Event;
import danger.internal.PhoneUtils;
import danger.system.phone.GSMADNRecord;
import danger.system.phone.SIMRecords;
import danger.ui.Container;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;
import danger.util.StringUtils;

import java.util.Vector;

/**
 * The contacts list: the contacts of one category (or the trash, or the SIM) in the current sort
 * order, one ContactView row each. Typing narrows the list to the contacts that match what was
 * typed (ContactDataRecord.matchAndSetInfoStrings), and each row's info line then shows the field
 * that matched. The select button opens the selected contact.
 */
public class ContactBrowser extends ScreenWindow
{
    /**
     * The SIM's phone book: the SIM contacts (category SIM), written to the SIM's EF-ADN in list
     * order (name and first number) whenever one is added or removed.
     */
    static class ExternalPhoneBook
    {
        /**
         * The elementary-file id passed to each SIM record write.
         */
        static final int kEF_ADN = 28474;

        /**
         * ContactDataRecords in the order they are written to the SIM, the first in record 1.
         */
        final Vector mContacts = new Vector();

        /** Adopts the SIM contacts the contacts store restored. */
        void load()
        {
            // Replaces rather than appends, so a second load does not duplicate entries.
            mContacts.removeAllElements();
            mContacts.addAll(Contacts.sContactsManager.getSIMContacts());
        }

        /** Adds the contact to the SIM and to the list, filed as a SIM contact. */
        ContactDataRecord addContact(MutableContact inContact)
        {
            // The category is set before the contact is stored, so the stored record is filed as a
            // SIM contact.
            inContact.mCategoryID = Contacts.kCategory_SIM;
            ContactDataRecord record = Contacts.mMe.AddSIMContact(inContact);
            // When storing fails (null), neither the list nor the SIM changes.
            if (record != null)
            {
                mContacts.addElement(record);
                writeToSIM();
            }
            return record;
        }

        void removeContact(ContactDataRecord inContact)
        {
            // The whole SIM is rewritten, so the contacts after the removed one move up one
            // record.
            mContacts.removeElement(inContact);
            writeToSIM();
        }

        final void writeToSIM()
        {
            // Every call writes records 1 through 20. Records past the end of the list get a
            // default-constructed GSMADNRecord, which overwrites whatever those records held.
            // Contacts beyond the twentieth are not written.
            for (int i = 0; i < 20; i++)
            {
                GSMADNRecord adn = new GSMADNRecord();
                if (i < mContacts.size())
                {
                    ContactDataRecord c = (ContactDataRecord)mContacts.elementAt(i);
                    adn.mAlphaTag = c.getDisplayNameFirst();
                    // Only the first phone number goes to the SIM, filtered for dialling. A
                    // contact with no phones gets "".
                    adn.mDialingNumber = c.getPhoneCount() > 0 ? PhoneUtils.filterStringForDial(c.getPhoneNumber(0)) : "";
                }
                SIMRecords.getInstance().writeSIMEFRecord(kEF_ADN, i + 1, adn.getAsEFRecordForEF(kEF_ADN), null);
            }
        }
    }

    /** The rows; the console shows which contact is selected. */
    class Rows extends Container
    {
        public String dumpValue()
        {
            ContactDataRecord selected = currentSelection();
            return selected == null ? null : "selected " + selected.getFormattedName(0);
        }
    }

    /**
     * The list opens on All, so the category label starts hidden.
     */
    int mCategory = Contacts.kCategory_All;
    StaticText mCategoryLabel;
    Container mMatchGroup;
    StaticText mMatchField;
    Container mList;
    ExternalPhoneBook mExternalPhoneBook = new ExternalPhoneBook();

    /**
     * The contacts shown, in row order. mSelection indexes it, and mSelectedUID keeps the selected
     * contact across relistings that rebuild this list.
     */
    Vector mDisplayList = new Vector();
    int mSelection;
    int mSelectedUID;
    /**
     * The typed match text. Empty means no filtering.
     */
    String mMatchKey = "";
    DataFinder mFinder;

    public ContactBrowser()
    {
        setTitle(Contacts.mMe.getString(1));
        setActionMenu(Contacts.mMe.getResources().getMenu(Resources.kRsrc_MainMenu));
        getActionMenu().setListenerForAllItems(Contacts.mMe);

        mCategoryLabel = new StaticText();
        mCategoryLabel.setId(1);
        mCategoryLabel.hide();
        addChild(mCategoryLabel);

        mMatchGroup = new Container();
        mMatchGroup.setId(2);
        mMatchField = new StaticText();
        mMatchField.setId(3);
        mMatchGroup.addChild(mMatchField);
        mMatchGroup.hide();
        addChild(mMatchGroup);

        mList = new Rows();
        mList.setId(4);
        addChild(mList);

        // The finder is passed to each record's matcher whenever the list is filtered.
        mFinder = new DataFinder(Contacts.mMe.mContactsDB, new DataRecord(14));
        // The SIM phone book and the categories menu are ready before the first listing.
        mExternalPhoneBook.load();
        updateCategoryMenu();
        refreshDisplay();
    }

    //
    // category
    //

    int getCategory()
    {
        return mCategory;
    }

    void setCategory(int inCategory)
    {
        // Changing category drops any typed match, so the new category first shows all its
        // contacts.
        mCategory = inCategory;
        updateCategoryName(inCategory);
        clearMatch();
        refreshDisplay();
    }

    void updateCategoryName(int inCategory)
    {
        // All needs no label, and any other category shows its name.
        if (inCategory == Contacts.kCategory_All)
            mCategoryLabel.hide();
        else
        {
            mCategoryLabel.setText(Contacts.GetCategoryDisplayString(inCategory));
            mCategoryLabel.show();
        }
        updateSubtitle();
        updateCategoryMenu();
    }

    void updateSubtitle()
    {
        setSubTitle(Contacts.GetCategoryDisplayString(mCategory));
    }

    /**
     * The categories submenu (item 5 of the list's menu): All, Unfiled, the user's categories,
     * Trash and SIM, each sending 32795 with its category. An item's id is 1000 + its category.
     */
    final void updateCategoryMenu()
    {
        MenuItem item = getActionMenu().getItemWithID(5);
        // Nothing is built when the menu resource has no categories submenu.
        if (item == null || item.getSubMenu() == null)
            return;
        Menu menu = item.getSubMenu();
        // Rebuilt from scratch on each call, so it picks up added or removed categories and moves
        // the mark.
        menu.removeAllItems();
        addCategoryItem(menu, Contacts.kCategory_All);
        addCategoryItem(menu, Contacts.kCategory_Unfiled);
        Vector categories = Contacts.GetCategories();
        for (int i = 0; i < categories.size(); i++)
            addCategoryItem(menu, ((IDString)categories.elementAt(i)).mID);
        addCategoryItem(menu, Contacts.kCategory_Trash);
        addCategoryItem(menu, Contacts.kCategory_SIM);
    }

    private final void addCategoryItem(Menu inMenu, int inCategory)
    {
        MenuItem item = new MenuItem(Contacts.GetCategoryDisplayString(inCategory), ContactCommands.kEvent_Category, 0, inCategory, null, Contacts.mMe);
        item.setId(1000 + inCategory);
        // Only the current category's item is marked.
        item.setMarked(inCategory == mCategory);
        inMenu.addItem(item);
    }

    /** The vCard submenu (item 10) is made again for the selection each time the menu opens. */
    public void adjustActionMenuState(Menu inMenu)
    {
        // The vCard submenu is built fresh from resources each time and adjusted for the current
        // selection, which may be null.
        MenuItem item = inMenu.getItemWithID(10);
        if (item != null)
        {
            Menu vcard = Contacts.mMe.getResources().getMenu(Resources.kRsrc_VCardMegaMenu);
            item.setSubMenu(vcard);
            Contacts.adjustVCardMegaMenu(vcard, currentSelection(), Contacts.mMe, true);
        }
        super.adjustActionMenuState(inMenu);
    }

    Menu getSettingsMenu()
    {
        MenuItem item = getActionMenu().getItemWithID(6);
        return item == null ? null : item.getSubMenu();
    }

    //
    // list
    //

    /** Lists the category's contacts again, narrowed by what was typed. */
    void refreshDisplay()
    {
        // The selected UID is saved before relisting, so setDisplayList can find the same contact
        // again.
        updateSelectedUID();
        listCategory();
    }

    private final void listCategory()
    {
        Vector all = Contacts.sContactsManager.getContactsInCategory(mCategory);
        Vector shown = new Vector();
        for (int i = 0; i < all.size(); i++)
        {
            ContactDataRecord item = (ContactDataRecord)all.elementAt(i);
            // With no key, every contact is shown with its default info strings. With a key, only
            // matching contacts are kept, and matching also sets their info strings.
            if (mMatchKey.length() == 0)
                item.makeDefaultInfoStrings();
            else if (!matches(item, false))
                continue;
            shown.addElement(item);
        }
        setDisplayList(shown);
    }

    private final boolean matches(ContactDataRecord inItem, boolean inRefining)
    {
        // The key is upper-cased, and numeric is true only for a non-empty, all-digit key: "555"
        // is numeric, "5A" is not.
        String key = mMatchKey.toUpperCase();
        boolean numeric = key.length() > 0;
        for (int i = 0; i < key.length(); i++)
            if (!Character.isDigit(key.charAt(i)))
                numeric = false;
        return inItem.matchAndSetInfoStrings(mFinder, key.getBytes(), inRefining, false, numeric, key);
    }

    private final void setDisplayList(Vector inList)
    {
        mDisplayList = inList;
        // The selection falls back to row 0 when the remembered UID is not listed. A match at
        // index 3 selects row 3.
        mSelection = 0;
        for (int i = 0; i < inList.size(); i++)
            if (((ContactDataRecord)inList.elementAt(i)).mUID == mSelectedUID)
                mSelection = i;
        // Rows are rebuilt, each placed directly below the previous one by its height, so mList's
        // children stay in mDisplayList order.
        mList.removeAllChildren();
        int top = 0;
        for (int i = 0; i < inList.size(); i++)
        {
            ContactView row = new ContactView((ContactDataRecord)inList.elementAt(i), getWidth());
            row.setCacheItem((ContactDataRecord)inList.elementAt(i));
            row.setIsSelected(i == mSelection);
            row.setTop(top);
            top += row.getHeight();
            mList.addChild(row);
        }
        invalidate();
    }

    ContactDataRecord currentSelection()
    {
        // Null when the list is empty.
        if (mSelection >= 0 && mSelection < mDisplayList.size())
            return (ContactDataRecord)mDisplayList.elementAt(mSelection);
        return null;
    }

    void selectContact(int inUID)
    {
        // Sets the UID and lists without refreshDisplay, because updateSelectedUID would overwrite
        // it with the old selection.
        mSelectedUID = inUID;
        listCategory();
    }

    void updateSelectedUID()
    {
        ContactDataRecord selected = currentSelection();
        if (selected != null)
            mSelectedUID = selected.mUID;
    }

    /**
     * Both change notices just relist, which keeps the selection on the same UID if that contact
     * is still shown.
     */
    void contactChanged()
    {
        refreshDisplay();
    }

    void contactRemoved(ContactDataRecord inItem)
    {
        refreshDisplay();
    }

    void handleCopyToSIMEvent(Event e)
    {
        // The event's contact wins over the selection. Null and contacts already on the SIM are
        // ignored.
        ContactDataRecord item = e.argument instanceof ContactDataRecord ? (ContactDataRecord)e.argument : currentSelection();
        if (item == null || item.isSIM())
            return;
        // A copy is stored, so the SIM gets a separate record and the original keeps its category.
        MutableContact copy = new MutableContact();
        copy.ReadDataRecord(item);
        mExternalPhoneBook.addContact(copy);
    }

    //
    // matching
    //

    void showMatchField()
    {
        mMatchField.setText(mMatchKey);
        mMatchGroup.show();
    }

    void hideMatchField()
    {
        clearMatch();
        refreshDisplay();
    }

    private final void clearMatch()
    {
        mMatchKey = "";
        mMatchField.setText("");
        mMatchGroup.hide();
    }

    private final void typed(String inKey)
    {
        // Refining only when the new key extends a non-empty key. "SM" after "S" filters the rows
        // shown, while backspacing "SM" to "S" relists the whole category.
        boolean refining = inKey.startsWith(mMatchKey) && mMatchKey.length() > 0;
        mMatchKey = inKey;
        if (mMatchKey.length() == 0)
        {
            // An empty key is handed to the app as a HideMatchView event instead of being relisted
            // here.
            Contacts.mMe.sendEvent(new Event(Contacts.mMe, ContactCommands.kEvent_HideMatchView));
            return;
        }
        if (refining)
        {
            // what no longer matches drops out; the others keep looking from their matched field
            Vector shown = new Vector();
            for (int i = 0; i < mDisplayList.size(); i++)
            {
                ContactDataRecord item = (ContactDataRecord)mDisplayList.elementAt(i);
                if (matches(item, true))
                    shown.addElement(item);
            }
            setDisplayList(shown);
        }
        else
            refreshDisplay();
        // Sent after every non-empty key change.
        Contacts.mMe.sendEvent(new Event(Contacts.mMe, ContactCommands.kEvent_MatchTo));
    }

    //
    // input
    //

    public boolean eventKeyDown(char inKey, Event inEvent)
    {
        if (inKey == '\b')
        {
            // Backspace with an empty key is still consumed.
            if (mMatchKey.length() > 0)
                typed(mMatchKey.substring(0, mMatchKey.length() - 1));
            return true;
        }
        if (StringUtils.isPrintable(inKey))
        {
            typed(mMatchKey + inKey);
            return true;
        }
        return super.eventKeyDown(inKey, inEvent);
    }

    public boolean eventWidgetUp(int inWidget, Event inEvent)
    {
        switch (inWidget)
        {
            case -6:    // up
                moveSelection(-1);
                return true;
            case -8:    // down
                moveSelection(1);
                return true;
            case -2:    // select: open the contact
                if (currentSelection() != null)
                    Contacts.mMe.sendEvent(new Event(Contacts.mMe, ContactCommands.kEvent_DV_Edit));
                return true;
            case -3:    // back: clear the match first
                // Back first clears an active match. Only with no match does it fall through to
                // the default handling.
                if (mMatchKey.length() > 0)
                {
                    Contacts.mMe.sendEvent(new Event(Contacts.mMe, ContactCommands.kEvent_HideMatchView));
                    return true;
                }
                break;
        }
        return super.eventWidgetUp(inWidget, inEvent);
    }

    private final void moveSelection(int inDelta)
    {
        int next = mSelection + inDelta;
        // Moves past the first or last row are ignored, with no wrap-around.
        if (next < 0 || next >= mDisplayList.size())
            return;
        mSelection = next;
        updateSelectedUID();
        // Rows are updated in place rather than rebuilt. This relies on mList's children being in
        // mDisplayList order.
        for (int i = 0; i < mList.getChildCount(); i++)
            ((ContactView)mList.getChildAt(i)).setIsSelected(i == mSelection);
        invalidate();
    }
}
