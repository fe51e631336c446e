/*
 * Declares the int identifiers that the camera and photo code shares for strings, bitmaps, menus,
 * screens, dialogs, controls and menu items, plus fixed values for display mode, storage, flash,
 * capture size, JPEG quality, sort order and change events. Interface fields are implicitly
 * public, static and final, so implementing classes use the names unqualified and other classes
 * write CameraProResources.NAME. There are no methods and no mutable state, so no call order
 * applies. Each value is a compile-time constant that the compiler copies into every class using
 * it, so changing a number takes effect only in classes that are recompiled.
 */
package apps.camera;

/**
 * This interface describes all resources used by the Photo
 * application.
 */
public interface CameraProResources
{
    /** 
     * String resources for the Photo application 
     */
    static final int ID_APPNAME_FIELD                                           = 1;
    /**
     * Values 1 to 5 form a short run of their own beside the kStr_ names in the hundreds. The
     * image names at 2 and 4 sit in this string group. The bitmap group below has a separate
     * ID_DEVICE_GALLERY_ICON at 158, so the two names are not interchangeable.
     */
    static final int ID_DEVICE_GALLERY_ICON_IMAGE                               = 2;
    /**
     * The gallery names pair by number: the device icon image at 2 goes with the internal
     * remaining count at 3, and the card icon image at 4 goes with the card remaining count at 5.
     */
    static final int ID_NUM_REMAINING_INTERNAL_GALLERY                          = 3;
    static final int ID_CARD_GALLERY_ICON_IMAGE                                 = 4;
    static final int ID_NUM_REMAINING_CARD_GALLERY                              = 5;
    /**
     * Declaration order carries no meaning: values here go 294, 296, 295 and then drop to 114.
     * kStr_ names continue far below, past the menu item ids, down to the end of the interface.
     * Before adding a string, check every kStr_ and string-group ID_ value for a free number
     * rather than taking the last one plus one.
     */
    static final int kStr_BrowserAlbums                                         = 294;
    static final int kStr_GenericAlertMessage                                   = 296;
    /**
     * The title, 295, is one below its message, 296, even though it is declared after it.
     */
    static final int kStr_GenericAlertTitle                                     = 295;
    /**
     * The device, SD card and empty-gallery strings take the consecutive values 114, 115 and 116.
     */
    static final int kStr_DeviceGallery                                         = 114;
    static final int kStr_SDCardGallery                                         = 115;
    static final int kStr_GalleryEmpty                                          = 116;
    static final int kStr_Loading                                               = 118;
    static final int kStr_Via                                                   = 119;
    static final int kStr_ScalingPercentage                                     = 120;
    /**
     * These ID_ names are declared under the string heading and share its numbering, so the prefix
     * alone does not show which group a name belongs to.
     */
    static final int ID_DISCARD_FOLDER                                          = 121;
    static final int ID_CONFIRM_FOLDER_DISCARD                                  = 122;
    /**
     * The context menu name uses 124 in this group, while the menu group below numbers its menus
     * from 59. The two sets of values do not form a single sequence.
     */
    static final int ID_PHOTO_PICKER_CONTEXT_MENU                               = 124;
    static final int ID_PHOTO_FULLSCREEN_VIEW_SUB_MENU                          = 125;
    /**
     * The folder view title is 126 and the empty size text is 127. The singular size text follows
     * at 129, and its plural partner, 130, is declared near the end of the interface.
     */
    static final int kStr_FolderViewTitle                                       = 126;
    static final int kStr_FolderSizeInfoEmpty                                   = 127;
    static final int kStr_FolderSizeInfoSingular                                = 129;
    /**
     * The singular send and move wording continues elsewhere: the checked-item singular and plural
     * variants sit between 327 and 333, and the send-checked singular is 172.
     */
    static final int kStr_SendPhoto                                             = 132;
    static final int kStr_MovePhotoTitle                                        = 134;
    static final int kStr_NothingToMoveTitle                                    = 135;
    static final int kStr_NothingToMove                                         = 136;
    static final int kStr_MovePhotoTo                                           = 138;
    /**
     * Sharpness takes 139, with its on and off labels at 140 and 141. Flash and exposure follow at
     * 142 and 143, and the flash and lighting labels run from 144 to 148.
     */
    static final int kStr_Sharpness                                             = 139;
    static final int kStr_SharpnessOn                                           = 140;
    static final int kStr_SharpnessOff                                          = 141;
    static final int kStr_Flash                                                 = 142;
    static final int kStr_Exposure                                              = 143;
    /**
     * The three flash labels follow the same order as kFlashOn, kFlashOff and kFlashAuto (1, 2,
     * 3): each label equals 143 plus the setting value, so kFlashAuto, 3, gives 146. Nothing in
     * the interface ties the two groups together, so renumbering one side breaks that arithmetic.
     */
    static final int kStr_FlashOn                                               = 144;
    static final int kStr_FlashOff                                              = 145;
    static final int kStr_Autoflash                                             = 146;
    /**
     * The daylight label, 147, and the low-light label, 148, name lighting states. The environment
     * constants near the end of the interface encode those states as 0 and 2.
     */
    static final int kStr_NormalDaylight                                        = 147;
    static final int kStr_NightLowlight                                         = 148;
    static final int kStr_EditFolderInfo                                        = 161;
    static final int kStr_DirectoryExists                                       = 162;
    static final int kStr_EmptyFolderInfo                                       = 160;
    static final int kStr_SDCardEmpty                                           = 159;
    /**
     * Title ids often sit one below their message, as with 166 and 167 here and 174 and 175 for
     * low memory. They do not always: the SD card generic error title is 315 and its message is
     * 322, so look up each pair by name.
     */
    static final int kStr_OutOfMemoryAlertTitle                                 = 166;
    static final int kStr_OutOfMemoryAlertMessage                               = 167;
    static final int kStr_MovePhotosTitle                                       = 168;
    static final int kStr_MovePhotosTo                                          = 169;
    /**
     * The singular send-checked string is 172, and its plural is declared far below at 327. The
     * selection counters differ too: the one with size is 171, and the one without size is 326.
     */
    static final int kStr_SendCheckedSingular                                   = 172;
    static final int ID_NUMBER_AND_SIZE_SELECTED                                = 171;
    static final int kStr_LowMemoryAlertTitle                                   = 174;
    static final int kStr_LowMemoryResChangeAlertMessage                        = 175;
    static final int kStr_RecentPhotosTitle                                     = 220;
    static final int kStr_EncodingImageStatus                                   = 213;
    static final int kStr_CopyFolderContents                                    = 210;
    static final int kStr_NoPhotosLeftDeviceGallery                             = 215;
    static final int kStr_DiscardPhoto                                          = 206;
    static final int kStr_MovePhoto                                             = 209;
    static final int kStr_CopyPhoto                                             = 212;
    /**
     * The title, 315, and the message, 322, are seven apart, unlike the adjacent title and message
     * pairs elsewhere in this group.
     */
    static final int kStr_SDCardGenericErrorAlertTitle                          = 315;
    static final int kStr_SDCardGenericErrorAlertMessage                        = 322;
    static final int kStr_BadAlbumNameCreateError                               = 297;
    /**
     * Copy errors come in three cases that mirror the move errors below. Device full is 203 for
     * copy and 193 for move, SD card full is 302 against 300, and generic is 303 against 301.
     */
    static final int kStr_CopyErrorDeviceFull                                   = 203;
    static final int kStr_CopyErrorGeneric                                      = 303;
    static final int kStr_CopyErrorSDCardFull                                   = 302;
    /**
     * The copy error title, 202, sits next to the device-full copy message, 203. The move error
     * title is far away at 43, so there is no fixed offset between a title and its first message.
     */
    static final int kStr_CopyErrorTitle                                        = 202;
    static final int kStr_CopyPhotoTo                                           = 200;
    static final int kStr_DeleteAlbumError                                      = 280;
    static final int kStr_DeleteAlbumErrorTitle                                 = 279;
    static final int kStr_DeletePhotoError                                      = 278;
    static final int kStr_DeletePhotoErrorTitle                                 = 277;
    /**
     * The deleting messages and their titles do not sit together: the album message is 137 with
     * title 276, and the photo message is 49 with title 275.
     */
    static final int kStr_DeletingAlbum                                         = 137;
    static final int kStr_DeletingAlbumTitle                                    = 276;
    static final int kStr_DeletingPhoto                                         = 49;
    static final int kStr_DeletingPhotosTitle                                   = 275;
    static final int kStr_DirectoryExistsTitle                                  = 165;
    static final int kStr_DiscardFolderContents                                 = 204;
    static final int kStr_FlashExposure                                         = 293;
    static final int kStr_LoadingAlbumName                                      = 272;
    /**
     * The move device-full message, 193, sits between the saving-to-location string at 192 and the
     * trash directory name at 194.
     */
    static final int kStr_MoveErrorDeviceFull                                   = 193;
    static final int kStr_MoveErrorGeneric                                      = 301;
    static final int kStr_MoveErrorSDCardFull                                   = 300;
    static final int kStr_MoveErrorTitle                                        = 43;
    static final int kStr_MoveFolderContents                                    = 207;
    static final int kStr_NoSpaceLeftSDCard                                     = 216;
    /**
     * In every move and copy result pair, the move id is one below the copy id. The single-photo
     * titles are 241 and 242, the to-device messages are 243 and 244, and the to-album messages
     * are 245 and 246. The plural forms declared further down repeat this at 234 and 235, 236 and
     * 237, and 238 and 239.
     */
    static final int kStr_PhotoCopiedTitle                                      = 242;
    static final int kStr_PhotoCopiedToDevice                                   = 244;
    static final int kStr_PhotoExists                                           = 248;
    /**
     * The exists title is 247 and its message is 248, declared in reverse order of value.
     */
    static final int kStr_PhotoExistsTitle                                      = 247;
    static final int kStr_PhotoMovedTitle                                       = 241;
    static final int kStr_PhotoMovedToDevice                                    = 243;
    static final int kStr_PhotoQuotaExceeded                                    = 281;
    static final int kStr_PhotosCopiedToAlbum                                   = 237;
    static final int kStr_PhotosCopiedToDevice                                  = 239;
    static final int kStr_PhotosMovedToDevice                                   = 238;
    /**
     * The two back-key prompts take adjacent values: 249 for cancel-to-cancel and 250 for
     * cancel-to-discard.
     */
    static final int kStr_PressBackToSaveCancelToCancel                         = 249;
    static final int kStr_PressBackToSaveCancelToDiscard                        = 250;
    /**
     * The reduction failure title is 288 and its message is 289. The reduce progress strings
     * declared much later use 282, 285 and 286.
     */
    static final int kStr_ReductionFailureAlertTitle                            = 288;
    static final int kStr_ReductionFailureMessage                               = 289;
    /**
     * The root directory name is 44. The trash directory name is declared later at 194.
     */
    static final int kStr_RootPhotoDirectory                                    = 44;
    static final int kStr_ScalingPhotoName                                      = 92;
    static final int kStr_ViewAlbumWindowTitle                                  = 271;
    /**
     * These two ID_ names are string-group values, 35 and 34, even though their prefix matches the
     * control and bitmap names.
     */
    static final int ID_DEFAULT_NEW_PHOTO_NAME                                  = 35;
    static final int ID_POWERING_CAMERA                                         = 34;

