package apps.telephone;

import danger.ui.Font;
import danger.ui.ScreenWindow;

/**
 * The base of the emergency screens, with their fonts.
 */
class BaseEmergencyScreen extends ScreenWindow implements Resources
{
	static final Font sFont = Font.findSystemFont();
	static final Font sBoldFont = Font.findBoldSystemFont();

	BaseEmergencyScreen()
	{
		setIcon(Telephone.sMe.mIcon_Small);
	}
}
