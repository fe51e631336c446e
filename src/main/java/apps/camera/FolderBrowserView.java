/*
 * Renders the photo browser screen: a header of labels and a memory-card status view above a
 * ScrollView that reloadView fills with one FolderView per folder, with the recent-photos folder
 * first, the other card folders in natural name order, and the device gallery last. addFolderView
 * and removeFolderView keep the folders stacked with 2-pixel gaps as node-monitor events add or
 * delete folders on the card. A hashtable of expanded paths lets expansion survive each rebuild;
 * the gallery is stored under the empty-string key. Commands from menus and widgets arrive through
 * receiveEvent, which updates Prefs or the shared Selection singleton, or opens dialogs.
 * adjustActionMenuState rebuilds the action menu on every call from the focused leaf, the
 * selection, whether a card is mounted, and Prefs.
 */
package apps.camera;

import danger.app.Event;
import danger.app.IPCRegistryRecord;
import danger.app.PhotoGallery;
import danger.app.PhotoRecord;
import danger.app.PhotoRecordIPCPayload;
import danger.storage.MountPoint;
import danger.system.HardwareCapabilities;
import danger.text.span.BitmapSpan;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.MemoryCardStatusView;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Screen;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.View;
import danger.util.StringUtils;
import danger.util.TextBuffer;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.io.File;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements Comparator so that compare can order folder Files by name while addFolderView inserts
 * them. The constructor registers the view as an observer of both the Selection singleton and
 * NodeMonitor.
 */
final class FolderBrowserView extends PhotoBaseView implements CameraProCommands, CameraProResources, Comparator {
	
	/**
	 * These bitmaps are fetched once, when the class loads, so Camera.getInstance() must already
	 * be usable at that point.
	 */
	private static final Bitmap kTitlebarBackground 	= Camera.getInstance().getBitmap(ID_TITLEBAR_BACKGROUND);
	private static final Bitmap kBackground         	= Camera.getInstance().getBitmap(ID_FOLDER_BROWSER_BACKGROUND);
	private static final Bitmap kCameraOverBackground 	= Camera.getInstance().getBitmap(ID_FOLDER_CAMERA_OVER_BACKGROUND);

	/**
	 * paint picks one of these two empty-gallery pictures based on the same hardware feature check
	 * that the rest of the class uses for the camera.
	 */
	private static final Bitmap kEmptyGallery 			= Camera.getInstance().getBitmap(15);
	private static final Bitmap kEmptyGalleryNoCamera 	= Camera.getInstance().getBitmap(58);
	
	/**
	 * Check icons that updateSelectionInfo places in the selected label: white normally, and red
	 * when the picker limits are exceeded.
	 */
	private static final Bitmap kWhiteCheckIcon         = Camera.getInstance().getBitmap(ID_CHECK_TITLEBAR_ICON);
	private static final Bitmap kRedCheckIcon           = Camera.getInstance().getBitmap(ID_CHECK_RED_ICON);

	/**
	 * addGalleryFolderView, addFolderView and removeFolderView synchronize on this lock while they
	 * edit and re-stack the folder list.
	 */
	private final Object mViewLock = new Object();
	
	/**
	 * Set when reloadView runs while the view has no parent; onAddedToParent checks it and runs
	 * the deferred reload.
	 */
	private boolean mViewIsDirty;
	/**
	 * This is the same singleton that Selection.getInstance() returns elsewhere in the class. Its
	 * size and byte count drive the menu titles, the select and deselect items, and the selected
	 * label.
	 */
	private Selection mSelection=Selection.getInstance();
	private ImageView mSourceIcon;
	private StaticText mTitleLabel;
	private StaticText mCaptureLabel;
	private StaticText mRemainingLabel;
	private StaticText mSelectedLabel;
	private ScrollView mScrollView;
	private StaticText mUSBStorageModeText;
	private MemoryCardStatusView mMemoryCardStatusView;

	/**
	 * Maps the path of each expanded folder to mTrueBooleanObj; only the keys are ever read.
	 * addGalleryFolderView looks up the empty-string key for the gallery, and card folders are
	 * keyed by their absolute path.
	 */
	private Hashtable mExpandedFoldersHash;
	private Boolean mTrueBooleanObj;

    // View overrides
    //
    public final void onDecoded() {
        // Looks up the layout children by descendant ID and casts each to its expected type. Every
        // later method that touches these labels or mScrollView depends on this having run,
        // because the fields stay null until then.
        mSourceIcon      = (ImageView)getDescendantWithID(1);
        mTitleLabel      = (StaticText)getDescendantWithID(2);
        mCaptureLabel    = (StaticText)getDescendantWithID(3);
        
	    // Hide the CapturePanel text label if we don't have a camera.
	    if (!HardwareCapabilities.hasFeature(28)) {
	    	mCaptureLabel.setText("");
	    }
        
        mRemainingLabel  = (StaticText)getDescendantWithID(4);
        mSelectedLabel   = (StaticText)getDescendantWithID(5);
        mUSBStorageModeText = (StaticText)getDescendantWithID(6);

    	// Make sure the mSelectedLabel has the same left value of mCaptureLabel
        mSelectedLabel.setLeft(mCaptureLabel.getLeft());

        // The width of the last two characters of the capture text is left out
        // of the width of the mSelectedLabel.
        String captureText = mCaptureLabel.getText();
        // When the label was blanked for lack of a camera, or its text is null, the length is 0
        // and the width trim below is skipped.
        int captureTextLen = captureText != null ? captureText.length() : 0;
        if (captureTextLen > 2) {
            // Example: a capture label 100 pixels wide whose last two characters measure 14 pixels
            // gives the selected label a width of 86.
            mSelectedLabel.setWidth(mCaptureLabel.getWidth() - mCaptureLabel.getFont().getWidth(captureText.substring(captureTextLen - 2)));
        }

    	// Add the mMemoryCardStatusView
        mMemoryCardStatusView = new MemoryCardStatusView();
        mMemoryCardStatusView.setUseAlternateIcons(true);
        PhotoManager pm = getPhotoManager();
        // In app mode 1 the status view sits level with the top of the selected label, 4 pixels to
        // its left. In every other mode it sits at y 1, 4 pixels left of the capture label.
        if (pm != null && pm.getAppMode() == 1) {
        	mMemoryCardStatusView.setTop(mSelectedLabel.getTop());
        	mMemoryCardStatusView.setRight(mSelectedLabel.getLeft() - 4);
        } else {
        	mMemoryCardStatusView.setTop(1);
        	mMemoryCardStatusView.setRight(mCaptureLabel.getLeft() - 4);
        }
        // The status view is positioned before the title width is computed, because that width is
        // read from the status view's left edge. Example: a status view left of 200 and a title
        // left of 10 give a title width of 186.
        this.addChild(mMemoryCardStatusView);
        
        // Adjust the title label width based on the location of the mMemoryCardStatusView.
        mTitleLabel.setWidth(mMemoryCardStatusView.getLeft() - mTitleLabel.getLeft() - 4);

        mScrollView = (ScrollView)getDescendantWithID(7);
        // Giving the scroll view focus means key navigation and getFocusedLeaf resolve to folders
        // and thumbnails inside it.
        this.setFocusedChild(mScrollView);
        
        // Without a mounted card, the gallery starts expanded.
        if (pm != null && pm.getSDCardMountPoint() == null) {
            // Putting the empty-string key into the hashtable makes addGalleryFolderView open the
            // gallery during the reload that follows.
            mExpandedFoldersHash.put("", mTrueBooleanObj);
        }

	    // Load the view for the first time.
	    reloadView();
    }

    /**
     * Completes a reload that reloadView deferred because the view had no parent at the time.
     */
    public final void onAddedToParent() {
        super.onAddedToParent();

        // If we are dirty, reload the view.
        if (mViewIsDirty) {
        	reloadView();
        }
    }

    public final void onRemovedFromParent() {
        super.onRemovedFromParent();
    }
    
    /**
     * Lays out the header for the current app mode each time the view is shown, then lets the
     * superclass make the view visible.
     */
    public final void show() {

        // In app mode 1, the mTitleLabel gets the title from the PhotoManager,
    	// the capture label is hidden and the selected label takes its place.
        PhotoManager pm = getPhotoManager();
    	if (pm != null && pm.getAppMode() == 1) {
    		String ipcTitle = pm.getTitle();
    		if (ipcTitle != null && ipcTitle.length() > 0 && mTitleLabel != null) {
    			mTitleLabel.setText(ipcTitle);
    		}
    		if (mCaptureLabel != null) {
    			mCaptureLabel.hide();
    		}
    		if (mSelectedLabel != null) {
    			// The capture label is hidden, but its bottom edge still supplies the baseline for
    			// the selected label.
    			mSelectedLabel.setBottom(mCaptureLabel.getBottom());
    			if (mMemoryCardStatusView != null) {
                	mMemoryCardStatusView.setTop(mSelectedLabel.getTop());
                	mMemoryCardStatusView.setRight(mSelectedLabel.getLeft() - 4);
                    // The title width is recomputed from the status view that was just moved,
                    // keeping a 4-pixel gap between them.
                    mTitleLabel.setWidth(mMemoryCardStatusView.getLeft() - mTitleLabel.getLeft() - 4);
    			}
    		}
    	} else {
    		if (mCaptureLabel != null) {
    			mCaptureLabel.show();
    			if (mMemoryCardStatusView != null) {
                	mMemoryCardStatusView.setTop(1);
                	mMemoryCardStatusView.setRight(mCaptureLabel.getLeft() - 4);
    			}
    			if (mSelectedLabel != null) {
    				// Outside mode 1 the selected label sits directly under the capture label and
    				// overlaps it by 2 pixels.
    				mSelectedLabel.setTop(mCaptureLabel.getBottom() - 2);
    			}
    		}
    	}
		super.show();
    }

