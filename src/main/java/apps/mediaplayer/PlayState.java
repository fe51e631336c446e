package apps.mediaplayer;

import danger.audio.PlayableAudio;

//
// ---- PlayState ----
//
class PlayState
{
	MusicFile mMusicFile;	// ref to song being played, NULL if stopped
	int mState;				// 0 stopped, 1 paused, 2 playing
	int mCurrentPosMSec;	// current position in ms, or 0 if stopped
	int mLengthMSec;		// length of entire song in ms, or 0 if stopped
	
	DisplayableList mPlaylist; // active playlist
	boolean mReadOnly;
	
	
	private static PlayState sInstance;
	
	/**
	 * A single shared object is refreshed on every call, so an earlier reference changes too.
	 */
	static PlayState instance()
	{
		if (sInstance == null)
			sInstance = new PlayState();
		
		sInstance.update();
		return sInstance;
	}

	
	private final void update()
	{
		final MediaPlayer app = MediaPlayer.instance();
		
		// Both the track and the state come from the app's current playing fields.
		mMusicFile = app.mCurPlayingFile == null ? null : app.mCurPlayingFile.track();
		mPlaylist = app.getCurrentPlaylist();
		
		PlayableAudio playable = app.mCurPlaying;
		if (playable == null)
		{
			mState = MediaPlayer.kState_Stopped;
			mCurrentPosMSec = 0;
			mLengthMSec = 0;
		}
		else
		{
			mCurrentPosMSec = playable.getMillisecondPosition();
			mLengthMSec = playable.getMillisecondLength();
			// Any existing playable is either paused (1) or playing (2); 0 occurs only when there
			// is none.
			mState = playable.isPaused() ? MediaPlayer.kState_Paused : MediaPlayer.kState_Playing;
		}
		
		mReadOnly = app.isReadOnly();		
	}
	
	private PlayState()
	{
	}
}
