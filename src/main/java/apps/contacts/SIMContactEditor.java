/*
 * create fills the dialog from an existing record when one is given, then shows it. Done builds a
 * new contact from the two fields, discards the old SIM record when editing, and adds the contact
 * to the phone book.
 */
package apps.contacts;

import danger.app.Event;
import danger.ui.DialogWindow;
import danger.ui.TextField;

/**
 * The dialog (84) that creates or edits a SIM contact: a name (field 2) and a number (field 4).
 * Done (event 1) stores it in the SIM's phone book and the contacts list.
 */
public class SIMContactEditor extends DialogWindow
{
    ContactBrowser.ExternalPhoneBook mPhoneBook;
    ContactDataRecord mRecord;
    ContactBrowser mBrowser;

    static SIMContactEditor create(ContactBrowser.ExternalPhoneBook inPhoneBook, ContactDataRecord inRecord, ContactBrowser inBrowser)
    {
        SIMContactEditor window = (SIMContactEditor)Contacts.mMe.getResources().getDialog(Resources.kDialog_SIMContactEditor);
        window.mPhoneBook = inPhoneBook;
        window.mRecord = inRecord;
        window.mBrowser = inBrowser;
        if (inRecord != null)
        {
            ((TextField)window.getDescendantWithID(2)).setText(inRecord.getFirstName());
            ((TextField)window.getDescendantWithID(4)).setText(inRecord.getPhoneCount() > 0 ? inRecord.getPhoneNumber(0) : "");
        }
        window.show();
        return window;
    }

    final void Save()
    {
        MutableContact contact = new MutableContact();
        // Reading the old record first keeps its other fields; only the name and the number set
        // below replace them.
        if (mRecord != null)
            contact.ReadDataRecord(mRecord);
        contact.mFirstName = ((TextField)getDescendantWithID(2)).toString().trim();
        String number = ((TextField)getDescendantWithID(4)).toString().trim();
        // An empty number leaves the contact with no phones rather than one blank entry. A
        // non-empty one replaces all of the record's numbers with a single unlabeled number.
        contact.mPhoneNumbers = number.length() > 0 ? new ContactPhoneRecord[] { new ContactPhoneRecord(number, Contacts.kStrUnlabeled) } : null;
        if (mRecord != null)
            Contacts.mMe.DiscardSIMContact(mRecord);
        mPhoneBook.addContact(contact);
    }

    public boolean receiveEvent(Event e)
    {
        if (e.type == 1)
        {
            Save();
            hide();
            return true;
        }
        return super.receiveEvent(e);
    }
}
