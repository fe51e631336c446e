package apps.mediaplayer;

import java.util.Comparator;

/** Album tracks are sorted first by track number, and then
 * by filename.
 */
public class AlbumTrackSorter implements Comparator {
    /**
     * A negative track number is unknown. Example: 2, -1, 1 sort as 1, 2, -1. Equal numbers, or
     * two unknowns, fall back to a case-sensitive comparison of file names.
     */
    public int compare(Object o1, Object o2) {
        MusicFile mf1 = (MusicFile) o1;
        MusicFile mf2 = (MusicFile) o2;
        int tn1 = mf1.trackNumber();
        int tn2 = mf2.trackNumber();

        // We put unknown after known.  So if one is
        // known and the other is not, return the weight
        // that way.
        if (tn1 < 0 && tn2 >= 0) {
            return 1;
        }
        if (tn2 < 0 && tn1 >= 0) {
            return -1;
        }
        if (tn1 < tn2) {
            return -1;
        }
        if (tn2 < tn1) {
            return 1;
        }
        return mf1.file().getName().compareTo(mf2.file().getName());
    }
}
