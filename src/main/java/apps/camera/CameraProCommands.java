/*
 * Integer codes shared by the camera classes as event types for commands, menu items and
 * notifications, so that senders and receivers agree on one value for each action.
 * CaptureAdvancedControlsDialog, for example, builds its preview menu items with
 * kCmd_SetPreviewResolution and checks incoming events against kCmd_RunCommand. Every value lies
 * between 32768 and 32896, and no two constants share a value, so a receiver can switch on them
 * without ambiguity. The constants are not listed in numeric order and the range has gaps, so any
 * new code must be checked against the whole list before it is added.
 */
package apps.camera;

public interface CameraProCommands
{
	public static final int kCmd_CreateNewFolder             = 32850;
	public static final int kCmd_ShowNewFolderDialog         = 32851;
	/**
	 * 32823 sits far from its neighbours, which lie in the 32850s and 32880s. Grouping in the
	 * source says nothing about the values.
	 */
	public static final int CMD_HANDLE_BACK_BUTTON           = 32823;
	
	public static final int kCmd_ScaleBitmapToScreen         = 32880;
	public static final int CMD_ZOOM_VIEW_IN				 = 32852;
	public static final int CMD_ZOOM_VIEW_OUT				 = 32853;
	/**
	 * 32768 is the lowest value in the set. The CMD_, kCmd_, kWhat_ and other prefixes are mixed
	 * across the list and do not mark separate numeric blocks.
	 */
	public static final int CMD_CENTER_PHOTO				 = 32768;
	public static final int CMD_SCALE_PHOTO					 = 32769;
	public static final int CMD_EXIT_PICKER					 = 32771;
	public static final int CMD_SET_VISIBLE_VIEW			 = 32772;
	public static final int CMD_SHOW_SEND_MENU				 = 32773;
	public static final int CMD_DISCARD_PHOTO				 = 32774;
	public static final int CMD_CAPTURE_PHOTO				 = 32775;
	public static final int kCmd_ShowSlideShowView           = 32776;
	public static final int CMD_SET_SORT_STYLE				 = 32777;
	public static final int CMD_SHOW_FULLSCREEN_VIEW		 = 32778;
	public static final int kCmd_SendPhotos					 = 32779;
	/**
	 * Used as the event type of each preview resolution item that the advanced controls dialog
	 * builds from the camera's supported sizes.
	 */
	public static final int kCmd_SetPreviewResolution        = 32780;
	public static final int kCmd_SetRecordingResolution      = 32781;
	public static final int kCmd_SetStorageLocation      	 = 32782;
	public static final int CMD_SHOW_EXPLORER_VIEW			 = 32783;
	public static final int CMD_SHOW_IMAX_VIEW			 	 = 32784;
	public static final int kCmd_SetMountPoint          	 = 32785;
	public static final int kCmd_SetFlashMode				 = 32786;
	public static final int CMD_SET_LIST_DISPLAY_MODE        = 32787;
	public static final int CMD_SHOW_CAPTURE_VIEW            = 32788;
	public static final int kCmd_ShowSendToMenu              = 32789;
	public static final int kCmd_ShowLightingMenu            = 32790;
	public static final int kCmd_SendQueueToProvider         = 32791;
	public static final int kCmd_ShowFolderInfoDialog		 = 32792;
	public static final int kCmd_SelectionListUpdated		 = 32793;
	public static final int kCmd_UpdateRemainingItems		 = 32794;
	public static final int kWhat_RecordAdded                = 32795;
	public static final int CMD_SET_ENVIRONMENT              = 32796;
	public static final int CMD_SAVE_PHOTO_TO_GALLERY        = 32797;
	public static final int CMD_RETRY_CAPTURE_PHOTO          = 32798;
	public static final int CMD_SLIDE_DURATION_SELECTED      = 32799;
	public static final int kWhat_RecordRemoved              = 32800;
	public static final int kWhat_ListCleared                = 32801;
	public static final int kCmd_StorageControllerUpdated    = 32802;
	public static final int CMD_SAVE_PHOTO_INFO              = 32803;
	public static final int CMD_SETUP_SLIDESHOW       	     = 32804;
	public static final int kCmd_StorageControllerDeferredInit = 32805;
	public static final int kCmd_HandleDebugCommand          = 32806;
	public static final int kCmd_NodeMonitorUpdate       	= 32807;
    public static final int kCmd_SendPhotosToDestination    = 32808;
	public static final int kCmd_Hide                        = 32809;
	public static final int kCmd_Folder_Expanded			= 32810;
	public static final int kCmd_Folder_Contracted			= 32811;
	public static final int kCmd_SendPhoto                  = 32819;
	/**
	 * The advanced controls dialog intercepts this type in receiveEvent and forwards it with the
	 * text of its command field.
	 */
	public static final int kCmd_RunCommand                 = 32821;
	public static final int kCmd_ShowMoveDialog             = 32827;
	public static final int kCmd_CenterBitmap               = 32837;
	/**
	 * Value 32838 is separate from CMD_SHOW_FULLSCREEN_VIEW (32778), so the two names are
	 * different events despite their similar meaning.
	 */
	public static final int kCmd_ShowFullScreenView        = 32838;
	public static final int kCmd_ShowDiscardAlert           = 32839;
	public static final int kWhat_RecordsAdded              = 32840;
	public static final int kCmd_SaveFolderInfo             = 32842;
	public static final int kCmd_ShowRotateDialog           = 32843;
	public static final int kCmd_ShowEditInfoDialog         = 32844;
	public static final int kWhat_RecordsRemoved            = 32845;
	public static final int kCmd_ShowSlideShowDialog 		= 32846;
	public static final int kCmd_Refresh             		= 32848;
	
