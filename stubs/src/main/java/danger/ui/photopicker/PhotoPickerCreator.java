// Stand-in for the host platform: what the app that provides the photo picker hands the platform.
package danger.ui.photopicker;

public interface PhotoPickerCreator {
    PhotoPicker createNewPicker();
}
