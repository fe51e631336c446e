/*
 * Holds, as int constants in one interface, the numeric identifiers the contacts code refers to,
 * grouped by name prefix and by the Form or Menu tags in trailing comments. Nothing here runs: a
 * class reaches the values by implementing the interface or by qualifying them with its name. Each
 * is a compile-time constant, so the compiler copies the number into every class that reads it.
 * Most identifiers share one wide numbering with gaps, while the tagged item numbers restart at 1
 * inside each form or menu.
 */
package apps.contacts;

/**
 * Interface fields are implicitly public, static and final, so the repeated modifiers change
 * nothing. Because callers hold the inlined numbers rather than a reference, changing a value here
 * only takes effect in classes that are recompiled against it.
 */
public interface Resources {

	/**
	 * These three numbers share a single range with the kStr_, kRsrc_ and alert constants that
	 * follow. Declaration order is not numeric order, and 3 and 4 are already taken by
	 * kStr_DefaultTitle and kStr_DefaultContactTitle. A new number must therefore be checked
	 * against the whole list, not just its neighbours.
	 */
	public static final int ID_PhoneIcon			=   1	;
	public static final int ID_DottedLineBitmap		=   2	;
	public static final int ID_My5Icon				=  19	;
	
	public static final int kAddSimContactDialogTitle		= 156	;
	public static final int kAlert_DiscardFromSIM			= 146	;
	public static final int kCopySimContactDialogTitle		= 157	;
	public static final int kStr_SIMSubtitle				=  14	;
	/**
	 * The four address format variants sit at 94, 42, 117 and 116, with no fixed offset between
	 * them. Each one has to be named directly; it cannot be computed from kStr_AddressFormat.
	 */
	public static final int kStr_AddressFormat	 			=  94	;
	public static final int kStr_AddressFormatNoCity		=  42	;
	public static final int kStr_AddressFormatNoState		= 117	;
	public static final int kStr_AddressFormatNoZip			= 116	;
	public static final int kStr_AddressMarker				= 118	;
	public static final int kStr_BornLabel					=  24	;
	public static final int kStr_Call						=  74	;
	public static final int kStr_CallContextString			= 158	;
	public static final int kStr_Category					=  87	;
	public static final int kStr_Categories					=  88	;
	public static final int kStr_CategoryLabel				=  29	;
	public static final int kStr_City						=  44	;
	public static final int kStr_CompanyLabel				=  48	;
	public static final int kStr_Contacts	 				=  89	;
	public static final int kStr_Country					=  50	;
	public static final int kStr_CreateCallerID				= 130	;
	public static final int kStr_DefaultTitle				=   3	;
	public static final int kStr_DefaultContactTitle		=	4	;
	public static final int kStr_DiscardNumber				= 173	;
	public static final int kStr_EMail						=  33	;
	public static final int kStr_EditCategory				=  40	;
	public static final int kStr_EditIdentity				=  26	;
	public static final int kStr_EditLabel					=  41	;
	public static final int kStr_EditPersonalInfo			=  28	;
	public static final int kStr_EmptyTrash					=  15	;
	public static final int kStr_FirstLastNameFormat		= 145	;
	public static final int kStr_Goto						=  79	;
	public static final int kStr_IM							=  34	;
	public static final int kStr_ImportTitle				= 106	;
	public static final int kStr_InLabel					=  22	;
	public static final int kStr_JobTitle					=  95	;
	public static final int kStr_Label						=  90	;
	public static final int kStr_Label_Fax					= 147	;
	public static final int kStr_Labels						=  91	;
	public static final int kStr_LimitActionCreate			= 101	;
	public static final int kStr_LimitActionImport			=  98	;
	public static final int kStr_LimitDiscardMessage		= 103	;
	public static final int kStr_MatchProgressLabel			= 125	;
	public static final int kStr_Message					=  86	;
	public static final int kStr_MiddleLabel				=  45	;
	public static final int kStr_NewCategory				=  38	;
	public static final int kStr_NewContact					=   6	;
	public static final int kStr_NewLabel					=  39	;
	public static final int kStr_NickLabel					=  47	;
	public static final int kStr_Notes						=  30	;
	/**
	 * The declared order (Loading 148, Removing 150, Saving 149) differs from the numeric order.
	 * So Loading + 1 gives 149, which is Saving, not the next line down.
	 */
	public static final int kStr_PhoneBookProgress_Loading	= 148	;
	public static final int kStr_PhoneBookProgress_Removing	= 150	;
	public static final int kStr_PhoneBookProgress_Saving	= 149	;
	public static final int kStr_PrefsTitle					=  83	;
	public static final int kStr_QuotedNickname				=  56	;
	public static final int kStr_ReachedCustomIconsLimit	=  69	;
	public static final int kStr_SendIM						=  97	;
	public static final int kStr_SendMail					=  78	;
	public static final int kStr_SMSNoLabel					= 154	;
	/**
	 * These three happen to be consecutive (142, 143, 144), unlike the address variants above.
	 * Adjacency within one group therefore says nothing about any other group.
	 */
	public static final int kStr_SplashTextFormat0			= 142	;
	public static final int kStr_SplashTextFormat1			= 143	;
	public static final int kStr_SplashTextFormatMany		= 144	;
	public static final int kStr_State						=  46	;
	public static final int kStr_Street						=  43	;
	public static final int kStr_Subtitle					=  27	;
	public static final int kStr_Unfiled					=  92	;
	public static final int kStr_Web						=  35	;
	public static final int kStr_Zip						=  49	;


