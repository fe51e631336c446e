/*
 * Simulates playback of a MusicFile without producing sound: the position comes from the wall
 * clock, and the rest of PlayableAudio returns fixed values or does nothing. mOffsetPosUSec holds
 * the position in microseconds as of mStartTimeMillis, and updateCurrentPositionAndState adds the
 * elapsed time to it on each query or state change. While playing, a Timer stays armed for the
 * time remaining, so its event re-enters that update, which stops playback and sends the done
 * event once the length is passed.
 */
package apps.mediaplayer;

import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;
import danger.audio.PlayableAudio;

class SimPlayable extends Listener
    implements PlayableAudio
{
    static final int STATE_STOPPED = 0;
    static final int STATE_PLAYING = 1;
    static final int STATE_PAUSED = 2;

    MusicFile mMusicFile;
    boolean mMuted;
    int mState;
    int mPriority;
    Timer mTimer;
    Event mDoneEvent;
    Event mStoppedEvent;

    /**
     * Wall-clock time at which mOffsetPosUSec was last brought up to date; during play only the
     * time since this moment is added.
     */
    long mStartTimeMillis;
    long mOffsetPosUSec;

    public int getMillisecondLength()
    {
        return mMusicFile.lengthInMsec();
    }

    /**
     * Seeking resets the clock anchor so the new position counts from now. The update then re-arms
     * the timer for the rest of the file, 50000 ms after seeking to 150000 in a 200000 ms file.
     * The long multiply keeps large values from overflowing int.
     */
    public void setMillisecondPosition(int mSec)
    {
        if (mState == STATE_STOPPED) throw new RuntimeException("illegal state");

        mStartTimeMillis = System.currentTimeMillis();
        mOffsetPosUSec = mSec * 1000L;
        updateCurrentPositionAndState();
    }

    public int getMillisecondPosition()
    {
        // Updating first makes the returned value include the time played since the last update; a
        // stopped player reports 0.
        updateCurrentPositionAndState();

        int ret = 0;
        if (mState != STATE_STOPPED) {
            ret = (int)(mOffsetPosUSec/1000);
        }
        return ret;
    }

    public void destroy()
    {
        // no-op
    }

    public boolean isPlaying()
    {
        boolean rv = false;
        if (mState == STATE_PLAYING)
        {
            rv = true;
        }

        return rv;
    }

    public boolean isDone()
    {
        boolean rv = false;
        if (mState == STATE_STOPPED)
        {
            rv = true;
        }

        return rv;
    }

    public boolean isLoaded()
    {
        return true;
    }

    public int getMediaType()
    {
        return 0;
    }

    public void startPlaying()
    {
        // Always starts from position 0, whatever was played before.
        mOffsetPosUSec = 0;
        mState = STATE_PLAYING;
        mStartTimeMillis = System.currentTimeMillis();
        updateCurrentPositionAndState();
    }

    public void startPlaying(int attributes)
    {
        startWithFilter(attributes);
    }

    public boolean startWithFilter(int filter)
    {
        startPlaying();
        return true;
    }

    /**
     * Sends only the stopped event; the done event goes out only when playback runs past the end.
     */
    public void stopPlaying()
    {
        mState = STATE_STOPPED;
        updateCurrentPositionAndState();

        if (mStoppedEvent != null) mStoppedEvent.sendToTarget();
    }

    public void setMute(boolean mute)
    {
        mMuted = mute;
    }

    public boolean isMuted() {
        return mMuted;
    }

    public void setVolume(int volume)
    {
        
    }

    public void setStereoPosition(int position)
    {

    }

    public int getStereoPosition()
    {
        return 0;
    }

    public int getVolume()
    {
        return 100;
    }

    public void setVolumeClass(int volumeClass)
    {

    }

    public void setPriority(int priority)
    {
        mPriority = priority;
    }

    public int getPriority()
    {
        return mPriority;
    }

    public int getVolumeClass()
    {
        return 100;
    }

    public boolean isPaused()
    {
        boolean rv = false;
        if (mState == STATE_PAUSED)
        {
            rv = true;
        }

        return rv;
    }

    /**
     * The first update runs while still playing, so the time since the last update is added to the
     * offset. The second, now paused, stops the timer. Without the first call, that play time
     * would be lost.
     */
    public void pause()
    {
        updateCurrentPositionAndState();
        mState = STATE_PAUSED;
        updateCurrentPositionAndState();
    }

    /**
     * A new clock anchor keeps the paused interval out of the position; calls in any other state
     * are ignored.
     */
    public void resume()
    {
        if (mState == STATE_PAUSED) {
            mState = STATE_PLAYING;
            mStartTimeMillis = System.currentTimeMillis();
            updateCurrentPositionAndState();
        }
    }

    public int getUniqueID()
    {
        return 0;
    }

    public void setLoopingEnabled(boolean on)
    {

    }

    public boolean isLoopingEnabled()
    {
        return false;
    }

    public void setLoopCount(int loops)
    {

    }

    public int getLoopCount()
    {
        return 1;
    }

    public int getCurrentLoopNumber()
    {
        return 0;
    }

    public int getMarkerCount()
    {
        return 0;
    }

    public int getMarkerID(int which)
    {
        return 0;
    }

    public String getMarkerName(int which)
    {
        return null;
    }

    public int getMarkerPosition(int which)
    {
        return 0;
    }

    public void setPositionToMarker(int markerID)
    {

    }

    public void setTranspose(int semitones)
    {

    }

    public int getTranspose()
    {
        return 0;
    }

    public void setTuning(int cents)
    {

    }

    public int getTuning()
    {
        return 0;
    }

    public void setPlaybackRate(int newRate)
    {

    }

    public int getPlaybackRate()
    {
        return 100;
    }

    public void setBuzzFlashEnable(boolean buzzOn, boolean flashOn)
    {

    }

    public void setBuzzFlash(boolean buzzOn, boolean flashOn)
    {

    }

    public void fadeFromToInTime(int sourceVolume, int destVolume, int timeInMilliseconds)
    {

    }

    public boolean receiveEvent(Event e) {
        switch (e.type) {
        case -26: // timer fired
            updateCurrentPositionAndState();
            return true;
        default:
            return super.receiveEvent(e);
        }
    }

    private final void updateCurrentPositionAndState()
    {
        // Pausing or stopping drops the timer, so no further end check fires.
        if (mState == STATE_PAUSED || mState == STATE_STOPPED) {

            if (mTimer != null) {
                mTimer.stop();
                mTimer = null;
            }

        } else if (mState == STATE_PLAYING) {

            long curPosMSec;
            long curTime = System.currentTimeMillis();
            // Example: started at clock 1000 with offset 0, a call at 3500 gives position 2500 ms.
            // It stores 2500000 microseconds and moves the anchor to 3500, so elapsed time is
            // never counted twice.
            curPosMSec = curTime - mStartTimeMillis + mOffsetPosUSec/1000;

            // Reaching exactly the length does not stop playback; only a position beyond it does,
            // and that also resets the offset to 0.
            if (curPosMSec > getMillisecondLength()) {

                mState = STATE_STOPPED;
                mOffsetPosUSec = 0;

                if (mTimer != null) {
                    mTimer.stop();
                    mTimer = null;
                }
                broadcastStoppedEvent();
                return;

            } else {
                
                mOffsetPosUSec = curPosMSec * 1000;
                mStartTimeMillis = curTime;
            }

            // The timer is created or reset to the time remaining, 2500 ms for a 5000 ms file at
            // position 2500, so it fires near the end and the next update can detect it.
            long timeLeft = getMillisecondLength() - curPosMSec;

            if (mTimer == null) {
                mTimer = new Timer((int)timeLeft, false, this);
                mTimer.start();
            }
            else {
                mTimer.resetDelay((int)timeLeft);
            }
        }
        
    }

    /**
     * Notifies the player's debugOnPlayStateChanged before sending the done event.
     */
    private final void broadcastStoppedEvent()
    {
        MediaPlayer.sMe.debugOnPlayStateChanged();
        if (mDoneEvent != null) {
            mDoneEvent.sendToTarget();
        }
    }

    public void setPositionCallbackEvent(Event event, int timeMSec)
    {

    }

    public void setDoneCallbackEvent(Event done)
    {
        mDoneEvent = done;
    }

    /**
     * The once flag is ignored, and the event is stored just as in the single-argument form.
     */
    public void setDoneCallbackEvent(Event stopped, boolean doEventOnce)
    {
        setDoneCallbackEvent(stopped);
    }

    public void setStoppedCallbackEvent(Event stopped)
    {
        mStoppedEvent = stopped;

    }

    public void setStoppedCallbackEvent(Event stopped, boolean doEventOnce)
    {
        setStoppedCallbackEvent(stopped);
    }

    /**
     * Starts stopped, unmuted and at priority 5; setMillisecondPosition throws until startPlaying
     * is called.
     */
    SimPlayable(MusicFile musicFile)
    {
        mMusicFile = musicFile;
        mMuted = false;
        mPriority = 5;
        mState = STATE_STOPPED;
    }
}
