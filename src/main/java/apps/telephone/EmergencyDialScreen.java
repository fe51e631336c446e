package apps.telephone;

import danger.app.Event;

/**
 * Places an emergency call from the emergency list. The list's callback event is sent once the
 * call has been placed.
 */
final class EmergencyDialScreen extends BaseEmergencyScreen
{
	private final Event mCallbackEvent;

	EmergencyDialScreen(Event callback)
	{
		mCallbackEvent = callback;
	}

	final void dialNumber(String number)
	{
		PhoneController.sMe.initiateCall(number);
		if (mCallbackEvent != null) {
			new Event(mCallbackEvent).sendToTarget();
		}
	}
}
