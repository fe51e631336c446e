/*
 * A plain holder for slideshow settings: slide duration, a loop flag, a ring tone and a Vector of
 * photo records. The getter returns the stored Vector and setPhotoRecords stores the caller's
 * Vector, so both sides share one list.
 */
package apps.camera;

import danger.app.PhotoRecord;
import danger.audio.RingToneObject;

import java.util.Vector;

final class SlideShowContainer
{
	private int				mSlideDuration;
	private boolean			mLoopSlideShow;
	private Vector			mPhotoRecords;
	private RingToneObject	mRingTone;

	final int getSlideDuration()
	{
		return mSlideDuration;
	}

	final void setSlideDuration(int millis)
	{
		mSlideDuration = millis;
	}
	
	final boolean getLoopSlideShow()
	{
		return mLoopSlideShow;
	}
	
	final void setLoopSlideShow(boolean loopSlideShow)
	{
		mLoopSlideShow = loopSlideShow;
	}
	
	final RingToneObject getRingTone()
	{
		return mRingTone;
	}
	
	final void setRingTone(RingToneObject ringTone)
	{
		mRingTone = ringTone;
	}
	
	final Vector getPhotoRecords()
	{
		return mPhotoRecords;
	}
	
	final void setPhotoRecords(Vector photoRecords)
	{
		mPhotoRecords = photoRecords;
	}
	
	final void addPhotoRecord(PhotoRecord record)
	{
		// The list is created again if setPhotoRecords(null) cleared it. removePhotoRecord on a
		// null list does nothing.
		if (mPhotoRecords == null) {
			mPhotoRecords = new Vector();
		}
		mPhotoRecords.addElement(record);
	}
	
	final void removePhotoRecord(PhotoRecord record)
	{
		if (mPhotoRecords != null) {
			mPhotoRecords.removeElement(record);
		}
	}

	SlideShowContainer()
	{
		// The default duration is 2, with no looping, an empty list and no ring tone.
		mSlideDuration = 2;
		mLoopSlideShow = false;
		mPhotoRecords = new Vector();
		mRingTone = null;
	}

}
