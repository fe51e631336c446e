/*
 * Chooses the radio band from NetworkWindow.kNetworkBandStr, or the default, and applies it
 * through NetworkWindow.
 */
package apps.launcher;

import danger.app.Event;
import danger.system.Settings;
import danger.ui.PopupMenu;

/**
 * Module dialog 52: chooses the radio band (strings 114-118 in NetworkWindow.kNetworkBandStr
 * order) or the default; done (event 32788) applies it.
 */
public final class NetworkBandDialog extends ModuleDialog
{
	private PopupMenu mBandMenu;

	public final void onDecoded()
	{
		mBandMenu = (PopupMenu) getDescendantWithID(1);
		String band = Settings.getStringValue(NetworkWindow.kNetworkBand_Key);
		// Starts at the index of the default item, which is added after the loop. With five bands,
		// a stored band matching none of them leaves the selection at 5, the default.
		int selected = NetworkWindow.kNetworkBandStr.length;
		for (int i = 0; i < NetworkWindow.kNetworkBandStr.length; i++) {
			mBandMenu.addItem(Launcher.sMe.getString(114 + i));
			if (NetworkWindow.kNetworkBandStr[i].equals(band))
				selected = i;
		}
		mBandMenu.addItem(Launcher.sMe.getString(171));
		mBandMenu.setValue(selected);
	}

	public final boolean receiveEvent(Event e)
	{
		if (e.type == 32788) {
			// Indexes below the band count are bands; the last index is the default item.
			if (mBandMenu.getValue() < NetworkWindow.kNetworkBandStr.length)
				NetworkWindow.changeNetworkBand(mBandMenu.getValue());
			else
				NetworkWindow.setNetworkBandToDefault();
			return true;
		}
		return super.receiveEvent(e);
	}
}
