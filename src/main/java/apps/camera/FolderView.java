/*
 * Shows one photo folder as a row in a scrolling list: the device gallery, the SD card's
 * recent-photos folder or another card folder. Each row is a collapsible box with a title, icon,
 * counts and a ThumbnailBrowser child that holds its thumbnails. The StorageController given to
 * setStorageController supplies the path and records, and the view observes it. Updates either go
 * to the browser or rebuild the view around a new FolderController. Expanding or collapsing
 * changes the view's height, and the parent ScrollView reflows the following siblings by that
 * change. Key and widget events move focus between sibling FolderViews while the title child is
 * focused.
 */
package apps.camera;

import danger.app.Event;
import danger.app.PhotoRecord;
import danger.storage.MountPoint;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.Pen;
import danger.ui.ScrollView;
import danger.ui.View;
import danger.util.StringUtils;

import java.io.File;

final class FolderView extends PhotoBaseView {
	private final static Bitmap kCaptureToDevice = Camera.getInstance().getBitmap(ID_CAPTURE_TO_DEVICE_ICON);
	private final static Bitmap kCaptureToSDCard = Camera.getInstance().getBitmap(ID_CAPTURE_TO_SDCARD_ICON);
	private final static Bitmap kSDAlbumIcon = Camera.getInstance().getBitmap(ID_SDCARD_ALBUM_ICON);
	private final static Bitmap kDeviceAlbumIcon = Camera.getInstance().getBitmap(ID_DEVICE_GALLERY_ICON);
	
	private final static Bitmap kOpenSelectedTop = Camera.getInstance().getBitmap(177);
	private final static Bitmap kOpenDeselectedTop = Camera.getInstance().getBitmap(178);
	private final static Bitmap kClosedSelected = Camera.getInstance().getBitmap(ID_FOLDER_CLOSE_SELECTED);
	private final static Bitmap kOpenSelectedBottom = Camera.getInstance().getBitmap(180);
	private final static Bitmap kOpenDeselectedBottom = Camera.getInstance().getBitmap(181);
	private static final Bitmap kOpenSelectedLeft = Camera.getInstance().getBitmap(182);
	private final static Bitmap kOpenSelectedRight = Camera.getInstance().getBitmap(183);
	private final static Bitmap kOpenDeselectedLeft = Camera.getInstance().getBitmap(184);
	private final static Bitmap kOpenDeselectedRight = Camera.getInstance().getBitmap(185);	
	final private static Bitmap kCheckSelectedIcon = Camera.getInstance().getBitmap(ID_CHECK_SELECTED_ICON);
	final private static Bitmap kCheckDeselectedIcon = Camera.getInstance().getBitmap(ID_CHECK_DESELECTED_ICON);
	
	// Height of closed folder
	private final static int kClosedNotFocusedHeight = kClosedSelected.getHeight();	
	private final static int kClosedFocusedHeight = kClosedSelected.getHeight();
	
	private final static String kRecentPhotosTitle = Camera.getInstance().getString(kStr_RecentPhotosTitle);
	private final static String kDeviceGalleryTitle = Camera.getInstance().getString(kStr_DeviceGallery);
	private final static String kTodayStr = Camera.getInstance().getString(kStr_Today_Folder_Name);
	private final static String kOfStr = Camera.getInstance().getString(kStr_OfWithSpaces);

	private final static Font kBoldOutlineFont = Font.findBoldOutlineSystemFont();
	
	private StorageController mStorageController;
	/**
	 * Directory name cached lazily by getName(); setStorageController resets it to null so a new
	 * controller's name is looked up again.
	 */
	private String mFolderTitle;
	
	private Bitmap mThumbnail;
	/**
	 * Last expansion state actually applied; setExpanded compares against it to decide whether to
	 * send the expanded or contracted event.
	 */
	private boolean mExpanded;
	/**
	 * Fixed at construction; when false there is no title view and no painted frame, and focus
	 * goes straight to the thumbnail browser.
	 */
	private boolean mDrawBorder;
	