	/**
	 * The highest number in the file is kRsrc_VCardMegaMenu at 189. Menu resource numbers are
	 * scattered between 16 and 189 among the string numbers rather than kept in a block of their
	 * own.
	 */
	public static final int kRsrc_CardWindowMenu			= 120	;
	public static final int kRsrc_CardWindowReadOnlyMenu	= 121	;
	public static final int kRsrc_ContactContextMenu		= 155	;
	public static final int kRsrc_MainMenu					=  16	;
	public static final int kRsrc_MatchLabel				= 105	;
	public static final int kRsrc_NoEntries					=  21	;
	public static final int kRsrc_PhoneBookTitle			=  18	;
	public static final int kRsrc_SIM_SortMenu				=  85	;
	public static final int kRsrc_SendVCardMenu				=  25	;
	public static final int kRsrc_SortMenu					= 119	;
	public static final int kRsrc_TrashMenu					=  17	;
	public static final int kRsrc_VCardMegaMenu				= 189	;
	public static final int kRsrc_ViewMenu					=  20	;

	
	public static final int kContactIncompleteAlert			= 115	;
	public static final int kContactLimitAlert				= 114	;
	public static final int kCustomIconsLimitAlert			= 126	;

	
	public static final int kVCardSavedAlert				= 163	;
	public static final int kStreetAddressEditor			= 112	;
	public static final int kContactsEmptyTrashAlert		= 113	;
	public static final int kDialog_SIMContactEditor		=  84	;
	public static final int kEditMyFavesContact				= 178	;
	public static final int kFavoriteContactDeletionDisallowedAlert			= 167	;
	public static final int kFavoriteContactIncompleteAlert					= 166	;
	public static final int kFavoritePhoneNumberDeletionDisallowedAlert		= 175	;
	public static final int kGotoMyFavesButtonTitle			= 187	;
	public static final int kMenu_ContactDetails			= 170	;
	public static final int kRsrc_SendMyVCardMenu			=  96	;
	public static final int kScreen_ContactDetails			= 171	;
	public static final int kScreen_ExtraSettingsWindow		= 139	;
	public static final int kStr_CallNumber					=  73	;
	public static final int kStr_GotoAddress				=  82	;
	public static final int kStr_GotoURL					=  80	;
	public static final int kStr_Lookup						=  81	;
	public static final int kStr_MailTo						=  77	;
	public static final int kStr_SendSMS					=  76	;
	public static final int kStr_Add			  			=  32	;
	public static final int kStr_AdditionalPhoneNumbers		= 164	;
	public static final int kStr_And						= 169	;
	public static final int kStr_CancelingStatus			= 108	;
	public static final int kStr_ExceededLimitMessage		= 100	;
	public static final int kStr_MailingAddress	  			=  36	;
	public static final int kStr_ImportNContactsImported	= 111	;
	public static final int kStr_ImportNoContactsFound		= 109	;
	public static final int kStr_ImportNoContactsImported	= 110	;
	public static final int kStr_ImportOneContactImported	= 131	;
	public static final int kStr_ImportingStatus			= 107	;
	public static final int kStr_LimitEmptyTrashMessage		= 104	;
	public static final int kStr_ReachedLimitMessage		=  99	;
	public static final int kStr_My5PhoneNumbers			= 188	;
	public static final int kStr_Number						= 172	;
	public static final int kStr_Numbers					= 174	;
	public static final int kStr_Phone				  		=  31	;
	public static final int kStr_SIM		  				= 141	;
	public static final int kStr_SMS	  					=  75	;
	public static final int kStr_SendCall					= 179	;
	public static final int kStr_SendPicture				= 180	;
	
