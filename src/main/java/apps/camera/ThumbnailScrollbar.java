/*
 * Draws a narrow column of small cells at the right edge of a FullscreenView, one cell per photo
 * record, with the current record enlarged and marked, selected records in a distinct colour, and
 * arrows when records lie above or below the visible page. Key, shortcut and widget events become
 * calls on the parent view (moveRecordDelta, moveToRecord, toggleRecordSelection). The strip's own
 * position changes only through setValue, which recomputes the first visible cell and repaints.
 * While key 88 or 90 is held, range-selection state is kept and exposed through two getters.
 */
package apps.camera;

import danger.app.Event;
import danger.app.PhotoRecord;
import danger.ui.Color;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;

import java.util.Vector;

final class ThumbnailScrollbar extends PhotoBaseView {
	ThumbnailScrollbar() {
	}

	/**
	 * Event type -102 only triggers a repaint and is consumed; every other event type goes to the
	 * superclass.
	 */
	public final boolean receiveEvent(Event e) {
		switch(e.type) {
		case -102:
			invalidate();
			return true;
		}
		return super.receiveEvent(e);
	}

	/**
	 * Values for setValue's scrollAction argument, choosing how mStartIndex follows the new value.
	 */
	static final int kNoScroll = 0;
	static final int kScrollDown = 1;
	static final int kScrollUp = 2;

	/**
	 * 108 / 7 truncates to 15: a plain cell is 6 px plus a 1 px separator line, so fifteen fit in
	 * the 108 px track.
	 */
	private static final int kCellsPerPage = (108 / 7);
	private static final int kNumCellsForPageUpDown = 6;

	private static final int kCellHeight = 6;
	private static final int kCellWidth = 6;
	private static final int kScrollHeight = 108;

	/**
	 * The parent must be a FullscreenView, or the cast throws ClassCastException.
	 */
	private final FullscreenView getFullscreenView() {
		return (FullscreenView)getParent();
	}

	public final boolean isInRangeSelectionMode() {
		return mInRangeSelectionMode;
	}
	public final boolean getRangeSelectionModeSelecting() {
		return mRangeSelectionModeSelecting;
	}

	/**
	 * Holding key 88 or 90 starts range mode at the current index; the range selects when the
	 * current record is not yet in the Selection, otherwise it deselects. The event still reaches
	 * the superclass.
	 */
	public final boolean eventRawKeyDown(int keyCode, Event e) {
		switch(keyCode) {
		case 88:
		case 90:
			mInRangeSelectionMode = true;
			mRangeSelectionStartIndex = getValue();
			PhotoRecord currentRecord = getFullscreenView().getPhotoRecord();
			mRangeSelectionModeSelecting = (!Selection.getInstance().contains(currentRecord));
			break;
		}
		return super.eventRawKeyDown(keyCode, e);
	}

	public final boolean eventRawKeyUp(int keyCode, Event e) {
		switch(keyCode) {
		case 88:
		case 90:
			mInRangeSelectionMode = false;
			mRangeSelectionStartIndex = -1;
			break;
		}
		return super.eventRawKeyUp(keyCode, e);
	}

	public final boolean eventKeyUp(char key, Event e) {
		boolean consumed = true;
		switch (key) {
		case '\r':
			getFullscreenView().toggleRecordSelection();
			break;
		default:
			consumed = super.eventKeyUp(key, e);
			break;
		}
		return consumed;
	}

	public final boolean eventShortcut(char c, Event e) {
		boolean consumed = super.eventShortcut(c, e);
		if(!consumed) {
			if(c == '\u0013') {
				consumed = true;
				getFullscreenView().moveToRecord(0);
			} else if(c == '\u0014') {
				consumed = true;
				getFullscreenView().moveToRecord(mMaxValue);
			}
		}
		return consumed;
	}

	/**
	 * Codes -10 and -1 move back one record on release, while eventWidgetDown moves forward one
	 * for the same codes.
	 */
	public final boolean eventWidgetUp(int widget, Event e) {
		switch(widget) {
		case -10: 
		case -1:
			getFullscreenView().moveRecordDelta(-1);
			return true;
		case -2: 
			getFullscreenView().toggleRecordSelection();
			return true;
		case -11: 
			// With modifier 2 active, this widget jumps to the first record instead of moving back
			// six.
			if (e.modifierIsActive(2)) {
				getFullscreenView().moveToRecord(0);
			} else {
				getFullscreenView().moveRecordDelta(-kNumCellsForPageUpDown);
			}
			return true;
		}
		return super.eventWidgetUp(widget, e);
	}

