package apps.camera;

import danger.app.PhotoRecord;
import danger.internal.Date;
import danger.util.StringUtils;

import java.util.Comparator;

/**
 * The Singleton comparator used to sort photos
 * according to the sort-mode preference.
 */
 
class SortPhotosComparator implements CameraProResources, Comparator
{
    // Instance data
    private static SortPhotosComparator sInstance;

    //=========================================================================
    // API
    //=========================================================================

    /**
     * Returns the shared comparator, creating it on first use.
     */
    static final synchronized SortPhotosComparator getInstance()
    {
        // Synchronized so concurrent first calls still create only one instance.
        if (sInstance == null)
        {
            sInstance = new SortPhotosComparator();
        }
        
        return sInstance;
    }

    //=========================================================================
    // Overrides for Comparator interface
    //=========================================================================

    /**
     * Compares 2 Objects for their sort-order in the array.
     * 
     * @param obj1 first object to check, a ThumbnailView or PhotoRecord
     * @param obj2 second object to check, a ThumbnailView or PhotoRecord
     * @return negative, 0 or positive as obj1 is &lt; = &gt; obj2 when sorting
     * depending on the specified sort-user-preference.
     * 
     * @see java.util.Comparator#compare(Object, Object)
     */
    public int compare(Object obj1, Object obj2) 
    {
        // init to 0, which means they are equal in sorting order
        int result = 0;
        
        boolean reverseCheck = false;
        // The mode is read on every call, so it must not change while a sort is running.
        int sortMode = Prefs.getInstance().getSortMode();

        switch (sortMode)
        {
            // Mode 0 sorts dates descending and mode 1 ascending. Mode 3 sorts names descending
            // and mode 2 ascending. Unknown modes treat everything as equal.
            case 0:  
                reverseCheck = true;  // fall through on purpose
            case 1:
                // The secondary compare is never reversed. Only it passes true, so a complete tie
                // falls through to the UID order.
                result = compareDates(obj1, obj2, reverseCheck, false); // do primary compare
                if (0 == result)
                {
                    // then compare names as secondary sort key
                    result = compareNames(obj1, obj2, false, true);
                }
                
                break;

            case 3:
                reverseCheck = true;  // fall through on purpose
            case 2:
                result = compareNames(obj1, obj2, reverseCheck, false); // do primary compare
                if (0 == result)
                {
                    // then compare dates as secondary sort key
                    result = compareDates(obj1, obj2, false, true);
                }
                
                break;
            
            default:
                // leave result as 0
                break;
        }
        
        return result;
    }

    //=========================================================================
    // Implements:
    //=========================================================================

    /**
     * Compare the creation dates of the records in arg obj1 and arg obj2.
     *
     * @param reverseCheck if true, reverse the compare ordering
     * @param secondaryLevelSort if true, fall back to comparing UIDs on a tie
     *
     * @return the date ordering, 0 for equal
     */
    protected int compareDates (Object obj1, Object obj2, 
                                boolean reverseCheck, 
                                boolean secondaryLevelSort)
    {
        // init to 0, which means they are equal in sorting order
        int result = 0;

        PhotoRecord pr1 = null;
        PhotoRecord pr2 = null;

        // The type is taken from obj1 alone and obj2 is cast to match, so mixing ThumbnailView and
        // PhotoRecord throws ClassCastException. Any other type compares as equal.
        if (obj1 instanceof ThumbnailView)
        {
            ThumbnailView tv1 = (ThumbnailView)obj1;
            ThumbnailView tv2 = (ThumbnailView)obj2;

            pr1 = tv1.getPhotoRecord();
            pr2 = tv2.getPhotoRecord();       
        }
        else if(obj1 instanceof PhotoRecord) 
        {
            pr1 = (PhotoRecord)obj1;
            pr2 = (PhotoRecord)obj2;
        }
        
        if (pr1 != null && pr2 != null)
        {
            Date date1 = pr1.getDateCreated();
            Date date2 = pr2.getDateCreated();
            // A record with a date sorts before one without (date1 set, date2 null gives -1). Two
            // undated records tie.
            if (!(date1 != null && date2 != null))
            {
                if (date1 != null)
                {
                    result = -1;
                }
                else if (date2 != null)
                {
                    result = 1;
                }
            }
            else
                result = date1.compareTo(date2);
            
            if (0 == result && secondaryLevelSort)
            {
                result = compareInternalGalleryRecordsFallback(pr1, pr2);
            }
        }
        
        // Reverse to produce case descending result if asked
        return reverseCheck ? -result : result;
    }

    /**
     * Given the 2 args, get the photoRecord from each (directly or from a
     * ThumbnailView) and compare the 2 names.
     * A missing record compares as an empty name.
     * Reverse the normal ordering if specified.
     * 
     * @param reverseCheck - if true, reverse the compare ordering
     * @param secondaryLevelSort if true, fall back to comparing UIDs on a tie
     * @return int Value as returned from StringUtils.compareNaturalOrderIgnoreCase(...)
     */
    protected int compareNames (Object obj1, Object obj2, 
                                boolean reverseCheck, 
                                boolean secondaryLevelSort)
    {
        int result = 0;
        PhotoRecord pr1 = null;
        PhotoRecord pr2 = null;

        if (obj1 instanceof ThumbnailView)
        {
            ThumbnailView tv1 = (ThumbnailView)obj1;
            ThumbnailView tv2 = (ThumbnailView)obj2;

            pr1 = tv1.getPhotoRecord();
            pr2 = tv2.getPhotoRecord();       
        }
        else if(obj1 instanceof PhotoRecord) 
        {
            pr1 = (PhotoRecord)obj1;
            pr2 = (PhotoRecord)obj2;
        }
        
        // A missing record compares as an empty name, so two missing records tie before the UID
        // fallback.
        String name1 = pr1 != null ? pr1.getName() : "";
        String name2 = pr2 != null ? pr2.getName() : "";

        // natural order sort, ignoring case
        result = StringUtils.compareNaturalOrderIgnoreCase(name1, name2);
        if (0 == result && secondaryLevelSort)
        {
            result = compareInternalGalleryRecordsFallback(pr1, pr2);
        }
        
        // Reverse to produce case descending result if asked
        return reverseCheck ? -result : result;
    }

    /**
     * For internally stored photo records (records without a file), compare
     * their UIDs. Return result 0 for equal, -1 for pr2 is greater than pr1,
     * 1 for pr1 is greater than pr2.
     * 
     * @param pr1 first PhotoRecord
     * @param pr2 second PhotoRecord
     * @return 0 if both are the same or not both internal, -1 if pr2's UID is
     * greater than pr1's, and 1 if pr1's UID is greater than pr2's
     */
    protected int compareInternalGalleryRecordsFallback(PhotoRecord pr1, PhotoRecord pr2)
    {
        int result = 0;
        
        // Only records with no associated file are compared by UID
        
        if (pr1 != null && pr2 != null &&
            pr1.getFile() == null && pr2.getFile() == null)
        {
            int uid1 = pr1.getUid();
            int uid2 = pr2.getUid();
            // Compared explicitly instead of subtracting, since uid1 - uid2 can overflow int for
            // far-apart UIDs and flip the sign.
            if( uid1 < uid2)
            {
                result = -1;
            }
            else if (uid1 > uid2)
            {
                result = 1;
            }
            // else == , which is already result
        }
        
        return result;
    }

    /**
     * Private so the only instance comes from getInstance.
     */
    private SortPhotosComparator()
    {
    }
}