    /** 
     * Bitmap resources for the Photo application 
     */
    static final int ID_BITMAP_LOADING                                          = 251;
    /**
     * The broken-image bitmap, 252, directly follows the loading bitmap, 251.
     */
    static final int ID_BITMAP_LOADING_BROKEN                                   = 252;
    /**
     * Bitmap numbering restarts at 1, so ID_PHOTO_SAVE_ICON has the same value as
     * ID_APPNAME_FIELD. Every name is a plain int, so passing a constant from the wrong group
     * compiles without complaint and simply selects whatever the other group holds at that number.
     */
    static final int ID_PHOTO_SAVE_ICON                                         = 1;
    static final int ID_PHOTO_SEND_ICON                                         = 2;
    static final int ID_PHOTO_RETRY_ICON                                        = 3;
    static final int ID_PHOTO_CAPTURE_ICON                                      = 4;
    static final int ID_PHOTO_FLIP_ICON                                         = 5;
    static final int ID_ICON_PHOTO_CAMERA                                       = 6;
    /**
     * The four environment icons follow NORMAL_ENVIRONMENT through FLASH_AND_LOW_LIGHT_ENVIRONMENT
     * (0 to 3), so each icon equals 7 plus the environment value: low light, 2, gives 9.
     */
    static final int ID_PHOTO_NORMAL_ENV_ICON                                   = 7;
    static final int ID_PHOTO_FLASH_ENV_ICON                                    = 8;
    static final int ID_PHOTO_LOW_LIGHT_ENV_ICON                                = 9;
    static final int ID_PHOTO_FLASH_LOW_LIGHT_ENV_ICON                          = 10;
    static final int ID_PHOTO_CLOCK_ICON                                        = 11;
    static final int ID_PHOTO_CLOCK_MINI_ICON                                   = 12;
    static final int ID_PHOTO_CAPTURE_ANIMATION                                 = 13;
    static final int ID_PHOTO_ROTATE_DIALOG_HINT                                = 14;
    static final int ID_PHOTO_EMPTY_GALLERY                                     = 15;
    static final int ID_ICON_PHOTO_ROLLFULL                                     = 16;
    /**
     * The menu versions of the environment icons keep the same order at 17 plus the environment
     * value, so flash with low light, 3, gives 20.
     */
    static final int ID_MENU_ICON_PHOTO_NORMAL_ENV                              = 17;
    static final int ID_MENU_ICON_PHOTO_FLASH_ENV                               = 18;
    static final int ID_MENU_ICON_PHOTO_LOW_LIGHT_ENV                           = 19;
    static final int ID_MENU_ICON_PHOTO_FLASH_LOW_LIGHT_ENV                     = 20;
    static final int ID_MENU_ICON_MAIL_ATTACH                                   = 21;
    static final int ID_MENU_ICON_MMS_ATTACH                                    = 22;
    static final int ID_MAIL_QUEUE_ICON                                         = 51;
    static final int ID_MAIL_QUEUE_FOCUSED_ICON                                 = 52;
    /**
     * Although its name describes a sound, this constant is declared under the bitmap heading and
     * shares that group's numbers.
     */
    static final int ID_SOUND_PHOTO_CAPTURE_CLICK                               = 53;
    /**
     * No single offset links a normal icon to its focused form: flash on is 55 with focused 54,
     * auto flash is 77 with focused 78, and device storage is 56 with focused 65. Look up each
     * focused icon by name instead of adding one.
     */
    static final int ID_FLASH_ON_FOCUSED_ICON                                   = 54;
    static final int ID_FLASH_ON_ICON                                           = 55;
    static final int ID_DEVICE_STORAGE_ICON                                     = 56;
    static final int ID_PHOTO_EMPTY_GALLERY_NO_CAMERA                           = 58;
    static final int ID_AUTO_FLASH_FOCUSED_ICON                                 = 78;
    static final int ID_AUTO_FLASH_ICON                                         = 77;
    /**
     * The flash and lighting menu icons form the run 151 to 155: flash on 151, auto 152, off 153,
     * low light 154 and normal daylight 155.
     */
    static final int ID_AUTO_FLASH_MENU_ICON                                    = 152;
    static final int ID_CAPTURE_EMPTY_QUEUE_ICON                                = 76;
    static final int ID_FLASH_OFF_ICON                                          = 81;
    static final int ID_FLASH_OFF_FOCUSED_ICON                                  = 82;
    static final int ID_FLASH_OFF_MENU_ICON                                     = 153;
    static final int ID_INFINITY_ZOOM_ICON                                      = 85;
    static final int ID_INFINITY_ZOOM_FOCUSED_ICON                              = 86;
    static final int ID_LOW_LIGHT_AUTO_FLASH_FOCUSED_ICON                       = 80;
    static final int ID_LOW_LIGHT_AUTO_FLASH_ICON                               = 79;
    static final int ID_LOW_LIGHT_MENU_ICON                                     = 154;
    static final int ID_MACRO_ZOOM_ICON                                         = 87;
    static final int ID_MACRO_ZOOM_FOCUSED_ICON                                 = 88;
    static final int ID_NORMAL_DAYLIGHT_MENU_ICON                               = 155;
    /**
     * The closed folder icon, 90, has a higher value than the open icon, 89.
     */
    static final int ID_FOLDER_CLOSED_ICON                                      = 90;
    static final int ID_FOLDER_OPEN_ICON                                        = 89;
    static final int ID_DEVICE_STORAGE_FOCUSED_ICON                             = 65;
    static final int ID_FLASH_ON_MENU_ICON                                      = 151;
    /**
     * The low-light flash icons come in normal and focused pairs that differ by one: 156 and 157
     * for off, 149 and 150 for on.
     */
    static final int ID_LOW_LIGHT_FLASH_OFF_ICON                                = 156;
    static final int ID_LOW_LIGHT_FLASH_OFF_FOCUSED_ICON                        = 157;
    static final int ID_LOW_LIGHT_FLASH_ON_ICON                                 = 149;
    static final int ID_LOW_LIGHT_FLASH_ON_FOCUSED_ICON                         = 150;
    static final int ID_SD_STORAGE_FOCUSED_ICON                                 = 84;
    static final int ID_SD_STORAGE_ICON                                         = 83;
    static final int ID_DEVICE_GALLERY_ICON                                     = 158;
    static final int ID_FOLDER_BROWSER_BACKGROUND                               = 91;
    static final int ID_THUMB_PLACEHOLDER                                       = 100;
    static final int ID_FOLDER_FOCUS_BAR                                        = 101;
    /**
     * The open-folder frame pieces interleave. Selected top is 177, deselected top 178, closed
     * selected 179, then selected and deselected bottom at 180 and 181, and the left and right
     * pieces run from 182 to 185.
     */
    static final int ID_FOLDER_OPEN_SELECTED_TOP                                = 177;
    static final int ID_FOLDER_OPEN_SELECTED_BOTTOM                             = 180;
    static final int ID_FOLDER_OPEN_SELECTED_LEFT                               = 182;
    static final int ID_FOLDER_OPEN_SELECTED_RIGHT                              = 183;
    static final int ID_FOLDER_OPEN_DESELECTED_TOP                              = 178;
    static final int ID_FOLDER_OPEN_DESELECTED_BOTTOM                           = 181;
    static final int ID_FOLDER_OPEN_DESELECTED_LEFT                             = 184;
    static final int ID_FOLDER_OPEN_DESELECTED_RIGHT                            = 185;
    static final int ID_FOLDER_CLOSE_SELECTED                                   = 179;
    static final int ID_TITLEBAR_BACKGROUND                                     = 186;
    static final int ID_FOLDER_CAMERA_OVER_BACKGROUND                           = 187;
    static final int ID_CAPTURE_BUTTON_BACKGROUND                               = 117;
    static final int ID_CHECK_SELECTED_ICON                                     = 214;
    static final int ID_CHECK_DESELECTED_ICON                                   = 217;
    static final int ID_FOLDER_CONTEXT_MENU                                     = 218;
    static final int ID_CAPTURE_TO_DEVICE_ICON                                  = 221;
    static final int ID_CAPTURE_TO_SDCARD_ICON                                  = 222;
    static final int ID_SDCARD_ALBUM_ICON                                       = 223;
    /**
     * The capture toolbar pairs run from 224 to 233. Each selected bitmap has an even value and
     * its deselected partner is the next odd value, so mail queue is 226 and 227.
     */
    static final int ID_CAPTURE_CAMERA_SELECTED                                 = 224;
    static final int ID_CAPTURE_CAMERA_DESELECTED                               = 225;
    static final int ID_CAPTURE_MAIL_QUEUE_SELECTED                             = 226;
    static final int ID_CAPTURE_MAIL_QUEUE_DESELECTED                           = 227;
    static final int ID_CAPTURE_SETTINGS_SELECTED                               = 228;
    static final int ID_CAPTURE_SETTINGS_DESELECTED                             = 229;
    static final int ID_CAPTURE_TO_DEVICE_SELECTED                              = 230;
    static final int ID_CAPTURE_TO_DEVICE_DESELECTED                            = 231;
    static final int ID_CAPTURE_TO_SD_CARD_SELECTED                             = 232;
    static final int ID_CAPTURE_TO_SD_CARD_DESELECTED                           = 233;
    /**
     * The full-screen pairs from 263 to 270 also put the selected form first and the deselected
     * form one higher. Here the selected values are odd.
     */
    static final int ID_FULLSCREEN_DEV_SELECTED                                 = 263;
    static final int ID_FULLSCREEN_DEV_DESELECTED                               = 264;
    static final int ID_FULLSCREEN_DEV_CAPTURETO_SELECTED                       = 265;
    static final int ID_FULLSCREEN_DEV_CAPTURETO_DESELECTED                     = 266;
    static final int ID_FULLSCREEN_SD_SELECTED                                  = 267;
    static final int ID_FULLSCREEN_SD_DESELECTED                                = 268;
    static final int ID_FULLSCREEN_SD_CAPTURETO_SELECTED                        = 269;
    static final int ID_FULLSCREEN_SD_CAPTURETO_DESELECTED                      = 270;
    /**
     * The return pair breaks the adjacent pattern: selected is 287 and deselected is 290.
     */
    static final int ID_CAPTURE_RETURN_SELECTED                                 = 287;
    static final int ID_CAPTURE_RETURN_DESELECTED                               = 290;
    static final int ID_FULL_RETRY_ALERT                                        = 316;

