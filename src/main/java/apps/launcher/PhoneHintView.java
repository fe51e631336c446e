/*
 * Shows a small animated phone hint. On devices with an end button it shows an end-call icon while
 * calls are active; otherwise it shows a hinge-open or hinge-closed text and icon. The constructor
 * registers for the global events that trigger a refresh, and init() builds the views once from
 * dialog resource 256. Each onShow then flashes the current icon by alternating two bitmaps on a
 * 500 ms timer until a countdown runs out.
 */
package apps.launcher;

import danger.app.Application;
import danger.app.Event;
import danger.app.Timer;
import danger.system.Hardware;
import danger.system.HardwareCapabilities;
import danger.system.Preferences;
import danger.system.Settings;
import danger.ui.Container;
import danger.ui.ImageView;
import danger.ui.StaticTextBox;

final class PhoneHintView extends Container implements LauncherResources
{
	/**
	 * onShow starts the countdown at 10, which gives 11 ticks, about 5.5 seconds at
	 * FLASH_INTERVAL.
	 */
	static final int MAX_FLASH_COUNT = 10;
	static final int FLASH_INTERVAL = 500; // 500ms
	
	static final int MAX_ANIMATION_FRAMES = 2;
	
	Container mPhoneHintContainer;
	Container mPhoneHintEndCallContainer;

	StaticTextBox mPhoneHintTextHingeOpen;
	StaticTextBox mPhoneHintTextHingeClosed;	
	ImageView     mPhoneHintIconEndCall;
	ImageView     mPhoneHintIconHingeOpen;
	ImageView     mPhoneHintIconHingeClosed;
	ImageView     mCurrentHintIcon;
	
	int[] mPhoneHintEndCallIcons;
	int[] mPhoneHintHingeOpenIcons;
	int[] mPhoneHintHingeClosedIcons;
	int[] mCurrentHintIcons;
	
	Timer mTimer;
	int   mFlashCounter;
	int   mActiveCalls;

	boolean mHasEndButton;

	/**
	 * Runs only once: the lookups are skipped when mPhoneHintContainer is already set. Both
	 * containers sit at 0,0 so they overlap, and this view takes the size of the main hint
	 * container.
	 */
	final void init()
	{
		if(mPhoneHintContainer == null)
		{
			addFromDialogResource(256);
	
			mPhoneHintContainer = (Container)getDescendantWithID(5);
			mPhoneHintTextHingeOpen = (StaticTextBox)getDescendantWithID(3);
			mPhoneHintTextHingeClosed = (StaticTextBox)getDescendantWithID(1);
			mPhoneHintIconHingeOpen = (ImageView)getDescendantWithID(4);
			mPhoneHintIconHingeClosed = (ImageView)getDescendantWithID(2);
			
			// Keep the hint at 0,0
			mPhoneHintContainer.setPosition(0, 0);
			mPhoneHintContainer.show();
	
			mPhoneHintEndCallContainer = (Container)getDescendantWithID(8);
			mPhoneHintIconEndCall = (ImageView)getDescendantWithID(7);
			
			// Keep the hint at 0,0
			mPhoneHintEndCallContainer.setPosition(0, 0);
			
			setSize(mPhoneHintContainer.getWidth(), mPhoneHintContainer.getHeight());
						
			// init the animation (2 frames per icon)!
			
			mPhoneHintEndCallIcons      = new int[MAX_ANIMATION_FRAMES];
			// Each array holds two bitmap resource IDs, the two frames the flash alternates
			// between.
			mPhoneHintEndCallIcons[0]   = 66;
			mPhoneHintEndCallIcons[1]   = 68;
	
			mPhoneHintHingeOpenIcons    = new int[MAX_ANIMATION_FRAMES];
			mPhoneHintHingeOpenIcons[0] = 122;
			mPhoneHintHingeOpenIcons[1] = 69;
			
			mPhoneHintHingeClosedIcons    = new int[MAX_ANIMATION_FRAMES];
			mPhoneHintHingeClosedIcons[0] = 123;
			mPhoneHintHingeClosedIcons[1] = 67;
			
			// Update the UI
		
			updatePhoneHint();
		}
	}
	
