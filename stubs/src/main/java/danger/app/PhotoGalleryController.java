// Stand-in for the host platform: what the device's photo store hands its controller at the start.
package danger.app;

import java.util.Vector;

public interface PhotoGalleryController {
    /** The photos the store holds now. */
    void initWithPhotoRecords(Vector records);
}
