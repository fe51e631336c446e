package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.audio.Meta;

/**
 * Where the call audio goes. A voice activity holds the audio path from the first call until the
 * last one has ended (and its end tone played).
 */
final class AudioRouteController extends Listener
{
	static AudioRouteController sMe;

	private boolean mInVoiceActivity;

	AudioRouteController()
	{
		sMe = this;
	}

	final void startVoiceActivity()
	{
		mInVoiceActivity = true;
	}

	final boolean isInVoiceActivity()
	{
		return mInVoiceActivity;
	}

	final void endVoiceActivity()
	{
		mInVoiceActivity = false;
	}

	/** Plays the tone; done is sent when it has finished. */
	final void playTone(int tone, Event done)
	{
		Meta.play(tone);
		if (done != null) {
			done.sendToTarget();
		}
	}
}
