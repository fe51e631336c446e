/*
 * Shared base for the app's photo screens. It finds the enclosing PhotoManager in the view tree
 * and routes navigation, sorting and sending requests to it as events through the window.
 * Subclasses get helpers for building album and send menus, tidying dividers and opening the app's
 * dialogs. The first constructor fetches a static gallery handle. The cached PhotoManager is
 * cleared whenever the view is added to or removed from a parent, so the lookup runs again after
 * the view moves.
 */
package apps.camera;

import danger.app.Event;
import danger.app.IPCRegistryRecord;
import danger.app.Listener;
import danger.app.PhotoGallery;
import danger.app.PhotoRecord;
import danger.app.PhotoRecordIPCPayload;
import danger.app.Registrar;
import danger.storage.MountPoint;
import danger.system.Config;
import danger.system.Settings;
import danger.ui.Container;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.View;
import danger.util.format.StringFormat;

import java.io.File;
import java.util.Vector;

abstract class PhotoBaseView extends Container implements CameraProCommands, CameraProResources {
	/**
	 * Looked up once, when the class is initialised, through the Camera instance.
	 */
	private static final String kRecentPhotosTitle = Camera.getInstance().getString(kStr_RecentPhotosTitle);
	private static final String kDeviceGalleryTitle = Camera.getInstance().getString(kStr_DeviceGallery);
	protected static final String kPhotosTakenKey = "camera:photos_taken_count";
	protected static PhotoGallery sPhotoGallery;
	/**
	 * Result of the parent walk in getPhotoManager; null means not yet found, or reset by a parent
	 * change.
	 */
	private PhotoManager mCachedPhotoManager = null;
	protected Selection mSelection = Selection.getInstance();

	public void onAddedToParent() {
		super.onAddedToParent();
		mCachedPhotoManager = null;
	}

	public void onRemovedFromParent() {
		super.onRemovedFromParent();
		mCachedPhotoManager = null;
	}

	public void adjustActionMenuState(Menu actionMenu) {

	}

	public PhotoManager getPhotoManager() {
		if (mCachedPhotoManager != null) {
			return mCachedPhotoManager;
		}

		// Climbs parents until one is a PhotoManager or the top is reached; if none is found the
		// cache stays null, the method returns null and the next call walks again.
		View currentParent = this.getParent();
		while (currentParent instanceof PhotoManager == false && currentParent != null) {
			currentParent = currentParent.getParent();
		}

		if (currentParent instanceof PhotoManager) {
			mCachedPhotoManager = (PhotoManager) currentParent;
		}
			        
		return mCachedPhotoManager;
	}

	/**
	 * Returns an empty vector here, and showSlideShowDialog passes this result on; subclasses can
	 * override it to supply their records.
	 */
	public Vector getAllRecords() {
		return new Vector();
	}

	public boolean receiveEvent(Event event) {
		switch (event.type) {
			case kCmd_ShowSlideShowView:
				SlideShowContainer container = (SlideShowContainer) event.argument;
				showSlideShowView(container);
				return true;

			case CMD_SET_SORT_STYLE:
				// Stores the new sort mode, then tells the PhotoManager through the window;
				// event.data carries the mode in both steps.
				Prefs.getInstance().setSortMode(event.data);
				PhotoManager photoManager = getPhotoManager();
				sendEventToWindow(new Event(photoManager, kSortingChangedEvent, 0, event.data));
				return true;

			case CMD_SHOW_CAPTURE_VIEW:
				showCaptureView(null);
				return true;

			default:
				return super.receiveEvent(event);
		}
	}

	void saveSettings() {

	}

	void restoreSettings() {

	}

	static final String getRootStoragePath() {
        Camera camera = Camera.getInstance();
        String cameraFolderName = camera.getString(kStr_RootPhotoDirectory);
        // On the device the folder sits under /removable0/; in the simulator it goes under
        // c:\Danger\ on Windows hosts and under /home/<user>/Danger/ otherwise, each followed by
        // the folder name from resources.
        if (!Config.SIMULATOR()) {
            return new StringBuffer("/removable0/").append(cameraFolderName).toString();
        }
        String desktopOS = System.getProperty("os.name");
        if (desktopOS.indexOf("Windows") > -1) {
            return new StringBuffer("c:\\Danger\\").append(cameraFolderName).toString();
        }
        return new StringBuffer("/home/").append(System.getProperty("user.name")).append("/Danger/").append(cameraFolderName).toString();
    }

    static final int getPhotosTakenCount() {
        // Returns 1 when the key has never been stored.
        return Settings.getIntValue(kPhotosTakenKey, 1);
    }

