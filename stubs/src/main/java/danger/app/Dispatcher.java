// Stand-in for the host platform: an event loop. The host's main dispatcher runs on one thread
// and delivers the events posted to it in order (delayed ones when they are due); an app may run
// another Dispatcher on a thread of its own. waitIdle lets the host and tests wait until every
// event that is due has been handled.
package danger.app;

import java.util.ArrayList;

public class Dispatcher implements Runnable {
    private static Dispatcher sMain;

    private final ArrayList mQueue = new ArrayList();   // of Pending, ordered by due time
    private Listener mDefaultListener;
    private boolean mBusy;
    private Thread mThread;

    private static final class Pending {
        final Event event;
        final long due;

        Pending(Event event, long due) {
            this.event = event;
            this.due = due;
        }
    }

    private static final ArrayList sAll = new ArrayList();   // of WeakReference to every dispatcher

    public Dispatcher() {
        synchronized (sAll) {
            sAll.add(new java.lang.ref.WeakReference(this));
        }
    }

    public static synchronized Dispatcher main() {
        if (sMain == null) {
            sMain = new Dispatcher();
            Thread t = new Thread(sMain, "host-events");
            t.setDaemon(true);
            sMain.mThread = t;
            t.start();
        }
        return sMain;
    }

    public void setDefaultListener(Listener listener) {
        mDefaultListener = listener;
    }

    public boolean isDispatchThread() {
        return Thread.currentThread() == mThread;
    }

    public synchronized void post(Event event, int delay) {
        long due = System.currentTimeMillis() + Math.max(0, delay);
        Pending p = new Pending(event, due);
        int i = mQueue.size();
        while (i > 0 && ((Pending) mQueue.get(i - 1)).due > due) {
            i--;
        }
        mQueue.add(i, p);
        notifyAll();
    }

    /** Drops the pending events that are this very event (a stopped timer's). */
    public synchronized void cancel(Event event) {
        for (int i = mQueue.size() - 1; i >= 0; i--) {
            if (((Pending) mQueue.get(i)).event == event) {
                mQueue.remove(i);
            }
        }
    }

    public void run() {
        if (mThread == null) {
            mThread = Thread.currentThread();
        }
        for (;;) {
            Event event;
            synchronized (this) {
                mBusy = false;
                notifyAll();
                for (;;) {
                    long now = System.currentTimeMillis();
                    if (!mQueue.isEmpty() && ((Pending) mQueue.get(0)).due <= now) {
                        break;
                    }
                    try {
                        if (mQueue.isEmpty()) {
                            wait();
                        } else {
                            wait(Math.max(1, ((Pending) mQueue.get(0)).due - now));
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                event = ((Pending) mQueue.remove(0)).event;
                mBusy = true;
            }
            deliver(event);
        }
    }

    private void deliver(Event event) {
        Listener target = event.target != null ? event.target : mDefaultListener;
        if (target == null) {
            return;
        }
        try {
            if (this == sMain) {
                Application.setCurrentApp(Application.appFor(target));
            }
            target.receiveEvent(event);
        } catch (Throwable t) {
            System.err.println("event " + event + " threw:");
            t.printStackTrace();
        }
    }

    /**
     * Waits until no event is being handled and none is due within the next grace milliseconds,
     * or until timeout milliseconds have passed. Returns true when idle.
     */
    public boolean waitIdle(long grace, long timeout) {
        long end = System.currentTimeMillis() + timeout;
        synchronized (this) {
            for (;;) {
                long now = System.currentTimeMillis();
                boolean dueSoon = !mQueue.isEmpty() && ((Pending) mQueue.get(0)).due <= now + grace;
                if (!mBusy && !dueSoon) {
                    return true;
                }
                if (now >= end) {
                    return false;
                }
                try {
                    wait(Math.min(20, end - now));
                } catch (InterruptedException e) {
                    return false;
                }
            }
        }
    }

    /**
     * Waits until the host's event thread and the apps' own dispatchers are all idle at once (see
     * waitIdle), or timeout milliseconds have passed. Returns true when idle.
     */
    public static boolean settle(long timeout) {
        if (main().isDispatchThread()) {
            return true;
        }
        long end = System.currentTimeMillis() + timeout;
        for (;;) {
            Object[] all;
            synchronized (sAll) {
                all = sAll.toArray();
            }
            boolean idle = true;
            for (int i = 0; i < all.length; i++) {
                Dispatcher d = (Dispatcher) ((java.lang.ref.WeakReference) all[i]).get();
                if (d != null && !d.isDispatchThread()) {
                    idle &= d.waitIdle(50, 0);
                    d.waitIdle(50, Math.max(0, end - System.currentTimeMillis()));
                }
            }
            if (idle || System.currentTimeMillis() >= end) {
                return idle;
            }
        }
    }

    /** Runs r on the host's event thread and waits for it (timeout ms); rethrows what it threw. */
    public static void invokeAndWait(final Runnable r, long timeout) {
        if (main().isDispatchThread()) {
            r.run();
            return;
        }
        final Throwable[] thrown = new Throwable[1];
        final boolean[] done = new boolean[1];
        Listener runner = new Listener() {
            public boolean receiveEvent(Event e) {
                try {
                    r.run();
                } catch (Throwable t) {
                    thrown[0] = t;
                }
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
                return true;
            }
        };
        runner.sendEvent(new Event(runner, 0));
        long end = System.currentTimeMillis() + timeout;
        synchronized (done) {
            while (!done[0] && System.currentTimeMillis() < end) {
                try {
                    done.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        if (!done[0]) {
            throw new IllegalStateException("the event thread did not answer in " + timeout + " ms");
        }
        if (thrown[0] instanceof RuntimeException) {
            throw (RuntimeException) thrown[0];
        }
        if (thrown[0] instanceof Error) {
            throw (Error) thrown[0];
        }
        if (thrown[0] != null) {
            throw new RuntimeException(thrown[0]);
        }
    }
}
