/*
 * Edits the list's items directly and invalidates after a change. Inserting and pushing skip items
 * already present, and pushing places the item at the top.
 */
package apps.mediaplayer;

import danger.ui.ListView;
import danger.ui.MenuItem;

/*!
	A little menu for jumping to various library contexts
*/

public class HomeListView extends ListView
{
	void removeItem(MenuItem mi)
    {
        mListItems.removeElement(mi);
        invalidate();
    }

    void insertItemAt(MenuItem mi, int pos)
    {
        if (!mListItems.contains(mi)) {
            mListItems.insertElementAt(mi, pos);
            invalidate();
        }
    }

    void pushItemUnique(MenuItem mi)
    {
        if (!mListItems.contains(mi)) {
            mListItems.insertElementAt(mi, 0);
            invalidate();
        }
    }
}
