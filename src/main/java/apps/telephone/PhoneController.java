package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.contacts.Dialable;
import danger.internal.PhoneUtils;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.system.phone.PhoneException;
import danger.ui.AlertWindow;
import danger.util.AsyncResult;
import danger.util.DEBUG;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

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
	private static final int kEventRefusedByFDN = 4;

	private final Vector mCalls = new Vector();
	private MultiPartyCall mMultiPartyCall;
	private boolean mNextCallSendCallerID;
	private int mNextCallFailReason;
	private CallInfo mRingingCall;
	private RingToneObject mRinging;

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
		phoneNumber = handleMMICodes(phoneNumber);
		if (phoneNumber == null) {
			return;
		}
		String postDial = PhoneUtils.extractPostDialString(phoneNumber);
		String dialed = PhoneUtils.filterStringForDial(postDial == null ? phoneNumber
				: phoneNumber.substring(0, phoneNumber.length() - postDial.length()));
		if (StringUtils.isEmpty(dialed) || !canMakeNewCall()) {
			Meta.play(1879048194);
			return;
		}
		CallInfo ci = new CallInfo(phoneNumber, dialed, false, pbi, index);
		if (!isAllowedByFDN(dialed)) {
			// not on the fixed dialling list: the call ends before it is dialled, once the code
			// that dialled is done (a redial dismisses its alert after dialling)
			sendEvent(new Event(this, kEventRefusedByFDN, 0, 0, ci));
			return;
		}
		place(ci, dialed);
	}

	/** Emergency numbers (string array 257, "number;description") are always allowed. */
	static final boolean isEmergencyNumber(String dialed)
	{
		String[] list = Telephone.sMe.getStringArray(257);
		for (int i = 0; list != null && i < list.length; i++) {
			int semi = list[i].indexOf(';');
			if (semi > 0 && list[i].substring(0, semi).equals(dialed)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * With FDN on, only numbers that start with an entry of the fixed dialling list may be
	 * dialled ('?' in an entry stands for any digit), and emergency numbers.
	 */
	static final boolean isAllowedByFDN(String dialed)
	{
		if (!FDNFunctions.isFDNActive() || isEmergencyNumber(dialed)) {
			return true;
		}
		danger.util.ActiveList entries = FDNFunctions.getInstance().getFDNEntries();
		for (int i = 0; entries != null && i < entries.size(); i++) {
			String fdn = ((danger.system.phone.GSMADNRecord)entries.getItem(i)).mDialingNumber;
			if (fdn.length() == 0 || fdn.length() > dialed.length()) {
				continue;
			}
			boolean match = true;
			for (int j = 0; j < fdn.length() && match; j++) {
				match = fdn.charAt(j) == '?' || fdn.charAt(j) == dialed.charAt(j);
			}
			if (match) {
				return true;
			}
		}
		return false;
	}

	// --- MMI codes ---

	private static final int kEventMMIDone = 2;
	private static final int kEventMMIInterrogated = 3;

	/**
	 * Carries out the MMI codes (*#...#) the dial string starts with, and returns what is left to
	 * dial (null when nothing is). Only the caller ID code (31) may come before a number: *31#
	 * shows and #31# hides the caller ID for that call.
	 */
	private final String handleMMICodes(String number)
	{
		if (number == null || !(number.startsWith("*") || number.startsWith("#"))) {
			return number;
		}
		Vector codes = new Vector();
		String rest = MMIInfo.splitMMICodes(number, codes);
		if (codes.isEmpty()) {
			return number;
		}
		if (rest.length() > 0) {
			for (int i = 0; i < codes.size(); i++) {
				MMIInfo mmi = (MMIInfo)codes.elementAt(i);
				if (!mmi.mSC.equals(MMIInfo.kSC_CLIR)) {
					return number;
				}
				mNextCallSendCallerID = mmi.mMode == MMIInfo.kMMIActivation;
			}
			return rest;
		}
		for (int i = 0; i < codes.size(); i++) {
			handleMMICode((MMIInfo)codes.elementAt(i));
		}
		return null;
	}

	private final void handleMMICode(MMIInfo mmi)
	{
		boolean on = mmi.mMode == MMIInfo.kMMIActivation || mmi.mMode == MMIInfo.kMMIRegistration;
		if (mmi.mSC.equals(MMIInfo.kSC_CallWaiting)) {
			int serviceClass = 7;
			if (mmi.mSIA != null && mmi.mSIA.length() > 0) {
				serviceClass = Integer.parseInt(mmi.mSIA);
			}
			if (mmi.mMode == MMIInfo.kMMIInterrogation) {
				ModemDriver.getInstance().interrogateCallWaiting(new Event(this, kEventMMIInterrogated));
			} else if (on) {
				ModemDriver.getInstance().activateCallWaiting(serviceClass, new Event(this, kEventMMIDone, 0, 0, Telephone.sMe.getString(418)));
			} else {
				ModemDriver.getInstance().deactivateCallWaiting(serviceClass, new Event(this, kEventMMIDone, 0, 0, Telephone.sMe.getString(419)));
			}
		} else if (mmi.mSC.equals(MMIInfo.kSC_CLIR)) {
			if (mmi.mMode != MMIInfo.kMMIInterrogation) {
				setDefaultSendCallerID(!on);
			}
			showMMIResult(Telephone.sMe.getString(getDefaultSendCallerID() ? 420 : 421));
		} else {
			showMMIResult(StringFormat.withFormat(Telephone.sMe.getString(422), mmi.mSC));
		}
	}

	private final void showMMIResult(String text)
	{
		AlertWindow alert = Telephone.sMe.getAlert(400, this);
		alert.setMessageFormatText(text);
		alert.show();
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
		InCallScreen.getInstance().watch(ci);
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
			ci.changeStateHangup(BaseCall.kHangupReasonError);
		}
	}

	/** No new call while one is being dialled or rings, nor with two calls up already. */
	final boolean canMakeNewCall()
	{
		int up = 0;
		for (int i = 0; i < mCalls.size(); i++) {
			CallInfo ci = (CallInfo)mCalls.elementAt(i);
			if (ci.inEitherCallState(BaseCall.kCallStateRinging, BaseCall.kCallStateConnecting)) {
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
		if (ci.mHangupReason == BaseCall.kHangupReasonUnknown) {
			ci.mHangupReason = BaseCall.kHangupReasonLocal;
		}
		try {
			if (ci.isIncoming() && ci.inCallState(BaseCall.kCallStateRinging)) {
				ModemDriver.getInstance().refuse();
			} else {
				// A call the modem has not listed yet gets its line from the modem's list first.
				if (ci.getLineNumber() < 0) {
					syncWithModem();
				}
				if (ci.getLineNumber() >= 0) {
					ModemDriver.getInstance().hangup(ci.getLineNumber() + 1);
				} else {
					ci.changeStateHangup(BaseCall.kHangupReasonLocal);
				}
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
			if (ci.inCallState(BaseCall.kCallStateActive)) {
				ModemDriver.getInstance().swap();
			}
		} catch (PhoneException e) {
			DEBUG.p("PhoneController: hold failed: " + e);
		}
	}

	final void callInfoResume(CallInfo ci)
	{
		try {
			if (ci.inCallState(BaseCall.kCallStateHeld)) {
				ModemDriver.getInstance().activate(ci.getLineNumber() + 1);
			}
		} catch (PhoneException e) {
			DEBUG.p("PhoneController: resume failed: " + e);
		}
	}

	/** An ended call leaves the list of calls, goes to the call log and to the call time; its reason is told. */
	final void callInfoCallTerminated(CallInfo ci)
	{
		mCalls.removeElement(ci);
		CallLog.getCallLog().addCallInfo(ci);
		Telephone.sMe.addToPhoneOdometer(ci.mLengthSeconds);
		if (getCountInProgressCalls() == 0) {
			WindowController.sMe.showPhoneMainScreen();
		}
		EndedCallAlert.showAlert(ci);
	}

	/**
	 * The phone rings with the tone of the call that rings, once it is chosen, and stops when that
	 * call no longer rings (a later look-up of its caller does not restart it).
	 */
	final void updateRinging()
	{
		CallInfo ringing = null;
		for (int i = 0; i < mCalls.size() && ringing == null; i++) {
			CallInfo ci = (CallInfo)mCalls.elementAt(i);
			if (ci.isIncoming() && ci.inCallState(BaseCall.kCallStateRinging) && (ci == mRingingCall || ci.mRingToneValid)) {
				ringing = ci;
			}
		}
		if (mRingingCall != null && ringing != mRingingCall) {
			Meta.stop(mRinging.getID());
			mRingingCall = null;
		}
		if (ringing != null && mRingingCall == null && ringing.mRingTone != null) {
			mRingingCall = ringing;
			mRinging = ringing.mRingTone;
			Meta.play(mRinging, -1, 1);
		}
	}

	/** The active calls go on hold and the held ones come back. */
	final void swapCalls()
	{
		try {
			ModemDriver.getInstance().swap();
		} catch (PhoneException e) {
			DEBUG.p("PhoneController: swap failed: " + e);
		}
	}

	/** The active and held calls become one conference. */
	final void joinCalls()
	{
		try {
			ModemDriver.getInstance().join();
		} catch (PhoneException e) {
			DEBUG.p("PhoneController: join failed: " + e);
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
		if (mp.inCallState(BaseCall.kCallStateActive)) {
			try {
				ModemDriver.getInstance().swap();
			} catch (PhoneException e) {
				DEBUG.p("PhoneController: hold failed: " + e);
			}
		}
	}

	final void multiPartyResume(MultiPartyCall mp)
	{
		if (mp.inCallState(BaseCall.kCallStateHeld)) {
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
		switch (e.type) {
			case kEventCallsChanged:
				syncWithModem();
				return true;
			case kEventRefusedByFDN:
				mCalls.addElement(e.argument);
				((CallInfo)e.argument).changeStateHangup(BaseCall.kHangupReasonRestrictedByFDN);
				return true;
			case kEventMMIDone:
			{
				AsyncResult r = (AsyncResult)e.argument;
				showMMIResult(r.mError == null ? (String)r.mUserArg : Telephone.sMe.getString(423));
				return true;
			}
			case kEventMMIInterrogated:
			{
				AsyncResult r = (AsyncResult)e.argument;
				Vector v = (Vector)r.mResult;
				boolean active = false;
				for (int i = 0; v != null && i < v.size(); i++) {
					CallForwardingControlResponse cfcr = (CallForwardingControlResponse)v.elementAt(i);
					if ((cfcr.service_class & 1) != 0) {
						active = cfcr.active;
					}
				}
				showMMIResult(Telephone.sMe.getString(r.mError != null ? 423 : active ? 418 : 419));
				return true;
			}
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
				InCallScreen.getInstance().watch(ci);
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
				ci.changeStateHangup(BaseCall.kHangupReasonUnknown);
			}
		}
		if (mMultiPartyCall != null) {
			mMultiPartyCall.update();
		}
		if (newCall) {
			WindowController.sMe.showInCallScreen();
		}
		InCallScreen.getInstance().update();
		updateRinging();
	}
}
