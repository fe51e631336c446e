package apps.sms;

import danger.app.Event;

/**
 * One task for the worker thread: its number, its payload, whether it is retried when it fails
 * (the same flag asks for the progress dialog where a task has one), and the event sent when it
 * is done, with data 1 when it passed and 0 when it failed.
 */
final class SMSTaskContainer
{
    private static final int kRetryDelay = 5000;
    private static final int kMaxRetryDelay = 3600000;
    private static int sTasksStarted;

    private final int mTask;
    private Object mPayload;
    private final boolean mRetry;
    private final Event mCompletionEvent;
    private int mRetryCount;
    private int mRetryDelay = kRetryDelay;

    SMSTaskContainer(int task, Object payload, boolean retry, Event completionEvent)
    {
        mTask = task;
        mPayload = payload;
        mRetry = retry;
        mCompletionEvent = completionEvent;
    }

    /** Counts the tasks the worker has taken up. */
    static final synchronized void taskStarted()
    {
        sTasksStarted++;
    }

    final int getTask() { return mTask; }

    final Object getPayload() { return mPayload; }

    final void setPayload(Object payload) { mPayload = payload; }

    final boolean getShowDialog() { return mRetry; }

    final boolean shouldRetry() { return mRetry; }

    final int getRetryCount() { return mRetryCount; }

    final int getRetryDelay() { return mRetryDelay; }

    final void setRetryDelay(int delay) { mRetryDelay = delay; }

    /** One more retry: the delay doubles from the scale (in milliseconds), up to an hour. */
    final void incrementRetryCount(int scale)
    {
        mRetryCount++;
        long delay = (long)scale << Math.min(mRetryCount - 1, 20);
        mRetryDelay = (int)Math.min(delay, kMaxRetryDelay);
    }

    final void taskFinished(boolean passed)
    {
        if (mCompletionEvent != null && mCompletionEvent.target != null) {
            Event done = new Event(mCompletionEvent);
            done.data = passed ? 1 : 0;
            mCompletionEvent.target.sendEvent(done);
        }
    }
}