	/**
	 * 63 and 64 sit directly before kStr_MatchLong (65) and kStr_MatchShort (66) in the shared
	 * range. No other constant in this file explains them.
	 */
	public static final int ALERT_MAGIC_LABEL				=  63	;
	public static final int ALERT_MAGIC_CATEGORY			=  64	;
	
	
	public static final int kStr_MatchLong		  			=  65	;
	public static final int kStr_MatchShort	  				=  66	;
	 
	
	public static final int kBitmap_Favorite_11x11_Icon		=  23	;

	
	public static final int ID_PERSONAL_INFO_DIALOG		=  37	;

	
	public static final int kContactEditsCancelAlert		= 132	;
	public static final int kContactAddCancelAlert			= 133	;
	public static final int kStr_Label_Home					= 102	;
	public static final int kStr_Label_Mobile				= 134	;
	public static final int kStr_Label_Work					= 123	;
	public static final int kStr_Label_HomeFax				= 135	;
	public static final int kStr_Label_WorkFax				= 136	;
	public static final int kStr_CancelNewContact			= 122	;
	public static final int kRsrc_VCard_Small_Icon			= 129	;
	
	
	public static final int kBitmap_MyContact_LargeIcon		=  68	;
	public static final int kBitmap_MyContact_SmallIcon		=  70	;
	

	public static final int kStr_MoreSettings  				=  71	;
	
	public static final int kStr_NA							=  61	;

	
	/**
	 * The service strings run 151 to 153 and then jump to 159 and 160. The numbers in between
	 * belong to unrelated constants such as kStr_SMSNoLabel (154) and kRsrc_ContactContextMenu
	 * (155). Stepping from AIM to YAHOO by adding 1 would pass through those.
	 */
	public static final int kStr_IM_AIM			= 151;
	public static final int kStr_IM_ICQ			= 152;
	public static final int kStr_IM_JABBER		= 153;
	public static final int kStr_IM_MSN			= 159;
	public static final int kStr_IM_YAHOO		= 160;
	
	/**
	 * From here on, most values are item numbers local to the form or menu named in the trailing
	 * comment. That is why 1 appears again here, in kGoto_MyFaves_Button and in ID_PhoneIcon
	 * without a clash. Compare a new item number only against constants carrying the same tag.
	 */
	public static final int kAddressDiscardButton = 0x0001;     /* Form.CStreetAddressEditor */
	public static final int ID_DONE_BUTTON		= 0x02 ;    /* Form.CStreetAddressEditor */

