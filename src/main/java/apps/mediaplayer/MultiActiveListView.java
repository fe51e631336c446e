package apps.mediaplayer;

import danger.app.Event;
import danger.audio.Meta;
import danger.ui.ActiveListView;
import danger.util.ActiveList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * <p>
 * Subclass of ActiveListView that allows multiple selection of list
 * items.
 *
 * </p>
 */


public class MultiActiveListView extends ActiveListView {
	
	// list of our selected items. if empty, it's defined to mean that the
	// active line is the selection if we have focus.
	private Set mSelections;
	
	// true if we are in 'click' mode -- center button is pressed, etc.
	private boolean mClicking;
	
	// information for anchoring behavior in selection mode.
	private Object mAnchor;
	/**
	 * +1 means the anchor is the top of the run and the selection grows downward. -1 means the
	 * anchor is the bottom and the selection grows upward. 0 means not yet decided. It is always
	 * reset together with mAnchor.
	 */
	private int mDirection;
	
	
	@Override
	public boolean eventWidgetDown(int widgetid, Event event) {

		// while the selection modifier is held (and we're not clicking),
		// scroll and jog events extend or shrink the selection instead
		// of just moving through the list.

		if (event.modifierIsActive(1) && !mClicking) {
			
			// While the modifier is held, this widget returns false without reaching the base
			// class.
			if (widgetid == -10) {
				return false;
			}
			
			else if (widgetid == -1) {
				return advanceSelection();
			}

			else if (event.modifierIsActive(2)) {
				// With a second modifier also held, these two widgets jump the selection to the
				// list's ends.
				if (widgetid == -8) {
					return selectToEnd();
				} else if (widgetid == -6) {
					return selectToStart();
				}
			}

			switch (widgetid) {

			case -32:
				
				// step the selection by one in the direction of the
				// vertical movement.
				int count = event.getVerticalCount();
				// A zero count breaks out of the switch and falls through to the ordinary handling
				// below.
				if (count > 0) return advanceSelection();
				else if (count < 0) return reverseSelection();

				break;
					
			case -8:
				return advanceSelection();

			case -6:
				return reverseSelection();
					
			case -12:
				return selectPageDown(1);

			case -11:
				return selectPageUp(1);
			}
		}
		
		// Anything not consumed as a selection gesture ends the current gesture, so the next step
		// works out anchor and direction afresh.
		mAnchor = null;
		mDirection = 0;
		
		// if we got here, we couldn't process the widgetdown as a selection.
		if (!event.modifierIsActive(1)) {
			// Click mode lasts until the modifier is released.
			mClicking = false;
		}
		
		// When anything is selected, these widgets clear the selection and are consumed instead of
		// reaching the base class.
		if ((widgetid == -3 || widgetid == -20) && (selectionIsMultiple())) {
			mSelections.clear();
			invalidate();
			return(true);
		}
		
		return super.eventWidgetDown(widgetid, event);
		
	} //eventWidgetDown
	
	
	@Override
	public boolean eventWidgetUp(int widgetid, Event event) {
		// Releasing this widget with the modifier held toggles the focused row. It also enters
		// click mode, which stops later scrolls from extending the selection until the modifier is
		// let go.
		if (event.modifierIsActive(1) && (widgetid == -2)) {
			mClicking = true;
			return(toggleSelection());
		}
		
		else if (event.modifierIsActive(1) && !mClicking) {

			if (widgetid == -10) {
				return false;
			}
			
			else if (widgetid == -1) {
				return reverseSelection();
			}
			
			else if (widgetid == -11) {
				return selectPageUp(1);
			}

		}
		else {
			mAnchor = null;
			mDirection = 0;

			// by providing both up and down, we wind up clearing selections
			// as the click-down provides an up.
			if ((widgetid == -20) || (widgetid == -3) ||
				(widgetid == -2)) {
				if (selectionIsMultiple()) {
					mSelections.clear();
					invalidate();
					return(true);
				}
			}
		}
		
		mAnchor = null;
		mDirection = 0;
		
		if (!event.modifierIsActive(1)) {
			mClicking = false;
		}
		
		return super.eventWidgetUp(widgetid, event);
		
	}

	
	@Override
	public boolean eventKeyUp(char keyCode, Event event) {
		if (event.modifierIsActive(1)) {
			
			// With the modifier held, Return toggles the focused row, just like the widget in
			// eventWidgetUp.
			if (keyCode == '\r') {
				mClicking = true;
				return(toggleSelection());
			}
			
		} else {
			
			mAnchor = null;
			mDirection = 0;
			mClicking = false;
			
			// Without the modifier, Return first clears an existing selection and is consumed. It
			// reaches the base class only when nothing is selected.
			if (keyCode == '\r' && selectionCount() > 0) {
				mSelections.clear();
				invalidate();
				return(true);
			}
			
		}
	
		mAnchor = null;
		mDirection = 0;
		mClicking = false;
		return super.eventKeyUp(keyCode, event);
		
	}
	
	
	@Override
	public boolean eventShortcut(char keyCode, Event event) {
		
		if (event.modifierIsActive(1)) {
		
			// Both shortcuts are consumed even when the select call refuses.
			if (keyCode == '\u0013') {
				selectToStart();
				return(true);
			}
			else if (keyCode == '\u0014') {
				selectToEnd();				
				return(true);
			}
		
		}
		
		return super.eventShortcut(keyCode, event);
		
	}
	
