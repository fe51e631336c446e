/*
 * Battery and display preference screen for the launcher. It shows the battery level and controls
 * screen contrast, automatic backlight with its delay menu, the light meter and the screen-saver
 * LCD-off option. onDecoded caches the widgets, records the original settings and builds the
 * backlight delay menu. receiveEvent applies each widget change at once to the hardware, SysApp
 * and Preferences, which is why save has nothing to do. revert writes the recorded originals back,
 * and restoreDefaults writes fixed defaults. onShow registers for event -15 and onHide
 * unregisters, so Update refreshes the battery text and contrast slider only while the window is
 * visible.
 */
package apps.launcher;

import danger.app.Application;
import danger.app.Event;
import danger.app.ResourceIDs;
import danger.lock.SystemLockManager;
import danger.system.BatteryMonitor;
import danger.system.Hardware;
import danger.system.HardwareCapabilities;
import danger.system.Preferences;
import danger.system.SysApp;
import danger.ui.CheckBox;
import danger.ui.GroupBox;
import danger.ui.PopupMenu;
import danger.ui.Slider;
import danger.ui.StaticText;
import danger.util.format.StringFormat;

public final class BatteryDisplayWindow extends ModuleWindow
	implements LauncherResources,
	LauncherResourceEvents,
	PreferenceConstants,
	ResourceIDs
{
	/**
	 * Event type carried by every backlight-delay menu item; each item's data is its delay in
	 * seconds, which receiveEvent passes straight to SysApp.
	 */
	private static final int kCmdAutoBacklightTime = 1;

	private StaticText mBatteryPercent;
	private CheckBox mAutoBacklight;
	private PopupMenu mBacklightTime;
    private Slider mContrastSlider;
    private CheckBox mUseLightMeter;
	private CheckBox mLCDOff;
	
	/**
	 * Values captured in onDecoded that revert restores; they are not updated when the user
	 * changes settings.
	 */
	private int                        mOrigContrast;
	private boolean                     mOrigAutoBacklight;
	private int                        mOrigBacklightDelay;
	private boolean                     mOrigUseLightMeter;
	private boolean     				mOrigLCDOff;
	
	public static final ModuleWindow createAndShow()
	{
		ModuleWindow window = (ModuleWindow) Launcher.sMe.getResources().getScreen(244);
		window.show();
		return window;
	}

	public final void onDecoded()
	{
		addPrefsMenu(1);

		//
		// Cache our widgets.
		//
		mBatteryPercent = (StaticText) getDescendantWithID(2);
		mContrastSlider = (danger.ui.Slider) getDescendantWithID(5);
		mAutoBacklight = (CheckBox) getDescendantWithID(4);
		mBacklightTime = (PopupMenu) getDescendantWithID(7);
		mUseLightMeter = (CheckBox) getDescendantWithID(8);
		// Light-meter preference, defaulting to true when never stored.
		mOrigUseLightMeter = Preferences.getBooleanValue("LTMR",
														 true);
		mUseLightMeter.setValue(mOrigUseLightMeter ? 1 : 0);
        // Without hardware capability 29, the light-meter checkbox and widget 9 are hidden and
        // group box 10 is set to auto-resize; with it, the stored preference is applied to the
        // hardware at once.
        if (HardwareCapabilities.hasFeature(29)) {
		    Hardware.useLightMeter(mOrigUseLightMeter);   
        } else {
            GroupBox groupbox = (GroupBox)getDescendantWithID(10);
            mUseLightMeter.hide();
            getDescendantWithID(9).hide();
            groupbox.setAutoResize(true, true);
        }

		//
		// Initialize the contrast slider.
		//
		mContrastSlider.setValue(Hardware.getContrastMax());
		// The slider range comes from the hardware limits; Update clamps the current contrast into
		// this same range before showing it.
		mContrastSlider.setMinValue(Hardware.getContrastMin());
		mContrastSlider.setMaxValue(Hardware.getContrastMax());

		//
		// Save the original display settings for revert.
		//
		mOrigContrast = Hardware.getContrast();
		mOrigAutoBacklight = SysApp.automaticBacklight();
		mAutoBacklight.setValue(mOrigAutoBacklight ? 1 : 0);
		mOrigBacklightDelay = SysApp.getBacklightDelay();
		// The menu items are added only on this call; later calls pass false so the items are not
		// appended a second time.
		setBacklightDelayValue(mOrigBacklightDelay, true /* buildMenu */);

		// Get LCD Off preference
		mLCDOff = (CheckBox) getDescendantWithID(11);
		// The LCD-off preference falls back to the platform default when it has not been stored.
		mOrigLCDOff = Preferences.getBooleanValue("SSLO",
												  Preferences.DEFAULT_SCREEN_SAVER_LCD_OFF_ENABLED);
		mLCDOff.setValue(mOrigLCDOff ? 1 : 0);
		
		Update();
	}

	final int getPrefsSubMenuItemID() {
		return 4;
	}

	public final boolean save()
	{
		return true; // Changes are applied immediately.
	}

	public final boolean receiveEvent(Event e)
	{
		boolean handled = true;
		switch (e.type) {
			// Event -15 is delivered only while the window is shown; it re-runs Update to refresh
			// the battery text and contrast.
			case -15:
				Update();
				break;
				
			case kCmdAutoBacklightTime: {
				boolean enabled = (mAutoBacklight.getValue() == 1);				
				SysApp.automaticBacklight(enabled);				
				// The chosen item's data is the delay in seconds; the auto-backlight state is
				// re-applied from the checkbox along with it.
				SysApp.setBacklightDelay(e.data);
				
				break;
			}
				
			case 32811: {
				// The slider delivers the new contrast in the event data; it is applied to the
				// hardware and persisted under "CTRA".
				int contrast = e.data;
				Hardware.setContrast(contrast);
				Preferences.setIntValue("CTRA", contrast);
				break;
			}
			
			case 32812: {
				boolean enabled = (mAutoBacklight.getValue() == 1);
				SysApp.automaticBacklight(enabled);
				if (enabled) {
					// Turning auto-backlight on reads the delay from the event of the currently
					// selected menu item, so the last chosen delay is reused.
					Event evt = mBacklightTime.getItem(mBacklightTime.getValue()).getEvent();
					SysApp.setBacklightDelay(evt.data);
					SysApp.activateBacklight();
				}
				else
					SysApp.deactivateBacklight();
					
				break;
			}
			
			case 32813: {
				boolean enabled = (mUseLightMeter.getValue() == 1);
				Preferences.setBooleanValue("LTMR",
											enabled);
				Hardware.useLightMeter(mUseLightMeter.getValue() == 1);
				break;
			}

			case 32941: {
				boolean enabled = (mLCDOff.getValue() == 1);
				Preferences.setBooleanValue("SSLO",
											enabled);					
				// The selected screen saver view is updated so the new LCD-off choice takes
				// effect.
				SystemLockManager.updateSelectedScreenSaverView();
				break;
			}
			
			default:
				handled = super.receiveEvent(e);
		}
		return handled;
	}

	final void Update()
	{
		int level = BatteryMonitor.getBatteryLevel();

		// Percent is the level divided by 10, with any non-zero level shown as at least 1. For
		// example, 873 shows 87, 5 would give 0 but shows 1, and 0 shows 0.
		int percent = level / 10;
		if (percent == 0 && level != 0)
			percent = 1;

		String text;
		// While charging, a fixed resource string replaces the percentage.
		if (BatteryMonitor.isBatteryCharging())
			text = Launcher.sMe.getString(235);
		else
			text = StringFormat.fromRsrc(236, String.valueOf(percent));
		mBatteryPercent.setText(text, 16);

		int uiContrast = Hardware.getContrast();

		// Out-of-range contrast from the hardware is clamped to the slider limits. For example,
		// with limits 10..40, a reading of 45 shows as 40.
		if (uiContrast < Hardware.getContrastMin())
			uiContrast = Hardware.getContrastMin();
		else if (uiContrast > Hardware.getContrastMax())
			uiContrast = Hardware.getContrastMax();

		mContrastSlider.setValue(uiContrast);

		invalidate();
	}

	protected final void onShow()
	{
		Application.registerForEvent(this, -15);
	}

	protected final void onHide()
	{
		Application.unregisterForEvent(this, -15);
		// Closes any open slider popup before the window goes away.
		mContrastSlider.exitPopup();
		super.onHide();
	}

	final void setAutoBacklightValue(boolean val)
	{
		mAutoBacklight.setValue(val ? 1 : 0);
	}
	
	/**
	 * Walks the fixed options 15, 30, 60, 120 and 300 seconds, optionally adding a menu item for
	 * each, and selects the last option not above value. For example, 100 selects 60 (index 2) and
	 * 300 selects index 4. A value below 15 selects nothing, so the previous selection stays.
	 */
	final void setBacklightDelayValue(int value, boolean buildMenu)
	{			
		final int timeOptions[] = { 15, 30, 60, 120, 300 };
		int i;	
		
		// Select the largest option not exceeding the given value
		for (i = 0; i < timeOptions.length; i++) {
			String desc;
			
			int seconds = timeOptions[i];					
					
			if (buildMenu)
			{			
				// Labels use a seconds string under 60, the singular minute string for exactly 60
				// and the plural string otherwise. For example, 120 seconds gives "2" with
				// resource 240.
				if (seconds < 60) {
					desc = StringFormat.fromRsrc(238, String.valueOf(seconds));				
				} else {
					int minutes = (seconds / 60);
					if (minutes == 1)
						desc = StringFormat.fromRsrc(239, String.valueOf(minutes));						
					else
						desc = StringFormat.fromRsrc(240,  String.valueOf(minutes));							
				}
				
				mBacklightTime.addItem(desc, kCmdAutoBacklightTime, seconds, null, this);
			}
			if (seconds <= value)
				mBacklightTime.setValue(i);				
		}				
		
	}

	final boolean revert()
	{
		Hardware.setContrast(mOrigContrast);
		Preferences.setIntValue("CTRA", mOrigContrast);
		mAutoBacklight.setValue(mOrigAutoBacklight ? 1 : 0);
		setBacklightDelayValue(mOrigBacklightDelay, false);
		SysApp.automaticBacklight(mOrigAutoBacklight);
		SysApp.setBacklightDelay(mOrigBacklightDelay);
		mUseLightMeter.setValue(mOrigUseLightMeter ? 1 : 0);
		Preferences.setBooleanValue("LTMR",
									mOrigUseLightMeter);
		// The light-meter preference is always restored, but the hardware call is made only on
		// devices with capability 29, matching onDecoded.
		if (HardwareCapabilities.hasFeature(29))
			Hardware.useLightMeter(mOrigUseLightMeter);
		mLCDOff.setValue(mOrigLCDOff ? 1 : 0);
		Preferences.setBooleanValue("SSLO",
									mOrigLCDOff);
		SystemLockManager.updateSelectedScreenSaverView();
		Update();
		return true;
	}

	final void askRestoreDefaults()
	{
		showRestoreDefaultsAlert(85);
	}

	final void restoreDefaults()
	{
		int defContrast = Preferences.getDefaultContrast();
		Hardware.setContrast(defContrast);
		Preferences.setIntValue("CTRA", defContrast);
		setAutoBacklightValue(true);
		// The default delay of 15 seconds selects the first menu item.
		setBacklightDelayValue(15,false);
		SysApp.automaticBacklight(true);
		SysApp.setBacklightDelay(15);
		boolean defMeter = true;
		mUseLightMeter.setValue(defMeter ? 1 : 0);
        if (HardwareCapabilities.hasFeature(29)) {	    
            Hardware.useLightMeter(defMeter);
        }
		Preferences.setBooleanValue("LTMR",
									defMeter);

		boolean defLCDOff = Preferences.DEFAULT_SCREEN_SAVER_LCD_OFF_ENABLED;
		mLCDOff.setValue(defLCDOff ? 1 : 0);
		Preferences.setBooleanValue("SSLO",
									defLCDOff);
		SystemLockManager.updateSelectedScreenSaverView();

		Update();
	}
}