    /** 
     * Menu resources for the Photo application 
     */
    static final int FOLDER_BROWSER_EDIT_SUB_MENU_ID                            = 0x111;
    /**
     * The two edit submenu ids are 0x111 and 0x112, that is 273 and 274. The view menus that
     * follow are the decimal run 59 to 64.
     */
    static final int FULL_SCREEN_VIEW_EDIT_SUB_MENU_ID                          = 0x112;
    /**
     * The menus go full screen, IMAX, capture, capture environment, review, slideshow. The screens
     * below use a different order, so a menu id cannot be derived from a screen id.
     */
    static final int ID_PHOTO_FULLSCREEN_VIEW_MENU                              = 59;
    static final int ID_PHOTO_IMAX_VIEW_MENU                                    = 60;
    static final int ID_PHOTO_CAPTURE_VIEW_MENU                                 = 61;
    static final int ID_PHOTO_CAPTURE_ENVIRONMENT_MENU                          = 62;
    static final int ID_PHOTO_REVIEW_VIEW_MENU                                  = 63;
    static final int ID_PHOTO_SLIDESHOW_VIEW_MENU                               = 64;
 
    /**
     * XML resources for the Photo application
     */
    static final int ID_CAPTURE_SETTINGS_SCREEN                                 = 173;

    /**
     * Subscreen Related Resources
     */
    static final int ID_PHOTO_PICKER_SCREEN                                     = 66;
    /**
     * The screens run from 94 to 99: full screen 94, capture 95, review 96, IMAX 97 and slideshow
     * 98. The folder browser takes 99 and the picker screen 66.
     */
    static final int ID_PHOTO_PICKER_FULL_SCREEN_VIEW                           = 94;
    static final int ID_PHOTO_PICKER_FOLDER_BROWSER_VIEW                        = 99;
    static final int ID_PHOTO_PICKER_CAPTURE_VIEW                               = 95;
    static final int ID_PHOTO_PICKER_REVIEW_VIEW                                = 96;
    static final int ID_PHOTO_PICKER_IMAX_VIEW                                  = 97;
    static final int ID_PHOTO_PICKER_SLIDESHOW_VIEW                             = 98;

