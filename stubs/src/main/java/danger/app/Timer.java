// Stand-in for the host platform: a timer that posts its event (type -26 unless one is given) to
// its listener after the delay, again and again when it repeats.
package danger.app;

public class Timer extends Listener {
    private int mDelay;
    private final boolean mRepeat;
    private final Listener mListener;
    private final Event mTick;
    private Event mPending;

    public Timer(int delay, boolean repeat, Listener listener) {
        this(delay, repeat, listener, 0, null);
    }

    public Timer(int delay, boolean repeat, Listener listener, Object argument) {
        this(delay, repeat, listener, 0, argument);
    }

    /** The tick is event -26 carrying data. */
    public Timer(int delay, boolean repeat, Listener listener, int data) {
        this(delay, repeat, listener, data, null);
    }

    /** The tick is event -26 carrying data and argument. */
    public Timer(int delay, boolean repeat, Listener listener, int data, Object argument) {
        mDelay = delay;
        mRepeat = repeat;
        mListener = listener;
        mTick = new Event(listener, -26, 0, data, argument);
    }

    public synchronized void start() {
        stop();
        schedule();
    }

    private void schedule() {
        mPending = new Event(this, 0);
        mPending.target = this;
        Dispatcher.main().post(mPending, mDelay);
    }

    public synchronized void stop() {
        if (mPending != null) {
            Dispatcher.main().cancel(mPending);
            mPending = null;
        }
    }

    /** Sets the delay and starts the timer again from now, whether or not it was running. */
    public synchronized void resetDelay(int delay) {
        mDelay = delay;
        start();
    }

    public boolean receiveEvent(Event e) {
        Event tick;
        synchronized (this) {
            if (e != mPending) {
                return true;
            }
            mPending = null;
            if (mRepeat) {
                schedule();
            }
            tick = new Event(mTick);
            tick.target = mListener;
        }
        if (mListener != null && mListener.mDispatcher == mDispatcher) {
            mListener.receiveEvent(tick);
        } else if (mListener != null) {
            mListener.sendEvent(tick);
        }
        return true;
    }
}