    /**
     * This method determines if the FolderView object that is passed in as focusedLeaf
     * is "empty", meaning its StorageController has no records.
     *
     * @param focusedLeaf the view to check
     * @return false if it is a FolderTitleView whose StorageController has records, else true.
     */
    private final boolean isFolderEmptyForLeaf(View focusedLeaf) {
	    // Any view that is not a FolderTitleView counts as empty, so a thumbnail or a null leaf
	    // also returns true.
	    boolean isEmpty = true;
	    if (focusedLeaf instanceof FolderTitleView) {
	        // A FolderTitleView's parent is assumed to be its FolderView; the cast fails
	        // otherwise.
	        FolderView folderView = (FolderView)focusedLeaf.getParent();
	        StorageController storageController = folderView.getStorageController();
	        if (storageController.getRecordCount() == 0) {
	            isEmpty = true;
	        } else {
	            isEmpty = false;
            }
	    }
	    return isEmpty;
	}

    /**
     * This method determines if the FolderView object that is passed in as focusedLeaf
     * is for the "Recent Photos" folder.
     *
     * @param focusedLeaf the view to check
     * @return true if it is for the "Recent Photos" folder, else false
     */
	private final boolean isFolderRecentPhotos(View focusedLeaf) {
	    boolean isRecent = false;
	    if (focusedLeaf instanceof FolderTitleView) {
	        FolderView folderView = (FolderView)focusedLeaf.getParent();
	        StorageController storageController = folderView.getStorageController();
	        String path = storageController.getPath();
	        PhotoManager pm = getPhotoManager();
	        // Without a mounted card, the folder path is compared against an empty base path
	        // instead of the card's recent-photos path.
	        MountPoint mp = pm != null ? pm.getSDCardMountPoint() : null;
	        String basePath = (mp != null) ? CameraUtils.getBasePathForRecentPhotos(mp) : "";
	        if (path != null && path.equals(basePath)) {
	            isRecent = true;
	        }
	    }
	    return isRecent;
	}

    /**
     * This method determines if the FolderView object that is passed in as focusedLeaf
     * represents the Internal Gallery.
     *
     * @param focusedLeaf the view to check
     * @return true if it is for the Internal Gallery, else false
     */
	private final boolean isFolderInternalGallery(View focusedLeaf) {
	    boolean isInternalGallery = false;
	    if (focusedLeaf instanceof FolderTitleView) {
	        FolderView folderView = (FolderView)focusedLeaf.getParent();
	        StorageController storageController = folderView.getStorageController();
	        // The gallery is recognised by the type of its controller, not by its path.
	        isInternalGallery = storageController instanceof GalleryController;
	    }
	    return isInternalGallery;
    }

