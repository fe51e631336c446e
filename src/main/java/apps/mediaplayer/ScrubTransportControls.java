/*
 * Steps the scrub hash view one hash forward or back on widget presses, then seeks the player to
 * the time that hash maps to. mScrubHashView is looked up in onDecoded, which must run before any
 * step. mPausedAtLastHash records a toggle this class made on reaching the last hash, so stepping
 * back or hiding the controls undoes only that toggle.
 */
package apps.mediaplayer;

import danger.app.Event;
import danger.ui.Container;

public class ScrubTransportControls extends Container implements Resources
{
    private ScrubHashView   mScrubHashView;
    private boolean         mPausedAtLastHash;

    public void onDecoded() {
        mScrubHashView = (ScrubHashView) getDescendantWithID(kScrubHashView);
    }

    public boolean eventWidgetDown(int inWidget, Event data)
    {
        switch( inWidget )
        {
        case -18:
        case -7:
            stepForward();
            return true;

        case -17:
        case -5:
            stepBackward();
            return true;

        default:
            return super.eventWidgetDown(inWidget, data);
        }
    }

    protected void onHide() {
        if( mPausedAtLastHash ) {
            MediaPlayer.sMe.togglePlayPause();
            mPausedAtLastHash = false;
        }
    }

    void stepBackward() {
        PlayState ps = MediaPlayer.sMe.getPlayState();

        mScrubHashView.stepBackward();

        if( mPausedAtLastHash ) {
            mPausedAtLastHash = false;
            MediaPlayer.sMe.togglePlayPause();
        }

        int timePos = mScrubHashView.getTimePositionForSelectedHash(ps.mLengthMSec);
        MediaPlayer.sMe.setCurrentPlayPosMSec(timePos);
    }

    void stepForward()
    {
        PlayState ps = MediaPlayer.sMe.getPlayState();

        mScrubHashView.stepForward();

        // Toggles only when the player is not in kState_Paused and this class has not toggled
        // already, so repeated steps on the last hash toggle once. The play state is read before
        // stepping.
        if( mScrubHashView.isLastHashSelected() && !mPausedAtLastHash &&
            ps.mState != MediaPlayer.kState_Paused )
        {
            mPausedAtLastHash = true;
            MediaPlayer.sMe.togglePlayPause();
        }

        int timePos = mScrubHashView.getTimePositionForSelectedHash(ps.mLengthMSec);
        MediaPlayer.sMe.setCurrentPlayPosMSec( timePos );
    }

    void update()
    {
        mScrubHashView.updateSelectedHashToCurrentTimePosition();
    }
}
