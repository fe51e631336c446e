/*
 * Holds one e-mail address of a contact with its label and UID. The stream order is UID, label,
 * address, and the copy constructor takes all three.
 */
package apps.contacts;

/**
 * One an e-mail address of a contact, with its label and a UID.
 */
public class ContactEmailRecord extends LabelObject
{
    public void ReadFromStream(danger.io.ObjectInputStream s, int version) throws java.io.IOException
    {
        // The read order must match WriteToStream. The version argument is not used.
        mUID = s.readInt();
        SetLabel(s.readString());
        mAddress = s.readString();
    }

    public void WriteToStream(danger.io.ObjectOutputStream s, int inVersion) throws java.io.IOException
    {
        s.writeInt(mUID);
        s.writeString(GetLabel());
        s.writeString(mAddress);
    }

    public ContactEmailRecord()
    {
        super("");
        // A new record starts with an empty label and address rather than null.
        mAddress = "";
    }

    public ContactEmailRecord(ContactEmailRecord inRecord)
    {
        super(inRecord.GetLabel());
        mUID = inRecord.mUID;
        mAddress = inRecord.mAddress;
    }

    int mUID;
    String mAddress;
}
