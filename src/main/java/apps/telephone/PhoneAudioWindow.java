package apps.telephone;

import danger.system.Hardware;
import danger.ui.DialogWindow;
import danger.ui.StaticText;

/**
 * The debug window of the audio settings: the speakers' volumes.
 */
final class PhoneAudioWindow extends DialogWindow
{
	static final void display()
	{
		new PhoneAudioWindow().show();
	}

	private PhoneAudioWindow()
	{
		setTitle("Audio");
		for (int i = 0; i < 3; i++) {
			StaticText t = new StaticText("speaker " + i + ": " + Hardware.getPhoneInterface().getSpeakerVolume(i));
			t.setId(i + 1);
			addChild(t);
		}
	}
}
