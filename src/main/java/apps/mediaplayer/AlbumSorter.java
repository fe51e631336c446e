/*
 * Orders MusicFiles by their sort album string using a primary-strength collator shared by all
 * sorters and created by the first one constructed; identical objects return 0 before the collator
 * is used.
 */
package apps.mediaplayer;

import danger.text.Collator;
import danger.text.DangerCollator;

import java.util.Comparator;

public class AlbumSorter implements Comparator {

    public int compare(Object oleft, Object oright) {
        // The same object always compares equal.
        if (oleft == oright) {
            return 0;
        }

        MusicFile left = (MusicFile) oleft;
        MusicFile right = (MusicFile) oright;
        return sCollator.compare(left.sortAlbum(), right.sortAlbum());
    }

    public AlbumSorter() {
        if (sCollator == null) {
            sCollator = (DangerCollator) DangerCollator.getInstance();
            sCollator.setStrength(Collator.PRIMARY);
        }
    }

    private static DangerCollator sCollator;
}
