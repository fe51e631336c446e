package apps.camera;

import danger.app.SettingsDB;
import danger.app.SettingsDBException;

/**
 * Provides methods to save/restore application preferences.
 */
final class Prefs implements CameraProResources {
    private final static String PHOTO_PICKER_PREF_DBNAME = "Camera:PreferencesDB";
    
    private final static String DISPLAY_MODE_KEY = "Camera:displaymode";
    private final static String LIST_ZOOM_LEVEL_KEY = "Camera:listzoomlevel";
    private final static String SORT_MODE_KEY = "Camera:sortmode";
    private final static String THUMBNAIL_ZOOM_LEVEL_KEY = "Camera:thumbnailzoomlevel";
    private final static String CAMERA_RES_WIDTH = "Camera:resolutionwidth";
    private final static String CAMERA_RES_HEIGHT = "Camera:resolutionheight";
    private final static String CAMERA_DEFAULT_STORAGE_LOC = "Camera:defaultstorageloc";
    private final static String CAMERA_FLASH_MODE = "Camera:flashmode";
    private final static String CAMERA_LOWLIGHT_ENABLED = "Camera:lowlightmode";
    private final static String CAMERA_SHARPNESS_ENABLED = "Camera:sharpnessmode";
    private final static String CAMERA_JPEG_QUALITY = "Camera:jpegquality";
    private final static String SLIDESHOW_DURATION = "Camera:slideshowduration";
    private final static String SLIDESHOW_LOOPS = "Camera:slideshowloops";
    private final static String SLIDESHOW_RINGTONE_ID = "Camera:ringtoneid";
    
    private static Prefs sInstance = null;
    
    private SettingsDB mSettings;
     
    /**
     * Get a reference to an instance of our Settings class. 
     */
    static final synchronized Prefs getInstance() {
        if (sInstance == null) sInstance = new Prefs();
        return sInstance;
    }

    /**
     * Set the display sort mode.
     */
    final void setSortMode(int mode) {
        mSettings.setIntValue(SORT_MODE_KEY, mode);
    }

    /**
     * Get the current display sort mode.
     */
    final int getSortMode() {
        int mode;
        
        try {
            mode = mSettings.getIntValue(SORT_MODE_KEY);
        } catch (SettingsDBException e) {
            mode = SORT_DATE_NEWER_AT_TOP;
            // Writes the fallback back, so later reads find the key. The camera and slide show
            // getters below return their fallbacks without storing them.
            setSortMode(mode);
        }
        
        return mode;
    }

    /**
     * Set the zoom level (or number of columns to render) for the current
     * display mode, clamped to that mode's range.
     */
    final void setZoomLevel(int level) {        
        // The range depends on the current display mode. Mode 1 clamps to 1..3 and any other mode
        // to 2..6. For example, 5 in mode 1 is stored as 3, and 1 in mode 0 is stored as 2.
        int minZoom = getMinZoomLevel();
        int maxZoom = getMaxZoomLevel();
                
        if (level < minZoom) level = minZoom;
        else if (level > maxZoom) level = maxZoom;
                                
        int mode = getDisplayMode();
        // Each display mode keeps its own zoom level, so switching modes restores that mode's last
        // value.
        String key = (mode == LIST_DISPLAY_MODE) ? LIST_ZOOM_LEVEL_KEY : THUMBNAIL_ZOOM_LEVEL_KEY;        
        mSettings.setIntValue(key, level);
    }

    /**
     * Get the current zoom level.
     */
    final int getZoomLevel() {
        int level;
        int mode = getDisplayMode();
        String key = (mode == LIST_DISPLAY_MODE) ? LIST_ZOOM_LEVEL_KEY : THUMBNAIL_ZOOM_LEVEL_KEY;
        
        try {
            level = mSettings.getIntValue(key);
        } catch (SettingsDBException e) {
            level = 3;
            // Storing 3 goes through the clamp, but 3 lies inside both ranges, so the stored value
            // always equals the returned one.
            setZoomLevel(level);
        }
        
        return level;
    }
    
