/*
 * The application object for the camera and photo album. The constructor stores the singleton,
 * looks up the splash-screen rows, registers the "camera" IPC provider, installs CameraProFactory
 * as the photo picker creator and builds the main PhotoManager. receiveEvent then sends OS events,
 * the picker's email event and IPC messages to private handlers, and resume shows the picker.
 * renderSplashScreen lays out and fills the remaining-space rows each time the splash is drawn.
 * AlbumMenuWindow reads its static strings through getInstance, so that class must not be loaded
 * before this constructor has run.
 */
package apps.camera;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.PhotoGallery;
import danger.app.PhotoRecord;
import danger.app.Registrar;
import danger.storage.MountPoint;
import danger.system.Bitmaps;
import danger.system.HardwareCapabilities;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.DialogWindow;
import danger.ui.Pen;
import danger.ui.SplashScreen;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.ui.photopicker.PhotoPicker;
import danger.util.DEBUG;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.lang.ref.WeakReference;

/**
 * A digital camera and digital camera album
 */
public final class Camera extends Application implements CameraProCommands,
        CameraProResources
{
    // ---------
    // CONSTANT
    // ---------
    private static final int kCmd_EmailMarkedMessages = 100;
    /**
     * These sizes set the loading bitmaps: landscape ones are 72x54 and portrait ones are 42x56.
     */
    private static final int kLandscapeThumbnailWidth = 72;
    private static final int kLandscapeThumbnailHeight = 54;
    private static final int kPortraitThumbnailWidth = 42;
    private static final int kPortraitThumbnailHeight = 56;
    private static final int kThumbnailBorder = 8;

    // ---------
    // STATICS
    // ---------
    /**
     * Cached "loading" bitmaps, held weakly.
     */
    private static WeakReference sLandscapeLoadingBitmap;
    /**
     * Weak references let the loading bitmaps be reclaimed when nothing else holds them; the
     * getters rebuild them on demand.
     */
    private static WeakReference sPortraitLoadingBitmap;
    private static Camera sInstance;

    static boolean USE_DCIM = false;
    static boolean SAVE_AS_RAW = false;
    static boolean JPEG_TEST = false;
    static boolean USE_OLD_CAPTURE = false;

    // ---------
    // MEMBERS
    // ---------
    private PhotoManager mPicker;
    private PhotoRecord mPrimaryRecord, mSecondaryRecord;
    private Bitmap mLeftBitmap, mRightBitmap;
    private SplashScreen mSplashScreen;
    private StaticTextBox mAppNameField;
    private StaticTextBox mNumRemainingDeviceGallery;
    private StaticTextBox mNumRemainingCardGallery;
    private View mCardGalleryIcon;
    private View mDeviceIcon;
    /**
     * Set when a "show-capture-view" IPC arrives before the picker exists; resume consumes it.
     */
    private boolean mResumeInCaptureMode;

    // -------------------
    // STATIC ACCESSORS
    // -------------------
    final static Camera getInstance()
    {
        // Returns null until the constructor has run, because the constructor sets sInstance as
        // its first step.
        return sInstance;
    }

    // ----------------
    // PUBLIC METHODS
    // ----------------
    /**
     * Resume this application.
     */
    public final void resume()
    {
        // The pending capture request is applied before the picker is shown, so it opens in the
        // capture view; clearing the flag limits it to one resume.
        if (mResumeInCaptureMode)
        {
            mPicker.setStartInCaptureView(true);
            mResumeInCaptureMode = false;
        }
        if (!mPicker.isVisible())
            mPicker.show();
        updateBitmaps();
    }

    /**
     * Suspend this application.
     */
    public final void suspend()
    {
        updatePreviewScreen();
    }

    /**
     * Handle OS events we are interested in.
     *
     * @param event The event that was received.
     */
    public final boolean receiveEvent(Event event)
    {
        boolean consumed = false;

        // A handled event is marked consumed and is not passed to the superclass; anything else
        // falls through to Application.
        switch (event.type)
        {
        // Both event types only refresh the bitmaps.
        case -102:
        case -100:
            updateBitmaps();
            consumed = true;
            break;

        case -114:
            // We are asked to free up some memory.
            PhotoGallery.instance().lowMemoryPanic();
            consumed = true;
            break;

        // The picker was told in the constructor to send this event; its argument is the int[] of
        // marked photo IDs, which is forwarded to Email.
        case kCmd_EmailMarkedMessages:
            handleMailMarkedMessages((int[]) event.argument);
            consumed = true;
            break;

        // For IPC events, event.what carries the command ID and event.argument carries the
        // IPCIncoming.
        case -34:
            handleIncomingIPC(event.what, (IPCIncoming) event.argument);
            consumed = true;
            break;

        default:
            break;
        }
        if (!consumed)
            consumed = super.receiveEvent(event);
        return consumed;
    }

    // --------------------
    // PRIVATE METHODS
    // --------------------
    private final void handleIncomingIPC(int what, IPCIncoming incomingMessage)
    {
        // Only the ID registered with Registrar in the constructor is handled; receiveEvent still
        // marks other IPC IDs consumed, so they are silently dropped.
        if (what != kCmd_HandleDebugCommand)
            return;

        // Handle the incoming message.
        IPCMessage message = incomingMessage.getMessage();
        String command = message.findString("action");
        if (command == null)
        {
            // With no "action" string, the message counts as a debug command whose text is the
            // "usb_data" bytes, decoded with the platform default charset; with no data, "help" is
            // used, which prints the usage lines.
            byte[] data = message.findByteArray("usb_data");
            String text = data != null ? new String(data) : "help";

            // Handle it as a debug command.
            handleDebugCommand(text);
            return;
        }

        // Only senders whose class name starts with "apps." may use
        // the restricted commands.
        Bundle ipcSender = incomingMessage.getSender();
        String ipcSenderName = ipcSender != null ? ipcSender.getClassName() : "";
        // A null sender gives an empty name and is refused; commands other than
        // "show-capture-view" are ignored even for allowed senders.
        boolean allowRestricted = ipcSenderName.startsWith("apps.");

        if (allowRestricted)
        {
            if (command.equals("show-capture-view"))
            {
                // If the picker does not exist yet, the capture view is deferred through
                // mResumeInCaptureMode until resume.
                bringToForeground();
                if (mPicker != null)
                {
                    mPicker.setStartInCaptureView(true);
                    mPicker.show();
                }
                else
                {
                    mResumeInCaptureMode = true;
                }
            }
        }
    }

    private final void handleDebugCommand(String command)
    {
        // Matching is case-insensitive; any other text prints help. With no picker, "refresh" does
        // nothing.
        if (command.equalsIgnoreCase("refresh"))
        {
            if (mPicker != null)
            {
                DEBUG.p("Camera refreshing contents...");
                DEBUG.p("(Event may be deferred until Camera shows contents)");
                mPicker.refresh();
            }
        }
        else
        {
            DEBUG.p("Camera debugging help...");
            DEBUG.p("'refresh': refresh the view (reload SD card contents).");
        }
    }

    /**
     * Provide a custom splash screen showing the remaining space in the
     * card and device galleries.
     */
    public final void renderSplashScreen(View view, Pen pen)
    {
        String cardText = "";
        MountPoint mp = null;

        cardText = "";
        // The card row is filled only when the picker exists and reports an SD card mount point.
        mp = mPicker != null ? mPicker.getSDCardMountPoint() : null;

        if (mp != null)
        {
            // A full card shows the "Full" string. A negative count leaves cardText empty, so the
            // card row is hidden below.
            if (CameraUtils.isLocationConsideredFull
                (kRemovableMediaStorage, mp))
                cardText = Camera.getInstance().getString(kStr_Full);
            else
            {
                // Negative counts are not shown.
                long numPhotosRemaining =
                    CameraUtils.calculatePhotosRemaining
                    (kRemovableMediaStorage, mp);
                if (numPhotosRemaining >= 0)
                {
                    String msg =
                        Camera.getInstance().getString(ID_N_PHOTOS_REMAINING);
                    cardText =
                        StringFormat.withFormat
                        (msg, String.valueOf(numPhotosRemaining));
                }
            }
        }

        // Set up our card gallery icon, if needed.
        if (cardText != null && cardText.length() > 0)
        {
            // The card row sits directly under the app name field.
            mNumRemainingCardGallery.setTop(mAppNameField.getBottom());
            mCardGalleryIcon.setTop(mAppNameField.getBottom());
            mNumRemainingCardGallery.setText(cardText);
            mNumRemainingCardGallery.show();
            mCardGalleryIcon.show();
        }
        else
        {
            // Null marks the card row as hidden; the device row layout below tests for it.
            cardText = null;
            mNumRemainingCardGallery.hide();
            mCardGalleryIcon.hide();
        }

        String deviceText = "";
        boolean hasCamera = HardwareCapabilities.hasFeature(28);
        long deviceGallerySize = PhotoGallery.getMaximumSize();
        long deviceGalleryUsed = PhotoGallery.instance().getCurrentSize();

        // With the feature present, the device text uses the same full/count rule as the card with
        // a null mount point. Without it, the text comes from the gallery's byte sizes: "Full"
        // when used >= maximum, otherwise the remaining bytes are formatted with 1048576 as the
        // unit, e.g. max 10485760 and used 4194304 pass 6291456.
        if (hasCamera)
        {
            if (CameraUtils.isLocationConsideredFull
                (kDeviceGalleryStorage, null))
                deviceText = Camera.getInstance().getString(kStr_Full);
            else
            {
                // Negative counts are not shown.
                long numPhotosRemaining =
                    CameraUtils.calculatePhotosRemaining
                    (kDeviceGalleryStorage, null);
                if (numPhotosRemaining >= 0)
                {
                    String msg =
                        Camera.getInstance().getString(ID_N_PHOTOS_REMAINING);
                    deviceText =
                        StringFormat.withFormat
                        (msg, String.valueOf(numPhotosRemaining));
                }
            }
        }
        else if (deviceGalleryUsed >= deviceGallerySize)
        {
            // If camera is not present.
            deviceText = Camera.getInstance().getString(kStr_Full);
        }
        else
        {
            String msg =
                Camera.getInstance().getString(ID_N_PHOTOS_REMAINING);
            deviceText =
                StringFormat.withFormat
                (msg, StringUtils.makeSizeString(deviceGallerySize - deviceGalleryUsed,
                    1048576));
        }
        if (cardText != null)
        {
            // The device row goes 2 pixels below a visible card row, otherwise straight under the
            // app name; it is never hidden, even with empty text.
            mNumRemainingDeviceGallery.setTop(mNumRemainingCardGallery.getBottom() + 2);
            mDeviceIcon.setTop(mNumRemainingCardGallery.getBottom() + 2);
        }
        else
        {
            mNumRemainingDeviceGallery.setTop(mAppNameField.getBottom());
            mDeviceIcon.setTop(mAppNameField.getBottom());
        }
        mNumRemainingDeviceGallery.setText(deviceText);

        // Painting comes last so the new positions and texts are the ones drawn.
        mSplashScreen.paint(view, pen);
    }

    public final DialogWindow getDialog(int id, Listener target)
    {
        // Dialogs and alerts are both built from resources with CameraProFactory as the factory.
        return getResources().getDialog
            (id, target, CameraProFactory.getInstance());
    }

    public final AlertWindow getAlert(int id, Listener target)
    {
        return getResources().getAlert(id, target, CameraProFactory.getInstance());
    }

    private final void updateBitmaps()
    {
    }

    /**
     * Draws three stacked round rectangles: a light shadow offset 3 pixels toward the
     * bottom-right, a darker frame, and a white interior inset by 1. The thumbnail is then drawn
     * at (3,3); a null thumbnail leaves an empty frame, and a null bitmap does nothing.
     */
    private final void createThumbnail(Bitmap bitmap, Bitmap photoThumb)
    {
        if (bitmap == null)
            return;

        // Paint the background for the thumbnail.
        Pen pen = bitmap.createPen();

        pen.setColor(0xbcc2e1);
        pen.fillRoundRect(3, 3, bitmap.getWidth(), bitmap.getHeight(), 3, 3);

        pen.setColor(0x6074c0);
        pen.fillRoundRect(0, 0, bitmap.getWidth() - 2,
            bitmap.getHeight() - 2, 3, 3);

        pen.setColor(0xffffff);
        pen.fillRoundRect(1, 1, bitmap.getWidth() - 3, bitmap.getHeight() - 3, 3, 3);

        if (photoThumb != null)
            pen.drawBitmap(3, 3, photoThumb);
    }

    /**
     * Fills the bitmap black and centers the icon; e.g. a 72-wide bitmap with a 16-wide icon puts
     * it at x = (72-16)/2 = 28.
     */
    private final void createLoadingBitmap(Bitmap bitmap)
    {
        if (bitmap == null)
            return;
        // Paint the background for the thumbnail.
        Pen pen = bitmap.createPen();
        pen.setColor(0x000000);
        pen.fillRect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // Center the loading icon.
        Bitmap loading = Bitmaps.get(11);
        int xPos = (bitmap.getWidth() - loading.getWidth()) / 2;
        int yPos = (bitmap.getHeight() - loading.getHeight()) / 2;
        pen.drawBitmap(xPos, yPos, loading);
    }

    /**
     * Returns the cached bitmap while the weak reference still holds it; otherwise draws a new
     * 72x54 one and caches it again.
     */
    private final Bitmap getLandscapeLoadingBitmap()
    {
        Bitmap bitmap = null;
        if (sLandscapeLoadingBitmap != null)
        {
            bitmap = (Bitmap) sLandscapeLoadingBitmap.get();
            if (bitmap != null)
                return bitmap;
        }
        bitmap = new Bitmap(kLandscapeThumbnailWidth, kLandscapeThumbnailHeight);
        createLoadingBitmap(bitmap);
        sLandscapeLoadingBitmap = new WeakReference(bitmap);
        return bitmap;
    }

    /**
     * Same as the landscape getter, but with the 42x56 portrait size and its own cache.
     */
    private final Bitmap getPortraitLoadingBitmap()
    {
        Bitmap bitmap = null;
        if (sPortraitLoadingBitmap != null)
        {
            bitmap = (Bitmap) sPortraitLoadingBitmap.get();
            if (bitmap != null)
                return bitmap;
        }
        bitmap = new Bitmap(kPortraitThumbnailWidth, kPortraitThumbnailHeight);
        createLoadingBitmap(bitmap);
        sPortraitLoadingBitmap = new WeakReference(bitmap);
        return bitmap;
    }

    private final void makeBitmapTransparent(Bitmap bitmap)
    {
        if (bitmap == null)
            return;
        // Paint the background for the thumbnail.
        int aTransparentColor = 65504;
        bitmap.setTransparentColor(aTransparentColor);
        Pen pen = bitmap.createPen();
        pen.setColor((char) 0xffff);
        pen.fillRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Asks the "Email" provider to send the gallery items with the given IDs.
     */
    private final void handleMailMarkedMessages(int[] mailMarkedIDs)
    {
        // Send the email IPC
        IPCMessage message = new IPCMessage();
        message.addItem("action", "send");
        message.addItem("gallery", mailMarkedIDs);
        Registrar.sendMessage("Email", message, null);
    }

    // ------
    // CTOR
    // ------
    /**
     * Default constructor. Constructs the main window.
     */
    public Camera()
    {
        // Assigned first so getInstance works for the rest of construction and for any class that
        // reads strings through it.
        sInstance = this; // keep a reference to ourselves
        mPicker = null;

        // Create our necessary members.
        mSplashScreen =
            getResources().getSplashScreen(-1008, new SplashScreenFactory());
        // renderSplashScreen uses these views without null checks, so the splash resource must
        // contain every one of these IDs.
        mAppNameField = (StaticTextBox) mSplashScreen.getDescendantWithID(ID_APPNAME_FIELD);
        mNumRemainingDeviceGallery =
            (StaticTextBox) mSplashScreen.getDescendantWithID(ID_NUM_REMAINING_INTERNAL_GALLERY);
        mNumRemainingCardGallery =
            (StaticTextBox) mSplashScreen.getDescendantWithID(ID_NUM_REMAINING_CARD_GALLERY);
        mDeviceIcon = mSplashScreen.getDescendantWithID(ID_DEVICE_GALLERY_ICON_IMAGE);
        mCardGalleryIcon = mSplashScreen.getDescendantWithID(ID_CARD_GALLERY_ICON_IMAGE);
        // The splash's plain views are FreespaceBars: the device row's bar shows the gallery, the
        // card row's bar the card.
        if (mDeviceIcon instanceof FreespaceBar)
            ((FreespaceBar) mDeviceIcon).setStorageLocation(kDeviceGalleryStorage);
        if (mCardGalleryIcon instanceof FreespaceBar)
            ((FreespaceBar) mCardGalleryIcon).setStorageLocation(kRemovableMediaStorage);

        // Register ourselves as the IPC provider for "camera".
        Registrar.registerProvider("camera", this, kCmd_HandleDebugCommand);

        // Set up the factory for the photo picker.
        PhotoPicker.setCreator(CameraProFactory.getInstance());

        updateBitmaps();

        // Create the main photo picker.
        if (mPicker == null)
        {
            // The picker is created once. setEvent routes its marked-photos event back to
            // receiveEvent as kCmd_EmailMarkedMessages.
            mPicker = (PhotoManager) CameraProFactory.getInstance().createNewPicker();
            mPicker.setTitle(getString(kStr_PhotoPickerTitle));
            mPicker.setEvent(this, kCmd_EmailMarkedMessages, 0, 0);
            mPicker.setAppMode(2);
        }
    }
}
