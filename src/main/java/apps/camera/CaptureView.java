/*
 * Shows a live camera preview, takes photos and reports the state of storage and lighting on top
 * of the preview. show() picks a preview size, starts a background thread and loads the saved
 * settings. The thread fills two preview bitmaps in turn and posts a paint event to the window;
 * paintBuffer then scales that frame into the displayed bitmap, draws text over it and clears the
 * pending flag so the thread can post again. capturePhoto checks memory and free space, then hands
 * the work to a RecordingView, and the capture-in-progress flag pauses the preview until it is
 * cleared. Settings are saved through Prefs and sent to the camera as text commands.
 */
package apps.camera;

import danger.app.Event;
import danger.app.IPCRegistryRecord;
import danger.app.PhotoGallery;
import danger.app.PhotoRecord;
import danger.app.PhotoRecordIPCPayload;
import danger.app.Registrar;
import danger.audio.Meta;
import danger.internal.Date;
import danger.lock.SystemLockManager;
import danger.storage.MountPoint;
import danger.system.CameraDevice;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.HardwareCapabilities;
import danger.system.SysApp;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.util.DEBUG;
import danger.util.Fixed;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

import java.util.Random;
import java.util.Vector;

// main capture view

final class CaptureView extends PhotoBaseView implements Runnable
{
	// STATIC OBJECTS ///////////////////////////////////////

	private static final Bitmap kCaptureButtonBackground = Camera.getInstance().getBitmap(ID_CAPTURE_BUTTON_BACKGROUND);

	/**
	 * Icons for the device and memory-card storage targets, each in a selected and a deselected
	 * form.
	 */
	private static final Bitmap kCaptureToDeviceSelected = Camera.getInstance().getBitmap(ID_CAPTURE_TO_DEVICE_ICON);
	private static final Bitmap kCaptureToDeviceDeselected = Camera.getInstance().getBitmap(ID_CAPTURE_TO_DEVICE_DESELECTED);
	private static final Bitmap kCaptureToSDCardSelected = Camera.getInstance().getBitmap(ID_CAPTURE_TO_SDCARD_ICON);
	private static final Bitmap kCaptureToSDCardDeselected = Camera.getInstance().getBitmap(ID_CAPTURE_TO_SD_CARD_DESELECTED);

	/**
	 * Drawn in the upper-left overlay in place of a photo count when the current destination is
	 * considered full.
	 */
	private static final String kFullString = Camera.getInstance().getString(kStr_Full);

	/**
	 * Captions that paint() draws above the button area for whichever of the four buttons has
	 * focus.
	 */
	private static final String kCapturePhoto = Camera.getInstance().getString(kStr_CapturePhoto);
	private static final String kSendLastPhoto = Camera.getInstance().getString(kStr_SendLastPhoto);
	private static final String kFlashExposure = Camera.getInstance().getString(kStr_FlashExposure);
	private static final String kBrowseAlbums= Camera.getInstance().getString(kStr_BrowserAlbums);

	// Private const compile time stuff
	private static final int kCmd_PaintBuffer		= 9000;
	/**
	 * show() starts the preview at this size. setLowLightEnabled switches to the high size only
	 * when low light is on and the recording size is the large one.
	 */
	private static final int kDefaultPreviewWidth	= 640;
	private static final int kDefaultPreviewHeight	= 480;
	private static final int kHighPreviewWidth	= 1280;
	private static final int kHighPreviewHeight	= 1024;

	// PRIVATE FIELDS ///////////////////////////////////////
	
	// photo fields
	
	private int mPreviewFrameWidth;		// camera is currently set for this preview resolution
	private int mPreviewFrameHeight;
	/**
	 * As wide as the view, with its height set to keep the preview's aspect ratio. paintBuffer
	 * draws into it and paint() blits it at the top-left.
	 */
	private Bitmap mScaledBitmap;		// this one is displayed to the user	
	
	private int mRecordingWidth;		// photo is recorded at this size
	private int mRecordingHeight;
	
	/**
	 * Sized to the large resolution for large recordings and to the medium resolution otherwise.
	 * While it is null, capturePhoto refuses to capture.
	 */
	private Bitmap mReusableCameraBitmap;

	/**
	 * Holds kDeviceGalleryStorage or kRemovableMediaStorage, as set by setStorageLocation.
	 * Free-space checks, the remaining-photos overlay and the recorder all read it.
	 */
	private int mStorageLocation;
	/**
	 * Stays 0 when there is no card or when querying the card fails.
	 */
	private long mSDCardFreeSpace;

	private int mLightLevel;			// used for quality/lighting feedback to the user
	/**
	 * The capture thread polls this value and the two beside it from the camera. They are shown
	 * only while extra info is on.
	 */
	private int mExposureLevel;
	private int mGainLevel;				// used for quality/lighting feedback to the user
	private int mFrequency;				// for anti-flicker signaling

	// screen fields

	private CapturePhotoButton mCaptureButton;
	private CaptureQueueButton mQueueButton;
	private Button mLightingButton;
	private Button mBackButton;

	/**
	 * Toggled by key 50 with modifier bit 2. When set, paintBuffer also draws the date, the time
	 * and the lighting values.
	 */
	private boolean mShowExtraInfo;
	
	// timing fields
	
	private Thread mThread = null;
	/**
	 * Loop condition for run(). stopCaptureThread clears it before joining, so the thread exits
	 * after its current iteration.
	 */
	private boolean mKeepDrawing;
	/**
	 * Guarded by the mFrames lock. run() sets it when it posts a paint event and paintBuffer
	 * clears it, so at most one paint event is queued at a time.
	 */
	private boolean mPaintPending;

	/**
	 * While true, run() sleeps instead of previewing and capturePhoto rejects a second capture
	 * with an error sound.
	 */
	private boolean mCaptureInProgress;

	// device fields
	
	private CameraDevice		mCamera;
	
	// data fields
	private Bitmap mFrames[];
	/**
	 * Holds at most one photo, because addPhotoToCaptureQueue empties it before adding.
	 */
	private Vector mCaptureQueue;

	private RecordingView mRecorder;

	private PhotoGallery mPhotoGallery;
	private PhotoRecord mPhotoRecord;

	/**
	 * Set when the last raw key up was key 114. While it is set, the next CMD_CAPTURE_PHOTO is
	 * ignored and the flag is cleared, so the capture triggered by the raw key down is not
	 * repeated by the command.
	 */
	private boolean mDebounceRightShoulderUp;
	/**
	 * When false, the capture thread keeps running but only sleeps.
	 */
	private boolean mCaptureViewVisible;