    /**
     * Dialogs Related Resources
     */
    static final int ID_PHOTO_PICKER_EDIT_INFO_DIALOG                           = 0x43;
    /**
     * In decimal the first four dialogs are 67 to 70. The new-folder dialog, 0xA3, is 163, one
     * below the folder info dialog, 0xA4, which is 164.
     */
    static final int ID_PHOTO_PICKER_ROTATE_DIALOG                              = 0x44;
    static final int ID_PHOTO_PICKER_SLIDESHOW_DIALOG                           = 0x45;
    static final int ID_PHOTO_PICKER_DISCARD_ALERT                              = 0x46;
    static final int ID_PHOTO_PICKER_FOLDER_INFO_DIALOG                         = 0xA4;
    static final int ID_PHOTO_PICKER_NEW_FOLDER_DIALOG                          = 0xA3;

    /**
     * Shortcut Menu IDs
     */
    static final int kCameraSettingsActionMenuID                                = 0x130;
    /**
     * In decimal these shortcut ids are 304 for camera settings, 112 for the folder browser and
     * 109 for the view submenu.
     */
    static final int kFolderBrowserViewActionMenuID                             = 0x70;
    static final int VIEW_SUB_MENU_ID                                           = 0x6d;

    /**
     * Menu Item Ids
     */
    static final int ID_DISCARD_PHOTO                                           = 38;
    /**
     * The discard and confirm entries run from 38 to 42. The send entries use 27 to 29, with the
     * checked-items menu, 28, between the plain menu, 27, and send-to, 29.
     */
    static final int ID_DISCARD_CHECKED                                         = 39;
    static final int ID_CONFIRM_PHOTO_DISCARD_NAME                              = 40;
    static final int ID_CONFIRM_PHOTO_DISCARD_ONE_SELECTED                      = 41;
    static final int ID_CONFIRM_PHOTO_DISCARD_MANY_SELECTED                     = 42;
    static final int ID_SEND_TO_MENU                                            = 27;
    static final int ID_SEND_TO                                                 = 29;
    static final int ID_SEND_CHECKED_TO_MENU                                    = 28;
    /**
     * Item ids restart at 1 for each menu, so the IMAX, capture view and slideshow items share
     * values. A switch may use the names of one menu as case labels, but mixing two menus' names
     * in one switch fails to compile on the duplicate labels.
     */
    static final int ID_IMAX_VIEW_CENTER_PHOTO                                  = 1;
    static final int ID_IMAX_VIEW_FIT_TO_SCREEN                                 = 2;
    static final int ID_IMAX_VIEW_ZOOM_IN_ITEM                                  = 3;
    static final int ID_IMAX_VIEW_ZOOM_OUT_ITEM                                 = 4;
    static final int ID_CAPTURE_VIEW_CAPTURE_NEW_ITEM                           = 1;
    static final int ID_CAPTURE_VIEW_CAPTURE_TO_ITEM                            = 2;
    /**
     * The size items descend as size grows: large 3, medium 4, small 5. The matching labels
     * kStr_Large, kStr_Medium and kStr_Small are 104, 103 and 102.
     */
    static final int ID_CAPTURE_VIEW_LARGE_MENU_ITEM                            = 3;
    static final int ID_CAPTURE_VIEW_MEDIUM_MENU_ITEM                           = 4;
    static final int ID_CAPTURE_VIEW_SMALL_MENU_ITEM                            = 5;
    static final int ID_PAUSE_SLIDESHOW_ITEM                                    = 1;
    static final int ID_RESUME_SLIDESHOW_ITEM                                   = 2;
    /**
     * The folder browser controls run from 1 to 7, with the USB storage text at 6 inside the same
     * run.
     */
    static final int ID_FOLDER_BROWSER_SOURCE_ICON_ID                           = 1;
    static final int ID_FOLDER_BROWSER_TITLE_LABEL_ID                           = 2;
    static final int ID_FOLDER_BROWSER_CAPTURE_LABEL_ID                         = 3;
    static final int ID_FOLDER_BROWSER_REMAINING_LABEL_ID                       = 4;
    static final int ID_FOLDER_BROWSER_SELECTED_LABEL_ID                        = 5;
    static final int ID_USB_STORAGE_MODE_TEXT                                   = 6;
    static final int ID_FOLDER_BROWSER_SCROLL_VIEW                              = 7;
    static final int ID_PHOTO_FULL_SCREEN_SELECTION_LABEL                       = 1;
    static final int ID_PHOTO_FULL_SCREEN_SCROLLBAR                             = 2;
    /**
     * The review screen numbers its three buttons 1 to 3 and its counter 4.
     */
    static final int ID_PHOTO_REVIEW_RETRY_BUTTON                               = 1;
    static final int ID_PHOTO_REVIEW_SEND_BUTTON                                = 2;
    static final int ID_PHOTO_REVIEW_SAVE_BUTTON                                = 3;
    static final int ID_PHOTO_REVIEW_COUNTER_VIEW                               = 4;
    /**
     * The edit-folder ids alternate: each odd value is a label and the next even value is its
     * field, for name, size and date.
     */
    static final int ID_EDIT_FOLDER_NAME_TEXT                                   = 1;
    static final int ID_EDIT_FOLDER_NAME_FIELD                                  = 2;
    static final int ID_EDIT_FOLDER_SIZE_TEXT                                   = 3;
    static final int ID_EDIT_FOLDER_SIZE_FIELD                                  = 4;
    static final int ID_EDIT_FOLDER_DATE_TEXT                                   = 5;
    static final int ID_EDIT_FOLDER_DATE_FIELD                                  = 6;
    /**
     * The capture settings controls use 2 to 6, with the JPEG quality text at 4, the slider at 5
     * and its group box at 6.
     */
    static final int ID_CAPTURE_SETTINGS_FLUORESCENCE_GROUPBOX                  = 3;
    static final int ID_CAPTURE_SETTINGS_FREQUENCY                              = 2;
    static final int ID_CAPTURE_SETTINGS_SLIDER_JPEG_QUALITY                    = 5;
    static final int ID_CAPTURE_SETTINGS_JPEG_QUALITY_TEXT                      = 4;
    static final int ID_CAPTURE_SETTINGS_JPEG_QUALITY_GROUPBOX                  = 6;
    /**
     * The photo field ids equal the folder field ids 2, 4 and 6, so the name, size and date fields
     * hold the same numbers in both sets.
     */
    static final int ID_EDIT_PHOTO_NAME_FIELD                                   = 2;
    static final int ID_EDIT_PHOTO_SIZE_FIELD                                   = 4;
    static final int ID_EDIT_PHOTO_DATE_FIELD                                   = 6;
    static final int ID_PHOTO_ROTATE_DIALOG_AREA_ID                             = 1;
    static final int ID_PHOTO_ROTATE_DIALOG_HINT_ID                             = 2;
    static final int ID_ROTATE_DIALOG_LABEL_ID                                  = 3;
    static final int ID_ROTATE_DIALOG_PROGRESS_ID                               = 4;
    /**
     * The slideshow controls use 2 to 8 and then 10.
     */
    static final int ID_SLIDESHOW_DURATION_POPUP                                = 2;
    static final int ID_SLIDESHOW_LOOP_CHECKBOX                                 = 3;
    static final int ID_SLIDESHOW_LOOP_GROUPBOX                                 = 4;
    static final int ID_SLIDESHOW_SHOW_ALL_RADIO                                = 5;
    static final int ID_SLIDESHOW_SHOW_CHECKED_RADIO                            = 6;
    static final int ID_SLIDESHOW_CRITERIA_GROUP                                = 7;
    static final int ID_SLIDESHOW_CRITERIA_GROUPBOX                             = 8;
    static final int ID_SLIDESHOW_RINGTONE_PICKER                               = 10;
    /**
     * The capture dialog pairs each odd label with the next even editor or field, from 1 to 10,
     * and the command button takes 11.
     */
    static final int ID_CAPTURE_DIALOG_PREVIEW_LABEL                            = 1;
    static final int ID_CAPTURE_DIALOG_PREVIEW_POPUP                            = 2;
    static final int ID_CAPTURE_DIALOG_JPEG_LABEL                               = 3;
    static final int ID_CAPTURE_DIALOG_JPEG_EDITOR                              = 4;
    static final int ID_CAPTURE_DIALOG_EXPOSURE_LABEL                           = 5;
    static final int ID_CAPTURE_DIALOG_EXPOSURE_EDITOR                          = 6;
    static final int ID_CAPTURE_DIALOG_GAIN_LABEL                               = 7;
    static final int ID_CAPTURE_DIALOG_GAIN_EDITOR                              = 8;
    static final int ID_CAPTURE_DIALOG_COMMAND_LABEL                            = 9;
    static final int ID_CAPTURE_DIALOG_COMMAND_FIELD                            = 10;
    static final int ID_CAPTURE_DIALOG_COMMAND_BUTTON                           = 11;
    static final int ID_NEW_FOLDER_DIALOG_TEXT_ID                               = 2;
    /**
     * The card-full buttons are 1 to 3, and the SD more-info button reuses 1, so these names need
     * separate handling when compared.
     */
    static final int ID_CARD_FULL_CANCEL_BUTTON                                 = 0x01;
    static final int ID_MEMORY_CARD_MORE_INFO_BUTTON                            = 0x02;
    static final int ID_CARD_FULL_CONTINUE_BUTTON                               = 0x03;
    static final int ID_SD_CARD_MORE_INFO_BUTTON                                = 0x01;
    /**
     * Each sort item id is one above the matching SORT_ value at the end of the interface. The
     * newer-at-start item, 1, maps to SORT_DATE_NEWER_AT_TOP, 0, and the Z to A item, 4, maps to
     * SORT_NAME_Z_TO_A, 3. Any conversion between them must subtract or add one.
     */
    static final int ID_PHOTO_SORT_NEWER_START_ITEM                             = 1;
    static final int ID_PHOTO_SORT_NEWER_END_ITEM                               = 2;
    static final int ID_PHOTO_SORT_A_Z_ITEM                                     = 3;
    static final int ID_PHOTO_SORT_Z_A_ITEM                                     = 4;