	private FolderTitleView mTitleView;
	private ThumbnailBrowser mThumbnailBrowser;
	
	/**
	 * Forces the collapsed layout each time the view is attached, though setExpanded still opens
	 * it when no SD card is mounted; clearing mExpanded first means the event fires only if the
	 * view ends up open.
	 */
	public final void onAddedToParent() {
		super.onAddedToParent();
		mExpanded = false;
		setExpanded(false);
	}
	
	/**
	 * Stops observing the controller and drops it, after which paint draws nothing, getPath
	 * returns null and getRecordCount returns 0.
	 */
	public final void onRemovedFromParent() {
		super.onRemovedFromParent();
		if (mStorageController != null) {
			mStorageController.removeObserver(this);
			mStorageController = null;
		}
	}

	/**
	 * Builds the menu only for SD card folders other than recent photos, and returns true on every
	 * path, including each early exit where no menu appears.
	 */
	public final boolean showContextMenu(int x) {
		// If the controller wasn't initialized, no way to get a menu
		if (mStorageController == null) {
			return true;
		}
		
		// The gallery folder has no context menu
		if (mStorageController instanceof GalleryController) {
			return true;
		}
		
		// We get this to check against if we're looking at recently captured photos
		PhotoManager manager = getPhotoManager();
		if (manager == null) {
			return true;
		}
		
		// We can only get a context menu if the SD card is inserted
		MountPoint mount = manager.getSDCardMountPoint();
		if (mount == null) {
			return true;
		}
		
		// While we're at it, make sure we are not recent photos.
		String myPath = mStorageController.getPath();
		if (myPath.equals(CameraUtils.getBasePathForRecentPhotos(mount))) {
			return true;
		}
		
		// OK, now we're good to go.
		Menu menu = new Menu("");
		menu.addFromResource(Camera.getInstance().getResources(), ID_FOLDER_CONTEXT_MENU, this);
	
		// The menu appears 10 pixels right of and below the frame's top-left corner, converted to
		// global coordinates.
		int h = localToGlobalH(getFrame().left);
		int v = localToGlobalV(getFrame().top);
		menu.setWindow(manager);
		menu.setPosition(h + 10, v + 10);
		menu.enterMenu(x);
		
		return true;
	}
	
	/**
	 * The parent must be a ScrollView or the cast throws. A nonzero direction then focuses the
	 * next (positive) or previous (negative) focusable sibling with direction 0, so the recursion
	 * stops after one step; direction 0 only repaints the scroll view.
	 */
	public final void focus(int direction) {
		ScrollView scrollView = (ScrollView) getParent();
		scrollView.setFocusedChild(this);

		if (getDrawsBorders()) {
			setFocusedDescendant(mTitleView, true);
		}
		else {
			mThumbnailBrowser.updateFocus();
		}
		
		if (direction == 0) {
			scrollView.invalidate();
			return;
		}
		
		View deltaView = direction > 0 ? scrollView.getNextFocusableChild() : scrollView.getPrevFocusableChild();
		if (deltaView != null && deltaView instanceof FolderView) {
			((FolderView) deltaView).focus(0);
		}
	}

	/**
	 * A collapsed folder takes the focused closed height, and the ScrollView shifts later siblings
	 * by the difference; an expanded folder keeps its height. Afterwards the photo manager, if
	 * any, is sent kCmd_UpdateRemainingItems.
	 */
	public final void takeFocus(boolean reverse) {
		super.takeFocus(reverse);
		if (!mExpanded) {
			int deltaHeight;
			final int oldHeight = getHeight();
			setHeight(kClosedFocusedHeight);
			
			if ((getParent() instanceof ScrollView)) {
				ScrollView parent = (ScrollView) getParent();
				deltaHeight = getHeight() - oldHeight;
				parent.reflowChildren(this, deltaHeight);
			}
		}
		
		// XXX: why only if we're not drawing borders?
		if (!getDrawsBorders()) {
			mThumbnailBrowser.updateFocus();
		}
		
		invalidate();
		
		PhotoManager manager = getPhotoManager();
		if (manager != null) manager.sendEvent(new Event(manager, kCmd_UpdateRemainingItems));
	}

