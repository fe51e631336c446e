package apps.contacts;

import danger.app.Event;
import danger.ui.DialogWindow;
import danger.ui.TextField;

/**
 * The dialog that adds or edits one item of a card: a phone number (dialog 128), an e-mail
 * address (55), an IM account (138), a web address (57) or a street address (112). Field 1 is the
 * label; the value fields follow from 2. Done (event 1) writes the fields into the item and sends
 * the card the window's event with the item; Remove (event 2) sends it with no item, which
 * removes the item from the card.
 */
public class ItemEditWindow extends DialogWindow
{
    static final int[] kDialogIDs = { 128, 55, 138, 57, 112 };

    MutableContact mContact;
    int mItemType;
    LabelObject mItem;
    boolean mIsNew;
    int mEventType;
    CardWindow mCardWindow;

    static ItemEditWindow create(MutableContact inContact, int inItemType, LabelObject inItem, boolean inIsNew,
                                 int inEventType, CardWindow inCardWindow)
    {
        ItemEditWindow window = (ItemEditWindow)Contacts.mMe.getResources().getDialog(kDialogIDs[inItemType]);
        window.mContact = inContact;
        window.mItemType = inItemType;
        window.mItem = inItem;
        window.mIsNew = inIsNew;
        window.mEventType = inEventType;
        window.mCardWindow = inCardWindow;
        window.setField(1, inItem.GetLabel());
        String[] values = window.values();
        for (int i = 0; i < values.length; i++)
            window.setField(2 + i, values[i]);
        if (inIsNew && window.getDescendantWithID(11) != null)
            window.getDescendantWithID(11).hide();
        return window;
    }

    /** The item's value fields, in the order of the dialog's fields 2, 3, ... */
    final String[] values()
    {
        switch (mItemType)
        {
            case 0:
                return new String[] { ((ContactPhoneRecord)mItem).mPhoneNumber };
            case 1:
                return new String[] { ((ContactEmailRecord)mItem).mAddress };
            case 2:
                return new String[] { ((ContactIMRecord)mItem).mIMAccount };
            case 3:
                return new String[] { ((ContactURLRecord)mItem).mURL };
            default:
                ContactAddressRecord a = (ContactAddressRecord)mItem;
                return new String[] { a.mStreet, a.mCity, a.mState, a.mZip, a.mCountry };
        }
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
        return field == null ? "" : field.toString().trim();
    }

    /** Writes the fields into the item and hands it to the card; a new item left empty is dropped. */
    final void HandleDone()
    {
        String value = field(2);
        switch (mItemType)
        {
            case 0:
                ((ContactPhoneRecord)mItem).mPhoneNumber = value;
                break;
            case 1:
                ((ContactEmailRecord)mItem).mAddress = value;
                break;
            case 2:
                ((ContactIMRecord)mItem).mIMAccount = value;
                break;
            case 3:
                ((ContactURLRecord)mItem).mURL = value;
                break;
            default:
                ContactAddressRecord a = (ContactAddressRecord)mItem;
                a.mStreet = value;
                a.mCity = field(3);
                a.mState = field(4);
                a.mZip = field(5);
                a.mCountry = field(6);
                value = value + a.mCity + a.mState + a.mZip + a.mCountry;
                break;
        }
        String label = field(1);
        mItem.SetLabel(label.length() > 0 ? label : Contacts.kStrUnlabeled);
        hide();
        if (mIsNew && value.length() == 0)
            return;
        mCardWindow.sendEvent(new Event(mCardWindow, mEventType, 0, 0, mItem));
    }

    public boolean receiveEvent(Event e)
    {
        switch (e.type)
        {
            case 1:
                HandleDone();
                return true;
            case 2:
                hide();
                mCardWindow.sendEvent(new Event(mCardWindow, mEventType, 0, 0, null));
                return true;
        }
        return super.receiveEvent(e);
    }
}
