// Stand-in for the host platform: a track as the system's players describe it.
package danger.player;

import danger.ui.Bitmap;

public interface AudioTrack {
    String getTitle();

    String getSubtitle();

    String getArtist();

    String getAlbum();

    String getYear();

    String getComment();

    String getComposer();

    String getGenre();

    String getGrouping();

    int getTrackNumber();

    int getTrackCount();

    Bitmap getAlbumArt();

    int getMillisecondLength();
}
