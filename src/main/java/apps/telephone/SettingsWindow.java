package apps.telephone;

import danger.app.Event;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;

/**
 * A settings screen of the phone. Its action menu (resource 303) switches between the settings
 * screens (event 32892, data = the screen's item; the item of this one is marked), keeps the
 * changes (event 32890: save(), then hide) or drops them (32891: revert(), then hide). Back keeps
 * them, as 32890 does.
 */
abstract class SettingsWindow extends ScreenWindow implements Resources, TelephoneEvents
{
	/** The item of menu 303 that names this screen. */
	protected abstract int getSettingsSubMenuItemID();

	protected abstract boolean save();

	protected void revert()
	{
	}

	final void buildActionMenu(int menuID, int subMenuID)
	{
		Menu menu = Telephone.sMe.getResources().getMenu(menuID);
		menu.setListenerForAllItems(this);
		MenuItem item = menu.getItemWithID(subMenuID);
		Menu sub = item == null ? null : item.getSubMenu();
		if (sub != null && sub.getItemWithID(getSettingsSubMenuItemID()) != null) {
			sub.getItemWithID(getSettingsSubMenuItemID()).setMarked(true);
		}
		setActionMenu(menu);
	}

	public boolean receiveEvent(Event e)
	{
		switch (e.type) {
			case 32890:
				if (save()) {
					hide();
				}
				return true;
			case 32891:
				revert();
				hide();
				return true;
			case 32892:
				// another settings screen: item 1 general, 4 advanced
				if (e.data != getSettingsSubMenuItemID()) {
					revert();
					hide();
					WindowController.sMe.showSettings(e.data);
				}
				return true;
		}
		return super.receiveEvent(e);
	}

	public boolean eventWidgetUp(int which, Event event)
	{
		if (which == -3) {
			if (save()) {
				hide();
			}
			return true;
		}
		return super.eventWidgetUp(which, event);
	}
}
