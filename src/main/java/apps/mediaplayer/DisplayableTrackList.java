/*
 * A displayable list in the songs browse context that remembers the last non-null comparator, so
 * sort(null) re-applies it; before any comparator is given, null is passed on.
 */
package apps.mediaplayer;

import java.util.ArrayList;
import java.util.Comparator;

class DisplayableTrackList extends DisplayableList
{
    Comparator mComparator;

    public void sort(Comparator c)
    {
        if (c != null)
            mComparator = c;
        super.sort(mComparator);
    }

    public DisplayableTrackList() {
        super();
        mContext = BrowseContext.CONTEXT_SONGS;
    }

    public DisplayableTrackList(ArrayList al) {
        super(al);
        mContext = BrowseContext.CONTEXT_SONGS;
    }

}
