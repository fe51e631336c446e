package apps.telephone;

import danger.internal.PhoneUtils;
import danger.system.Bitmaps;
import danger.ui.Bitmap;

import java.util.Vector;

/**
 * A calling card: a speed dial whose number is the card's access number. A call through it dials
 * the access number, pauses, and then sends the number called as tones.
 */
final class CallingCardInfo extends SpeedDialInfo
{
	CallingCardInfo(int slot, String label, String accessNumber)
	{
		super(slot, label, accessNumber);
	}

	static final Vector getCallingCardInfos()
	{
		Vector cards = new Vector();
		SpeedDialInfo[] infos = getInfos();
		for (int i = 0; i < infos.length; i++) {
			if (infos[i] instanceof CallingCardInfo) {
				cards.addElement(infos[i]);
			}
		}
		return cards;
	}

	final Bitmap getIcon()
	{
		return Bitmaps.get(-1252);
	}

	final void dialWithNumber(String number)
	{
		WindowController.sMe.showPhoneMainScreen();
		PhoneController.sMe.initiateCall(mNumber + "," + PhoneUtils.filterStringForDial(number));
	}
}