	// LOCAL METHODS //////////////////////////////////////
	
	public final void onDecoded()
	{
		// Children are found by their layout IDs. A cast throws if a descendant with that ID has
		// another type.
		mCaptureButton		= (CapturePhotoButton)getDescendantWithID(1);
		mQueueButton		= (CaptureQueueButton)getDescendantWithID(2);
		mLightingButton		= (Button)getDescendantWithID(3);
		mBackButton			= (Button)getDescendantWithID(4);

		setBackgroundColor(0);
		setFocusedDescendant(mCaptureButton);
	}

	final void saveSettings()
	{
		// Marks the view as not visible so the preview loop idles, then restores sounds and hides
		// the capture button.
		mCaptureViewVisible = false;

		mute(false);
	}
	
	final void restoreSettings()
	{
		mCaptureViewVisible = true;

		mute(true);
	}
	
	/**
	 * Muting also shows the capture button and unmuting hides it. Both branches must list the same
	 * IDs, or a sound stays muted after the view goes away.
	 */
	private final void mute(boolean muting)
	{
		// these sound IDs are muted while the capture view is active
		if(muting) {
			mCaptureButton.show();
			Meta.muteID(1879048240);
			Meta.muteID(1879048222);
			Meta.muteID(1879048223);
			Meta.muteID(1879048220);
			Meta.muteID(1879048221);
		}
		else {
			mCaptureButton.hide();
			Meta.unmuteID(1879048240);
			Meta.unmuteID(1879048222);
			Meta.unmuteID(1879048223);
			Meta.unmuteID(1879048220);
			Meta.unmuteID(1879048221);
		}
	}
	
	public final void onRemovedFromParent()
	{
		super.onRemovedFromParent();
		
		// The thread is stopped before the bitmaps are dropped because run() locks and writes
		// mFrames. With mFrames null, startCaptureThread does nothing until setPreviewResolution
		// allocates it again.
		mCaptureViewVisible = false;
		
		stopCaptureThread();
		mute(false);
		
		mReusableCameraBitmap = null;
		mScaledBitmap = null;
		mFrames = null;
	}

	public final void adjustActionMenuState(Menu actionMenu)
	{
		// re-build the action menu
		actionMenu.removeAllItems();
		// The menu is rebuilt on every call, so the marks and enabled states below always match
		// the current recording resolution.
		actionMenu.addFromResource(Camera.getInstance().getResources(), ID_PHOTO_CAPTURE_VIEW_MENU, this);
		
		// initialize saved commands
		PhotoManager photoManager = getPhotoManager();
		MountPoint sdCardMountPoint = photoManager != null ? photoManager.getSDCardMountPoint() : null; 
		
		MenuItem scrapsPathItem = actionMenu.getItemWithID(ID_CAPTURE_VIEW_CAPTURE_TO_ITEM);
		// When HardwareCapabilities does not report feature 28, both capture-to items are hidden.
		// Without a mounted card, only the capture-to item is hidden.
		if(! HardwareCapabilities.hasFeature(28)) {
			scrapsPathItem.hide();
			actionMenu.hideItemWithID(ID_CAPTURE_VIEW_CAPTURE_NEW_ITEM);
		}
		else if(sdCardMountPoint != null) {
			// An empty path stands for the device gallery; a card path is passed only when the
			// card is the saved default.
			String currentScrapsPath = "";
			int defaultStorage = Prefs.getInstance().getCameraDefaultStorageLocation();
			if(defaultStorage == kRemovableMediaStorage) {
				currentScrapsPath = CameraUtils.getPathForNewPhotos(sdCardMountPoint);
			}

			buildAlbumsMenuItem(scrapsPathItem, currentScrapsPath, kCmd_SetCaptureTo, this);
		}
		else
			scrapsPathItem.hide();
		
		MenuItem item;
		
		// Each size item sends kCmd_SetRecordingResolution with width as what and height as data.
		// The item matching the current size is marked and disabled; at 640 x 480, for example,
		// Medium is checked and cannot be picked again.
		item = actionMenu.getItemWithID(ID_CAPTURE_VIEW_SMALL_MENU_ITEM);
		item.setTitle(Camera.getInstance().getString(kStr_Small) + " (320 x 240)");
		item.setEvent(this, kCmd_SetRecordingResolution, kSmallRecordingWidth, kSmallRecordingHeight, null);
		item.setMarked(mRecordingWidth == kSmallRecordingWidth && mRecordingHeight == kSmallRecordingHeight);
		item.setEnabled(! item.isMarked());
		
		item = actionMenu.getItemWithID(ID_CAPTURE_VIEW_MEDIUM_MENU_ITEM);
		item.setTitle(Camera.getInstance().getString(kStr_Medium) + " (640 x 480)");
		item.setEvent(this, kCmd_SetRecordingResolution, kMediumRecordingWidth, kMediumRecordingHeight, null);
		item.setMarked(mRecordingWidth == kMediumRecordingWidth && mRecordingHeight == kMediumRecordingHeight);
		item.setEnabled(! item.isMarked());
		
		item = actionMenu.getItemWithID(ID_CAPTURE_VIEW_LARGE_MENU_ITEM);
		item.setTitle(Camera.getInstance().getString(kStr_Large) + " (1280 x 1024)");
		item.setEvent(this, kCmd_SetRecordingResolution, kLargeRecordingWidth, kLargeRecordingHeight, null);
		item.setMarked(mRecordingWidth == kLargeRecordingWidth && mRecordingHeight == kLargeRecordingHeight);
		item.setEnabled(! item.isMarked());
	}
	
	public final void show()
	{
		// Because of the null check, a second show() while the preview runs does nothing.
		// setPreviewResolution must come first, since startCaptureThread will not start until
		// mFrames exists. If allocation fails, the thread is not started and the view is left.
		if(mThread == null) {
			mCaptureViewVisible = true;
		
			setPreviewResolution(kDefaultPreviewWidth, kDefaultPreviewHeight);
			startCaptureThread();
			initializeView();
	
			super.show();
			
			mute(true);		
			// The result is not used here; the call only shows an alert when storage is full.
			checkFreeSpaceAvailability();
		}
	}

	public final void hide()
	{
		super.hide();
		
		// Stopping the thread also powers the camera off.
		stopCaptureThread();

		mute(false);
	}
	