    /**
     * Get the minimum zoom level for the current display mode.
     */
    final int getMinZoomLevel() {
        int mode = getDisplayMode();
        // Mode 1 selects the list range. Every other value, not just 0, selects the thumbnail
        // range.
        return (mode == LIST_DISPLAY_MODE) ? 1 :  2;
    }

    /**
     * Get the maximum zoom level for the current display mode.
     */
    final int getMaxZoomLevel() {
        int mode = getDisplayMode();
        return (mode == LIST_DISPLAY_MODE) ? 3 : 6;
    }

    /**
     * Set the display mode: grid or list.
     */
    final void setDisplayMode(int mode) {
        mSettings.setIntValue(DISPLAY_MODE_KEY, mode);
    }

    /**
     * Get the current display mode: grid or list.
     */
    final int getDisplayMode() {
        int mode;
        
        try {
            mode = mSettings.getIntValue(DISPLAY_MODE_KEY);
        } catch (SettingsDBException e) {
            mode = THUMBNAIL_DISPLAY_MODE;
            // This write-back also happens as a side effect of any zoom call made before a display
            // mode is stored.
            setDisplayMode(mode);
        }
        
        return mode;
    }

    /**
     * Set camera's capture resolution.
     */
    final void setCameraResolution(int width, int height) {
        // Width and height are stored as two separate keys. If the second write fails, the stored
        // pair can be mismatched.
        mSettings.setIntValue(CAMERA_RES_WIDTH, width);
        mSettings.setIntValue(CAMERA_RES_HEIGHT, height);
    }

    /**
     * Get camera's capture resolution width.
     */
    final int getCameraResolutionWidth() {
        int width;
        
        try {
            width = mSettings.getIntValue(CAMERA_RES_WIDTH);
        } catch (SettingsDBException e) { 
            width = kLargeRecordingWidth;
        }

        return width;
    }

    /**
     * Get camera's capture resolution height.
     */
    final int getCameraResolutionHeight() {
        int height;
        
        try {
            height = mSettings.getIntValue(CAMERA_RES_HEIGHT);
        } catch (SettingsDBException e) {
            height = kLargeRecordingHeight;
        }

        return height;
    }

    /**
     * Set camera's flash mode.
     */
    final void setCameraFlashMode(int mode) {
        mSettings.setIntValue(CAMERA_FLASH_MODE, mode);
    }

    /**
     * Get camera's flash mode.
     */
    final int getCameraFlashMode() {
        int mode;
                
        try {
            mode = mSettings.getIntValue(CAMERA_FLASH_MODE);
        } catch (SettingsDBException e) {
            mode = kFlashAuto;
        }

        return mode;
    }

    /**
     * Set camera's JPEG compression quality.
     */
    final void setCameraJPEGQuality(int quality) {
        mSettings.setIntValue(CAMERA_JPEG_QUALITY, quality);
    }

    /**
     * Get camera's JPEG compression quality.
     */
    final int getCameraJPEGQuality() {
        int quality;
                
        try {
            quality = mSettings.getIntValue(CAMERA_JPEG_QUALITY);
        } catch (SettingsDBException e) {
            quality = kJPEGQualityMedium;
        }

        return quality;
    }

    /**
     * Set camera's low-light mode.
     */
    final void setCameraLowLightEnabled(boolean enable) {
        mSettings.setIntValue(CAMERA_LOWLIGHT_ENABLED, (enable) ? 1 : 0);
    }

    /**
     * Get camera's low-light mode.
     */
    final boolean getCameraLowLightEnabled() {
        boolean enabled;
                
        try {
            // Booleans are stored as 1 or 0. Any stored value other than 1 reads as false.
            enabled = (mSettings.getIntValue(CAMERA_LOWLIGHT_ENABLED) == 1);
        } catch (SettingsDBException e) {
            enabled = false;
        }

        return enabled;
    }
    
    /**
     * Set camera's sharpness mode.
     */
    final void setCameraSharpnessEnabled(boolean enable) {
        mSettings.setIntValue(CAMERA_SHARPNESS_ENABLED, (enable) ? 1 : 0);
    }