    /**
     * The picker title is a string-group value, 45, declared among the control and item ids.
     */
    static final int kStr_PhotoPickerTitle                                      = 45;
    /**
     * The capture buttons number 1 to 4 in the order photo, mail queue, settings, return. The
     * bitmaps named for them are the pairs from 224 to 229 and 287 with 290.
     */
    static final int ID_CAPTURE_PHOTO_BUTTON                                    = 1;
    static final int ID_CAPTURE_MAIL_QUEUE_BUTTON                               = 2;
    static final int ID_CAPTURE_SETTINGS_BUTTON                                 = 3;
    static final int ID_CAPTURE_RETURN_BUTTON                                   = 4;
    /**
     * The main folder browser items run from 0x01 to 0x09.
     */
    static final int ID_FOLDER_BROWSER_CAPTURE_NEW_ITEM                         = 0x01;
    static final int ID_FOLDER_BROWSER_CAPTURE_TO_ITEM                          = 0x02;
    static final int ID_FOLDER_BROWSER_NEW_FOLDER_ITEM                          = 0x03;
    static final int ID_FOLDER_BROWSER_EDIT_ITEM                                = 0x04;
    static final int ID_FOLDER_BROWSER_DISCARD_ITEM                             = 0x05;
    static final int ID_FOLDER_BROWSER_MOVE_ITEM                                = 0x06;
    static final int ID_FOLDER_BROWSER_COPY_ITEM                                = 0x07;
    static final int ID_FOLDER_BROWSER_VIEW_ITEM                                = 0x08;
    static final int ID_FOLDER_BROWSER_SORT_ITEM                                = 0x09;
    /**
     * Numbering restarts here, so the slideshow item shares 2 with the capture-to item above. The
     * edit info to refresh run reuses 1 to 5 and 7, so names from the two runs cannot be case
     * labels of one switch.
     */
    static final int ID_FOLDER_BROWSER_SLIDESHOW_ITEM                           = 0x02;
    static final int ID_FOLDER_BROWSER_EDIT_INFO_ITEM                           = 0x01;
    static final int ID_FOLDER_BROWSER_ROTATE_PHOTO_ITEM                        = 0x02;
    static final int ID_FOLDER_BROWSER_REDUCE_PHOTO_ITEM                        = 0x03;
    static final int ID_FOLDER_BROWSER_CHECK_ALL_ITEM                           = 0x04;
    static final int ID_FOLDER_BROWSER_UNCHECK_ALL_ITEM                         = 0x05;
    static final int ID_FOLDER_BROWSER_REFRESH_ITEM                             = 0x07;
    /**
     * The full-screen items run from 1 to 6. The reduce, check-all and uncheck-all items that
     * follow restart at 1.
     */
    static final int ID_FULL_SCREEN_CAPTURE_NEW_ITEM                            = 0x01;
    static final int ID_FULL_SCREEN_CAPTURE_TO_ITEM                             = 0x02;
    static final int ID_FULL_SCREEN_LOAD_ALBUM_ITEM                             = 0x03;
    static final int ID_FULL_SCREEN_EDIT_ITEM                                   = 0x04;
    static final int ID_FULL_SCREEN_DISCARD_ITEM                                = 0x05;
    static final int ID_FULLSCREEN_SORT_ITEM                                    = 0x06;
    static final int ID_CONTEXT_MENU_REDUCE_PHOTO_ITEM                          = 0x01;
    static final int ID_FULL_SCREEN_REDUCE_PHOTO_ITEM                           = 0x01;
    static final int ID_FULL_SCREEN_CHECK_ALL_ITEM                              = 0x02;
    static final int ID_FULL_SCREEN_UNCHECK_ALL_ITEM                            = 0x03;
    /**
     * The view items are 1 and 3 to 6.
     */
    static final int ID_PHOTO_VIEW_FULL_SCREEN_ITEM                             = 0x01;
    static final int ID_PHOTO_VIEW_ICON_ITEM                                    = 0x03;
    static final int ID_PHOTO_VIEW_LIST_ITEM                                    = 0x04;
    static final int ID_PHOTO_VIEW_ZOOM_IN_ITEM                                 = 0x05;
    static final int ID_PHOTO_VIEW_ZOOM_OUT_ITEM                                = 0x06;
    static final int ID_DISCARD_ALERT_DISCARD_BUTTON                            = 0x01;
    static final int ID_REDUCE_ALERT_DISCARD_BUTTON                             = 0x01;

