/*
 * Holds one favorite as a DataRecord with three rows: a string row for the phone number and
 * nickname, an integer row for icon gallery, icon index, slot and a preferred contact token, and a
 * row with the icon's bytes. Each accessor reads or writes one row and column cell, so the same
 * column number means a different field in each row.
 */
package apps.contacts;

import danger.app.DataRecord;

class FavoriteRecord extends DataRecord {

    // Row indices
    private static final int kRow_Strings = 0;
    private static final int kRow_Integers = 1;
    private static final int kRow_IconData = 2;
    private static final int kRowCount = 3;

    // Column indices
    private static final int kColumn_PhoneNumber = 0;
    private static final int kColumn_Nickname = 1;
    
    private static final int kColumn_IconGallery = 0;
    private static final int kColumn_IconIndex = 1;
    private static final int kColumn_Slot = 2;
    private static final int kColumn_PrefContactToken = 3;

    /**
     * Sets the defaults for a new record: no number or nickname, gallery -1, index and slot 0,
     * empty icon data. The preferred contact token is not set here.
     */
    protected final void initialize() {
        setNumber(null);
        setNickname(null);
        setIconGallery(-1);
        setIconIndex(0);
        setSlot(0);
        setIconData(new byte[0]);
    }
    
    
    //
    // Accessors
    //
    protected final String getNumber() {return getString(kRow_Strings, kColumn_PhoneNumber);}
    protected final void setNumber(String number) {putString(kRow_Strings, kColumn_PhoneNumber, number);}
    
    protected final String getNickname() {return getString(kRow_Strings, kColumn_Nickname);}
    protected final void setNickname(String nickname) {putString(kRow_Strings, kColumn_Nickname, nickname);}
    
    protected final int getIconGallery() {return getInt(kRow_Integers, kColumn_IconGallery);}
    protected final void setIconGallery(int iconGallery) {putInt(kRow_Integers, kColumn_IconGallery, iconGallery);}

    protected final int getIconIndex() {return getInt(kRow_Integers, kColumn_IconIndex);}
    protected final void setIconIndex(int iconIndex) {putInt(kRow_Integers, kColumn_IconIndex, iconIndex);}

    protected final int getSlot() {return getInt(kRow_Integers, kColumn_Slot);}
    protected final void setSlot(int slot) {putInt(kRow_Integers, kColumn_Slot, slot);}
    
    protected final byte[] getIconData() {return getByteArray(kRow_IconData, 0);}
    protected final void setIconData(byte[] iconData) {
        // A null argument is stored as an empty array, so this setter never puts null into the
        // icon row.
        if (iconData == null)
            putByteArray(kRow_IconData, 0, new byte[0]);
        else
            putByteArray(kRow_IconData, 0, iconData);
    }
    
    protected final int getPrefContactToken() {return getInt(kRow_Integers, kColumn_PrefContactToken);}
    protected final void setPrefContactToken(int token) {putInt(kRow_Integers, kColumn_PrefContactToken, token);}


    //
    // Constructors
    //
    protected FavoriteRecord() {super(kRowCount);}
    /**
     * Builds the record from its serialized bytes, which must use the same three rows.
     */
    protected FavoriteRecord(byte[] data) {super(data, kRowCount);}
}
