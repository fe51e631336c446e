/*
 * Runs the camera app's photo picker window. It swaps full-window sub-views in and out, tracks one
 * removable storage volume and the sorted list of photo folders on it, and hands a chosen set of
 * photos either to an exit listener or, in app mode, to another application over IPC. Storage
 * events arrive through receiveEvent; an accepted mount starts a background thread (run) that
 * rebuilds the folder list and then broadcasts kSDCardInsertedEvent to every live sub-view.
 * Sub-views are held through soft references, and loadView rebuilds any that have been reclaimed.
 * Node-monitor updates and renames edit the folder list in place under a lock on that vector.
 */
package apps.camera;

import danger.app.Application;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.PhotoRecord;
import danger.app.PhotoRecordIPCPayload;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.storage.MountPoint;
import danger.storage.MountPointList;
import danger.storage.StorageManager;
import danger.system.Config;
import danger.ui.AlertWindow;
import danger.ui.Menu;
import danger.ui.View;
import danger.ui.WindowManager;
import danger.ui.photopicker.PhotoPicker;
import danger.util.DEBUG;
import danger.util.StringUtils;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Comparator;
import java.util.Vector;

final class PhotoManager extends PhotoPicker implements CameraProCommands, CameraProResources, Runnable, Comparator {

    // Camera Pro Views
    public static final int FOLDER_BROWSER_VIEW = 1;
    /**
     * View ids for setVisibleView and CMD_SET_VISIBLE_VIEW events; setVisibleView has cases only
     * for the folder browser, capture, full screen, slideshow and imax ids.
     */
    public static final int FULL_SCREEN_VIEW    = 2;
    public static final int CAPTURE_VIEW        = 3;
    public static final int REVIEW_VIEW         = 4;
    public static final int EXPLORER_VIEW       = 5;
    public static final int SLIDESHOW_VIEW      = 6;
    public static final int IMAX_VIEW           = 7;

    /**
     * In DIALOG_MODE, sent photos go to the exit listener and exit hides the window; in APP_MODE,
     * they go out over IPC and exit returns to the launcher.
     */
    public static final int DIALOG_MODE = 1;
    public static final int APP_MODE    = 2;


    // -----------------------------------
    // instance variables
    // ------------------------------------
    private int mVisibleView;
    /**
     * Only setAppMode changes this.
     */
    private int mMode = DIALOG_MODE;
    /**
     * Limits checked in handleSendPhotosToDestination; the MAX_VALUE defaults never trip unless a
     * caller lowers them.
     */
    private int mMaxSelectionCount = Integer.MAX_VALUE;
    private long mMaxByteQuota = Long.MAX_VALUE;
    private boolean mPollingMicjack = false;
    /**
     * Returned by getTitle only while in dialog mode.
     */
    private String mIPCTitle;
    /**
     * Event fields stored by setEvent and sent, with the payload, to mExitListener when photos are
     * sent in dialog mode.
     */
    private int mExitEventType;
    private int mExitEventWhat;
    private int mExitEventData;
    private Listener mExitListener;

    private boolean mStartInCaptureView = false;

    /**
     * Set and cleared by storageVolumeChanged codes -5 and -6.
     */
    private boolean mUSBStorageMode;
    /**
     * Current removable mount, or null when none is known, after an eject, or briefly during
     * refresh.
     */
    private MountPoint mSDCardMountPoint;
    /**
     * Kept ordered by compare; run replaces the whole vector, while other handlers edit it in
     * place inside synchronized blocks.
     */
    private Vector mSDFoldersVector = new Vector();

    // Soft references to sub-views of the document
    private SoftReference mCurrentViewRef;
    private SoftReference mFolderBrowserRef;
    private SoftReference mFullScreenRef;
    private SoftReference mCaptureViewRef;
    private SoftReference mReviewViewRef;
    private SoftReference mExplorerViewRef;
    private SoftReference mSlideShowViewRef;
    private SoftReference mImaxViewRef;


    // -----------------------------------
    // PhotoPicker overrides
    // ------------------------------------
    public final void show() {
        super.show();
        // setStartInCaptureView must be called before show() to take effect, for that show only.
        if ( mStartInCaptureView ) {
            mStartInCaptureView = false;
            setVisibleView(CAPTURE_VIEW, null);
        } else {
            setVisibleView(FOLDER_BROWSER_VIEW, null);
        }
    }

