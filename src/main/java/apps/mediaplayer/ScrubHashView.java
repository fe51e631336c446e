/*
 * Draws a row of small filled rectangles (hashes) across the view with one index highlighted, and
 * converts between that index and a playback time in milliseconds. onSizeChanged derives the hash
 * count from the width. The setter and step methods change mSelectedHash and call invalidate so
 * that paint redraws the highlight. The count stays zero until onSizeChanged has run.
 */
package apps.mediaplayer;

import danger.ui.Pen;
import danger.ui.View;

public class ScrubHashView
    extends View
{
    static final int kColor_ScrubHashUnselected   = 0x345392;
    static final int kColor_ScrubHashSelected     = 0x009900;

    static final int kWidthHash = 2;
    static final int kHeightHash = 7;
    
    static final int kTopPad = 1;
    static final int kLeftPad = 1;

    int  mSelectedHash;
    int  mCountTotalHashes;

    public void setSelectedHash(int hash)
    {
        mSelectedHash = hash;
        invalidate();
    }

    public boolean isLastHashSelected() {
        boolean lastHashSelected = false;
        int lastHashIndex = getCountHashes() - 1;
        if( mSelectedHash == lastHashIndex ) lastHashSelected = true;
        return lastHashSelected;
    }

    public int getCountHashes()
    {
        return mCountTotalHashes;
    }

    /**
     * With 12 hashes the last index is 11, so for a 60000 ms length index 5 maps to round(60000 *
     * 5 / 11) = 27273 ms, and index 11 maps to the full 60000.
     */
    public int getTimePositionForSelectedHash(int length)
    {
        // we want to know what scrub bar position in milliseconds this hash
        // corresponds to, so that we can set the next scrub bar pos to this
        // value.
        // hashIndex / hashCount = timePos / length;
        // timePos = length * hashIndex / hashCount
        int timePos = (int) Math.round(length * (((double)mSelectedHash) / (getCountHashes()-1)));
        return timePos;
    }

    public void updateSelectedHashToCurrentTimePosition()
    {
        // get the latest playstate
        PlayState ps = MediaPlayer.sMe.getPlayState();
        setSelectedHashByTimePosition(ps.mCurrentPosMSec, ps.mLengthMSec);
    }

    /**
     * Reverses getTimePositionForSelectedHash. With 12 hashes, position 30000 of 60000 gives 0.5 *
     * 11 = 5.5, which Math.round turns into index 6. The result is stored without a range check.
     */
    public void setSelectedHashByTimePosition(int position, int length) {
        mSelectedHash = (int) Math.round(((double)position) / length * (getCountHashes() - 1));
        invalidate();
    }

    public void stepForward() {
        if( mSelectedHash < mCountTotalHashes - 1 ) mSelectedHash += 1;
        invalidate();
    }

    public void stepBackward() {
        if( mSelectedHash > 0 ) mSelectedHash -= 1;
        invalidate();
    }

    protected void onSizeChanged( int oldWidth, int oldHeight )
    {
        int pixelsPerHash = kWidthHash + 2;
        // Each hash takes its width plus a 2-pixel gap, so a 48-pixel view holds 48 / 4 = 12
        // hashes, and any leftover pixels are dropped.
        mCountTotalHashes = getWidth() / pixelsPerHash;

        super.onSizeChanged( oldWidth, oldHeight );
    }

    public void paint(Pen pen) {
        super.paint(pen);

        int pixelsPerHash = kWidthHash + 2;

        // The width remainder shifts the row right so the spare pixels sit at the left edge. The
        // extra pixel leaves room for the selection outline, which is drawn one pixel outside the
        // hash.
        int leftOffsetX = (getWidth() % pixelsPerHash);
        int x = leftOffsetX + 1;

        int right = getWidth();

        int i = 0;
        while( i * pixelsPerHash < right )
        {
            if( i == mSelectedHash )
            {
                pen.setColor(kColor_ScrubHashSelected);
                pen.fillRect(x, kTopPad, x + kWidthHash, kHeightHash);

                // The selected hash also gets a 1-pixel white outline, one pixel larger on every
                // side than its fill.
                pen.setColor(0xFFFFFF);
                int width = 1;
                int height = 1;
                pen.setSize(width, height);
                pen.drawRect(x - 1, kTopPad - 1,
                             x + kWidthHash + 1, kHeightHash + 1);
            }
            else
            {
                pen.setColor( kColor_ScrubHashUnselected );
                pen.fillRect( x, kTopPad, x+kWidthHash, kHeightHash );
            }

            x += pixelsPerHash;
            i += 1;
        }
    }
    
    public ScrubHashView() {
        setTransparent(true);
    }
}
