package apps.contacts;

/**
 * The groups of a contact's record, as ContactDataRecord reads them and ContactDataRecordWriter
 * writes them. Each item list has a group of UIDs and a group of (value, label) pairs; a phone
 * also has four ring tone ints, an address six strings.
 */
interface ContactRecordStructure
{
    static final int kGroup_Ints = 0;            // 1 UID, 2 category, 3 icon, 4-6 birth year/month/day,
                                                 // 7 danger ID, 8 flags, 9-11 card/service/device mod
    static final int kGroup_Strings = 1;         // 0 first .. 10 note (see the getters); 11 custom icon
    static final int kGroup_EmailUIDs = 2;
    static final int kGroup_Emails = 3;
    static final int kGroup_IMUIDs = 4;
    static final int kGroup_IMs = 5;
    static final int kGroup_URLUIDs = 6;
    static final int kGroup_URLs = 7;
    static final int kGroup_PhoneUIDs = 8;
    static final int kGroup_Phones = 9;
    static final int kGroup_RingTones = 10;
    static final int kGroup_AddressUIDs = 11;
    static final int kGroup_Addresses = 12;      // street, label, city, state, country, zip
    static final int kGroup_DisplayNames = 13;   // first-style, last-style
    static final int kGroupCount = 14;
}