	/**
	 * These carry no tag, but their numbering continues straight after the two buttons above (1
	 * and 2). Fields and labels interleave: City is field 5 and label 6, State is label 7 and
	 * field 8, Zip is field 9 with no label constant, and Country is label 10 and field 11.
	 */
	public static final int kField_Labels = 3;
	public static final int kField_StreetAddress = 4;
	public static final int kField_City = 5;
	public static final int kLabel_City = 6;
	public static final int kLabel_State = 7;
	public static final int kField_State = 8;
	public static final int kField_Zip = 9;
	public static final int kLabel_Country = 10;
	public static final int kField_Country = 11;
	public static final int kGoto_MyFaves_Button				= 0x0001;	/* Form.ContactsFavoritesMenu */



	/**
	 * Last-name sorts take 1 and 2, and first-name sorts take 3 and 4. The SIM sort menu below
	 * reuses 1 and 2 with only two entries.
	 */
	public static final int kID_SortLastAZItem					= 0x0001	;/* Menu.Sort_Menu */
	public static final int kID_SortLastZAItem					= 0x0002	;/* Menu.Sort_Menu */
	public static final int kID_SortFirstAZItem					= 0x0003	;/* Menu.Sort_Menu */
	public static final int kID_SortFirstZAItem					= 0x0004;		/* Menu.Sort_Menu */

	public static final int kID_SIM_SortAtoZItem				= 0x0001	;				/* Menu.SIM_Sort_Menu */
	public static final int kID_SIM_SortZtoAItem				= 0x0002	;				/* Menu.SIM_Sort_Menu */

	public static final int kID_SetAsMyContact					= 0x0001;				/* Menu.Card */
	public static final int kID_ClearMyContact					= 0x0002;				/* Menu.Card */
	/**
	 * Written in decimal while its neighbours are in hex, but 3 and 0x0003 are the same int. This
	 * item lies between kID_ClearMyContact (2) and kContextMenuItem_SendVCard (4).
	 */
	public static final int ID_SEND_MY_VCARD = 3; 				/* Menu.Card */
	public static final int kContextMenuItem_SendVCard			= 0x0004;				/* Menu.Card */

	public static final int kSendMenuItem_ViaEmail				= 0x0001;				/* Menu.SendVCard */
	public static final int kSendMenuItem_ViaText				= 0x0002;				/* Menu.SendVCard */
	public static final int kSendMenuItem_ViaBluetooth			= 0x0003;				/* Menu.SendVCard */
	
	public static final int kContextMenuItem_Email				= 0x0001;				/* Menu.ContextMenu */
	public static final int kContextMenuItem_IM					= 0x0002;				/* Menu.ContextMenu */
	public static final int kContextMenuItem_SMS				= 0x0003;				/* Menu.ContextMenu */
	public static final int kContextMenuItem_WebPage			= 0x0004;				/* Menu.ContextMenu */
	public static final int kContextMenuItem_LookUp				= 0x0005;				/* Menu.ContextMenu */
	public static final int kID_MenuItem_VCardMegaMenu			= 0x0006	;			/* Menu.ContextMenu */

	/**
	 * Dividers use item numbers too, taking 1 and 5 in this menu. That leaves only 2 to 4 for
	 * kID_DuplicateContactItem, kID_DiscardContactItem and kID_CancelEditItem.
	 */
	public static final int kEditDivider						= 0x0001;				/* Menu.ContactCard_EditMenu */
	public static final int kID_DuplicateContactItem			= 0x0002	;			/* Menu.ContactCard_EditMenu */
	public static final int kID_DiscardContactItem				= 0x0003	;			/* Menu.ContactCard_EditMenu */
	public static final int kID_CancelEditItem					= 0x0004	;			/* Menu.ContactCard_EditMenu */
	public static final int kID_MailToDivider					= 0x0005	;			/* Menu.ContactCard_EditMenu */
	
	public static final int kID_DuplicateReadOnlyItem			= 0x0001	;			/* Menu.ContactCard */

