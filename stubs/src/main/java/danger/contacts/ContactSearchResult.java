// Stand-in for the host platform: one hit of a contacts search, the contact and the bits of the
// fields that matched.
package danger.contacts;

public class ContactSearchResult {
    public Contact mContact;
    public int mMatchingFields;

    public ContactSearchResult() {
    }

    /** The contact's name and the matched fields' bits, as the host prints a reply. */
    public String toString() {
        return (mContact == null ? "?" : mContact.getDisplayNameFirst()) + " (0x" + Integer.toHexString(mMatchingFields) + ")";
    }
}