	/**
	 * Mirror of takeFocus for the unfocused closed height; unlike takeFocus it sends no event to
	 * the photo manager.
	 */
	public final void loseFocus() {
		super.loseFocus();
		if (!mExpanded) {
			int deltaHeight;
			final int oldHeight = getHeight();
			setHeight(kClosedNotFocusedHeight);
			
			if ((getParent() instanceof ScrollView)) {
				ScrollView parent = (ScrollView) getParent();
				deltaHeight = getHeight() - oldHeight;
				parent.reflowChildren(this, deltaHeight);
			}
		}
		
		// takeFocus() calls updateFocus() on the thumbnail browser.
		// but here, we don't do so, to avoid flashing of thumbnails
		// when user scrolls through a bunch of different folders.

		invalidate();
	}

	/**
	 * Returns false when borders are off, because no title view exists then, so the key and widget
	 * handlers never act.
	 */
	private final boolean isTitleFocused() {
		if (mTitleView == null) return false;
		return mTitleView.isFocused();
	}
	
	/**
	 * Return toggles expansion only while both this view and its title are focused; every other
	 * key or state is passed to the superclass.
	 */
	public final boolean eventKeyUp(char what, Event event) {
		boolean handled = false;
		
		switch (what) {
		case '\r':
			if (isFocused() && isTitleFocused()) {
				handled = true;
				setExpanded(!mExpanded);
			}
			break;
		default:
			break;
		}
		
		if (handled) return true;
		else return super.eventKeyUp(what, event);
	}
	
	/**
	 * For controller updates, event.what 8 and the display-mode and zoom commands go to the
	 * thumbnail browser. What 4 rebuilds the view around a fresh FolderController. Every
	 * controller update repaints, and unknown event types go to the superclass.
	 */
	public final boolean receiveEvent(Event event) {
		boolean retVal = true;
		
		switch (event.type) {
		case kCmd_StorageControllerUpdated:
		{
			switch (event.what) {
			case 8:
			case CMD_SET_LIST_DISPLAY_MODE:
			case CMD_ZOOM_VIEW_IN:
			case CMD_ZOOM_VIEW_OUT:
			case CMD_SET_ICON_DISPLAY_MODE:
				mThumbnailBrowser.handleStorageControllerUpdate(event);
				break;
			case 4:
			{
				// Save expanded/collapsed state so we restore it properly
				boolean expandedState = mExpanded;
				setExpanded(false);

				// Only FolderController-backed views can take this branch; any other controller
				// type makes the cast throw ClassCastException.
				FolderController controller = (FolderController) getStorageController();
				// Read from the old controller before it is replaced; it becomes the first
				// argument of handleNodeRename.
				String oldPath = controller.getPreviousPath();
				
				// Clear any elements of this folder from the selection list.
				Selection selection = Selection.getInstance();
				// Records come from the old controller, so its entries leave the shared Selection
				// before the folder reloads.
				int count = controller.getRecordCount();
				for (int i=0; i<count; i++) {
					PhotoRecord record = controller.getRecordAt(i);
					selection.removeElement(record);
				}
				
				// Reload and update the folder view
				FolderBrowserView folderBrowser = (FolderBrowserView) getParent().getParent();
				folderBrowser.removeFolderView(this);
				FolderController newController = new FolderController(controller.getFolder());
				setStorageController(newController);
				String path = newController.getPath();
				folderBrowser.addFolderView(this);
				if (expandedState) {
					setExpanded(expandedState);
				}
				
				// Focus is put back on this view in its ScrollView after it is re-added.
				ScrollView parent = (ScrollView) getParent();
				parent.setFocusedChild(this);
				
				PhotoManager manager = getPhotoManager();
				if (manager != null) {
					manager.handleNodeRename(oldPath, path);
				}
				
				break;
			}
			default:
				break;
			}
			invalidate();
			break;
		}
		case kCmd_ShowFolderInfoDialog:
		{
			showFolderInfoDialog(this);
			break;
		}
		case kCmd_ShowDiscardAlert:
		{
			handleShowDiscardRecordAlert();
			break;
		}
		default:
			retVal = super.receiveEvent(event);
			break;
		}
		
		return retVal;
	}
	
