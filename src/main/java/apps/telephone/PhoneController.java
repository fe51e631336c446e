package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.audio.Meta;
import danger.contacts.Dialable;
import danger.internal.PhoneUtils;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.system.phone.PhoneException;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.util.Vector;

/**
 * Places, tracks and ends the calls. The modem tells of every change of its call list; the list
 * (+CLCC) is then matched against the calls known here: each is updated, a new incoming one is
 * made, and one the modem no longer lists has ended. An ended call goes to the call log.
 */
final class PhoneController extends Listener
{
	static PhoneController sMe;

	static final PhoneController getInstance()
	{
		return sMe;
	}

	private static final int kEventCallsChanged = 1;

	private final Vector mCalls = new Vector();
	private MultiPartyCall mMultiPartyCall;
	private boolean mNextCallSendCallerID;
	private int mNextCallFailReason;

	PhoneController()
	{
		sMe = this;
		mNextCallSendCallerID = getDefaultSendCallerID();
		ModemDriver.getInstance().registerForCallStateChanged(this, kEventCallsChanged);
	}

	// --- placing calls ---

	final void initiateCall(String phoneNumber)
	{
		initiateCall(phoneNumber, null, -1);
	}

	/**
	 * Dials the number: the part before any pause or wait goes to the modem, the rest is sent as
	 * DTMF once the call connects. pbi is the phone book entry it was picked from, if any.
	 */
	final void initiateCall(String phoneNumber, Dialable pbi, int index)
	{
		String postDial = PhoneUtils.extractPostDialString(phoneNumber);
		String dialed = PhoneUtils.filterStringForDial(postDial == null ? phoneNumber
				: phoneNumber.substring(0, phoneNumber.length() - postDial.length()));
		if (StringUtils.isEmpty(dialed) || !canMakeNewCall()) {
			Meta.play(1879048194);
			return;
		}
		place(new CallInfo(phoneNumber, dialed, false, pbi, index), dialed);
	}

	/** Calls voice mail, at the number the SIM gives for it. */
	final void initiateVMCall()
	{
		String number = Hardware.getPhoneInterface().getVoiceMailNumber();
		if (StringUtils.isEmpty(number) || !canMakeNewCall()) {
			Meta.play(1879048194);
			return;
		}
		place(new CallInfo(number, PhoneUtils.filterStringForDial(number), true, null, -1), PhoneUtils.filterStringForDial(number));
	}

	private final void place(CallInfo ci, String dialed)
	{
		mCalls.addElement(ci);
		AudioRouteController.sMe.startVoiceActivity();
		boolean sendCallerID = mNextCallSendCallerID;
		mNextCallSendCallerID = getDefaultSendCallerID();
		if (mNextCallFailReason != 0) {
			ci.mHangupReason = mNextCallFailReason;
			mNextCallFailReason = 0;
		}
		WindowController.sMe.showInCallScreen();
		try {
			ModemDriver.getInstance().dial(dialed, sendCallerID);
		} catch (PhoneException e) {
			DEBUG.p("PhoneController: dial failed: " + e);
			ci.changeStateHangup(4);
		}
	}

	/** No new call while one is being dialled or rings, nor with two calls up already. */
	final boolean canMakeNewCall()
	{
		int up = 0;
		for (int i = 0; i < mCalls.size(); i++) {
			CallInfo ci = (CallInfo)mCalls.elementAt(i);
			if (ci.inEitherCallState(0, 1)) {
				return false;
			}
			if (ci.isActiveOrHeld()) {
				up++;
			}
		}
		return up < 2;
	}

	// --- one call ---

	final void answerCall(CallInfo ci)
	{
		try {
			ModemDriver.getInstance().answer();
		} catch (PhoneException e) {
			DEBUG.p("PhoneController: answer failed: " + e);
		}
	}

	final void callInfoHangup(CallInfo ci)
	{
		if (ci.mHangupReason == 0) {
			ci.mHangupReason = 1;
		}
		try {
			if (ci.isIncoming() && ci.inCallState(0)) {
				ModemDriver.getInstance().refuse();
			} else if (ci.getLineNumber() >= 0) {
				ModemDriver.getInstance().hangup(ci.getLineNumber() + 1);
			} else {
				ci.changeStateHangup(1);
			}
		} catch (PhoneException e) {
			DEBUG.p("PhoneController: hangup failed: " + e);
		}
	}

	final void callInfoRefuse(CallInfo ci)
	{
		callInfoHangup(ci);
	}

	final void callInfoHold(CallInfo ci)
	{
		try {
			if (ci.inCallState(2)) {
				ModemDriver.getInstance().swap();
			}
		} catch (PhoneException e) {
			DEBUG.p("PhoneController: hold failed: " + e);
		}
	}

	final void callInfoResume(CallInfo ci)
	{
		try {
			if (ci.inCallState(3)) {
				ModemDriver.getInstance().activate(ci.getLineNumber() + 1);
			}
		} catch (PhoneException e) {
			DEBUG.p("PhoneController: resume failed: " + e);
		}
	}

