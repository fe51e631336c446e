package apps.mediaplayer;

import danger.player.AudioTrack;

import java.util.Collection;

//
// ---- PlayableTrack ----
//
//	A playable, displayable track.
//

public abstract class PlayableTrack extends DisplayableObject
									implements AudioTrack
{
	// --- abstract interface
	abstract String title();
	/**
	 * Subclasses implement these package-private accessors; the public AudioTrack getters below
	 * only forward to them.
	 */
	abstract String subtitle();
	
	// (backing the AudioTrack implementation)
	abstract String artist();
	abstract String album();
	abstract String year();
	abstract String comment();
	abstract String composer();
	abstract String genre();
	abstract String grouping();
	abstract int trackNumber();
	abstract int trackCount();
	abstract int lengthInMsec();
	abstract danger.ui.Bitmap albumArtAsBitmap();
	/** Whether this track is the one playing now. */
	public abstract boolean isPlaying();
	/** Whether the track can be played (a missing file cannot). */
	public abstract boolean canBePlayed();
	
	
	// --- interface -- could override
	void flatten(Collection dest) { dest.add(this); }
	
	
	//
	// --- AudioTrack implementation
	//
	public String getTitle()			{ return title(); }
	/**
	 * Pure delegation, so there is one place per field to change.
	 */
	public String getSubtitle()			{ return subtitle(); }
	public String getArtist()			{ return artist(); }
	public String getAlbum()			{ return album(); }
	public String getYear()				{ return year(); }
	public String getComment()			{ return comment(); }
	public String getComposer()			{ return composer(); }
	public String getGenre()			{ return genre(); }
	public String getGrouping()			{ return grouping(); }
	public int getTrackNumber()			{ return trackNumber(); }
	public int getTrackCount()			{ return trackCount(); }
	public danger.ui.Bitmap getAlbumArt() { return albumArtAsBitmap(); }
	public int getMillisecondLength()	{ return lengthInMsec(); }
	
	
	
}
