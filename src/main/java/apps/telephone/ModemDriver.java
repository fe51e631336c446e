package apps.telephone;

import danger.app.Event;
import danger.system.Hardware;
import danger.system.phone.CallModem;
import danger.system.phone.PhoneException;
import danger.util.AsyncResult;

import java.util.Vector;

/**
 * The phone's voice-call commands to the modem (AT commands), and the answers parsed.
 */
final class ModemDriver
{
	private static ModemDriver sMe;

	static final ModemDriver getInstance()
	{
		if (sMe == null) {
			sMe = new ModemDriver();
		}
		return sMe;
	}

	private final CallModem mModem;

	private ModemDriver()
	{
		mModem = Hardware.getPhoneInterface().getCallModem();
	}

	private final String[] command(String at) throws PhoneException
	{
		String[] lines = mModem.command(at);
		if (!lines[lines.length - 1].equals("OK")) {
			throw new PhoneException(at + ": " + lines[lines.length - 1]);
		}
		return lines;
	}

	/** The modem tells the listener (event type) of every change of its calls. */
	final void registerForCallStateChanged(danger.app.Listener l, int type)
	{
		mModem.registerForCallStateChanged(l, type);
	}

	final void dial(String number, boolean sendCallerID) throws PhoneException
	{
		command("ATD" + number + (sendCallerID ? "" : "I") + ";");
	}

	final void answer() throws PhoneException
	{
		command("ATA");
	}

	/** Ends the call with that 1-based index. */
	final void hangup(int index) throws PhoneException
	{
		command("AT+CHLD=1" + index);
	}

	/** Refuses the incoming or waiting call. */
	final void refuse() throws PhoneException
	{
		command("AT+CHLD=0");
	}

	/** Puts the active calls on hold and takes up the held (or waiting) ones. */
	final void swap() throws PhoneException
	{
		command("AT+CHLD=2");
	}

	/** Takes up the call with that index, holding the others. */
	final void activate(int index) throws PhoneException
	{
		command("AT+CHLD=2" + index);
	}

	final void join() throws PhoneException
	{
		command("AT+CHLD=3");
	}

	final void sendDTMF(char c) throws PhoneException
	{
		command("AT+VTS=" + c);
	}

	/** The calls as the modem lists them. */
	final Vector getCurrentCalls() throws PhoneException
	{
		String[] lines = command("AT+CLCC");
		Vector calls = new Vector();
		for (int i = 0; i < lines.length; i++) {
			DriverCallInfo dci = DriverCallInfo.parse(lines[i]);
			if (dci != null) {
				calls.addElement(dci);
			}
		}
		return calls;
	}

	/** The network's cause (+CEER) for the end of the last call. */
	final int getHangupCauseCode() throws PhoneException
	{
		String[] lines = command("AT+CEER");
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].startsWith("+CEER:")) {
				return Integer.parseInt(lines[i].substring(6).trim());
			}
		}
		throw new PhoneException("no cause");
	}

	/** Asks for call waiting; done hears an AsyncResult with a Vector of CallForwardingControlResponse. */
	final void interrogateCallWaiting(Event done)
	{
		Vector result = new Vector();
		Throwable error = null;
		try {
			String[] lines = command("AT+CCWA=1,2");
			for (int i = 0; i < lines.length; i++) {
				if (lines[i].startsWith("+CCWA:")) {
					String[] f = lines[i].substring(6).trim().split(",");
					result.addElement(new CallForwardingControlResponse(f[0].trim().equals("1"), Integer.parseInt(f[1].trim())));
				}
			}
		} catch (PhoneException e) {
			error = e;
		}
		reply(done, result, error);
	}

	final void activateCallWaiting(int serviceClass, Event done)
	{
		setCallWaiting(1, serviceClass, done);
	}

	final void deactivateCallWaiting(int serviceClass, Event done)
	{
		setCallWaiting(0, serviceClass, done);
	}

	private final void setCallWaiting(int mode, int serviceClass, Event done)
	{
		Throwable error = null;
		try {
			command("AT+CCWA=1," + mode + "," + serviceClass);
		} catch (PhoneException e) {
			error = e;
		}
		reply(done, null, error);
	}

	private static final void reply(Event done, Object result, Throwable error)
	{
		Event e = new Event(done);
		e.argument = new AsyncResult(done.argument, result, error);
		e.sendToTarget();
	}
}