	/**
	 * Opens the discard alert in mode 2002 for this folder's whole path with no single record; it
	 * requires a controller to be set.
	 */
	private final void handleShowDiscardRecordAlert() {
		DiscardAlert messageAlert = (DiscardAlert) Camera.getInstance().getAlert(ID_PHOTO_PICKER_DISCARD_ALERT, null);
		String thePath = getStorageController().getPath();
		messageAlert.setDiscardMode(2002, null, thePath);
		messageAlert.show();
	}
	
	/**
	 * Every branch acts only while the title is focused. Codes -6 and -8 with modifier 2 step to
	 * the previous or next folder. Codes -5 and -7 with modifier 2 or 64 collapse or expand;
	 * without those modifiers they step back or forward.
	 */
	public final boolean eventWidgetDown(int which, Event event) {
		boolean handled = false;
		
		switch (which) {
		case -6:
			if (event.modifierIsActive(2) && isFocused() && isTitleFocused()) {
				handled = true;
				focus(-1);
			}
			break;
		case -8:
			if (event.modifierIsActive(2) && isFocused() && isTitleFocused()) {
				handled = true;
				focus(1);
			}
			break;
		case -5:
			if (event.modifierIsActive(2) || event.modifierIsActive(64)) {
				if (isExpanded() && isFocused() && isTitleFocused()) {
					handled = true;
					setExpanded(false);
				}				
			} else if (isFocused() && isTitleFocused()) {
				handled = true;
				focus(-1);
			}
			break;
		case -7:
			if (event.modifierIsActive(2) || event.modifierIsActive(64)) {
				if (!isExpanded() && isFocused() && isTitleFocused()) {
					handled = true;
					setExpanded(true);
				}
			} else if (isFocused() && isTitleFocused()) {
				handled = true;
				focus(1);
			}
			break;
		case -32:
			if (event.modifierIsActive(2) && isFocused() && isTitleFocused()) {
				event.getHorizontalCount();
				// Only the sign of the vertical count matters: -3 moves back one folder, 2 moves
				// forward one, and 0 is ignored.
				int vertCount = event.getVerticalCount();
				if (vertCount != 0) {
					handled = true;
					focus(vertCount < 0 ? -1 : 1);
				}
			}
			break;
		}
		
		if (handled) return true;
		else return super.eventWidgetDown(which, event);
	}
	
	public final ThumbnailView findViewForPhotoRecord(PhotoRecord record) {
		return mThumbnailBrowser.findViewForPhotoRecord(record);
	}
	
