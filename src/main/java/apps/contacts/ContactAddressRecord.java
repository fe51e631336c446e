/*
 * Holds one street address of a contact: a UID, a label and five text parts (street, city, state,
 * zip, country). ReadFromStream and WriteToStream use the same fixed order. A copy constructor
 * duplicates every field. BuildLookupURL joins the non-blank parts into a geo lookup query.
 */
package apps.contacts;

/**
 * One street address of a contact, with its label and a UID.
 */
public class ContactAddressRecord extends LabelObject
{
    public void ReadFromStream(danger.io.ObjectInputStream s, int version) throws java.io.IOException
    {
        // The read order must match WriteToStream field for field. The version argument is not
        // used.
        mUID = s.readInt();
        SetLabel(s.readString());
        mStreet = s.readString();
        mCity = s.readString();
        mState = s.readString();
        mZip = s.readString();
        mCountry = s.readString();
    }

    public void WriteToStream(danger.io.ObjectOutputStream s, int inVersion) throws java.io.IOException
    {
        s.writeInt(mUID);
        s.writeString(GetLabel());
        s.writeString(mStreet);
        s.writeString(mCity);
        s.writeString(mState);
        s.writeString(mZip);
        s.writeString(mCountry);
    }

    /**
     * Returns a geo: URI (RFC 5870) that looks the address up, or null when it has no street,
     * city, state, zip or country.
     */
    String BuildLookupURL()
    {
        String[] parts = { mStreet, mCity, mState, mZip, mCountry };
        StringBuffer query = new StringBuffer();
        for (int i = 0; i < parts.length; i++)
        {
            // Null or blank parts are skipped, and the rest are trimmed and joined with ", ".
            // Street "1 Main St" and city "Springfield" with the rest empty give "1 Main St,
            // Springfield". URLEncoder then turns the spaces into "+" and the comma into "%2C".
            if (parts[i] == null || parts[i].trim().length() == 0)
                continue;
            if (query.length() > 0)
                query.append(", ");
            query.append(parts[i].trim());
        }
        if (query.length() == 0)
            return null;
        // The query goes after fixed 0,0 coordinates.
        return "geo:0,0?q=" + java.net.URLEncoder.encode(query.toString(), java.nio.charset.StandardCharsets.UTF_8);
    }

    public ContactAddressRecord()
    {
        super("");
        // A new record starts with an empty label and empty strings rather than nulls, so readers
        // need not check for null.
        mStreet = mCity = mState = mZip = mCountry = "";
    }

    public ContactAddressRecord(ContactAddressRecord inRecord)
    {
        super(inRecord.GetLabel());
        // The copy keeps the same UID, so it stands for the same address, not a new one.
        mUID = inRecord.mUID;
        mStreet = inRecord.mStreet;
        mCity = inRecord.mCity;
        mState = inRecord.mState;
        mZip = inRecord.mZip;
        mCountry = inRecord.mCountry;
    }

    int mUID;
    String mStreet;
    String mCity;
    String mState;
    String mZip;
    String mCountry;
}