    /**
     * The new-folder dialog label is 1, and its text is declared earlier at 2.
     */
    static final int ID_NEW_FOLDER_DIALOG_LABEL_ID                              = 0x01;
    static final int kStr_PhotosMovedToAlbum                                    = 236;
    static final int kStr_SendToMenuWindowTitle                                 = 33;
    static final int kStr_CapturePhoto                                          = 291;
    static final int kStr_SendLastPhoto                                         = 292;
    static final int kStr_NoPhotosRemaining                                     = 46;
    static final int ID_N_PHOTOS_REMAINING                                      = 36;
    static final int ID_N_PHOTOS_SELECTED                                       = 37;
    static final int kStr_CopyPhotoTitle                                        = 198;
    static final int kStr_CopyPhotosTitle                                       = 199;
    static final int kStr_CopyPhotosTo                                          = 201;
    static final int kStr_DiscardCheckedSingular                                = 328;
    static final int kStr_Cancel                                                = 30;
    static final int kStr_TooManySelectedPlural                                 = 133;
    static final int kStr_UsePhoto                                              = 31;
    static final int kStr_DiscardCheckedPlural                                  = 329;
    static final int kStr_MoveCheckedSingular                                   = 330;
    static final int kStr_UseChecked                                            = 24;
    static final int kStr_MoveCheckedPlural                                     = 331;
    static final int kStr_CopyCheckedSingular                                   = 332;
    static final int kStr_CopyCheckedPlural                                     = 333;
    static final int kStr_SendCheckedPlural                                     = 327;
    static final int ID_NUMBER_SELECTED_NO_SIZE                                 = 326;
    static final int kStr_PhotosMovedTitle                                      = 234;
    /**
     * In decimal these alerts are 75 for too many selected, 73 for out of memory while capturing
     * and 74 for camera not detected. The loading photo name, 0x32, is 50, one above
     * kStr_DeletingPhoto at 49.
     */
    static final int ID_PHOTO_TOO_MANY_SELECTED_PICTURES                        = 0x4b;
    static final int ID_PHOTO_OUT_OF_MEMORY_CAPTURING                           = 0x49;
    static final int ID_PHOTO_CAMERA_NOT_DETECTED_ALERT                         = 0x4a;
    static final int kStr_LoadingPhotoName                                      = 0x32;

