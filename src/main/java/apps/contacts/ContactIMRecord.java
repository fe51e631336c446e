/*
 * Holds one IM account of a contact with its label and UID. The stream order is UID, label,
 * account, and the copy constructor takes all three.
 */
package apps.contacts;

/**
 * One an IM account of a contact, with its label and a UID.
 */
public class ContactIMRecord extends LabelObject
{
    public void ReadFromStream(danger.io.ObjectInputStream s, int version) throws java.io.IOException
    {
        // The read order must match WriteToStream. The version argument is not used.
        mUID = s.readInt();
        SetLabel(s.readString());
        mIMAccount = s.readString();
    }

    public void WriteToStream(danger.io.ObjectOutputStream s, int inVersion) throws java.io.IOException
    {
        s.writeInt(mUID);
        s.writeString(GetLabel());
        s.writeString(mIMAccount);
    }

    public ContactIMRecord()
    {
        super("");
        // A new record starts with an empty label and account rather than null.
        mIMAccount = "";
    }

    public ContactIMRecord(ContactIMRecord inRecord)
    {
        super(inRecord.GetLabel());
        mUID = inRecord.mUID;
        mIMAccount = inRecord.mIMAccount;
    }

    int mUID;
    String mIMAccount;
}
