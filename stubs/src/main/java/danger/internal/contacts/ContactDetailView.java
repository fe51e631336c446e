// Stand-in for the host platform: the view that shows a contact's details. It keeps the contact
// it shows and paints its name and numbers as text.
package danger.internal.contacts;

import danger.app.Event;
import danger.contacts.Favorite;
import danger.ui.Pen;
import danger.ui.View;

public class ContactDetailView extends View {
    ExpandedContact mContact;
    boolean mNameVisible;

    public void setEditButtonVisible(boolean visible) {
    }

    public void setContactNameVisible(boolean visible) {
        mNameVisible = visible;
    }

    public void refreshViews(ExpandedContact contact, Favorite favorite) {
        mContact = contact;
    }

    public void paint(Pen pen) {
        if (mContact == null) {
            return;
        }
        if (mNameVisible) {
            pen.drawText(0, 12, mContact.mName);
        }
        for (int i = 0; i < mContact.mPhones.length; i++) {
            pen.drawText(0, 26 + 14 * i, mContact.mPhones[i]);
        }
    }

    public String dumpText() {
        return mContact == null ? null : mContact.mName;
    }
}