    public final void setTitle(String inTitle) {
        mIPCTitle = inTitle;
    }

    public final String getTitle() {
        // In app mode there is no title, so null is returned even if setTitle was called.
        return (mMode == DIALOG_MODE) ? mIPCTitle : null;
    }

    public final void onDecoded() {
        // in order to support mounting USB drive when the PhotoPicker is the active window
        // we do a MountPointList query for any removeable mount points and emulate a
        // storage volume changed event.

        MountPointList mounts = StorageManager.getRemovableMounts();

        // Only the first removable mount is used; if it equals the current mount,
        // storageVolumeAvailable ignores it.
        if (mounts != null && mounts.size() > 0) {
            MountPoint mount = mounts.getMount(0);
            this.storageVolumeAvailable(mount);
        }
    }

    public final void setStartInCaptureView(boolean inBool) {
        mStartInCaptureView = inBool;
    }

    public final void setMaxSelectionCount(int inMaxSelectionCount) {
        mMaxSelectionCount = inMaxSelectionCount;
    }

    public final int getMaxSelectionCount() {
        return mMaxSelectionCount;
    }

    public final void setMaxSelectionByteCount(long inMaxByteQuota) {
        mMaxByteQuota = inMaxByteQuota;
    }

    public final long getMaxSelectionByteCount() {
        return mMaxByteQuota;
    }

    public final void setMode(int inMode) { /* empty */ }

    public final int getMode() {
        return DIALOG_MODE;
    }


    /**
     * Package-private setter for the mode field that every other method reads.
     */
    final void setAppMode(int inMode) {
        mMode = inMode;
    }

    final int getAppMode() {
        return mMode;
    }


    // -----------------------------------
    // StorageController interfaces/methods
    // ------------------------------------

    private final void storageVolumeChanged(int inWhat, String inPath) {
        // A null path drops the event entirely, including the USB mode codes, and skips the
        // preview update.
        if (inPath == null) {
            return;
        }

        // hide the active menu when changing anything relating to USB mounting:
        Application.getCurrentApp().hideActiveMenu();

        // Codes -6 and -5 clear or set USB storage mode, -4 handles an eject of the given path,
        // and -3 looks up the path and accepts it only if it is a removable mount; any other code
        // changes nothing here.
        switch (inWhat) {
            case -6:
                mUSBStorageMode = false;
                break;
            case -5:
                mUSBStorageMode = true;
                break;
            case -4:
                storageVolumeUnavailable(inPath);
                break;
            case -3:
                MountPoint mount = StorageManager.findMountByPath(inPath);
                if (mount != null && mount.isRemovable()) {
                    storageVolumeAvailable(mount);
                }
                break;
        }

        // in app mode, update the preview screen.
        if (mMode == APP_MODE)
            Camera.getInstance().updatePreviewScreen();
    }

    public final boolean isUSBStorageModeActive() {
        return mUSBStorageMode;
    }

    /**
     * Storage callback that records a removable volume and starts a background rescan of its
     * folders.
     */
    public final void storageVolumeAvailable(MountPoint inMountPoint) {
        //**
        // Ignore the storage volume available event if the incoming MountPoint
        // equals the one already defined.
        //**

        if (mSDCardMountPoint == null || inMountPoint == null || mSDCardMountPoint.equals(inMountPoint) == false) {
            mSDCardMountPoint = inMountPoint;
            Thread thread = new Thread(this, "PhotoManager");
            thread.start();
        }
    }

    public final void storageVolumeUnavailable(String inPath) {
        // The path is not compared with the stored mount; any eject clears the mount and folder
        // list and broadcasts kSDCardEjectedEvent with a null argument.
        mSDCardMountPoint = null;
        synchronized (mSDFoldersVector) {
            mSDFoldersVector.clear();
        }
        broadcastEventToAllViews(kSDCardEjectedEvent, null);
    }

    public final MountPoint getSDCardMountPoint() {
        return mSDCardMountPoint;
    }

