package apps.telephone;

import danger.ui.Container;
import danger.ui.StaticText;

/**
 * Shows, on the dial screen, the call that goes on while another is dialled: its name and state.
 * Once it has ended, its redial button shows.
 */
final class BackgroundCallView extends Container
{
	private final StaticText mText = new StaticText();
	private final GroovyButton mRedialButton = new GroovyButton();
	private BaseCall mCall;

	public BackgroundCallView()
	{
		addChild(mText);
		mRedialButton.setTitle(Telephone.sMe.getString(424));
		mRedialButton.hide();
		addChild(mRedialButton);
	}

	final void update(BaseCall call)
	{
		mCall = call;
		if (call == null) {
			mText.setText("");
			mRedialButton.hide();
			return;
		}
		mText.setText(call.getNameOrNumber() + " " + call.getDurationAsString());
		if (call.isDisconnected() && call.canCallAgain()) {
			mRedialButton.show();
		} else {
			mRedialButton.hide();
		}
	}

	final boolean redialButtonIsVisible()
	{
		return mRedialButton.isVisible();
	}

	final void warpFocusToRedialButton()
	{
		setFocusedChild(mRedialButton);
	}

	final boolean eventPeriodicPulse(int time)
	{
		if (mCall != null) {
			update(mCall);
		}
		return true;
	}
}
