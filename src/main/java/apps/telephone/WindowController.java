package apps.telephone;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.Listener;
import danger.ui.Menu;
import danger.ui.ScreenWindow;
import danger.ui.Window;
import danger.util.DEBUG;

/**
 * Which of the phone's screens is up: the in-call screen while calls are in progress, else the
 * dial screen, or the lookup screen in lookup mode; and the secondary windows (call log,
 * emergency list) shown over them.
 */
final class WindowController extends Listener
{
	static WindowController sMe;

	/** A call in progress shown on the dial screen while a new call is being dialled. */
	BaseCall mSecondaryCall;

	private boolean mLookupMode;
	private boolean mNewCallMode;
	private boolean mOneShotMode;
	private int mSecondaryWindowsShown;
	private Window mActiveSecondaryWindow;

	WindowController()
	{
		sMe = this;
	}

	/** The main screen for the state of the calls. */
	final void showPhoneMainScreen()
	{
		mLookupMode = false;
		if (PhoneController.sMe.getCountInProgressCalls() > 0 && !mNewCallMode) {
			InCallScreen.getInstance().update();
			InCallScreen.getInstance().show();
		} else {
			updateSecondaryCall();
			DialScreen.getInstance().show();
			DialScreen.getInstance().update();
		}
	}

	final void showInCallScreen()
	{
		mNewCallMode = false;
		mLookupMode = false;
		showPhoneMainScreen();
	}

	private final void updateSecondaryCall()
	{
		mSecondaryCall = null;
		java.util.Vector calls = PhoneController.sMe.getInProgressCalls();
		for (int i = 0; i < calls.size(); i++) {
			CallInfo ci = (CallInfo)calls.elementAt(i);
			if (ci.isInProgress()) {
				mSecondaryCall = ci.isMemberOfMultiParty() ? (BaseCall)ci.getMultiPartyCall() : ci;
				break;
			}
		}
	}

	/** The typed text looks up contacts: the lookup screen comes up. */
	final void showLookupScreen()
	{
		LookupScreen.getInstance().show();
		LookupScreen.getInstance().update();
	}

	final void setLookupMode()
	{
		mLookupMode = true;
		showLookupScreen();
	}

	final boolean isInLookupMode()
	{
		return mLookupMode;
	}

	/** From the in-call screen: dial a further call. */
	final void setNewCallMode()
	{
		mNewCallMode = true;
		showPhoneMainScreen();
	}

	final boolean isInNewCallMode()
	{
		return mNewCallMode;
	}

	final void cancelNewCallMode()
	{
		mNewCallMode = false;
		DialController.sMe.resetState();
		showPhoneMainScreen();
	}

	/** The dial screen was opened by another app for one number only. */
	final boolean inOneShotMode()
	{
		return mOneShotMode;
	}

	final void showCallLog()
	{
		showCallLog(null);
	}

	final void showCallLog(IPCIncoming incoming)
	{
		new CallLogWindow(incoming).show();
	}

	/** The dial pad while a call is up (true), or the dial screen's own (false). */
	final void showDialPadInCall(boolean inCall)
	{
		if (inCall && PhoneController.sMe.getCountInProgressCalls() > 0) {
			mNewCallMode = true;
		}
		DialScreen.getInstance().show();
	}

	private static final int kEventEmergency = 32893;
	private static final int kEventGeneralSettings = 32894;
	private static final int kEventAdvancedSettings = 32895;

	/** The dial and lookup screens' menu also opens the emergency list and the settings. */
	final void commonAdjustActionMenuState(Menu menu, ScreenWindow window)
	{
		if (menu == null || menu.getItemWithID(20) != null) {
			return;
		}
		menu.addItem(Telephone.sMe.getString(413), kEventEmergency, 0, null, this).setId(20);
		menu.addItem(Telephone.sMe.getString(414), kEventGeneralSettings, 0, null, this).setId(21);
		menu.addItem(Telephone.sMe.getString(415), kEventAdvancedSettings, 0, null, this).setId(22);
	}

	/** Settings screen 310 (general, item 1 of menu 303) or 311 (advanced, item 4). */
	final void showSettings(int item)
	{
		Telephone.sMe.getResources().getScreen(item == 4 ? 311 : 310).show();
	}

	final void onSecondaryWindowShow()
	{
		mSecondaryWindowsShown++;
	}

	final void onSecondaryWindowHide(Window w)
	{
		if (mSecondaryWindowsShown > 0) {
			mSecondaryWindowsShown--;
		}
		if (mActiveSecondaryWindow == w) {
			mActiveSecondaryWindow = null;
		}
	}

	final void setActiveSecondaryWindow(Window w)
	{
		mActiveSecondaryWindow = w;
	}

	final void debugDumpStates()
	{
		DEBUG.p("WindowController: lookup " + mLookupMode + " newcall " + mNewCallMode + " oneshot " + mOneShotMode
				+ " secondary " + mSecondaryWindowsShown);
	}

	public final boolean receiveEvent(Event e)
	{
		switch (e.type) {
			case 6:
				// the debug menu's "next call fail cause"
				PhoneController.sMe.setNextCallFailReason(e.what);
				return true;
			case kEventEmergency:
				new EmergencyScreen('\0', null).show();
				return true;
			case kEventGeneralSettings:
				showSettings(1);
				return true;
			case kEventAdvancedSettings:
				showSettings(4);
				return true;
		}
		return super.receiveEvent(e);
	}
}