    /**
     * Returns the live vector, not a copy; because run swaps in a new vector, a caller holding an
     * earlier result keeps the old list.
     */
    public final Vector getSDCardFolders() {
        return mSDFoldersVector;
    }


    // -----------------------------------
    // Comparator interfaces/methods
    // ------------------------------------

    public final int compare(Object inObj1, Object inObj2) {
        // Both arguments must be File objects, or the cast throws ClassCastException; names are
        // ordered with StringUtils.compareNaturalOrderIgnoreCase so insertUniqueSorted keeps the
        // folder list ordered.
        String firstString  = ((File)inObj1).getName();
        String secondString = ((File)inObj2).getName();
        return StringUtils.compareNaturalOrderIgnoreCase(firstString, secondString);
    }


    // -----------------------------------
    // Runnable interfaces/methods
    // ------------------------------------

    public final void run() {
        //**
        // Threaded method.  Read all directories on the SD card MountPoint and broadcast an event
        // with the MountPoint when finished.
        //**

        Vector foldersVector = new Vector();
        // The mount is read once, so a mount change during the scan cannot mix two volumes into
        // one list.
        MountPoint mount = getSDCardMountPoint();

        // A failure creating default directories is swallowed, so reading config and listing
        // folders are still attempted.
        try {
            // set up default directories for the SD card MountPoint
            CameraUtils.initializeDirectoriesForMountPoint(mount);
        } catch (Exception e) {
        }

        try {
            // read config info for the SD card MountPoint
            CameraUtils.readConfigInfoForMountPoint(mount);

            // list all the photo directories on the SD card
            String photosPath = CameraUtils.getBasePathForMountPoint(mount);
            File baseFolder = new File(photosPath);
            // File.listFiles returns null when the base path is not a readable directory; count
            // then stays 0 and an empty list is stored.
            File[] photoFolders = baseFolder.listFiles( FilterFolders.getInstance() );
            int index = 0;
            int count = 0;

            if (photoFolders != null) {
                count = photoFolders.length;
            }

            for ( ; index < count; index++) {
                // insertUniqueSorted both orders the folders and drops any duplicate.
                VectorUtils.insertUniqueSorted(foldersVector, photoFolders[index], this);
                photoFolders[index] = null;
            }
        } catch (Exception inException) {
            danger.util.DEBUG.p("PhotoManager.run() caught exception: " + inException.toString());
            inException.printStackTrace();
        } finally {
            // save our list, even if we bombed out and it's empty
            mSDFoldersVector = foldersVector;

            // send the event through the view hierarchy so the Folder Browser can get updated
            this.broadcastEventToAllViews(kSDCardInsertedEvent, mount);
        }
    }


    // -----------------------------------
    // Misc. instance methods
    // ------------------------------------

    private final void broadcastEventToAllViews(int inArgument0, Object inArgument1) {
        // NOTE: we only send events to those views which are not null.
        if (mFolderBrowserRef != null && mFolderBrowserRef.get() != null) {
            // Each live sub-view receives an event whose type is inArgument0, with what and data 0
            // and inArgument1 as argument; references that were never set or have been cleared are
            // skipped.
            this.sendEventToWindow( new Event((Listener) mFolderBrowserRef.get(), inArgument0, 0, 0, inArgument1) );
        }

        if (mFullScreenRef != null && mFullScreenRef.get() != null) {
            this.sendEventToWindow( new Event((Listener) mFullScreenRef.get(), inArgument0, 0, 0, inArgument1) );
        }

        if (mCaptureViewRef != null && mCaptureViewRef.get() != null) {
            this.sendEventToWindow( new Event((Listener) mCaptureViewRef.get(), inArgument0, 0, 0, inArgument1) );
        }

        if (mReviewViewRef != null && mReviewViewRef.get() != null) {
            this.sendEventToWindow( new Event((Listener) mReviewViewRef.get(), inArgument0, 0, 0, inArgument1) );
        }

        if (mExplorerViewRef != null && mExplorerViewRef.get() != null) {
            this.sendEventToWindow( new Event((Listener) mExplorerViewRef.get(), inArgument0, 0, 0, inArgument1) );
        }

        if (mSlideShowViewRef != null && mSlideShowViewRef.get() != null) {
            this.sendEventToWindow( new Event((Listener) mSlideShowViewRef.get(), inArgument0, 0, 0, inArgument1) );
        }

        if (mImaxViewRef != null && mImaxViewRef.get() != null) {
            this.sendEventToWindow( new Event((Listener) mImaxViewRef.get(), inArgument0, 0, 0, inArgument1) );
        }
    }