    static final void setPhotosTakenCount(int num) {
        Settings.setIntValue(kPhotosTakenKey, num);
    }

    protected int countNumVisibleMenuItems(Menu theMenu) {
        int numItems = theMenu.itemCount();
        int numVisibleItems = 0;
        // Counts from the last item to the first, skipping hidden items and dividers; an empty
        // menu gives 0.
        while(numItems>0) {
            numItems--;
            MenuItem theMenuItem = theMenu.getItem(numItems);
            if(theMenuItem.isHidden()) {
                continue;
            }
            if(theMenuItem.isDivider()) {
                continue;
            }
            numVisibleItems++;
        }
        return numVisibleItems;
    }

    protected void cleanupMenuDividers(Menu theMenu) {
        // Hides repeated visible dividers, then any divider left at the end or the start of the menu.
        boolean deleteDividers = true;
        // Each pass scans from the bottom and hides at most one divider that comes directly above
        // another visible divider with no visible item between, then restarts; the loop ends after
        // a pass that hides nothing. For visible items D, D, X, D, D, the first pass hides the
        // fourth, the second pass hides the first, and the third changes nothing, leaving D, X, D.
        while(deleteDividers) {
            deleteDividers = false;
            boolean foundDividerFromAbove = false;
            int numItems = theMenu.itemCount();
            while(numItems>0) {
                numItems--;
                MenuItem theMenuItem = theMenu.getItem(numItems);
                if(theMenuItem.isHidden()) {
                    continue;
                }
                if(!theMenuItem.isDivider()) {
                    foundDividerFromAbove = false;
                    continue;
                }
                // If we get this far, then theMenuItem is a divider
                if(foundDividerFromAbove) {
                    deleteDividers = true;
                    theMenuItem.hide();
                    break;
                }
                // Didn't find one... marking this one as the divider from the top or bottom.
                foundDividerFromAbove=true;
            }
        }
        int numItems = theMenu.itemCount();
        while(numItems>0) {
            numItems--;
            MenuItem theMenuItem = theMenu.getItem(numItems);
            if(theMenuItem.isHidden()) {
                continue;
            }
            if(theMenuItem.isDivider()) {
                theMenuItem.hide();
                continue;
            }
            break;
        }
        numItems = theMenu.itemCount();
        // Only the first visible item is examined, since the loop breaks after it whether or not
        // it was a divider; the D, X, D left above ends as X alone.
        for (int count = 0;count < numItems; count++) {
            MenuItem theMenuItem = theMenu.getItem(count);
            if(theMenuItem.isHidden()) {
                continue;
            }
            if(theMenuItem.isDivider()) {
                theMenuItem.hide();
            }
            break;
        }
    }

	/**
	 * Builds a submenu of album entries: a recent-photos entry and one item per SD card folder
	 * when a card is mounted, then the device gallery entry, with dividers between the groups.
	 * Each item is created with its path, the given response and the target.
	 */
	protected void buildAlbumsMenuItem(MenuItem menuItem, String photoAlbumPath, int response, Listener target) {
		PhotoManager photoManager = getPhotoManager();
		if (photoManager == null) {
			return;
		}

		Menu albumMenu = new Menu("");
		boolean shouldAddDivider = false;

		MountPoint sdCardMountPoint = photoManager.getSDCardMountPoint();
		if (sdCardMountPoint != null) {
			String basePath = CameraUtils.getBasePathForRecentPhotos(sdCardMountPoint);
			String menuItemName = kRecentPhotosTitle;
			addAlbumMenuItem(albumMenu, menuItemName, basePath, photoAlbumPath, response, target);

			shouldAddDivider = true;

			Vector sdCardFolders = photoManager.getSDCardFolders();
			// A null folder list makes the method return before the submenu is attached, so the
			// caller's item gets no submenu at all, not even the device gallery entry.
			if (sdCardFolders == null) {				
				return;
			}

			int numFolders = sdCardFolders.size();
			for (int index = 0; index < numFolders; index++) {
				// The divider goes in only before the first folder. With no folders the loop is
				// skipped, and the divider is added after it instead, before the device gallery
				// entry.
				if (shouldAddDivider) {
					MenuItem dividerItem = MenuItem.newDivider();
					albumMenu.addItem(dividerItem);
					shouldAddDivider = false;
				}

				File folderInfo = (File)sdCardFolders.elementAt(index);
				String folderName = folderInfo.getName();
				String folderPath = folderInfo.getAbsolutePath();
				addAlbumMenuItem(albumMenu, folderName, folderPath, photoAlbumPath, response, target);
			}

			shouldAddDivider = true;
		}
				
		if (shouldAddDivider) {
			MenuItem dividerItem = MenuItem.newDivider();
			albumMenu.addItem(dividerItem);
			shouldAddDivider = false;
		}

		String menuItemName = kDeviceGalleryTitle;

		String basePath = "";
		addAlbumMenuItem(albumMenu, menuItemName, basePath, photoAlbumPath, response, target);
		menuItem.addSubMenu(albumMenu);
	}