	@Override
	public boolean eventRawKeyUp(int keycode, Event event) {
		// releasing either of these keys ends the current selection gesture.
	
		if (keycode == 88 || keycode == 90) {
			mAnchor = null;
			mDirection = 0;
			mClicking = false;
		}
			
		return super.eventRawKeyUp(keycode, event);
	}
	

	@Override
	public void loseFocus() {
		
		// A selection never survives loss of focus.
		clearSelection();
		invalidate();
		super.loseFocus();
		
	}
	
	
	/**
	 * Unlike stepping, toggling may leave exactly one selected row, because the set is not
	 * collapsed here.
	 */
	public boolean toggleSelection() {
		
		Object active = getFocusedItem();
		
		if (isSelected(active)) {
			removeItemFromSelection(active);
		} else {
			addItemToSelection(active);
		}
		
		// Toggling breaks the anchored run, so the next step decides anchor and direction afresh.
		mAnchor = null;
		mDirection = 0;
		invalidate();
		return(true);
		
	}
	
	
	/*
	 * selection manipulation methods
	 */
	
	public boolean advanceSelection(int times) {
		boolean acted = false;
		
		// Stops at the first step that fails, for example on the last row. Returns true if at
		// least one step moved.
		for (int i = 0; i < times; i++) {
			boolean didSomething = advanceSelection();
			if (didSomething == false) {
				break;
			}
			
			acted = acted || didSomething;		// roll to truth
		}
		
		return acted;
	}
	
	
	/**
	 * advances the selection by one. if there are no selections, advancing
	 * moves down the list and selects both the old position and the
	 * new position. if at the end of the list, then beeps and does not advance.
	 *
	 * a selection can't be shortened to zero (for obvious reasons); if there is
	 * only one selected item, advancing will move the selection and always
	 * make both the old and new position active.
	 * 
	 * if the active position is not the 'anchor' point of the selection,
	 * then advancing will add the new position to the active selection if the new
	 * position is not already selected.
	 */
	
