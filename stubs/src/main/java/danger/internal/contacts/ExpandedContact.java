// Stand-in for the host platform: a contact unpacked for the detail view (its name and numbers).
package danger.internal.contacts;

import danger.contacts.Contact;

public class ExpandedContact {
    String mName;
    String[] mPhones = new String[0];

    public void initializeFromContact(Contact c) {
        mName = c.getDisplayNameFirst();
        mPhones = new String[c.getPhoneCount()];
        for (int i = 0; i < mPhones.length; i++) {
            mPhones[i] = c.getPhoneNumber(i);
        }
    }
}
