/*
 * Edits the APN, user name and password that NetworkWindow keeps in Settings, passing the edited
 * values back through NetworkWindow.
 */
package apps.launcher;

import danger.app.Event;
import danger.system.Settings;
import danger.ui.EditText;

/**
 * Module dialog 232: the APN with its user name and password; done (event 32789) applies them.
 */
public final class NetworkAPNDialog extends ModuleDialog
{
	private EditText mAPN;
	private EditText mUsername;
	private EditText mPassword;

	public final void onDecoded()
	{
		mAPN = (EditText) getDescendantWithID(1);
		mUsername = (EditText) getDescendantWithID(2);
		mPassword = (EditText) getDescendantWithID(3);
		// The fields start from the stored values under NetworkWindow's keys.
		mAPN.setText(Settings.getStringValue(NetworkWindow.kAPNKey));
		mUsername.setText(Settings.getStringValue(NetworkWindow.kUsernameKey));
		mPassword.setText(Settings.getStringValue(NetworkWindow.kPasswordKey));
	}

	public final boolean receiveEvent(Event e)
	{
		if (e.type == 32789) {
			// The text is read only when done is pressed, and all three values go together.
			NetworkWindow.changeNetworkAPN(mAPN.toString(), mUsername.toString(), mPassword.toString());
			return true;
		}
		return super.receiveEvent(e);
	}
}