    /**
     * Clears the menu, reloads all items from the menu resource with this view as the event
     * target, and then hides, retitles or disables items. Because the menu is rebuilt on every
     * call, no change made here carries over from one call to the next.
     */
    public final void adjustActionMenuState(Menu actionMenu) {

    	// First, remove all the items.
    	actionMenu.removeAllItems();
    	
    	// Then, add all the items from the resource.
    	actionMenu.addFromResource(Camera.getInstance().getResources(), 112, this);

    	// Ignore the focused leaf if it has no parent.
    	View focusedLeaf = getFocusedLeaf();
    	// A focused leaf without a parent is treated as no focus, because several later steps cast
    	// focusedLeaf.getParent().
    	if (focusedLeaf != null && focusedLeaf.getParent() == null) {
    	    focusedLeaf = null;
    	}

    	// record flag true if have selection, or focused photo record
    	boolean recordFlag = (mSelection.size() > 0) || (getFocusedPhotoRecord() != null);

    	// sdcard flag true if have mounted SDCard, else internal flash.
    	boolean sdcardFlag = false;
    	PhotoManager pm = getPhotoManager();
    	if (pm != null && pm.getSDCardMountPoint() != null) {
    		sdcardFlag = true;
    	}
    	    	
        MenuItem menuItem;
        Menu subMenu;

        // Adjust the capture menu item submenu items.
        menuItem = actionMenu.getItemWithID(2);
	    // Without the camera feature, both the capture item and item 1 are hidden.
	    if (!HardwareCapabilities.hasFeature(28)) {
	    	// Hide the menu item if no camera hardware.
	    	menuItem.hide();
	    	actionMenu.hideItemWithID(1);
	    } else {
	    	if (sdcardFlag) {
				// The Capture To submenu lists the card folders and the gallery and marks the
				// current capture target; it only appears while a card is mounted.
				adjustTargetFolderMenuItems(menuItem, kCmd_SetCaptureTo, true, null);
		    } else {
	    		menuItem.hide();
	    	}
	    }
	    
	    // Adjust the menu items that require an SDCard.
	    if (!sdcardFlag) {
	    	actionMenu.hideItemWithID(3);
	    }
	    
        // Adjust the edit menu item submenu items.
        menuItem = actionMenu.getItemWithID(4);
        subMenu = menuItem.getSubMenu();
        // For a card folder that is neither the gallery nor recent photos, edit item 1 is
        // retargeted to open the folder info dialog for that FolderView. A focused thumbnail keeps
        // the item as the resource set it up, and any other focus hides it.
        if (focusedLeaf instanceof FolderTitleView && !isFolderInternalGallery(focusedLeaf) && !isFolderRecentPhotos(focusedLeaf)) {
        	FolderView folder = (FolderView) focusedLeaf.getParent();
        	MenuItem renameItem = subMenu.getItemWithID(1);
        	renameItem.setEvent(this, kCmd_ShowFolderInfoDialog, 0, 0, folder);
        	renameItem.setTitle(Camera.getInstance().getString(kStr_EditFolderInfo));
        } else if (!(focusedLeaf instanceof ThumbnailView)) {
        	subMenu.hideItemWithID(1);
        }
        // Edit item 2 applies only to a focused thumbnail.
        if (!(focusedLeaf instanceof ThumbnailView)) {
        	subMenu.hideItemWithID(2);
        }
        
        // Refine the "Select All" submenu item.
        FolderView focusedFolderView = null;
        if (focusedLeaf instanceof FolderTitleView) {
            focusedFolderView = (FolderView)focusedLeaf.getParent();
        } else if (focusedLeaf instanceof ThumbnailView) {
            View thumbnailParent = focusedLeaf.getParent();
            focusedFolderView = thumbnailParent != null ? (FolderView)thumbnailParent.getParent() : null;
        }
        int numSelected = focusedFolderView != null ? focusedFolderView.getSelectionCount() : 0;
        int numRecords  = focusedFolderView != null ? focusedFolderView.getRecordCount() : 0;
        // Select All is hidden once every record in the focused folder is selected. With no
        // focused folder both counts are 0, so the item is hidden then too.
        if (numSelected >= numRecords) {
            subMenu.hideItemWithID(4);
        }
        
        // Refine the "Deselect All" menu item
        if (Selection.getInstance().size() == 0) {
        	subMenu.hideItemWithID(5);
        }
        
        // Refine the "Reduce" menu item.
        boolean bShowReduceMenu = false;
        if (focusedLeaf instanceof ThumbnailView) {
        	ThumbnailView focusedThumbnailView = (ThumbnailView)focusedLeaf;
        	PhotoRecord photo = focusedThumbnailView.getPhotoRecord();
        	if (photo != null) {
        		int photoWidth = photo.getWidth();
        		int photoHeight = photo.getHeight();
        		// Reduce is offered only for a focused photo whose width and height pass
        		// CameraUtils.exceedsReduceSize.
        		if (CameraUtils.exceedsReduceSize(photoWidth, photoHeight)) {
        			bShowReduceMenu = true;
        		}
        	}
        }
        if (!bShowReduceMenu) {
        	subMenu.hideItemWithID(3);
        }        
        
        // cleanup
        cleanupMenuDividers(subMenu);

        // If we have no visible menu items in the "Edit" menu, then hide it.
        if (countNumVisibleMenuItems(subMenu) == 0) {
			menuItem.hide();
		}
		
		// Adjust the Move to Folder MenuItem submenu items.
        View focusedView = getFocusedLeaf();
        // Climbs from the focused leaf to its enclosing FolderView. That folder's path is left out
        // of the target list when a whole folder or a single focused photo is moved or copied.
        while (focusedView != null) {
            if (focusedView instanceof FolderView) {
                break;
            }
            focusedView = focusedView.getParent();
        }
        FolderView folderView = null;
        if (focusedView instanceof FolderView) {
            folderView = (FolderView)focusedView;
        }
        String excludeFolderPath = (folderView != null) ? folderView.getPath() : null;
		
		int resID = 0;
		String excludePath = null;
	    menuItem = actionMenu.getItemWithID(6);
	    // Move appears only when a card is mounted and there is something to act on: a selection,
	    // a focused photo, or a non-empty focused folder. A selection takes precedence over focus,
	    // and in that case excludePath stays null, so every folder is listed as a target.
	    if (sdcardFlag && (recordFlag ||
	            focusedLeaf instanceof ThumbnailView ||
	            (focusedLeaf instanceof FolderTitleView && !isFolderEmptyForLeaf(focusedLeaf)))) {
	        int selectedCount = mSelection.size();
	        if (selectedCount > 0) {
	            if (selectedCount == 1) {
	                resID = 330;    //MOVE_SELECTED_ONE_ITEM_TO_FOLDER
	            } else if (selectedCount > 1) {
	                resID = 331;    //MOVE_SELECTED_MULTIPLE_ITEMS_TO_FOLDER
	            }
	        } else if (focusedLeaf instanceof FolderTitleView) {
	            excludePath = excludeFolderPath;
	            resID = 207;        //MOVE_ALL_ITEMS_IN_FOLDER_TO_FOLDER
	        } else if (focusedLeaf instanceof ThumbnailView) {
	            excludePath = excludeFolderPath;
	            resID = 209;        //MOVE_FOCUSED_ITEM_TO_FOLDER
	        }
	    }
	    if (resID != 0) {
	        // Example: with 3 selected records the title is formatted with "3"; with no selection
	        // it is formatted with "1".
	        int numToMove = Math.max(mSelection.size(), 1);
            String title = Camera.getInstance().getString(resID);
            title = StringFormat.withFormat(title, String.valueOf(numToMove));
	        menuItem.setTitle(title);
	        adjustTargetFolderMenuItems(menuItem, kCmd_MoveCommand, false, excludePath);
	    } else {
	        menuItem.hide();
	    }

    	// Adjust the Copy to Folder MenuItem submenu items.
	    resID = 0;
	    excludePath = null;
	    menuItem = actionMenu.getItemWithID(7);
	    // Follows the same rules as the Move item, but uses the copy strings and kCmd_CopyCommand.
	    if (sdcardFlag && (recordFlag ||
	    		focusedLeaf instanceof ThumbnailView ||
	            (focusedLeaf instanceof FolderTitleView && !isFolderEmptyForLeaf(focusedLeaf)))) {
	        int selectedCount = mSelection.size();
	        if (selectedCount > 0) {
	            if (selectedCount == 1) {
	                resID = 332;    //COPY_SELECTED_ONE_ITEM_TO_FOLDER
	            } else if (selectedCount > 1) {
	                resID = 333;    //COPY_SELECTED_MULTIPLE_ITEMS_TO_FOLDER
	            }
	        } else if (focusedLeaf instanceof FolderTitleView) {
	            excludePath = excludeFolderPath;
	            resID = 210;        //COPY_ALL_ITEMS_IN_FOLDER_TO_FOLDER
	        } else if (focusedLeaf instanceof ThumbnailView) {
	            excludePath = excludeFolderPath;
	            resID = 212;        //COPY_FOCUSED_ITEM_TO_FOLDER
	        }
	    }
	    if (resID != 0) {
	        int numToCopy = Math.max(mSelection.size(), 1);
            String title = Camera.getInstance().getString(resID);
            title = StringFormat.withFormat(title, String.valueOf(numToCopy));
	        menuItem.setTitle(title);
	        adjustTargetFolderMenuItems(menuItem, kCmd_CopyCommand, false, excludePath);
	    } else {
	        menuItem.hide();
	    }
	    
    	// Adjust the Discard MenuItem.
	    resID = 0;
	    menuItem = actionMenu.getItemWithID(5);
	    // Discard does not need a card. A focused photo qualifies through recordFlag, and a
	    // focused folder qualifies only if it is neither the gallery nor recent photos.
	    if (recordFlag || (focusedLeaf instanceof FolderTitleView && !isFolderInternalGallery(focusedLeaf) && !isFolderRecentPhotos(focusedLeaf))) {
	        int selectedCount = mSelection.size();
	        if (selectedCount > 0) {
	            if (selectedCount == 1) {
	                resID = 328;    //DISCARD_SELECTED_ONE_ITEM
	            } else if (selectedCount > 1) {
	                resID = 329;    //DISCARD_SELECTED_MULTIPLE_ITEMS
	            }
	        } else if (focusedLeaf instanceof FolderTitleView) {
	            if (!isFolderInternalGallery(focusedLeaf) && !isFolderRecentPhotos(focusedLeaf)) {
	                resID = 204;        //DISCARD_ALL_ITEMS_IN_FOLDER
	            }
	        } else if (focusedLeaf instanceof ThumbnailView) {
	            resID = 206;            //DISCARD_FOCUSED_ITEM
	        }
	    }
	    if (resID != 0) {
	        int numToDiscard = Math.max(mSelection.size(), 1);
            String title = Camera.getInstance().getString(resID);
            title = StringFormat.withFormat(title, String.valueOf(numToDiscard));
	        menuItem.setTitle(title);
	    } else {
	        menuItem.hide();
	    }

    	// Adjust Zoom submenu items.
	    int displayMode = Prefs.getInstance().getDisplayMode();
	    int zoomLevel   = Prefs.getInstance().getZoomLevel();
	    int minZoom     = Prefs.getInstance().getMinZoomLevel();
	    int maxZoom     = Prefs.getInstance().getMaxZoomLevel();
	    
        // The zoom direction depends on the display mode, matching the CMD_ZOOM handlers in
        // receiveEvent: in list mode zooming in raises the level, in thumbnail mode it lowers it.
        // Items 5 and 6 are disabled at the matching bound; for example, in list mode with zoom
        // equal to the maximum, item 5 is disabled.
        menuItem = actionMenu.getItemWithID(8);
	    subMenu = menuItem.getSubMenu();
	    menuItem = subMenu.getItemWithID(5);
	    if (menuItem != null) {
	        if ((displayMode == LIST_DISPLAY_MODE && zoomLevel >= maxZoom) ||
	        	(displayMode == THUMBNAIL_DISPLAY_MODE && zoomLevel <= minZoom)) {
	            menuItem.disable();
	        }
	    }
	    menuItem = subMenu.getItemWithID(6);
	    if (menuItem != null) {
	        if ((displayMode == LIST_DISPLAY_MODE && zoomLevel <= minZoom) ||
	            (displayMode == THUMBNAIL_DISPLAY_MODE && zoomLevel >= maxZoom)) {
	            menuItem.disable();
	        }
	    }
	    // View item 7 is hidden without the camera feature.
	    if (!HardwareCapabilities.hasFeature(28)) {
	        menuItem = subMenu.getItemWithID(7);
	        if (menuItem != null) {
	            menuItem.hide();
	        }
	    }
	    
    	// Sort menu items
        menuItem = actionMenu.getItemWithID(9);
        subMenu = menuItem.getSubMenu();
	    // Sort modes 0 to 3 map to submenu items 1 to 4. The current mode's item is marked and
	    // disabled so it cannot be chosen again, and any other mode value marks nothing.
	    subMenu.uncheckAll();
	    subMenu.unmarkAll();
	    resID = 0;
	    int sortOrder = Prefs.getInstance().getSortMode();
        switch (sortOrder) {
        case 0:
            resID = 1;
            break;
        case 1:
            resID = 2;
            break;
        case 2:
            resID = 3;
            break;
        case 3:
            resID = 4;
            break;
        }
        if (resID != 0) {
		    menuItem = subMenu.getItemWithID(resID);
		    if (menuItem != null) {
				menuItem.setEnabled(false);
				menuItem.setMarked(true);
		    }
	    }
	    
	    // Adjust the View MenuItem submenu items
        menuItem = actionMenu.getItemWithID(8);
        subMenu = menuItem.getSubMenu();
        // View item 1 is hidden when there is no focus, or when the focused folder has no records.
        if ((focusedLeaf == null) || ((focusedLeaf instanceof FolderView || focusedLeaf instanceof FolderTitleView) && isFolderEmptyForLeaf(focusedLeaf))) {
            subMenu.hideItemWithID(1);
        }
        // getAllRecords walks every folder's controller; when none holds any records, item 2 is
        // hidden.
        Vector records = getAllRecords();
        if (records.size() == 0) {
            subMenu.hideItemWithID(2);
        }
        // Mark the menu item of the current display mode.
        int offset = 0;
        // Marks the current display mode: item 3 in thumbnail mode (4 minus an offset of 1), and
        // item 4 for any other mode.
        if (displayMode == THUMBNAIL_DISPLAY_MODE) {
            offset = 1;
        }
        resID = 4 - offset;
        menuItem = subMenu.getItemWithID(resID);
        if (menuItem != null) {
			menuItem.setEnabled(false);
			menuItem.setMarked(true);
        }

        // cleanup
        cleanupMenuDividers(subMenu);
        
		// Handle the SEND menu items based on our mode.
        if (pm != null && pm.getAppMode() == 2) {
    		// Send menu item needed if focused leaf, or record flag is set
    		if (recordFlag || (focusedLeaf instanceof ThumbnailView)) {
        		// Build the menu item.
    			MenuItem sendMenuItem = buildSendMenuItem(this, false);
    			if (sendMenuItem != null) {
    				// The send item is inserted directly after the Copy to Folder item, which is
    				// looked up again by its ID.
    				MenuItem copyToMenuItem = actionMenu.getItemWithID(7);
    				int copyToMenuPosition = actionMenu.indexOfItem(copyToMenuItem);
    				actionMenu.addItemAtPosition(sendMenuItem, copyToMenuPosition + 1);
    			}
    		}
        }
        
		// Insert any plug-ins menu items.
        addSpecialMenuItems(actionMenu, this);

		// cleanup any dividers and return
        cleanupMenuDividers(actionMenu);
    }