	public boolean advanceSelection() {

		// the selection/anchor/direction idiom allows the user to start a
		// selection and then add or subtract endpoints freely.
		// if the selection size is going to be 1 item, drop out of selection mode.

		if (!canExtendBelow()) {
			// canExtendBelow only rejects a missing focus. On the last row, moveFocus fails below
			// and the method returns false.
			Meta.play(1879048202);
			return false;
		}

		// Starting from no selection, both rows become selected, the starting row becomes the
		// anchor and the run grows downward.
		if (mSelections.size() == 0) {
			Object original = getFocusedItem();
			boolean acted = moveFocus(1);

			if (acted) {
				Object newItem = getFocusedItem();

				// select both items, make the top one the anchor and
				// explicitly set the direction.
				addItemToSelection (original);
				addItemToSelection(newItem);
				mAnchor = original;
				mDirection = 1;
				return(true);
			} else {
				return(false);
			}
			
		} // if count==0

		
		Object cursor = getFocusedItem();
		boolean cursorAboveSelected = false;
		
		// Must be read before the focus moves. It tells whether the row just above the cursor is
		// selected.
		int pos = getFocus();
		if (pos > 0) {
			Object test = getItem(pos - 1);
			if (isSelected(test)) {
				cursorAboveSelected = true;
			}
		}
		
		boolean acted = moveFocus(1);		// move cursor down
		if (acted) {
			
			Object newpos = getFocusedItem();
			
			if (mDirection > 0) {
				// direction is downwards, cursor is lengthening.
				if (isSelected(cursor)) {
					// stepping off a selected item means enlarge.
					if (!isSelected(newpos))
						addItemToSelection(newpos);
				}
				else {
					// stepping off unselected item means shrink.
					if (isSelected(newpos))
						removeItemFromSelection(newpos);
				}
				
				// A run can't shrink to one row. At one row it is dropped entirely, and the
				// focused line becomes the implicit selection again.
				if (numSelections() == 1) {
					mSelections.clear();		// reset selection mode
					mAnchor = null;
					mDirection = 0;
				}
				
				return(true);
			}

			
			else if (mDirection < 0) {
				// rule: if above anchor, moving down shrinks.
				
				if (cursor == mAnchor) {
					// if on anchor bottom is extended to first position.
					if (!isSelected(newpos))
						addItemToSelection(newpos);
					
					// Moving down off the anchor of an upward run turns it into a downward run
					// from that same anchor.
					mDirection = 0 - mDirection;
				}
				else if (isSelected(cursor)) {
					// The cursor row is removed only when the row above is unselected, that is,
					// when the cursor is the run's top edge.
					if (!cursorAboveSelected) {
						// shrink the bottom of selection
						removeItemFromSelection(cursor);
					}
				}
				
				if (numSelections() == 1) {
					mSelections.clear();

					mAnchor = null;
					mDirection = 0;
				}
				
				return(true);
			}

			else {
			
				// neither decided this yet. do so now.
				if (isSelected(cursor)) {
					
					// Both the cursor row and the row below are selected. The row above decides
					// which end of the run the cursor is on.
					if (isSelected(newpos)) {
						// we're at a single element, stepping away means we have an anchor.
						// two options to consider here: if the element above us is selected,
						// we become the top element of our selection and extend down.
						if (cursorAboveSelected) {
							
							findAnchorAbove();
							mDirection = 1;
						}
						// if the element above us is not selected, we become the bottom
						// element of our selection and extend up.
						else {
							
							findAnchorBelow();
							mDirection = -1;
							// Moving down from the top edge shrinks the run from the top, with its
							// anchor at the bottom.
							removeItemFromSelection(cursor);
						}
					}
					// we're at a multiple element, take extends downward
					else {
						mDirection = 1;
						addItemToSelection(newpos);
						findAnchorAbove();
					}
					
				} else {
					
					if (isSelected(newpos)) {
						// selection exists already. extend down.
						mDirection = 1;
						addItemToSelection(cursor);
						findAnchorAbove();
					}
					else {
						// nothing selected at all, extend both up and down.
						mDirection = 1;
						addItemToSelection(cursor);
						addItemToSelection(newpos);
						findAnchorAbove();
					}
				}
				
			}
			
			// The same collapse rule applies once the direction has just been decided.
			if (numSelections() == 1) {
				mSelections.clear();	// reset selection mode
				mAnchor = null;
				mDirection = 0;
			}
			
			return(true);
		}
		else {
			return(false);
		}
	}


	public boolean reverseSelection(int times) {
		boolean acted = false;
		
		for (int i = 0; i < times; i++) {
			boolean didSomething = reverseSelection();
			if (didSomething == false) {
				break;
			}
			
			// roll to true if there was any action taken.	
			acted = acted || didSomething;
		}
		
		return acted;
		
	}


