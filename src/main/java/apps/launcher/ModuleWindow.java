package apps.launcher;

import danger.app.Event;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;

/**
 * The base of the settings module windows. Each has an item in the shared preferences submenu
 * (menu 60), which opens the others; menu 61 adds done, revert and restore defaults. Back and
 * done save and close the window; moving to another module window saves this one first.
 */
public abstract class ModuleWindow extends ScreenWindow
{
	/**
	 * This window's item in the preferences submenu.
	 */
	abstract int getPrefsSubMenuItemID();

	/**
	 * The shared preferences submenu: one item a module window, sending 32780 with its id.
	 */
	static final Menu getPrefsSubMenu()
	{
		return Launcher.sMe.getMenu(60);
	}

	/**
	 * Opens the module window whose preferences item has that id.
	 */
	static final ModuleWindow showModule(int id)
	{
		switch (id) {
			case 4:
				return BatteryDisplayWindow.createAndShow();
			case 6:
				return JumpShortcutsWindow.createAndShow();
			case 11:
				return NetworkWindow.createAndShow();
		}
		return null;
	}

	/**
	 * Puts the preferences submenu, then the items of menu 61, at position in the action menu.
	 * This window's own item is disabled.
	 */
	final void addPrefsMenu(int position)
	{
		Menu menu = getActionMenu();
		if (menu == null) {
			menu = new Menu(getTitle());
			setActionMenu(menu);
		}
		Menu prefs = getPrefsSubMenu();
		prefs.enableItemWithID(getPrefsSubMenuItemID(), false);
		MenuItem item = new MenuItem(prefs.getTitle());
		item.setSubMenu(prefs);
		item.setId(10);
		menu.addItemAtPosition(item, position);
		Menu commands = Launcher.sMe.getMenu(61);
		for (int i = 0; i < commands.itemCount(); i++)
			menu.addItemAtPosition(commands.getItem(i), position + 1 + i);
	}

	/**
	 * Makes menu resource menuRsrc the action menu and adds the preferences items at position.
	 */
	final void setupMenu(int menuRsrc, int position)
	{
		setActionMenu(Launcher.sMe.getMenu(menuRsrc));
		addPrefsMenu(position);
	}

	/**
	 * Keeps the window's changes; false keeps the window open.
	 */
	boolean save()
	{
		return true;
	}

	/**
	 * Goes back to the values the window was opened with.
	 */
	boolean revert()
	{
		return true;
	}

	void askRestoreDefaults()
	{
		restoreDefaults();
	}

	/**
	 * Asks with alert alertId; its confirming button (event 32784) restores the defaults.
	 */
	final void showRestoreDefaultsAlert(int alertId)
	{
		Launcher.sMe.showAlert(alertId, this);
	}

	void restoreDefaults()
	{
	}

	public boolean receiveEvent(Event e)
	{
		switch (e.type) {
			case 32780:
				if (save()) {
					hide();
					showModule(e.data);
				}
				return true;

			case 32781:
				if (save())
					hide();
				return true;

			case 32782:
				revert();
				return true;

			case 32783:
				askRestoreDefaults();
				return true;

			case 32784:
				restoreDefaults();
				return true;
		}
		return super.receiveEvent(e);
	}

	public boolean eventWidgetUp(int which, Event event)
	{
		if (which == -3) {
			if (save())
				hide();
			return true;
		}
		return super.eventWidgetUp(which, event);
	}
}