    /**
     * This is a helper method that will build the dynamic part of the "Move to folder..." and
     * "Copy to folder..." submenu items.  The parameters determine whether we are building
     * the "Capture To" submenu for the Main Menu.
     * @param parentMenuItem this is the MenuItem that hosts the submenu
     * @param command this is the command to use
     * @param captureToMenu this is true when we are populating the "Capture To" main-menu item submenu
     * @param exclude this is the path to exclude (used for folder context menu)
     */    
    private final void adjustTargetFolderMenuItems(MenuItem parentMenuItem, int command, boolean captureToMenu, String exclude) {
        // Builds a fresh submenu on each call from the folder views currently in the scroll view,
        // in their on-screen order, and attaches it to parentMenuItem.
        Menu subMenu = new Menu("");
		PhotoManager photoManager;

        boolean lastWasGiven = false;
        MenuItem menuItem;
        FolderView folderView;
        StorageController storageController;
        String parentPath, folderPath, folderName;

        // The preferred storage location decides which entry is marked when the Capture To menu is
        // built.
        int type = Prefs.getInstance().getCameraDefaultStorageLocation();

		// Get the mount point, recent photos path, and new photos path.
    	photoManager = getPhotoManager();
        MountPoint mp = photoManager != null ? photoManager.getSDCardMountPoint() : null;
        // parentPath holds the recent-photos path. An entry equal to it sets lastWasGiven, so a
        // divider follows it.
        parentPath	  = (mp != null) ? CameraUtils.getBasePathForRecentPhotos(mp) : "";
        String newPhotosPath   = (mp != null) ? CameraUtils.getPathForNewPhotos(mp) : "";

        // Iterate over all the children in the ScrollView, and add the folders/galleries.
        int numberOfChildren = mScrollView.childCount();
        for (int i = 0; i < numberOfChildren; i++) {
            View child = mScrollView.getChildAt(i);
            if (!(child instanceof FolderView)) {
                continue;
            }
            folderView = (FolderView)child;

            // Exclude the folder that the menu item applies to from the list.
            folderPath = folderView.getPath();
            // Folders with no path, no name or no controller are skipped, as is the excluded
            // folder.
            if (folderPath == null || (exclude != null && folderPath.equals(exclude))) {
                continue;
            }
            folderName = folderView.getName();
            if (folderName == null) {
                continue;
            }
            storageController = ((FolderView)child).getStorageController();
            if (storageController == null) {
                continue;
            }
            
            // Add a divider before the gallery.
            if (storageController instanceof GalleryController && subMenu.itemCount() > 0) {
                lastWasGiven = true;
            }

            // Add the divider to the menu if necessary.
            if (lastWasGiven) {
                MenuItem divider = MenuItem.newDivider();
                subMenu.addItem(divider);
            }

            // Each entry carries its folder path as the event argument, which receiveEvent casts
            // back to a String.
            menuItem = new MenuItem(folderName, command, 0, 0, folderPath, this);

            // If this is the capture to menu, then mark the current folder capture location.
            if (captureToMenu) {
                // Marks the entry that matches the capture target: the new-photos folder when
                // saving to removable storage, or the gallery when saving to the device. A marked
                // entry is also disabled.
                if ((folderPath.equals(newPhotosPath) && type == kRemovableMediaStorage) ||
                    (storageController instanceof GalleryController && type == kDeviceGalleryStorage)) {
                    menuItem.setEnabled(false);
                    menuItem.setMarked(true);
                }
            }

            subMenu.addItem(menuItem);
            lastWasGiven = folderPath.equals(parentPath); // We want the next time through to add a divider.
        }

        // Set the menu of the parent menu item.
        parentMenuItem.addSubMenu(subMenu);
    }
    
    // View interface
    //
    public final boolean eventWidgetUp(int id, Event event) {
        // Widget -20 always exits the picker. Widget -3 sends the photos in app mode 1 when at
        // least one record is selected, and otherwise also exits.
        switch(id) {
        case -20:
        	{
	            PhotoManager pm = getPhotoManager();
	            if (pm != null) {
	            	pm.sendEvent(new Event(CMD_EXIT_PICKER));
	            }
	            return true;
        	}
        case -3:
            {
            	int command = CMD_EXIT_PICKER;
            	PhotoManager pm = getPhotoManager();
            	if (pm != null) {
            		if (pm.getAppMode() == 1) {
            			if (mSelection.size() > 0) {
            				command = kCmd_SendPhotos;
            			}
            		}
                    pm.sendEvent(new Event(pm, command));
            	}
            	return true;
            }
        }
        return super.eventWidgetUp(id, event);
    }

    /**
     * Dispatches commands. Every case handled here returns true, and any other event type goes to
     * the superclass.
     */
    public final boolean receiveEvent(Event event) {
        switch (event.type) {
            case CMD_EXIT_PICKER: {
                PhotoManager pm = getPhotoManager();
                if (pm != null) {
                    pm.sendEvent(new Event(pm, CMD_EXIT_PICKER));
                }
                return true;
            }

            case CMD_ZOOM_VIEW_IN: {
                // Zoom in
                int zoomLevel = Prefs.getInstance().getZoomLevel();
                int displayMode = Prefs.getInstance().getDisplayMode();

                // Example: in list mode at level 2, zooming in stores 3; in thumbnail mode it
                // stores 1. The folders then relayout through a storage-controller-updated
                // broadcast whose what field carries the zoom command.
                Prefs.getInstance().setZoomLevel((displayMode == LIST_DISPLAY_MODE) ? (zoomLevel + 1) : (zoomLevel - 1));
                this.broadcastEventToAllFolders(kCmd_StorageControllerUpdated, CMD_ZOOM_VIEW_IN, 0, null);
                return true;
            }

            case CMD_ZOOM_VIEW_OUT: {
                // Zoom out
                int zoomLevel = Prefs.getInstance().getZoomLevel();
                int displayMode = Prefs.getInstance().getDisplayMode();
                Prefs.getInstance().setZoomLevel((displayMode == LIST_DISPLAY_MODE) ? (zoomLevel - 1) : (zoomLevel + 1));
                this.broadcastEventToAllFolders(kCmd_StorageControllerUpdated, CMD_ZOOM_VIEW_OUT, 0, null);
                return true;
            }

            case CMD_SET_LIST_DISPLAY_MODE: {
                // Stores display mode 1 for the list command (0 for icons below) and tells every
                // folder to relayout.
                Prefs.getInstance().setDisplayMode(1);
                broadcastEventToAllFolders(kCmd_StorageControllerUpdated, CMD_SET_LIST_DISPLAY_MODE, 0, null);
                return true;
            }

            case CMD_SET_ICON_DISPLAY_MODE:
                Prefs.getInstance().setDisplayMode(0);
                broadcastEventToAllFolders(kCmd_StorageControllerUpdated, CMD_SET_ICON_DISPLAY_MODE, 0, null);
                return true;

            case kCmd_ShowSlideShowDialog:
                showSlideShowDialog(null);
                return true;

            case kCmd_ShowNewFolderDialog:
                this.handleShowNewFolderDialog();
                return true;

            case kCmd_Refresh:
                reloadView();
                return true;

            case kSDCardInsertedEvent:
                // Inserting a card clears all expansion state, including the gallery's entry,
                // before the folder list is rebuilt.
                mExpandedFoldersHash.clear();
                reloadView();
                return true;

            case kSDCardEjectedEvent:
                // Clear the selection, expand only the gallery and reload.
                mSelection.removeAllElements();
                mExpandedFoldersHash.clear();
                mExpandedFoldersHash.put("", mTrueBooleanObj);
                reloadView();
                return true;

			case kCmd_ShowMoveDialog:
			// The target folder path arrives as the event argument, set by the entries built in
			// adjustTargetFolderMenuItems.
			case kCmd_MoveCommand:
            	{
            		String targetPath = (String)event.argument;
            		handleShowCopyMoveDialog(true, targetPath);
            		return true;
            	}
            case kCmd_SetCaptureTo:
            	{
            		String targetPath = (String)event.argument;
            		// The literal "" target selects device gallery storage. Any other path becomes
            		// the card's new-photos folder and selects removable storage, but only while a
            		// card is mounted.
            		if (targetPath == "") {
            			Prefs.getInstance().setCameraDefaultStorageLocation(kDeviceGalleryStorage);
            		} else {
            			PhotoManager pm = getPhotoManager();
            			MountPoint mp = pm != null ? pm.getSDCardMountPoint() : null;
            			if (mp != null) {
            				CameraUtils.setPathForNewPhotos(mp, targetPath);
            				Prefs.getInstance().setCameraDefaultStorageLocation(kRemovableMediaStorage);
            			}
            		}
            		// This only invalidates the view; the Capture To submenu reads the preference
            		// again the next time it is built.
            		invalidate();
            		return true;
            	}
            case kCmd_ShowDiscardAlert:
                this.handleShowDiscardAlert();
                return true;

            case kCmd_ShowReduceDialog:
                this.handleShowReduceAlert();
                return true;

            case kCmd_ShowFolderInfoDialog: {
                FolderView folderView = (FolderView)event.argument;
                showFolderInfoDialog(folderView);
                return true;
            }

            case CMD_SHOW_FULLSCREEN_VIEW:
				this.handleShowFullscreenView();
                return true;

            case kCmd_CheckAll:
                // When the modifier bit with value 2 is set, Select All covers every folder in
                // view instead of only the focused folder.
                if ((event.modifiers & 2) != 0) {
                    selectAllRecordsInView();
                } else {
                    selectAllRecordsInFolder();
                }
                return true;

            case kCmd_UncheckAll:
                this.deselectAllRecords();
                return true;

            case kCmd_SendPhotos: {
            	IPCRegistryRecord record = (IPCRegistryRecord)event.argument;
				this.handleSendPhotos(record);
				return true;
			}

            // Expansion changes are recorded by path, so reloadView and addFolderView can restore
            // them on later rebuilds.
            case kCmd_Folder_Contracted: {
            	FolderView folderView = (FolderView)event.argument;
                String path = folderView.getPath();
                if (path != null) {
                    if (mExpandedFoldersHash.containsKey(path)) {
                        mExpandedFoldersHash.remove(path);
                    }
                }
                return true;
            }
                
            case kCmd_Folder_Expanded: {
            	FolderView folderView = (FolderView)event.argument;
                String path = folderView.getPath();
                if (path != null) {
                	// Removing and then putting the key leaves exactly one entry per path, and its
                	// value is always the shared true object.
                	if (mExpandedFoldersHash.containsKey(path)) {
                		mExpandedFoldersHash.remove(path);
                	}
                    mExpandedFoldersHash.put(path, mTrueBooleanObj);
                }
                return true;
            }

            case kSortingChangedEvent:
                // A sort change reuses the storage-controller-updated broadcast, with 8 in the
                // what field.
                broadcastEventToAllFolders(kCmd_StorageControllerUpdated, 8, 0, null);
                return true;

            case kCmd_SelectionListUpdated:
            	updateSelectionInfo();
                return true;

            case kCmd_UpdateRemainingItems:
            	updateRemainingInfo();
                return true;

            case kCmd_ShowCopyDialog:
            case kCmd_CopyCommand:
            	{
            		// if selection, we always run copy/move from CopyMoveDeleteProgressWindow, even if just one photo
            		handleShowCopyMoveDialog(false, (String)event.argument);
            		return true;
            	}
	            
            case kCmd_NodeMonitorUpdate:
				// A folder was added to or removed from the storage.
                handleNodeMonitorUpdate(event);
                return true;

            case kCmd_ShowEditInfoDialog:
                // Edit > photo info, kept in the menu for a focused photo.
                this.showEditInfoDialog(getFocusedPhotoRecord());
                return true;

            case kCmd_ShowRotateDialog: {
				// Rotate acts only on a focused thumbnail; otherwise the command is consumed and
				// nothing happens.
				ThumbnailView thumbnailView = getFocusedThumbnailView();
                if (thumbnailView != null) {
                    PhotoRecord photo = thumbnailView.getPhotoRecord();
                    this.showRotateDialog(photo);
                }
                return true;
            }
                
			default:
                return super.receiveEvent(event);
        }
    }