	/**
	 * reverses the selection by one. if there are no selections, moves up
	 * and adds both the returning-from spot and the newly selected spot to the
	 * selection set. if at the top of the list, then beeps and does not move.
	 *
	 * if the active position is not the 'anchor' point of the select, then move
	 * the selection by deleting any currently selected item at that position.
	 * leaving selection mode is possible only that way; remaining in selection
	 * mode does not require shrinkage.
	 */
	public boolean reverseSelection() {
		
		if (!canExtendAbove()) {
			Meta.play(1879048202);
			return false;
		}
		
		// Mirror of advanceSelection: the starting row is the anchor and the run grows upward.
		if (mSelections.size() == 0) {
			Object original = getFocusedItem();
			boolean acted = moveFocus(-1);

			if (acted) {
				Object newItem = getFocusedItem();

				// select both items, keep the starting point as anchor and
				// set the direction upwards.
				addItemToSelection(original);
				addItemToSelection(newItem);
				mAnchor = original;
				mDirection = -1;
				return(true);
			} else {
				return(false);
			}
			
		} // if count==0

		Object cursor = getFocusedItem();
		boolean cursorBelowSelected = false;
		
		int pos = getFocus();
		
		// Must be read before moving. The bounds check keeps the last row from reading past the
		// end of the list.
		if (pos + 1 < getListSize()) {
			Object test = getItem(pos + 1);
			if (isSelected(test)) {
				cursorBelowSelected = true;
			}
		}
		
		boolean acted = moveFocus(-1);
		if (acted) {
		
			Object newpos = getFocusedItem();
			
			// now another bunch of cases.
			if (mDirection < 0) {
				// direction is upwards, cursor is lengthening.
				if (isSelected(cursor)) {
					if (!isSelected(newpos))
						addItemToSelection(newpos);
				}
				else {
					// stepping off unselected item means shrink.
					if (isSelected(newpos))
						removeItemFromSelection(newpos);
				}
				
				if (numSelections() == 1) {
					mSelections.clear();		// reset selection mode
					mAnchor = null;
					mDirection = 0;
				}
				
				return(true);
			}

			
			else if (mDirection > 0) {
				// other anchor. we shrink up; on the anchor itself the
				// direction flips.
				
				if (cursor == mAnchor) {
					// on the anchor, extend to the new position.
					if (!isSelected(newpos))
						addItemToSelection(newpos);
					
					// Moving up off the anchor of a downward run turns it into an upward run.
					mDirection = 0 - mDirection;
				}
				else if (isSelected(cursor)) {
					if (!cursorBelowSelected) {
						// shrink the top of selection
						removeItemFromSelection(cursor);
					}
				}
				
				if (numSelections() == 1) {
					mSelections.clear();
					mAnchor = null;
					mDirection = 0;
				}

				return(true);
			}

			else {
			
				// neither decided this yet. do so now.
				if (isSelected(cursor)) {
					if (isSelected(newpos)) {
						// stepping away from a selected element: if the element below us
						// is selected, the anchor is below and we extend up.
						if (cursorBelowSelected) {
							findAnchorBelow();
							mDirection = -1;
						}
						// if the element below us is not selected, the anchor is above
						// and we shrink.
						else {
							findAnchorAbove();
							mDirection = 1;
							// Moving up from the bottom edge shrinks the run from the bottom, with
							// its anchor at the top.
							removeItemFromSelection(cursor);
						}
					}
					// the new position is unselected, extend upward
					else {
						mDirection = -1;
						addItemToSelection(newpos);
						findAnchorBelow();
					}
					
				} else {
					if (isSelected(newpos)) {
						// selection exists already. extend up.
						mDirection = -1;
						addItemToSelection(cursor);
						findAnchorBelow();
					}
					else {
						// nothing selected at all, extend both up and down.
						mDirection = -1;
						addItemToSelection(cursor);
						addItemToSelection(newpos);
						findAnchorBelow();
					}
				}
				
			}
			
			if (numSelections() == 1) {
				mSelections.clear();		// reset selection mode
				mAnchor = null;
				mDirection = 0;
			}
			
			return(true);
			
		}
		else {
			return(false);
		}
	}

