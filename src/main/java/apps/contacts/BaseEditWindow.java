/*
 * Loads the personal-info dialog from resources and fills it from a contact. On Done it copies the
 * title, company and birthday back into that contact, marks it changed and refreshes the owning
 * card window. create must be used to get a window, because receiveEvent relies on the contact and
 * card it sets.
 */
package apps.contacts;

import danger.app.Event;
import danger.ui.DialogWindow;
import danger.ui.TextField;
import danger.util.StringUtils;

/**
 * The dialog (37) that edits a card's title (field 1), company (2) and birthday (month 5, day 6,
 * year 7; all empty or 0 for none). Done (event 1) writes them into the contact.
 */
public class BaseEditWindow extends DialogWindow
{
    MutableContact mContact;
    CardWindow mCardWindow;

    static BaseEditWindow create(CardWindow inCardWindow, MutableContact inContact)
    {
        BaseEditWindow window = (BaseEditWindow)Contacts.mMe.getResources().getDialog(Resources.ID_PERSONAL_INFO_DIALOG);
        window.mCardWindow = inCardWindow;
        window.mContact = inContact;
        window.setField(1, inContact.getTitle());
        window.setField(2, inContact.mCompany);
        // The birthday fields are only filled when a year is stored. Otherwise they keep whatever
        // text the dialog resource gives them.
        if (inContact.mBirthYear > 0)
        {
            window.setField(5, Integer.toString(inContact.mBirthMonth));
            window.setField(6, Integer.toString(inContact.mBirthDate));
            window.setField(7, Integer.toString(inContact.mBirthYear));
        }
        return window;
    }

    private final void setField(int inID, String inText)
    {
        TextField field = (TextField)getDescendantWithID(inID);
        if (field != null)
            field.setText(inText == null ? "" : inText);
    }

    private final String field(int inID)
    {
        TextField field = (TextField)getDescendantWithID(inID);
        // A missing field reads as "". Text is trimmed, so a field holding only spaces counts as
        // empty below.
        return field == null ? "" : field.toString().trim();
    }

    final void UpdateContact()
    {
        String s = field(1);
        // Empty text becomes null, so clearing the field removes the title rather than storing "".
        mContact.mTitle = s.length() > 0 ? s : null;
        s = field(2);
        mContact.mCompany = s.length() > 0 ? s : null;
        int year = StringUtils.toInt(field(7));
        mContact.mBirthYear = year;
        // Month and day are only kept with a positive year. A year of 0 clears both, matching how
        // create treats a year of 0 as no birthday.
        mContact.mBirthMonth = year > 0 ? StringUtils.toInt(field(5)) : 0;
        mContact.mBirthDate = year > 0 ? StringUtils.toInt(field(6)) : 0;
        // The contact is touched before the card re-reads its personal info, so the display shows
        // the new values.
        mContact.Touch();
        mCardWindow.UpdatePersonalInfoDisplay();
        mCardWindow.invalidate();
    }

    public boolean receiveEvent(Event e)
    {
        if (e.type == 1)
        {
            UpdateContact();
            hide();
            return true;
        }
        return super.receiveEvent(e);
    }
}
