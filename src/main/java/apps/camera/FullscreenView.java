/*
 * Shows one photo at a time from the current storage controller (a folder or the gallery) full
 * screen, with a thumbnail scrollbar, a selection label and a context menu. setStorageController
 * copies the controller's records into mSortedRecordsVector in comparator order, and
 * setPhotoRecord makes one of them current. setPhotoRecord also syncs the controller's focused
 * record and the scrollbar, and drops the cached bitmap. paint then starts a background thread
 * whose run method decodes the current photo at screen size into a soft reference and repaints
 * when it is done. Notifications from the controller, the current photo and the shared Selection
 * arrive through receiveEvent, which re-sorts, adds, removes or refreshes. onDecoded must run
 * first, because the scrollbar and label it looks up are dereferenced without checks.
 */
package apps.camera;

import danger.app.Event;
import danger.app.IPCRegistryRecord;
import danger.app.PhotoRecord;
import danger.app.PhotoRecordIPCPayload;
import danger.audio.Meta;
import danger.storage.MountPoint;
import danger.system.HardwareCapabilities;
import danger.text.span.BitmapSpan;
import danger.ui.Bitmap;
import danger.ui.Color;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Screen;
import danger.ui.StaticText;
import danger.ui.Style;
import danger.util.DEBUG;
import danger.util.StringUtils;
import danger.util.TextBuffer;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Vector;

/**
 * Implements Runnable so the view itself is the body of the decode thread; run reads mPhotoRecord
 * when it executes, not when the thread was created.
 */
