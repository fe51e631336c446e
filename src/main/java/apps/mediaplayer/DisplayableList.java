/*
 * Wraps an ArrayList of browse items as a List that reports changes to ActiveList delegates. It
 * also acts as delegate of each ActiveObject item, so an item's update is passed on as
 * onItemUpdated at that item's index. The mutating List methods change mItems first, then call the
 * matching onItem or onRange hook. That hook attaches or detaches this list on active items and
 * forwards the change to mDelegates. mContext chooses which strings and icon describe the list,
 * starting as songs.
 */
package apps.mediaplayer;

import danger.ui.Bitmap;
import danger.util.ActiveList;
import danger.util.ActiveObject;
import danger.util.DEBUG;
import danger.util.format.StringFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;

public class DisplayableList extends DisplayableObject
        implements ActiveList, ActiveObject.Delegate, List {

    private String mTitle;
    /**
     * One of the BrowseContext constants; it selects the subtitle, icon and empty-list text.
     */
    int mContext;
    /**
     * Backing list. The ArrayList constructor stores the caller's list itself, and the
     * synchronized blocks here lock on this object.
     */
    ArrayList mItems;
    /**
     * Number of ActiveObject items this list is registered with. Decrements only happen while it
     * is positive, so it never goes below zero.
     */
    private int mActiveItemCount;
    /**
     * Stays null until the first addDelegate, which is why every notifier checks for null.
     */
    private ActiveList.WeakDelegateList mDelegates;    

    /**
     * Sorts a copy and writes it back through mItems.set, bypassing the notifying set(). Delegates
     * therefore get one onItemsReordered instead of a remove and add per element.
     */
    public void sort(Comparator comparator) {
        synchronized (mItems) {
            ArrayList items = mItems;
            Object[] arr = items.toArray();
            Arrays.sort(arr, comparator);
            int sz = arr.length;
            for (int i = 0; i < sz; i++) {
                items.set(i, arr[i]);
            }
        }
        onItemsReordered();
    }

    /**
     * Each DisplayableObject child adds its own contents to dest; items of other types are
     * skipped.
     */
    void flatten(Collection dest) {
        int sz = size();

        for (int i = 0; i < sz; i++) {
            Object item = get(i);
            if (item instanceof DisplayableObject) {
                ((DisplayableObject)item).flatten(dest);
            }
        }
    }

    /**
     * Position i swaps with a random index from i to len-1. For example, with len 4 and i 1,
     * nextInt(3) gives 0..2, so the target is 1..3. Each swap sends its own reorder notice, so len
     * notices go out in total.
     */
    void shuffle() {
        Random rand = MediaPlayer.instance().mRandom;

        int len = size();
        for (int i = 0; i < len; i++) {
            int next = rand.nextInt(len-i);
            swap(i, i + next);
        }
    }

    /**
     * Writes go straight to mItems, so delegates see only a reorder notice. Equal indexes leave
     * the list unchanged but still notify.
     */
    void swap(int lidx, int ridx) {
        Object left = get(lidx);
        Object right = get(ridx);

        mItems.set(ridx, left);
        mItems.set(lidx, right);
        
        onItemsReordered();
    }

    /**
     * Moves by removing and then adding, so delegates see a removal at idx followed by an addition
     * at idx+amount. For example, idx 2 with amount -1 ends at 1. A target outside 0..size-1
     * returns false and leaves the list untouched.
     */
    boolean moveItem(int idx, int amount) {
        int newidx = idx + amount;
        if (newidx >= 0 && newidx < size()) {
            Object obj = remove(idx);
            add(newidx, obj);
            return true;
        } else {
            return false;
        }
    }

    String title() {
        return mTitle;
    }

    /**
     * update() passes the change to this list's own delegate, such as a list that contains it.
     */
    void setTitle(String t) {
        mTitle = t;
        update();
    }

    /**
     * Exactly one item uses the context's singular string. Any other count, zero included, fills
     * the plural format, e.g. five albums gives "5".
     */
    String subtitle() {
        int size = size();

        switch (mContext) {
            case BrowseContext.CONTEXT_ALBUMS:
                if (size == 1) {
                    return MediaPlayer.instance().getString(Resources.kString_ListSubtitleCountAlbum);
                } else {
                    return StringFormat.fromRsrc(Resources.kString_ListSubtitleCountAlbums, String.valueOf(size()));
                }

            case BrowseContext.CONTEXT_ARTISTS:
                if (size == 1) {
                    return MediaPlayer.instance().getString(Resources.kString_ListSubtitleCountArtist);
                } else {
                    return StringFormat.fromRsrc(Resources.kString_ListSubtitleCountArtists, String.valueOf(size()));
                }

            case BrowseContext.CONTEXT_COMPOSERS:
                if (size == 1) {
                    return MediaPlayer.instance().getString(Resources.kString_ListSubtitleCountComposer);
                } else {
                    return StringFormat.fromRsrc(Resources.kString_ListSubtitleCountComposers, String.valueOf(size()));
                }

            case BrowseContext.CONTEXT_GENRES:
                if (size == 1) {
                    return MediaPlayer.instance().getString(Resources.kString_ListSubtitleCountGenre);
                } else {
                    return StringFormat.fromRsrc(Resources.kString_ListSubtitleCountGenres, String.valueOf(size()));
                }

            default:
                if (size == 1) {
                    return MediaPlayer.instance().getString(Resources.kString_ListSubtitleCountSong);
                } else {
                    return StringFormat.fromRsrc(Resources.kString_ListSubtitleCountSongs, String.valueOf(size()));
                }
        }
    }

    /**
     * Contexts not listed, playlists included, get the playlist icon.
     */
    Bitmap icon() {
        switch (mContext) {
            case BrowseContext.CONTEXT_SONGS:
                return MediaPlayer.instance().getBitmap(Resources.kBitmap_Icon_SongLevel);

            case BrowseContext.CONTEXT_ALBUMS:
                return MediaPlayer.instance().getBitmap(Resources.kBitmap_Icon_Album);

            case BrowseContext.CONTEXT_ARTISTS:
                return MediaPlayer.instance().getBitmap(Resources.kBitmap_Icon_Artist);

            case BrowseContext.CONTEXT_COMPOSERS:
                return MediaPlayer.instance().getBitmap(Resources.kBitmap_Icon_Composer);

            case BrowseContext.CONTEXT_GENRES:
                return MediaPlayer.instance().getBitmap(Resources.kBitmap_Icon_Genre);

            default:
                return MediaPlayer.instance().getBitmap(Resources.kBitmap_Icon_Playlist);
        }
    }

    /**
     * Contexts not listed, songs included, fall through to the songs message.
     */
    String emptyMessage() {
        switch (mContext) {
            case BrowseContext.CONTEXT_ALBUMS:
                return MediaPlayer.instance().getString(Resources.kString_EmptyList_Albums);

            case BrowseContext.CONTEXT_ARTISTS:
                return MediaPlayer.instance().getString(Resources.kString_EmptyList_Artists);

            case BrowseContext.CONTEXT_COMPOSERS:
                return MediaPlayer.instance().getString(Resources.kString_EmptyList_Composers);

            case BrowseContext.CONTEXT_GENRES:
                return MediaPlayer.instance().getString(Resources.kString_EmptyList_Genres);

            case BrowseContext.CONTEXT_PLAYLIST:
                return MediaPlayer.instance().getString(Resources.kString_EmptyList_Playlists);
        }

        return MediaPlayer.instance().getString(Resources.kString_EmptyList_Songs);
     }

    //////////////////////
    // List stuff
    /////////////////////

    public boolean contains(Object o) {
        return mItems.contains(o);
    }

    public boolean containsAll(Collection c) {
        return mItems.containsAll(c);
    }

    public Object get(int index) {
        return mItems.get(index);
    }

    public int indexOf(Object o) {
        return mItems.indexOf(o);
    }

    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    public Iterator iterator() {
        return mItems.iterator();
    }

    public int lastIndexOf(Object o) {
        return mItems.lastIndexOf(o);
    }

    public ListIterator listIterator() {
        return mItems.listIterator();
    }

    public ListIterator listIterator(int index) {
        return mItems.listIterator(index);
    }

    public boolean retainAll(Collection c) { 
        return mItems.retainAll(c); 
    }

    public int size() {
        return mItems.size();
    }

    public List subList(int fromIndex, int toIndex) {
        return mItems.subList(fromIndex, toIndex); 
    }

    public Object[] toArray() {
        return mItems.toArray();
    }

    public Object[] toArray(Object[] a) {
        return mItems.toArray(a);
    }

    /**
     * The new item is reported at the last index; for example, a fifth item is reported at index
     * 4.
     */
    public boolean add(Object item) {
        if (mItems.add(item)) {
            onItemAdded(item, mItems.size()-1);
            return true;
        } else {
            return false;
        }
    }

    public void add(int index, Object item) {
        mItems.add(index, item);
        onItemAdded(item, index);
    }   

    /**
     * start is read before adding, so the reported range begins at the first new element. The
     * range is copied from c, not from mItems.
     */
    public boolean addAll(Collection c) {
        int start = mItems.size();
        if (mItems.addAll(c)) {
            Object[] range = c.toArray();
            onRangeAdded(range, start);
            return true;
        } else {
            return false;
        }
    }

    public boolean addAll(int index, Collection c) {
        if (mItems.addAll(index, c)) {
            Object[] range = c.toArray();
            onRangeAdded(range, index);
            return true;
        } else {
            return false;
        }
    }

    /**
     * An empty list reports nothing. Otherwise the whole old contents go out as one range starting
     * at 0.
     */
    public void clear() {
        if (mItems.size() == 0) return;

        Object[] range = mItems.toArray();
        mItems.clear();
        onRangeRemoved(range, 0);
    }

    /**
     * The index is found first because the removal event needs it. remove(Object) then removes
     * that same first match.
     */
    public boolean remove(Object o) {
        int index = indexOf(o);
        if (index == -1) {
            return false;
        }
        if (mItems.remove(o)) {
            onItemRemoved(o, index);
            return true;
        } else {
            return false;
        }
    }

    public Object remove(int index) {
        Object o = mItems.remove(index);
        onItemRemoved(o, index);
        return o;
    }

    /**
     * Removes one matching occurrence per element of c, not every copy. The result is true if any
     * single removal succeeded.
     */
    public boolean removeAll(Collection c){
        boolean result = false;
        Iterator iter = c.iterator();
        while (iter.hasNext()) {
            Object item = iter.next();
            result |= remove(item);
        }
        return result;
    }

    /**
     * A replacement is reported as a removal and then an addition at the same index. This moves
     * active-object registration from the old item to the new one.
     */
    public Object set(int index, Object item) {
        Object old = mItems.set(index, item);
        onItemRemoved(old, index);
        onItemAdded(item, index);
        return old;
    }

    /**
     * Null is rejected. The delegate list is created on first use while mItems is locked.
     */
    public final void addDelegate(ActiveList.Delegate delegate) {
        if (delegate == null) {
            throw new NullPointerException("delegate == null");
        }

        synchronized (mItems) {
            if (mDelegates == null) {
                mDelegates = new ActiveList.WeakDelegateList();
            }
            mDelegates.add(delegate);
        }
    }

    /**
     * Throws when no delegate was ever added; otherwise removal is left to the delegate list.
     */
    public final void removeDelegate(ActiveList.Delegate delegate) {
        synchronized (mItems) {
            if (mDelegates == null) {
                throw new IllegalArgumentException("not a delegate: " + delegate);
            }

            mDelegates.remove(delegate);
        }
    }

    public final Object getItem(int index) {
        return get(index);
    }

    /**
     * Copies items from srcStart up to, but not including, srcEnd into dest at destStart. OR-ing
     * the three values gives a negative result if any one is negative, so one test covers all
     * three. For example, srcStart 2 and srcEnd 5 copy three items and need destStart+3 <=
     * dest.length.
     */
    public final void getItems(int srcStart, int srcEnd, Object[] dest, int destStart) {
        int amt = srcEnd - srcStart;
        int destLen = dest.length;

        synchronized (mItems) {
            int sz = mItems.size();

            if (((srcStart|destStart|amt) < 0) || (srcEnd > sz) || ((destStart+amt) > destLen)) {
                throw new IndexOutOfBoundsException();
            } 

            for (int i = 0; i < amt; i++) {
                dest[destStart + i] = mItems.get(srcStart + i);
            }
        }
    }

    /**
     * The callback runs while mItems is locked, once per item in index order.
     */
    public final void forEach(ActiveList.ForEach callback) {
        synchronized (mItems) {
            int sz = mItems.size();
            for (int i = 0; i < sz; i++) {
                callback.receive(mItems.get(i));
            }
        }
    }

    public final int eqIndexOf(Object item) {
        synchronized (mItems) {
            return mItems.indexOf(item);
        }
    }

    //////////////////////////
    // Delegate methods
    //////////////////////////

    public void onUpdate(ActiveObject obj) {
        // Called by an item this list registered with. It turns the change into an indexed
        // onItemUpdated and ignores items no longer in the list.
        synchronized (mItems) {
            int index = mItems.indexOf(obj);
            if (index == -1) return;

            onItemUpdated(obj, index);
        }
    }

    public void onItemUpdated(Object item, int index) {
        if (mDelegates != null) mDelegates.onItemUpdated(this, item, index);
    }

    /**
     * Registering as the item's delegate is what routes that item's updates to onUpdate.
     */
    protected void onItemAdded(Object item, int index) {
        if (item instanceof ActiveObject) {
            mActiveItemCount += 1;
            ((ActiveObject)item).addDelegate(this);
        }

        if (mDelegates != null) mDelegates.onItemAdded(this, item, index);
    }

    protected void onRangeAdded(Object[] items, int start) {
        int sz = items.length;
        for (int i = 0; i < sz; i++) {
            Object item = items[i];
            if (item instanceof ActiveObject) {
                mActiveItemCount += 1;
                ((ActiveObject)item).addDelegate(this);
            }
        }

        if (mDelegates != null) mDelegates.onRangeAdded(this, items, start);
    }

    /**
     * Only ActiveObject items were counted and registered, so only they are unregistered here.
     */
    protected void onItemRemoved(Object item, int index) {
        if (mActiveItemCount > 0 && item instanceof ActiveObject) {
            mActiveItemCount -= 1;
            ((ActiveObject)item).removeDelegate(this);
        }

        if (mDelegates != null) mDelegates.onItemRemoved(this, item, index);
    }

    protected void onRangeRemoved(Object[] items, int start) {
        int sz = items.length;

        for (int i = 0; i < sz; i++) {
            Object item = items[i];
            if (mActiveItemCount > 0 && item instanceof ActiveObject) {
                mActiveItemCount--;
                ((ActiveObject)item).removeDelegate(this);
            }
        }

        if (mDelegates != null) mDelegates.onRangeRemoved(this, items, start);     
    }

    protected void onItemsReordered() {
        if (mDelegates != null) mDelegates.onItemsReordered(this);
    }

    //
    // UTILITY FUNCTIONS
    //

    void dump() {
        // Casts every item to DisplayableObject to print its title and subtitle.
        DEBUG.p("------ displayable list: " + title());
        int count = mItems.size();
        for (int i = 0; i < count; i++) {
            DisplayableObject mf = (DisplayableObject)mItems.get(i);
            DEBUG.p("    " + String.valueOf(i) + ": " + 
                            mf.title() + " / " +
                            mf.subtitle() + " " + 
                            mf);
        }
        DEBUG.p("------");
    }

    public DisplayableList() {
        initContext();

        mItems = new ArrayList();
    }

    /**
     * Uses the given list as the backing store as is, without registering with any active items
     * already in it.
     */
    public DisplayableList(ArrayList l) {
        initContext();

        mItems = l;
    }

    private final void initContext() {
        mContext = BrowseContext.CONTEXT_SONGS;
    }
}
