/*
 * Listener test helper that checks events arrive in a scripted order. Tests queue event types with
 * addExpectedEventType, receiveEvent consumes them in order, and waitForCompletion blocks until
 * the queue drains and then reports whether every event matched.
 */
package apps.sms;

import danger.app.Event;
import danger.app.Listener;
import danger.util.DEBUG;

import java.util.ArrayList;
import java.util.List;

class TEST_SleepListener extends Listener
{
    private boolean         mFinished;
    private boolean         mSuccess;
    private boolean         mFailed;
    private List            mExpectedEventTypeQueue;

    public boolean receiveEvent(Event e)
    {
        // An event that arrives with an empty queue or does not match the head sets failure. A
        // failure is kept until waitForCompletion reports it.
        if( !mExpectedEventTypeQueue.isEmpty() && (e.type == ((Integer)mExpectedEventTypeQueue.remove( 0 )).intValue()) ) {
            mSuccess = true;
        }
        else {
            DEBUG.p( "TEST_SleepListener: Unexpected event type " + e.type );
            mSuccess = false;
            mFailed = true;
        }

        // The waiter is woken only after the last expected event. notify runs inside synchronized
        // because it needs the monitor.
        if( mExpectedEventTypeQueue.isEmpty() ) {
            synchronized( this ) {
                mFinished = true;
                this.notify();
            }
        }

        return( true );
    }

    void addExpectedEventType(int type)
    {
        mExpectedEventTypeQueue.add( new Integer( type ) );
    }

    boolean waitForCompletion()
    {
        synchronized( this ) {
            while( !mFinished ) {
                try { this.wait(); } catch( InterruptedException ie ) {}
            }

            // Resetting these flags lets the same listener be reused for the next batch of
            // expected events.
            mFinished = false;
        }

        // mSuccess reflects only the last event, so mFailed is needed to catch earlier mismatches.
        boolean success = mSuccess && !mFailed;
        mFailed = false;
        return( success );
    }

    private final void init()
    {
        mExpectedEventTypeQueue = new ArrayList( 3 );
    }

    TEST_SleepListener()
    {
        init();
    }
}