	public final boolean eventRawKeyDown(int key, Event event)
	{
		boolean didHandle = false;
		
		switch(key) {
			case 114:	// right shoulder
				didHandle = true;
				capturePhoto();
				break;
			
			case 50:
				// Key 50 toggles the extra info only when modifier bit 2 is set. Otherwise the key
				// goes to the superclass.
				if((event.modifiers & 2) != 0) {
					didHandle = true;
					mShowExtraInfo = ! mShowExtraInfo;
				}
				break;
		}
		
		if(! didHandle)
			didHandle = super.eventRawKeyDown(key, event);
		
		return didHandle;
	}
	
	public final boolean eventRawKeyUp(int key, Event event)
	{
		// Any other key up clears the flag, so only a release of key 114 suppresses the next
		// capture command.
		mDebounceRightShoulderUp = (key == 114);
		return super.eventRawKeyUp(key, event);
	}
	
	public final boolean eventKeyUp(char key, Event event)
	{
		boolean didHandle = false;
		
		switch(key) {
			// A space capture happens on key up, unlike the shoulder key, which captures on raw
			// key down.
			case ' ':
				didHandle = true;
				capturePhoto();
				break;
		}
		
		if(! didHandle)
			didHandle = super.eventKeyUp(key, event);
	
		return didHandle;
	}
	
	public final boolean eventWidgetUp(int widgetID, Event event)
	{
    	switch(widgetID) {
			// Widget -20 leaves the view the same way CMD_HANDLE_BACK_BUTTON does.
			case -20:
				handleBackOrCancelButton();
				return true;
			
			default:
				break;
		}
	
		return super.eventWidgetUp(widgetID, event);
	}
	
	public final boolean receiveEvent(Event event)
	{
    	switch(event.type) {
    		case kCmd_SetPreviewResolution:
				// The event carries the width in what and the height in data. An unsupported size
				// is ignored.
				setPreviewResolution(event.what, event.data);
				return true;
    		case kCmd_SetRecordingResolution:
				setRecordingResolution(event.what, event.data, false);
				return true;
			
			case kCmd_SetStorageLocation:
				// The argument may be null when the device gallery is chosen; setStorageLocation
				// then records 0 free space.
				setStorageLocation(true, event.what, (MountPoint)event.argument);
				return true;
			
			case kCmd_SetFlashMode:
				setFlashMode(event.what);
				return true;
				
			case kCmd_ShowLightingMenu:
				showLightingWindow();
				return true;
							
			case kCmd_ShowSendToMenu:
				showSendToMenuWindow();
				return true;

			case kCmd_SendQueueToProvider:
 				// An argument of any other type is dropped, but the event still counts as handled.
 				if(event.argument instanceof IPCRegistryRecord)
					sendQueueToProvider((IPCRegistryRecord)event.argument);
				return true;
			
			case kCmd_ShowCaptureSettings:
			{
				// The settings screen gets this view so that it can call the setters below.
				CaptureSettingsScreen sw = (CaptureSettingsScreen)Camera.getInstance().getResources().getScreen(ID_CAPTURE_SETTINGS_SCREEN, null, CameraProFactory.getInstance());
				sw.setCaptureView(this);
				sw.show();
				return true;
			}	
		
			case kSDCardEjectedEvent:
				// The saved default is left unchanged on eject, so a later insert can switch back
				// to the card.
				setStorageLocation(false, kDeviceGalleryStorage, null);
				return true;
			case kSDCardInsertedEvent:
			{
				PhotoManager photoManager = getPhotoManager();
				MountPoint sdCardMountPoint = photoManager != null ? photoManager.getSDCardMountPoint() : null; 
					
				// After an insert, the card is used only if the saved default is removable media
				// and a mount point exists.
				if(Prefs.getInstance().getCameraDefaultStorageLocation() == kRemovableMediaStorage && sdCardMountPoint != null)
					setStorageLocation(false, kRemovableMediaStorage, sdCardMountPoint);
					
				return true;
			}
			
			case CMD_CAPTURE_PHOTO:
				// When the flag is set, the press was already handled as a raw key, and this
				// command is only consumed.
				if(! mDebounceRightShoulderUp)
					capturePhoto();

				mDebounceRightShoulderUp = false;

				return true;
			
			case kCmd_RunCommand:
				DEBUG.p("RUN COMMAND IN CAPTURE_VIEW");
				executeCameraCommand((String)event.argument);
				return true;
				
			case kCmd_PaintBuffer:
				// Posted by run(); data holds the index of the frame to draw.
				paintBuffer(event.data);
				return true;
			
			case CMD_HANDLE_BACK_BUTTON:
				handleBackOrCancelButton();
				return true;
				
			case FORCE_SAVE_TO_MEMORY_CARD_EVENT:
			{
				PhotoManager photoManager = getPhotoManager();
				MountPoint sdCardMountPoint = photoManager != null ? photoManager.getSDCardMountPoint() : null;
				
				// The card becomes the saved default only if it is mounted. Either way the view is
				// repainted.
				if(sdCardMountPoint != null)
					setStorageLocation(true, kRemovableMediaStorage, sdCardMountPoint);
				
				invalidate();
				
				return true;
			}
				
			case kCmd_SetCaptureTo:
			{
				// The device gallery choice arrives as an empty path. Any other path is stored as
				// the folder for new photos on the card, and the card becomes the saved
				// destination, but only if it is mounted.
				String path = (String)event.argument;
				if(path == "")
					setStorageLocation(true, kDeviceGalleryStorage, null);
				else {
					// show as currently selected item
					PhotoManager photoManager = getPhotoManager();
					MountPoint sdCardMountPoint = photoManager != null ? photoManager.getSDCardMountPoint() : null;
						
					if(sdCardMountPoint != null) {
						CameraUtils.setPathForNewPhotos(sdCardMountPoint, path);
						setStorageLocation(true, kRemovableMediaStorage, sdCardMountPoint);
					}
				}
				
				invalidate();
				
				return true;
			}
			
			case SD_CARD_MORE_INFO_EVENT:
				// The more-info alert appears only while the card is the current destination.
				if(mStorageLocation == kRemovableMediaStorage) {
					AlertWindow w = Camera.getInstance().getAlert(ID_MEMORY_CARD_FULL_MORE_INFO_ALERT, this);
					w.show();
				}
					
				return true;
			
			case FORCE_SAVE_TO_DEVICE_ALBUM_EVENT:
				setStorageLocation(true, kDeviceGalleryStorage, null);
				return true;
			
			default:
				break;
		}
		
		return super.receiveEvent(event);
	}
	