    /**
     * The stop button is 256, the copy and move buttons 197 and 196, and the copying and moving
     * progress strings 258 and 257. Within each pair the move value is again one below the copy
     * value.
     */
    static final int kStr_StopButtonTitle                                       = 256;
    static final int kStr_CopyButtonTitle                                       = 197;
    static final int kStr_MoveButtonTitle                                       = 196;
    static final int kStr_ShortFit                                              = 262;
    static final int kStr_OutOfMemoryImageTooBig                                = 255;
    static final int kStr_Copying                                               = 258;
    static final int kStr_Moving                                                = 257;
    static final int kStr_CopyingPhotosTitle                                    = 260;
    static final int kStr_MovingPhotosTitle                                     = 259;
    static final int kStr_PhotoCopiedToAlbum                                    = 246;
    static final int kStr_PhotoMovedToAlbum                                     = 245;
    static final int kStr_CaptureToWindowTitle                                  = 254;
    static final int kStr_PhotosCopiedTitle                                     = 235;
    static final int kStr_SavingPhotoToLocation                                 = 192;

    static final int kStr_TrashPhotoDirectory                                   = 194;
    static final int kStr_OfWithSpaces                                          = 195;
    /**
     * The quota alert, 0x11b, is 283 and the reduce alert, 0x11c, is 284. They sit just below the
     * reducing title at 285 and the reduce message at 286.
     */
    static final int ID_PHOTO_QUOTA_EXCEEDED                                    = 0x11b;
    static final int ID_PHOTO_PICKER_REDUCE_ALERT                               = 0x11c;
    static final int kStr_ReducePhotoMsg                                        = 286;
    static final int kStr_ReducingPhotoTitle                                    = 285;
    static final int kStr_Reducing                                              = 282;

    /**
     * In decimal the provider signatures are 48 for MMS and 47 for email, and the today-folder
     * name is 188.
     */
    static final int kStr_MMSProviderSignature                                  = 0x30;
    static final int kStr_EmailProviderSignature                                = 0x2f;
    static final int kStr_Today_Folder_Name                                     = 0xbc;

    /**
     * These hex values are 189, 190 and 191, continuing the run from the today-folder name at 188.
     */
    static final int kStr_UntitledFolderPrefix                                  = 0xbd;
    static final int kStr_SlideshowPaused                                       = 0xbe;
    static final int kStr_SlideshowIndex                                        = 0xbf;

    /**
     * The low-memory no-photos message, 176, follows the low-memory title and message at 174 and
     * 175.
     */
    static final int kStr_LowMemoryNoPhotosAlertMessage                         = 176;
    static final int kStr_Small                                                 = 102;
    static final int kStr_Medium                                                = 103;
    static final int kStr_ExposureLevel                                         = 110;
    static final int kStr_GainLevel                                             = 111;
    static final int kStr_Large                                                 = 104;
    /**
     * In decimal the save-to-SD label is 105, the light level label 108, the save-to-device label
     * 106 and calculating 128. Together with the size labels at 102 to 104 and the exposure and
     * gain levels at 110 and 111, they form a mixed-radix run.
     */
    static final int kStr_SaveToSDCard                                          = 0x69;
    static final int kStr_LightLevel                                            = 0x6c;
    static final int kStr_SaveToDevice                                          = 0x6a;
    static final int kStr_Calculating                                           = 0x80;
    static final int kStr_Full                                                  = 219;
    /**
     * The red check icon, 0x105, is 261, and the titlebar check icon, 0xaa, is 170.
     */
    static final int ID_CHECK_RED_ICON                                          = 0x105;
    static final int ID_CHECK_TITLEBAR_ICON                                     = 0xaa;

    static final int ID_MINI_ICON                                               = 123;
    static final int kStr_SelectionInfo                                         = 93;

    /**
     * The advanced controls dialog, 0x6b, is 107, which puts it next to the string values 105 to
     * 108 in number only.
     */
    static final int ID_CAPTURE_ADVANCED_CONTROLS_DIALOG                        = 0x6b;

