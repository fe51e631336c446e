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

    private IndexWorkerThread(ContactsManagerImplementation inManager)
    {
        mManager = inManager;
    }

    static synchronized IndexWorkerThread getInstance(ContactsManagerImplementation inManager)
    {
        if (sInstance == null || sInstance.mManager != inManager)
        {
            sInstance = new IndexWorkerThread(inManager);
            Thread t = new Thread(sInstance, "contacts-index");
            t.setDaemon(true);
            t.start();
        }
        return sInstance;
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
                    while (!mWoken)
                        wait();
                    mWoken = false;
                }
                mManager.requestBuildIndex();
            }
            catch (Throwable t)
            {
                Monitor.print(1, "Contacts: caught exception building the index", t);
            }
        }
    }
}