	private final void addAlbumMenuItem(Menu menu, String itemName, String itemPath, String targetAlbumPath, int response, Listener target) {
		MenuItem menuItem = new MenuItem(itemName, response, 0, 0, itemPath, target);
		// The entry whose path equals the current album is marked and disabled; a null target path
		// leaves every entry enabled and unmarked.
		if ((targetAlbumPath != null) && (targetAlbumPath.equals(itemPath))) {
			menuItem.setEnabled(false);
			menuItem.setMarked(true);
		}
		menu.addItem(menuItem);
	}

	protected MenuItem buildSendMenuItem(Listener target, boolean singleSelectionMode) {
		// Lists every send-via provider except the bundle named apps.sms, compared ignoring case.
		// Each item is titled by filling the kStr_Via format with the provider's menu name.
		IPCRegistryRecord[] sendRecords = Registrar.getProviderList("send-via");
		int numSendRecords = sendRecords.length;
		Menu sendSubMenu = new Menu("");
		String shareViaFormat = Camera.getInstance().getString(kStr_Via);
		for (int index = 0; index < numSendRecords; index++) {
			if (sendRecords[index].getBundle().getName().equalsIgnoreCase("apps.sms")) {
				continue;
			}

			String sendDestinationMenuName = sendRecords[index].getMenuItemName();
			String sendTitle = StringFormat.withFormat(shareViaFormat, sendDestinationMenuName);
			// Single-selection mode sends kCmd_SendPhoto, otherwise kCmd_SendPhotos; the provider
			// record is passed to the item along with the target.
			MenuItem sendMenuItem = new MenuItem(sendTitle, singleSelectionMode ? kCmd_SendPhoto : kCmd_SendPhotos, 0, sendRecords[index], target);
			sendMenuItem.setIcon(sendRecords[index].getMenuItemIcon());

			char shortCut = sendRecords[index].getMenuItemShortcut();
			// Only a nonzero shortcut character is applied to the item.
			if (shortCut != '\0') {
				sendMenuItem.setShortcut(shortCut);
			}
			
			sendSubMenu.addItem(sendMenuItem);
		}

		MenuItem returnValue = null;
		int numSendMenuItems = sendSubMenu.itemCount();
        // More than one item is wrapped under a new parent item that carries the submenu, a single
        // item is returned on its own, and none gives null.
        if (numSendMenuItems > 1) {
			returnValue = new MenuItem();
			returnValue.addSubMenu(sendSubMenu);
		} else if (numSendMenuItems == 1) {
			returnValue = sendSubMenu.getItem(0);
		}

		if (returnValue != null) {
			int numSelectedSlides = this.mSelection.size();
			// numSlides is 1 in single mode, otherwise the selection size but at least 1; with
			// three selected it is 3, with none it is 1. Single mode or an empty selection use one
			// title resource, exactly one selected item uses another, and more than one uses a
			// third.
			int numSlides = (singleSelectionMode) ? 1 : Math.max(numSelectedSlides, 1);
			int titleId = 0;
			if (singleSelectionMode || numSelectedSlides == 0) {
				titleId = 132;
			} else if (numSelectedSlides == 1) {
				titleId = 172;
			} else if (numSelectedSlides > 1) {
				titleId = 327;
			}
			String sendCommandTitle = StringFormat.fromRsrc(titleId, String.valueOf(numSlides));
			returnValue.setTitle(sendCommandTitle);
		}

		return returnValue;
	}

    protected void addSpecialMenuItems(Menu menu, Listener target) {
        PhotoManager photoManager = getPhotoManager();
		// Only when the PhotoManager reports app mode 1 does this add a top item that sends the
		// checked photos, disabled while nothing is selected, plus a bottom cancel item that sends
		// CMD_EXIT_PICKER.
		if (photoManager != null && photoManager.getAppMode() == 1) {
			MenuItem menuItem = new MenuItem(Camera.getInstance().getString(kStr_UseChecked));
			menuItem.setEvent(target, kCmd_SendPhotos, 0, 0, null);
			menuItem.setShortcut('\002');
			if (mSelection.size() < 1)
			{
				menuItem.disable();
			}
			// Inserting the divider first and then the item at position 0 leaves the item on top
			// with the divider directly below it.
			menu.addDividerAtPosition(0);
			menu.addItemAtPosition(menuItem, 0);
			menuItem = new MenuItem(Camera.getInstance().getString(kStr_Cancel));
			menuItem.setEvent(target, CMD_EXIT_PICKER, 0, 0, null);
			menuItem.setShortcut('\020');
			menu.addDivider();
			menu.addItem(menuItem);
		}
    }

