package apps.telephone;

import danger.system.Hardware;
import danger.ui.View;

/**
 * Sets one speaker's volume (0 main, 1 headset, 2 speakerphone) at once as it is changed.
 */
final class VolumeButton extends View
{
	private int mSpeaker;

	public VolumeButton()
	{
		setAcceptFocus(true);
	}

	final void setSpeaker(int speaker)
	{
		mSpeaker = speaker;
	}

	final int getValue()
	{
		return Hardware.getPhoneInterface().getSpeakerVolume(mSpeaker);
	}

	public final String dumpValue()
	{
		return Integer.toString(getValue());
	}

	public final void hostSet(String text)
	{
		Hardware.getPhoneInterface().setSpeakerVolume(mSpeaker, Integer.parseInt(text.trim()));
	}
}
