/*
 * Writes fields into a DataRecord by group and slot, each setter putting one value at a fixed
 * index. Writes go to mRecord, which starts as the contact's current record or as a fresh one
 * after newRecord. flush must be called for any change to reach the contact or the store.
 */
package apps.contacts;

import danger.app.DataRecord;

/**
 * Writes the fields of a contact's record in the layout ContactDataRecord reads (see
 * ContactRecordStructure). It starts from the record's current bytes, or from an empty record
 * after newRecord(); flush() hands the bytes to the record and, when the record has a slot in the
 * contacts data store, stores them there.
 */
class ContactDataRecordWriter implements ContactRecordStructure
{
    private final ContactDataRecord mContact;
    /**
     * newRecord replaces this reference, and later setters write only into the new record.
     */
    private DataRecord mRecord;

    ContactDataRecordWriter(ContactDataRecord inContact)
    {
        mContact = inContact;
        mRecord = inContact.getRecord();
    }

    void newRecord()
    {
        // A fresh record with kGroupCount groups. Fields not set afterwards are not carried over
        // from the old bytes.
        mRecord = new DataRecord(kGroupCount);
    }

    DataRecord getRecord()
    {
        return mRecord;
    }

    void flush()
    {
        // The contact gets the bytes first, even when it has no slot in the store.
        mContact.setData(mRecord.mData);
        int index = mContact.getIndex();
        // The store is written only when the app and its database exist and the index is a valid
        // record number. Otherwise the change stays in memory.
        if (index != -1 && Contacts.mMe != null && Contacts.mMe.mContactsDB != null
            && index < Contacts.mMe.mContactsDB.getRecordCount())
            Contacts.mMe.mContactsDB.setRecordData(index, mRecord.mData);
    }

    void setIsTrash(boolean isTrash)
    {
        // Read-modify-write of the flags int (slot 8), changing only the bit with value 4: flags 9
        // becomes 13 when trashed and 9 again when restored.
        int flags = mRecord.getInt(kGroup_Ints, 8);
        setFlags(isTrash ? (flags | 4) : (flags & ~4));
    }

    void setCustomIconData(byte[] data)
    {
        mRecord.putByteArray(kGroup_Strings, 11, data);
    }

    void setDisplayNameFirst(String name)
    {
        mRecord.putString(kGroup_DisplayNames, 0, name);
    }

    void setDisplayNameLast(String name)
    {
        mRecord.putString(kGroup_DisplayNames, 1, name);
    }

    /**
     * kGroup_Ints holds one value per slot: 1 UID, 2 category, 3 icon, 4–6 birth year, month and
     * date, 7 the DangerID, 8 flags, 9–11 the last-modified times. Slot 0 is not written here.
     */
    void setUID(int value)
    {
        mRecord.putInt(kGroup_Ints, 1, value);
    }

    void setCategoryID(int value)
    {
        mRecord.putInt(kGroup_Ints, 2, value);
    }

    void setIcon(int value)
    {
        mRecord.putInt(kGroup_Ints, 3, value);
    }

    void setBirthYear(int value)
    {
        mRecord.putInt(kGroup_Ints, 4, value);
    }

    void setBirthMonth(int value)
    {
        mRecord.putInt(kGroup_Ints, 5, value);
    }

    void setBirthDate(int value)
    {
        mRecord.putInt(kGroup_Ints, 6, value);
    }

    void setDangerID(int value)
    {
        mRecord.putInt(kGroup_Ints, 7, value);
    }

    void setFlags(int value)
    {
        mRecord.putInt(kGroup_Ints, 8, value);
    }

    void setCardLastModified(int value)
    {
        mRecord.putInt(kGroup_Ints, 9, value);
    }

    void setServiceLastModified(int value)
    {
        mRecord.putInt(kGroup_Ints, 10, value);
    }

    void setDeviceLastModified(int value)
    {
        mRecord.putInt(kGroup_Ints, 11, value);
    }

    /**
     * kGroup_Strings uses slots 0–10 for the name and text fields. Slot 11 holds the custom icon
     * bytes.
     */
    void setFirstName(String value)
    {
        mRecord.putString(kGroup_Strings, 0, value);
    }

    void setLastName(String value)
    {
        mRecord.putString(kGroup_Strings, 1, value);
    }

    void setMiddleName(String value)
    {
        mRecord.putString(kGroup_Strings, 2, value);
    }