    /**
     * This method will broadcast an Event with the passed in event "type", "what", "data", and
     * "argument" fields to all the FolderView objects in the ScrollView.
     * If no folder is expanded afterwards, the focused folder is expanded.
     */
	private final void broadcastEventToAllFolders(int type, int what, int data, Object argument) {
        // Each FolderView child receives its own Event targeted at it, sent with sendToTarget;
        // children of any other type are skipped.
        int numberOfChildren = mScrollView.childCount();
        View view;
        Event event;
        for (int i = 0; i < numberOfChildren; i++) {
            view = mScrollView.getChildAt(i);
            if (!(view instanceof FolderView)) {
                continue;
            }
            event = new Event(view, type, what, data, argument);
            event.sendToTarget();
        }
        // The climb goes from the focused leaf up through its parents to the first FolderView. If
        // none is found, nothing gets expanded.
        if (mExpandedFoldersHash.size() == 0) {
        	view = this.getFocusedLeaf();
	        while (view != null) {
	            if (view instanceof FolderView) {
	                break;
	            }
	            view = view.getParent();
	        }
            if (view instanceof FolderView) {
                ((FolderView)view).setExpanded(true);
            }
        }
    }

    // FolderBrowserView-specific methods
    //
    public final void selectAllRecordsInFolder() {
    	Vector recordVec = null;
        StorageController controller = null;

    	// The selection is cleared first, so it ends up empty when no folder is focused or the
    	// focused folder's controller or record list is null.
    	mSelection.removeAllElements();
        View view = this.getFocusedLeaf();
        while (view != null) {
            if (view instanceof FolderView) {
                break;
            }
            view = view.getParent();
        }
        if (view instanceof FolderView) {
            controller = ((FolderView)view).getStorageController();
            if (controller == null) {
                return;
            }
            recordVec = controller.getRecords();
            if (recordVec == null) {
                return;
            }
            mSelection.addElements(recordVec);
	    }
        invalidate();
    }

    public final void selectAllRecordsInView() {
    	Vector recordVec = null;
    	mSelection.removeAllElements();
        int numberOfChildren = mScrollView.childCount();
        View view;
        StorageController controller;
        // Replaces the selection with the records of every child that exposes a storage
        // controller, whether it is a ThumbnailBrowser or a FolderView.
        for (int i = 0; i < numberOfChildren; i++) {
            controller = null;
            view = mScrollView.getChildAt(i);
            if (view instanceof ThumbnailBrowser) {
                controller = ((ThumbnailBrowser)view).getStorageController();
            } else if (view instanceof FolderView) {
                controller = ((FolderView)view).getStorageController();
            }
            if (controller != null) {
                recordVec = controller.getRecords();
                if (recordVec != null) {
                    mSelection.addElements(recordVec);
	            }
            }
        }
        invalidate();
    }

    public final void deselectAllRecords() {
        mSelection.removeAllElements();
        invalidate();
    }
    
    /**
     * This method returns the union of all the PhotoRecord's in this view.
     *
     * @return Vector a Vector of PhotoRecord objects for all the folders in view.
     */
    public final Vector getAllRecords() {
        // Returns a new Vector on each call, with records appended in child order; children whose
        // record lists are null or empty add nothing.
        Vector allRecords = new Vector();

        int numberOfChildren = mScrollView.childCount();
        View view;
        StorageController controller;
        for (int i = 0; i < numberOfChildren; i++) {
            controller = null;
            view = mScrollView.getChildAt(i);
            if (view instanceof ThumbnailBrowser) {
                controller = ((ThumbnailBrowser)view).getStorageController();
            } else if (view instanceof FolderView) {
                controller = ((FolderView)view).getStorageController();
            }
            if (controller != null) {
                Vector records = controller.getRecords();
                if (records != null && records.size() != 0) {
                	VectorUtils.addAll(allRecords, records);
                }
            }
        }
        return allRecords;
    }

    /**
     * Performs a linear search for an exact, case-sensitive match on the controller path and
     * returns null when nothing matches. The path argument must be non-null, because equals is
     * called on it.
     */
    public final FolderView findFolderViewForPath(String path) {
        FolderView folderView = null;

        int numberOfChildren = mScrollView.childCount();
        View view;
        StorageController controller;
        for (int i = 0; i < numberOfChildren; i++) {
            controller = null;
            view = mScrollView.getChildAt(i);
            if (view instanceof ThumbnailBrowser) {
                controller = ((ThumbnailBrowser)view).getStorageController();
            } else if (view instanceof FolderView) {
                controller = ((FolderView)view).getStorageController();
            }
            if (controller != null) {
            	controller.getPath();
            	if (path.equals(controller.getPath())) {
            		folderView = (FolderView)view;
            		break;
            	}
            }
        }
        return folderView;
    }

    /**
     * This method will focus a specific PhotoRecord.
     * 
     * @param record the PhotoRecord to focus.
     */
    public final void focusPhotoRecord(PhotoRecord record) {
        if (record == null) {
        	return;
        }
        
        // The folder path is the parent of the record's file, with any trailing slash removed.
        // Example: "/card/DCIM/photo.jpg" gives "/card/DCIM".
        String path = "";
    	File file = record.getFile();
    	if (file != null) {
    		path = file.getParent();
    		if (path != null && path.endsWith("/")) {
    			path = path.substring(0, path.length() - 1);
    		}
    	}

    	FolderView folderView = findFolderViewForPath(path);
    	if (folderView != null) {
    		// The folder is expanded first so that its thumbnail can be found. If the folder stays
    		// collapsed, or the record has no thumbnail, focus falls back to the folder itself.
    		if (!folderView.isExpanded()) {
    			folderView.setExpanded(true);
    		}
    		View focusedDescendent = null;
    		if (folderView.isExpanded()) {
    			ThumbnailView thumbnailView = folderView.findViewForPhotoRecord(record);
    			if (thumbnailView != null) {
    				focusedDescendent = thumbnailView;
    			}
    		}
    		if (focusedDescendent == null) {
    			focusedDescendent = folderView;
    		}
    		this.setFocusedDescendant(focusedDescendent);
    		// Scrolls so that the newly focused view's bounds are visible.
    		this.keepRectInView(focusedDescendent, focusedDescendent.getBounds());
    	}
    }

    /**
     * The backgrounds are drawn first and the children last, so the folders appear on top of them.
     */
    public final void paint(Pen g) {
        g.drawBitmap(0, 0, kTitlebarBackground);			// titlebar background
		g.drawBitmap(0, kTitlebarBackground.getHeight(), kBackground);						// background

		boolean drawCameraOverlay = true;		
        // Only the gallery without a card is created borderless, so a single borderless, empty
        // folder gets the empty-gallery picture in place of the camera overlay. The picture is
        // centred horizontally and bottom-aligned in the scroll view; for example, a scroll width
        // of 240 and a bitmap width of 200 give x 20.
        if (mScrollView.childCount() == 1) {
        	FolderView fv = (FolderView)mScrollView.getChildAt(0);
            if (!fv.getDrawsBorders() && fv.isEmpty()) {
            	drawCameraOverlay = false;
            	Bitmap bitmap = HardwareCapabilities.hasFeature(28) ? kEmptyGallery : kEmptyGalleryNoCamera;
				g.drawBitmap((mScrollView.getWidth() - bitmap.getWidth()) / 2,
            				 mScrollView.getTop() + mScrollView.getHeight() - bitmap.getHeight(), bitmap);
            }
        }
        if (drawCameraOverlay) {
			g.drawBitmap(getWidth() - kCameraOverBackground.getWidth(), getHeight() - kCameraOverBackground.getHeight(), kCameraOverBackground);	// camera over
        }

        paintChildren(g);										// children
    }

