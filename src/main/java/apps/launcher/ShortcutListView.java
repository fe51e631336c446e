package apps.launcher;

import danger.app.Bundle;
import danger.app.HotKeyManager;
import danger.ui.Pen;
import danger.ui.View;

/**
 * The list of app shortcuts in the jump shortcuts window: one row a key that has an app, from
 * HotKeyManager. Removing a row takes the app's key away at once; revert puts back the keys the
 * list was opened with.
 */
final class ShortcutListView extends View
{
	static final int kRowHeight = 14;

	private JumpShortcutsWindow mWindow;
	private String mOrigKeys;
	private Bundle[] mOrigApps;
	private int mSelected = -1;

	ShortcutListView()
	{
		setAcceptFocus(true);
	}

	final void init(JumpShortcutsWindow window)
	{
		mWindow = window;
		mOrigKeys = HotKeyManager.getHotKeys();
		mOrigApps = new Bundle[mOrigKeys.length()];
		for (int i = 0; i < mOrigApps.length; i++)
			mOrigApps[i] = HotKeyManager.appForHotKey(mOrigKeys.charAt(i));
	}

	final void snapHeight()
	{
		setHeight(Math.max(1, HotKeyManager.getHotKeys().length()) * kRowHeight);
	}

	final boolean mappingIsSelected()
	{
		return mSelected >= 0 && mSelected < HotKeyManager.getHotKeys().length();
	}

	final void removeSelectedMapping()
	{
		if (!mappingIsSelected())
			return;
		mWindow.removeMapping(HotKeyManager.appForHotKey(HotKeyManager.getHotKeys().charAt(mSelected)));
		if (!mappingIsSelected())
			mSelected = HotKeyManager.getHotKeys().length() - 1;
		snapHeight();
	}

	final void revert()
	{
		String keys = HotKeyManager.getHotKeys();
		for (int i = 0; i < keys.length(); i++)
			HotKeyManager.assignHotKey(HotKeyManager.appForHotKey(keys.charAt(i)), '\0');
		for (int i = 0; i < mOrigApps.length; i++)
			HotKeyManager.assignHotKey(mOrigApps[i], mOrigKeys.charAt(i));
		snapHeight();
		invalidate();
	}

	/**
	 * The window is going away: the selection ends.
	 */
	final void hideWindow()
	{
		mSelected = -1;
	}

	private final String row(int i)
	{
		char key = HotKeyManager.getHotKeys().charAt(i);
		return key + " " + HotKeyManager.appForHotKey(key).getName();
	}

	public final void paint(Pen pen)
	{
		String keys = HotKeyManager.getHotKeys();
		for (int i = 0; i < keys.length(); i++)
			pen.drawText(2, (i + 1) * kRowHeight - 3, row(i));
	}

	public final String dumpValue()
	{
		return mappingIsSelected() ? row(mSelected) : null;
	}

	/**
	 * The console's set: selects that row.
	 */
	public final void hostSet(String text)
	{
		mSelected = Integer.parseInt(text.trim());
	}
}
