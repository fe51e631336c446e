package apps.telephone;

import danger.app.Event;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;

import java.util.Vector;

/**
 * The screen while calls are in progress: one line per call (name or number, state, duration),
 * the focused line chosen with event 30 (data = index). Send answers a ringing call; End hangs
 * up the chosen call, or refuses a ringing one.
 */
final class InCallScreen extends ScreenWindow implements Resources, TelephoneEvents
{
	private static InCallScreen sMe;

	static final InCallScreen getInstance()
	{
		if (sMe == null) {
			sMe = new InCallScreen();
		}
		return sMe;
	}

	private static final String[] kStateNames = { "Incoming", "Dialing", "Active", "On hold", "Ended", "Missed" };

	private final Vector mCalls = new Vector();
	private int mSelected;

	private InCallScreen()
	{
		setTitle("Call");
		setIcon(Telephone.sMe.mIcon_Small);
	}

	/** The calls in progress, one line each. */
	final void update()
	{
		mCalls.removeAllElements();
		Vector calls = PhoneController.sMe.getInProgressCalls();
		for (int i = 0; i < calls.size(); i++) {
			CallInfo ci = (CallInfo)calls.elementAt(i);
			if (ci.isInProgress()) {
				mCalls.addElement(ci);
			}
		}
		removeAllChildren();
		for (int i = 0; i < mCalls.size(); i++) {
			CallInfo ci = (CallInfo)mCalls.elementAt(i);
			StaticText line = new StaticText(ci.getNameOrNumber(true) + "  " + kStateNames[ci.getCallState()]
					+ "  " + ci.getDurationAsString());
			line.setId(i + 1);
			addChild(line);
		}
		if (mSelected >= mCalls.size()) {
			mSelected = 0;
		}
	}

	private final CallInfo selectedCall()
	{
		if (mCalls.isEmpty()) {
			return null;
		}
		for (int i = 0; i < mCalls.size(); i++) {
			CallInfo ci = (CallInfo)mCalls.elementAt(i);
			if (ci.isIncoming() && ci.inCallState(0)) {
				return ci;
			}
		}
		return (CallInfo)mCalls.elementAt(mSelected);
	}

	public final boolean eventWidgetUp(int widget, Event event)
	{
		CallInfo ci = selectedCall();
		switch (widget) {
			case -13:
				if (ci != null && ci.isIncoming() && ci.inCallState(0)) {
					PhoneController.sMe.answerCall(ci);
				}
				return true;
			case -20:
				if (ci != null) {
					if (ci.isMemberOfMultiParty()) {
						ci.getMultiPartyCall().hangup();
					} else {
						ci.hangup();
					}
				}
				return true;
		}
		return super.eventWidgetUp(widget, event);
	}

	public final boolean receiveEvent(Event e)
	{
		if (e.type == 30) {
			mSelected = e.data;
			return true;
		}
		return super.receiveEvent(e);
	}

	public final boolean wantsSendButton()
	{
		return true;
	}

	public final boolean wantsEndButton()
	{
		return true;
	}
}
