package apps.telephone;

import danger.app.Listener;

/**
 * The Bluetooth headset's part in calls. The device has no headset paired, so no call audio goes
 * to one.
 */
final class BluetoothController extends Listener
{
	static BluetoothController sMe;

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
	}
}