	/**
	 * Nothing is drawn, not even children, until a controller is set. With borders, the layers go
	 * top bitmap, filled box with side strips, icon, right-aligned counts, truncated name, then
	 * bottom bitmap. Children are painted last, on top.
	 */
	public final void paint(Pen pen) {
		if (mStorageController == null) return;
		
		if (getDrawsBorders()) {
		
		
			// The frame is centred and shifted 2 pixels right. For a view 240 wide and a top
			// bitmap 200 wide: x 22, right border 222, icon right edge 47, name start 51.
			int folderBoxBitmapXOff = ((getWidth() - kOpenSelectedTop.getWidth()) / 2) + 2;
			int folderBoxBitmapRightBorderXOff = folderBoxBitmapXOff + kOpenSelectedTop.getWidth();
			int folderIconXOff = folderBoxBitmapXOff + 25;
			int folderIconYOff = 17;
			int folderNameXOff = folderIconXOff + 4;
			
			PhotoManager manager = getPhotoManager();
			MountPoint mount = manager != null ? manager.getSDCardMountPoint() : null;
			int location = Prefs.getInstance().getCameraDefaultStorageLocation();
			if (location == kRemovableMediaStorage && mount == null) {
				// Without a card, photos go to the device
				location = kDeviceGalleryStorage;
			}
			Bitmap bm = null;
			
			// The gallery gets the capture-to-device icon only when it is the effective capture
			// target. A card folder gets the capture-to-card icon only when it equals the
			// new-photo path, or the recent-photos base path when that is null. All others get
			// album icons.
			if (mStorageController instanceof GalleryController) {
				bm = location == kDeviceGalleryStorage ? kCaptureToDevice : kDeviceAlbumIcon;
			} else {
				String camPath = mount != null ? CameraUtils.getPathForNewPhotos(mount) : null;
				if (camPath == null && mount != null) camPath = CameraUtils.getBasePathForRecentPhotos(mount);
					
				String path  = mStorageController.getPath();
				if (location == kRemovableMediaStorage && path != null && camPath != null && path.equals(camPath)) {
					bm = kCaptureToSDCard;
				} else {
					bm = kSDAlbumIcon;
				}
			}
		
			Bitmap topImage = null;		
			// Focused means both this view and its title are focused; a collapsed, unfocused
			// folder draws no top bitmap at all.
			boolean folderIsFocused = isFocused() && isTitleFocused();
			if (!mExpanded && folderIsFocused) {
				topImage = kClosedSelected;
			} else if (mExpanded && folderIsFocused) {
				topImage = kOpenSelectedTop;
			} else if (mExpanded && !folderIsFocused) {
				topImage = kOpenDeselectedTop;
			}
			if (topImage != null) {
				pen.drawBitmap(folderBoxBitmapXOff, 0, topImage);
			}

			if (mExpanded) {
				pen.push();
				pen.setColor(0xffffff);
				// The interior between the top and bottom bitmaps is filled, then the side strips
				// are stretched to that height; the unfocused right strip sits 2 pixels further
				// left.
				pen.fillRect(folderBoxBitmapXOff, kOpenSelectedTop.getHeight(), folderBoxBitmapRightBorderXOff, getHeight() - kOpenDeselectedBottom.getHeight());
		
				Bitmap leftImage = folderIsFocused ? kOpenSelectedLeft : kOpenDeselectedLeft;
				Bitmap rightImage = folderIsFocused ? kOpenSelectedRight : kOpenDeselectedRight;
				int height = getHeight() - kOpenDeselectedBottom.getHeight() - kOpenSelectedTop.getHeight();
				int rightImageXOff = folderBoxBitmapRightBorderXOff - rightImage.getWidth() - (folderIsFocused ? 0 : 2);
		
				leftImage = leftImage.scaleTo(leftImage.getWidth(), height);
				rightImage = rightImage.scaleTo(rightImage.getWidth(), height);			
		
				pen.drawBitmap(folderBoxBitmapXOff, kOpenSelectedTop.getHeight(), leftImage);
				pen.drawBitmap(rightImageXOff, kOpenSelectedTop.getHeight(), rightImage);
				pen.pop();
			}

			if (bm != null) {
				// Places the icon's right edge at folderIconXOff and its bottom at row 18.
				pen.drawBitmap(folderIconXOff - bm.getWidth(), folderIconYOff - bm.getHeight() + 1, bm);
			}

			pen.push();			
			pen.setFont(kBoldOutlineFont);
			pen.setColor(folderIsFocused ? 0xffffff : 0x000000);
			pen.setTextOutlineColor(folderIsFocused ? 0x000000 : 0xffffff);

			// rightEdge moves leftward as each piece is drawn. With 10 records and 3 selected it
			// draws "10", the kOfStr text, the check, then "3". With all 10 selected it draws only
			// the check and "10"; with none selected, only "10".
			int rightEdge = folderBoxBitmapRightBorderXOff;
			int recordCount = mStorageController.getRecordCount();
			if (recordCount > 0) {
				rightEdge -= 8;
				int yTextOff = 13;
				int nSelected = getSelectionCount();
				if (recordCount > 0 && nSelected < recordCount) {
					String name = new Integer(recordCount).toString();
					rightEdge -= pen.getFont().getWidth(name);
					pen.drawText(rightEdge, yTextOff, name);
				}
				if (nSelected > 0) {
					if (nSelected < recordCount) {
						String name = kOfStr;
						rightEdge -= pen.getFont().getWidth(name);
						pen.drawText(rightEdge, yTextOff, name);
					}
					Bitmap marker = folderIsFocused ? kCheckDeselectedIcon : kCheckSelectedIcon; 
					rightEdge -= marker.getWidth() - 1;
					pen.drawBitmap(rightEdge, yTextOff - marker.getHeight() + 1, marker);
					
					String name = new Integer(nSelected).toString();
					rightEdge -= pen.getFont().getWidth(name);
					pen.drawText(rightEdge, yTextOff, name);
				}				
				rightEdge -= 4;
			}
			String name = getName();
			if (name != null) {
				name = StringUtils.truncate(name, rightEdge - folderNameXOff - 3, pen.getFont(), '\u2027');
				pen.drawText(folderNameXOff, 13, name);
			}
			pen.pop();

			Bitmap bottomImage = null;
			// The bottom bitmap appears only when expanded, matching the side strips.
			if (mExpanded && folderIsFocused) {
				bottomImage = kOpenSelectedBottom;
			} else if (mExpanded && !folderIsFocused) {
				bottomImage = kOpenDeselectedBottom;
			}
			if (bottomImage != null) {
				pen.drawBitmap(folderBoxBitmapXOff, getHeight() - bottomImage.getHeight(), bottomImage);
			}
			
		} // if draws borders
		
		paintChildren(pen);
	}
	
