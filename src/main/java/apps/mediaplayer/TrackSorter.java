/*
 * Orders MusicFile objects by sort artist, or by sort title for any other sort type, reading the
 * type and direction from MediaPlayerSettings on each comparison.
 */
package apps.mediaplayer;

import danger.text.Collator;
import danger.text.DangerCollator;

import java.util.Comparator;

class TrackSorter implements Comparator
{
	/**
	 * Shared by all sorters; it is created by the first constructor call.
	 */
	private static DangerCollator sCollator;

    public int compare(Object o1, Object o2)
    {
		MusicFile left, right;
		int mul = 1;

		// sort order 1 is descending
		if (MediaPlayerSettings.sortOrder() == MediaPlayerSettings.kSortOrder_Descending)
		{
			// Negating each collator result reverses the order without changing the comparison
			// itself.
			mul = -1;
		}
		left = (MusicFile)o1;
		right = (MusicFile)o2;

		switch (MediaPlayerSettings.sortType())
		{
			case MediaPlayerSettings.kSortType_Artist:
				return(mul * sCollator.compare(left.sortArtist(), right.sortArtist()));

			default:
				return(mul * sCollator.compare(left.sortTitle(), right.sortTitle()));
		}
	}


	public TrackSorter()
	{
		if (sCollator == null)
		{
			sCollator = (DangerCollator)DangerCollator.getInstance();
			sCollator.setStrength(Collator.PRIMARY);
		}
	}
}