final class FullscreenView
    extends PhotoBaseView
    implements CameraProCommands, CameraProResources, Runnable
{
    /**
     * Values of mBitmapStatus. paint starts a decode only from UNKNOWN or LOADED when no bitmap is
     * in hand. REQUESTED marks a decode in flight, and UNAVAILABLE stops retries until
     * flushThumbnailBitmap resets the status to UNKNOWN.
     */
    private static byte THUMBNAIL_STATUS_UNKNOWN = 0;
    private static byte THUMBNAIL_REQUESTED = 1;
    private static byte THUMBNAIL_LOADED = 2;
    private static byte THUMBNAIL_UNAVAILABLE = 3;
    /**
     * Read once at class load; run passes them as decode hints and paint centers the bitmap within
     * them.
     */
    private static final int kScreenWidth = Screen.getWidth();
    private static final int kScreenHeight = Screen.getHeight();
    /**
     * These bitmaps, colors and strings are fetched once in the static initializer from the
     * application's resources.
     */
    private static final Bitmap kWhiteCheckIcon;
    private static final Bitmap kDevSelected;
    private static final Bitmap kDevDeselected;
    private static final Bitmap kDevCaptureToSelected;
    private static final Bitmap kDevCaptureToDeselected;
    private static final Bitmap kSDSelected;
    private static final Bitmap kSDDeselected;
    private static final Bitmap kSDCaptureToSelected;
    private static final Bitmap kSDCaptureToDeselected;
    private static final Color kCheckMarkColor;
    private static final Color kCheckMarkOutlineColor;
    private static final Color kCheckMarkBackgroundColor;
    private static final String kRecentPhotosTitle;
    private static final String kDeviceGalleryTitle;
    /**
     * Format strings that take one argument: the album title for the loading-album banner and the
     * photo name for the loading-photo banner in paint.
     */
    private static final String mLoadingAlbumNameFormat;
    private static final String mLoadingPhotoNameFormat;
    /**
     * The Selection singleton holding checked photos; it is shared, so the menu code's
     * Selection.getInstance() calls see the same object.
     */
    private Selection mSelection;
    /**
     * Set only in onDecoded, from descendant IDs 2 and 1; null before that.
     */
    private ThumbnailScrollbar mScrollbar;
    private StaticText mSelectedLabel;
    // Current photo or null if empty
    private PhotoRecord mPhotoRecord;
    // Current folder or gallery
    private StorageController mStorageController;
    // Sorted records for the current storage controller
    private Vector mSortedRecordsVector = new Vector();
    /**
     * Started by paint and interrupted when a newer decode replaces it or the view is removed; run
     * checks the interrupt flag so an interrupted thread never publishes its bitmap.
     */
    private Thread mLoadingThread;
    /**
     * A soft reference lets the decoded bitmap be reclaimed under memory pressure; paint treats a
     * cleared reference as no bitmap and, with status LOADED, decodes again.
     */
    private SoftReference mBitmap;
    private byte mBitmapStatus;

    /**
     * Runs after the view hierarchy has been built from resources; it caches the two children by
     * ID and makes the scrollbar the focused descendant from the start.
     */
    public final void onDecoded() {
        // view hierarchy
        mScrollbar = (ThumbnailScrollbar) getDescendantWithID(2);
        mSelectedLabel = (StaticText) getDescendantWithID(1);

        // style
        setBackgroundColor(0);
        
        setFocusedDescendant(mScrollbar);
    }

    public final void onAddedToParent() {
        super.onAddedToParent();
        // Guarded because mScrollbar is assigned only by onDecoded.
        if (mScrollbar != null) {
            setFocusedDescendant(mScrollbar);
        }
    }

    public final void onRemovedFromParent() {
        super.onRemovedFromParent();
        // The decode result is discarded by run's interrupted check; clearing the field lets a
        // later paint start a fresh thread.
        if (mLoadingThread != null && mLoadingThread.isAlive()) {
            mLoadingThread.interrupt();
        }
        mLoadingThread = null;

        // Stop getting callbacks once the view is detached.
        if (mPhotoRecord != null) {
            mPhotoRecord.removeObserver(this);
            mPhotoRecord = null;
        }
        if (mStorageController != null) {
            mStorageController.removeObserver(this);
            mStorageController = null;
        }
    }

    /**
     * Rebuilds the action menu from its resource on every call, then hides, titles and marks items
     * from the current state: hardware capability, SD card, controller path, selection size, photo
     * dimensions and sort mode.
     */
    public final void adjustActionMenuState(Menu m) {
        MenuItem mi;
        Menu subMenu;
        m.removeAllItems();

        m.addFromResource(Camera.getInstance().getResources(), ID_PHOTO_FULLSCREEN_VIEW_MENU, this);
        mi = m.getItemWithID(2);
        PhotoManager pmSingleton = getPhotoManager();
        MountPoint card = (pmSingleton != null) ? pmSingleton.getSDCardMountPoint() : null;
        // Without the hardware capability tested here, both the capture-to item (ID 2) and item ID
        // 1 are hidden.
        if (!HardwareCapabilities.hasFeature(28)) {
            // Hide the album items if the hardware feature is missing
            mi.hide();
            m.hideItemWithID(1);
        } else if (card != null) {
            // The empty path is the value the kCmd_SetCaptureTo branch of receiveEvent reads as
            // device storage; a card path is used only when removable media is the current
            // default.
            String capturePhotoToFolderPath = "";
            if (Prefs.getInstance().getCameraDefaultStorageLocation() == kRemovableMediaStorage) {
                capturePhotoToFolderPath = CameraUtils.getPathForNewPhotos(card);
            }
            buildAlbumsMenuItem(mi, capturePhotoToFolderPath, kCmd_SetCaptureTo, this);
        } else {
            // Hide if there is no SD card in the system
            mi.hide();
        }

        // Fill in the album specific menu tasks
        mi = m.getItemWithID(3);
        String albumPath = (mStorageController != null) ? mStorageController.getPath() : null;
        // The album item needs the current controller's path; it is hidden when there is no
        // controller, no path or no capability.
        if (albumPath != null && HardwareCapabilities.hasFeature(28)) {
            buildAlbumsMenuItem(mi, albumPath, kCmd_ShowAlbum, this);
        } else {
            mi.hide();
        }

        // Edit submenu; reducing only applies to photos larger than 640x480.

        MenuItem editSubMenuItem = m.getItemWithID(4);
        subMenu = editSubMenuItem.getSubMenu();
        // Item 3 of the edit submenu is hidden when nothing is checked.
        if (Selection.getInstance().size() == 0) {
            subMenu.hideItemWithID(3);
        }
        boolean reduceSizeMenuItemMakesSense = false;
        // The reduce item stays visible only when the current photo's width and height pass
        // CameraUtils.exceedsReduceSize; with no current photo it is hidden.
        if (mPhotoRecord != null) {
            int w = mPhotoRecord.getWidth();
            int h = mPhotoRecord.getHeight();
            if (CameraUtils.exceedsReduceSize(w, h)) {
                reduceSizeMenuItemMakesSense = true;
            }
        }
        if (!reduceSizeMenuItemMakesSense) {
            subMenu.hideItemWithID(1);
        }
        // Dividers are tidied before counting, and if no visible item remains the whole Edit entry
        // is hidden.
        cleanupMenuDividers(subMenu);
        if (countNumVisibleMenuItems(subMenu) == 0) {
            editSubMenuItem.hide();
        }

        mi = m.getItemWithID(ID_FULL_SCREEN_DISCARD_ITEM);

        // Title choice by checked count: 0 gives the discard-photo string, 1 the singular string,
        // more than 1 the plural string. The count formatted in is at least 1, so with nothing
        // checked it reads "1", and with three checked it reads "3".
        int resId = kStr_DiscardPhoto;
        if (mSelection.size() == 1) {
            resId = kStr_DiscardCheckedSingular;
        } else if (mSelection.size() > 1) {
            resId = kStr_DiscardCheckedPlural;
        }

        int count = Math.max(mSelection.size(), 1);
        String title = StringFormat.withFormat(Camera.getInstance().getString(resId), String.valueOf(count));
        mi.setTitle(title);

        // Listeners are attached to item 6's submenu here; the same item is fetched again below
        // because mi is reassigned by buildSendMenuItem.
        mi = m.getItemWithID(6);
        subMenu = mi.getSubMenu();
        subMenu.setListenerForAllItems(this);

        // The send submenu is only added in app mode 2.
        if (pmSingleton != null && pmSingleton.getAppMode() == 2) {
            // The send item is inserted directly after item 5, and only when buildSendMenuItem
            // returns one.
            mi = buildSendMenuItem(this, false);
            if (mi != null) {
                MenuItem copyPhotoMenuItem = m.getItemWithID(5);
                int pos = m.indexOfItem(copyPhotoMenuItem);
                m.addItemAtPosition(mi, pos + 1);
            }
        }

        mi = m.getItemWithID(6);
        subMenu = mi.getSubMenu();
        subMenu.uncheckAll();
        subMenu.unmarkAll();

        // Sort modes 0 to 3 map to submenu items 1 to 4. Any other mode leaves resId at 0, so
        // nothing is marked. The active mode's item is marked and disabled, so it cannot be chosen
        // again.
        resId = 0;
        int ndx = Prefs.getInstance().getSortMode();
        switch (ndx) {
        case 0:
            resId = 1;
            break;
        case 1:
            resId = 2;
            break;
        case 2:
            resId = 3;
            break;

        case 3:
            resId = 4;
            break;
        }

        if (resId != 0) {
            mi = subMenu.getItemWithID(resId);
            if (mi != null) {
                mi.setEnabled(false);
                mi.setMarked(true);
            }
        }

        addSpecialMenuItems(m, this);
        cleanupMenuDividers(m);
    }

    public final boolean eventWidgetUp(int widgetID, Event event) {
        boolean handled = false;

        switch (widgetID) {
        // Both widget IDs return to the folder browser positioned on the current photo; any other
        // widget goes to the base class.
        case -20:
        case -3:
            showFolderBrowserView(mPhotoRecord);
            handled = true;
            break;

        default:
            handled = super.eventWidgetUp(widgetID, event);
        }

        return handled;
    }

    public final boolean receiveEvent(Event event) {
        boolean handled = false;

        switch (event.type) {
        case CMD_EXIT_PICKER:
            showFolderBrowserView(mPhotoRecord);
            handled = true;
            break;

        case kCmd_SendPhotos:
            handleSendPhotos((IPCRegistryRecord)event.argument);
            handled = true;
            break;

        case CMD_SHOW_EXPLORER_VIEW:
            showFolderBrowserView(mPhotoRecord);
            handled = true;
            break;

        // Observer notifications. A what of 64 is handled as a storage update. Any other what
        // flushes the cached bitmap so paint decodes the current photo again. Every notification
        // repaints.
        case -100:          // notification from an observed object
            switch (event.what) {
            case 64:
                handleStorageControllerUpdate(event);
                break;
            default:
                flushThumbnailBitmap();
                break;
            }
            invalidate();
            handled = true;
            break;

        case kCmd_ShowDiscardAlert:
            handleShowDiscardAlert();
            handled = true;
            break;

        case kCmd_ShowEditInfoDialog:
            showEditInfoDialog(mPhotoRecord);
            handled = true;
            break;

        case kCmd_ShowReduceDialog:
            handleShowReduceAlert();
            handled = true;
            break;

        case kCmd_ShowRotateDialog:
            showRotateDialog(mPhotoRecord);
            handled = true;
            break;

        case kCmd_ShowSlideShowDialog:
            showSlideShowDialog(null);
            handled = true;
            break;

        case CMD_SHOW_CAPTURE_VIEW:
            showCaptureView(mPhotoRecord);
            handled = true;
            break;

        case kCmd_CheckAll:
            selectAllRecordsInView();
            handled = true;
            break;

        case kCmd_UncheckAll:
            deselectAllRecords();
            handled = true;
            break;

        case CMD_SHOW_IMAX_VIEW:
            // The current photo is pushed into the controller as its focused record before the
            // controller is handed to showImaxView.
            if (mStorageController != null && mPhotoRecord != null) {
                mStorageController.setFocusedRecord(mPhotoRecord);
            }
            showImaxView(mStorageController);
            handled = true;
            break;

        case kSDCardEjectedEvent:
            // Gallery controllers stay put when the card is ejected; a folder view returns to the
            // browser, and only while it is attached to a parent.
            if (!(mStorageController instanceof GalleryController) && getParent() != null) {
                showFolderBrowserView(mPhotoRecord);
            }
            handled = true;
            break;

        case kCmd_SelectionListUpdated:
            updateSelectionInfo();
            handled = true;
            break;

        case kCmd_StorageControllerUpdated:
            handleStorageControllerUpdate(event);
            handled = true;
            break;

        case kCmd_ShowAlbum: {
            // Switch to the chosen album; an empty path means the device gallery
            StorageController controller;
            // An empty path builds a gallery controller, and any other path a folder controller;
            // setStorageController then re-sorts and picks the focused photo.
            String newAlbumPath = (String)event.argument;
            if (newAlbumPath.equals("")) {
                controller = new GalleryController();
            } else {
                controller = new FolderController(new File(newAlbumPath));
            }
            setStorageController(controller);
            invalidate();
            handled = true;
            break;
        }

        case kSortingChangedEvent:
            sortRecords();
            handled = true;
            break;

        case kCmd_SetCaptureTo: {
            // Set where new photos are captured to; an empty path means the device
            String newCaptureToPath = (String)event.argument;
            // The empty-path branch stores device gallery storage. Otherwise the path is saved for
            // the card and removable media becomes the default, but only when a card is mounted;
            // with no card nothing changes.
            if (newCaptureToPath == "") {
                Prefs.getInstance().setCameraDefaultStorageLocation(kDeviceGalleryStorage);
            } else {
                PhotoManager pm = getPhotoManager();
                MountPoint card = (pm != null) ? pm.getSDCardMountPoint() : null;
                if (card != null) {
                    CameraUtils.setPathForNewPhotos(card, newCaptureToPath);
                    Prefs.getInstance().setCameraDefaultStorageLocation(kRemovableMediaStorage);
                }
            }
            handled = true;
            break;
        }

        default:
            handled = super.receiveEvent(event);
        }

        return (handled);
    }

    /**
     * Paints in order: the background is filled with color 0, nothing more is drawn without a
     * controller, and a banner is drawn when there is no photo. Otherwise the decode starts if
     * needed and the bitmap with its name and check box is drawn, or a loading banner; children
     * are painted last.
     */
    public final void paint(Pen p) {
        p.setSize(1, 1);
        p.setColor(0);
        p.fillRect(getBounds());

        if (mStorageController == null)
            return;

        // Banner title: the gallery title for a gallery controller, the recent-photos title when
        // the folder path equals the card's recent-photos base path, and otherwise the folder's
        // own name.
        if (mPhotoRecord == null) {
            String topTitleString = "";

            if (mStorageController instanceof GalleryController) {
                topTitleString = kDeviceGalleryTitle;
            } else if (mStorageController instanceof FolderController) {
                PhotoManager pm = getPhotoManager();
                MountPoint card = (pm != null) ? pm.getSDCardMountPoint() : null;
                String recentPhotosFolderPath = (card != null) ? CameraUtils.getBasePathForRecentPhotos(card) : "";
                String folderPath = mStorageController.getPath();
                if (folderPath != null && folderPath.equals(recentPhotosFolderPath)) {
                    topTitleString = kRecentPhotosTitle;
                } else {
                    File f = ((FolderController)mStorageController).getFolder();
                    topTitleString = f.getName();
                }
            }

            String s = StringFormat.withFormat(mLoadingAlbumNameFormat, topTitleString);
            Font f = Font.findBoldOutlineSystemFont();
            int width = f.getWidth(s);
            // The banner is centered horizontally with its baseline 10 pixels above the descent
            // from the bottom, on a rounded backdrop padded 5 pixels. For example, text 100 pixels
            // wide in a 320-pixel view starts at x = 110.
            int x = (getWidth() - width) / 2;
            int y = getHeight() - f.getDescent() - 10;
            p.setFont(f);
            p.setColorAlpha(-1996488705);
            p.fillRoundRect(x - 5, y - f.getAscent() - 5, x + width + 5, y + 9, 3, 3);
            p.setColor(0);
            p.setTextOutlineColor(16777215);
            p.drawText(x, y, s);
            return;
        }

        boolean isSelected = mSelection.contains(mPhotoRecord);
        // A checked photo's name uses the plain bold font, drawn in 16777215 on a color-0 box; an
        // unchecked one uses the outlined font in color 0.
        Font textFont = isSelected ? Font.findFont("BortBold12") : Font.findFont("BortBoldOutline12");
        Bitmap bitmap = (mBitmap != null && mBitmap.get() != null) ? (Bitmap) mBitmap.get() : null;

        // Launch thread to decode the bitmap

        if (bitmap == null && (mBitmapStatus == THUMBNAIL_STATUS_UNKNOWN || mBitmapStatus == THUMBNAIL_LOADED)) {
            if (mLoadingThread != null && mLoadingThread.isAlive())
                mLoadingThread.interrupt();
            mBitmapStatus = THUMBNAIL_REQUESTED;
            mLoadingThread = new Thread(this, "FullScreenView Decoder");
            mLoadingThread.start();
        }

        if (bitmap != null) {
            // Center the bitmap, pinned to the top-left corner if larger than the screen.
            int finalWidth = Math.min(kScreenWidth, bitmap.getWidth());
            int finalHeight = Math.min(kScreenHeight, bitmap.getHeight());

            int x = (kScreenWidth - finalWidth) / 2;
            int y = (kScreenHeight - finalHeight) / 2;
            p.drawBitmap(x, y, bitmap);
            // The name is measured with two extra characters as padding, capped at 16 pixels left
            // of the scrollbar's left edge.
            int textBoxWidth = Math.min(textFont.getWidth(mPhotoRecord.getName() + "16"), mScrollbar.getFrame().left - 16);
            x = 0;
            y = getHeight();
            if (isSelected) {
                p.setColor(0);
                // The label box starts 8 pixels left of the view and ends 8 pixels below it, so
                // only its top-right corner shows rounded.
                p.fillRoundRect(x - 8, y - 19, textBoxWidth + 16, getHeight() + 8, 8, 8);
                p.setColor(16777215);
                p.drawRoundRect(x - 8, y - 19, textBoxWidth + 16, getHeight() + 8, 8, 8);
            }

            p.setColor(16777215);
            // A 10x10 check box square drawn 4 pixels in from the bottom-left corner.
            p.fillRect(x + 4, y - 14, x + 14, y - 4);
            p.setColor(0);
            p.drawRect(x + 4, y - 14, x + 14, y - 4);

            if (isSelected) {
                int checkBoxSize = 10;
                int xOffset = x + 4;
                int yOffset = y - 14;
                Style.drawCheckBox(p, mStyle, xOffset, yOffset, true, true, false);
                xOffset++;
                yOffset += 2;
                // The mark is drawn twice: first in the outline color with the larger last
                // argument, then in the check color shifted one pixel right and up on top of it.
                Style.drawCheckMark(p, kCheckMarkOutlineColor.toPacked(), xOffset - 1, yOffset + checkBoxSize - 7, xOffset + 3, yOffset + checkBoxSize - 3, xOffset + checkBoxSize, yOffset, 4);
                Style.drawCheckMark(p, kCheckMarkColor.toPacked(), xOffset, yOffset + checkBoxSize - 7, xOffset + 3, yOffset + checkBoxSize - 4, xOffset + checkBoxSize - 1, yOffset, 3);
            }

            // makeDisplayString fits the name into textBoxWidth; it is drawn 22 pixels in, clear
            // of the check box.
            String s = StringUtils.makeDisplayString(mPhotoRecord.getName(), textBoxWidth, textFont);
            p.setColor(isSelected ? 16777215 : 0);
            p.setFont(isSelected ? Font.findFont("BortBold12") : textFont);
            p.drawText(x + 22, y - 5, s);
        } else if (mLoadingThread != null && mLoadingThread.isAlive()) {
            String s = StringFormat.withFormat(mLoadingPhotoNameFormat, mPhotoRecord.getName());
            Font f = Font.findBoldOutlineSystemFont();
            int width = f.getWidth(s);
            int x = (getWidth() - width) / 2;
            int y = getHeight() - f.getDescent() - 10;
            p.setFont(f);
            p.setColorAlpha(-1996488705);
            p.fillRoundRect(x - 5, y - f.getAscent() - 5, x + width + 5, y + 9, 3, 3);
            p.setColor(0);
            p.setTextOutlineColor(16777215);
            p.drawText(x, y, s);
        }

        paintChildren(p);
    }

    private final void addRecord(PhotoRecord rec) {
        // Inserts at the comparator's position. The record becomes current only if the controller
        // has no focused record; setPhotoRecord then sets one, so in a batch only the first added
        // record can take focus.
        VectorUtils.insertSorted(mSortedRecordsVector, rec, SortPhotosComparator.getInstance());
        // Show the added record if nothing is focused yet
        if (mStorageController != null) {
            PhotoRecord focusRec = mStorageController.getFocusedRecord();
            if (focusRec == null) {
                setPhotoRecord(rec, 0);
            }
        }
    }

    /**
     * The focused record's index is taken before removal, so after removal the same index holds
     * the following record. With five records, removing the focused one at index 4 leaves length 4
     * and clamps the index to 3. Removing index 2 keeps index 2, which now holds the former index
     * 3. An emptied list yields null and returns to the browser; removing a non-focused record
     * re-sets the focused one to refresh the scrollbar and bitmap.
     */
    private final void removeRecord(PhotoRecord rec) {
        PhotoRecord focusedRecord = mStorageController.getFocusedRecord();
        int ndx = mSortedRecordsVector.indexOf(focusedRecord);
        boolean focusedRemoved = rec.equals(focusedRecord);
        mSortedRecordsVector.removeElement(rec);
        if (focusedRemoved) {
            int len = mSortedRecordsVector.size();
            ndx = (ndx >= len - 1) ? len - 1 : ndx;
            ndx = (ndx < 0) ? 0 : ndx;
            focusedRecord = (len > 0) ? (PhotoRecord)mSortedRecordsVector.elementAt(ndx) : null;
            setPhotoRecord(focusedRecord, 0);
            mStorageController.setFocusedRecord(focusedRecord);
            if (focusedRecord == null)
                showFolderBrowserView(focusedRecord);
        } else
            setPhotoRecord(focusedRecord, 0);
    }

    /**
     * Synchronized and dispatched on event.what. For 5, an empty list returns to the browser. For
     * 64, the records are re-sorted unless the sort mode is 3.
     */
    public final synchronized void handleStorageControllerUpdate(Event event) {
        switch (event.what) {
        case 5:
            int len = mSortedRecordsVector.size();
            if (len == 0) {
                showFolderBrowserView(null);
            }
            break;
        case 64:
            int sort = Prefs.getInstance().getSortMode();
            if (sort != 3) {
                sortRecords();
            }
            break;
        case kWhat_RecordAdded:                           // a photo was added
            PhotoRecord rec = (PhotoRecord)event.argument;
            addRecord(rec);
            ThumbnailScrollbar scrollbar = mScrollbar;
            // Keeps the scrollbar on the current photo's new index after insertion, or at its old
            // value with no current photo, and updates its range to the new count.
            int value = (mPhotoRecord != null) ? mSortedRecordsVector.indexOf(mPhotoRecord) : scrollbar.getValue();
            scrollbar.setValue(value, mSortedRecordsVector.size(), 0);
            break;
        case kWhat_RecordRemoved:                           // a photo was removed
            rec = (PhotoRecord)event.argument;
            removeRecord(rec);
            int ndx = mSortedRecordsVector.indexOf(mPhotoRecord);
            mScrollbar.setValue(ndx, mSortedRecordsVector.size(), 0);
            break;
        // Each record goes through addRecord, so the list stays sorted after every insertion; the
        // scrollbar is updated once at the end.
        case kWhat_RecordsAdded: {                         // several photos were added
            Vector records = (Vector)event.argument;
            int count = records.size();
            for (int i = 0; i < count; i++) {
                addRecord((PhotoRecord)records.elementAt(i));
            }
            int current = (mPhotoRecord != null) ? mSortedRecordsVector.indexOf(mPhotoRecord) : mScrollbar.getValue();
            mScrollbar.setValue(current, mSortedRecordsVector.size(), 0);
            break;
        }
        case kWhat_RecordsRemoved: {                         // several photos were removed
            Vector records = (Vector)event.argument;
            int count = records.size();
            for (int i = 0; i < count; i++) {
                // Each removal re-resolves focus by itself, so after a batch the current photo is
                // whichever record the last removal left in place.
                removeRecord((PhotoRecord)records.elementAt(i));
            }
            int index = mSortedRecordsVector.indexOf(mPhotoRecord);
            mScrollbar.setValue(index, mSortedRecordsVector.size(), 0);
            break;
        }
        }
    }

    /**
     * Returns the live vector and not a copy, so changes a caller makes to it change this view's
     * order and indexes.
     */
    public final Vector getAllRecords() {
        return mSortedRecordsVector;
    }

    /**
     * Decodes the current photo at screen dimensions on the decode thread. An exception is logged
     * and counts as no bitmap. In finally, an interrupted thread publishes nothing; otherwise the
     * bitmap is stored, the status moves to LOADED or UNAVAILABLE only if it is still REQUESTED,
     * and a repaint is requested.
     */
    public final void run() {
        SoftReference newBitmap = null;
        try {
            if (mPhotoRecord != null) {
                Bitmap b = mPhotoRecord.getDecodedBitmapWithHints(kScreenWidth, kScreenHeight);
                if (b != null)
                    newBitmap = new SoftReference(b);
            }
        } catch (Exception ex) {
            DEBUG.p("FullscreenView.run() caught exception: " + ex.toString());
            ex.printStackTrace();
        } finally {
            if (Thread.currentThread().isInterrupted()) {
                // Bail - a newer decode has replaced this one
            } else {
                mBitmap = newBitmap;
                if (mBitmapStatus == THUMBNAIL_REQUESTED) {
                    mBitmapStatus = (mBitmap != null) ? THUMBNAIL_LOADED : THUMBNAIL_UNAVAILABLE;
                }
                invalidate();
            }
        }

    }

    final StorageController getStorageController() {
        return mStorageController;
    }

    /**
     * Detaches from the old controller and observes the new one, then rebuilds the sorted list,
     * which also picks the current photo. A null controller only detaches, since sortRecords
     * returns early.
     */
    final void setStorageController(StorageController controller) {
        if (mStorageController != null) {
            mStorageController.removeObserver(this);
            mStorageController = null;
        }
        mStorageController = controller;
        if (mStorageController != null) {
            // Start receiving events from the storage controller.
            mStorageController.addObserver(this);
        }
        sortRecords();
    }

    /**
     * Rebuilds the list from scratch by sorted insertion of every controller record. The
     * controller's focused record is kept; otherwise the first record in sort order is used, and
     * with no records the current photo becomes null with scrollbar range 0.
     */
    private final void sortRecords() {

        if (mStorageController == null)
            return;

        mSortedRecordsVector.removeAllElements();

        int size = mStorageController.getRecordCount();
        for (int i = 0; i < size; i++) {
            PhotoRecord rec = mStorageController.getRecordAt(i);
            VectorUtils.insertSorted(mSortedRecordsVector, rec, SortPhotosComparator.getInstance());
        }

        // Keep the focused photo, or fall back to the first one in sort order

        PhotoRecord newRec = mStorageController.getFocusedRecord();
        if (newRec == null && mSortedRecordsVector.size() > 0)
            newRec = (PhotoRecord)mSortedRecordsVector.elementAt(0);
        setPhotoRecord(newRec, 0);
    }

    public final PhotoRecord getPhotoRecord() {
        return mPhotoRecord;
    }

    // Marks the photo as the currently displayed photo
    private final void setPhotoRecord(PhotoRecord photoRecord, int scrollbarDirection) {
        if (photoRecord != mPhotoRecord) {
            if (mPhotoRecord != null)
                mPhotoRecord.removeObserver(this);
            mPhotoRecord = photoRecord;
            if (mPhotoRecord != null) {
                mPhotoRecord.addObserver(this);
            }
        }
        mStorageController.setFocusedRecord(mPhotoRecord);
        int index = 0;
        if (mPhotoRecord != null)
            index = mSortedRecordsVector.indexOf(mPhotoRecord);
        mScrollbar.setValue(index, mSortedRecordsVector.size(), scrollbarDirection);
        flushThumbnailBitmap();
        updateSelectionInfo();
    }

    /**
     * Clears the cached bitmap and resets the status to UNKNOWN so that the next paint starts a
     * fresh decode.
     */
    private final void flushThumbnailBitmap() {
        mBitmap = null;
        mBitmapStatus = THUMBNAIL_STATUS_UNKNOWN;
        invalidate();
    }

    /**
     * Moving back from the first record or forward from the last plays a sound through Meta.play
     * instead. A delta of 0 does nothing, and other deltas are clamped by moveToRecord: index 2
     * with delta +5 among four records asks for 7 and lands on 3.
     */
    public final void moveRecordDelta(int deltaX) {

        int recordCount = mSortedRecordsVector.size();
        int recordIndex = mSortedRecordsVector.indexOf(mPhotoRecord);
        if ((deltaX < 0 && recordIndex == 0) || (deltaX > 0 && recordIndex == recordCount - 1)) {
            Meta.play(1879048202);
        } else {
            if (deltaX == 0)
                return;
            moveToRecord(recordIndex + deltaX);
        }
    }

    /**
     * Clamps the position into the list, then compares it with the scrollbar value, relying on
     * setPhotoRecord to keep that value equal to the current index. In range-selection mode, every
     * record from the old position through the new one, both ends included, is set to the
     * selecting state; from 2 to 5 while selecting, records 2, 3, 4 and 5 are added.
     */
    public final void moveToRecord(int position) {
        int recordCount = mSortedRecordsVector.size();
        if (position < 0)
            position = 0;
        else if (position >= recordCount)
            position = recordCount - 1;

        int oldValue = mScrollbar.getValue();
        if (position == oldValue)
            return;

        if (mScrollbar.isInRangeSelectionMode()) {
            boolean selecting = mScrollbar.getRangeSelectionModeSelecting();
            int i = oldValue;
            int step = (position < oldValue) ? -1 : 1;
            while (true) {
                PhotoRecord rec = (PhotoRecord)mSortedRecordsVector.elementAt(i);
                boolean isSelected = mSelection.contains(rec);
                if (isSelected != selecting) {
                    if (selecting)
                        mSelection.addElement(rec);
                    else
                        mSelection.removeElement(rec);
                }
                if (i == position)
                    break;
                i += step;
            }
        }
        PhotoRecord rec = (PhotoRecord)mSortedRecordsVector.elementAt(position);
        // Moving to a lower index passes direction 2 to the scrollbar, and any other move passes
        // 1.
        int direction = (position < oldValue) ? 2 : 1;
        setPhotoRecord(rec, direction);
    }

    public final void toggleRecordSelection() {
        // Flips whether the current photo is checked, then repaints so the check box and name
        // style follow.
        boolean selecting = !mSelection.contains(mPhotoRecord);
        if (selecting) {
            mSelection.addElement(mPhotoRecord);
        } else {
            mSelection.removeElement(mPhotoRecord);
        }
        invalidate();
    }

    private final void handleShowDiscardAlert() {
        DiscardAlert alert = (DiscardAlert)Camera.getInstance().getAlert(ID_PHOTO_PICKER_DISCARD_ALERT, null);

        // With any photo checked, the alert uses mode 2001 and no record; otherwise it uses mode
        // 2000 with the current photo.
        if (mSelection.size() > 0) {
            alert.setDiscardMode(2001, null, null);
        } else {
            alert.setDiscardMode(2000, mPhotoRecord, null);
        }
        alert.show();
    }

    private final void handleShowReduceAlert() {
        if (mPhotoRecord != null) {
            ReduceAlert alert = (ReduceAlert)Camera.getInstance().getAlert(ID_PHOTO_PICKER_REDUCE_ALERT, null);
            alert.setPhotoRecord(mPhotoRecord);
            alert.show();
        }
    }

    private final void handleSendPhotos(IPCRegistryRecord rec) {
        PhotoRecordIPCPayload ipcPayload = new PhotoRecordIPCPayload();
        ipcPayload.setRegistryRecord(rec);

        // The payload targets the chosen registry record and carries the checked photos in sorted
        // order, or only the current photo when nothing is checked.
        if (mSelection.size() > 0) {
            ipcPayload.addRecords(mSelection.getSortedElements());
        } else {
            Vector v = new Vector(1);
            v.addElement(mPhotoRecord);
            ipcPayload.addRecords(v);
        }
        sendPhotosToDestination(ipcPayload);
    }

    public final void selectAllRecordsInView() {
        // Replaces the selection with every record in this view's list, not just the current
        // photo.
        mSelection.removeAllElements();
        mSelection.addElements(mSortedRecordsVector);
        invalidate();
    }

    public final void deselectAllRecords() {
        mSelection.removeAllElements();
        invalidate();
    }

    /**
     * Builds the selection label from the localized format. Its first "x" is covered by the check
     * icon as a bitmap span, and the format gets the checked count and the total byte size as a
     * size string. With nothing checked, the label is set empty.
     */
    private final void updateSelectionInfo() {
        int selectionCount = mSelection.size();
        int selectionSize = mSelection.getByteCount();

        TextBuffer buffer = new TextBuffer();
        String s = Camera.getInstance().getString(kStr_SelectionInfo);
        buffer.insert(s);
        int start = s.indexOf("x");

        // The "x" in the format is replaced by the check mark icon
        if (start >= 0) {
            BitmapSpan span = new BitmapSpan(kWhiteCheckIcon, 1, 3);
            buffer.setSpan(span, start, (start + 1), 1);
        }

        CharSequence label = "";
        if (selectionCount > 0) {
            label = StringFormat.withFormat(buffer, new String[] {
                    String.valueOf(selectionCount), StringUtils.makeSizeString(selectionSize)
                });
        }
        mSelectedLabel.setText(label, 0);
    }

    static {
        // Resources are fetched through the Camera singleton when the class is initialized, so
        // that instance must exist before this class is first used.
        kWhiteCheckIcon = Camera.getInstance().getBitmap(ID_CHECK_SELECTED_ICON);
        kDevSelected = Camera.getInstance().getBitmap(ID_FULLSCREEN_DEV_SELECTED);
        kDevDeselected = Camera.getInstance().getBitmap(ID_FULLSCREEN_DEV_DESELECTED);
        kDevCaptureToSelected = Camera.getInstance().getBitmap(ID_FULLSCREEN_DEV_CAPTURETO_SELECTED);
        kDevCaptureToDeselected = Camera.getInstance().getBitmap(ID_FULLSCREEN_DEV_CAPTURETO_DESELECTED);
        kSDSelected = Camera.getInstance().getBitmap(ID_FULLSCREEN_SD_SELECTED);
        kSDDeselected = Camera.getInstance().getBitmap(ID_FULLSCREEN_SD_DESELECTED);
        kSDCaptureToSelected = Camera.getInstance().getBitmap(ID_FULLSCREEN_SD_CAPTURETO_SELECTED);
        kSDCaptureToDeselected = Camera.getInstance().getBitmap(ID_FULLSCREEN_SD_CAPTURETO_DESELECTED);

        kCheckMarkColor = new Color(0x0, 0x33, 0xff);
        kCheckMarkOutlineColor = new Color(0xff, 0xff, 0xff);
        kCheckMarkBackgroundColor = new Color(0x0, 0x66, 0xff);
        kRecentPhotosTitle = Camera.getInstance().getString(kStr_RecentPhotosTitle);
        kDeviceGalleryTitle = Camera.getInstance().getString(kStr_DeviceGallery);
        mLoadingAlbumNameFormat = Camera.getInstance().getString(kStr_LoadingAlbumName);
        mLoadingPhotoNameFormat = Camera.getInstance().getString(kStr_LoadingPhotoName);
    }

    FullscreenView() {
        // Registers with the shared Selection at construction, so that selection changes notify
        // this view.
        mSelection = Selection.getInstance();
        mSelection.addObserver(this);
    }
}
