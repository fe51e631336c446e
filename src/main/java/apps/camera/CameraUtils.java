package apps.camera;

import danger.app.PhotoGallery;
import danger.app.PhotoRecord;
import danger.storage.MountPoint;
import danger.ui.Rect;
import danger.util.DEBUG;
import danger.util.Fixed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Static helpers for photo folders, the capture-to config file, size estimates and thumbnail
 * geometry. sNewPhotosPath is one value shared by every mount point.
 */
final class CameraUtils implements CameraProResources{
	
	/***** INITIALIZE DIRECTORIES *************************************************************************/
	static final void initializeDirectoriesForMountPoint(
			MountPoint mountPoint)
	{
		try{
			//check for the media album; make if necessary
			String newPhotosPath = new String(mountPoint.getPath() + '/' + Camera.getInstance().getString(kStr_RootPhotoDirectory));		
			File dirCheck = new File(newPhotosPath);
			// mkdirs also creates missing parents and leaves existing folders alone. Its result is
			// ignored, so a failure shows up only later, when files are written.
			dirCheck.mkdirs();
			
			//make a trash directory if necessary
			String trashPath = new String(newPhotosPath + '/' + Camera.getInstance().getString(kStr_TrashPhotoDirectory));
			dirCheck = new File(trashPath);
			dirCheck.mkdirs();
			dirCheck = null;
		} 
		catch (Exception e) 
		{
			// Failures are only logged. Callers cannot tell whether the folders exist.
			DEBUG.p("CameraUtils initializeDirectoriesForMountPoint caught exception: " + e.toString());
			e.printStackTrace();
		}		
	}
	
	
	/***** WRITE CONFIG INFO **************************************************************************/
	static final void writeConfigInfoForMountPoint(MountPoint mountPoint)
	{
		PrintStream outputStream = null;

		try {
			//get the path to the configuration file
			String photoFolderPath = getBasePathForMountPoint(mountPoint);
	    	String configPath = new String(photoFolderPath + '/' + Camera.getInstance().getString(kStr_ConfigFilename));
	    	
	    	//open the config file for writing
	    	File file = new File(configPath);
	    	if (!file.exists()){
	    		file.createNewFile();
	    	}
			// Opened with append false, so every write replaces the whole file. If no valid folder
			// is set, the file is left empty, and reading it back gives the default folder.
			final FileOutputStream fileOutputStream = new FileOutputStream(file, false);
			outputStream = new PrintStream(fileOutputStream);
	    	
	    	//write config values
			if (sNewPhotosPath != null){
				File newPhotosFolder = new File(sNewPhotosPath);
				if (newPhotosFolder.exists() && newPhotosFolder.isDirectory()){
					// Only the folder name is stored, for example "CAPTURE_TO:Trip".
					// readConfigInfoForMountPoint rebuilds the full path under the base photo
					// folder.
					outputStream.println(CAPTURE_TO_KEY + ':' + newPhotosFolder.getName());
				}
			}
			
		} catch (Exception e) {
			DEBUG.p("CameraUtils writeConfigInfoForMountPoint caught exception: " + e.toString());
			e.printStackTrace();
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
					outputStream = null;
				}
			} catch (Exception e2) {
			}
		}
	}
	
	
	/***** READ CONFIG INFO **************************************************************************/
	static final void readConfigInfoForMountPoint(MountPoint mountPoint)
	{
		//reset config info
		sNewPhotosPath = null;
		
		// sNewPhotosPath was cleared above, so a missing, unreadable or empty config file leaves
		// the default folder in effect.
		DataInputStream dataInputStream = null;
		
		try{
			//determine path to config file
			String photoFolderPath = getBasePathForMountPoint(mountPoint);
			String configPath = new String(photoFolderPath + '/' + Camera.getInstance().getString(kStr_ConfigFilename));
			File file = new File(configPath);
			
			//make sure the config file exists
			if (file != null && file.exists() && file.isFile() ) {
				final FileInputStream fileInputStream = new FileInputStream(file);
				final BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
				dataInputStream = new DataInputStream(bufferedInputStream);
			} else {
				return;
			}
			
			//read config info - each config prop is a String key and a String value
			while (dataInputStream.available() != 0){
				String inString = dataInputStream.readLine();
				if (inString == null){
			     	break;
				} else {
					//don't accept blank lines
					int indexOfColon = inString.indexOf(":");
					// Skips lines with no colon and lines whose key is empty (colon at index 0).
					// The value is everything after the first colon.
					if (indexOfColon < 1){
						continue;
					} else {
						//look for a line that contains 'key:value'
						String key = inString.substring(0, indexOfColon);
						String value = inString.substring(indexOfColon+1);
						
						//scan for each key and set the corresponding internal properties
						if (key.equalsIgnoreCase(CAPTURE_TO_KEY)){
							//check for valid value
							if (value.indexOf("/") >= 0 || value.equals(".") || value.equals("..")){
								continue;
							}
							//set and validate
							sNewPhotosPath = new String(photoFolderPath + '/' + value);
							File newPhotosFolder = new File(sNewPhotosPath);
							if (!newPhotosFolder.exists() || !newPhotosFolder.isDirectory() ){
								sNewPhotosPath = null;
							}
						} else {
							//unknown key?
							continue;
						}
					}
				}
			}

		}
		catch(Exception e) {
			DEBUG.p("CameraUtils readConfigInfoForMountPoint caught exception: " + e.toString());
			e.printStackTrace();
		}
		finally {
			try {
				if (dataInputStream != null) {
					dataInputStream.close();
					dataInputStream = null;
				}
			} catch (Exception e2) {
			}
		}
	}

	
	/***** OTHER FILE PATH UTILS **************************************************************************/
	static final String getBasePathForMountPoint(MountPoint mountPoint)
	{
		// With a null mount point this returns "", and callers build relative paths from it.
		String result = "";
		if (mountPoint != null){
			result = new String(mountPoint.getPath() + '/' + Camera.getInstance().getString(kStr_RootPhotoDirectory));
		}
		return result;
	}
	
	static final String getBasePathForTrash(MountPoint mountPoint)
	{
		String result = "";
		if (mountPoint != null){
			String photoFolderPath = getBasePathForMountPoint(mountPoint);
	    	String trashFolderPath = new String(photoFolderPath + '/' + Camera.getInstance().getString(kStr_TrashPhotoDirectory));
			result = trashFolderPath;
		}
		return result;
	}

	static final String getBasePathForRecentPhotos(MountPoint mountPoint)
	{
		return getBasePathForMountPoint(mountPoint);
	}
	
	static final String getPathForNewPhotos(MountPoint mountPoint)
	{
		// Once a folder is set, it is returned for any mount point passed in.
		if (sNewPhotosPath == null){
			return getBasePathForRecentPhotos(mountPoint);
		} else {
			return sNewPhotosPath;
		}
	}
	
	static final void setPathForNewPhotos(MountPoint mountPoint, String albumName)
	{
		String photoFolderPath = getBasePathForRecentPhotos(mountPoint);
		
		//assume the default folder if this is the root folder
		if (albumName.equals(photoFolderPath)){	
			albumName = null;
		}
		
		//set and write updated config file (will write null)
		sNewPhotosPath = albumName;
		// The change is written to disk immediately.
		writeConfigInfoForMountPoint(mountPoint);
	}
	
	static final String getDefaultPhotoComment(){
		String result = Camera.getInstance().getString(kStr_DefaultPhotoComment);
		if (result == null){
			result = "";
		}
		return result;
	}
	
	
    /****** MAX JPEG SIZE CALC **************************************************************/
    static final long calcJPEGMaxSizeForCaptureResAndQual()
    {
        // Widths other than 320, 640 or 1280 give 0. Qualities other than 50 or 90 leave the
        // estimate unchanged. Example: 640 wide at quality 90 gives 128*1024*2 = 262144.
        long maxSizeinKForRes = 0;

        // Size estimate depends on the capture width, then is halved for
        // JPEG quality 50 and doubled for JPEG quality 90.

        switch(Prefs.getInstance().getCameraResolutionWidth())
        {
            case kSmallRecordingWidth:
                maxSizeinKForRes = 32 * 1024;
                break;
            case kMediumRecordingWidth:
                maxSizeinKForRes = 128 * 1024;
                break;
            case kLargeRecordingWidth:
                maxSizeinKForRes = 512 * 1024;
                break;
        }

        switch(Prefs.getInstance().getCameraJPEGQuality())
        {
            case kJPEGQualityLow:
                maxSizeinKForRes /= 2;
                break;
            case kJPEGQualityHigh:
                maxSizeinKForRes *= 2;
                break;
        }

        return maxSizeinKForRes;
    }

	/****** DETERMINE WHETHER THE DESIGNATED LOCATION IS FULL **************************************************************************/
    static final boolean isLocationConsideredFull(int location, MountPoint mountPoint){
    	//establish free space in designated location
		boolean result = false;
		// Stays 0 for an unknown location or a full gallery. That counts as full unless the size
		// estimate is also 0.
		long freeSpace = 0;

		// 1001 = memory card, 1000 = device album
		if (location == kRemovableMediaStorage && mountPoint != null){
			//determine amount of free space on device
			try {
				freeSpace = mountPoint.getFreeSpace();
			}
			catch (Exception e) {
				freeSpace = -1;
				// If the free space cannot be read, the location is reported as not full.
				return result;
			}
		} else if (location == kDeviceGalleryStorage && ! PhotoGallery.instance().isFull()) {
			//determine amount of free space in photo gallery
			long maximumSize = PhotoGallery.getMaximumSize();
			long currentSize = PhotoGallery.instance().getCurrentSize();
			freeSpace = maximumSize - currentSize;
			// The gallery can report more in use than its maximum. Clamping keeps free space from
			// going negative.
			if (freeSpace < 0){
				freeSpace = 0;
			}
		}
		
		//compare with max size
		long maxSizeinKbytes = calcJPEGMaxSizeForCaptureResAndQual();
		if (freeSpace < maxSizeinKbytes)
		{
			result = true;
		}
		
        return result;
    }
    
	/****** CALCULATE REMAINING PHOTOS **************************************************************************/
    static final long calculatePhotosRemaining(int location, MountPoint mountPoint) {
		
		long result = 0;
		long freeSpace = 0;
		long maxSizeinKbytes = 0; //the maximum size needed per photo (in bytes)
		
		//estimate size needed per photo
        maxSizeinKbytes = calcJPEGMaxSizeForCaptureResAndQual();
		
		//determine the amount of free space available at designated location
		// 1001 = memory card, 1000 = device album
		if (location == kRemovableMediaStorage){
			//make sure we have a valid MountPoint
			if (mountPoint != null){
				//determine amount of free space on device
				try{
					freeSpace = mountPoint.getFreeSpace();
				} catch(Exception e) {
					freeSpace = -1;
					// A value of -1 means the free space could not be read. It is the only result
					// below 1.
					return freeSpace;
				}
			}
		} else if (location == kDeviceGalleryStorage) {
			//determine amount of free space in photo gallery
			long maximumSize = PhotoGallery.getMaximumSize();
			long currentSize = PhotoGallery.instance().getCurrentSize();
			freeSpace = maximumSize - currentSize;
			if (freeSpace < 0){
				freeSpace = 0;
			}
		}
		
		long images = 0;
		// Guards against dividing by zero when the capture width has no size estimate.
		if (maxSizeinKbytes != 0){
			images = freeSpace / maxSizeinKbytes;
		}
		// Never reports fewer than 1, even with no free space or a null mount point. Example:
		// 1000000 free / 262144 per photo = 3.
		result = Math.max(1, images);
		
		return result;
	}
    
	
	/**
	 * Whether Reduce has something to do: the longer side exceeds 640 or the shorter 480, as
	 * reducing fits a photo into 640x480, or 480x640 when it is taller than wide. For example,
	 * 800x600 qualifies, but 640x480 and 480x640 do not.
	 */
	static final boolean exceedsReduceSize(int width, int height) {
		return Math.max(width, height) > 640 || Math.min(width, height) > 480;
	}

	/***** THUMBNAIL UTILS **************************************************************************/
	static final Rect calculateThumbnailRect(int dWidth, int dHeight, PhotoRecord record){
		int width = record.getWidth();
		int height = record.getHeight();
		return calculateThumbnailRect(dWidth, dHeight, width, height);		
	}
	
	/**
	 * Fits width x height inside dWidth x dHeight and keeps the aspect ratio. Width and height
	 * must be nonzero, because each is used as a divisor. Example: 640x480 into 100x60 first gives
	 * 100x75; the height exceeds 60, so it refits to 80x60.
	 */
	static final Rect calculateThumbnailRect(int dWidth, int dHeight, int width, int height)
	{
		Rect result = new Rect();
		
		int ratio = 0;
		boolean isLandscape = (width >= height) ? true : false;
		if (isLandscape)
		{
			// scale based on width
			ratio = Fixed.divide(Fixed.fromInt(width),Fixed.fromInt(height) );
			result.right = dWidth;
			result.bottom = Fixed.toInt( Fixed.divide( Fixed.fromInt(result.right), ratio ));
			if (result.bottom > dHeight)
			{
				// scale based on height
				ratio = Fixed.divide(Fixed.fromInt(height),Fixed.fromInt(width) );
				result.bottom = dHeight;
				result.right = Fixed.toInt( Fixed.divide( Fixed.fromInt(result.bottom), ratio ));
			}
		}
		else
		{
			// scale based on height
			ratio = Fixed.divide(Fixed.fromInt(height),Fixed.fromInt(width) );
			result.bottom = dHeight;
			result.right = Fixed.toInt( Fixed.divide( Fixed.fromInt(result.bottom), ratio ));
			if (result.right > dWidth)
			{
				// scale based on width
				ratio = Fixed.divide(Fixed.fromInt(width),Fixed.fromInt(height) );
				result.right = dWidth;
				result.bottom = Fixed.toInt( Fixed.divide( Fixed.fromInt(result.right), ratio ));
			}
		}
		return result;
	}
    
	/**
	 * Key in the config file. It is matched case-insensitively when read.
	 */
	static private String CAPTURE_TO_KEY = "CAPTURE_TO";
	private static long sMountPointSlop = 1024 * 1024;	// 1 megabyte
	
	/**
	 * Null means new photos go to the base photo folder.
	 */
	private static String sNewPhotosPath = null;
}
