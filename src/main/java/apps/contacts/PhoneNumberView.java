/*
 * Draws one phone-number row of a contact card: on a single line, a label right-aligned before the
 * number, plus an optional ring-tone name; for a favorite, a 36-pixel row with the favorite's
 * icon, optional nickname, label, number and ring tone. Set() and SetEditedFavorite() precompute
 * the truncated draw strings and the label width, and paint() only reads those fields. The record
 * comes in through the constructor, and Set() runs from onAddedToParent(), since it reads
 * getWidth(). willFocusWithin() accepts focus only when the requested rectangle overlaps the row
 * enough.
 */
package apps.contacts;

import danger.audio.ToneGallery;
import danger.contacts.Favorite;
import danger.contacts.FavoritesManager;
import danger.internal.PhoneUtils;
import danger.system.Bitmaps;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;
import danger.util.StringUtils;

class PhoneNumberView extends View
{
	/**
	 * In the one-line layout, the number starts at this x and the label ends 6 pixels before it;
	 * it is also subtracted from the view width to get the space left for the number.
	 */
	static final int kLabelMargin = 56;
	/**
	 * Width kept for the ring-tone name; when one is shown, the number loses this plus a 4-pixel
	 * gap.
	 */
	static final int kRingToneMargin = 80;

	ContactPhoneRecord mRecord;
	String mLabelDrawString;
	String mNumberDrawString;
	String mRingToneDrawString;
	int mLabelWidth;
	int mBaseLine;
	Font mLabelFont = Font.findSystemFont();
	Font mNumberFont = Font.findBoldSystemFont();
	Font mRingToneFont = Font.findSystemFont();
	boolean mIsFavorite;

	/**
	 * The original is looked up by number in the constructor; once an edited favorite is set,
	 * getCurrentFavorite() prefers it.
	 */
	Favorite	mOriginalFavorite;
	Favorite	mEditedFavorite;

	public void onAddedToParent()
	{
		Set(mRecord);

		if (mIsFavorite) {
			// A favorite row has a fixed height; any other row is one line of the number font plus
			// 1 pixel.
			setSize(getWidth(), 36);
		} else {
			int height = mNumberFont.getAscent() +
			             mNumberFont.getDescent() + 1;

			setSize(getWidth(), height);
		}

		show();
	}

	public boolean isFavorite()
	{
		return mIsFavorite;
	}

	public Favorite getCurrentFavorite()
	{
		// prefer the edited favorite over the original one
		Favorite fav = mEditedFavorite != null ? mEditedFavorite : mOriginalFavorite;
		// Rows that are not favorites return null, even when an edited favorite has been set.
		return mIsFavorite == true ? fav : null;
	}

	/**
	 *  Lets this view know that the favorite of its phone number has changed
	 *  and should be displayed differently next time the view is drawn.
	 */
	void SetEditedFavorite(Favorite inEditedFavorite)
	{
		// Read before mEditedFavorite is replaced, so the number check below compares against what
		// is currently shown.
		Favorite shownFavorite = getCurrentFavorite();
		mEditedFavorite = inEditedFavorite;
		try {
			mLabelDrawString = StringUtils.truncate(CardWindow.canonicalDisplayLabel(inEditedFavorite.getLabel()),
								50, mLabelFont, 2);
			mLabelWidth = mLabelFont.getWidth(mLabelDrawString);
			int numberWidth = getWidth() - kLabelMargin;

			int ringToneID = inEditedFavorite.getRingToneID();
			if (ringToneID != 0)  {
				mRingToneDrawString = StringUtils.truncate(ToneGallery.getNameFromID(ringToneID),
														   kRingToneMargin,
														   mRingToneFont, 2);
				// Example: width 240 gives 240 - 56 = 184, and a ring tone leaves 184 - 84 = 100
				// pixels for the number.
				numberWidth -= kRingToneMargin + 4;
			} else {
				mRingToneDrawString = null;
			}

			// truncate number if it has changed from the one shown
			String invalidatedNumber = inEditedFavorite.getNumber();
			// The number is re-truncated only when it differs; otherwise the earlier draw string
			// stays.
			if (!PhoneUtils.comparePhoneNumbers(shownFavorite.getNumber(), invalidatedNumber)) {
				mNumberDrawString = StringUtils.truncate(invalidatedNumber, numberWidth,
														mNumberFont, 4);
			}
		} catch (NullPointerException e) {
			System.err.println("ERROR in PhoneNumberView.Set() ...");
			e.printStackTrace(System.err);
		}

		this.invalidate();
	}

