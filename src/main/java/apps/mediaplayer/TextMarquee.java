package apps.mediaplayer;

import danger.app.Event;
import danger.app.Timer;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;
import danger.util.StringUtils;

/**
 * TextMarquee  -- View for creating scrolling single-line text
 */
public class TextMarquee extends View
{
    /**
     * Appended only to text that scrolls; it counts in mText.length() and so in the wrap cycle.
     */
    static final String kSpacer = "   ";
    static final int kTimer_PauseInterval = 1000;
    static final int kTimer_RefreshInterval = 250;
    /**
     * These values travel as the Timer's event data and are matched in receiveEvent.
     */
    static final int kTimer_Pause = 1;
    static final int kTimer_Scroll = 2;
    
    /*** Instance Variables ***************************************************/
    private String mText;

    /**
     * The string paint draws: mText as seen from mIndex, cut or wrapped to the view width.
     */
    private String mDisplayText;

    private Timer mTimer;
    
    private Timer mPauseTimer;

    /**
     * Set to -1 before advanceScroll so the next step lands on 0.
     */
    private int mIndex; // 0-based index into text
    
    private Font mFont;
    private int mColor;
    
    private boolean mShouldScroll; // true when the text is wider than the view
    /**
     * Lets one scroll start without focus; cleared when scrolling actually starts.
     */
    private boolean mForceScroll;
    /**
     * 0 means paint computes it from the font and bounds on first use.
     */
    private int mBaseline;

    public void setFont(Font font)
    {
        mFont = font;
    }

    void setColor(int color)
    {
        mColor = color;
    }
    
    void setText(String text)
    {
		if (text == null)
			text = "";

        // The same text returns early so the scroll position and timers are not reset.
        if (mText != null && mText.equals(mShouldScroll ? text + kSpacer : text))
        {
            return;
        }            

        mText = text;
        mIndex = 0;

        // only scroll when the text does not fit in the view
        if (StringUtils.isEmpty(mText) || mFont.getWidth(mText) <= getWidth())
        {
            mShouldScroll = false;        		
        }
        else
        {
            // add a spacer so the end and the start of the text are separated while wrapping
            mText += kSpacer;
            mShouldScroll = true;
        }

        considerScrolling();        
    }
    
    void setBaseline(int baseline)
    {
        mBaseline = baseline;
    }

    /*** View Overrides *******************************************************/
    public void onHide()
    {
        stopScrolling();
    }

	public void onShow()
	{
        considerScrolling();
	}

    public void paint(Pen pen)
    {
        final String text = mDisplayText;
        if (StringUtils.isEmpty(text))
        {
            return;
        }

        final Rect bounds = getBounds();

        if (mBaseline == 0)
        {
            // Centres the text vertically: bounds 0..20, descent 4, ascent 12 gives (20-4)>>1 = 8,
            // then 8+6-1 = 13.
            mBaseline = (bounds.top + bounds.bottom) - mFont.getDescent();
            mBaseline >>= 1;
            mBaseline += (mFont.getAscent() >> 1) - 1;                    
        }
        final int baseline = mBaseline;

        pen.setFont(mFont);
        pen.setColor(mColor);
        pen.drawText(bounds.left, baseline, text);
    }

    /*** Event Processing *****************************************************/
    
    /**
     * receiveEvent - handle timer events in a single thread
     */
    public boolean receiveEvent(Event theEvent)
    {            
        // Only this event type is treated as a timer tick; data carries kTimer_Pause or
        // kTimer_Scroll.
        if (theEvent.type != -26)
        {
            // pass events down if not a timer
            return super.receiveEvent(theEvent);
        }
                
        switch (theEvent.data)
        {
            case kTimer_Pause:
                // The text may no longer need scrolling by the time the pause ends.
                if (mShouldScroll)
                {
                    startScrolling();
                }            
                break;

            case kTimer_Scroll:                    
                advanceScroll();
                break;

			default:
				break;
        }
        // Timer events are consumed even when the data matches neither constant.
        return true;
    }