	/** selects pages up and down */
	public boolean selectPageDown(int numpages) {
		boolean acted = false;

		// CHROME reserves two lines, so the last row treated as on the page is displayedlines - 3
		// below the first visible one.
		final int CHROME = 2;
	
		int num_visible = getListSize();
        int displayedlines = getMaxVisibleItems();
        
        for (int i = 0 ; i < numpages; i++)
        {
			// Example with 10 lines shown and first visible row 20: focus 22 steps 5 rows to 27,
			// while focus 27 steps a full 10.
			int here = getFocus();
			int first_visible = getFirstVisibleItemIndex();
			
			// num_visible holds the whole list size. On the last page this advances size - here
			// steps, and the run stops once the focus can't move.
			if (first_visible + displayedlines >= num_visible) {
				// last page
				acted = advanceSelection(num_visible - here) || acted;
			}
			else if ((here - first_visible) >= 
					 (displayedlines - CHROME - 1)) 
			{
				// we're at the end of this page, advance one screenful
				acted = advanceSelection(displayedlines) || acted;	
			}
			else {
				// we're not even at the end of this page -- go
				// to the last visible item.
				acted = advanceSelection(
					displayedlines - CHROME - 1 - (here - first_visible)) || acted;
			}
        }
        
        return acted;
    }


	/** selects pages up and down */
	public boolean selectPageUp(int numpages) {
		boolean acted = false;
        final int CHROME = 2;
        
        for (int i = 0 ; i < numpages; i++)
        {
			// Example with first visible row 20: focus 25 steps back 3 rows to 22, while focus 22
			// steps back a full screen.
			int here = getFocus();
			int first_visible = getFirstVisibleItemIndex();
			
			// On the first page, "here" steps reach row 0.
			if (first_visible == 0) {
				// on the first page
				acted = reverseSelection(here) || acted;
			}
			else if ((here - first_visible) <= CHROME) {
				// at the top of this page, reverse one full screen
				acted = reverseSelection(getMaxVisibleItems()) || acted;
			}
			else {
				// back out to the top visible item, nearly one screen
				acted = reverseSelection(
					(here - first_visible) - CHROME) || acted;
			}
		}
		
        return acted;
    }
	
	/** find the anchor by advancing down from the cursor as long as selected */
	private final void findAnchorBelow() {
	
		int size = getListSize();
		int pos = getFocus();
		
		// Walks down over the contiguous selected rows starting at the focus, and the anchor
		// becomes the last of them. If the focused row is unselected, mAnchor keeps its old value.
		for (int i = pos; i < size; i++) {
			Object item = getItem(i);
			
			if (!isSelected(item)) break;
			
			mAnchor = item;
		}
	}
	
	/** find the anchor by advancing up from the cursor as long as selected */
	private final void findAnchorAbove() {
	
		int pos = getFocus();
		
		// Mirror of findAnchorBelow: the anchor becomes the top row of the selected run containing
		// the focus.
		for (int i = pos; i >= 0; i--) {
			Object item = getItem(i);
			
			if (!isSelected(item)) break;
			
			mAnchor = item;
		}
	}
	
	/** selects to the end of the list, sort of a multi-page-down */
	public boolean selectToEnd() {
		
		if (!canExtendBelow()) {
			Meta.play(1879048202);
			return(false);
		}
	
		int size = getListSize();
		int pos = getFocus();
		
		// Adds every row from the focus to the end but sets neither anchor nor direction, so the
		// next step works them out.
		for (int i = pos; i < size; i++) {
			Object item = getItem(i);
			if (!isSelected(item))
				addItemToSelection(item);
		}
		
		setFocus(size - 1);
		return(true);
	}
	
