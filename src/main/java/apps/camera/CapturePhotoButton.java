/*
 * Mutes audio ID 0x70000014 through Meta while this capture button holds focus, and unmutes it
 * when focus is lost or the button hides.
 */
package apps.camera;

import danger.audio.Meta;
import danger.ui.Button;

public class CapturePhotoButton extends Button{
	public final void hide() {
		super.hide();
        unmuteWheel();
	}
	
	public final void takeFocus(boolean b) {
		super.takeFocus(b);
		muteWheel();
	    
	}
	
	public final void loseFocus() {
		super.loseFocus();
		unmuteWheel();
	}
	
	private final void muteWheel() {
		Meta.muteID(0x70000014);
    }
	
	private final void unmuteWheel() {
		Meta.unmuteID(0x70000014);
	}
}
