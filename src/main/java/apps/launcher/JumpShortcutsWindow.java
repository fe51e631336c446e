/*
 * Launcher preference screen for jump-key application shortcuts and for the app bound to the jump
 * button. onDecoded caches the widgets and titles the first radio button with the My5 app name. It
 * then loads the stored choice, initialises the shortcut list and lays out the screen. The
 * jump-button group box is shown only when a user-visible My5 bundle exists; otherwise the phone
 * is forced as the choice. saveSettings stores the radio choice and sets the matching default app
 * bundle, and runs from save and from the widget -3 release.
 */
package apps.launcher;

import danger.app.Bundle;
import danger.app.Event;
import danger.app.HotKeyManager;
import danger.app.Registrar;
import danger.app.ResourceIDs;
import danger.system.Preferences;
import danger.system.Settings;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.RadioButton;
import danger.ui.RadioGroup;
import danger.ui.ScrollView;

public final class JumpShortcutsWindow extends ModuleWindow
	implements LauncherResources,
	PreferenceConstants,
	ResourceIDs
{
	/**
	 * Set from outside through setIgnoreJumpUp; when true, the next widget -9 release is swallowed
	 * once and the flag cleared.
	 */
	private boolean mIgnoreJumpUp;

	private ShortcutListView mListView;
	private GroupBox mShortcutGroupBox;
	private ScrollView mScrollView;
	private GroupBox mJumpButtonGroupBox;
	private RadioGroup mJumpButtonRadioGroup;

	public static final ModuleWindow createAndShow()
	{
		ModuleWindow window =
			(ModuleWindow) Launcher.sMe.getResources().getScreen(119);
		window.show();
		return window;
	}

	public final void onDecoded()
	{
		mListView = (ShortcutListView) getDescendantWithID(5);
		mScrollView = (ScrollView) getDescendantWithID(7);
		mShortcutGroupBox = (GroupBox) getDescendantWithID(6);
		mJumpButtonGroupBox = (GroupBox) getDescendantWithID(4);
		mJumpButtonRadioGroup = (RadioGroup) getDescendantWithID(3);

		RadioButton firstButton = (RadioButton) getDescendantWithID(2);
		// The first radio option is labelled at runtime with the My5 app name.
		firstButton.setTitle(Settings.getMy5AppName());

		// Settings load before the list and layout setup, so the radio group holds its final value
		// before adjustLayout possibly hides its group box.
		loadSettings();
		mListView.init(this);
		mListView.snapHeight();
		setupMenu(59, 2);
		adjustLayout();
	}

	final int getPrefsSubMenuItemID() {
		return 6;
	}

	final void askRestoreDefaults()
	{
		showRestoreDefaultsAlert(86);
	}

	final void restoreDefaults()
	{
		// Resets the hot-key assignments first, then the default jump app.
		HotKeyManager.restoreDefaults();
		restoreDefaultSettings();
	}

	public final boolean receiveEvent(Event e)
	{
		boolean handled = true;
		switch (e.type)
		{
			case 32859:
				// Clears the hot key of the mapping currently selected in the list view.
				mListView.removeSelectedMapping();
				break;

			default:
				handled = super.receiveEvent(e);
		}
		return handled;
	}

	public final boolean eventWidgetUp(int which, Event event)
	{
		switch (which) {
			case -9:
				if (mIgnoreJumpUp) {
					mIgnoreJumpUp = false;
					return true;
				}
				break;

			// Widget -3 saves the choice and closes the window.
			case -3:
				saveSettings();
				hide();
				return true;
		}
		return super.eventWidgetUp(which, event);
	}

	protected final void onHide()
	{
		mListView.hideWindow();
		super.onHide();
	}

	final boolean save()
	{
		saveSettings();
		return true;
	}

	public final void adjustActionMenuState(Menu menu)
	{
		// Menu item 1 is enabled only while a mapping is selected in the list.
		menu.enableItemWithID(1, mListView.mappingIsSelected());
		super.adjustActionMenuState(menu);
	}

	final boolean revert() {
		mListView.revert();
		return true;
	}

	final void removeMapping(Bundle bundle)
	{
		// A key of '\0' means the app has no hot key; assigning '\0' clears it, and the list is
		// redrawn to drop the entry.
		char key = HotKeyManager.hotKeyForApp(bundle);

		if (key == '\0')
			return; // no shortcut assigned

		HotKeyManager.assignHotKey(bundle, '\0');
		mListView.invalidate();
	}

	public final void setIgnoreJumpUp(boolean b)
	{
		mIgnoreJumpUp = b;
	}

	private final void loadSettings()
	{
		int val = Preferences.getIntValue("chooser_jump_app", 0);
		// Without an active My5 app, the phone (1) is selected whatever value was stored.
		if (!my5IsActive())
			val = 1;
		mJumpButtonRadioGroup.setValue(val);
	}

	private final void saveSettings()
	{
		Bundle bundle = null;
		int val = mJumpButtonRadioGroup.getValue();
		Preferences.setIntValue("chooser_jump_app", val);

		// 0 selects the My5 app, 1 the phone
		if (val == 0)
			bundle = Registrar.getMy5Bundle();
		else if (val == 1)
			bundle = Registrar.getPhoneBundle();

		// A value other than 0 or 1, or a missing bundle, leaves the default app unchanged while
		// the preference is still written.
		if (bundle != null)
			Registrar.setDefaultAppBundle(bundle);
	}

	private final void restoreDefaultSettings()
	{
		if (my5IsActive()) {
			Registrar.setDefaultAppBundle(Registrar.getMy5Bundle());
			mJumpButtonRadioGroup.setValue(0);
		} else {
			Registrar.setDefaultAppBundle(Registrar.getPhoneBundle());
			mJumpButtonRadioGroup.setValue(1);
		}
	}

	private final void adjustLayout()
	{
		if (my5IsActive()) {
			mJumpButtonGroupBox.show();
			Layout.positionBelow(mShortcutGroupBox, mJumpButtonGroupBox, 2);
			mScrollView.snapHeightToChildren(0);
		} else {
			mJumpButtonGroupBox.hide();
			// With the jump-button box hidden, the shortcut box moves up to take its top position,
			// and the scroll view height is re-snapped to its children.
			mShortcutGroupBox.setTop(mJumpButtonGroupBox.getTop());
			mScrollView.snapHeightToChildren(0);
		}
		invalidate();
	}

	private final boolean my5IsActive()
	{
		boolean active = false;
		Bundle my5Bundle = Registrar.getMy5Bundle();
		// My5 counts as active only when its bundle exists and is not invisible to the user.
		if (my5Bundle != null && !my5Bundle.invisibleToUser())
			active = true;
		return active;
	}
}