	public final void paint(Pen pen)
	{
		// The whole view is filled first, so any area below the scaled preview stays filled.
		pen.setColor(0);
		pen.fillRect(0, 0, getWidth(), getHeight());
	 
	 	if(mScaledBitmap != null) pen.drawBitmap(0, 0, mScaledBitmap);

		// The capture button background sits in the bottom-right corner, inset 3 pixels from each
		// edge.
		int bgX = getWidth() - kCaptureButtonBackground.getWidth() - 3;
		int bgY = getHeight() - kCaptureButtonBackground.getHeight() - 3;
		
		pen.drawBitmap(bgX, bgY, kCaptureButtonBackground);
		
		paintChildren(pen);
		
		String descriptiveString = null;
		
		if(mCaptureButton.isFocused()) {
			descriptiveString = kCapturePhoto;
		}
		else if(mQueueButton.isFocused()) {
			descriptiveString = kSendLastPhoto;
		}
		else if(mLightingButton.isFocused()) {
			descriptiveString = kFlashExposure;
		}
		else if(mBackButton.isFocused()) {
			descriptiveString = kBrowseAlbums;
		}
		
		if(descriptiveString != null) {
			final Font extraLargeFont = Font.findBoldOutlineSystemFont();
			pen.setFont(extraLargeFont);
			
			int teaserX = bgX;
			int width = extraLargeFont.getWidth(descriptiveString);
			int buttonWidth = kCaptureButtonBackground.getWidth();
			// A caption that fits is centered over the background: with a 100-pixel background and
			// 60-pixel text, teaserX = bgX + 50 - 30 = bgX + 20. Wider text is right-aligned 3
			// pixels from the edge and clamped at 0.
			if(width <= buttonWidth)
				teaserX += buttonWidth / 2 - width / 2;
			else {
				teaserX = getWidth() - 3 - width;
				if(teaserX < 0) teaserX = 0;
			}
			
			// The baseline sits 2 pixels plus the font descent above the background, so the
			// caption ends just above it.
			int teaserY = bgY - extraLargeFont.getDescent() - 2;
			pen.drawText(teaserX, teaserY, descriptiveString);
		}
	}
	
	
	//
	// Image Capture
	//
	
	public final void startCaptureThread()
	{
		// Does nothing until setPreviewResolution has allocated the frames. The camera is powered
		// on before the thread starts so the first preview call can use it.
		if(mThread == null && mFrames != null) {
			mKeepDrawing = true;
			mCamera.powerOn();
			mThread = new Thread(this, "CaptureThread");
			mThread.start();
			DEBUG.p("CAPTURE - STARTED");
		}
	}
	
	public final void stopCaptureThread()
	{
		// join waits for the loop to see mKeepDrawing false. The camera is powered off in finally
		// even if the join throws, and mThread is reset so show() can start the thread again.
		if(mThread != null) {
			try {
				mKeepDrawing = false;
				mThread.join();
				mThread = null;
				DEBUG.p("CAPTURE - STOPPED");
			} catch(Exception e) {
				mThread = null;
			} finally {
				mCamera.powerOff();
			}
		}
	}
	
	public final void run()
	{
		// bufferIndex alternates between 0 and 1. Each frame's own lock, which paintBuffer also
		// takes, keeps the preview from writing a frame while it is being scaled.
		int bufferIndex = 0;
		int fcount = 0;
		int startTime = Hardware.getSystemTime();
		int currentTime;
		int lastSettingTime = startTime;
		int lastFPSTime = startTime;
		
		while(mKeepDrawing) {
			try {
				if(mCaptureInProgress || ! mCaptureViewVisible) {
					// Idle state during a capture or while the view is hidden: the thread checks
					// again every 125 ms.
					Thread.sleep(125);
				}
			
				else {
					// preview
					synchronized(mFrames[bufferIndex]) {
						// The camera lock is shared with capturePhoto, so a preview frame and the
						// setup of a capture never overlap.
						synchronized(mCamera) {
							mCamera.preview(mFrames[bufferIndex]);
							if(Config.SIMULATOR()) Thread.sleep(1000 / 8);
							fcount++;
						}
					}
					
					synchronized(mFrames) {
						// While a paint is still pending, this frame is not shown, but the buffer
						// index still flips.
						if(! mPaintPending) {
							Event e = new Event(this, kCmd_PaintBuffer, 0, bufferIndex, null);
							sendEventToWindow(e);
							mPaintPending = true;
							
							// keep the backlight and key guard from timing out during preview
							SysApp.setBacklightDelay(SysApp.getBacklightDelay());
							SystemLockManager.resetKeyGuardTimer();
						}
					}
                
					// flip the bit...
                
					bufferIndex ^= 1;
                
					currentTime = Hardware.getSystemTime();
				
					// Lighting values are polled about every 1.5 s. If parseInt throws, the outer
					// catch logs it and lastSettingTime stays the same, so the poll is tried again
					// on the next frame.
					if((currentTime - lastSettingTime) > 1500 && ! Config.SIMULATOR()) {
						String str;
						
						// query the lighting feedback values from the camera
						if(! Config.SIMULATOR()) {
							str = executeCameraCommand("?lightlevel");
							mLightLevel = Integer.parseInt(str);
							
							str = executeCameraCommand("?exposure");
							mExposureLevel = Integer.parseInt(str);
							
							str = executeCameraCommand("?gain");
							mGainLevel = Integer.parseInt(str);
							
							lastSettingTime = currentTime;
						}
						
						// in the simulator just synthesize a random value
						else {
							mLightLevel = new Random().nextInt(64);
							lastSettingTime = currentTime;
						}
					}
				
					// calculate fps over the last ten seconds
					if((currentTime - lastFPSTime) > 10000) {
						int es = currentTime - lastFPSTime;
						int fps = fcount / (es / 1000);
						fcount = 0;
						lastFPSTime = currentTime;
					}
				}
			}
			catch(Exception e) {
				// Any exception inside one iteration is logged and the loop goes on while
				// mKeepDrawing stays true.
				DEBUG.p("CaptureView.run() caught exception: " + e.toString());				
				e.printStackTrace();
			}
		}
		
		// Repaints once after the loop ends.
		invalidate();
	}
	
	public final void setPhotoRecord(PhotoRecord newRecord) {
		mPhotoRecord = newRecord;
	}

