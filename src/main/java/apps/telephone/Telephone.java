package apps.telephone;

import danger.app.Application;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.audio.ToneGallery;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.system.Settings;
import danger.ui.Bitmap;
import danger.util.StringUtils;

/**
 * The phone app. It makes its controllers, loads the FDN list and the call log, offers the IPC
 * service "telephone" (dial, dial-show-pad, dial-voicemail, call-log) and shows the dial screen.
 */
public class Telephone extends Application implements Resources, TelephoneEvents
{
	static Telephone sMe;

	/** The small app icon shown in the title bars. */
	Bitmap mIcon_Small;

	private Event mOdometerUpdateEvent;
	private static boolean sPleaseWait;

	private static final int kIPCTelephone = 1;

	public Telephone()
	{
		sMe = this;
		mIcon_Small = getBitmap(1);

		new AudioRouteController();
		new BluetoothController();
		new PhoneController();
		new DialController();
		new WindowController();

		FDNFunctions.getInstance();
		CallLog.getCallLog();

		Registrar.registerProvider("telephone", this, kIPCTelephone);
	}

	public void launch()
	{
		WindowController.sMe.showPhoneMainScreen();
	}

	// --- settings ---

	static final boolean doesWheelClickDial()
	{
		return Preferences.getIntValue("phonechop-wheelclickdials", 0) == 1;
	}

	static final boolean enableTMOSidewaysDPad()
	{
		return Settings.getIntValue("sideways-dpad", 0) == 1;
	}

	static final boolean getSettingRightShoulderSpeakerphone()
	{
		return Preferences.getIntValue("phonechop:speakerphone-shoulder", 0) == 1;
	}

	static final boolean getSettingLeftShoulderMute()
	{
		return Preferences.getIntValue("phonechop:mute-shoulder", 0) == 1;
	}

	static final boolean getShowVoiceMailHints()
	{
		return Preferences.getIntValue("phonechop:show-voicemail-hints", 0) == 1;
	}

	/** Whether a contact's phone label is the "no label" one, which is not shown. */
	static final boolean isUnlabeled(String label)
	{
		return StringUtils.isEmpty(label) || label.equalsIgnoreCase("unlabeled");
	}

	static final RingToneObject getDefaultCallRingtone()
	{
		return ToneGallery.getDefaultCallRingTone();
	}

	static final RingToneObject getDefaultVMRingtone()
	{
		return ToneGallery.getDefaultVoicemailRingTone();
	}

	/** The local tone for a DTMF key, played while the digit goes out. */
	static final void playDTMFTone(char c)
	{
		Meta.play(0x70000100 + c);
	}

	static final void startPleaseWait(Object unused)
	{
		sPleaseWait = true;
	}

	static final void stopPleaseWait()
	{
		sPleaseWait = false;
	}

	static final void showPhoneMainScreen()
	{
		WindowController.sMe.showPhoneMainScreen();
	}

	/** The voice mail name: the SIM's tag for it, or string 428. */
	final String getVMAlphaTag()
	{
		String tag = Hardware.getPhoneInterface().getVoiceMailAlphaTag();
		return StringUtils.isEmpty(tag) ? getString(428) : tag;
	}

	// --- the call-time odometer ---

	final void setOdometerUpdateEvent(Event e)
	{
		mOdometerUpdateEvent = e;
	}

	/** Adds a finished call's seconds to the total call time. */
	final void addToPhoneOdometer(int seconds)
	{
		Settings.setIntValue("phone:odometer", Settings.getIntValue("phone:odometer", 0) + seconds);
		if (mOdometerUpdateEvent != null) {
			new Event(mOdometerUpdateEvent).sendToTarget();
		}
	}

	final void resetPhoneOdometer()
	{
		Settings.setIntValue("phone:odometer", 0);
	}

	// --- events ---

	public boolean receiveEvent(Event e)
	{
		switch (e.type) {
			case -34:
				if (e.what == kIPCTelephone) {
					handleIPC((IPCIncoming)e.argument);
					return true;
				}
				break;

			case 32810:
			case 32811:
				showInContacts((CallInfo)e.argument, e.type == 32811);
				return true;
		}
		return super.receiveEvent(e);
	}

	/**
	 * Asks the contacts app (IPC "Contacts") to show the contact of the call's number, or to make
	 * a new contact with that number.
	 */
	private final void showInContacts(CallInfo info, boolean add)
	{
		if (info == null || info.mPhoneNumber == null) {
			return;
		}
		IPCMessage m = new IPCMessage();
		m.addItem("type", add ? "addcontact" : "showcontact");
		m.addItem("query", info.mPhoneNumber);
		Registrar.sendMessage("Contacts", m, null);
	}

	/**
	 * The service "telephone": action dial {number} places the call, dial-show-pad {number} shows
	 * the number on the dial pad, dial-voicemail calls voice mail, call-log shows the log.
	 */
	private final void handleIPC(IPCIncoming incoming)
	{
		IPCMessage m = incoming.getMessage();
		String action = m.findString("action");
		String number = m.findString("number");
		if ("dial".equals(action) && !StringUtils.isEmpty(number)) {
			bringToForeground();
			WindowController.sMe.showPhoneMainScreen();
			PhoneController.sMe.initiateCall(number);
		} else if ("dial-show-pad".equals(action)) {
			bringToForeground();
			DialController.sMe.resetState();
			WindowController.sMe.showPhoneMainScreen();
			DialController.sMe.setExplicitMode();
			if (number != null) {
				DialController.sMe.setDialString(number);
			}
			// completed by the dial screen when a call is sent or the screen is left
			incoming.setAutoComplete(false);
			DialController.sMe.setIPCEnvelope(incoming);
			return;
		} else if ("dial-voicemail".equals(action)) {
			bringToForeground();
			WindowController.sMe.showPhoneMainScreen();
			PhoneController.sMe.initiateVMCall();
		} else if ("call-log".equals(action)) {
			bringToForeground();
			incoming.setAutoComplete(false);
			WindowController.sMe.showCallLog(incoming);
			return;
		}
		incoming.complete();
	}
}
