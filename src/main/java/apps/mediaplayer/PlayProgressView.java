/*
 * Draws a now-playing strip: a progress bar built from a left cap, repeated one-pixel slices and a
 * right cap, a scrolling title held in a child TextMarquee, and a right-aligned elapsed-time
 * string. update() reads the current PlayState, derives a 0–100 progress value, picks the paused
 * or normal font and fills the title and time labels. When nothing is playing, updateHint() shows
 * a status message in the marquee instead. While the view is shown it listens for library state
 * changes, which re-run updateHint(); onHide() stops marquee scrolling and removes that listener.
 */
package apps.mediaplayer;

import danger.app.Event;
import danger.ui.Container;
import danger.ui.Font;

//
//
// ---- PlayProgressView ----
//
//

public class PlayProgressView extends Container
							implements Resources
{
	static final int kColor_ProgressBar				= 0x009900;
	static final int kColor_ProgressBar_Paused		= 0x5868B0;
	static final int kColor_ProgressBar_Focused		= 0x5868B0;
	/**
	 * The bitmaps load during class initialization, so the MediaPlayer instance and its resources
	 * must already exist when this class is first used.
	 */
	static final danger.ui.Bitmap kBitmap_PB_Left =
										 MediaPlayer.instance().getResources().getBitmap(kBitmap_ProgressBar_Left);
	static final danger.ui.Bitmap kBitmap_PB_Slice =
										 MediaPlayer.instance().getResources().getBitmap(kBitmap_ProgressBar_Slice);
	static final danger.ui.Bitmap kBitmap_PB_Right =
										 MediaPlayer.instance().getResources().getBitmap(kBitmap_ProgressBar_Right);
	static final danger.ui.Bitmap kBitmap_PB_Paused_Left =
										 MediaPlayer.instance().getResources().getBitmap(kBitmap_ProgressBar_Paused_Left);
	static final danger.ui.Bitmap kBitmap_PB_Paused_Slice =
										 MediaPlayer.instance().getResources().getBitmap(kBitmap_ProgressBar_Paused_Slice);
	static final danger.ui.Bitmap kBitmap_PB_Paused_Right =
										 MediaPlayer.instance().getResources().getBitmap(kBitmap_ProgressBar_Paused_Right);
	/**
	 * Static but assigned in every constructor from a resource value, so all instances share the
	 * height read by the most recent construction.
	 */
	static int kHeight_ProgressBar;
	static final int kArcWidth_ProgressBar	= 7;
	static final int kArcHeight_ProgressBar	= 7;
	
	static final int kTimeTitlePad			= 10;
	static final int kTimeOffsetX			= 7;
	static final int kTitleOffsetX			= 7;
	
	
	// --- Fields
	private int mProgress;
	private String mTitleLabel;
	private String mTimeLabel;
	private danger.ui.Font mTitleFont;
	private danger.ui.Font mTitlePausedFont;
	private danger.ui.Font mTimeFont;
	private boolean mPaused;
	private TextMarquee mProgressMarquee;
	private int mTitleFontBaseline;
	private int mTimeFontBaseline;
	
	
	
	//
	// --- paint() event handler
	//
	public void paint(danger.ui.Pen pen)
	{
		// paint the base view (bg)
		super.paint(pen);
		
		// paint the progress bar (if there is one!)
		if (mProgress > 0)
		{
			danger.ui.Bitmap left, slice, right;
			
			// Paused state selects the alternate bitmap set; mPaused comes from the last update().
			if (mPaused)
			{
				left = kBitmap_PB_Paused_Left;
				slice = kBitmap_PB_Paused_Slice;
				right = kBitmap_PB_Paused_Right;
			}
			else
			{
				left = kBitmap_PB_Left;
				slice = kBitmap_PB_Slice;
				right = kBitmap_PB_Right;
			}
			
			int leftw = left.getWidth();
			int rightw = right.getWidth();
			// The usable run of slices excludes both caps and a 5-pixel margin; e.g. width 160
			// with 3-pixel caps gives 160-5-3-3 = 149, and 50% progress gives middle = 50*149/100
			// = 74.
			int activeAreaWidth = getWidth() - 5 - leftw - rightw;
			int middle = mProgress * activeAreaWidth / 100;

			// draw endcaps
			pen.drawBitmap(0, 1, left);
			// The right cap sits just past the last slice (x = 3+74 = 77 in the example), so the
			// bar grows by moving the cap rightward.
			pen.drawBitmap(leftw + middle, 1, right);
			// fill in the middle
			for (int i=0; i<middle; i++)
			{
				// One slice bitmap per pixel column, drawn at leftw..leftw+middle-1.
				pen.drawBitmap(leftw + i, 1, slice);
			}
		}
		
		// right-align the time label
		int timeLabelLeft;
		if (mTimeLabel != null)
		{
			// The text's left edge is chosen so its right edge ends kTimeOffsetX pixels from the
			// view's right edge.
			timeLabelLeft = getWidth() - kTimeOffsetX - mTimeFont.getWidth(mTimeLabel);
		}
		else
		{
			timeLabelLeft = getWidth();
		}
		
		if (mTitleLabel != null)
		{
			// The marquee child is painted only when there is a title, and before the time text,
			// so the time is drawn over it.
			paintChildren(pen);
		}

		// draw the time string
		if (mTimeLabel != null)
		{
			pen.setColor(kColor_ProgressBar);
			pen.setFont(mTimeFont); 
			pen.drawText(timeLabelLeft, mTimeFontBaseline, mTimeLabel);
		}
	}
	
	
	public void onShow()
	{
		LibraryIndex.instance().registerForLibraryStateChange(this, MediaPlayerEvents.kEvent_LibraryStateChange);
	}
			
	public void onHide()
	{
		stopScrolling();
		LibraryIndex.instance().unregisterForLibraryStateChange(this);
	}
	
	public boolean receiveEvent(Event e)
	{
		if (e.type == MediaPlayerEvents.kEvent_LibraryStateChange)
		{
			// A library change can alter which hint applies (indexing finished, card removed,
			// songs found), so the hint is recomputed from the current play state.
			updateHint(MediaPlayer.instance().getPlayState());
			return true;
		}
		
		return super.receiveEvent(e);
	}
	
	
	/**
	 * Returns true only when the label actually changed. Checks run in priority order: indexing in
	 * progress, then no storage path, then an empty library, then no current track; if none
	 * applies the hint stays null and nothing changes.
	 */
	private final boolean updateHint(PlayState ps)
	{
		// no hint while playing
		if (ps.mState == MediaPlayer.kState_Playing)
			return false;
			
		String hint = null;
		MediaPlayer app = MediaPlayer.instance();
		LibraryIndex idx = LibraryIndex.instance();
		if (idx != null && idx.isLibraryUpdating())
		{
			hint = app.getString(kStr_MP_IndexingCard);
		}
		else if (!LibraryWorker.instance().hasPath())
		{
			hint = app.getString(kStr_MP_SDNotAvailable);
		}
		else if (ActiveLibraryState.instance().librarySize() == 0)
		{
			hint = app.getString(kStr_MP_NoSongsOnCard);
		}
		else if (ps.mMusicFile == null)
		{
			hint = app.getString(kStr_MP_PlayHint);
		}
		
		// Skipping an unchanged hint avoids resetting the marquee text on every library event.
		if (hint != null && !hint.equals(mTitleLabel))
		{
			mTitleLabel = hint;
			mTimeLabel = null;
			
			// With the time label cleared, the hint can use the full view width rather than the
			// narrower calcTitleWidth().
			mProgressMarquee.setWidth(getWidth());
			mProgressMarquee.setText(hint);
			
			invalidate();
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	void update()
	{
		PlayState ps = MediaPlayer.instance().getPlayState();
		
		mPaused = (ps.mState == MediaPlayer.kState_Paused);
		if (mPaused)
			mProgressMarquee.setFont(mTitlePausedFont);
		else
			mProgressMarquee.setFont(mTitleFont);
		
		if (ps.mState == MediaPlayer.kState_Stopped || ps.mMusicFile == null)
		{
			mProgress = 0;
			updateHint(ps);
			// updateHint() leaves the time label alone when the hint is unchanged or null, so it
			// is cleared here unconditionally.
			mTimeLabel = null;
		}
		else
		{
			// A zero length would divide by zero; 1 keeps a sliver visible because paint() only
			// draws when progress is above 0.
			if (ps.mLengthMSec == 0)
				mProgress = 1;
			else
				mProgress = (int)(ps.mCurrentPosMSec * 1000L / ps.mLengthMSec / 10L);
			// Early in playback the integer division truncates to 0, which would hide the bar
			// while a track is playing.
			if (mProgress == 0 && ps.mState == MediaPlayer.kState_Playing)
				mProgress = 1;
				
			String title = ps.mMusicFile.trackInfoForProgressBar();
			if (!title.equals(mTitleLabel))
			{
				mProgressMarquee.setText(title);
				mTitleLabel = title;
				// The title width leaves room for the time text on the right.
				mProgressMarquee.setWidth(calcTitleWidth());
			}
			
			mTimeLabel = MediaPlayer.makeTimeString(ps.mCurrentPosMSec);
		}
		
		invalidate();
	}
	
	
	final int calcTitleWidth()
	{
		final danger.ui.Font timeFont = mTimeFont;
		// "88:88" serves as a wide sample time string, so the title never runs into the time
		// label; the result is clamped to 0 for very narrow views.
		int width = getWidth() - kTitleOffsetX - timeFont.getWidth("88:88") - kTimeTitlePad;
		return Math.max(0, width);
	}
	
	
	void startScrolling()
	{
		mProgressMarquee.forceScrolling();
	}
	
	void stopScrolling()
	{
		mProgressMarquee.stopScrolling();
	}
	
	
	
	//
	// --- Initializers
	//
	
	private final void initFields()
	{
		mPaused = true;
		// playing status not known by default
	}
	
	
	public PlayProgressView()
	{
		// reset fields
		initFields();
		
		kHeight_ProgressBar = MediaPlayer.instance().getResources().getInt(14);
		setHeight(kHeight_ProgressBar);
		setAcceptFocus(false);
		setTransparent(true);
		mTitleFont = Font.findFont("BortBold12").findVariant(null, -1, 8);
		mTitlePausedFont = Font.findFont("Bort12").findVariant(null, -1, 8);
		mTimeFont = Font.findBoldOutlineSystemFont();
		// Places the baseline so the font's ascent/descent span sits centered in the bar height;
		// the time baseline below is one pixel lower.
		mTitleFontBaseline = ((kHeight_ProgressBar - mTitleFont.getDescent() + mTitleFont.getAscent()) >> 1);
		mTimeFontBaseline = ((kHeight_ProgressBar - mTimeFont.getDescent() + mTimeFont.getAscent()) >> 1) + 1;
		
		mProgressMarquee = new TextMarquee();
		addChild(mProgressMarquee);
		mProgressMarquee.setHeight(kHeight_ProgressBar);
		// A provisional width; update() and updateHint() resize the marquee once content arrives.
		mProgressMarquee.setWidth(147);
		mProgressMarquee.setLeft(kTitleOffsetX);
		mProgressMarquee.setTop(0);
		mProgressMarquee.setFont(mTitleFont);
		mProgressMarquee.setColor(0);
		mProgressMarquee.setBaseline(mTitleFontBaseline);
		mProgressMarquee.show();
	}
	
	
}
