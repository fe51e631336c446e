package apps.contacts;

import java.lang.ref.WeakReference;

/**
 * A task for ContactsWorkerThread: its type, the contact it concerns (weakly held, so a contact
 * dropped before the task runs can be collected) and an int argument.
 */
class ContactsTaskContainer
{
    static final int kType_IndexContact = 2;

    int mType;
    WeakReference mReference;
    int mData;

    ContactsTaskContainer(int inType, WeakReference inReference, int inData)
    {
        mType = inType;
        mReference = inReference;
        mData = inData;
    }
}
