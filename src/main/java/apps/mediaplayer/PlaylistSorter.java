/*
 * Compares two Playlist objects by the natural order of their titles; any other argument type
 * throws ClassCastException.
 */
package apps.mediaplayer;

import java.util.Comparator;

/** 
 * Sorts collections of playlists by title
 */
public class PlaylistSorter implements Comparator
{
    public int compare(Object l, Object r)
    {
        Playlist left = (Playlist) l;
        Playlist right = (Playlist) r;

        return left.title().compareTo(right.title());
    }
}