	public final void setPreviewResolution(int width, int height)
	{
		// check for valid resolution
		if(! isValidResolution(width, height)) return;
		
		// These fields are set only after the size passes validation, so an invalid request leaves
		// the old preview in place.
		mPreviewFrameWidth = width;
		mPreviewFrameHeight = height;
		
		mCamera.setPreviewResolution(width, height);
		
		try {
			// The array is created once and reused; its contents are replaced under the same lock
			// run() takes for the paint flag.
			if(mFrames == null) mFrames = new Bitmap[2];
			 
			synchronized(mFrames) {
				mFrames[0] = new Bitmap(null, width, height, mCamera.getPreviewColorSpace(), -1);
				mFrames[1] = new Bitmap(null, width, height, mCamera.getPreviewColorSpace(), -1);
				
				Fixed.divide(Fixed.fromInt(height), Fixed.fromInt(width));
				// The scaled height keeps the aspect ratio. For example, a 320-wide view with a
				// 640 x 480 preview gives 320 * 480 / 640 = 240.
				int sh = (getWidth() * height) / width;
				mScaledBitmap = new Bitmap(getWidth(), sh);
			}
		} catch(OutOfMemoryError e) {
			// After an allocation failure, the frames and scaled bitmap are dropped so the thread
			// cannot start, the view is left and a low-memory alert is shown.
			mFrames = null;
			mScaledBitmap = null;
			
			DEBUG.p("CaptureView setPreviewResolution OutOfMemoryError");
			DEBUG.p("    freeMem = " + Runtime.getRuntime().freeMemory());
			
			handleBackOrCancelButton();
			
			showLowMemoryAlert(kStr_LowMemoryNoPhotosAlertMessage);
		}
	}
	
	public final int getPreviewWidth() {
		// Returns 0 until the frames are allocated or after they are dropped.
		return mFrames != null && mFrames[0] != null ? mFrames[0].getWidth() : 0;
	}

	public final int getPreviewHeight() {
		return mFrames != null && mFrames[0] != null ? mFrames[0].getHeight() : 0;
	}

	public final void setRecordingResolution(int width, int height, boolean isRecursiveCall)
	{
		mRecordingWidth = width;
		mRecordingHeight = height;
		// The size is saved before allocation. On the medium retry below, the recursive call saves
		// the medium size over it.
		Prefs.getInstance().setCameraResolution(mRecordingWidth, mRecordingHeight);

		int reusableWidth;
		int reusableHeight;
		
		// Every size other than large shares a medium-sized buffer; 320 x 240, for example, uses a
		// 640 x 480 bitmap.
		if(mRecordingWidth == kLargeRecordingWidth && mRecordingHeight == kLargeRecordingHeight) {
			reusableWidth = kLargeRecordingWidth;
			reusableHeight = kLargeRecordingHeight;
		}
		else {
			reusableWidth = kMediumRecordingWidth;
			reusableHeight = kMediumRecordingHeight;
		}
		
		// The old bitmap is released before the new one is allocated, so both are never held at
		// once.
		mReusableCameraBitmap = null;
		
		try {
			DEBUG.p("CaptureView: allocating reusable bitmap, freeMem = " + Runtime.getRuntime().freeMemory());
			mReusableCameraBitmap = new Bitmap(null, reusableWidth, reusableHeight, mCamera.getCaptureColorSpace(), -1);
		} catch(OutOfMemoryError e) {
			DEBUG.p("CaptureView setRecordingResolution OutOfMemoryError");
			DEBUG.p("    freeMem = " + Runtime.getRuntime().freeMemory());
			
			mReusableCameraBitmap = null;
			
			// when out of memory, retry with the low resolution settings
			if(mRecordingWidth == kLargeRecordingWidth && mRecordingHeight == kLargeRecordingHeight) {
				setRecordingResolution(kMediumRecordingWidth, kMediumRecordingHeight, true);
				return;
			}
		}
		
		// Three outcomes: a successful fallback shows the resolution-changed alert; no bitmap at
		// all leaves the view with the no-photos alert; a direct success is silent.
		if(mReusableCameraBitmap != null && isRecursiveCall)
			showLowMemoryAlert(kStr_LowMemoryResChangeAlertMessage);		
		else if(mReusableCameraBitmap == null) {
			handleBackOrCancelButton();
			showLowMemoryAlert(kStr_LowMemoryNoPhotosAlertMessage);
		}
	}
	
	public final void showLowMemoryAlert(int errorStrID)
	{
		String title = Camera.getInstance().getString(kStr_LowMemoryAlertTitle);
		String description = Camera.getInstance().getString(errorStrID);
		CameraAlertWindow w = new CameraAlertWindow(title, description);
		w.show();
	}
	
	public final Bitmap getReusableCameraBitmap()
	{
		return mReusableCameraBitmap;
	}

	public final int getRecordingWidth()
	{
		return mRecordingWidth;
	}
	
	public final int getRecordingHeight()
	{
		return mRecordingHeight;
	}
	
	public final void setJPEGQuality(int qualityValue)
	{
		Prefs.getInstance().setCameraJPEGQuality(qualityValue);
	}
	
	public final int getJPEGQuality()
	{
		return Prefs.getInstance().getCameraJPEGQuality();
	}
	
	public final void setFlashMode(int flashMode)
	{
		// The mode is saved even when it matches none of the cases; then no command is sent, but
		// the icon is still refreshed.
		Prefs.getInstance().setCameraFlashMode(flashMode);
			
		switch(flashMode) {
			case kFlashOn:
				mCamera.sendCommand("flash on");
				break;
			case kFlashOff:
				mCamera.sendCommand("flash off");
				break;
			case kFlashAuto:
				mCamera.sendCommand("flash auto");
				break;
		}
	
		updateLightingIcon();
	}
	
	public final int getFlashMode()
	{
		return Prefs.getInstance().getCameraFlashMode();
	}
	
	public final void setLowLightEnabled(boolean enabled)
	{
		Prefs.getInstance().setCameraLowLightEnabled(enabled);
		
		// The low-light setting is saved first because updateLightingIcon reads it back from
		// Prefs.
		mCamera.sendCommand("lowlight " + (enabled ? "on" : "off"));
		
		updateLightingIcon();
		
		int newWidth = kDefaultPreviewWidth;
		int newHeight = kDefaultPreviewHeight;
		if(enabled && mRecordingWidth == kLargeRecordingWidth && mRecordingHeight == kLargeRecordingHeight) {
			newWidth = kHighPreviewWidth;
			newHeight = kHighPreviewHeight;
		}
		else {
			newWidth = mPreviewFrameWidth;
			newHeight = mPreviewFrameHeight;
		}
		
		// The preview changes only when low light is on, the recording size is large and the
		// preview is not already 1280 x 1024. Turning low light off keeps the current preview
		// size.
		if(newWidth != mPreviewFrameWidth || newHeight != mPreviewFrameHeight)
			setPreviewResolution(kHighPreviewWidth, kHighPreviewHeight);
	}
	
