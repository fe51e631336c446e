package apps.contacts;

import danger.io.SyncObjectTransaction;

/**
 * A categories, labels or IM services message to or from the sync service: the command, its list
 * (mArgument: a Vector or an array of IDString, or an array of IDs) and a last-modified time
 * (mData).
 */
class ContactsTransaction extends SyncObjectTransaction
{
    Object mArgument;
    int mData;

    public ContactsTransaction()
    {
    }
}
