package apps.telephone;

import danger.app.Listener;

/**
 * The Bluetooth headset's part in calls. The device has no headset paired, so no call audio goes
 * to one; the call status it would be told is kept.
 */
final class BluetoothController extends Listener
{
	static BluetoothController sMe;

	private int mCallsInProgress;

	BluetoothController()
	{
		sMe = this;
	}

	final boolean isAudioConnected()
	{
		return false;
	}

	final void updateCallStatus()
	{
		mCallsInProgress = PhoneController.sMe.getCountInProgressCalls();
	}
}