	public final boolean getLowLightEnabled()
	{
		return Prefs.getInstance().getCameraLowLightEnabled();
	}
	
	public final void setSharpness(boolean sharp)
	{
		Prefs.getInstance().setCameraSharpnessEnabled(sharp);
		// Sharpness and the camera's noise filter are inverses: sharp on sends "noisefilter off".
		mCamera.sendCommand("noisefilter " + (sharp ? "off" : "on"));
	}
	
	public final boolean getSharpness()
	{
		return Prefs.getInstance().getCameraSharpnessEnabled();
	}
	
	public final void setFrequency(int frequency)
	{
		mFrequency = frequency;
		// The value is stored and sent to the camera as given, with no check.
		mCamera.sendCommand("bandingfilter " + frequency);
	}
	
	public final int getFrequency()
	{
		return mFrequency;
	}
	
	public final void setStorageLocation(boolean setDefault, int location, MountPoint sdCardMountPoint)
	{
		mStorageLocation = location;
		// setDefault is false for changes made on eject, insert and startup, so the user's saved
		// choice survives them.
		if(setDefault)
			Prefs.getInstance().setCameraDefaultStorageLocation(location);
		
		try {
			// Free space is read once here; setCaptureInProgress(false) reads it again after each
			// capture.
			mSDCardFreeSpace = sdCardMountPoint != null ? sdCardMountPoint.getFreeSpace() : 0;
		} catch(Exception e) {
			mSDCardFreeSpace = 0;
		}
	}
	
	public final int getStorageLocation()
	{
		return mStorageLocation;
	}
	
	public final void setCaptureInProgress(boolean inProgress)
	{
		mCaptureInProgress = inProgress;
	
		// Work here happens only when a capture ends; starting one just sets the flag, which makes
		// run() sleep.
		if(! mCaptureInProgress) {
			// refresh the free space on the SD card
			try {
				PhotoManager photoManager = getPhotoManager();
				MountPoint sdCardMountPoint = photoManager != null ? photoManager.getSDCardMountPoint() : null;
					
				mSDCardFreeSpace = sdCardMountPoint != null ? sdCardMountPoint.getFreeSpace() : 0;
			} catch(Exception e) {
				mSDCardFreeSpace = 0;
			}
		
			// clear frame buffer at end of capture to avoid confused visual state
			if(mScaledBitmap != null) {
				Pen pen = mScaledBitmap.createPen();
				pen.setColor(0);
				pen.fillRect(0, 0, mScaledBitmap.getWidth(), mScaledBitmap.getHeight());
			}
		}
	}
	
	private final String executeCameraCommand(String cmdString)
	{ 
		String result = mCamera.sendCommand(cmdString);
		return result;
	}
	
	public final void addPhotoToCaptureQueue(PhotoRecord photo)
	{
		// only the last captured photo is kept
		mCaptureQueue.removeAllElements();
		mCaptureQueue.addElement(photo);
	
		mQueueButton.setEnabled(mCaptureQueue.size() > 0);
		mQueueButton.setAttachmentCount(mCaptureQueue.size());
	}
	
	public final void showAlbumMenuWindow()
	{
		PhotoManager photoManager = getPhotoManager();
		MountPoint sdCardMountPoint = photoManager != null ? photoManager.getSDCardMountPoint() : null;
		
		// With no card mounted, the album menu is not shown.
		if(sdCardMountPoint != null) {
			int defaultStorage = Prefs.getInstance().getCameraDefaultStorageLocation();
			
			String currentScrapsPath = "";
			if(sdCardMountPoint != null && defaultStorage == kRemovableMediaStorage)
				currentScrapsPath = CameraUtils.getPathForNewPhotos(sdCardMountPoint);
			
			AlbumMenuWindow window = new AlbumMenuWindow();
			window.setModeInfo(this, kCmd_SetCaptureTo, currentScrapsPath, photoManager, true);
			window.centerOnScreen();
			window.show();
		}
	}
	
	public final void showSendToMenuWindow()
	{
		// The SMS provider is left out of the count. With [sms, email], count becomes 1 and
		// smsIndex 0, so recs[1] is used directly. Two or more others open a menu; none does
		// nothing.
		IPCRegistryRecord[] recs = Registrar.getProviderList("send-via");
		int count = recs.length;
		int smsIndex = -1;

		// the SMS provider is not counted
		for(int i = 0; i < count; i++)
		{
			if(recs[i].getBundle().getName().equalsIgnoreCase("apps.sms")) {
				smsIndex = i;
				count--;
				break;
			}
		}

		if(count == 1) {
			sendQueueToProvider(recs[smsIndex == 0 ? 1 : 0]);
		}
		else if(count > 1) {
			SendToMenuWindow w = new SendToMenuWindow();
			w.setRecordList(mCaptureQueue);
			w.setEvent(this, kCmd_SendQueueToProvider, 0, 0);
			w.buildMenuList();
			w.centerOnScreen();
			w.show();
		}
	}
	
	public final void showLightingWindow()
	{
		LightingWindow w = new LightingWindow(this);
		w.centerOnScreen();
		// The window is centered, then moved 4 pixels down.
		w.setTop(w.getTop() + 4);
		w.show();
	}
	
	// PRIVATE METHODS /////////////////////////////////
	
	private final void sendQueueToProvider(IPCRegistryRecord rec)
	{
		PhotoRecordIPCPayload data = new PhotoRecordIPCPayload();									
		// The payload takes the whole queue, which holds only the last captured photo.
		data.addRecords(mCaptureQueue);

		// destination of the IPC send
		
		data.setRegistryRecord(rec);
	
		sendPhotosToDestination(data);
	}

