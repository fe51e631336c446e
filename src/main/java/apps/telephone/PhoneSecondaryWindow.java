package apps.telephone;

import danger.ui.ScreenWindow;

/**
 * A window shown over the phone's main screens (the call log). WindowController is told of each
 * show and hide.
 */
class PhoneSecondaryWindow extends ScreenWindow
{
	public void show()
	{
		super.show();
		WindowController.sMe.onSecondaryWindowShow();
		WindowController.sMe.setActiveSecondaryWindow(this);
	}

	public void hide()
	{
		if (!isShowing()) {
			return;
		}
		super.hide();
		WindowController.sMe.onSecondaryWindowHide(this);
	}
}
