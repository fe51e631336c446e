/*
 * A single shared factory that turns view class names from screen resources into instances of this
 * package's views and dialogs, and builds the photo picker screen. getInstance lazily creates the
 * one instance. createNewPicker loads the picker screen resource and passes that same instance as
 * the factory. createView matches each name by suffix, and any name it does not recognise goes to
 * the base Factory.
 */
package apps.camera;

import danger.ui.Factory;
import danger.ui.View;
import danger.ui.photopicker.PhotoPicker;
import danger.ui.photopicker.PhotoPickerCreator;

final class CameraProFactory extends Factory implements CameraProResources, PhotoPickerCreator
{
	/**
	 * synchronized so that concurrent first calls cannot create two instances. Every later call
	 * returns the same object.
	 */
	static final synchronized CameraProFactory getInstance()
	{
		if (sInstance == null)
			sInstance = new CameraProFactory();

		return sInstance;
	}

	public final PhotoPicker createNewPicker()
	{
		// sInstance is non-null here because the constructor is private, so the only object this
		// can run on is the one getInstance created. The cast passes through Object because the
		// screen is returned under a different static type.
		return (PhotoPicker) (Object) Camera.getInstance().getResources().getScreen(ID_PHOTO_PICKER_SCREEN, null, sInstance);
	}

	public final View createView(String className)
	{
		// Matching is by suffix, so a fully qualified name such as apps.camera.CaptureView matches
		// too. The first matching branch wins, so a new name that ends with an existing suffix
		// must be tested before that suffix.
		if (className.endsWith("PhotoManager"))
			return new PhotoManager();
		else if (className.endsWith("FolderBrowserView"))
			return new FolderBrowserView();
		else if (className.endsWith("FullscreenView"))
			return new FullscreenView();
		else if (className.endsWith("ImaxView"))
			return new ImaxView();
		else if (className.endsWith("ImageCounterView"))
			return new ImageCounterView();
		else if (className.endsWith("CaptureView"))
			return new CaptureView();
		else if (className.endsWith("SlideShowView"))
			return new SlideShowView();
		else if (className.endsWith("ThumbnailScrollbar"))
			return new ThumbnailScrollbar();
		else if (className.endsWith("PhotoPickerButton"))
			return new PhotoPickerButton();
		else if (className.endsWith("EditPhotoInfoDialog"))
			return new EditPhotoInfoDialog();
		else if (className.endsWith("FolderInfoDialog"))
			return new FolderInfoDialog();
		else if (className.endsWith("RotatePhotoDialog"))
	         return new RotatePhotoDialog();
		else if (className.endsWith("SlideShowDialog"))
            return new SlideShowDialog();
		else if (className.endsWith("DiscardAlert"))
	         return new DiscardAlert();
		else if (className.endsWith("ReduceAlert"))
	         return new ReduceAlert();
		else if (className.endsWith("NewFolderDialog"))
	         return new NewFolderDialog();
		else if (className.endsWith("CaptureAdvancedControlsDialog"))
			 return new CaptureAdvancedControlsDialog();		
		else if (className.endsWith("FreespaceBar"))
			return new FreespaceBar();
		else if (className.endsWith("CapturePhotoButton"))
			return new CapturePhotoButton();
		else if (className.endsWith("CaptureQueueButton"))
			return new CaptureQueueButton();
		else if (className.endsWith("CaptureSettingsScreen"))
			return new CaptureSettingsScreen();
		 
		// Names with none of the suffixes above fall back to the base Factory's own view creation.
		return super.createView(className);
	}

	/**
	 * Stays null until the first getInstance call.
	 */
	private static CameraProFactory sInstance = null;

	private CameraProFactory()
	{
	}
}
