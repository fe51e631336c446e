package apps.telephone;

import danger.ui.StaticText;

/**
 * The line showing what is being dialled. It takes no keys itself: the screen hands them to
 * DialController, which sets the contents.
 */
final class EntryField extends StaticText
{
	public EntryField()
	{
	}

	final void setContents(String contents)
	{
		setText(contents);
	}

	/** The cursor's blink; nothing is drawn here. */
	final boolean eventPeriodicPulse(int time)
	{
		return false;
	}
}
