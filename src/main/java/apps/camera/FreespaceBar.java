/*
 * Draws a horizontal usage bar for either the device photo gallery or the first removable mount: a
 * double outline, a filled background, and a fill whose width is the used share of total capacity.
 * setStorageLocation picks which storage is measured; before that, the bar stays empty.
 */
package apps.camera;

import danger.app.PhotoGallery;
import danger.storage.MountPoint;
import danger.storage.MountPointList;
import danger.storage.StorageManager;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;

public class FreespaceBar extends View implements CameraProCommands, CameraProResources {
    // State
    private int mStorageLocation;
	
    /**
     * -1 matches neither storage case, so paint draws an empty bar until setStorageLocation is
     * called.
     */
    public final void onDecoded() {
        mStorageLocation = -1;
        show();
    }

    /**
     * paint implementation for our view
     * @param pen pen to use for drawing
     */
    public void paint(Pen pen) {
        Rect bounds = getBounds();
		
        // draw an outline around it, and a border
        pen.setColor(0xffffff);
        pen.drawRect(bounds);
		
        // Each inset(1) shrinks the bounds by one pixel per side, so the fill area ends up two
        // pixels inside the outline.
        bounds.inset(1);
        pen.setColor(0x000000);
        pen.drawRect(bounds);
		
        // fill in the rest of the background
        bounds.inset(1);
        pen.setColor(0xffffff);
        pen.fillRect(bounds);
        
        long min      = 0;
        long max      = 0;
        long used     = 0;
        long size     = 0;
        
        switch(mStorageLocation) {
            case kDeviceGalleryStorage:
                used = PhotoGallery.instance().getCurrentSize();
                max = PhotoGallery.getMaximumSize();
                break;
			
            case kRemovableMediaStorage:
                MountPointList list = StorageManager.getRemovableMounts();
                if (list != null && list.size() > 0) {
                    MountPoint mount = list.getMount(0);
                    // Any exception while reading the mount leaves max and used at 0, so the bar
                    // is drawn empty.
                    try {
                        max = mount.getTotalSpace();
                        size = mount.getFreeSpace();
						
                        used = max - size;
                    } catch (Exception exc) {
                        max = 0;
                        used = 0;
                    }			
                }
                break;
        }
		
        // used is clamped to [0, max]. Example: max 1000, used 250 and width 100 give fraction
        // 0.25 and a 25-pixel fill, capped at the inner right edge. A max of 0 gives fraction 0
        // and no fill.
        long span = max - min;
        if (used > max) used = max;
        else if (used < min) used = min;
		
        float fraction = span != 0 ? (float) used / (float) span : 0;
		
        if (fraction > 0) {
            int spaceUsed = (int) (getWidth() * fraction);
            int newRight = bounds.left + spaceUsed;
            if (newRight < bounds.right) bounds.right = newRight;
			
            pen.setColor(0x00ff00);
            pen.fillRect(bounds);
        }
    }
    
    /////////////////////////////////////////////////////////////
    // Methods for managing state
    /////////////////////////////////////////////////////////////
	
    /**
     * set the storage location we are reporting on
     * @param location kDeviceGalleryStorage or kRemovableMediaStorage (local memory or SDCard)
     */
    public void setStorageLocation(int location) {
        mStorageLocation = location;
    }
}