    void setNickName(String value)
    {
        mRecord.putString(kGroup_Strings, 3, value);
    }

    void setCompany(String value)
    {
        mRecord.putString(kGroup_Strings, 4, value);
    }

    void setTitle(String value)
    {
        mRecord.putString(kGroup_Strings, 5, value);
    }

    void setDangerName(String value)
    {
        mRecord.putString(kGroup_Strings, 6, value);
    }

    void setDangerDomain(String value)
    {
        mRecord.putString(kGroup_Strings, 7, value);
    }

    void setCallingCardNote(String value)
    {
        mRecord.putString(kGroup_Strings, 8, value);
    }

    void setCallingCardTagLine(String value)
    {
        mRecord.putString(kGroup_Strings, 9, value);
    }

    void setNote(String value)
    {
        mRecord.putString(kGroup_Strings, 10, value);
    }

    void setEmailUID(int i, int value)
    {
        // Each UID group holds one int per entry, at the entry's index.
        mRecord.putInt(kGroup_EmailUIDs, i, value);
    }

    void setEmailAddress(int i, String value)
    {
        // Emails, like IMs, URLs and phones, take two strings per entry: the value at 2i and the
        // label at 2i + 1. Entry 2 uses slots 4 and 5.
        mRecord.putString(kGroup_Emails, i * 2, value);
    }

    void setEmailLabel(int i, String value)
    {
        mRecord.putString(kGroup_Emails, i * 2 + 1, value);
    }

    void setIMUID(int i, int value)
    {
        mRecord.putInt(kGroup_IMUIDs, i, value);
    }

    void setIMAccount(int i, String value)
    {
        mRecord.putString(kGroup_IMs, i * 2, value);
    }

    void setIMLabel(int i, String value)
    {
        mRecord.putString(kGroup_IMs, i * 2 + 1, value);
    }

    void setURLID(int i, int value)
    {
        mRecord.putInt(kGroup_URLUIDs, i, value);
    }

    void setURLAddress(int i, String value)
    {
        mRecord.putString(kGroup_URLs, i * 2, value);
    }

    void setURLLabel(int i, String value)
    {
        mRecord.putString(kGroup_URLs, i * 2 + 1, value);
    }

    void setPhoneNumberUID(int i, int value)
    {
        mRecord.putInt(kGroup_PhoneUIDs, i, value);
    }

    void setPhoneNumber(int i, String value)
    {
        mRecord.putString(kGroup_Phones, i * 2, value);
    }

    void setPhoneLabel(int i, String value)
    {
        mRecord.putString(kGroup_Phones, i * 2 + 1, value);
    }

    void setRingToneID(int i, int value)
    {
        // Ring tones take four ints per entry: ring id, ring flags, SMS id, SMS flags. Entry 1
        // uses slots 4–7.
        mRecord.putInt(kGroup_RingTones, i * 4, value);
    }

    void setRingToneFlags(int i, int value)
    {
        mRecord.putInt(kGroup_RingTones, i * 4 + 1, value);
    }

    void setSMSRingToneID(int i, int value)
    {
        mRecord.putInt(kGroup_RingTones, i * 4 + 2, value);
    }

    void setSMSRingToneFlags(int i, int value)
    {
        mRecord.putInt(kGroup_RingTones, i * 4 + 3, value);
    }

    void setAddressID(int i, int value)
    {
        mRecord.putInt(kGroup_AddressUIDs, i, value);
    }

    void setAddress(int i, String value)
    {
        // Addresses take six strings per entry: street, label, city, state, country, zip, in that
        // order. Entry 1's zip is at slot 11.
        mRecord.putString(kGroup_Addresses, i * 6, value);
    }

    void setAddressLabel(int i, String value)
    {
        mRecord.putString(kGroup_Addresses, i * 6 + 1, value);
    }

    void setCity(int i, String value)
    {
        mRecord.putString(kGroup_Addresses, i * 6 + 2, value);
    }

    void setState(int i, String value)
    {
        mRecord.putString(kGroup_Addresses, i * 6 + 3, value);
    }

    void setCountry(int i, String value)
    {
        mRecord.putString(kGroup_Addresses, i * 6 + 4, value);
    }

    void setZipCode(int i, String value)
    {
        mRecord.putString(kGroup_Addresses, i * 6 + 5, value);
    }
}