    /**
     * Handles a node-monitor event whose argument is a file path, and acts only when the file's
     * parent directory is the base photo folder of the current mount.
     */
    private final void handleNodeMonitorUpdate(Event inEvent) {
        String path = (String) inEvent.argument;
        File newFile = new File(path);
        File newFileDir = newFile.getParentFile();
        String newFilePath = newFileDir.getAbsolutePath();

        // Trailing slashes are trimmed so the strings match stored paths; for example
        // "/sd/Photos/Trip/" becomes "/sd/Photos/Trip".
        if (path != null && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }

        if (newFilePath != null && newFilePath.endsWith("/")) {
            newFilePath = newFilePath.substring(0, newFilePath.length() - 1);
        }

        MountPoint sdCardMount = getSDCardMountPoint();

        if (sdCardMount != null) {
            if ( newFileDir.isDirectory() && newFilePath.equals(CameraUtils.getBasePathForMountPoint(sdCardMount)) ) {
                // A created node is added only if it is a directory; the deleted case cannot test
                // that, so it removes any matching File by path.
                if (inEvent.what == kNodeCreated && newFile.isDirectory()) {
                    synchronized (mSDFoldersVector) {
                        VectorUtils.insertUniqueSorted(mSDFoldersVector, newFile, this);
                    }
                } else if (inEvent.what == kNodeDeleted) {
                    synchronized (mSDFoldersVector) {
                        mSDFoldersVector.removeElement(newFile);
                    }

                    // get the new photos file path and update to our base recent photos folder if need be
                    String newPhotosPath = CameraUtils.getPathForNewPhotos(sdCardMount);

                    // If the deleted folder was where new photos were being saved, the save
                    // location falls back to the recent-photos base folder.
                    if (newPhotosPath != null && newPhotosPath.equals(path)) {
                        CameraUtils.setPathForNewPhotos( sdCardMount, CameraUtils.getBasePathForRecentPhotos(sdCardMount) );
                    }
                }
            }
        }
    }

    /**
     * Moves a renamed folder in the list from its old path to its new one and updates the
     * new-photo location if it pointed at the old path.
     */
    public final void handleNodeRename(String oldPath, String newPath) {
        // we need to remove "/" from the paths
        if (oldPath != null && oldPath.endsWith("/")) {
            oldPath = oldPath.substring(0, oldPath.length() - 1);
        }

        if (newPath != null && newPath.endsWith("/")) {
            newPath = newPath.substring(0, newPath.length() - 1);
        }

        // For example, "/sd/Photos/A/" renamed to "/sd/Photos/B" is trimmed to "/sd/Photos/A" and
        // "/sd/Photos/B"; A is removed and B inserted in sorted order. Identical paths after
        // trimming change nothing.
        if (oldPath.equals(newPath) == false) {
            File oldFile = new File(oldPath);
            File newFile = new File(newPath);

            synchronized (mSDFoldersVector) {
                mSDFoldersVector.removeElement(oldFile);
                VectorUtils.insertUniqueSorted(mSDFoldersVector, newFile, this);
            }

            MountPoint sdCardMount = getSDCardMountPoint();

            if (sdCardMount != null) {
                // get the new photos file path and update to our base recent photos folder if need be
                String newPhotosPath = CameraUtils.getPathForNewPhotos(sdCardMount);

                // Compared against the trimmed old path so a renamed save folder does not leave
                // new photos pointing at a path that no longer exists.
                if (newPhotosPath != null && newPhotosPath.equals(oldPath)) {
                    CameraUtils.setPathForNewPhotos( sdCardMount, CameraUtils.getBasePathForRecentPhotos(sdCardMount) );
                }
            }
        }
    }

