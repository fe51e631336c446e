package apps.contacts;

/**
 * A category, label or IM service: an ID the sync service knows it by, and its name. Ordered by
 * ID.
 */
public class IDString implements Comparable
{
    int mID;
    String mString;

    public IDString(int inID, String inString)
    {
        mID = inID;
        mString = inString;
    }

    public int compareTo(Object o)
    {
        int other = ((IDString)o).mID;
        return mID < other ? -1 : (mID > other ? 1 : 0);
    }

    public String toString()
    {
        return mString;
    }
}