    /**
     * Orders Files by name alone, in natural order and ignoring case; both arguments must be
     * Files. Two folders with the same name in different parents compare as equal.
     */
    public final int compare(Object obj1, Object obj2) {
        return StringUtils.compareNaturalOrderIgnoreCase(((File)obj1).getName(), ((File)obj2).getName());
	}

    /**
     * Tears down and rebuilds the whole folder list. If the view is detached, it only sets the
     * dirty flag and waits for onAddedToParent.
     */
    final void reloadView() {

    	// If we don't have a parent, then we must be dirty.
    	if (getParent() == null) {
    		mViewIsDirty = true;
    		return;
    	}
    	mViewIsDirty = false;

    	// Next figure out whether the "USB Storage Mode" is active or not.
    	// If so, show the notification.
    	boolean isUSBStorageMode = false;
    	PhotoManager pm = getPhotoManager();
    	if (pm != null) {
    		isUSBStorageMode = pm.isUSBStorageModeActive();
    	}
    	// The scroll view starts below the USB notice when the notice is shown, or at the notice's
    	// top when it is hidden, and extends to the bottom of the screen. Example: a notice bottom
    	// of 36 gives a scroll top of 36 and a height of the screen height minus 36.
    	int top = 0;
    	if (isUSBStorageMode) {
    		mUSBStorageModeText.show();
    		top = mUSBStorageModeText.getBottom();
    	} else {
    		mUSBStorageModeText.hide();
    		top = mUSBStorageModeText.getTop();
    	}
    	mScrollView.setTop(top);
    	mScrollView.setActualHeight(Screen.getHeight() - top);
    	
        // Now remove all the children.
        mScrollView.removeAllChildren();

    	// Now figure out whether the memory card is available or not.
        MountPoint mp = pm != null ? pm.getSDCardMountPoint() : null;
    	if (mp != null) {
        	// Memory Card is available, so add folders.

        	// Add Recent Photos if needed.
            String path = CameraUtils.getBasePathForRecentPhotos(mp);
            // Recent photos is added first. Into an empty scroll view, addFolderView places it at
            // index 0, and later inserts never compare against index 0, so it stays first.
            if (path != null) {
	            addFolderViewForPath(path);
            }
            
            // Add all the root folders from the base path.
            Vector folderVec = pm.getSDCardFolders();
            int count = 0;
            File file;
            if (folderVec != null) {
                count = folderVec.size();
            }
            // Each card folder goes through addFolderView, which inserts it in name order after
            // index 0 and ahead of any gallery.
            for (int i = 0; i < count; i++) {
                file = (File)folderVec.elementAt(i);
                addFolderViewForPath(file.getAbsolutePath());
            }
        }
        
        // Add the gallery folder.
        addGalleryFolderView();

    	// The labels are refreshed last, because both read the folder list and the focus that were
    	// just rebuilt.
    	updateRemainingInfo();
    	updateSelectionInfo();
    }

    /**
     * Appends the gallery 2 pixels below the last child, or at y 2 when the list is empty; its
     * border is drawn only while a card is mounted.
     */
    private final void addGalleryFolderView() {
        synchronized (mViewLock) {            
	        // The gallery folder only draws its border when a memory card is mounted.
	        boolean drawFolderBackground = true;
	        
	        // Figure out whether the memory card is available or not.
	        PhotoManager pm = getPhotoManager();
	        MountPoint mp = pm != null ? pm.getSDCardMountPoint() : null;
	        if (mp == null) {
	            drawFolderBackground = false;
	        }

	        FolderView folderView = new FolderView(drawFolderBackground, mScrollView.getContentWidth(), 22);
	        folderView.show();
	        int counter = 2;
	        
	        // Get the last child of the ScrollView.
	        View lastChild = mScrollView.getLastChild();
	        if (lastChild != null) {
                counter = lastChild.getBottom() + 2;
	        }
	        folderView.setTop(counter);
	        mScrollView.addChild(folderView);
	        // The gallery takes focus only when nothing in the scroll view already has it.
	        if (mScrollView.getFocusedChild() == null) {
	            mScrollView.setFocusedChild(folderView);
	        }

	        // Set up the storage controller for this folder.  Use a GalleryController for the gallery.
	        StorageController storageManager = new GalleryController();
	        folderView.setStorageController(storageManager);

	        // Expansion is restored from the empty-string key rather than from a path.
	        if (mExpandedFoldersHash.containsKey("")) {
	            folderView.setExpanded(true);
	        }
        }        
    }

    /**
     * Wraps the path in a FolderController; addFolderView relies on the controller being of that
     * type.
     */
    public final void addFolderViewForPath(String path) {
    	// Create the folderView.
        FolderView folderView = new FolderView(true, mScrollView.getContentWidth(), 22);
        folderView.show();

        // Set up the storage controller for this folder.
        File file = new File(path);
		FolderController folderController = new FolderController(file);
        folderView.setStorageController(folderController);
        
        // Add the folderView to the scroll view.
        this.addFolderView(folderView);
    }
    
    /**
     * Inserts the folder by name among the card folders, leaving index 0 in place and the gallery
     * last. It then re-stacks every following folder 2 pixels below its predecessor.
     */
    public final void addFolderView(FolderView folderView) {
        synchronized (mViewLock) {            
            int top;

            int numberOfChildren = mScrollView.childCount();
            if (numberOfChildren > 0) {
            	View firstChild = mScrollView.getChildAt(0);
            	top = firstChild.getBottom() + 2;
            } else {
            	top = 2;
            }

            boolean bFound = false;
            // Scanning starts at index 1, so the first child, which is recent photos when present,
            // is never displaced.
            int insertAt = 1;
            
            // The cast requires a FolderController, so a folder backed by a GalleryController must
            // not be passed here.
            FolderController folderController = (FolderController)folderView.getStorageController();
            File newFolder = folderController.getFolder();
            String newFolderPath = newFolder.getAbsolutePath();

            FolderView currentFolderView;
            for (int i = insertAt; i < numberOfChildren; i++) {
                currentFolderView = (FolderView)mScrollView.getChildAt(i);

                // Only the first match counts; once bFound is set, the remaining iterations change
                // nothing.
                if (!bFound) {
                    top = currentFolderView.getTop();
                    StorageController currentStorageController = currentFolderView.getStorageController();
                    if (currentStorageController instanceof GalleryController) {
                        // Folders go before the gallery.
                        bFound = true;
                        top = currentFolderView.getTop();
                        insertAt = i;
                    } else {
                    	String currentPath = ((FolderController)currentStorageController).getPath();
                    	File currentFolder = new File(currentPath);
                    	// Example: adding "Beach" while "Zoo" exists finds a negative comparison
                    	// at Zoo, takes Zoo's top, and inserts at Zoo's index.
                    	int compareValue = this.compare(newFolder, currentFolder);
                    	if (compareValue < 0) {
                    		// New path sorts before the existing path.
                    		bFound = true;
                            top = currentFolderView.getTop();
                            insertAt = i;
                    	}
                    }
                }
            }

            // With no match, which happens when no gallery is present and every name sorts
            // earlier, the folder is appended 2 pixels below the last child.
            if (!bFound) {
            	insertAt = numberOfChildren;
                if (numberOfChildren > 0) {
	            	currentFolderView = (FolderView)mScrollView.getChildAt(numberOfChildren - 1);
	                top = currentFolderView.getBottom() + 2;
                } else {
                	top = 2;
                }
            }
            
            mScrollView.addChildAt(folderView, insertAt);
            folderView.setTop(top);
            
            // Expansion is restored before the next top is computed from this folder's height.
            if (mExpandedFoldersHash.containsKey(newFolderPath)) {
                folderView.setExpanded(true);
            }
            top += folderView.getHeight() + 2;
                        
            // Fix the top value of all the FolderView objects that follow the one just added.
            numberOfChildren = mScrollView.childCount();
            // Each later folder is placed 2 pixels below the one before it. Example: an inserted
            // folder at top 50 with height 22 puts the next folder at top 74.
            for (int i = insertAt + 1; i < numberOfChildren; i++) {
                currentFolderView = (FolderView)mScrollView.getChildAt(i);
                currentFolderView.setTop(top);
                top += currentFolderView.getHeight() + 2;
            }
            
            if (mScrollView.getFocusedChild() == null) {
                mScrollView.setFocusedChild(folderView);
            }
        }        
    }

    /**
     * Matches case-insensitively, drops the path's expansion entry, and removes only the first
     * match. Every child is cast to FolderView during the search.
     */
    public final void removeFolderViewForPath(String path) {
        FolderView folderView = null;
        int numberOfChildren = mScrollView.childCount();
        for (int i = 0; i < numberOfChildren; i++) {
            folderView = (FolderView)mScrollView.getChildAt(i);
            String fullPath = folderView.getStorageController().getPath();
            if (fullPath.equalsIgnoreCase(path)) {
                mExpandedFoldersHash.remove(path);
            	this.removeFolderView(folderView);
            	break;
            }
        }
    }

