package apps.launcher;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.ui.AlertWindow;
import danger.ui.DialogWindow;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;

/**
 * The launcher: its screen offers the settings module windows through the shared preferences
 * submenu and holds the phone hint view.
 */
public final class Launcher extends Application
	implements LauncherResources, LauncherResourceEvents
{
	static Launcher sMe;

	private ScreenWindow mMainWindow;
	private PhoneHintView mHintView;

	public Launcher()
	{
		sMe = this;
	}

	public final void launch()
	{
		mMainWindow = getScreen(1, this);
		Menu menu = new Menu(mMainWindow.getTitle());
		MenuItem item = menu.addSubMenu(ModuleWindow.getPrefsSubMenu());
		item.setId(10);
		mMainWindow.setActionMenu(menu);

		mHintView = new PhoneHintView();
		mHintView.init();
		mMainWindow.addChild(mHintView);
		mMainWindow.show();
	}

	public final boolean receiveEvent(Event e)
	{
		switch (e.type) {
			// An item of the preferences submenu; data is its id.
			case 32780:
				ModuleWindow.showModule(e.data);
				return true;
		}
		return super.receiveEvent(e);
	}

	public final AlertWindow showAlert(int id)
	{
		return showAlert(id, null);
	}

	public final DialogWindow showDialog(int id, Listener listener)
	{
		DialogWindow dialog = getDialog(id, listener);
		dialog.show();
		return dialog;
	}

	/**
	 * A dialog that belongs to a module window; its controls send their events to listener, or
	 * to the dialog itself when listener is null.
	 */
	public final ModuleDialog getModuleDialog(int id, ModuleWindow window, Listener listener)
	{
		return (ModuleDialog) getDialog(id, listener);
	}

	public final ModuleDialog showModuleDialog(int id, ModuleWindow window, Listener listener)
	{
		ModuleDialog dialog = getModuleDialog(id, window, listener);
		dialog.show();
		return dialog;
	}
}
