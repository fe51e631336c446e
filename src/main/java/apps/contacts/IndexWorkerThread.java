/*
 * Keeps one daemon thread per contacts manager, which rebuilds that manager's index when woken.
 * Given a different manager, getInstance stops the old thread and starts a new one. wake sets a
 * flag that the thread clears, so several wakes before it runs lead to one rebuild.
 */
package apps.contacts;

/**
 * The background thread that rebuilds the contacts manager's search index after a change, so the
 * next search need not wait for it. wake() asks for a rebuild.
 */
class IndexWorkerThread implements Runnable
{
    private static IndexWorkerThread sInstance = null;

    private final ContactsManagerImplementation mManager;
    private boolean mWoken;
    private boolean mStopped;

    private IndexWorkerThread(ContactsManagerImplementation inManager)
    {
        mManager = inManager;
    }

    static synchronized IndexWorkerThread getInstance(ContactsManagerImplementation inManager)
    {
        if (sInstance == null || sInstance.mManager != inManager)
        {
            if (sInstance != null)
                sInstance.stop();
            sInstance = new IndexWorkerThread(inManager);
            Thread t = new Thread(sInstance, "contacts-index");
            t.setDaemon(true);
            t.start();
        }
        return sInstance;
    }

    private synchronized void stop()
    {
        mStopped = true;
        notify();
    }

    synchronized void wake()
    {
        mWoken = true;
        notify();
    }

    public void run()
    {
        for (;;)
        {
            try
            {
                synchronized (this)
                {
                    while (!mWoken && !mStopped)
                        wait();
                    // Stopping wins over a pending wake: a stopped thread exits without
                    // rebuilding.
                    if (mStopped)
                        return;
                    mWoken = false;
                }
                // The rebuild runs outside the lock, so a wake call during it sets the flag again
                // and causes one more rebuild afterwards.
                mManager.requestBuildIndex();
            }
            catch (Throwable t)
            {
                Monitor.print(1, "Contacts: caught exception building the index", t);
            }
        }
    }
}
