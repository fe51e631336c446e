package apps.contacts;

import java.util.Comparator;

/**
 * Orders contacts by their display name written first name first ("Ann Lee"), in the collation of the contacts
 * list; sort order 1 (Z to A) reverses it. Equal names are ordered by UID, so the order is total.
 */
class FirstNameComparator implements Comparator
{
    private final int mSortOrder;

    FirstNameComparator(int inSortOrder)
    {
        mSortOrder = inSortOrder;
    }

    public int compare(Object a, Object b)
    {
        ContactDataRecord left = (ContactDataRecord)a;
        ContactDataRecord right = (ContactDataRecord)b;
        int result = Contacts.sCollator.compare(left.getDisplayNameFirst(), right.getDisplayNameFirst());
        if (result == 0)
            result = left.compareTo(right);
        return mSortOrder == Contacts.kSortOrder_ZtoA ? -result : result;
    }
}
