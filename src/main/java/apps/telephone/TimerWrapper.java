package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;

/**
 * A one-shot timer that sends the listener an event of the given type (instead of the timer's
 * -26) once the delay has passed. start() starts it again from the full delay.
 */
final class TimerWrapper extends Listener
{
	private final Listener mListener;
	private final int mType;
	private final Timer mTimer;

	TimerWrapper(Listener listener, int type, int delay)
	{
		mListener = listener;
		mType = type;
		mTimer = new Timer(delay, false, this);
	}

	final void start()
	{
		mTimer.start();
	}

	final void stop()
	{
		mTimer.stop();
	}

	public final boolean receiveEvent(Event e)
	{
		if (e.type == -26) {
			mListener.sendEvent(new Event(mListener, mType));
			return true;
		}
		return super.receiveEvent(e);
	}
}
