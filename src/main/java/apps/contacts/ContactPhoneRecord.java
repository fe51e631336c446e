/*
 * Holds one phone number of a contact with its label, UID and optional call and SMS ring tones,
 * and copies, compares and serializes it. ReadFromStream must consume fields in exactly the order
 * WriteToStream writes them: UID, label, number, then for each ring tone an ID and, only when a
 * tone is present, its filter flags. From version 2 on, ring tone IDs travel as strings prefixed
 * with kRingToneIDPrefix, with an empty string meaning no tone. Earlier versions use a bare int,
 * with 0 meaning none.
 */
package apps.contacts;

import danger.audio.RingToneObject;

import java.util.Random;

public class ContactPhoneRecord extends LabelObject
{
    /**
     * From version 2 on, an ID of 42 is written as "au:42", and reading parses from index 3, the
     * prefix length, to get back 42.
     */
    static String kRingToneIDPrefix = "au:";

    void Copy(ContactPhoneRecord inRecord)
    {
        // Label index, UID and number are assigned directly; mIsFavorite is not copied.
        mLabelIndex = inRecord.mLabelIndex;
        mUID = inRecord.mUID;
        mPhoneNumber = inRecord.mPhoneNumber; // String object!

        if (inRecord.mPhoneRingTone != null)
        {
            // Ring tones are rebuilt from their ID and filter flags, so the copy never shares a
            // RingToneObject with the source.
            mPhoneRingTone = new RingToneObject(inRecord.mPhoneRingTone.getID());
            mPhoneRingTone.setFilterFlags(inRecord.mPhoneRingTone.getFilterFlags());
        } else
        {
            mPhoneRingTone = null;
        }

        if (inRecord.mSMSRingTone != null)
        {
            mSMSRingTone = new RingToneObject(inRecord.mSMSRingTone.getID());
            mSMSRingTone.setFilterFlags(inRecord.mSMSRingTone.getFilterFlags());
        } else
        {
            mSMSRingTone = null;
        }
    }

    /**
     * Records match on label index, number and both ring tones; mUID and mIsFavorite are ignored.
     */
    boolean Equals(ContactPhoneRecord inRecord)
    {
        if (mLabelIndex != inRecord.mLabelIndex)
            return false;
        if (mPhoneNumber.compareTo(inRecord.mPhoneNumber) != 0) // String object!
            return false;

        // When both tones are present they are compared with equals; otherwise the reference check
        // below passes only when both are null.
        if (mPhoneRingTone != null && inRecord.mPhoneRingTone != null)
        {
            if (!mPhoneRingTone.equals(inRecord.mPhoneRingTone))
                return false;
        } else if (mPhoneRingTone != inRecord.mPhoneRingTone)
            return false;

        if (mSMSRingTone != null && inRecord.mSMSRingTone != null)
        {
            if (!mSMSRingTone.equals(inRecord.mSMSRingTone))
                return false;
        } else if (mSMSRingTone != inRecord.mSMSRingTone)
            return false;

        return true;
    }

    public void ReadFromStream(danger.io.ObjectInputStream s, int version) throws java.io.IOException
    {
        mUID = s.readInt();
        SetLabel(s.readString());
        mPhoneNumber = s.readString();

        int id = 0;
        if (version > 1) // ringtone id stored as a prefixed string
        {
            String idString = s.readString();
            if (!danger.util.StringUtils.isEmpty(idString))
            {
                // skip the "au:" prefix
                id = danger.util.StringUtils.toInt(idString, kRingToneIDPrefix.length());
            }
        } else
        {
            id = s.readInt();
        }
        // An empty string or 0 gives id 0, meaning no tone, and in that case no filter flags
        // follow in the stream.
        if (id != 0)
        {
            mPhoneRingTone = new RingToneObject(id);
            mPhoneRingTone.setFilterFlags(s.readInt());
        } else
        {
            mPhoneRingTone = null;
        }

        id = 0;
        if (version > 1) // ringtone id stored as a prefixed string
        {
            String idString = s.readString();
            if (!danger.util.StringUtils.isEmpty(idString))
            {
                // skip the "au:" prefix
                id = danger.util.StringUtils.toInt(idString, kRingToneIDPrefix.length());
            }
        } else
        {
            id = s.readInt();
        }
        if (id != 0)
        {
            mSMSRingTone = new RingToneObject(id);
            mSMSRingTone.setFilterFlags(s.readInt());
        } else
        {
            mSMSRingTone = null;
        }
    }

    public void WriteToStream(danger.io.ObjectOutputStream s, int inVersion) throws java.io.IOException
    {
        s.writeInt(mUID);
        s.writeString(GetLabel());
        s.writeString(mPhoneNumber);
        if (mPhoneRingTone != null)
        {
            if (inVersion > 1)
                s.writeString(kRingToneIDPrefix + mPhoneRingTone.getID());
            else
                s.writeInt(mPhoneRingTone.getID());
            s.writeInt(mPhoneRingTone.getFilterFlags());
        } else
        {
            // An absent tone is written as "" or 0 with no flags, which matches the reader's id-0
            // path.
            if (inVersion > 1)
                s.writeString("");
            else
                s.writeInt(0);
        }

        if (mSMSRingTone != null)
        {
            if (inVersion > 1)
                s.writeString(kRingToneIDPrefix + mSMSRingTone.getID());
            else
                s.writeInt(mSMSRingTone.getID());
            s.writeInt(mSMSRingTone.getFilterFlags());
        } else
        {
            if (inVersion > 1)
                s.writeString("");
            else
                s.writeInt(0);
        }
    }

    private final void initFields()
    {
        // Keeps mPhoneNumber non-null for records built without a number, since Equals calls
        // compareTo on it.
        mPhoneNumber = "";
    }

    public ContactPhoneRecord()
    {
        super("");
        initFields();
    }

    public ContactPhoneRecord(String inPhoneNumber, String inLabel)
    {
        super(inLabel);
        initFields();
        mPhoneNumber = inPhoneNumber;
    }

    public ContactPhoneRecord(ContactPhoneRecord inRecord)
    {
        // Copy afterwards sets mLabelIndex from the source as well.
        super(inRecord.GetLabel());
        initFields();
        Copy(inRecord);
    }

    /**
     * Written first in the stream and copied by Copy, but left out of Equals.
     */
    int mUID;
    String mPhoneNumber;
    static Random mRandom;

    RingToneObject mPhoneRingTone;
    RingToneObject mSMSRingTone;
    boolean mIsFavorite;
}