	/** selects to the top of the list, sort of a multi-page-up */
	public boolean selectToStart() {
	
		if (!canExtendAbove()) {
			Meta.play(1879048202);
			return(false);
		}
	
		int pos = getFocus();
		
		// Row 0 through the focused row, inclusive.
		for (int i = 0; i <= pos; i++) {
			Object item = getItem(i);
			if (!isSelected(item))
				addItemToSelection(item);
		}
		
		setFocus(0);
		return(true);
	}

	
	/*
	 * selection query methods
	 */
	
	
	/**
	 * returns true if there is an active item available to be added to the 
	 * selection.
	 */
	public boolean canExtendBelow() {
		Object activeitem = getFocusedItem();
		
		if (activeitem == null)
			return(false);
		
		return(true);
	}
	
	
	/**
	 * returns true if the active item is available to extend upwards.
	 */
	public boolean canExtendAbove() {

		Object activeitem = getFocusedItem();
		if (activeitem == null) {
			return(false);
		}

		int focusPos = getFocus();
		int firstItemIdx = 0; // the top item can't extend upward

		// Row 0 can't extend upward. A missing focus can't extend in either direction.
		if (focusPos == firstItemIdx) {
			return(false);
		}

		return(true);
	}

	
	/**
	 * Returns true if the passed item is in the selection list.
	 */
	public boolean isSelected (Object item) {
		return( mSelections.contains(item) );
	}

	public int numSelections() {
		return( mSelections.size() );
	}
	
	/**
	 * Returns the number of selected items.
	 */
	public int selectionCount() {
		return( mSelections.size() );
	}


	/**
	 * Returns the set of selected items as a list. if there are no
	 * selected items, the result is the currently focused item as a
	 * list of one element.
	 */
	public List getFocusedItems() {
	
		List items;
		
		// With nothing selected, the result is the focused item alone, which may be null when
		// nothing has focus.
		if (mSelections.size() == 0) {
			items = new ArrayList(1);
			Object active = getFocusedItem();

			items.add(active);
		}
		else {
			items = new ArrayList(mSelections.size());
			// The order follows the set's comparator, not list order, unless setComparator
			// supplied a comparator matching the list.
			items.addAll(mSelections);
		}
		
		return(items);
	}
	
	/*
	 * methods for overriding
	 */
	
	// if given item is currently in set, remove it and update.
	public void removeItemFromSelection(Object item) {
		mSelections.remove(item);
		invalidate();
	}
	
	public void addItemToSelection(Object item) {
		mSelections.add(item);
		invalidate();
	}

	public void clearSelection() {
		mSelections.clear();
		invalidate();
	}
	
	/*
	 * overrides from ActiveListView
	 */
	
	// item at the given position of the underlying list.
	protected Object getItem(int pos) {
		ActiveList items = getList();
		return(items.getItem(pos));
	}

	/** is there a multiple selection going on? */
	protected boolean selectionIsMultiple() {
		// True for any non-empty set, including a single toggled row.
		if (mSelections.size() > 0)
	   		return(true);
	   	return(false);
	}

	
	/*
	 * behavioral changes owing to base list manipulation
	 */

	/**
	 * When an item is removed, ensure it's no longer in the selection set.
	 */
	public void onItemRemoved (ActiveList list, Object item, int position) {
		// Keeps the set from holding items that are no longer in the list.
		mSelections.remove(item);
		super.onItemRemoved(list, item, position);
	}

	/**
	 * When a range of items is removed, ensure they're no longer in
	 * the selection set.
	 */
	public void onRangeRemoved (ActiveList list, Object[] removed_items, int position) {
		int sz = removed_items.length;
		for (int i=0; i<sz; i++)
			mSelections.remove(removed_items[i]);
		super.onRangeRemoved(list, removed_items, position);
	}

	/**
	 * Changing the sort order in the selection set should be kept in
	 * sync with change of sort order in the main list.
	 */
	public void setComparator(Comparator comp) {
		// A TreeSet decides membership with its comparator, so items that comp reports as equal
		// collapse into one entry.
		Set new_selections = new TreeSet(comp);
		if (mSelections.size() >= 0)
			new_selections.addAll(mSelections);
		mSelections = new_selections;
	}

	/*
	 * initialization
	 */
	
	private class IdentityComparator implements Comparator {
		
		public int compare (Object o1, Object o2) {
			// Membership in the selection is decided by this comparison, not by equals().
			return Integer.compare(System.identityHashCode(o1), System.identityHashCode(o2));
		}
		
	}
	
	/**
	 * The selection starts empty, so the focused line is the implicit selection.
	 */
	private final void init() {
		mSelections = new TreeSet(new IdentityComparator());
		mClicking = false;
		mAnchor = null;
		mDirection = 0;
	}
	
	public MultiActiveListView() {
		init();
	}
	
	
}