    public final void adjustActionMenuState(Menu inMenu) {
        // With no current view, or a reclaimed one, the menu is left unchanged.
        if (mCurrentViewRef != null && mCurrentViewRef.get() != null) {
            PhotoBaseView photoBaseView = (PhotoBaseView) mCurrentViewRef.get();
            photoBaseView.adjustActionMenuState(inMenu);
        }
    }

    /**
     * Handled events return true; anything unhandled goes to the superclass, and its result is
     * returned.
     */
    public final boolean receiveEvent(Event inEvent) {
        boolean bReturn = true;

        switch (inEvent.type) {
            case -41:
                // Event type -41 is registered only while the window is active; a positive what
                // switches to the explorer id, but only from the capture view.
                if (inEvent.what > 0 && mCurrentViewRef == mCaptureViewRef) {
                    this.setVisibleView(EXPLORER_VIEW, null);
                }
                break;

            case CMD_EXIT_PICKER:
                this.handleExitPicker();
                break;

            case CMD_SET_VISIBLE_VIEW:
                // The event's data is the view id, and its argument is passed through as the
                // view's optional object.
                setVisibleView( inEvent.data, inEvent.argument );
                break;

            case kCmd_NodeMonitorUpdate:
                this.handleNodeMonitorUpdate(inEvent);
                break;

            case kCmd_SendPhotosToDestination:
                this.handleSendPhotosToDestination( (PhotoRecordIPCPayload) inEvent.argument );
                break;

            case kSortingChangedEvent:
                if (mFolderBrowserRef != null && mFolderBrowserRef.get() != null) {
                    // Sorting changes are forwarded, with the original data, only to the folder
                    // browser and full-screen views.
                    this.sendEventToWindow( new Event((Listener) mFolderBrowserRef.get(), inEvent.type, 0, inEvent.data));
                }

                if (mFullScreenRef != null && mFullScreenRef.get() != null) {
                    this.sendEventToWindow( new Event((Listener) mFullScreenRef.get(), inEvent.type, 0, inEvent.data));
                }
                break;

            case -120:
                storageVolumeChanged(inEvent.what, (String) inEvent.argument);
                break;

            default:
                bReturn = super.receiveEvent(inEvent);
                break;
        }

        return bReturn;
    }

    public final void setEvent(Listener inListener, int inEventType, int inEventWhat, int inEventData) {
        mExitListener = inListener;
        mExitEventType = inEventType;
        mExitEventWhat = inEventWhat;
        mExitEventData = inEventData;
    }

    /**
     * Same as the four-argument form, with what and data 0.
     */
    public final void setEvent(Listener listener, int inEventType) {
        this.setEvent(listener, inEventType, 0, 0);
    }

    public final void refresh() {
        // explicitly fetch the folder list from disk
        MountPoint mountPoint = mSDCardMountPoint;
        // Clearing the field first defeats the equality check in storageVolumeAvailable, so the
        // same mount is rescanned; with no mount stored, nothing happens.
        mSDCardMountPoint = null;
        if (mountPoint != null)
            storageVolumeAvailable(mountPoint);
    }

    protected final void onScreenWindowActivate() {
        // Paired with the unregister in onScreenWindowDeactivate.
        Application.registerForEvent(this, -41);

        // restart capture thread if appropriate
        if ( mVisibleView == CAPTURE_VIEW && mCaptureViewRef != null && mCaptureViewRef.get() != null ) {
            CaptureView captureView = (CaptureView) mCaptureViewRef.get();
            captureView.startCaptureThread();
        }

        // Only sub-views currently attached as children restore their settings; setVisibleView
        // leaves just the shown one attached.
        for (View child = getFirstChild(); child != null; child = child.getSibling()) {
            if (child instanceof PhotoBaseView) {
                ((PhotoBaseView)child).restoreSettings();
            }
        }
    }