    public final void removeFolderView(FolderView folderView) {
        synchronized (mViewLock) {                        
            // A view that is not a child of the scroll view is ignored.
            int childIndex = mScrollView.getChildIndex(folderView);
            if (childIndex < 0) {
            	return;
            }

            // The removed folder's top is given to the folder that moves into its index, and the
            // folders after it are re-stacked below.
            int top = folderView.getTop();
            mScrollView.removeChild(folderView);
            int numberOfChildren = mScrollView.childCount();
            // Focus moves to the child now at the removed index, clamped to the last child.
            // Example: removing index 2 of 3 leaves 2 children and focuses index 1. With no
            // children left, focus on this view is cleared.
            int index = childIndex;
            if (index > numberOfChildren - 1) {
                index = numberOfChildren - 1;
            }
            if (index < 0) {
                index = 0;
            }
            View greaterIndexView = null;
            if (index < numberOfChildren) {
                greaterIndexView = mScrollView.getChildAt(index);
            }
            for (int i = childIndex; i < numberOfChildren; i++) {
                folderView = (FolderView)mScrollView.getChildAt(i);
                folderView.setTop(top);
                top += folderView.getHeight() + 2;
            }
            if (greaterIndexView != null) {
                mScrollView.setFocusedChild(greaterIndexView);
            } else {
                this.setFocusedChild(null);
            }
        }            
    }

	// Returns the currently focused ThumbnailView, or null if there isn't one.
    private final ThumbnailView getFocusedThumbnailView() {
        ThumbnailView thumbnailView = null;
		View focusedLeaf = getFocusedLeaf();
		if (focusedLeaf instanceof ThumbnailView) {
			thumbnailView = (ThumbnailView)focusedLeaf;
		}
		return thumbnailView;
    }

    /**
     * Shows the space left for the folder that holds focus: the gallery reports device storage and
     * any other folder reports the card. The text stays empty when no case applies.
     */
    public final void updateRemainingInfo() {
        String remainingText = "";

        // Get the SDCard mount point.
        PhotoManager pm = getPhotoManager(); 
        MountPoint mp = pm != null ? pm.getSDCardMountPoint() : null;

        View focusedChild = this.getFocusedLeaf();
        while (focusedChild != null) {
            if (focusedChild instanceof FolderView) {
                break;
            }
            focusedChild = focusedChild.getParent();
        }
        // With no focused folder and no card, the method falls back to the first child, which
        // reloadView has made the gallery.
        if (focusedChild == null && mp == null) {
            focusedChild = mScrollView.getChildAt(0);
        }
        if (focusedChild != null && focusedChild instanceof FolderView) {
            FolderView folderView = (FolderView)focusedChild;
            StorageController storageController = folderView.getStorageController();
            if (storageController instanceof GalleryController) {
				// Check whether or not there is a camera present.
	            boolean bHasCamera = HardwareCapabilities.hasFeature(28);
				if (bHasCamera) {
                    boolean isFull = CameraUtils.isLocationConsideredFull(kDeviceGalleryStorage, null);
                    if (isFull) {
    	            	remainingText = Camera.getInstance().getString(kStr_Full);
                    } else {
                        long photosRemaining = CameraUtils.calculatePhotosRemaining(kDeviceGalleryStorage, null);
                        // A negative count leaves the label empty.
                        if (photosRemaining >= 0) {
                            String baseString = Camera.getInstance().getString(ID_N_PHOTOS_REMAINING);
	    	            	remainingText = StringFormat.withFormat(baseString, String.valueOf(photosRemaining));
                        }
                    }
                } else {
                	// Without the camera feature, the gallery shows its free size instead of a
                	// photo count. Example: a maximum of 64 and a current size of 50 format the
                	// difference of 14 through makeSizeString.
                	long maxSize = PhotoGallery.getMaximumSize();
                    long currentSize = PhotoGallery.instance().getCurrentSize();
	                if (currentSize >= maxSize) {
    	            	remainingText = Camera.getInstance().getString(kStr_Full);
	                } else {
	                    String baseString = Camera.getInstance().getString(ID_N_PHOTOS_REMAINING);
	    	            remainingText = StringFormat.withFormat(baseString, StringUtils.makeSizeString((maxSize - currentSize), 1048576));
                    }
                }
            } else {
            	if (mp != null) {
                    boolean isFull = CameraUtils.isLocationConsideredFull(kRemovableMediaStorage, mp);
                    if (isFull) {
    	            	remainingText = Camera.getInstance().getString(kStr_Full);
                    } else {
                        long photosRemaining = CameraUtils.calculatePhotosRemaining(kRemovableMediaStorage, mp);
                        if (photosRemaining >= 0) {
                            String baseString = Camera.getInstance().getString(ID_N_PHOTOS_REMAINING);
	    	            	remainingText = StringFormat.withFormat(baseString, String.valueOf(photosRemaining));
                        }
                    }
            	}
        	}
        }
        mRemainingLabel.setText(remainingText);
    }

    /**
     * Builds the selected-count label from the selection size and byte count, and in app mode 1
     * styles it against the picker's count and byte limits.
     */
    private final void updateSelectionInfo() {

    	// Initialize numSelected, numBytes, the check bitmap settings, and format.
    	int numSelected = mSelection.size();
    	// The defaults are white text, the system font, and the white check bitmap with alignment
    	// values 0 and 1.
    	int numBytes = mSelection.getByteCount();
        String format = "";
        int bmpalign = 0;
        int bmprel = 1;
        Bitmap bmpcheck = kWhiteCheckIcon;

        int textColor = 0xffffff;									// white
        int outlineColor = 0xffffff;								// white
        Font font = Font.findSystemFont();

    	// Refine format
        if (numSelected > 0) {
    		format = Camera.getInstance().getString(171);
    		PhotoManager pm = getPhotoManager();
    		if (pm != null && pm.getAppMode() == 1) {
    			int maxCount = pm.getMaxSelectionCount();
    			// A byte limit of Long.MAX_VALUE is treated as unlimited: it switches to another
    			// format string, black text and the outline font.
    			long maxSizeSoft = pm.getMaxSelectionByteCount();
    			
    			// If unlimited, then say so.
    			if (maxSizeSoft == Long.MAX_VALUE) {
    				format = Camera.getInstance().getString(326);
            		textColor = 0;			// black
    				font = Font.findOutlineSystemFont();
    			}
    			
    			// Exceeding either limit turns the text red and switches to the red check bitmap,
    			// alignment values 1 and 3, and the outline font. Example: a maximum count of 5
    			// with 6 selected triggers this.
    			if ((numSelected > maxCount) || (numBytes > maxSizeSoft)) {

    				// Over the limit: red text and the red check bitmap.
            		textColor = 0xff0000;		// red
            		bmpalign = 1;
    				bmprel = 3;
    				bmpcheck = kRedCheckIcon;
    				font = Font.findOutlineSystemFont();
    			}
    		}
    	}

    	// If we have a selection, then build the string for it.
        CharSequence selectedText = "";
        if (numSelected > 0) {

        	// The "_" in the format marks the position of the check bitmap.
        	TextBuffer text = new TextBuffer();
        	text.insert(format);
    		// A BitmapSpan covers the single "_" character in the format with the check icon; a
    		// format without "_" gets no icon. The count and size then fill the format's
    		// placeholders, in that order.
    		int pos = format.indexOf("_");
    		if (pos >= 0) {

    			BitmapSpan span = new BitmapSpan(bmpcheck, bmpalign, bmprel);
    			text.setSpan(span, pos, pos + 1, 1);
    		}
    		
    		// Now build up the string.
	        selectedText = StringFormat.withFormat(text, new String[]{String.valueOf(numSelected), StringUtils.makeSizeString(numBytes)});
        }
        
    	// Set the text on the label.
		mSelectedLabel.setStyleColor(6, textColor);
		// Style slot 7 always gets white; only slot 6 follows the computed text colour.
		mSelectedLabel.setStyleColor(7, outlineColor);
		mSelectedLabel.setAlignment(1);
		mSelectedLabel.setFont(font);
		mSelectedLabel.setText(selectedText);
        
		// In app mode 1, adjust the mSelectedLabel and the mMemoryCardStatusView.
        PhotoManager pm = getPhotoManager();
		if (pm != null && pm.getAppMode() == 1) {
			// In mode 1 the label shrinks to fit its text and is right-aligned 4 pixels from the
			// screen edge. The status view is then moved to stay 4 pixels to its left.
			mSelectedLabel.calcSizeToFit(true);
			mSelectedLabel.setBottom(mCaptureLabel.getBottom());
			mSelectedLabel.setRight(Screen.getWidth() - 4);
        	mMemoryCardStatusView.setBottom(mSelectedLabel.getBottom() - 1);
        	mMemoryCardStatusView.setRight(mSelectedLabel.getLeft() - 4);
		}		
    }