	public final boolean eventWidgetDown(int widget, Event e) {
		switch(widget) {
		case -10:
		case -8:
		case -7:
		case -1: 
			getFullscreenView().moveRecordDelta(1);
			return true;
		case -6:
		case -5: 
			getFullscreenView().moveRecordDelta(-1);
			return true;
		case -12: 
			if (e.modifierIsActive(2)) {
				getFullscreenView().moveToRecord(mMaxValue);
			} else {
				getFullscreenView().moveRecordDelta(kNumCellsForPageUpDown);
			}
			return true;
		case -32: 
			// Moves by the event's vertical count, which may be negative or larger than one; the
			// event is consumed even when the count is zero.
			int vertCount = e.getVerticalCount();
			if (vertCount != 0) {
				getFullscreenView().moveRecordDelta(vertCount);
			}
			return true;
		}
		return super.eventWidgetDown(widget, e);
	}

	public final void paint(Pen p) {
		int arrowLeft = getWidth() - 13;
		int arrowTop = 2;

		// mMaxValue is the exclusive end: with mStartIndex 10 and mMaxValue 20, cells 10 to 19 are
		// drawn.
		int endIndex = Math.min(mStartIndex + kCellsPerPage, mMaxValue);

		Rect r = new Rect();
		Rect cr = new Rect();

		Rect bgRect = new Rect(getBounds());
		// The translucent background covers only the rightmost 18 px of the view.
		bgRect.left = bgRect.right - 18;
		p.setColorAlpha(0x87FFFFFF);
		p.fillRoundRect(bgRect, 3, 3);

		p.setColor(0x00FFFFFF);
		p.drawRoundRect(bgRect, 3, 3);

		p.setColor(0);

		p.setColor(kArrowColor);
		p.setSize(1,1);
		// The up arrow appears only when cells exist above the page: four rows widening from 2 to
		// 8 px.
		if (mStartIndex != 0) {
			p.drawLine(arrowLeft + 3, arrowTop + 0, arrowLeft + 4, arrowTop + 0);
			p.drawLine(arrowLeft + 2, arrowTop + 1, arrowLeft + 5, arrowTop + 1);
			p.drawLine(arrowLeft + 1, arrowTop + 2, arrowLeft + 6, arrowTop + 2);
			p.drawLine(arrowLeft + 0, arrowTop + 3, arrowLeft + 7, arrowTop + 3);
		}

		if (mStartIndex + kCellsPerPage < mMaxValue) {
			// 2 + 6 + 108 = 116, the bottom edge of the track rectangle, so the down arrow sits
			// just below it.
			int y = arrowTop + kCellHeight + kScrollHeight;
			p.drawLine(arrowLeft + 0, y + 2, arrowLeft + 7, y + 2);
			p.drawLine(arrowLeft + 1, y + 3, arrowLeft + 6, y + 3);
			p.drawLine(arrowLeft + 2, y + 4, arrowLeft + 5, y + 4);
			p.drawLine(arrowLeft + 3, y + 5, arrowLeft + 4, y + 5);
		}

		p.setColor(kCellBorderColor);
		p.drawRect(arrowLeft, arrowTop + kCellHeight, arrowLeft + kCellWidth + 2, arrowTop + kCellHeight + kScrollHeight);

		// cr starts 1 px inside the track border and is moved down after each cell is drawn.
		cr.left = arrowLeft + 1;
		cr.top = arrowTop + kCellHeight + 1;
		cr.right = cr.left + kCellWidth;
		cr.bottom = cr.top + kCellHeight;

		for (int i = mStartIndex; i < endIndex; ++i) {
			FullscreenView fsv = (FullscreenView)getParent();
			Vector allRecords = fsv.getAllRecords();
			PhotoRecord record = (PhotoRecord)allRecords.elementAt(i);
			boolean recordSelected = Selection.getInstance().contains(record);
			if ((i == mValue - 1) || (i == mValue + 1)) {
				// neighbours of the current cell are drawn slightly enlarged
				r.left = cr.left - 2;
				r.top = cr.top - 1;
				r.right = cr.right + 2;
				r.bottom = cr.bottom + 1;
				p.setColor(kCellBorderColor);
				p.drawRect(r);
				r.inset(1);
				// Even and odd indexes alternate between two greys so adjacent cells stay
				// distinct; the selection colour overrides both.
				p.setColor(recordSelected ? kSelectedCellColor : ((i & 1) == 0 ? kNormalCell1Color : kNormalCell2Color));
				p.fillRect(r);

				// The enlarged neighbour pushes the following cells further down than a plain
				// cell's 7 px step.
				cr.top = r.bottom + 1;
				cr.bottom = cr.top + kCellHeight;
			} else if (i == mValue) {
				r.left = cr.left - 3;
				r.top = cr.top - 1;
				r.right = cr.right + 3;
				r.bottom = r.top + 10;
				// The outer border turns yellow only while this view has focus.
				p.setColor(isFocused() ? kFocusedCellBorderColor : kCellBorderColor);
				p.drawRect(r);
				r.inset(1);
				p.setColor(kInnerFocusedCellBorderColor);
				p.drawRect(r);
				r.inset(1);
				p.setColor(recordSelected ? kSelectedCellColor : ((i & 1) == 0 ? kNormalCell1Color : kNormalCell2Color));
				p.fillRect(r);

				// left-pointing arrow marking the current cell
				p.setColor(kArrowColor);
				// Each vertical line is two px taller than the last as x moves left, so the
				// triangle's tip is at start, three px left of the cell, and its base is six px
				// further left; the next three lines outline it.
				int start = r.left - 3;
				int fromTop = ((r.top + r.bottom) / 2);
				int height = 1;
				int maxwidth = 6;
				for (int x = 1; x <= maxwidth; ++x) {
					p.drawLine(start - x, fromTop - x, start - x, fromTop - x + height);
					height += 2;
				}
				p.setColor(0);
				p.drawLine(start + 0, fromTop, start - maxwidth, fromTop - maxwidth);
				p.drawLine(start + 0, fromTop, start - maxwidth, fromTop + maxwidth);
				p.drawLine(start - maxwidth, fromTop - maxwidth, start - maxwidth, fromTop + maxwidth);

				cr.top = r.bottom + 2;
				cr.bottom = cr.top + kCellHeight;
			} else {
				p.setColor(recordSelected ? kSelectedCellColor : ((i & 1) == 0 ? kNormalCell1Color : kNormalCell2Color));
				p.fillRect(cr);

				p.setColor(kCellBorderColor);
				p.drawLine(cr.left, cr.bottom, cr.right, cr.bottom);

				cr.top = cr.bottom + 1;
				cr.bottom = cr.top + kCellHeight;
			}
		}
	}