	public static final int kCmd_ShowCaptureSettings 		= 32854;
	public static final int kCmd_ShowAlbum           		= 32858;
	public static final int kSortingChangedEvent     		= 32861;
	public static final int CMD_SET_ICON_DISPLAY_MODE		= 32862;
	public static final int CMD_PAUSE_SLIDESHOW				= 32863;
	public static final int kCmd_ShowCopyDialog	     		= 32864;
	public static final int CMD_RESTART_SLIDESHOW			= 32865;
	public static final int CMD_RESUME_SLIDESHOW			= 32866;
	/**
	 * Value 32867 is separate from kCmd_ShowDiscardAlert (32839), so the two do not reach the same
	 * handler case.
	 */
	public static final int handleShowDiscardAlert			= 32867;
	public static final int kCmd_MoveCommand				= 32868;
	public static final int kSDCardInsertedEvent     		= 32869;
	public static final int kSDCardEjectedEvent	     		= 32870;
	public static final int kCmd_CopyCommand    			= 32871;
	
	public static final int kCmd_SetCaptureTo               = 32878;
	
	public static final int kCmd_CheckAll                    = 32883;
	public static final int kCmd_UncheckAll                  = 32884;
	
	public static final int kCmd_LoadAlbum                   = 32886;
	
	public static final int CMD_SAVE_CAMERA_SETTINGS		 = 32887;
	
	public static final int kCmd_ShowReduceDialog            = 32888;
	public static final int kCmd_Reduce                      = 32889;
	public static final int CMD_CANCEL_CAMERA_SETTINGS		 = 32890;
	
	/**
	 * The six storage events take the top six values, 32891 to 32896, in one consecutive run.
	 */
	public static final int FULL_RETRY_CANCEL_EVENT     = 32891;
	public static final int MEMORY_CARD_MORE_INFO_EVENT = 32892;
	public static final int FULL_RETRY_EVENT            = 32893;
	public static final int SD_CARD_MORE_INFO_EVENT     = 32894;
	public static final int FORCE_SAVE_TO_DEVICE_ALBUM_EVENT  = 32895;
	public static final int FORCE_SAVE_TO_MEMORY_CARD_EVENT   = 32896;
}