	/**
	 * These three untagged items have the same values as ID_NEW_CONTACT_ITEM,
	 * kMenuItem_Browse_EditContact and ID_CONTACT_ITEM (1, 2, 3). A single Java switch cannot use
	 * both sets as case labels, because duplicate case constants fail to compile.
	 */
	public static final int ID_CATEGORIES_ITEM = 1;
	public static final int ID_LABELS_ITEM = 2;
	public static final int ID_IMPORT_ITEM = 3;
	public static final int ID_NEW_CONTACT_ITEM = 1; /* Menu.Main */
	public static final int kMenuItem_Browse_EditContact = 2; /* Menu.Main */
	public static final int ID_CONTACT_ITEM = 3; /* Menu.Main */
	public static final int ID_COPY_TO_SIM_ITEM = 4; /* Menu.Main */
	public static final int ID_COPY_TO_DEVICE_ITEM = 5; /* Menu.Main */
	/**
	 * The Main menu numbering skips 6, going from ID_COPY_TO_DEVICE_ITEM (5) to
	 * ID_SIM_DUPLICATE_ITEM (7). Code relying on Main menu items being contiguous from 1 to 12
	 * would be off by one from here onward.
	 */
	public static final int ID_SIM_DUPLICATE_ITEM = 7; /* Menu.Main */
	public static final int ID_DISCARD_CONTACT_ITEM = 8; /* Menu.Main */
	public static final int ID_MATCH_ITEM = 9; /* Menu.Main */
	public static final int ID_SORT_ITEM = 10; /* Menu.Main */
	public static final int ID_MAIN_VIEW_ITEM = 11; /* Menu.Main */
	public static final int ID_MAIN_SETTINGS_ITEM = 12; /* Menu.Main */
	public static final int ID_RETRIEVE_ITEM = 1; /* Menu.Trash */
	public static final int ID_TRASH_VIEW_ITEM = 2; /* Menu.Trash */
	public static final int ID_TRASH_SETTINGS_ITEM = 3; /* Menu.Trash */
	public static final int ID_EMPTY_TRASH_ITEM = 4; /* Menu.Trash */
	public static final int ID_VIEW_ALL_ITEM = 1; /* Menu.View */
	public static final int ID_VIEW_UNFILED_ITEM = 2; /* Menu.View */
	public static final int ID_VIEW_SIM_ITEM = 3; /* Menu.View */
	public static final int ID_VIEW_TRASH_ITEM = 4; /* Menu.View */
	/**
	 * Although placed among menu item numbers, these two belong to the shared resource range. They
	 * fill the slots 11 and 12 that no other constant in that range uses.
	 */
	public static final int kStr_All = 11;
	public static final int kStr_Trash = 12;
	public static final int ID_SPLASH_SCREEN_NUMCONTACTS = 3; /* Form.CardWindow_List */
	public static final int ID_ICON_PICKER = 1; /* Form.ContactDetail */
	public static final int ID_FIRST_FIELD = 2; /* Form.ContactDetail */
	public static final int ID_LABELED_GRID = 4; /* Form.ContactDetail */
	public static final int ID_MIDDLE_FIELD = 3; /* Form.ContactDetail */
	public static final int ID_LAST_FIELD = 5; /* Form.ContactDetail */
	public static final int ID_NICKNAME_FIELD = 7; /* Form.ContactDetail */
	/**
	 * The phone editor items skip 4, going 1, 2, 3, 5. The date editor items below also skip 4,
	 * using 3, 5, 6 and 7.
	 */
	public static final int ID_PHONE_DISCARD_BUTTON					= 0x0001;				/* Form.CPhoneNumberEditor */
	public static final int ID_LABEL_POPUP							= 0x0002;				/* Form.CPhoneNumberEditor */
	public static final int ID_NUMBER_FIELD							= 0x0003;				/* Form.CPhoneNumberEditor */
	public static final int ID_PHONE_RING_PICKER					= 0x0005	;			/* Form.CPhoneNumberEditor */
	public static final int ID_TITLE_FIELD							= 0x0001;				/* Form.CJobTitleEditor */
	public static final int ID_COMPANY_FIELD						= 0x0002;				/* Form.CJobTitleEditor */
	public static final int ID_BORN_CHECKBOX						= 0x0003;				/* Form.CDateEditor */
	public static final int ID_DATE_EDITOR							= 0x0005;				/* Form.CDateEditor */
	public static final int ID_ADD_BIRTHDAY_TO_CALENDAR				= 0x0006;				/* Form.CDateEditor */
	public static final int ID_DATE_PICKER							= 0x0007;				/* Form.CDateEditor */