    /**
     * Reacts only to nodes directly inside the card's base folder: a created directory gains a
     * folder view and a deleted node loses one. The remaining-space label is refreshed in every
     * case.
     */
    private final void handleNodeMonitorUpdate(Event event) {

        // Get the path and File objects from the event.
    	String path = (String)event.argument;
        File file = new File(path);
        File parentFolder = file.getParentFile();
        String parentPath = parentFolder.getAbsolutePath();
        
        // Trailing slashes are stripped, so both paths compare in the same form as the card's base
        // path and the controller paths.
        path = path != null && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        parentPath = parentPath != null && parentPath.endsWith("/") ? parentPath.substring(0, parentPath.length() - 1) : parentPath;

        // Now figure out whether the memory card is available or not.
        PhotoManager pm = getPhotoManager();
        MountPoint mp = pm != null ? pm.getSDCardMountPoint() : null;
    	if (mp != null) {
    		String basePath = CameraUtils.getBasePathForMountPoint(mp);
    		if (parentFolder.isDirectory() && parentPath.equals(basePath)) {
    			String fullPath;
    			// A created node must be a directory to be added. A deleted node is not checked,
    			// since it no longer exists on disk.
    			if (event.what == kNodeCreated && file.isDirectory()) {
    				fullPath = path;
    				this.addFolderViewForPath(fullPath);
    			} else if (event.what == kNodeDeleted) {
    				fullPath = path;
    				this.removeFolderViewForPath(fullPath);
    				
    				// If this is the new photos folder, then change it to the recent photos folder.
    	    		String newPhotosPath = CameraUtils.getPathForNewPhotos(mp);
    	    		// If the deleted folder was the capture target, new photos go back to the
    	    		// recent-photos folder.
    	    		if (newPhotosPath != null && newPhotosPath.equals(fullPath)) {
    	    			String recentPhotosPath = CameraUtils.getBasePathForRecentPhotos(mp);
    	    			CameraUtils.setPathForNewPhotos(mp, recentPhotosPath);
    	    		}
    			}
    		}
    	}

    	// In either case, we must update the remaining info.
    	updateRemainingInfo();
    }
    
    private final void handleShowNewFolderDialog() {
    	NewFolderDialog dialog;
        PhotoManager pm = getPhotoManager();
        MountPoint mp = pm != null ? pm.getSDCardMountPoint() : null;
    	// The dialog is only shown with a card mounted; without one the command does nothing.
    	if (mp != null) {
        	dialog = (NewFolderDialog)Camera.getInstance().getDialog(ID_PHOTO_PICKER_NEW_FOLDER_DIALOG, null);
	        dialog.setMountPoint(mp);
        	dialog.show();
    	}
    }

    /**
     * Collects the records to act on, taking the selection first, then the focused folder's
     * records, then the focused photo.
     */
    private final void handleShowCopyMoveDialog(boolean isMoveOperation, String targetPath) {
        View focusedLeaf = getFocusedLeaf();
        FolderView folderView = null;
        
        if (focusedLeaf instanceof FolderTitleView) {
            folderView = (FolderView)focusedLeaf.getParent();
        } else if (focusedLeaf instanceof ThumbnailView) {
            // A thumbnail's parent is its ThumbnailBrowser, and that browser's parent is the
            // FolderView.
            ThumbnailBrowser browser = (ThumbnailBrowser)focusedLeaf.getParent();
            folderView = (FolderView)browser.getParent();
        }

        boolean excludeModeFlag = false;
        Vector photoRecords = new Vector();
        
        if (mSelection.size() > 0) {
            // Selected records are added in sorted order.
            VectorUtils.addAll(photoRecords, mSelection.getSortedElements());
        } else if (focusedLeaf instanceof FolderTitleView) {
            excludeModeFlag = true;
            folderView = (FolderView)focusedLeaf.getParent();
            StorageController controller = folderView.getStorageController();
            VectorUtils.addAll(photoRecords, controller.getRecords());
        } else if (focusedLeaf instanceof ThumbnailView) {
            excludeModeFlag = true;
            ThumbnailView thumbnailView = (ThumbnailView)focusedLeaf;
            PhotoRecord photoRecord = thumbnailView.getPhotoRecord();
            photoRecords.addElement(photoRecord);
        }
        if (photoRecords.size() > 0) {
            CopyMoveDeleteProgressWindow dialog = new CopyMoveDeleteProgressWindow();
            // Operation 1 is a move and 2 is a copy; the target path is passed on unchanged.
            dialog.setRecords(photoRecords, isMoveOperation ? 1 : 2, targetPath);
            dialog.show();
        } else {
            // With nothing to act on, an alert built from the nothing-to-move strings is shown
            // instead.
            String title = Camera.getInstance().getString(kStr_NothingToMoveTitle);
            String message = Camera.getInstance().getString(kStr_NothingToMove);
			CameraAlertWindow alert = new CameraAlertWindow(title, message);
			alert.show();
        }
    }

    private final void handleShowDiscardAlert() {
        // The alert is configured with the selection taking precedence, then the focused folder,
        // then the focused photo. When none of these applies, it is shown without a discard mode
        // being set.
        DiscardAlert discardAlert = (DiscardAlert)Camera.getInstance().getAlert(ID_PHOTO_PICKER_DISCARD_ALERT, null);
        View focusedLeaf = getFocusedLeaf();
        if (mSelection.size() > 0) {
            // Discard the selection.
            discardAlert.setDiscardMode(2001, null, null);
        } else if (focusedLeaf instanceof FolderTitleView) {
            FolderView folderView = (FolderView)focusedLeaf.getParent();
            String folderPath = folderView.getStorageController().getPath();
            
	        PhotoManager pm = getPhotoManager();
	        MountPoint mp = pm != null ? pm.getSDCardMountPoint() : null;
	    	// For a folder, the method returns without showing the alert when no card is mounted
	    	// or when the folder is one of the two protected folders below.
	    	if (mp == null) {
	        	return;
	        }
            String recentPhotos = CameraUtils.getBasePathForRecentPhotos(mp);
            if (folderPath == "" || folderPath.equals(recentPhotos)) {
    	        // We cant delete the Gallery folder or Recent Photos
                return;
            }
            // Discard the focused folder.
            discardAlert.setDiscardMode(2002, null, folderPath);
        } else if (focusedLeaf instanceof ThumbnailView) {
            ThumbnailView thumbnailView = (ThumbnailView)focusedLeaf;
            PhotoRecord photoRecord = thumbnailView.getPhotoRecord();
            // Discard the focused photo.
            discardAlert.setDiscardMode(2000, photoRecord, null);
        }
        discardAlert.show();
    }

    private final void handleShowReduceAlert() {
        View focusedLeaf = getFocusedLeaf();
        // The method needs a focused thumbnail with a record; otherwise no alert is shown.
        if (focusedLeaf instanceof ThumbnailView) {
            ThumbnailView thumbnailView = (ThumbnailView)focusedLeaf;
            PhotoRecord photoRecord = thumbnailView.getPhotoRecord();
            if (photoRecord != null) {
                ReduceAlert reduceAlert = (ReduceAlert)Camera.getInstance().getAlert(ID_PHOTO_PICKER_REDUCE_ALERT, null);
                reduceAlert.setPhotoRecord(photoRecord);
                reduceAlert.show();
            }
        }
    }

    private final void handleShowFullscreenView() {
        StorageController storageController;
        View focusedLeaf = getFocusedLeaf();
        ThumbnailView thumbnailView = getFocusedThumbnailView();
        
        // A focused folder title opens the full-screen view from the folder's start, with the
        // focused record cleared, and then expands the folder; an empty folder does nothing. A
        // focused thumbnail opens the view at that photo.
        if (focusedLeaf instanceof FolderTitleView) {
            FolderView folderView = (FolderView)focusedLeaf.getParent();
            storageController = folderView.getStorageController();
            int numPhotos = storageController.getRecordCount();
            if (numPhotos > 0) {
                storageController.setFocusedRecord(null);
                this.showFullScreenView(storageController);
                if (!folderView.isExpanded()) {
                    folderView.setExpanded(true);
                }
            }
        } else if (thumbnailView != null) {
        	ThumbnailBrowser browser = (ThumbnailBrowser)thumbnailView.getParent();
            storageController = browser.getStorageController();
            storageController.setFocusedRecord(thumbnailView.getPhotoRecord());
            this.showFullScreenView(storageController);
        }
    }

    private final PhotoRecord getFocusedPhotoRecord() {
        View focusedLeaf = getFocusedLeaf();
        PhotoRecord photoRecord = null;
        if (focusedLeaf instanceof ThumbnailView) {
        	photoRecord = ((ThumbnailView)focusedLeaf).getPhotoRecord();
        }
        return photoRecord;
    }

    private final void handleSendPhotos(IPCRegistryRecord ipcRecord) {
		// Create the PhotoRecordIPCPayload
		PhotoRecordIPCPayload ipcPayload = new PhotoRecordIPCPayload();
		ipcPayload.setRegistryRecord(ipcRecord);

		// Sends the sorted selection when there is one, otherwise the focused photo. With neither,
		// the payload carries only the registry record.
		if (mSelection.size() > 0) {
            ipcPayload.addRecords(mSelection.getSortedElements());
		} else {
			PhotoRecord photoRecord = this.getFocusedPhotoRecord();
			if (photoRecord != null) {
	        	Vector photoRecordVector = new Vector(1);
	        	photoRecordVector.addElement(photoRecord);
	    		ipcPayload.addRecords(photoRecordVector);
	    	}
		}
		this.sendPhotosToDestination(ipcPayload);
    }

    // Init
    //
    public FolderBrowserView() {
        // The hashtable and the true object are created here, because onDecoded and reloadView use
        // them.
        mSelection.addObserver(this);
        mExpandedFoldersHash = new Hashtable();
        mTrueBooleanObj = new Boolean(true);
        
        // Let NodeMonitor know about us
        NodeMonitor.getInstance().addObserver(this);
    }
}
