package apps.camera;

import danger.app.Event;
import danger.app.Listener;
import danger.app.PhotoRecord;

import java.lang.ref.WeakReference;
import java.util.Vector;

//=========================================================================
// StorageController
//=========================================================================
class StorageController extends Listener 
    implements CameraProCommands, CameraProResources
{
    // weakly-referenced listeners that get notified of changes
    private Vector mObservers = new Vector();

    // our collection of photo records
    private Vector mRecords = new Vector();
    /**
     * Running total of getRawBitmapDataSize over the stored records.
     */
    protected int mBytes;

    // weak reference to the record we currently have focus 
    private WeakReference mFocusedRecordReference;

    /**
     * Registering here means file-change updates arrive through receiveEvent for the object's
     * whole life.
     */
    public StorageController()
    {    
        mBytes = 0;
        
        // register for files changes
        NodeMonitor.getInstance().addObserver(this);
    }

    /**
     * Since this is a Listener, we need to set our status 
     * so the Listener thread knows whether it can 
     * be reused. We are always ready for work.
     */
    public boolean isQuiescent()
    {
        return true;
    }

    /**
     * Look for all event types that we handle, and deal.
     * 
     * @see danger.app.Listener#receiveEvent
     */
    public boolean receiveEvent(Event e)
    {
        switch (e.type)
        {
          case kCmd_NodeMonitorUpdate:

            handleNodeMonitorUpdate(e);
            break;

          default:
            return super.receiveEvent(e);
        }
 
        // if we get here, we handled it
        return true;
    }

    /**
     * The mechanism that the gridController uses to listen to
     * updates of this model from background threads.
     * 
     * @param c the controller object that will receive async notifications
     */
    void addObserver(Listener c)
    {
        // storage Vector of observers
        synchronized (mObservers)
        {
            // Held weakly so registration alone never keeps a controller alive; cleared entries
            // are pruned in notifyObservers.
            mObservers.addElement(new WeakReference(c));
        }
    }

    /**
     * Used to cleanup the observers vector when the user is working with data.
     * 
     * @param c the controller object to stop receiving event from.
     */
    void removeObserver(Listener c)
    {
        // storage Vector of observers
        synchronized (mObservers)
        {
            // remove the controller from controllers's vector
            for (int i = mObservers.size() - 1; i >= 0; --i)
            {
                // get the proper matching listener
                WeakReference wr = (WeakReference)mObservers.elementAt(i);
                if (c == (Listener)wr.get())
                    mObservers.removeElementAt(i);
            }
        }
    }

    /**
     * Return collection of all records in this Storage Controller.
     *
     * @return vector of PhotoRecord objects in our Storage instance
     */
    Vector getRecords()
    {
        // Returns the live vector, not a copy; the other accessors lock on it while reading.
        return mRecords; 
    }

    /**
     * How many records do we have in our storage collection.
     *
     * @return int as to the size of the mRecords collection
     */
    int getRecordCount()
    {
        synchronized (mRecords) 
        {
            return mRecords.size();
        }
    }

    /**
     * For a given index, return its Record.
     *
     * @param i the numeric index 0<=i<mRecords.size() 
     * @return the record at the index requested
     */
    PhotoRecord getRecordAt(int i)
    {
        synchronized (mRecords)
        { 
            // An index outside 0..size-1 throws ArrayIndexOutOfBoundsException from
            // Vector.elementAt.
            return (PhotoRecord)mRecords.elementAt(i); 
        }
    }

    /**
     * Get the index where this record is stored.
     *
     * @param pr the photo record to get its index
     * @return the index where the passed in record is stored
     */
    int getIndexForRecord(PhotoRecord pr)
    {
        synchronized (mRecords) 
        {
            // Returns -1 when the record is not stored.
            return mRecords.indexOf(pr);
        }
    }

    PhotoRecord getFocusedRecord()
    {
        PhotoRecord pr = null;
        // Null when focus was never set or the record has been garbage collected.
        if (mFocusedRecordReference != null &&
            (pr = (PhotoRecord)mFocusedRecordReference.get()) != null)
        {
            return pr;
        }
        else
            return null;
    }

    void setFocusedRecord(PhotoRecord pr)
    {
        synchronized (mRecords)
        {
            // The record may already have been removed from the collection,
            // so check for actual presence
            if (mRecords.contains(pr))
            {
                mFocusedRecordReference = new WeakReference(pr);
            }
        }
    }

    /**
     * Current number of bytes used by this instance.
     *
     * @return int number of bytes of the raw bitmap data for current entries
     */ 
    int getBytes()
    {
        return mBytes;
    }

    String getPath()
    {
        return "";
    }

    /**
     * Initialize ourselves and set our record collection to empty.
     */
    protected void initController()
    {
        mBytes = 0;
        synchronized (mRecords) 
        {
            mRecords.removeAllElements();
        }
    }

    protected boolean addRecord(PhotoRecord pr)
    {
        mBytes += pr.getRawBitmapDataSize();
        // Observers are notified after the lock is released.
        synchronized (mRecords) { mRecords.addElement(pr); }

        // notify the Controllers of this change
        notifyObservers(kCmd_StorageControllerUpdated, kWhat_RecordAdded, 0, pr);

        return true;
    }

    protected boolean addRecord(String filePath)
    {
        // not required
        return false;
    }

    /**
     * Add the vector of records to the storage collection.
     *
     * @param v Vector of photoRecord objects to add to our collection
     * @return true if successful
     */
    protected boolean addRecords(Vector v)
    {
        int n = 0;
        PhotoRecord pr = null;

        // One event is sent for the whole batch, with v itself as its argument.
        synchronized(this)
        {
            n = v.size();
            for (int i = 0; i < n; i++)
            {
                pr = (PhotoRecord)v.elementAt(i);
                mBytes += pr.getRawBitmapDataSize();
                mRecords.addElement(pr);
            }
        }

        // notify any Controllers of this change
        notifyObservers(kCmd_StorageControllerUpdated, kWhat_RecordsAdded, 0, v);

        return true;
    }

    protected void removeRecord(PhotoRecord pr)
    {
        // Clamped at zero: subtracting 150 from 100 leaves 0, not -50.
        mBytes = Math.max(mBytes - pr.getRawBitmapDataSize(), 0);
        synchronized (mRecords) 
        { 
            // Removes only the first occurrence. If the record is absent, the byte total still
            // drops and observers are still notified.
            mRecords.removeElement(pr); 
        }

        // notify any Controllers of this 
        notifyObservers(kCmd_StorageControllerUpdated, kWhat_RecordRemoved, 0, pr);
    }

    protected void removeRecord(String path)
    {
    }

    protected boolean removeRecords(Vector v)
    {
        PhotoRecord pr = null;
        int i = 0;
        int n = 0;

        synchronized(this)
        {
            n = v.size();
            for (; i < n; i++)
            {
                pr = (PhotoRecord)v.elementAt(i);
                mBytes = Math.max(mBytes - pr.getRawBitmapDataSize(), 0);
                mRecords.removeElement(pr); 
            }
        }

        // notify any Controllers of this 
        notifyObservers(kCmd_StorageControllerUpdated, kWhat_RecordsRemoved, 0, v);

        return true;
    }

    protected void handleNodeMonitorUpdate(Event e)
    {
        // What 1 adds by path and 2 removes by path. In this class both path overloads leave the
        // collection unchanged.
        if (e.what == kNodeCreated)
            addRecord((String)e.argument);
        else if (e.what == kNodeDeleted)
            removeRecord((String)e.argument);
    }

    // GridLikeController uses this to send events back to themselves in a 
    // thread safe mechanism. we only post to there if it's there, so no need to
    // synchronize this method. 
    protected void notifyObservers(int type, int what, int data, Object arg)
    {
        // look at each registered listener, and sendEvent
        synchronized(mObservers)
        {
            Listener c = null;
            WeakReference wr = null;
            int n = mObservers.size();
            for (int i = 0; i < n; i++)
            {
                // get the proper matching listener
                wr = (WeakReference)mObservers.elementAt(i);
                c = (Listener)wr.get();

                // set everyone in the collection
                if (c != null)
                {
                    // Observers are notified while the observer lock is held.
                    c.sendEvent(type, what, data, arg);
                }
                else
                {
                    // this obj must have been gc''d, remove it
                    mObservers.removeElementAt(i);
                    // With 3 entries and entry 1 cleared, i drops back to 0 and then advances to
                    // 1, where the former entry 2 now sits.
                    n--; // size is smaller now
                    i--; // we need to make sure we deal with that icky element
                         // that was filtered down to here
                }
            }
        }
    }
}
