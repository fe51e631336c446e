/*
 * Shows one call's icon, name, number and number type as a row in the in-call screen, and reports
 * a selection by sending event type 30 with the row's index to the InCallScreen instance.
 * onDecoded binds the five child views by fixed position, so it must run before setItemInfo or
 * paint. setItemInfo decides whether the number is a favorite, which then drives both the layout
 * and the text color used by paint.
 */
package apps.telephone;

import danger.app.Event;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.StaticText;
import danger.util.StringUtils;

public final class InCallScreenCallInfoItem extends Container
{
	private static final int							SELECTION_CORNER_ARC = 3;
	
	private static final int							CHILD_INDEX_ICON = 0;
	private static final int							CHILD_INDEX_FAVORITE_ICON = 1;
	private static final int							CHILD_INDEX_NAME = 2;
	private static final int							CHILD_INDEX_NUMBER = 3;
	private static final int							CHILD_INDEX_NUMBER_TYPE = 4;
	
	private static final int							BACKGROUND_COLOR = 0xD4F4FF;
	
	private int									mIndex;
	
	private ImageView							mIcon;
	private ImageView							mFavoriteIcon;
	private StaticText							mName;
	private StaticText							mNumber;
	private StaticText							mNumberType;
	
	private boolean								mIsFavorite;
	

	
	// --------------------------------------------------------------------------
	// EVENT METHODS
	// --------------------------------------------------------------------------

	public final void							onDecoded()
	{
		// The decoded layout must hold its children in the order of the CHILD_INDEX constants;
		// otherwise these casts fail at runtime.
		mIcon = (ImageView)getChildAt(CHILD_INDEX_ICON);
		mFavoriteIcon = (ImageView)getChildAt(CHILD_INDEX_FAVORITE_ICON);
		mName = (StaticText)getChildAt(CHILD_INDEX_NAME);
		mNumber = (StaticText)getChildAt(CHILD_INDEX_NUMBER);
		mNumberType = (StaticText)getChildAt(CHILD_INDEX_NUMBER_TYPE);
	}

	// eventWidgetUp
	public final boolean						eventWidgetUp(int inWhichWidget, Event inEvent)
	{
		// -2 is the frame widget
		if(inWhichWidget == -2)
		{
			select();
			
			return true;
		}
        
        return super.eventWidgetUp(inWhichWidget, inEvent);
	}
	
	// eventKeyUp
	public final boolean						eventKeyUp(char inChar, Event event)
	{
		if(StringUtils.isActivateChar(inChar))
		{
			select();
			
			return true;
		}
		
		return super.eventKeyUp(inChar, event);
	}
	
	// --------------------------------------------------------------------------
	// ACCESSOR METHODS
	// --------------------------------------------------------------------------

	// selects this item
	private final void							select()
	{
		// The index comes from setItemIndex and stays 0 if that was never called.
		sendEvent(new Event(InCallScreen.getInstance(), 30, mIndex));
	}

	// paint
	public final void							paint(Pen inPen)
	{
		final Rect bounds = getBounds();
		int backgroundColor;
		int textColor;
		
		// Focused rows are drawn black with white text, and unfocused rows are drawn with the
		// light background constant and black text.
		if(isFocused())
		{
			backgroundColor = 0;
			textColor = 0xFFFFFF;
		}
		else
		{
			backgroundColor = BACKGROUND_COLOR;
			textColor = 0;
		}
		
		// The favorite color overrides both cases, so a favorite's text keeps the same color
		// whether or not the row is focused.
		if(mIsFavorite)
			textColor = 0xdc0067;
			
		inPen.setColor(backgroundColor);
		inPen.fillRoundRect(bounds, SELECTION_CORNER_ARC, SELECTION_CORNER_ARC);
		
		// Only the name and number are recolored; the number type keeps its own style.
		mName.setStyleColor(0x6, textColor);
		mNumber.setStyleColor(0x6, textColor);
		
		// The children are painted after the background fill so their text lands on top of it.
		super.paint(inPen);
	}

	
	// --------------------------------------------------------------------------
	// UTILITY METHODS
	// --------------------------------------------------------------------------

	// sets the item information
	final void									setItemInfo(Bitmap inBitmap, String inName, String inNumber, String inNumberType)
	{
		// This is computed first because the icon visibility and the positions below depend on it.
		mIsFavorite = FavoriteUtils.isFavorite(inNumber);
		
		mIcon.setImage(inBitmap);
		mFavoriteIcon.setVisible(mIsFavorite);
		
		// The name, number and type are chained to the right of the favorite icon with 2-pixel
		// gaps.
		if(mIsFavorite)
		{
			// fix title to be next to the favorites icon
			Layout.positionToRight(mName, mFavoriteIcon, 2);
			// fix number to be next to the title text.
			Layout.positionToRight(mNumber, mName, 2);
			// fix number-type next to number
			Layout.positionToRight(mNumberType, mNumber, 2);
			// The number type stretches to 2 pixels short of the row's right edge; for example, a
			// row 200 wide with the type starting at 150 gives it a width of 48.
			mNumberType.setWidth(getWidth() - mNumberType.getLeft() - 2);
		}
		
		setItemText(mName, inName);
		setItemText(mNumber, inNumber);
		setItemText(mNumberType, inNumberType);
	}

	// sets the item text
	private final void							setItemText(StaticText inItem, String inText)
	{
		// The text is cut to fit the label's current width in its own font, so any layout change
		// must happen before this call.
		inItem.setText(StringUtils.truncate(inText, inItem.getWidth(), inItem.getFont(), 2));
	}
	
	// sets the item index
	final void									setItemIndex(int inIndex)
	{
		mIndex = inIndex;
	}
}
