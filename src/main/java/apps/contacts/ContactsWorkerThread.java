/*
 * Runs contact tasks on one daemon thread, which the first getInstance call creates. queueTask
 * appends a task to a shared list and wakes the thread. The thread takes tasks from the front one
 * at a time and handles them outside the lock. Only index tasks do anything.
 */
package apps.contacts;

import java.util.LinkedList;

/**
 * The one background thread that runs ContactsTaskContainer tasks in the order they were queued.
 */
class ContactsWorkerThread implements Runnable
{
    private static ContactsWorkerThread sInstance = null;

    private final LinkedList mPendingTasks = new LinkedList();

    static synchronized ContactsWorkerThread getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new ContactsWorkerThread();
            Thread t = new Thread(sInstance, "contacts-worker");
            t.setDaemon(true);
            t.start();
        }
        return sInstance;
    }

    void queueTask(ContactsTaskContainer task)
    {
        synchronized (mPendingTasks)
        {
            mPendingTasks.addLast(task);
            mPendingTasks.notify();
        }
    }

    public void run()
    {
        for (;;)
        {
            try
            {
                ContactsTaskContainer task;
                synchronized (mPendingTasks)
                {
                    // A loop rather than an if checks again after each wake-up, because wait can
                    // return while the list is still empty.
                    while (mPendingTasks.isEmpty())
                        mPendingTasks.wait();
                    task = (ContactsTaskContainer)mPendingTasks.removeFirst();
                }
                // Handled outside the lock, so queueTask can add tasks while this one runs.
                handleTask(task);
            }
            catch (Throwable t)
            {
                Monitor.print(1, "Contacts: caught exception processing tasks in worker thread", t);
            }
        }
    }

    private final void handleTask(ContactsTaskContainer task)
    {
        switch (task.mType)
        {
            case ContactsTaskContainer.kType_IndexContact:
                // get returns null if the contact was collected after the task was queued, and the
                // task is then skipped.
                ContactDataRecord item = (ContactDataRecord)task.mReference.get();
                if (item != null && Contacts.sContactsManager != null)
                    Contacts.sContactsManager.addContactToIndex(item);
                break;

            default:
                break;
        }
    }
}