	public final boolean isEmpty() {
		return mThumbnailBrowser.isEmpty();
	}
	
	/**
	 * Returns 0 without a controller, whereas isEmpty and getSelectionCount always ask the
	 * browser.
	 */
	public final int getRecordCount() {
		int newCount = 0;
		if (mStorageController != null) {
			newCount = mStorageController.getRecordCount();
		}
		return newCount;
	}

	public final int getSelectionCount() {
		return mThumbnailBrowser.getSelectionCount();
	}
	
	// Expand or collapse as specified and send events reflecting any actual change.
	final void setExpanded(boolean expanded) {
		if (mThumbnailBrowser == null) return;
		
		// Runs under the browser's view lock, so visibility, focusability, loading and height do
		// not interleave with other holders of that lock.
		synchronized (mThumbnailBrowser.getViewLock()) {
			PhotoManager manager = getPhotoManager();
			MountPoint mount = manager != null ? manager.getSDCardMountPoint() : null;
			if (mount == null) expanded = true;	// without an SD card the folder always stays open
			final int oldHeight = getHeight();
			mThumbnailBrowser.setVisible(expanded);
			// The browser accepts focus only when it is open and already has at least one child.
			mThumbnailBrowser.setAcceptFocus(expanded && mThumbnailBrowser.childCount() > 0);
			
			// If opening we must load the thumbnails
			if (expanded) {
				mThumbnailBrowser.load();
				// OK so this does not include the box between top and bottom, but it doesn't
				// matter for layout as long as the bitmaps "overlap" exactly.
				setHeight(mThumbnailBrowser.getBottom() + kOpenSelectedBottom.getHeight() - 4);
			} else {
				// Close the folder view.
				setHeight(isFocused() ? kClosedFocusedHeight : kClosedNotFocusedHeight);
			}
			
			// Let the scroll view lay out its children again for the new height.
			if (getParent() instanceof ScrollView) {
				ScrollView parent = (ScrollView) getParent();
				parent.reflowChildren(this, getHeight() - oldHeight);
				
				// If we've scrolled the folder
				// down quite a bit, we need to scroll it back into view manually.
				if (expanded) {
					// After opening, the browser's first thumbnail is kept in view, or the browser
					// itself if it has no children.
					View bottomView = mThumbnailBrowser.getFirstChild();
					if (bottomView == null) {
						bottomView = mThumbnailBrowser;
					}
					keepRectInView(bottomView, bottomView.getBounds());
				}
			}
			
			// Send an event up the view chain if the state changed.
			if (mExpanded != expanded) {
				mExpanded = expanded;
				if (manager != null) {
					sendEventToWindow(new Event(manager, mExpanded ? kCmd_Folder_Expanded : kCmd_Folder_Contracted, 0, 0, this));
				}
			}
		}
	}
	