    /**
     * advanceScroll - perform the actual scrolling
     */
    private final void advanceScroll()
    {
        // Wraps past the end of the spacer back to the first character.
        if (++mIndex >= mText.length())
        {
            mIndex = 0;
        }

        /*
         * If the text from mIndex on is narrower than the view, the remaining
         * width is filled with text wrapped around from the start; otherwise
         * the text from mIndex on is cut to the view's width.
		 */
        final String testString = mText.substring(mIndex);
        int width = mFont.getWidth(testString);
        final int viewWidth = getWidth();
        int padIndex;

        if (width < viewWidth)
        {
            int gapWidth = viewWidth;

            gapWidth -= width;
            // Stops at the first prefix of mText wider than the gap, or at mText.length() if none
            // is.
            for (padIndex = 0; padIndex < mText.length(); ++padIndex)
            {

                if (mFont.getWidth(mText.substring(0, padIndex)) > gapWidth)
                break;
            }

            final String paddedText = mText.substring(mIndex) + mText.substring(0, padIndex);
            mDisplayText = paddedText;            
        }
        else
        {
            // Grows the slice from mIndex until it becomes wider than the view.
            for (padIndex = mIndex; padIndex < mText.length(); ++padIndex)
            {
                width = mFont.getWidth(mText.substring(mIndex, padIndex));

                if (width > viewWidth)
                    break;
            }
            mDisplayText = mText.substring(mIndex, padIndex - 1);

        }

        invalidate();
    }


    
    /**
     * loseFocus - lose focus of view
     */
    public void loseFocus()
    {
        super.loseFocus();

        stopScrolling();
    }

    /**
     * takeFocus - grab focus of view
     */
    public void takeFocus(boolean inFromAbove)
    {
        super.takeFocus(inFromAbove);
        considerScrolling();
    }
    
    void forceScrolling()
    {
    	mForceScroll = true;
    	considerScrolling();
    }
    
    /*** Scrolling ***************************************************************/
    
    /**
     * pauseBeforeScrolling - do a timed interval before scrolling
     */
    private final void pauseBeforeScrolling()
    {
        // stop mTimer if scrolling
        if (mTimer != null)
        {
        	mTimer.stop();
        }

        // One-shot timer; when it fires, receiveEvent starts the repeating scroll timer.
        mPauseTimer = new Timer(kTimer_PauseInterval, false, this, kTimer_Pause, null);
        mPauseTimer.start();
    }

    private final void startScrolling()
    {
        if (!isVisible())
        {
            return;
        }
        
        // Scrolling needs focus unless forceScrolling asked for it.
        if (!mForceScroll && !isFocused())
        {
        	return;
        }
        
    	mForceScroll = false;
        if (mTimer == null)
        {
            // Created once and then restarted; stopScrolling only stops it.
            mTimer = new Timer(kTimer_RefreshInterval, true, this, kTimer_Scroll, null);
        }
        mTimer.start();
    }
    
    void stopScrolling()
    {

        if (mTimer != null)
        {
            mTimer.stop();
        }

        if (mPauseTimer != null)
        {
            mPauseTimer.stop();
        }

        // The stopped marquee shows the text from its first character.
        if (mShouldScroll)
        {
            mIndex = -1;
            advanceScroll();
        }
    }
    
    /**
     * considerScrolling - check to see if we should scroll based on view onscreen
     */
    private final void considerScrolling()
    {
        // A hidden view does nothing; onShow calls this again.
        if (!isVisible())
        {
            return;
        }
        
        if (mShouldScroll)
        {
            // to reset marquee scrolling to 0th indx
            mIndex = -1;
            advanceScroll();
            
            pauseBeforeScrolling();
        }
        else
        {
            // Text that fits is shown whole and never scrolls.
            mDisplayText = mText;
            stopScrolling();
        }                      
    }

    /*** Constructor **********************************************************/
    private final void initialize()
    {
    	mText = "";
    	mFont = Font.findBoldSystemFont();
    	mColor = 0xffffff;
    	
    	mShouldScroll = false;
    	mForceScroll = false;
    	mBaseline = 0;
    }
    
    public TextMarquee()
    {
    	initialize();
    }
}