	private final void initializeView()
	{
		// GET SAVED SETTINGS, UPDATE CAMERA TO COMPLY
		
		int width = Prefs.getInstance().getCameraResolutionWidth();
		int height = Prefs.getInstance().getCameraResolutionHeight();
	
		// The recording size is restored first, since setLowLightEnabled below reads it to choose
		// the preview size.
		setRecordingResolution(width, height, false);
		
		// initialize local fields
		
		mPaintPending = false;
		
		// Photos from an earlier session are dropped, so the send button starts disabled.
		mCaptureQueue.clear();
		mQueueButton.setEnabled(mCaptureQueue.size() > 0);
		mQueueButton.setAttachmentCount(0);
		
		// initialize camera from saved state
		
		setFlashMode(getFlashMode());
		setLowLightEnabled(getLowLightEnabled());
		setSharpness(getSharpness());
		
		// read the current anti-flicker frequency from the camera
		
		try {
			// If the reply is null or cannot be parsed, mFrequency keeps its previous value.
			String value = mCamera.sendCommand("?bandingfilter");
			if(value != null) mFrequency = Integer.parseInt(value);
		} catch(Throwable t) {
			t.printStackTrace();
		}

		PhotoManager photoManager = getPhotoManager();
		MountPoint sdCardMountPoint = photoManager != null ? photoManager.getSDCardMountPoint() : null; 

		// Without a card, the device gallery is used whatever the saved default says; the default
		// itself is not changed.
		int storageLocation = sdCardMountPoint != null ? Prefs.getInstance().getCameraDefaultStorageLocation() : kDeviceGalleryStorage;
		setStorageLocation(false, storageLocation, sdCardMountPoint);
		
		updateLightingIcon();
	}
	
	private final boolean isValidResolution(int width, int height)
	{
		// Each entry is a {width, height} pair; the search stops at the first match.
		int[][] validRes = mCamera.getSupportedResolutions();
		boolean valid = false;
		for(int i = 0; (i < validRes.length) && (! valid); i++)
		{
			if(validRes[i][0] == width && validRes[i][1] == height) valid = true;
		}
		
		if(! valid) {
			DEBUG.p("CaptureView.isValidResolution() detected invalid resolution of: " + width + " x " + height);
			DEBUG.p("Valid resolutions are: ");
			for(int i = 0; (i < validRes.length) && (! valid); i++)
			{
				DEBUG.p(validRes[i][0] + " x " + validRes[i][1]);
			}
		}
		
		return valid;
	}
	
	private final void handleBackOrCancelButton()
	{
		// The folder browser opens on the last captured photo, or on nothing if the queue is
		// empty.
		PhotoRecord lastCaptured = mCaptureQueue.size() > 0 ? (PhotoRecord)mCaptureQueue.lastElement() : null;
	
		showFolderBrowserView(lastCaptured);
		// hide() also stops the capture thread and restores sounds.
		hide();
	}
	
	private final void updateLightingIcon()
	{
		Camera app = Camera.getInstance();
		
		boolean lowLightEnabled = getLowLightEnabled();
		int flashMode = getFlashMode();
		
		// The icon depends on both the low-light setting and the flash mode. A flash mode outside
		// the three known values leaves the current icon as it is.
		if(lowLightEnabled) {
			// low light icons per flash mode
	
			if(flashMode == kFlashOn)
				mLightingButton.setBitmap(app.getBitmap(ID_LOW_LIGHT_FLASH_ON_ICON), app.getBitmap(ID_LOW_LIGHT_FLASH_ON_FOCUSED_ICON), null);
			else if(flashMode == kFlashAuto)
				mLightingButton.setBitmap(app.getBitmap(ID_LOW_LIGHT_AUTO_FLASH_ICON), app.getBitmap(ID_LOW_LIGHT_AUTO_FLASH_FOCUSED_ICON), null);
			else if(flashMode == kFlashOff)
				mLightingButton.setBitmap(app.getBitmap(ID_LOW_LIGHT_FLASH_OFF_ICON), app.getBitmap(ID_LOW_LIGHT_FLASH_OFF_FOCUSED_ICON), null);
		}
		else {
			// flash icons per flash mode
				
			if(flashMode == kFlashOn)
				mLightingButton.setBitmap(app.getBitmap(ID_FLASH_ON_ICON), app.getBitmap(ID_FLASH_ON_FOCUSED_ICON), null);
			else if(flashMode == kFlashAuto)
				mLightingButton.setBitmap(app.getBitmap(ID_AUTO_FLASH_ICON), app.getBitmap(ID_AUTO_FLASH_FOCUSED_ICON), null);
			else if(flashMode == kFlashOff)
				mLightingButton.setBitmap(app.getBitmap(ID_FLASH_OFF_ICON), app.getBitmap(ID_FLASH_OFF_FOCUSED_ICON), null);
		}
	}
	
	private final void capturePhoto()
	{
		// Checks run in this order: a capture already running, a missing capture buffer, then free
		// space. Each one stops the capture.
		if(mCaptureInProgress) {
			DEBUG.p("CAPTURE ALREADY IN PROGRESS!");
			NotificationManager.playErrorSound();			
			return;
		}
	
		// disallow capture if the reusable bitmap could not be allocated

		if (mReusableCameraBitmap == null)
		{
			showLowMemoryAlert(kStr_LowMemoryNoPhotosAlertMessage);
			return;
		}
		
		// disallow capture if no free storage space is available at the destination
		
		if(! checkFreeSpaceAvailability()) return;
	
		PhotoManager photoManager = getPhotoManager();
		MountPoint sdCardMountPoint = photoManager != null ? photoManager.getSDCardMountPoint() : null;

		// prepare the recording view
		
		synchronized(mCamera) {
			setCaptureInProgress(true);
			mRecorder.setParams(mCamera, mRecordingWidth, mRecordingHeight, getJPEGQuality(), mStorageLocation, sdCardMountPoint);
			mRecorder.captureFromCamera();
			mRecorder.setFullScreen(true);
			mRecorder.setWidth(getWidth());
			mRecorder.setHeight(getHeight());
			mRecorder.show();
		}
	}
	
