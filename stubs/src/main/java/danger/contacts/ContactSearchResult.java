// Stand-in for the host platform: one hit of a contacts search, the contact and the bits of the
// fields that matched.
package danger.contacts;

public class ContactSearchResult {
    public Contact mContact;
    public int mMatchingFields;

    public ContactSearchResult() {
    }
}