	/** An ended call leaves the list of calls, goes to the call log and to the call time. */
	final void callInfoCallTerminated(CallInfo ci)
	{
		mCalls.removeElement(ci);
		CallLog.getCallLog().addCallInfo(ci);
		Telephone.sMe.addToPhoneOdometer(ci.mLengthSeconds);
		if (getCountInProgressCalls() == 0) {
			WindowController.sMe.showPhoneMainScreen();
		}
	}

	// --- the multiparty call ---

	final MultiPartyCall getMultiPartyCall()
	{
		if (mMultiPartyCall == null) {
			mMultiPartyCall = new MultiPartyCall();
		}
		return mMultiPartyCall;
	}

	final void multiPartyHangup(MultiPartyCall mp)
	{
		Vector lines = (Vector)mp.mLines.clone();
		for (int i = 0; i < lines.size(); i++) {
			callInfoHangup((CallInfo)lines.elementAt(i));
		}
	}

	final void multiPartyHold(MultiPartyCall mp)
	{
		if (mp.inCallState(2)) {
			try {
				ModemDriver.getInstance().swap();
			} catch (PhoneException e) {
				DEBUG.p("PhoneController: hold failed: " + e);
			}
		}
	}

	final void multiPartyResume(MultiPartyCall mp)
	{
		if (mp.inCallState(3)) {
			try {
				ModemDriver.getInstance().swap();
			} catch (PhoneException e) {
				DEBUG.p("PhoneController: resume failed: " + e);
			}
		}
	}

	// --- queries ---

	final Vector getInProgressCalls()
	{
		return (Vector)mCalls.clone();
	}

	/** The calls ringing, dialling, active or held. */
	final int getCountInProgressCalls()
	{
		int n = 0;
		for (int i = 0; i < mCalls.size(); i++) {
			if (((CallInfo)mCalls.elementAt(i)).getCallState() <= 3) {
				n++;
			}
		}
		return n;
	}

	final void dialDTMFCode(char c, Event done)
	{
		try {
			ModemDriver.getInstance().sendDTMF(c);
		} catch (PhoneException e) {
			DEBUG.p("PhoneController: DTMF failed: " + e);
		}
		if (done != null) {
			done.sendToTarget();
		}
	}

	/** The debug menu's choice: the next call placed ends with this hangup reason. */
	final void setNextCallFailReason(int reason)
	{
		mNextCallFailReason = reason;
	}

	final void debugDumpStates()
	{
		for (int i = 0; i < mCalls.size(); i++) {
			DEBUG.p("PhoneController: " + mCalls.elementAt(i));
		}
	}

	// --- caller ID ---

	static final boolean getDefaultSendCallerID()
	{
		return Preferences.getIntValue("phonechop:send-caller-id", 1) == 1;
	}

	final void setDefaultSendCallerID(boolean send)
	{
		Preferences.setIntValue("phonechop:send-caller-id", send ? 1 : 0);
		mNextCallSendCallerID = send;
	}

	final boolean getNextCallSendCallerID()
	{
		return mNextCallSendCallerID;
	}

	final void setNextCallSendCallerID(boolean send)
	{
		mNextCallSendCallerID = send;
	}

	// --- the modem's calls ---

	public final boolean receiveEvent(Event e)
	{
		if (e.type == kEventCallsChanged) {
			syncWithModem();
			return true;
		}
		return super.receiveEvent(e);
	}

	private final CallInfo findByLine(int line)
	{
		for (int i = 0; i < mCalls.size(); i++) {
			CallInfo ci = (CallInfo)mCalls.elementAt(i);
			if (ci.getLineNumber() == line) {
				return ci;
			}
		}
		return null;
	}

	private final void syncWithModem()
	{
		Vector dcis;
		try {
			dcis = ModemDriver.getInstance().getCurrentCalls();
		} catch (PhoneException e) {
			DEBUG.p("PhoneController: cannot list calls: " + e);
			return;
		}
		Vector seen = new Vector();
		boolean newCall = false;
		for (int i = 0; i < dcis.size(); i++) {
			DriverCallInfo dci = (DriverCallInfo)dcis.elementAt(i);
			CallInfo ci = findByLine(dci.index - 1);
			if (ci == null) {
				for (int j = 0; j < mCalls.size() && ci == null; j++) {
					CallInfo c = (CallInfo)mCalls.elementAt(j);
					if (c.getLineNumber() < 0 && c.isSameCall(dci)) {
						ci = c;
						ci.setLineNumber(dci.index - 1);
					}
				}
			}
			if (ci == null) {
				ci = new CallInfo(dci);
				mCalls.addElement(ci);
				AudioRouteController.sMe.startVoiceActivity();
				newCall = true;
			} else {
				ci.update(dci);
			}
			seen.addElement(ci);
		}
		Vector calls = (Vector)mCalls.clone();
		for (int i = 0; i < calls.size(); i++) {
			CallInfo ci = (CallInfo)calls.elementAt(i);
			if (!seen.contains(ci) && ci.getLineNumber() >= 0) {
				ci.changeStateHangup(0);
			}
		}
		if (mMultiPartyCall != null) {
			mMultiPartyCall.update();
		}
		if (newCall) {
			WindowController.sMe.showInCallScreen();
		}
		InCallScreen.getInstance().update();
	}
}