    /**
     * Get camera's sharpness mode.
     */
    final boolean getCameraSharpnessEnabled() {
        boolean enabled;
                
        try {
            enabled = (mSettings.getIntValue(CAMERA_SHARPNESS_ENABLED) == 1);
        } catch (SettingsDBException e) {
            // Unlike the other flags, sharpness falls back to enabled when the key cannot be read.
            enabled = true;
        }

        return enabled;
    }
    
    /**
     * Set camera's default storage location.
     */
    final void setCameraDefaultStorageLocation(int loc) {
        mSettings.setIntValue(CAMERA_DEFAULT_STORAGE_LOC, loc);
    }
    
    /**
     * Get camera's default storage location.
     */
    final int getCameraDefaultStorageLocation() {
        int loc;
                
        try {
            loc = mSettings.getIntValue(CAMERA_DEFAULT_STORAGE_LOC);
        } catch (SettingsDBException e) {
            loc = kRemovableMediaStorage;
        }

        return loc;
    }

    /**
     * Set the slide show's duration.
     */
    final void setSlideShowDuration(int duration) {
        mSettings.setIntValue(SLIDESHOW_DURATION, duration);
    }

    /**
     * Get the slide show's duration.
     */
    final int getSlideShowDuration() {
        int duration;
                
        try {
            duration = mSettings.getIntValue(SLIDESHOW_DURATION);
        } catch (SettingsDBException e) {
            duration = 1000;
        }

        return duration;
    }

    /**
     * Set the slide show's loop mode.
     */
    final void setSlideShowLoops(boolean loop) {
        mSettings.setIntValue(SLIDESHOW_LOOPS, (loop) ? 1 : 0);
    }

    /**
     * Get the slide show's loop mode.
     */
    final boolean getSlideShowLoops() {
        boolean loops;
                
        try {
            loops = (mSettings.getIntValue(SLIDESHOW_LOOPS) == 1);
        } catch (SettingsDBException e) {
            loops = false;
        }

        return loops;
    }
    
    /**
     * Set the slide show's ringtone ID.
     */
    final void setSlideShowRingToneID(int ringToneID) {
        mSettings.setIntValue(SLIDESHOW_RINGTONE_ID, ringToneID);
    }

    /**
     * Get the slide show's ringtone ID.
     */
    final int getSlideShowRingToneID() {
        int ringToneID;
                
        try {
            ringToneID = mSettings.getIntValue(SLIDESHOW_RINGTONE_ID);
        } catch (SettingsDBException e) {
            ringToneID = 0;
        }

        return ringToneID;
    }
    
    /**
     * Constructor. First performs a lookup of the settings database to
     * determine if it exists or not. If it's not found then manually set
     * some reasonable defaults.
     */
    private Prefs() {
        boolean doSetDefaults = false;
        
        // This check must come before the SettingsDB is built below. Once it is built, the lookup
        // can no longer tell a first run from a later one, and the defaults would never be
        // written.
        if (!SettingsDB.findDB(PHOTO_PICKER_PREF_DBNAME)) doSetDefaults = true;
        
        mSettings = new SettingsDB(PHOTO_PICKER_PREF_DBNAME, true);
        
        if (doSetDefaults) {
            // setZoomLevel reads the display mode, which is not stored yet at this point.
            // getDisplayMode then writes and returns 0, so the 3 goes under the thumbnail key,
            // inside its 2..6 range. These defaults must match the fallbacks in the getters.
            setSortMode(SORT_DATE_NEWER_AT_TOP);
            setZoomLevel(3);
            setDisplayMode(THUMBNAIL_DISPLAY_MODE);
            setCameraResolution(kLargeRecordingWidth, kLargeRecordingHeight);
            setCameraDefaultStorageLocation(kRemovableMediaStorage);
            setCameraFlashMode(kFlashAuto);
            setCameraLowLightEnabled(false);
            setCameraSharpnessEnabled(true);
            setCameraJPEGQuality(kJPEGQualityMedium);
            setSlideShowDuration(1000);
            // No ringtone ID is written here, so getSlideShowRingToneID falls back to 0 until one
            // is set.
            setSlideShowLoops(false);
        }
    }    
}