	public final boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
		case -33:
			updatePhoneHint();
			return true;
			
		case -41:
			// e.what carries the active call count; this event is registered only on devices with
			// an end button.
			mActiveCalls = e.what;
			updatePhoneHint();
			return true;	
						
		case -26:
            // The frame index is the counter mod 2, so counting down from 10 shows frames 0, 1, 0
            // and so on, ending on frame 0. At a count of 0 the timer is stopped and dropped, so
            // the next onShow creates a new one.
            mCurrentHintIcon.setImage(Launcher.sMe.getResources().getBitmap(mCurrentHintIcons[mFlashCounter % MAX_ANIMATION_FRAMES]));
            if (mFlashCounter == 0)
            {
                mTimer.stop();
                mTimer = null;
            }
            else
            {
                mFlashCounter--;
            }
            invalidate();
            break;
        default:
        	return super.receiveEvent(e);
		}	
		return true;
	}

	/**
	 * Refreshes the hint, then restarts the flash from MAX_FLASH_COUNT. The timer is reused if
	 * onHide only stopped it.
	 */
	protected final void onShow()
	{   
		updatePhoneHint();

		if (mTimer==null)
        {
            mTimer = new Timer(FLASH_INTERVAL, true, this);
        }
		mFlashCounter = MAX_FLASH_COUNT;
		mTimer.start();
		super.onShow();   
	}

	protected final void onHide() 
	{ 
		if (mTimer!=null) mTimer.stop();
		super.onHide(); 
	}
	
	/**
	 * Needs init() to have run. Active calls on a device with an end button come first. Next, a
	 * positive jump-shortcuts preference (the default -1 counts as off) hides both containers but
	 * still points the animation at the hinge-open icon. Otherwise the hinge state picks the text
	 * and icon.
	 */
	final void updatePhoneHint()
	{
		if ((mHasEndButton) && (mActiveCalls > 0))
		{
			mPhoneHintContainer.setVisible(false);
			mPhoneHintEndCallContainer.setVisible(true);
			mCurrentHintIcon = mPhoneHintIconEndCall;
			mCurrentHintIcons = mPhoneHintEndCallIcons;			
		}
		else if ( Preferences.getIntValue(Settings.JUMP_SHORTCUTS_ENABLED, -1) > 0 )
		{
			mPhoneHintEndCallContainer.setVisible(false);
			mPhoneHintContainer.setVisible(false);
			mCurrentHintIcon = mPhoneHintIconHingeOpen;
			mCurrentHintIcons = mPhoneHintHingeOpenIcons;			
		} 
		else 
		{
			// show either the "open" or "close" hint...
			
			mPhoneHintEndCallContainer.setVisible(false);
			mPhoneHintContainer.setVisible(true);
				
			if (Hardware.isHingeOpen())
			{
				// Hinge is open
				mPhoneHintTextHingeOpen.setVisible(true);
				mPhoneHintTextHingeClosed.setVisible(false);
				mCurrentHintIcon = mPhoneHintIconHingeOpen;
				mCurrentHintIcons = mPhoneHintHingeOpenIcons;
				mPhoneHintIconHingeOpen.setVisible(true);
				mPhoneHintIconHingeClosed.setVisible(false);    					
			}
			else
			{
				// Hinge is closed
				mPhoneHintTextHingeOpen.setVisible(false);
				mPhoneHintTextHingeClosed.setVisible(true);
				mCurrentHintIcon = mPhoneHintIconHingeClosed;
				mCurrentHintIcons = mPhoneHintHingeClosedIcons;				
				mPhoneHintIconHingeOpen.setVisible(false);
				mPhoneHintIconHingeClosed.setVisible(true);
			}
		}
	}
	
	PhoneHintView()
	{
		setTransparent(true);
		Application.registerForEvent(this, -33);
		
		// The end-button capability is read once here; without it the call-count event is never
		// registered and mActiveCalls stays 0.
		mHasEndButton = HardwareCapabilities.hasEndButton();
		if (mHasEndButton)
		{
			Application.registerForEvent(this, -41);
		}
	}
}
