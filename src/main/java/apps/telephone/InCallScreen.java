package apps.telephone;

import danger.app.Event;
import danger.system.Bitmaps;
import danger.ui.Menu;
import danger.ui.ScreenWindow;
import danger.ui.View;

import java.util.Vector;

/**
 * The screen while calls are in progress: one line per call (InCallScreenCallInfoItem, resource
 * 312) with its name, number, state and time, which the periodic pulse advances. Up and down
 * move between the lines; selecting one (event 30, what = its index) makes it the chosen call.
 * Send answers a ringing call; End hangs up the chosen call, or refuses a ringing one. The menu
 * holds, resumes, swaps and joins the calls, and starts a further call.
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

	private static final int kEventHold = 1;
	private static final int kEventResume = 2;
	private static final int kEventSwap = 3;
	private static final int kEventJoin = 4;
	private static final int kEventNewCall = 5;
	private static final int kEventCallChanged = 6;

	private final Vector mCalls = new Vector();
	private int mSelected;

	private InCallScreen()
	{
		setTitle(Telephone.sMe.getString(411));
		setIcon(Telephone.sMe.mIcon_Small);
		setActionMenu(Telephone.sMe.getResources().getMenu(410));
	}

	/** The call's changes (its caller's name found, ...) show on its line. */
	final void watch(CallInfo ci)
	{
		ci.registerForChangedEvent(this, kEventCallChanged);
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
		if (mSelected >= mCalls.size()) {
			mSelected = 0;
		}
		removeAllChildren();
		for (int i = 0; i < mCalls.size(); i++) {
			CallInfo ci = (CallInfo)mCalls.elementAt(i);
			InCallScreenCallInfoItem item = (InCallScreenCallInfoItem)Telephone.sMe.getResources()
					.addToContainerFromContainerResource(this, 312, this, null);
			item.setId(i + 1);
			item.setItemIndex(i);
			showCall(item, ci);
			if (i == mSelected) {
				setFocusedChild(item);
			}
		}
	}

	/** The call's line: its name, number, state and time. */
	private final void showCall(InCallScreenCallInfoItem item, CallInfo ci)
	{
		String state = Telephone.sMe.getStringArray(412)[ci.getCallState()];
		if (ci.isMemberOfMultiParty()) {
			state = ci.getMultiPartyCall().getNameOrNumber() + " " + state;
		}
		item.setItemInfo(Bitmaps.get(ci.isIncoming() ? -1303 : -1304), ci.getNameOrNumber(),
				ci.getFormattedNumber(), state + " " + ci.getDurationAsString());
	}

	/** The calls' times advance on the periodic pulse. */
	public final boolean eventPeriodicPulse(int time)
	{
		for (int i = 0; i < mCalls.size(); i++) {
			showCall((InCallScreenCallInfoItem)getChildWithID(i + 1), (CallInfo)mCalls.elementAt(i));
		}
		return true;
	}

	/** The chosen call; a ringing one comes first. */
	private final CallInfo selectedCall()
	{
		for (int i = 0; i < mCalls.size(); i++) {
			CallInfo ci = (CallInfo)mCalls.elementAt(i);
			if (ci.isIncoming() && ci.inCallState(BaseCall.kCallStateRinging)) {
				return ci;
			}
		}
		return mCalls.isEmpty() ? null : (CallInfo)mCalls.elementAt(mSelected);
	}

	private final BaseCall selectedLine()
	{
		CallInfo ci = selectedCall();
		return ci != null && ci.isMemberOfMultiParty() ? (BaseCall)ci.getMultiPartyCall() : ci;
	}

	public final void adjustActionMenuState(Menu menu)
	{
		BaseCall call = selectedLine();
		boolean active = false;
		boolean held = false;
		for (int i = 0; i < mCalls.size(); i++) {
			CallInfo ci = (CallInfo)mCalls.elementAt(i);
			active |= ci.inCallState(BaseCall.kCallStateActive);
			held |= ci.inCallState(BaseCall.kCallStateHeld);
		}
		menu.enableItemWithID(1, call != null && call.inCallState(BaseCall.kCallStateActive));
		menu.enableItemWithID(2, call != null && call.inCallState(BaseCall.kCallStateHeld));
		menu.enableItemWithID(3, active && held);
		menu.enableItemWithID(4, active && held);
		menu.enableItemWithID(5, PhoneController.sMe.canMakeNewCall());
	}

	public final boolean eventWidgetUp(int widget, Event event)
	{
		CallInfo ci = selectedCall();
		switch (widget) {
			case -13:
				if (ci != null && ci.isIncoming() && ci.inCallState(BaseCall.kCallStateRinging)) {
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
			case -6:
			case -8:
				if (!mCalls.isEmpty()) {
					int at = mSelected + (widget == -6 ? -1 : 1);
					at = Math.max(0, Math.min(mCalls.size() - 1, at));
					View item = getChildWithID(at + 1);
					if (item != null) {
						setFocusedChild(item);
					}
				}
				return true;
		}
		return super.eventWidgetUp(widget, event);
	}

	public final boolean receiveEvent(Event e)
	{
		BaseCall call = selectedLine();
		switch (e.type) {
			case 30:
				mSelected = e.what;
				return true;
			case kEventCallChanged:
				if (((CallInfo)e.argument).isDisconnected()) {
					((CallInfo)e.argument).unregisterForChangedEvent(this);
				}
				update();
				PhoneController.sMe.updateRinging();
				return true;
			case kEventHold:
				if (call != null) {
					call.hold();
				}
				return true;
			case kEventResume:
				if (call != null) {
					call.resume();
				}
				return true;
			case kEventSwap:
				PhoneController.sMe.swapCalls();
				return true;
			case kEventJoin:
				PhoneController.sMe.joinCalls();
				return true;
			case kEventNewCall:
				WindowController.sMe.setNewCallMode();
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
