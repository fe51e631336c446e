package apps.launcher;

import danger.app.Event;
import danger.system.Hardware;

/**
 * Operator selection and scans, which the radio answers later: each answer is the given event,
 * with the result (or a PhoneException) as its argument.
 */
final class NetworkAsync
{
	private static NetworkAsync sNetworkAsync;

	static final synchronized NetworkAsync getNetworkAsync()
	{
		if (sNetworkAsync == null)
			sNetworkAsync = new NetworkAsync();
		return sNetworkAsync;
	}

	final void setOperator(String numeric, Event reply)
	{
		Hardware.getPhoneInterface().setOperator(numeric, reply);
	}

	final void setAutomaticOperator(Event reply)
	{
		Hardware.getPhoneInterface().setOperatorAutomatic(reply);
	}

	/**
	 * The answer's argument is a GSMOperatorRecord[]. Returns the context that cancel takes.
	 */
	final Object scanForOperators(Event reply)
	{
		return Hardware.getPhoneInterface().scanForOperators(reply);
	}

	final void cancel(Object context)
	{
		Hardware.getPhoneInterface().cancel(context);
	}
}
