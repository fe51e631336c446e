package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.ui.View;

/**
 * The on-screen dial pad. A key pressed on it is sent to the listener as event 32822 with the
 * key's character as data.
 */
final class DialPad extends View
{
	private Listener mListener;

	public DialPad()
	{
		setAcceptFocus(true);
	}

	final void setListener(Listener l)
	{
		mListener = l;
	}

	private final void press(char c)
	{
		if (mListener != null) {
			mListener.sendEvent(new Event(mListener, 32822, 0, c, null));
		}
	}

	/** The console's `set`: presses each key of the text. */
	public final void hostSet(String text)
	{
		for (int i = 0; i < text.length(); i++) {
			press(text.charAt(i));
		}
	}
}
