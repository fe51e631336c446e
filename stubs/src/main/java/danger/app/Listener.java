// Stand-in for the host platform: something that receives events. sendEvent posts an event for
// this listener on its dispatcher (the host's one event thread unless it was made with another);
// an event that names another target goes to that target.
package danger.app;

public class Listener {
    final Dispatcher mDispatcher;

    public Listener() {
        mDispatcher = Dispatcher.main();
    }

    public Listener(Dispatcher dispatcher) {
        mDispatcher = dispatcher;
    }

    public boolean receiveEvent(Event event) {
        return false;
    }

    /** Posts the event for its target, or for this listener when it names none. */
    public void sendEvent(Event event) {
        sendEvent(event, 0);
    }

    /** Posts the event after delay milliseconds (for its target, else this listener). */
    public void sendEvent(Event event, int delay) {
        if (event.target == null) {
            event.target = this;
        }
        event.target.mDispatcher.post(event, delay);
    }

    /** Posts the event behind those waiting; the stand-in's queue is in order anyway. */
    public void sendLowPriorityEvent(Event event) {
        sendEvent(event);
    }

    public void sendEvent(int type) {
        sendEvent(new Event(this, type));
    }

    public void sendEvent(int type, int what, int data, Object argument) {
        sendEvent(new Event(this, type, what, data, argument));
    }

    /** Delivers the event now, on the calling thread. */
    public boolean dispatchNow(Event event) {
        return receiveEvent(event);
    }

    public Dispatcher getDispatcher() {
        return mDispatcher;
    }
}
