/*
 * Keeps parallel vectors of titles and prebuilt events, indexed together, plus the selected index.
 * addItem appends to both and, with auto-resize on, sets the height to one font line per item. The
 * wheel moves the selection, and select or an activate key sends a copy of the stored event.
 * dumpValue, hostSet and hostClick let the host read and set the selection and trigger activation.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.View;
import danger.util.StringUtils;

import java.util.Vector;

/**
 * A list of text items, one selected (its value). Activating the selected item (select, or an
 * activate key) sends the item's event: its type, data and argument, to its listener.
 */
final class TheListView extends View
{
	/**
	 * mTitles and mEvents always have the same length: only addItem and removeAllItems change
	 * them, and each touches both.
	 */
	private final Vector mTitles = new Vector();
	private final Vector mEvents = new Vector();
	/**
	 * Selected index. removeAllItems does not reset it, so it may point past the list; activate
	 * then does nothing and paint marks no row.
	 */
	private int mValue;
	private boolean mAutoResize = true;
	private boolean mHasBorder;

	TheListView()
	{
		setAcceptFocus(true);
	}

	final void autoResize(boolean auto)
	{
		mAutoResize = auto;
		resize();
	}

	private final void resize()
	{
		if (mAutoResize) {
			// One font line per item: for example, 3 items at a 12-pixel line give a height of 36.
			// With auto-resize off, the height is left as it is.
			setHeight(mTitles.size() * getFont().getHeight());
		}
	}

	final void setHasBorder(boolean border)
	{
		mHasBorder = border;
	}

	final void removeAllItems()
	{
		mTitles.removeAllElements();
		mEvents.removeAllElements();
		resize();
	}

	final void addItem(String title, Listener l, int type, int data, Object argument)
	{
		mTitles.addElement(title);
		// The event is built once here with what 0. Activation sends a copy, so this stored one
		// can be reused each time.
		mEvents.addElement(new Event(l, type, 0, data, argument));
		resize();
	}

	final int itemCount()
	{
		return mTitles.size();
	}

	final void setValue(int value)
	{
		mValue = value;
	}

	final int getValue()
	{
		return mValue;
	}

	private final void activate()
	{
		if (mValue >= 0 && mValue < mEvents.size()) {
			// A fresh copy is sent, leaving the stored event intact for the next activation. An
			// out-of-range selection does nothing.
			new Event((Event)mEvents.elementAt(mValue)).sendToTarget();
		}
	}

	public final boolean eventWidgetUp(int widget, Event event)
	{
		switch (widget) {
			// -6 and -8 step the selection up and down, clamped at the first and last item; -2
			// activates the selected item.
			case -6:
				if (mValue > 0) {
					mValue--;
				}
				return true;
			case -8:
				if (mValue < mTitles.size() - 1) {
					mValue++;
				}
				return true;
			case -2:
				activate();
				return true;
		}
		return super.eventWidgetUp(widget, event);
	}

	public final boolean eventKeyUp(char c, Event event)
	{
		if (StringUtils.isActivateChar(c)) {
			activate();
			return true;
		}
		return super.eventKeyUp(c, event);
	}

	public final void paint(Pen pen)
	{
		Font f = getFont();
		for (int i = 0; i < mTitles.size(); i++) {
			// The selected row gets the prefix "> " and the others get two spaces so the titles
			// line up. Each row's baseline is the ascent plus the row index times the line height.
			pen.drawText(0, f.getAscent() + i * f.getHeight(), (i == mValue ? "> " : "  ") + mTitles.elementAt(i));
		}
	}

	public final String dumpValue()
	{
		return Integer.toString(mValue);
	}

	public final void hostSet(String text)
	{
		// The host's text must parse as a number. No range check is made here; activate ignores
		// values outside the list.
		mValue = Integer.parseInt(text.trim());
	}

	public final void hostClick()
	{
		activate();
	}
}
