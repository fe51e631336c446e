package apps.telephone;

import danger.ui.Button;

/**
 * A button of the dial screen, drawn with optional popup arrows and top or bottom border.
 */
final class GroovyButton extends Button
{
	private boolean mHasPopupArrows;
	private boolean mHasTopBorder;
	private boolean mHasBottomBorder;
	private int mBorderColor;
	private int mFocusUp;
	private int mFocusDown;

	public GroovyButton()
	{
	}

	final void setHasPopupArrows(boolean arrows)
	{
		mHasPopupArrows = arrows;
	}

	final void setHasTopBorder(boolean border)
	{
		mHasTopBorder = border;
	}

	final void setHasBottomBorder(boolean border)
	{
		mHasBottomBorder = border;
	}

	final void setBorderColor(int color)
	{
		mBorderColor = color;
	}

	/** Where focus goes from this button going up and going down. */
	final void setFocusTraversalPolicy(int up, int down)
	{
		mFocusUp = up;
		mFocusDown = down;
	}
}