	void Set(ContactPhoneRecord inRec)
	{
		try {
			mLabelDrawString = StringUtils.truncate(CardWindow.canonicalDisplayLabel(inRec.GetLabel()),
								50, mLabelFont, 2);
			mLabelWidth = mLabelFont.getWidth(mLabelDrawString);
			int numberWidth = getWidth() - kLabelMargin;

			int ringToneID = 0;
			// A missing ring-tone record counts as ID 0, so no ring-tone text is drawn.
			if (inRec.mPhoneRingTone != null) {
				ringToneID = inRec.mPhoneRingTone.getID();
			}
			if (ringToneID != 0)  {
				mRingToneDrawString = StringUtils.truncate(ToneGallery.getNameFromID(ringToneID),
														   kRingToneMargin,
														   mRingToneFont, 2);
				numberWidth -= kRingToneMargin + 4;
			} else {
				mRingToneDrawString = null;
			}

			mNumberDrawString = StringUtils.truncate(inRec.mPhoneNumber, numberWidth,
													 mNumberFont, 4);
		} catch (NullPointerException e) {
			System.err.println("ERROR in PhoneNumberView.Set() ...");
			e.printStackTrace(System.err);
		}
	}

    public void paint(Pen p)
    {
        if (this.isFocused()) {
            p.setColor(mStyle.getBackgroundColor(true, true));
            p.fillRoundRect(0, 0, getWidth(), getHeight(), 3, 3);
        }

		try {
			if (mIsFavorite) {
				p.setColor(mStyle.getLabelColor(true, this.isFocused()));
				// draw a Bitmap for this favorite
				Favorite fav = getCurrentFavorite();

				Bitmap ico;

				if( fav != null)	// use the imageref to get the icon
				{
					ico = fav.getIcon( 1, false);
				} else {
					ico = null;
				}

				if (ico != null) p.drawBitmap(20,2,ico);

				int lineOffset = kLabelMargin + 8;

				// The first line sits at ascent + 1, and each following line is ascent + 2 lower.
				int currentBaseline = mBaseLine + 1;

				String nickname = (fav != null ? fav.getNickname() : null);
				if (nickname != null)
				{
					p.setFont(mNumberFont);
					p.drawText( lineOffset, currentBaseline, "\"" + nickname + '"');
					currentBaseline += mBaseLine + 2;
				}
				p.setFont(mLabelFont);
				p.drawText(lineOffset,currentBaseline,mLabelDrawString);

				p.setFont(mNumberFont);
				int startNumberOffset = lineOffset;
				// The number follows the label with a 6-pixel gap, or starts at lineOffset when
				// the label has zero width.
				if (mLabelWidth > 0) {
					startNumberOffset += 6 + mLabelWidth;
				}
				p.drawText(startNumberOffset,currentBaseline,mNumberDrawString);

				currentBaseline += mBaseLine + 2;
				if (mRingToneDrawString != null) {
					Bitmap bitmap = Bitmaps.get(-3060);
					p.drawBitmap(lineOffset, currentBaseline - bitmap.getHeight() + 3, bitmap);
					p.setFont(mRingToneFont);
					p.drawText(lineOffset + bitmap.getWidth() + 4, currentBaseline, mRingToneDrawString);
				}
			} else {
				p.setColor(mStyle.getLabelColor(true, this.isFocused()));
				p.setFont(mLabelFont);
				// Starting at kLabelMargin - mLabelWidth - 6 makes the label end 6 pixels left of
				// the number.
				p.drawText(kLabelMargin - mLabelWidth - 6,mBaseLine,mLabelDrawString);
				p.setFont(mNumberFont);
				p.drawText(kLabelMargin,mBaseLine,mNumberDrawString);
				if (mRingToneDrawString != null) {
					p.setFont(mRingToneFont);
					p.drawText(getWidth() - kRingToneMargin, mBaseLine, mRingToneDrawString);
				}
			}
        } catch (NullPointerException e) {
			// do nothing
		}
    }

	Rect mWindowRect;
	Rect mWillFocusRect;

	public boolean willFocusWithin(final Rect inPreferredWillFocusRect)
	{
		if (mWindowRect == null)
			mWindowRect = new Rect();
		Rect myWindowBounds = getWindow().getBounds(mWindowRect);
		// Converts the caller's rectangle in place to window coordinates and clips it to the
		// window bounds; the cached Rects are reused on every call.
		getParent().localToWindow(inPreferredWillFocusRect);
		inPreferredWillFocusRect.clip(inPreferredWillFocusRect,myWindowBounds);

		if (mWillFocusRect == null)
			mWillFocusRect = new Rect();
		Rect myWillFocusRect = getBounds(mWillFocusRect);
		localToWindow(myWillFocusRect);

		// require at least 12 pixels of vertical overlap with this view
		boolean result = true;
		// Example: with the view spanning 100 to 130 in window coordinates, a rectangle whose top
		// is 120 lies past 118, so focus is refused.
		if (inPreferredWillFocusRect.top > myWillFocusRect.bottom - 12) 
			result = false;
		if (inPreferredWillFocusRect.bottom < myWillFocusRect.top + 12)
			result = false;
		return result;
	}

	PhoneNumberView(ContactPhoneRecord inRec, boolean inIsFavorite)
	{
		mBaseLine = mNumberFont.getAscent();
		mRecord = inRec;
		mIsFavorite = inIsFavorite;
		mOriginalFavorite = inIsFavorite
					? FavoritesManager.getInstance().getFavoriteForPhone(inRec.mPhoneNumber)
					: null;
		mEditedFavorite = null;
		setAcceptFocus(true);
	}
}
