/*
 * Reads and writes one web address of a contact on a stream as its UID, label and URL, and copies
 * it. The label is kept through LabelObject's shared table of label names.
 */
package apps.contacts;

/**
 * One a web address of a contact, with its label and a UID.
 */
public class ContactURLRecord extends LabelObject
{
    public void ReadFromStream(danger.io.ObjectInputStream s, int version) throws java.io.IOException
    {
        // The fields are read in the same order that WriteToStream writes them: UID, label, URL.
        mUID = s.readInt();
        SetLabel(s.readString());
        mURL = s.readString();
    }

    public void WriteToStream(danger.io.ObjectOutputStream s, int inVersion) throws java.io.IOException
    {
        s.writeInt(mUID);
        s.writeString(GetLabel());
        s.writeString(mURL);
    }

    public ContactURLRecord()
    {
        super("");
        mURL = "";
    }

    public ContactURLRecord(ContactURLRecord inRecord)
    {
        super(inRecord.GetLabel());
        mUID = inRecord.mUID;
        mURL = inRecord.mURL;
    }

    int mUID;
    String mURL;
}