	final boolean isExpanded() {
		return mExpanded;
	}
	
	final StorageController getStorageController() {
		return mStorageController;
	}
	
	/**
	 * Moves observer registration from the old controller to the new one, clears the cached title
	 * and hands the controller to the browser; a null controller throws at addObserver.
	 */
	final void setStorageController(StorageController controller) {
		if (mStorageController != null) {
			mStorageController.removeObserver(this);
			mStorageController = null;
		}

		mStorageController = controller;
		mFolderTitle = null;
		mStorageController.addObserver(this);
		mThumbnailBrowser.setStorageController(mStorageController);
		invalidate();
	}
	
	final String getPath() {
		// The gallery has no filesystem path, so it reports an empty string; with no controller
		// the result is null.
		return mStorageController == null ? null : (mStorageController instanceof GalleryController ? "" : mStorageController.getPath());
	}
	
	/**
	 * The gallery and recent-photos folders use fixed titles; other folders use the last component
	 * of their directory path. If the path is not an existing directory, the title stays null and
	 * is checked again on the next call.
	 */
	public final String getName() {
		StorageController controller = getStorageController();
		String name = null;
		
		if (controller == null) {
			name = null;
		} else if (controller instanceof GalleryController) {
			name = kDeviceGalleryTitle;
		} else {
			PhotoManager manager = getPhotoManager();
			MountPoint mount = manager != null ? manager.getSDCardMountPoint() : null;
			// Without a card recentPath is empty, so only an empty controller path would get the
			// recent-photos title.
			String recentPath = mount != null ? CameraUtils.getBasePathForRecentPhotos(mount) : "";
			String path = controller.getPath();
			if (path != null && path.equals(recentPath)) {
				name = kRecentPhotosTitle;
			} else {
				// Cache the folder's directory name.
				if (mFolderTitle == null && controller instanceof FolderController && path != null) {
					File f = new File(path);
					if (f.exists() && f.isDirectory()) {
						mFolderTitle = f.getName();
					}
				}
				name = mFolderTitle;
			}
		}
		
		return name;
	}
	
	public final boolean getDrawsBorders() { return mDrawBorder; }

	/**
	 * Always builds the thumbnail browser, and builds the title view only when borders are drawn.
	 */
	public FolderView(boolean drawBorder, int width, int height) { 
		mDrawBorder = drawBorder;
		
		setSize(width, height);

		setPreferredDirection(2);
	
		if (drawBorder) {
			int xOff = 24;
			mTitleView = new FolderTitleView();
			mTitleView.setPosition(xOff, 3);
			mTitleView.setWidth(getWidth() - xOff - 7);
			mTitleView.show();
			addChild(mTitleView);
		}
		
		// The browser spans the frame interior. For width 240, a 200-wide top and 10-wide strips:
		// spaceLeft 20+10+5=35, spaceRight 35+200-10-10-5=210, browser width 175.
		int spaceLeft = ((getWidth() - kOpenSelectedTop.getWidth()) / 2) + kOpenSelectedLeft.getWidth() + 5;
		int spaceRight = spaceLeft + kOpenSelectedTop.getWidth() - kOpenSelectedLeft.getWidth() - kOpenSelectedRight.getWidth() - 5;
		
		mThumbnailBrowser = new ThumbnailBrowser();
		// The browser sits below the closed-folder height plus 2 when borders are drawn, otherwise
		// 2 pixels from the top.
		mThumbnailBrowser.setTop(drawBorder  ? kClosedNotFocusedHeight + 2 : 2);
		mThumbnailBrowser.setLeft(spaceLeft);
		mThumbnailBrowser.setWidth(spaceRight - spaceLeft);
		mThumbnailBrowser.show();
		addChild(mThumbnailBrowser);
	}
}
