/*
 * Scroll view that fills a set of text boxes and an album-art image from one MusicFile. onDecoded
 * finds the child views by ID and must run before setTrack, which writes every field at once and
 * remembers the track. When a track has art that is not yet decoded, setTrack queues a resize task
 * on the WorkerThread. That task's callback event comes back to receiveEvent, which applies the
 * art only if the same track is still shown.
 */
package apps.mediaplayer;

import danger.app.Event;
import danger.audio.AudioManager;
import danger.audio.PlayableAudio;
import danger.ui.Bitmap;
import danger.ui.ImageView;
import danger.ui.ScrollView;
import danger.ui.StaticTextBox;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

public class DetailView extends ScrollView implements Resources, MediaPlayerEvents {

    private MusicFile mTrack;
    private StaticTextBox mTrackName;
    private StaticTextBox mYear;
    private StaticTextBox mGenre;
    private StaticTextBox mComposer;
    private StaticTextBox mArtist;
    private StaticTextBox mAlbum;
    private StaticTextBox mFiletype;
    private StaticTextBox mSize;
    private StaticTextBox mTrackNum;
    private ImageView mAlbumArt;

    public void onDecoded() {
        MediaPlayer.instance();

        mTrackName = (StaticTextBox)getDescendantWithID(kDetailView_Track);

        mYear = (StaticTextBox)getDescendantWithID(kDetailView_Year);

        mGenre = (StaticTextBox)getDescendantWithID(kDetailView_Genre);

        mComposer = (StaticTextBox)getDescendantWithID(kDetailView_Composer);

        mArtist = (StaticTextBox)getDescendantWithID(kDetailView_Artist);

        mAlbum = (StaticTextBox)getDescendantWithID(kDetailView_Album);

        mFiletype = (StaticTextBox)getDescendantWithID(kDetailView_Filetype);

        mSize = (StaticTextBox)getDescendantWithID(kDetailView_Size);

        mTrackNum = (StaticTextBox)getDescendantWithID(kDetailView_TrackNum);

        mAlbumArt= (ImageView)getDescendantWithID(kDetailView_AlbumArt);
    }

    final void setTrack(MusicFile track) {
        mTrack = track;
        // A null track is stored, but every field keeps the previous track's text.
        if (mTrack == null) {
            return;
        }

        // Length is taken from the first available source: the live playable when this track is
        // playing, then a playable made for the file, then the length stored on the file.
        int lenInMS = 0;

        String s;
        if (track.isPlaying()) {
            lenInMS = MediaPlayer.instance().mCurPlaying.getMillisecondLength();           
        } else {
            PlayableAudio pl = MediaPlayer.instance().playableForMusicFile(track);
            if (pl != null) {
                lenInMS = pl.getMillisecondLength();
            } else {
                lenInMS = track.lengthInMsec();
            }
        }
        // The title and the formatted length are joined by a resource format string.
        s = StringFormat.fromRsrc(kStrFmt_DV_TitlePlusLength, 
            track.title(), MediaPlayer.makeTimeString(lenInMS));
        mTrackName.setText(s);

        mYear.setText(track.year());

        mGenre.setText(track.genre());

        mComposer.setText(track.composer());

        mArtist.setText(track.artist());

        mAlbum.setText(track.album());

        mFiletype.setText(AudioManager.getCodecMimeType(track.codecType()));

        mSize.setText(StringUtils.makeSizeString(track.mFile.length()));

        // A count of -1 shows the bare track number, or an empty string when the number is also
        // -1. Otherwise both values fill the format; for example, number 3 and count 12 pass "3"
        // and "12".
        int trackCount = track.trackCount();
        if (trackCount == -1) {
            int num = track.trackNumber();
            if (num == -1) {
                s = "";
            } else {
                s = String.valueOf(track.trackNumber());
            }
        } else {
            s = StringFormat.fromRsrc(kStrFmt_DV_TrackNum, 
                String.valueOf(track.trackNumber()), String.valueOf(trackCount));
        }
        mTrackNum.setText(s);

        // The placeholder goes in first, so the previous track's art never stays visible while the
        // new art is found or loaded.
        mAlbumArt.setImage(MediaPlayer.instance().getBitmap(kBitmap_AlbumArtPlaceholder));
        // Let's go fetch it!
        if (track.hasAlbumArt()) {
            Bitmap b = track.albumArtAsBitmap();
            if (b != null) {
                // Set it up.
                mAlbumArt.setImage(b);
            } else {
                // Set up a task to grab the art lazily...
                TaskContainer task = new TaskContainer(TaskContainer.kType_ResizeImage, track);
                // The track rides along as the event argument so receiveEvent can tell whether the
                // view has moved on.
                task.mCallback = new Event(this, kEvent_AlbumArtProcessed, 0, 0, track);
                WorkerThread.instance().queueTask(task);
            }
        }
    }

    final void setAlbumArt(Bitmap img) {
        // Set it up.
        mAlbumArt.setImage(img);
    }

    public boolean receiveEvent(Event e) {
        // Album art finished loading in the worker thread
        if (e.type == kEvent_AlbumArtProcessed) {
            MusicFile track = (MusicFile)e.argument;        
            Bitmap b;
            // Drops results for a track that has been replaced since, and rereads the bitmap from
            // the track rather than from the event.
            if (track == mTrack && (b = track.albumArtAsBitmap()) != null) {
                // Set it up.
                mAlbumArt.setImage(b);
            }            
        } else {
            return super.receiveEvent(e);
        }

        // The album-art event counts as handled even when its result is ignored.
        return true;
    }
}
