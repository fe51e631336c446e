/*
 * Event type codes for the contacts app, each a distinct int starting at 0x8000, put into Event
 * objects and matched in receiveEvent switches. ContactDetailController implements this interface
 * so it can use the names unqualified, while ContactObjectStore names them through the interface.
 * All codes share one flat space used by windows, the app and the sync store, so a new constant
 * needs a value that no constant here already uses. Values run one apart from 0x8000 to 0x803e and
 * then skip, for example 0x803f and 0x8053 are not assigned here.
 */
package apps.contacts;

public interface ContactCommands
{
    public static final int kEvent_Done = 0x8000;
    public static final int kEvent_Remove = 0x8001;
    public static final int kEvent_EmptyTrash = 0x8002;
    public static final int kEvent_CloseAndDontSave = 0x8003;
    public static final int EVENT_CANCEL = 0x8004;
    public static final int kEvent_SortLastAZ = 0x8005;
    public static final int kEvent_SortLastZA = 0x8006;
    public static final int kEvent_SortFirstAZ = 0x8007;
    public static final int kEvent_SortFirstZA = 0x8008;
    public static final int kEvent_MailAsVCard = 0x8009;
    public static final int kEvent_SMSAsVCard = 0x800a;
    public static final int kEvent_Save = 0x800b;
    public static final int kEvent_Duplicate = 0x800c;
    public static final int kEvent_Discard = 0x800d;
    /**
     * ContactDetailController passes this and kEvent_SettingsLabels straight to the app's matching
     * handlers and consumes them.
     */
    public static final int kEvent_SettingsCategories = 0x800e;
    public static final int kEvent_SettingsLabels = 0x800f;
    /**
     * ContactDetailController resends a new event of this type to the browse window and then hides
     * itself.
     */
    public static final int kEvent_ImportFromSIM = 0x8010;
    public static final int kEvent_New = 0x8011;
    /**
     * ContactDetailController redirects a copy of this event to the app, with the shown contact as
     * its argument, so the app handler learns which record to copy.
     */
    public static final int kEvent_CopyToSIM = 0x8012;
    public static final int kEvent_CopyToDevice = 0x8013;
    public static final int kEvent_MatchTo = 0x8014;
    public static final int kEvent_Retrieve = 0x8015;
    public static final int kEvent_BornSelect = 0x8016;
    public static final int kEvent_EditDate = 0x8017;
    public static final int kEvent_PickDate = 0x8018;
    public static final int kEvent_DiscardFromSIM = 0x8019;
    public static final int kEvent_ShowPhoneNumberMenu = 0x801a;
    public static final int kEvent_Category = 0x801b;
    public static final int kEvent_ContextSelect = 0x801c;
    public static final int kEvent_ViewCard = 0x801d;
    public static final int kEvent_SearchMore = 0x801e;
    public static final int kPhoneBookEvent_LoadPhoneBook = 0x801f;
    public static final int kPhoneBookEvent_AddContact = 0x8020;
    public static final int kPhoneBookEvent_SaveContact = 0x8021;
    public static final int kPhoneBookEvent_RemoveContact = 0x8022;
    public static final int kEvent_HideImport = 0x8023;
    public static final int kEvent_NewCategory = 0x8024;
    public static final int kEvent_EditCategory = 0x8025;
    public static final int kEvent_DeleteCategory = 0x8026;
    public static final int kEvent_NewLabel = 0x8027;
    public static final int kEvent_EditLabel = 0x8028;
    public static final int kEvent_DeleteLabel = 0x8029;
    public static final int kEvent_CardWindowEditCategory = 0x802a;
    public static final int kEvent_EditIdentity = 0x802b;
    public static final int kEvent_EditPersonalInfo = 0x802c;
    public static final int kEvent_AddCard = 0x802d;
    public static final int kEvent_PhoneListSelect = 0x802e;
    public static final int kEvent_DeletePhone = 0x802f;
    public static final int kEvent_EmailListSelect = 0x8030;
    public static final int kEvent_IMListSelect = 0x8031;
    public static final int kEvent_URLListSelect = 0x8032;
    public static final int kEvent_AddressListSelect = 0x8033;
    public static final int kEvent_DeleteAddress = 0x8034;
    public static final int kEvent_PhoneContextSelect = 0x8035;
    public static final int kEvent_EmailContextSelect = 0x8036;
    public static final int kEvent_IMContextSelect = 0x8037;
    public static final int kEvent_URLContextSelect = 0x8038;
    public static final int kEvent_AddressContextSelect = 0x8039;
    public static final int kEvent_AcceptUpdate = 0x803a;
    public static final int kEvent_IgnoreUpdate = 0x803b;
    public static final int kEvent_LabelPopup = 0x803c;
    public static final int kEvent_Add = 0x803d;
    public static final int kEvent_EmptyTrashAndContinue = 0x803e;
    /**
     * From here on, values are no longer one apart, so check any new value against every constant
     * in this interface before using it.
     */
    public static final int kEvent_DebugUpdate = 0x8040;
    public static final int kEvent_DebugDump = 0x8041;
    public static final int kEvent_HideMatchView = 0x8042;
    public static final int kEvent_AddAndDisplayFromIPC = 0x8043;
    public static final int kEvent_CancelImport = 0x8044;
    public static final int kEvent_AddPhone = 0x8045;
    public static final int kEvent_AddEMail = 0x8046;
    public static final int kEvent_AddIM = 0x8047;
    public static final int kEvent_AddURL = 0x8048;
    public static final int kEvent_AddAddress = 0x8049;
    public static final int kEvent_EditPhone = 0x804a;
    public static final int kEvent_EditEmail = 0x804b;
    public static final int kEvent_EditIM = 0x804c;
    public static final int kEvent_EditURL = 0x804d;
    public static final int kEvent_EditAddress = 0x804e;
    public static final int kEvent_SIMReady = 0x804f;
    public static final int kEvent_PhonePopupChanged = 0x8050;
    public static final int kEvent_BluetoothAsVCard = 0x8051;
    public static final int kEvent_SetMyContact = 0x8052;
    public static final int kEvent_ClearMyContact = 0x8055;
    public static final int kEvent_My5PhoneListSelect = 0x8067;
    public static final int kEvent_EmailListDelete = 0x8069;
    public static final int kEvent_IMListDelete = 0x806b;
    public static final int kEvent_URLListDelete = 0x806d;
    public static final int kEvent_My5PhoneContextSelect = 0x8075;
    public static final int kEvent_ShowMyContact = 0x8083;
    public static final int kEvent_UpdateMy5ContactPhoneNumber = 0x8090;
    /**
     * ContactObjectStore.sendNewEntryAck posts this to the app only after the superclass
     * acknowledgement returns without throwing, and the event carries the new UID.
     */
    public static final int kEvent_NewEntryAckReceived = 0x8092;
    public static final int kEvent_SaveConfirmed = 0x8098;
    public static final int kEvent_Goto_MyFaves = 0x809a;
    /**
     * The detail window handles this and system event -40087 the same way, by opening the editor
     * for its contact. kEvent_DV_Done returns to the calling app, and kEvent_DV_Discard discards
     * the contact before returning.
     */
    public static final int kEvent_DV_Edit = 0x809b;
    public static final int kEvent_DV_Done = 0x809c;
    public static final int kEvent_ContactsRestored = 0x809d;
    public static final int kEventContext_GotoUrl = 0x809e;
    public static final int kEventContext_DialPhone = 0x809f;
    public static final int kEventContext_SendIM = 0x80a0;
    public static final int kEventContext_SendMail = 0x80a1;
    public static final int kEvent_ContactsIndexChanged = 0x80a3;
    public static final int kEvent_DV_Discard = 0x80a7;
    /**
     * ContactDetailController.setContact registers this as the observer event for the displayed
     * record. The receiver reads e.data: a value of 2 closes the window, and any other value
     * refreshes it.
     */
    public static final int kEvent_ContactChanged = 0x80a8;
    public static final int kEventContext_SendSMS = 0x80a9;
    public static final int kEventContext_SendMMS = 0x80aa;
}