	protected void sendPhotosToDestination(PhotoRecordIPCPayload photos) {
		// Like the show methods below, this does not act directly. It posts an event addressed to
		// the PhotoManager through the window, and that PhotoManager is null when the view has no
		// PhotoManager ancestor.
		PhotoManager photoManager = getPhotoManager();
		sendEventToWindow(new Event(photoManager, kCmd_SendPhotosToDestination, 0, 0, photos));
	}

    protected void showFolderBrowserView(PhotoRecord src) {
		// Each show method sends CMD_SET_VISIBLE_VIEW with its own number and the given object: 1
		// for the folder browser, 2 for full screen, 3 for capture, 4 for review, 7 for
		// showImaxView and 6 for the slide show.
		PhotoManager photoManager = getPhotoManager();
		sendEventToWindow(new Event(photoManager, CMD_SET_VISIBLE_VIEW, 0, 1, src));
    }

    protected void showFullScreenView(StorageController src) {
		PhotoManager photoManager = getPhotoManager();
		sendEventToWindow(new Event(photoManager, CMD_SET_VISIBLE_VIEW, 0, 2, src));
    }

    protected void showCaptureView(PhotoRecord src) {
		PhotoManager photoManager = getPhotoManager();
		sendEventToWindow(new Event(photoManager, CMD_SET_VISIBLE_VIEW, 0, 3, src));
    }

    protected void showReviewView(PhotoRecord src) {
		PhotoManager photoManager = getPhotoManager();
		sendEventToWindow(new Event(photoManager, CMD_SET_VISIBLE_VIEW, 0, 4, src));
    }

    protected void showImaxView(StorageController src) {
		PhotoManager photoManager = getPhotoManager();
		sendEventToWindow(new Event(photoManager, CMD_SET_VISIBLE_VIEW, 0, 7, src));
    }

    protected void showSlideShowView(SlideShowContainer slides) {
		PhotoManager photoManager = getPhotoManager();
		sendEventToWindow(new Event(photoManager, CMD_SET_VISIBLE_VIEW, 0, 6, slides));
    }

    protected void showEditInfoDialog(PhotoRecord photo) {
        if (photo == null) {
            return;
        }
		// Dialogs are fetched from the Camera app by id and cast to their concrete type, and the
		// record is set before show() is called.
		EditPhotoInfoDialog dialog = (EditPhotoInfoDialog) Camera.getInstance().getDialog(ID_PHOTO_PICKER_EDIT_INFO_DIALOG, null);
		dialog.setPhotoRecord(photo);
		dialog.show();
    }

    protected void showRotateDialog(PhotoRecord photo) {
		RotatePhotoDialog dialog = (RotatePhotoDialog) Camera.getInstance().getDialog(ID_PHOTO_PICKER_ROTATE_DIALOG, null);
		dialog.setPhotoRecord(photo);
		dialog.show();
    }

    protected void showSlideShowDialog(Event startEvent) {
		SlideShowDialog dialog = (SlideShowDialog) Camera.getInstance().getDialog(ID_PHOTO_PICKER_SLIDESHOW_DIALOG, null);
		// Without a start event, a kCmd_ShowSlideShowView event targeted at this view is used;
		// receiveEvent handles that command by opening the slide show view with the event's
		// argument as the container.
		dialog.setStartSlideShowEvent(getAllRecords(), startEvent == null ? new Event(this, kCmd_ShowSlideShowView) : startEvent);
        dialog.show();
    }

	protected void showFolderInfoDialog(FolderView folder) {
		FolderInfoDialog dialog = (FolderInfoDialog) Camera.getInstance().getDialog(ID_PHOTO_PICKER_FOLDER_INFO_DIALOG, null);
		dialog.setFolderView(folder);
		dialog.show();
    }

	public PhotoBaseView() {
		// The gallery handle is static, so only the first view constructed fetches it and every
		// later view reuses it.
		if (sPhotoGallery == null) {
            sPhotoGallery = PhotoGallery.instance();
        }
    }
}
