package apps.sms;

import danger.app.Event;
import danger.internal.PhoneUtils;
import danger.ui.Container;
import danger.ui.TextField;

/**
 * The recipients of a message being written: one text field a recipient (ids 101, 102, ...), at
 * most setMaxRecipientFields of them. A change of any field sends the contents-changed event.
 * The console's `set` takes the numbers separated by commas.
 */
public final class SMSMultiAddressView extends Container
{
    private int mMaxRecipientFields = 1;
    private Event mContentsChangedEvent;

    public SMSMultiAddressView()
    {
        addRecipientField();
    }

    final void setMaxRecipientFields(int count) { mMaxRecipientFields = count; }

    final void setContentsChangedEvent(Event event) { mContentsChangedEvent = event; }

    final boolean canAddRecipientField() { return getChildCount() < mMaxRecipientFields; }

    final void addRecipientField()
    {
        TextField field = new TextField() {
            public void onTextChanged(int start, int oldLength, int newLength) {
                super.onTextChanged(start, oldLength, newLength);
                contentsChanged();
            }
        };
        field.setId(101 + getChildCount());
        addChild(field);
    }

    private final void contentsChanged()
    {
        if (mContentsChangedEvent != null && mContentsChangedEvent.target != null) {
            mContentsChangedEvent.target.sendEvent(new Event(mContentsChangedEvent));
        }
    }

    /** The text of each field, in order; at least one, maybe empty. */
    final String[] getAddresses()
    {
        String[] addresses = new String[getChildCount()];
        for (int i = 0; i < addresses.length; i++) {
            addresses[i] = getChildAt(i).toString().trim();
        }
        return addresses;
    }

    /** Whether some field holds a number that sending keeps (two dialable characters or more). */
    final boolean hasDialableSelection()
    {
        String[] addresses = getAddresses();
        for (int i = 0; i < addresses.length; i++) {
            if (PhoneUtils.filterStringForDial(addresses[i]).length() > 1) {
                return true;
            }
        }
        return false;
    }

    /** Back to one empty field. */
    final void reset()
    {
        removeAllChildren();
        addRecipientField();
    }

    final void setPhoneNumber(String number)
    {
        ((TextField)getChildAt(0)).setText(number);
    }

    public void hostSet(String text)
    {
        String[] numbers = text.split(",");
        reset();
        for (int i = 0; i < numbers.length; i++) {
            if (i > 0 && canAddRecipientField()) {
                addRecipientField();
            }
            ((TextField)getChildAt(getChildCount() - 1)).setText(numbers[i].trim());
        }
    }
}