    protected final void onScreenWindowDeactivate() {
        // the recording view steals the window focus.  If it steals it out of the
        // capture view, we don't really care about it (since we do the same thing anyway),
        // but if it steals it out from any other view we can just ignore it and contiue going.
        if (WindowManager.getActiveScreenWindowTitle().equals("RecordingView") == true) {
            // Returning early skips the unregister, the capture stop and the settings save, so
            // capture keeps running under the recording view.
            DEBUG.p("RecordingView just became active, ignoring...");
            return;
        }

        Application.unregisterForEvent(this, -41);

        // stop camera thread if need be
        if ( mCurrentViewRef == mCaptureViewRef && mCaptureViewRef.get() != null ) {
            CaptureView captureView = (CaptureView) mCaptureViewRef.get();
            captureView.stopCaptureThread();
        }

        // Each attached PhotoBaseView saves its settings, mirroring the restore on activation.
        for (View child = getFirstChild(); child != null; child = child.getSibling()) {
            if (child instanceof PhotoBaseView) {
                ((PhotoBaseView)child).saveSettings();
            }
        }
    }


    // -----------------------------------
    // private methods
    // ------------------------------------

    private final void setVisibleView(int inViewType, Object inObject) {
        Application.getCurrentApp().hideActiveMenu();

        switch (inViewType) {
            case FOLDER_BROWSER_VIEW:
                removeAllChildren();
                // loadView may return a new SoftReference, so the field must be reassigned before
                // the view is read from it.
                mFolderBrowserRef = loadView(mFolderBrowserRef, 99);
                FolderBrowserView folderBrowserView = (FolderBrowserView) mFolderBrowserRef.get();

                // The optional object is used only when it is a PhotoRecord; anything else is
                // ignored.
                if (inObject != null && inObject instanceof PhotoRecord) {
                    folderBrowserView.focusPhotoRecord( (PhotoRecord) inObject );
                }

                // display the view as the active view
                folderBrowserView.show();
                setFocusedChild(folderBrowserView);
                mCurrentViewRef = mFolderBrowserRef;
                mVisibleView = FOLDER_BROWSER_VIEW;
                break;

            case CAPTURE_VIEW:
                removeAllChildren();
                mCaptureViewRef = loadView(mCaptureViewRef, 95);
                CaptureView captureView = (CaptureView) mCaptureViewRef.get();

                if (inObject != null && inObject instanceof PhotoRecord) {
                    captureView.setPhotoRecord( (PhotoRecord) inObject );
                }

                // display the view as the active view
                captureView.show();
                setFocusedChild(captureView);
                mCurrentViewRef = mCaptureViewRef;
                mVisibleView = CAPTURE_VIEW;
                break;

            case FULL_SCREEN_VIEW:
                removeAllChildren();
                mFullScreenRef = loadView(mFullScreenRef, 94);
                FullscreenView fullscreenView = (FullscreenView) mFullScreenRef.get();

                if (inObject != null && inObject instanceof StorageController) {
                    fullscreenView.setStorageController( (StorageController) inObject );
                }

                // display the view as the active view
                fullscreenView.show();
                setFocusedChild(fullscreenView);
                mCurrentViewRef = mFullScreenRef;
                mVisibleView = FULL_SCREEN_VIEW;
                break;

            case SLIDESHOW_VIEW:
                removeAllChildren();
                mSlideShowViewRef = loadView(mSlideShowViewRef, 98);
                SlideShowView slideshowView = (SlideShowView) mSlideShowViewRef.get();

                // Unlike the other cases, the argument is cast without a type check, so it must be
                // a SlideShowContainer or null.
                slideshowView.setSlideShowContainer( (SlideShowContainer) inObject );

                // display the view as the active view
                slideshowView.show();
                setFocusedChild(slideshowView);
                mCurrentViewRef = mSlideShowViewRef;
                mVisibleView = SLIDESHOW_VIEW;
                break;

            case IMAX_VIEW:
                removeAllChildren();
                mImaxViewRef = loadView(mImaxViewRef, 97);
                ImaxView imaxView = (ImaxView) mImaxViewRef.get();

                // The argument must be a StorageController or null, or the cast throws.
                imaxView.setStorageController( (StorageController) inObject );

                // display the view as the active view
                imaxView.show();
                setFocusedChild(imaxView);
                mCurrentViewRef = mImaxViewRef;
                mVisibleView = IMAX_VIEW;
                break;

            default:
                break;
        }
    }

