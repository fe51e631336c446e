/*
 * Orders library entries for display: two lists compare by title, while tracks, given directly or
 * through a proxy's track(), compare by sort album, then track number, then file name. Pairs the
 * comparison cannot otherwise decide fall back to identity hash codes, so unrelated or equal
 * objects still get a consistent order within one run.
 */
package apps.mediaplayer;

import java.util.Comparator;

public class DisplayableSorter implements Comparator
{
    public int compare(Object o1, Object o2)
    {
        if (o1 == o2) return 0;

        // A first argument that is not displayable is ordered only by identity hash.
        if (!(o1 instanceof DisplayableObject)) {
            return Integer.compare(System.identityHashCode(o1), System.identityHashCode(o2));
        }

        if (o1 instanceof DisplayableList && o2 instanceof DisplayableList) {
            String title1 = ((DisplayableList)o1).title();
            String title2 = ((DisplayableList)o2).title();
            return title1.compareTo(title2);
        }

        if (!(o1 instanceof PlayableTrack)) {
            if (!(o1 instanceof DisplayableList) || !(o2 instanceof DisplayableList))
                return Integer.compare(System.identityHashCode(o1), System.identityHashCode(o2));
            String title1 = ((DisplayableList)o1).title();
            String title2 = ((DisplayableList)o2).title();
            if (!title1.equals(title2)) {
                return title1.compareTo(title2);
            } else {
                // for equal titles, use arbitrary but stable comparison
                return Integer.compare(System.identityHashCode(o1), System.identityHashCode(o2));
            }
        }

        MusicFile p1, p2;

        if (o1 instanceof MusicFile)
            p1 = (MusicFile)o1;
        else if (o1 instanceof MusicFileProxy)
            p1 = ((MusicFileProxy)o1).track();
        else
            return Integer.compare(System.identityHashCode(o1), System.identityHashCode(o2));

        // A proxy that resolves to no track sorts after the other entry; the mirror check on the
        // second side sorts it before.
        if (p1 == null)
            return 1;

        if (o2 instanceof MusicFile)
            p2 = (MusicFile)o2;
        else if (o2 instanceof MusicFileProxy)
            p2 = ((MusicFileProxy)o2).track();
        else
            return Integer.compare(System.identityHashCode(o1), System.identityHashCode(o2));

        if (p2 == null)
            return -1;

        String album1 = p1.sortAlbum();
        String album2 = p2.sortAlbum();

        if (!album1.equals(album2)) {
            return album1.compareTo(album2);
        }

        int n1 = p1.trackNumber();
        int n2 = p2.trackNumber();

        // sort all tracks with a track number before
        // any that lack it
        if (n2 < 0 && n1 >= 0)
            return -1;
        if (n1 < 0 && n2 >= 0)
            return 1;

        // Example: numbers 3 and -1 already returned -1 above; 2 and 7 return -1 here; equal
        // numbers fall through to the file name.
        if (n1 < n2)
            return -1;
        if (n2 < n1)
            return 1;

        String f1 = p1.file().getName();
        String f2 = p2.file().getName();
        if (!f1.equals(f2))
            return f1.compareTo(f2);

        // Same album, number and file name: only identity still tells the two apart.
        return Integer.compare(System.identityHashCode(o1), System.identityHashCode(o2));
    }
}