    static final int kStr_AlbumEmpty                                            = 113;
    /**
     * The send-via messages are 25 for email and 26 for MMS. The config filename string, 0xfd, is
     * 253.
     */
    static final int ID_SEND_VIA_EMAIL_MESSAGE                                  = 0x19;
    static final int ID_SEND_VIA_MMS_MESSAGE                                    = 0x1a;
    static final int kStr_ConfigFilename                                        = 0xfd;
    static final int kStr_FolderSizeInfoPlural                                  = 130;
    static final int kStr_TooManySelectedSingular                               = 23;

    /**
     * In decimal these storage alerts are 317, 318, 319, 323 and 321. The SD-card-full switch
     * alert, 0x12a, is 298.
     */
    static final int ID_MEMORY_CARD_FULL_MORE_INFO_ALERT                        = 0x13d;
    static final int ID_BOTH_MEMORY_CARD_AND_DEVICE_GALLERY_FULL_ALERT          = 0x13e;
    static final int ID_ONLY_DEVICE_GALLERY_AVAILABLE_AND_PHOTO_LIMIT_REACHED_ALERT = 0x13f;
    static final int ID_DEVICE_ALBUM_FULL_SWITCH_TO_MEMORY_CARD_ALERT           = 0x143;
    static final int ID_ONLY_DEVICE_GALLERY_AVAILABLE_AND_PHOTO_LIMIT_EXCEEDED_ALERT = 0x141;
    static final int ID_SD_CARD_FULL_SWITCH_TO_DEVICE_ALBUM_ALERT               = 0x12a;

    /**
     * The memory card strings mirror the device strings five apart: almost-full title 305 against
     * 310, full title 306 against 311, almost-full prefix 307 against 312, full prefix 308 against
     * 313 and full suffix 309 against 314.
     */
    static final int kStr_DeviceAlmostFullTitle                                 = 305;

    static final int kStr_DeviceAlmostFullPrefix                                = 307;
    static final int kStr_DeviceFullPrefix                                      = 308;
    static final int kStr_DeviceFullSuffix                                      = 309;
    static final int kStr_MemoryCardAlmostFullTitle                             = 310;
    static final int kStr_MemoryCardAlmostFullPrefix                            = 312;
    static final int kStr_MemoryCardFullPrefix                                  = 313;
    static final int kStr_MemoryCardFullSuffix                                  = 314;

    static final int kStr_MemoryCardFullTitle                                   = 311;
    static final int kStr_DeviceFullTitle                                       = 306;
    static final int ID_PHOTO_SORT_SUB_MENU                                     = 131;
    /**
     * The edit photo info title is 57. The bad-name titles are 71 for albums and 72 for photos,
     * and their change errors are 324 and 325.
     */
    static final int kStr_EditPhotoInfo                                         = 57;
    static final int kStr_BadPhotoNameTitle                                     = 72;
    static final int kStr_BadAlbumNameTitle                                     = 71;

    static final int kStr_BadAlbumNameChangeError                               = 324;
    static final int kStr_BadPhotoNameChangeError                               = 325;
    static final int kStr_DefaultPhotoComment                                   = 299;

    /**
     * Display, storage, capture and sort settings
     */
    static final int LIST_DISPLAY_MODE                                          = 1;
    /**
     * The display modes use 0 for thumbnails and 1 for the list.
     */
    static final int THUMBNAIL_DISPLAY_MODE                                     = 0;
    /**
     * The storage values 1000 and 1001 sit far above the small 0-based and 1-based settings, so a
     * storage value cannot be mistaken for a flash, mode or sort value.
     */
    static final int kDeviceGalleryStorage                                      = 1000;
    static final int kRemovableMediaStorage                                     = 1001;
    /**
     * The flash settings start at 1, not 0: on 1, off 2, auto 3.
     */
    static final int kFlashAuto                                                 = 3;
    static final int kFlashOff                                                  = 2;
    static final int kFlashOn                                                   = 1;
    /**
     * The change events form one run from 1 to 5: node created 1, deleted 2, updated 3, folder
     * renamed 4, quiescent 5.
     */
    static final int kFolderQuiescent                                           = 5;
    static final int kFolderRenamed                                             = 4;
    static final int kNodeCreated                                               = 1;
    static final int kNodeDeleted                                               = 2;
    static final int kNodeUpdated                                               = 3;
    /**
     * The JPEG qualities rise from low 50 through medium 75 to high 90.
     */
    static final int kJPEGQualityHigh                                           = 90;
    static final int kJPEGQualityLow                                            = 50;
    static final int kJPEGQualityMedium                                         = 75;
    /**
     * Large is 1280 by 1024, a 5:4 frame of 1,310,720 pixels. Medium is 640 by 480 and small 320
     * by 240, both 4:3, at 307,200 and 76,800 pixels, so medium holds exactly four times the
     * pixels of small.
     */
    static final int kLargeRecordingHeight                                      = 1024;
    static final int kLargeRecordingWidth                                       = 1280;
    static final int kMediumRecordingHeight                                     = 480;
    static final int kMediumRecordingWidth                                      = 640;
    static final int kSmallRecordingHeight                                      = 240;
    static final int kSmallRecordingWidth                                       = 320;
    static final int kMaximumFolderNameLength                                   = 32;
    /**
     * The capture modes use 0 for review and 1 for autosave.
     */
    static final int AUTOSAVE_CAPTURE_MODE                                      = 1;
    static final int REVIEW_CAPTURE_MODE                                        = 0;
    /**
     * The environment values line up as bit flags: FLASH_ENVIRONMENT 1 combined with
     * LOW_LIGHT_ENVIRONMENT 2 by bitwise or gives FLASH_AND_LOW_LIGHT_ENVIRONMENT 3, and
     * NORMAL_ENVIRONMENT 0 has neither bit.
     */
    static final int NORMAL_ENVIRONMENT                                         = 0;
    static final int FLASH_ENVIRONMENT                                          = 1;
    static final int LOW_LIGHT_ENVIRONMENT                                      = 2;
    static final int FLASH_AND_LOW_LIGHT_ENVIRONMENT                            = 3;
    /**
     * The sort values run from 0 to 3, each one below the sort menu item ids declared with the
     * other item ids.
     */
    static final int SORT_DATE_NEWER_AT_TOP                                     = 0;
    static final int SORT_DATE_NEWER_AT_BOTTOM                                  = 1;
    static final int SORT_NAME_A_TO_Z                                           = 2;
    static final int SORT_NAME_Z_TO_A                                           = 3;
}