    /**
     * Returns the reference the caller must store; it is either the one passed in or a new one
     * when the view had to be rebuilt.
     */
    private final SoftReference loadView(SoftReference inViewRef, int inResource) {
        // lazy-load the PhotoBaseView sub-view if need be
        PhotoBaseView photoBaseView;

        if (inViewRef != null) {
            photoBaseView = (PhotoBaseView) inViewRef.get();
        } else {
            photoBaseView = null;
        }

        // A null reference or a cleared one both lead to building the view from the given
        // container resource id.
        if (photoBaseView == null) {
            ResourceDatabase resourceDatabase = Camera.getInstance().getResources();
            // NOTE: this call attaches the view to the view hierarchy
            photoBaseView = (PhotoBaseView) resourceDatabase.addToContainerFromContainerResource(this,
                    inResource, null, CameraProFactory.getInstance());
            inViewRef = new SoftReference(photoBaseView);
        } else {
            // simply reattach the sub-view
            this.addChild(photoBaseView);
        }

        // Both new and reattached views are placed at the origin and shown.
        photoBaseView.setPosition(0, 0);
        photoBaseView.show();

        return inViewRef;
    }

    private final void handleSendPhotosToDestination(PhotoRecordIPCPayload payload) {
        AlertWindow alert;

        // The count limit is checked before the byte limit, and equal values pass; for example,
        // with a limit of 5, 7 photos give the plural message filled with "7" and "5". A limit of
        // 1 or less uses the singular string.
        if (payload.getRecordCount() > mMaxSelectionCount) {
            String format;

            if (mMaxSelectionCount > 1) {
                format = Camera.getInstance().getString(kStr_TooManySelectedPlural);
            } else {
                format = Camera.getInstance().getString(kStr_TooManySelectedSingular);
            }

            format = StringFormat.withFormat( format,
                                              Integer.toString(payload.getRecordCount()),
                                              Integer.toString(mMaxSelectionCount) );

            alert = Camera.getInstance().getAlert(75, null);
            alert.setMessage(format);
            alert.show();
        } else if (payload.getPayloadByteCount() > this.getMaxSelectionByteCount()) {
            String format = Camera.getInstance().getString(kStr_PhotoQuotaExceeded);
            // The byte quota is shown as a size string built by StringUtils.makeSizeString with a
            // unit of 1024.
            format = StringFormat.withFormat( format, StringUtils.makeSizeString(mMaxByteQuota, 1024) );

            alert = Camera.getInstance().getAlert(283, null);
            alert.setMessage(format);
            alert.show();
        } else {
            // empty out the selection
            Selection.getInstance().removeAllElements();

            if (mMode == APP_MODE) {
                // The IPC message carries action "send" and the payload, and goes to the registry
                // record named by the payload.
                IPCMessage message = new IPCMessage();
                message.addItem("action", "send");
                message.addItem("photo-records", payload);
                Registrar.sendMessage( payload.getRegistryRecord(), message, null );

                // leave the capture view for the folder browser after sending
                if (mVisibleView == CAPTURE_VIEW) {
                    this.setVisibleView(FOLDER_BROWSER_VIEW, null);
                }
            } else {
                // With no exit listener set, the payload is dropped, but the picker still hides.
                if (mExitListener != null) {
                    mExitListener.sendEvent(mExitEventType, mExitEventWhat, mExitEventData, payload);
                }

                this.hide();
            }
        }
    }

    private final void handleExitPicker() {
        // If we get THIS, we're really outta here!
        if (mMode == DIALOG_MODE) {
            // On hardware, event type -120 from the Camera app is also no longer received.
            if ( Config.SIMULATOR() == false ) {
                Camera.getInstance().unregisterForEvent(this, -120);
            }

            this.hide();
        } else {
            // tells the current application (the Camera app) to return to the launcher
            Application.getCurrentApp().returnToLauncher();
        }
    }


    // -----------------------------------
    // construction
    // ------------------------------------
    PhotoManager() {
        // Touches the Prefs and Selection singletons, starts with an empty selection and observes
        // NodeMonitor.
        Prefs.getInstance();
        Selection.getInstance().removeAllElements();
        NodeMonitor.getInstance().addObserver(this);

        if ( Config.SIMULATOR() == false ) {
            // The simulator gets no storage device listener.
            StorageManager.registerStorageDeviceListener(this);
        }
    }
}