	/**
	 * The email, URL and IM editors use the same layout of item numbers: 1 for the discard button,
	 * 2 for the label popup and 3 for the text field. Only the tag tells their constants apart.
	 */
	public static final int ID_EMAIL_DISCARD_BUTTON = 1; /* Form.CEmailEditor */
	public static final int ID_EMAIL_LABEL_POPUP = 2; /* Form.CEmailEditor */
	public static final int ID_ADDRESS_FIELD = 3; /* Form.CEmailEditor */
	public static final int ID_URL_DISCARD_BUTTON = 1; /* Form.CURLEditor */
	public static final int ID_URL_LABEL_POPUP = 2; /* Form.CURLEditor */
	public static final int ID_URL_FIELD = 3; /* Form.CURLEditor */
	public static final int ID_IM_DISCARD_BUTTON = 1; /* Form.CIMEditor */
	public static final int ID_IM_SERVICE_LABEL_POPUP = 2; /* Form.CIMEditor */
	public static final int ID_IM_FIELD = 3; /* Form.CIMEditor */
	public static final int ID_SHOW_ONLINE_STATUS					= 0x0001;				/* Form.CSettingsEditor */
	public static final int ID_ADD_BIRTHDAY_SETTING					= 0x0002;				/* Form.CSettingsEditor */

	public static final int ID_SIM_EDITNAME_FIELD					= 0x0002;				/* Form.CSIMContactEditor */
	public static final int ID_SIM_EDIT_NUMBER_FIELD				= 0x0004;				/* Form.CSIMContactEditor */
	public static final int ID_SIM_PHONENUMBER_BUTTON				= 0x0005;				/* Form.CSIMContactEditor */


	/**
	 * Back in the shared resource range: 124 and 137 must stay clear of every untagged number
	 * above, not just the alert constants.
	 */
	public static final int ALERT_SAVE_BEFORE_SENDING_VCARD			= 124;
	public static final int ALERT_SIM_NOT_READY_TO_IMPORT			= 137;

	/**
	 * Category numbers are 59, 60 and 62, because 61 is held by kStr_NA. Label numbers are 51 to
	 * 54 and 58, because 55 and 57 are dialogs here and 56 is kStr_QuotedNickname. Different kinds
	 * of identifier therefore interleave within one stretch of numbers.
	 */
	public static final int ID_CATEGORY_FAMILY						=  60;
	public static final int ID_CATEGORY_FRIENDS						=  62;
	public static final int ID_CATEGORY_WORK						=  59;
	public static final int ID_EDIT_IDENTITY_DIALOG					= 127;
	public static final int ID_EMAIL_DIALOG							=  55;
	public static final int ID_IM_EDIT_DIALOG						= 138;
	public static final int ID_LABEL_FAX							=  54;
	public static final int ID_LABEL_HOME							=  51;
	public static final int ID_LABEL_MOBILE							=  53;
	public static final int ID_LABEL_PERSONAL						=  58;
	public static final int ID_LABEL_WORK							=  52;
	public static final int ID_PHONE_NUMBER_DIALOG					= 128;
	public static final int ID_SIMIcon								= 140;
	public static final int ID_URL_EDIT_DIALOG						=  57;
}
