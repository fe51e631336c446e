/*
 * Shows a dialog with one line of static text for each of speakers 0 to 2, giving its current
 * volume formatted through string 426.
 */
package apps.telephone;

import danger.system.Hardware;
import danger.ui.DialogWindow;
import danger.ui.StaticText;
import danger.util.format.StringFormat;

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
		setTitle(Telephone.sMe.getString(425));
		for (int i = 0; i < 3; i++) {
			StaticText t = new StaticText(StringFormat.withFormat(Telephone.sMe.getString(426), Integer.toString(i),
					Integer.toString(Hardware.getPhoneInterface().getSpeakerVolume(i))));
			// Child ids 1 to 3 match speakers 0 to 2.
			t.setId(i + 1);
			addChild(t);
		}
	}
}