	public final int getValue() {
		return mValue;
	}

	/**
	 * mMaxValue is stored before the branches because they use it to clamp mStartIndex.
	 */
	public final void setValue(int value, int maxValue, int scrollAction) {
		mMaxValue = maxValue;

		// Example with mMaxValue 40: value 5 gives start 0, value 20 gives start 19 (one record of
		// context above), and value 30 gives start 25, the last full page.
		if (scrollAction == kNoScroll) {
			if (value < (kCellsPerPage - 1)) {
				mStartIndex = 0;
			} else if (value >= mMaxValue - kCellsPerPage) {
				mStartIndex = mMaxValue - kCellsPerPage;
			} else {
				mStartIndex = value - 1;
			}
		} else if (scrollAction == kScrollDown) {
			// Scrolls once the record after value would leave the page. For example, start 0, old
			// value 13, new value 14: 16 > 15, so start becomes min(1, mMaxValue - 15).
			if ((value + 2) > (mStartIndex + kCellsPerPage)) {
				int increment = value - mValue;
				mStartIndex = Math.min(mStartIndex + increment, mMaxValue - kCellsPerPage);
			}
		} else if (scrollAction == kScrollUp) {
			// Scrolls once the record before value is above the page, shifting by the (negative)
			// step and stopping at 0.
			if ((value - 1) < mStartIndex) {
				int decrement = value - mValue;
				mStartIndex = Math.max(mStartIndex + decrement, 0);
			}
		}
		// Assigned only after the branches, because the increment and decrement above use the
		// previous mValue.
		mValue = value;
		invalidate();
	}

	private static final Font kCheckMarkTextFont = Font.findFont("BortBold12");

	private static final Color kArrowColor = new Color(0xFF, 0xFF, 0xFF);
	private static final Color kFocusedCellBorderColor = new Color(0xFF, 0xFF, 0x00);
	private static final Color kCellBorderColor = new Color(0xFF, 0xFF, 0xFF);
	private static final Color kSelectedCellColor = new Color(0x00, 0x00, 0xCC);
	private static final Color kNormalCell1Color = new Color(0xAA, 0xAA, 0xAA);
	private static final Color kNormalCell2Color = new Color(0x88, 0x88, 0x88);
	private static final Color kInnerFocusedCellBorderColor = new Color(0x00, 0x33, 0x66);
	private static final Color kCheckMarkColor = new Color(0x00, 0x66, 0xFF);
	private static final Color kCheckMarkOutlineColor = new Color(0xFF, 0xFF, 0xFF);
	private static final Color kCheckMarkTextColor = new Color(255, 255, 255);				

	private int mValue;
	private int mMaxValue;
	/**
	 * Index of the first visible cell; paint draws from here up to fifteen cells.
	 */
	private int mStartIndex;

	private boolean mInRangeSelectionMode;
	private boolean mRangeSelectionModeSelecting;
	private int mRangeSelectionStartIndex;
}
