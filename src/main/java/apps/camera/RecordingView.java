package apps.camera;

import danger.app.Event;
import danger.app.PhotoGallery;
import danger.app.PhotoRecord;
import danger.app.Timer;
import danger.audio.Sound;
import danger.internal.Date;
import danger.storage.MountPoint;
import danger.system.CameraDevice;
import danger.system.Hardware;
import danger.system.Settings;
import danger.system.SysApp;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Font;
import danger.ui.ImageCodec;
import danger.ui.MemoryCardStatusView;
import danger.ui.Pen;
import danger.ui.Screen;
import danger.ui.ScreenWindow;
import danger.ui.UIException;
import danger.util.DEBUG;
import danger.util.Fixed;
import danger.util.format.StringFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Full-screen view shown after a shot is taken. It shows the scaled preview while a worker thread
 * (run) encodes and saves the photo, either to the mount point or to the device gallery. setParams
 * must be called before each shot, and hide() ends it.
 */
final class RecordingView
    extends ScreenWindow
    implements CameraProCommands,
               CameraProResources,
               Runnable
{
    /*
     ***********************************************************************
     * Constants
     ***********************************************************************
     */
        
    private final static String kPhotoCounterKey = "camera:photo_counter";

    /**
     * Persistent count of saved photos, kept in Settings. savePhoto uses it to trigger the usage
     * stats every 20 saves.
     */
    private final static String kTotalPhotosKey = "camera:total_photos_taken";
    
    /**
     * Fixed temp file names mean one save at a time per card. encodeToJPEG deletes any leftover
     * file with this name before writing.
     */
    private final static String kJPEGTempName = "TEMP0000.JPG";

    private final static String kRAWTempName = "TEMP0000.raw";

    private final static String kJPEGExtension = ".JPG";

    private final static String kRAWExtension = ".raw";

    /*
     ***********************************************************************
     * Static fields
     ***********************************************************************
     */

    private final static int kCmd_PaintBuffer = 9000;

    /**
     * How long, in milliseconds, run() waits before saving, unless the user forces or cancels the
     * save first.
     */
    private final static int kVisibleDuration = 5000;

    /*
     ***********************************************************************
     * Fields
     ***********************************************************************
     */

    // A reference back to the parent/owner capture view
    private CaptureView             mCaptureView;

    /**
     * Created once in the constructor and reused. It is only added as a child when saving to
     * location 1001, and hide() removes it again.
     */
    private MemoryCardStatusView    mMemoryCardStatusView;

    // The camera we're to grab data from.
    private CameraDevice            mCamera;

    // Quality, size, and location to save the captured shot at.
    private int mJPEGQuality;
    /**
     * 1001 together with a non-null mStorageMount saves through the mount point. Any other
     * combination saves to the gallery. A retry flips 1001 and 1000.
     */
    private int mStorageLocation;
    private MountPoint mStorageMount;
    private int mRecordingWidth;
    private int mRecordingHeight;

    // The worker thread, this will clean up and go away when finished.
    private Thread mThread;

    // Preview image.  Smaller view scale
    private Bitmap mPreviewBitmap;

    // Captured image, full resolution that we grabbed
    private Bitmap mRecordedBitmap;

    // The file we save encoded data to before renaming to its final name
    private File            mTempFile;

    // JPEG-encoded data, memory only backing
    private byte[] mJPEGData;
    /**
     * Count of valid bytes at the start of mJPEGData. The buffer can be larger than this.
     */
    private int mEncodedSize;

    // Status info message drawn over the preview.
    private String mInfoText;
        
    // (for canceling, must consider race conditions)
    private volatile boolean mUserCancelled;

    // (for forcing storage without seeing dialog)
    private volatile boolean mUserForcedSave;
    
    // (timer started on the first paint)
    private Timer mTimer;

    // (used to activate the shutter sound on our first paint)
    private boolean mFirstTime;
    
    // Our dialogs notify us if user wants to save the photo to the other location
    private boolean mIsRetryingSave;
    
    /*
     ***********************************************************************
     * Methods
     ***********************************************************************
     */
    
    // /////////////////////////////////////////////////////////////////////////////

    final public void hide()
    {
        // Cleared before hiding. It pairs with setParams, which sets it to true for each shot.
        mCaptureView.setCaptureInProgress(false);
        super.hide();
        try
        {
            // removeChild throws if the view was never added, which happens on any save that did
            // not go to location 1001.
            removeChild(mMemoryCardStatusView);
        }
        catch (UIException ex)
        {
            // Do nothing, probably not added as child
        }
        // Drops the bitmaps and encoded data so the memory is released between shots. paint()
        // falls back to the viewfinder once mThread is null.
        mRecordedBitmap = null;
        mPreviewBitmap = null;
        mTempFile = null;
        mJPEGData = null;
        mThread = null;
        if (mTimer != null)
        {
            mTimer.stop();
            mTimer = null;
        }
    }

    // /////////////////////////////////////////////////////////////////////////////

    final public boolean eventRawKeyDown(int vKey, Event event)
    {
        boolean eventHandled = false;
        switch (vKey)
        {
           case 114:
               eventHandled = true;
               // Sets the flag that run() polls, so the save starts without waiting out
               // kVisibleDuration.
               mUserForcedSave = true;
               break;
        }
        
        if (!eventHandled)
        {
            eventHandled = super.eventRawKeyDown(vKey, event);
        }
        return eventHandled;
    }
    
    final public boolean eventKeyUp(char aChar, Event event)
    {
        switch (aChar)
        {
            // Return and space both force the save at once.
            case '\r':
            case 0x20:
                mUserForcedSave = true;
                return true;
        }
        return super.eventKeyUp(aChar, event);
    }

    // /////////////////////////////////////////////////////////////////////////////

    final public boolean eventWidgetUp(int aWidgetID, Event event)
    {
        switch (aWidgetID)
        {
            case -20:
                // The flags are volatile because the worker thread in run() polls them while the
                // UI thread sets them.
                mUserCancelled = true;
                return true;
            case -3:
            case -2:
                mUserForcedSave = true;
                return true;
        }
        return super.eventWidgetUp(aWidgetID, event);
    }

    // /////////////////////////////////////////////////////////////////////////////

    private final void startEncodingThread() {
        
        // A new thread is started for each attempt, including a retry to the other location.
        mThread = new Thread(this, "CameraRecorder");
        mThread.start();
        // The card status indicator is added only for saves to location 1001.
        if (mStorageLocation == kRemovableMediaStorage)
        {
            addChild(mMemoryCardStatusView);
            mMemoryCardStatusView.setTop(4);
            mMemoryCardStatusView.setRight(Screen.getWidth() - 4);
        }
        invalidate();
    }
    
    public final boolean receiveEvent(Event event)
    {
        boolean eventHandled = false;
        switch (event.type)
        {
            // ///////////////////////////
            // Window sent messages
            // ///////////////////////////
            
            case -26:
                // eventHandled stays false, so the superclass also receives this event.
                startEncodingThread();
                break;
                
            // ///////////////////////////
            // Custom Message traffic
            // ///////////////////////////
            
            // custom message to the view to cause it to repaint
            case kCmd_PaintBuffer:
                eventHandled = true;
                invalidate();
                break;

            // first, the OK option was clicked, this is if the user 
            // was prompted and gave the indication that he wanted to
            // save the photo to the other media type, card or device,
            // which can be one or the other only...
            case FULL_RETRY_EVENT:
                eventHandled = true;
                if (!mIsRetryingSave)
                {
                    // Only one retry is allowed per shot. run() also skips offering a retry once
                    // this is set.
                    mIsRetryingSave = true;
                    // Any location other than 1001 becomes 1001, so the retry always targets the
                    // other destination.
                    if (mStorageLocation == kRemovableMediaStorage)
                    {
                        mStorageLocation = kDeviceGalleryStorage;
                    }
                    else
                    {
                        mStorageLocation = kRemovableMediaStorage;
                    }

                    startEncodingThread();
                }
                break;
                
            // second, the MORE INFO option in the dialog was clicked,
            // a further alert appears in front so we simply handle
            // this here and leave the old one up...
            case MEMORY_CARD_MORE_INFO_EVENT:
                eventHandled = true;
                // The more-info alert applies only when the failed location was 1001. The retry
                // alert stays up, because button 2 does not hide it.
                if (mStorageLocation == kRemovableMediaStorage)
                {
                    AlertWindow alert = Camera.getInstance().getAlert(ID_MEMORY_CARD_FULL_MORE_INFO_ALERT, this);
                    alert.show();
                }
                break;

            // third, the user did not ask to save later, so mark the alert
            // as handled and hide our alert, release our timer, etc...
            case FULL_RETRY_CANCEL_EVENT:
                eventHandled = true;
                hide();
                break;
        }
        
        if (!eventHandled)
        {
            eventHandled = super.receiveEvent(event);
        }
        return eventHandled;
    }

    // /////////////////////////////////////////////////////////////////////////////

    public final void paint(Pen pen)
    {
        // Clear to black no matter what
        pen.setColor(0);
        pen.fillRect(getBounds());

        // If we have a preview, paint it
        if (mPreviewBitmap != null && mThread != null)
        {
            // The preview is drawn only after the encoding thread has started and
            // captureFromCamera produced a bitmap. Until then the viewfinder is drawn.
            pen.drawBitmap(0, 0, mPreviewBitmap);

            // If we have info text to show to the user, show it...
            if (mInfoText != null)
            {
                Font font = Font.findBoldOutlineSystemFont();
                int tw = font.getWidth(mInfoText);
                // Centers the text horizontally. For example, a 240-wide view with 100-wide text
                // gives tx = 70. The backing box extends 5 pixels past the text on each side.
                int tx = (getWidth() - tw) / 2;
                int ty = getHeight() - font.getDescent() - 10;

                pen.setFont(font);
                pen.setColorAlpha(0x88FFFFFF); // translucent white
                pen.fillRoundRect(tx - 5, ty - font.getAscent() - 5, tx + tw + 5,
                                  ty + 9, 3, 3);
                pen.setColor(0);
                pen.setTextOutlineColor(0xFFFFFF);
                pen.drawText(tx, ty, mInfoText);
            }
        }
        else
        {
            // Show our floating viewfinder stuff...
            pen.setColor(0xFFFFFF);

            // Crosshair lines run from the edges to an 80x52 box centered on the view.
            int cx = getWidth() / 2;
            int cy = getHeight() / 2;
            pen.drawLine(0, cy, cx - 40, cy);
            pen.drawLine(cx + 40, cy, getWidth(), cy);
            pen.drawLine(cx, 0, cx, cy - 26);
            pen.drawLine(cx, cy + 26, cx, getHeight());
            pen.drawRect(cx - 40, cy - 26, cx + 40, cy + 26);
        }
        paintChildren(pen);
        if (mFirstTime)
        {
            // The shutter sound plays once per shot, because setParams sets mFirstTime back to
            // true.
            mFirstTime = false;
            Sound.play(53, 4);
            if (mTimer == null)
            {
                // The null check keeps repeated first paints from creating a second timer. hide()
                // stops and clears it.
                mTimer = new Timer(300, false, this);
                mTimer.start();
            }
        }
    }
    
    // /////////////////////////////////////////////////////////////////////////////
    
    public final void setParams(CameraDevice camera,
                                int width,
                                int height,
                                int imageQuality,
                                int location,
                                MountPoint destination)
    {
        // Resets all per-shot state. The field values left over from the previous shot must not
        // leak into this one.
        mCamera = camera;
        mRecordingWidth = width;
        mRecordingHeight = height;
        mJPEGQuality = imageQuality;
        mStorageLocation = location;
        mStorageMount = destination;
        mInfoText = null;
        mUserCancelled = false;
        mUserForcedSave = false;
        mRecordedBitmap = null;
        mPreviewBitmap = null;
        mJPEGData = null;
        // Paired with hide(), which clears this flag again.
        mCaptureView.setCaptureInProgress(true);
        mThread = null;
        mTimer = null;
        mFirstTime = true;
        mIsRetryingSave = false;
    }

    // /////////////////////////////////////////////////////////////////////////////
    
    private final boolean isVolumeFullException(Exception e)
    {
        boolean errVolumeFull = false;

        if (e instanceof IOException)
        {
            String msg = e.getMessage();
            
            // A case-insensitive match on the exception message is the only test. A null message,
            // or any other text, counts as not full. saveToGallery throws "Volume full" so that
            // gallery failures match here.
            errVolumeFull = (msg != null && (msg.equalsIgnoreCase("Volume full") || msg.equalsIgnoreCase("Directory full")));
        }
        
        return errVolumeFull;
    }

    // /////////////////////////////////////////////////////////////////////////////

    public final void run()
    {
        // When set, the finally block keeps the bitmaps and encoded state for the retry instead of
        // calling hide().
        boolean retrySaveSoDontHide = false;
        
        try
        {
            // A retry saves right away, otherwise show the saving message
            // and give the user a moment to cancel or force the save
            if (mIsRetryingSave)
            {
                // A retry comes from the user accepting the alert, so it saves at once and ignores
                // any earlier cancel.
                mUserForcedSave = true;
                mUserCancelled = false;
            }
            else
            {
                setInfo(Camera.getInstance().getString(kStr_PressBackToSaveCancelToDiscard));

                // Wait for quick auto-save, or manual override
                mUserCancelled = false;
                mUserForcedSave = false;
                // The loop polls every 125 ms, so the full 5000 ms wait is about 40 iterations. A
                // force or cancel is noticed within one poll.
                int ts = Hardware.getSystemTime();
                int remaining = kVisibleDuration - (Hardware.getSystemTime() - ts);
                while (remaining > 0 && !mUserCancelled && !mUserForcedSave)
                {
                    Thread.sleep(125L);
                    remaining = kVisibleDuration - (Hardware.getSystemTime() - ts);
                }
            }

            // If they let the timer elapse, or if they clicked the OK button,
            // the wait is interrupted with a forced save...
            
            if (!mUserCancelled)
            {
                // Skipped when cancelled. The finally block still hides the view and deletes any
                // temp file.
                savePhoto();
            }
        }
        catch (UnsupportedEncodingException e)
        {
            // Show the SD card error if the file was to be saved to the SD card,
            // otherwise show the out of memory alert
            
            if (mStorageLocation == kRemovableMediaStorage)
            {
                // UnsupportedEncodingException is an IOException. Its catch comes first, so encode
                // failures get these alerts instead of the volume-full handling below.
                showGenericSDCardErrorAlert();
            }
            else
            {
                // If we're trying to encode to the device gallery and got
                // a potential out of memory exception, let's just tell the
                // user we're out of memory.
                showGenericOutOfMemoryAlert();
            }
        }
        catch (IOException e)
        {
            // IOException from writing to the memory card?  Watch for
            // errors indicating that the storage is full, but don't offer
            // a retry if this is the second time a save was attempted...

            if (!mIsRetryingSave && isVolumeFullException(e))
            {
                // Gallery is full; can the memory card take the photo?
                if (mStorageLocation == kDeviceGalleryStorage)
                {
                    // The card can only be offered when a mount point exists.
                    if (mStorageMount != null &&
                        !CameraUtils.isLocationConsideredFull(kRemovableMediaStorage, mStorageMount))
                    {
                        retrySaveSoDontHide = true;
                    }
                }
                else if (mStorageLocation == kRemovableMediaStorage)
                {
                    // Memory card is full; can the gallery take the photo?
                    if (!CameraUtils.isLocationConsideredFull(kDeviceGalleryStorage, null))
                    {
                        retrySaveSoDontHide = true;
                    }
                }
            }
                            
            // Without a retry, the user is told which storage is full or that a general write
            // error occurred.
            if (!retrySaveSoDontHide)
            {
                // IOException from writing to mem card or gallery means our storage
                // either wasn't mounted or was full while we were trying to write to it.
                if (isVolumeFullException(e))
                {
                    // Stays false when there is no mount point, so only the gallery's state
                    // decides between the alerts.
                    boolean sdCardIsFull = false;
                    
                    // Null is ok, indicates the card isn't mounted
                    if (mStorageMount != null)
                    {
                        sdCardIsFull = CameraUtils.isLocationConsideredFull(kRemovableMediaStorage, mStorageMount);
                    }
                    
                    boolean deviceGalleryIsFull = CameraUtils.isLocationConsideredFull(kDeviceGalleryStorage, null);

                    // Alert 318 is shown only when both locations are full.
                    if (sdCardIsFull && deviceGalleryIsFull)
                    {
                        // They're both full, user needs to clean them up
                        AlertWindow alert = Camera.getInstance().getAlert(ID_BOTH_MEMORY_CARD_AND_DEVICE_GALLERY_FULL_ALERT, this);
                        alert.show();
                    }
                    else
                    {
                        // Only the SD card is full, or only device gallery is full,
                        // or neither is full but there was still a volume full exception
                        int alertID;

                        // Show a specific alert when the gallery is over its
                        // maximum size
                        if(PhotoGallery.instance().getCurrentSize() > PhotoGallery.getMaximumSize())
                        {
                            // Chosen when the gallery's current size exceeds its maximum, even
                            // though the size check above did not find both locations full.
                            alertID = ID_ONLY_DEVICE_GALLERY_AVAILABLE_AND_PHOTO_LIMIT_EXCEEDED_ALERT;
                        }
                        else
                        {   
                            alertID = ID_ONLY_DEVICE_GALLERY_AVAILABLE_AND_PHOTO_LIMIT_REACHED_ALERT;
                        }
                        AlertWindow alert = Camera.getInstance().getAlert(alertID, this);
                        alert.show();
                    }
                }
                else
                {
                    // Not a volume full related exception, a more generic IO
                    // exception occurred and we should clue the user in...
                    showGenericSDCardErrorAlert();
                }
            }
        }
        catch (OutOfMemoryError e)
        {
            showGenericOutOfMemoryAlert();
        }
        catch (Exception e)
        {
            showGenericErrorAlert();
        }
        finally
        {
            // If we need to force a retry save to the other storage media,
            // show that alert asking the user for input.  We should keep our
            // state around if this is the case...
            
            if (retrySaveSoDontHide)
            {
                // The retry alert's buttons come back through receiveEvent. The state is kept so
                // that accepting starts a new thread with the same bitmaps.
                showRetrySaveAlert();
            }
            else
            {
                hide();
            }

            // temp file delete always...
            if (mTempFile != null)
            {
                // After a successful rename the temp path no longer exists, so this delete only
                // affects failed or cancelled saves.
                if (mTempFile.exists()) mTempFile.delete();
                mTempFile = null;
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////////

    public final void captureFromCamera()
    {
        // Without a camera nothing is captured, and encodeToJPEG later throws because
        // mRecordedBitmap is null.
        if (mCamera == null)
        {
            return;
        }
        
        // With the old method, encodeToJPEG captures JPEG data directly, so no bitmap is grabbed
        // here.
        if (Camera.USE_OLD_CAPTURE)
        {
            return;
        }

        try
        {
            // A null buffer is turned into OutOfMemoryError so it takes the same out-of-memory
            // alert path as a failed allocation.
            Bitmap recordingBuffer = mCaptureView.getReusableCameraBitmap();
            if (recordingBuffer == null)
            {
                // Avoid a crash in the next statement just in case
                throw new OutOfMemoryError();
            }

            // Grab the main shot
            mCamera.capture(recordingBuffer);
            
            // If the capture bitmap we've been provided is not the requested
            // dimensions, then rescale it to match...
            if (recordingBuffer.getWidth() != mRecordingWidth || recordingBuffer.getHeight() != mRecordingHeight)
            {
                DEBUG.p("Capture and Recording resolution is not the same, scaling capture bitmap to recording resolution...");
                
                mRecordedBitmap = new Bitmap(mRecordingWidth, mRecordingHeight);                
                mRecordedBitmap.copyScaled(recordingBuffer);
            }
            else
            {
                // mRecordedBitmap then holds the same object that came from the capture view, not
                // a copy.
                mRecordedBitmap = recordingBuffer;
            }
            
            // Create the scaled preview bitmap
            if (mRecordedBitmap != null)
            {
                Fixed.divide(Fixed
                    .fromInt(mRecordedBitmap.getHeight()), Fixed
                    .fromInt(mRecordedBitmap.getWidth()));
                int pw = getWidth();
                // Integer height that keeps the capture's aspect ratio. For example, a 240-wide
                // view and a 1600x1200 capture give ph = 240 * 1200 / 1600 = 180.
                int ph = (pw * mRecordedBitmap.getHeight()) / mRecordedBitmap.getWidth();

                // Make buffer scaled to how it should look on-screen
                // to save cycles painting and scaling on-the-fly
                mPreviewBitmap = new Bitmap(pw, ph);
                mPreviewBitmap.copyScaled(mRecordedBitmap);
            }
        }
        catch (OutOfMemoryError e)
        {
            // mRecordedBitmap may be left null here. encodeToJPEG then throws
            // NullPointerException, and run() shows the generic error alert.
            DEBUG.p("*** OUT OF MEMORY CAPTURING PHOTO ***");
            DEBUG.p("RecordingView.captureFromCamera() caught OutOfMemoryError: " + e.toString());
            e.printStackTrace();
            
            showGenericOutOfMemoryAlert();
        }
        catch (Exception e)
        {
            // Other failures are only logged. The save still proceeds and fails in encodeToJPEG if
            // no bitmap was recorded.
            DEBUG.p("RecordingView.captureFromCamera() caught exception: " + e.toString());
            e.printStackTrace();
        }
    }

    // /////////////////////////////////////////////////////////////////////////////

    private final void encodeToJPEG() throws Exception, IOException, UnsupportedEncodingException, OutOfMemoryError
    {
        // Bail early without a proper bitmap
        if (!Camera.USE_OLD_CAPTURE && mRecordedBitmap == null)
        {
            // Reaches run()'s catch of Exception, which shows the generic error alert.
            throw new NullPointerException();
        }

        boolean goodData = false;
        mTempFile = null;
        FileOutputStream fileStream = null;
        try
        {
            // Thumbnail embedded in the encoded JPEG
            Bitmap thumbBitmap = null;

            if (!Camera.USE_OLD_CAPTURE)
            {
                // Fixed 160x120 thumbnail, scaled from the full capture.
                thumbBitmap = new Bitmap(160, 120);
                thumbBitmap.copyScaled(mRecordedBitmap);
            }

            // This condition must match the one in savePhoto, so the data ends up where the save
            // step looks: a temp file for the mount point, or mJPEGData for the gallery.
            if (mStorageLocation == kRemovableMediaStorage && mStorageMount != null)
            {
                // The temp file lives in the card's trash directory
                String tempLoc = CameraUtils.getBasePathForTrash(mStorageMount);
                String tempPath = tempLoc + "/" + (Camera.SAVE_AS_RAW ? kRAWTempName : kJPEGTempName);
                mTempFile = new File(tempPath);
                // Removes a temp file left by an earlier failed save, since the name is always the
                // same.
                if (mTempFile.exists()) mTempFile.delete();

                // Create the fileoutputstream
                fileStream = new FileOutputStream(mTempFile);

                // At this point we're writing to the memory card, if saving raw, write
                // the bitmap data without its header, otherwise encode
                // JPEG data and write that instead.

                if (Camera.SAVE_AS_RAW)
                {
                    // write the raw pixel data, skipping the 30 byte header
                    byte[] pixels = null;
                    int tmpSize = Bitmap.getFlattenedSize(mRecordedBitmap);
                    // The first 30 bytes of the flattened bitmap are a header and are not written.
                    // For example, a size of 100030 writes 100000 bytes. A size of 30 or less
                    // writes nothing and leaves goodData false.
                    if (tmpSize > 30)
                    {
                        pixels = new byte[tmpSize];
                        Bitmap.flatten(mRecordedBitmap, pixels, 0);
                        fileStream.write(pixels, 30,
                                         pixels.length - 30);
                        goodData = true;
                        DEBUG.p("Wrote RAW to SD, data was: " + mTempFile.length() + " bytes.");
                    }
                }
                else if (Camera.USE_OLD_CAPTURE)
                {
                    DEBUG.p("Using old capture method (saving to SD card)");
                    
                    byte[] jpegBuffer = mCamera.capture();
                    if (jpegBuffer != null)
                    {
                        int fileSizeInBytes = jpegBuffer.length;
                        fileStream.write(jpegBuffer, 0, jpegBuffer.length);
                        goodData = true;
                        DEBUG.p("Wrote data from old capture() to SD, data was: " + mTempFile.length() + " bytes.");
                    }
                }
                else
                {
                    DEBUG.p("ImageCodec.encodeJPEG to file: " + mTempFile.getAbsolutePath());

                    String photoComment = CameraUtils.getDefaultPhotoComment();

                    ImageCodec.encodeJPEG(mRecordedBitmap, thumbBitmap, photoComment,
                                          fileStream, mJPEGQuality);
                    // The stream encode returns no size that is checked, so success is judged by a
                    // non-empty temp file.
                    goodData = (mTempFile.exists() && mTempFile.length() > 0);
                        
                    if (!goodData)
                    {
                        // Couldn't encode
                        DEBUG.p("ImageCodec.encodeJPEG failure");
                        throw new UnsupportedEncodingException("ImageCodec.encodeJPEG failure");
                    }
                    
                    DEBUG.p("Encoded to SD at quality: " + mJPEGQuality +
                            ", jpeg data was: " + mTempFile.length() + " bytes.");
                }
            }
            else
            {
                if (Camera.USE_OLD_CAPTURE)
                {
                    DEBUG.p("Using old capture method (saving to device album)");

                    mJPEGData = mCamera.capture();
                    mEncodedSize = (mJPEGData != null ? mJPEGData.length : 0);
                }
                else
                {
                    // Grow the encoding buffer by 256K until the encoder succeeds
                    int growthSize = 0;
                    // The first attempt uses half a byte per pixel. For example, 1600x1200 gives
                    // 960000 bytes, and after one failed encode the next buffer is 1222144 bytes.
                    growthSize = (mRecordedBitmap.getWidth() * mRecordedBitmap.getHeight()) / 2;
                    mEncodedSize = 0;
                    do
                    {
                        mJPEGData = new byte[growthSize];

                        String photoComment = CameraUtils.getDefaultPhotoComment();

                        mEncodedSize = ImageCodec.encodeJPEG(mRecordedBitmap, thumbBitmap, photoComment,
                                                             mJPEGData, mJPEGQuality);

                        if (mEncodedSize == 0)
                        {
                            mJPEGData = null;
                            // A zero size means the encoder did not fit, so the buffer is dropped
                            // and a larger one is allocated.
                            growthSize += (256 * 1024);
                        }
                    } while(mEncodedSize == 0);
                }
                
                // Catches the old capture returning null, which leaves mEncodedSize at 0.
                goodData = (mJPEGData != null && mEncodedSize > 0);
                
                if (!goodData)
                {
                    // Couldn't encode
                    DEBUG.p("ImageCodec.encodeJPEG failure");
                    throw new UnsupportedEncodingException("ImageCodec.encodeJPEG failure");
                }

                DEBUG.p("Encoded at quality: " + mJPEGQuality +
                        ", jpeg data was: " + mEncodedSize + " bytes.");
            }
        }
        finally
        {
            // Exceptions from the encoding above still propagate to savePhoto
            try
            {
                if (fileStream != null)
                {
                    // The stream is closed here, so saveToMountPoint can rename a fully written
                    // file.
                    fileStream.close();
                    fileStream = null;
                }

                // Cleanup from failure conditions
                if (!goodData && mTempFile != null)
                {
                    // On failure the temp file is removed and mTempFile is cleared. An exception
                    // thrown inside this cleanup is swallowed, so the original one still
                    // propagates.
                    if (mTempFile.exists()) mTempFile.delete();
                    mTempFile = null;
                }
            }
            catch (Exception e)
            {
                
            }
        }
    }
    
    // /////////////////////////////////////////////////////////////////////////////

    /**
     * Throws Exceptions to the caller to deal with.  They could be 'normal'
     * things like the user ran out of space on the SD card, or thrown when
     * there was a failure at the API level.
     * 
     * @throws Exception
     * @throws IOException
     * @throws UnsupportedEncodingException
     */
    private final void savePhoto()
        throws Exception, IOException, UnsupportedEncodingException
    {
        // The PhotoRecord that will get allocated below...
        PhotoRecord newPhoto = null;

        // This will be the name the user sees if its saved to the internal
        // gallery and the final filename if it is saved to the memory card....
        String savingFormat = Camera.getInstance().getString(kStr_SavingPhotoToLocation);
        // Chooses the destination wording shown in the info text from the storage location.
        String savingToStr = Camera.getInstance().getString((mStorageLocation == kDeviceGalleryStorage) ? kStr_DeviceGallery : kStr_SDCardGallery);
        String savingText = StringFormat.withFormat(savingFormat, savingToStr);
        // The name is taken before encoding, from the counter's current value. The counter only
        // advances after a successful save.
        String photoFileName = createName();

        setInfo(savingText);

        // We're about to save a photo, so this should be a good time
        // to create the directories for the storage...
        if (mStorageLocation == kRemovableMediaStorage && mStorageMount != null)
        {
            // Must run before encodeToJPEG, which writes its temp file into the card's trash
            // directory.
            CameraUtils.initializeDirectoriesForMountPoint(mStorageMount);
        }

        // Encode the JPEG data into a byte array or temp file, the temp
        // file will be left for the saveToMountPoint or saveToGallery
        // method to attempt to rename and cleanup as appropriate
        encodeToJPEG();

        // Save the encoded data, when the record is successfully allocated
        // in either case, be sure to send a message to the capture view to
        // queue it to be added to the footer capture filmstrip.
        if (mStorageLocation == kRemovableMediaStorage && mStorageMount != null)
        {
            // saveToMountPoint returns null for RAW saves, so RAW saves advance neither counter
            // nor the usage stats.
            newPhoto = saveToMountPoint(photoFileName, mStorageMount);
        }
        else
        {
            newPhoto = saveToGallery(photoFileName);
        }

        // Now that this photo was saved successfully, increment this count
        // so that the next photo can be named and saved in an unique way:
        if (newPhoto != null)
        {
            // The counter only advances when a record was created, so failed saves reuse the same
            // number.
            setPhotoCounter(getPhotoCounter() + 1);

            // Every 20 captures, send the camera usage stats.
            int totalSaves = Settings.getIntValue(kTotalPhotosKey, 0) + 1;
            Settings.setIntValue(kTotalPhotosKey, totalSaves);
            // Fires on totals of 20, 40, 60, and so on.
            if (totalSaves % 20 == 0)
            {
                SysApp.sendCameraUsageStats();
            }
            
            // If we aren't saving RAW, go ahead and queue the photo as ready
            // for processing on the 'CaptureView' footer filmstrip...
            if (!Camera.SAVE_AS_RAW)
            {
                // RAW saves never reach this line, because newPhoto is null for them.
                mCaptureView.addPhotoToCaptureQueue(newPhoto);
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////////

    private final PhotoRecord saveToGallery(String photoFileName)
        throws IOException
    {
        PhotoRecord record = null;
        
        if (Camera.SAVE_AS_RAW)
        {
            // RAW data never goes to the gallery. Returning null means savePhoto records no save.
            DEBUG.p("RecordingView.saveToGallery(): Unable to save RAW data into internal device gallery.");
        }
        else
        {
            if (mJPEGData == null)
            {
                DEBUG.p("RecordingView.saveToGallery(): Failed to save photo because JPEG data was null!");
            }
            else
            {
                // Create a record from the encoded data in memory
                record = new PhotoRecord(mJPEGData, mEncodedSize, 2,
                                         mRecordingWidth, mRecordingHeight);
                
                // Go ahead and rename this to what we're expected to save it as
                record.renamePhoto(photoFileName);
                    
                // While this data is referenced by the new photo record, let go of it
                mJPEGData = null;
                    
                // Add it to the PhotoGallery for browsing...
                boolean updatedOkay = PhotoGallery.instance().addRecord(record, true);
                
                // IOException specifically because that is the closest match
                // for being an error writing while storage is full
                if (!updatedOkay) 
                {
                    DEBUG.p("PhotoGallery.addRecord() failure (probably full)");
                    record = null;
                    // The message is the one isVolumeFullException matches, so a gallery failure
                    // can offer a retry to the card.
                    throw new IOException("Volume full");
                }
            }
        }
        return record;
    }

    private final PhotoRecord saveToMountPoint(String photoFileName, MountPoint mountPoint)
        throws IOException
    {
        PhotoRecord record = null;
        
        // Buffer to hold the absolute path for photos we're saving
        StringBuffer destinationPath = new StringBuffer();
        
        // Files we'll use when writing this guy
        File destinationFile;

        if (mountPoint == null)
        {
            DEBUG.p("RecordingView.saveToMountPoint(): 'null' mount point was passed in.");
            // Returning null leaves the counter and stats unchanged. The temp file is deleted by
            // run()'s finally block.
            return null;
        }
        
        // If saving to the card, we expect mTempFile to be NON NULL here!
        if (mTempFile == null)
        {
            DEBUG.p("RecordingView.saveToMountPoint(): 'null' temp file");
        }
        
        // Create full destination path...
        {
            Date currentDate = new Date();
            destinationPath.append(CameraUtils.getPathForNewPhotos(mountPoint));
            destinationPath.append('/');
            // The destination is the photo directory of the mount point plus the generated name.
            destinationFile = new File(destinationPath.toString()+photoFileName);
            
            // Handle name conflicts by advancing the counter
            while (destinationFile.exists())
            {
                // Each conflict advances the persistent counter and rebuilds the name. For
                // example, if 00007 exists, 00008 is tried next.
                setPhotoCounter(getPhotoCounter() + 1);
                photoFileName = createName();
                destinationFile = new File(destinationPath.toString()+photoFileName);
            }
                
            DEBUG.p("OUTPUT FILE: " + destinationFile.getAbsolutePath());
        }
        
        // Move the temp file to its final name.
        if (!mTempFile.renameTo(destinationFile))
        {
            throw new IOException("Photo could not be written to the memory card");
        }
        
        if (!Camera.SAVE_AS_RAW)
        {
            // Only JPEG saves produce a record, and that record is what goes to the capture queue.
            record = new PhotoRecord(destinationFile.getAbsolutePath());
            NodeMonitor.notify(kNodeCreated, 0, destinationFile.getAbsolutePath());
        }
        return record;
    }

    // /////////////////////////////////////////////////////////////////////////////

    private final void showRetrySaveAlert()
    {
        String alertTitle = null;
        String alertMessage = null;
        boolean showSDCardInfo = false;
        
        // Clear the 'saving to' info since the alert is about the save
        // failure that the user needs to take action on...
        setInfo(null);
        
        // Pick the copy depending on whether the failed location is
        // considered full
        if (mStorageLocation == kRemovableMediaStorage)
        {
            // Only failures on location 1001 show the more-info button.
            showSDCardInfo = true;
            if (mStorageMount != null &&
                CameraUtils.isLocationConsideredFull(kRemovableMediaStorage, mStorageMount))
            {
                // SD card is considered full
                alertTitle   = Camera.getInstance().getString(kStr_MemoryCardFullTitle);
                alertMessage = Camera.getInstance().getString(kStr_MemoryCardFullPrefix);
            }
            else
            {
                alertTitle   = Camera.getInstance().getString(kStr_MemoryCardAlmostFullTitle);
                alertMessage = Camera.getInstance().getString(kStr_MemoryCardAlmostFullPrefix);
            }
            alertMessage = alertMessage + ' ' + Camera.getInstance().getString(kStr_MemoryCardFullSuffix);
        }
        else
        {
            showSDCardInfo = false;
            if (CameraUtils.isLocationConsideredFull(kDeviceGalleryStorage, null))
            {
                // Gallery is considered full
                alertTitle   = Camera.getInstance().getString(kStr_DeviceFullTitle);
                alertMessage = Camera.getInstance().getString(kStr_DeviceFullPrefix);
            }
            else
            {
                // Memory is low
                alertTitle   = Camera.getInstance().getString(kStr_DeviceAlmostFullTitle);
                alertMessage = Camera.getInstance().getString(kStr_DeviceAlmostFullPrefix);
            }
            alertMessage = alertMessage + ' ' + Camera.getInstance().getString(kStr_DeviceFullSuffix);
        }
        
        // Construct the alert window used to offer saving the photo
        // to the other location.
        AlertWindow alert = Camera.getInstance().getAlert(ID_FULL_RETRY_ALERT, this);
        alert.setTitle(alertTitle);
        alert.setMessage(alertMessage);
        
        // The more info button keeps the alert up; it is only shown
        // when the card was the failed location
        alert.setHideOnButtonWithID(2, false);
        // Button 2 leads to the card-specific alert, so it is hidden for gallery failures.
        if (!showSDCardInfo)
        {
            Button b = (Button) alert.getDescendantWithID(2);
            b.setVisible(false);
        }
        alert.show();
    }

    // /////////////////////////////////////////////////////////////////////////////

    private final void showGenericOutOfMemoryAlert()
    {
        String title   = Camera.getInstance().getString(kStr_OutOfMemoryAlertTitle);
        String message = Camera.getInstance().getString(kStr_OutOfMemoryAlertMessage);
        CameraAlertWindow alert = new CameraAlertWindow(title, message);
        alert.show();
    }

    // /////////////////////////////////////////////////////////////////////////////

    private final void showGenericSDCardErrorAlert()
    {
        String title   = Camera.getInstance().getString(kStr_SDCardGenericErrorAlertTitle);
        String message = Camera.getInstance().getString(kStr_SDCardGenericErrorAlertMessage);
        CameraAlertWindow alert = new CameraAlertWindow(title, message);
        alert.show();
    }

    // /////////////////////////////////////////////////////////////////////////////

    private final void showGenericErrorAlert()
    {
        String title   = Camera.getInstance().getString(kStr_GenericAlertTitle);
        String message = Camera.getInstance().getString(kStr_GenericAlertMessage);
        CameraAlertWindow alert = new CameraAlertWindow(title, message);
        alert.show();
    }

    // /////////////////////////////////////////////////////////////////////////////
    
    private final void setInfo(String message)
    {
        // Called from the worker thread. The text is stored first and the repaint is posted to the
        // window, so paint() runs on the event queue.
        mInfoText = message;

        // Cause a repaint from within the event queue
        sendEventToWindow(new Event(this, kCmd_PaintBuffer, 0, 0, null));
    }

    // /////////////////////////////////////////////////////////////////////////////

    private final int getPhotoCounter()
    {
        // Defaults to 1, so the first photo's number is 00001.
        return Settings.getIntValue(kPhotoCounterKey, 1);
    }

    // /////////////////////////////////////////////////////////////////////////////

    private final void setPhotoCounter(int newValue)
    {
        Settings.setIntValue(kPhotoCounterKey, newValue);
    }

    // /////////////////////////////////////////////////////////////////////////////

    private final String createName()
    {
        // The number is zero-padded to at least five digits. For example, 42 becomes 00042. Values
        // of 100000 and above are not padded or cut.
        String name    = Integer.toString(getPhotoCounter());

        while (name.length() < 5)
        {
            name = "0" + name;
        }
        // Result is string 35 + padded number + extension, for example prefix00042.JPG.
        name = Camera.getInstance().getString(35) + name;
        name = (name + (Camera.SAVE_AS_RAW ? kRAWExtension : kJPEGExtension));
        
        return name;
    }
    
    // /////////////////////////////////////////////////////////////////////////////

    public RecordingView(CaptureView parentCaptureView)
    {
        super("RecordingView");
        mCaptureView = parentCaptureView;
        // Alternate icons are set once here. The view is reused for every shot.
        mMemoryCardStatusView = new MemoryCardStatusView();
        mMemoryCardStatusView.setUseAlternateIcons(true);
    }
}
