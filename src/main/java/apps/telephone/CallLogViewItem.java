/*
 * Builds the display fields of one call log row from a CallInfo: icon, name line, duration, date
 * text, and the number with its label, each cut to fit a width taken from the shared sTextWidth.
 * The constructor computes them all once through updateFromInfo. If the call has no contact info
 * yet, the item listens for the CallInfo's changed event, recomputes and pushes update() to its
 * delegates. It stops listening once contact info is present or unregisterForAllEvents is called.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.contacts.Favorite;
import danger.internal.Date;
import danger.system.Bitmaps;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.util.ActiveObject;
import danger.util.StringUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

final class CallLogViewItem extends Listener implements ActiveObject, Resources {

	final CallInfo mInfo;

	String mDuration;
	int mDurationWidth;

	String mTopLine;

	String mDateString;
	int mDateWidth;

	String mBottomLine;
	String mBottomLineLabel;
	int mBottomLineLabelY;

	boolean mIsFavorite;
	Bitmap mCallLogBitmap;

	/**
	 * Static, so every row shares one text width; all the available widths below are subtracted
	 * from it.
	 */
	static int sTextWidth;

	private final static int kBottomFieldPad = 7;
	final static int kBitmapPad = 3;

	private static final int kTopLinePad = 50;
	
	private static final int kEventCallInfoChanged = 0x0001;

	private ActiveObject.Delegate mDelegate;

	private final void updateFromInfo() {
		Font boldSystemFont14 = Font.findBoldSystemFont();
		Font systemFont12 = Font.findSystemFont();
		Font boldSystemFont12 = Font.findBoldSystemFont();

		// item picture
		if (mInfo.isIncoming() && mInfo.inCallState(BaseCall.kCallStateMissed))
			mCallLogBitmap = Bitmaps.get(-1305);
		else if (mInfo.isIncoming())
			mCallLogBitmap = Bitmaps.get(-1303);
		else
			mCallLogBitmap = Bitmaps.get(-1304);

		// top line
		int avail;
		// Missed calls show no duration, so the name gets the whole width. Otherwise, with
		// sTextWidth 200 and a duration 30 wide, the name gets 200 - 50 - 30 = 120.
		if (mInfo.inCallState(BaseCall.kCallStateMissed)) {
			mDuration = "";
			mDurationWidth = 0;
			avail = sTextWidth;
		} else {
			mDuration = mInfo.getDurationAsString();
			mDurationWidth = systemFont12.getWidth(mDuration);
			avail = sTextWidth - kTopLinePad - systemFont12.getWidth(mDuration);
		}
		mTopLine = formatEntryName(avail, boldSystemFont14);

		// date string
		mDateString = formatDateString(mInfo.mCallStart);
		mDateWidth = systemFont12.getWidth(mDateString);

		// second line
		if (mInfo.mEntryName == null) {
			mBottomLine = "";
			mBottomLineLabel = "";
			mBottomLineLabelY = 0;
			return;
		}

		mBottomLine = mInfo.getFormattedNumber();

		mBottomLineLabel = mInfo.mEntryLabel;
		if (Telephone.isUnlabeled(mBottomLineLabel))
			mBottomLineLabel = "";

		// if number and label don't fit beside the date, drop the label and truncate the number
		if (systemFont12.getWidth(mBottomLine) + kBottomFieldPad +
			boldSystemFont12.getWidth(mBottomLineLabel) >= sTextWidth - mDateWidth) {
			avail = sTextWidth - mDateWidth - kBottomFieldPad;
			mBottomLine = StringUtils.truncate(mBottomLine, 
				avail, 
				systemFont12, 2);
			mBottomLineLabel = "";
			mBottomLineLabelY = 0;
		} else {
			// The label starts this far in, just past the number and its padding.
			mBottomLineLabelY = systemFont12.getWidth(mBottomLine) + kBottomFieldPad;
		}
	}

	private static final String formatDateString(Date start) {
		Date today = new Date();
		String shortTime = " " + DateFormat.getShortTime(start);
		// A call on the same day gets resource string 174 before its time, one day apart gets 175,
		// and anything older gets the short four-digit date.
		if (start.getDaysBetween(today) == 0) {
			return Telephone.sMe.getString(174) + shortTime;
		} else if (start.getDaysBetween(today) == 1) {
			return Telephone.sMe.getString(175) + shortTime;
		}

		return DateFormat.getShort4DigDate(start) + shortTime;
	}

	private final String formatEntryName(int width, Font f) {
		String toRet;
		if (mInfo.isFavorite()) {
			Favorite fv = mInfo.getFavorite();
			String label = fv.getLabel();
			if (StringUtils.isEmpty(label))
				toRet = (fv.getDisplayName());
			else
				toRet = StringFormat.fromRsrc(228,
					fv.getDisplayName(), label);
		} else {
			toRet = mInfo.getNameOrNumber();
		}
		toRet = StringUtils.truncate(toRet, 
			width,
			f, 2);
		return toRet;
	}

	public final boolean receiveEvent(Event e) {
		switch (e.type) {
		case kEventCallInfoChanged:
			updateFromInfo();
			update();
			// Once contact info has arrived no further change is expected, so the item stops
			// listening.
			if (mInfo.mHasContactInfo)
				mInfo.unregisterForChangedEvent(this);
			break;
		}
		return super.receiveEvent(e);
	}

	/**
	 * The first delegate is stored directly. A second one turns the field into a WeakDelegateList,
	 * with the new delegate added first, followed by the earlier ones.
	 */
	public final synchronized void addDelegate(ActiveObject.Delegate d) {
		if (d == null) {
			throw new NullPointerException("delegate == null");
		} else if (mDelegate == null) {
			mDelegate = d;
			return;
		}

		ActiveObject.WeakDelegateList delegateList =
			new ActiveObject.WeakDelegateList();

		delegateList.add(d);

		if (mDelegate instanceof ActiveObject.WeakDelegateList) {
			ActiveObject.WeakDelegateList list =
				(ActiveObject.WeakDelegateList) mDelegate;
			int N = list.size();

			for (int i = 0; i < N; i++) {
				delegateList.add(list.get(i));
			}
		} else {
			delegateList.add(mDelegate);
		}

		mDelegate = delegateList;
	}

	/**
	 * Removing from a list keeps the list in place even if it becomes empty. A single delegate
	 * that does not match throws.
	 */
	public final synchronized void removeDelegate(ActiveObject.Delegate d) {
		if (mDelegate == null) {
			throw new IllegalArgumentException("not a delegate: " + d);
		} else if (mDelegate instanceof ActiveObject.WeakDelegateList) {
			ActiveObject.WeakDelegateList list =
				(ActiveObject.WeakDelegateList) mDelegate;
	
			list.remove(d);
		} else if (d == mDelegate) {
			mDelegate = null;
		} else {
			throw new IllegalArgumentException("not a delegate: " + d);
		}

	}

	public final void update() {
		ActiveObject.Delegate d = mDelegate;
		if (d != null) {
			d.onUpdate(this);
		}
	}

	public final boolean isFavorite() {
		return mInfo.isFavorite();
	}

	public final void unregisterForAllEvents() {
		mInfo.unregisterForChangedEvent(this);
	}

	CallLogViewItem(CallInfo info) {
		this.mInfo = info;

		if (!mInfo.mHasContactInfo) {
			info.registerForChangedEvent(this, kEventCallInfoChanged);
		}

		updateFromInfo();
	}
}