	private final boolean checkFreeSpaceAvailability()
	{
		// disallow capture if no free storage space is available at the destination
		
		boolean proceed = true;
		
		PhotoManager photoManager = getPhotoManager();
		MountPoint sdCardMountPoint = photoManager != null ? photoManager.getSDCardMountPoint() : null;
		
		// The card is judged full only when it is mounted; the device gallery is always checked.
		boolean sdCardIsFull = sdCardMountPoint != null && CameraUtils.isLocationConsideredFull(kRemovableMediaStorage, sdCardMountPoint);
		boolean deviceIsFull = CameraUtils.isLocationConsideredFull(kDeviceGalleryStorage, null);
	
		// both locations are full
		
		if(sdCardIsFull && deviceIsFull) {
			proceed = false;
			AlertWindow a = Camera.getInstance().getAlert(ID_BOTH_MEMORY_CARD_AND_DEVICE_GALLERY_FULL_ALERT, this);
			a.show();
		}
		
		// SD card selected and available
		
		else if(mStorageLocation == kRemovableMediaStorage && sdCardMountPoint != null) {
			if(sdCardIsFull) proceed = false;
			
			if(! proceed) {
				AlertWindow a = Camera.getInstance().getAlert(ID_SD_CARD_FULL_SWITCH_TO_DEVICE_ALBUM_ALERT, this);
				// Button 1 of this alert does not hide it when pressed.
				a.setHideOnButtonWithID(1, false);
				a.show();
			}
		}

		else if(mStorageLocation == kDeviceGalleryStorage || sdCardMountPoint == null) {
			if(deviceIsFull) proceed = false;
			
			if(! proceed) {
				if(sdCardMountPoint != null) {
					AlertWindow a = Camera.getInstance().getAlert(ID_DEVICE_ALBUM_FULL_SWITCH_TO_MEMORY_CARD_ALERT, this);
					a.show();
				}
				else {
					// the gallery being over its maximum size gets a different message
					
					int alertID = PhotoGallery.instance().getCurrentSize() > PhotoGallery.getMaximumSize() ? ID_ONLY_DEVICE_GALLERY_AVAILABLE_AND_PHOTO_LIMIT_EXCEEDED_ALERT : ID_ONLY_DEVICE_GALLERY_AVAILABLE_AND_PHOTO_LIMIT_REACHED_ALERT;			
					AlertWindow a = Camera.getInstance().getAlert(alertID, this);
					a.show();
				}
			}
		}
		
		return proceed;
	}
	
	private final void paintBuffer(int bufferIndex)
	{
		// The scaled bitmap is null after a failed preview allocation; nothing is drawn then.
		if(mScaledBitmap == null) return;
		
		// Uses the same per-frame lock as run(), so the frame is not overwritten while it is being
		// scaled.
		synchronized(mFrames[bufferIndex]) {
			mScaledBitmap.copyScaled(mFrames[bufferIndex]);
		}
	
		Pen pen = mScaledBitmap.createPen();
		Font font = Font.findBoldOutlineSystemFont();
		Date now = new Date();
		
		// UPPER LEFT ///////////////////////////////////////////////////////////////

		// update remaining count
		
		String remainingMax = "";
		
		// A negative remaining count leaves the text empty, and so does an unmounted card.
		if(mStorageLocation == kDeviceGalleryStorage) {
			if(CameraUtils.isLocationConsideredFull(kDeviceGalleryStorage, null))
				remainingMax = kFullString;
			else {
				long photosRemaining = CameraUtils.calculatePhotosRemaining(kDeviceGalleryStorage, null);
				if(photosRemaining >= 0) {
					String formatString = Camera.getInstance().getString(ID_N_PHOTOS_REMAINING);
					remainingMax = StringFormat.withFormat(formatString, String.valueOf(photosRemaining));
				}
			}
		}
		
		else if(mStorageLocation == kRemovableMediaStorage) {
			PhotoManager photoManager = getPhotoManager();
			MountPoint sdCardMountPoint = photoManager != null ? photoManager.getSDCardMountPoint() : null;
				
			if(sdCardMountPoint != null) {
				if(CameraUtils.isLocationConsideredFull(kRemovableMediaStorage, sdCardMountPoint))
					remainingMax = kFullString;
				else {
					long photosRemaining = CameraUtils.calculatePhotosRemaining(kRemovableMediaStorage, sdCardMountPoint);
					if(photosRemaining >= 0) {
						String formatString = Camera.getInstance().getString(ID_N_PHOTOS_REMAINING);
						remainingMax = StringFormat.withFormat(formatString, String.valueOf(photosRemaining));
					}
				}
			}
		}

		// display remaining maximum count in the upper left, along with resolution size
		
		font = Font.findBoldOutlineSystemFont();		
		int startX = 2;
		int y = font.getAscent();
		pen.setFont(font);
		pen.setColor(0);
		pen.setTextOutlineColor(0x00FFFFFF);
		pen.drawText(startX, y, remainingMax);
	
		// active camera value
	
		y = 2 * font.getAscent() + font.getDescent();
		pen.setFont(font);
		remainingMax = String.valueOf(mRecordingWidth) + " x " + String.valueOf(mRecordingHeight);
		pen.drawText(startX, y, remainingMax);
	
		// LOWER LEFT /////////////////////////////////
		
		if(mShowExtraInfo) {
			// date and time stamp in lower left corner
			
			String dateString = DateFormat.getShort4DigDate(now);
			startX = 2;
			// The date sits on the bottom line and the time one line above it.
			y = getHeight() - font.getDescent();
			pen.drawText(startX, y, dateString);
			
			dateString = DateFormat.getShortTime(now);
			startX = 2;
			y -= font.getAscent() + font.getDescent();
			pen.drawText(startX, y, dateString);
			
			// debug values on the left hand side
			
			startX = 2;
			// The gain, light and exposure values are listed from y = 72 downward, one line each.
			y = 72;
			
			font = Font.findBoldOutlineSystemFont();
			pen.setFont(font);
			
			String exposureString = Camera.getInstance().getString(kStr_GainLevel);
			pen.drawText(startX, y, StringFormat.withFormat(exposureString, Integer.toString(mGainLevel)));
			y += font.getDescent() + font.getAscent();
			
			exposureString = Camera.getInstance().getString(kStr_LightLevel);
			pen.drawText(startX, y, StringFormat.withFormat(exposureString, Integer.toString(mLightLevel)));
			y += font.getDescent() + font.getAscent();
			
			exposureString = Camera.getInstance().getString(kStr_ExposureLevel);
			pen.drawText(startX, y, StringFormat.withFormat(exposureString, Integer.toString(mExposureLevel)));
		}
		
		// The flag is cleared only after drawing is done, so the thread does not post another
		// paint until this frame is finished.
		synchronized(mFrames) {
			mPaintPending = false;
		}
	
		invalidate();
	}
	
	CaptureView()
	{
		super();
		
		// setup device and saved state
		
		mScaledBitmap = null;
		
		// The thread's loop flag starts out true, but no thread runs until show() allocates frames
		// and startCaptureThread runs.
		mKeepDrawing = true;
		mCaptureViewVisible = false;
		mCaptureInProgress = false;
		
		mShowExtraInfo = false;
		
		// Grab ref for mCamera
		mCamera = CameraDevice.getSystemCamera();
		
		mPhotoGallery = PhotoGallery.instance();
		
		// data fields
		
		mCaptureQueue = new Vector();

		// The recording view is created once here and reused for every capture.
		mRecorder = new RecordingView(this);
	}
}
