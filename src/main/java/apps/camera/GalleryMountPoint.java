/*
 * Lazily created single mount point that stands for the device photo gallery, reporting the
 * gallery's name, capacity limit and remaining room.
 */
package apps.camera;

import danger.app.PhotoGallery;
import danger.storage.MountPoint;

final class GalleryMountPoint extends MountPoint implements CameraProResources {
	static private GalleryMountPoint sInstance;
	
	static final GalleryMountPoint instance() {
		if (null == sInstance)
			sInstance = new GalleryMountPoint();
		return sInstance;
	}
	
	private PhotoGallery mGallery;
	
	private GalleryMountPoint() {
		super();
		mGallery = PhotoGallery.instance();
	}
	
	/**
	 * Equal only to the single instance itself, by identity.
	 */
	public final boolean equals(MountPoint mount) {
		return mount == this;
	}
	
	public final String getName() {
		return Camera.getInstance().getString(kStr_DeviceGallery);
	}
	
	public final long getTotalSpace() {
		return PhotoGallery.getMaximumSize();
	}
	
	public final long getFreeSpace() {
		return PhotoGallery.getMaximumSize() - mGallery.getCurrentSize();
	}
	
}
