// Stand-in for the host platform: a message as its provider receives it (event -34, its `what`
// the number the provider registered). complete() sends the sender's reply event, carrying the
// message with whatever items the provider added to it.
package danger.app;

public class IPCIncoming {
    private final IPCMessage mMessage;
    private final Bundle mSender;
    private final Event mReply;
    private boolean mCompleted;

    public IPCIncoming(IPCMessage message, Bundle sender, Event reply) {
        mMessage = message;
        mSender = sender;
        mReply = reply;
    }

    public IPCMessage getMessage() {
        return mMessage;
    }

    public Bundle getSender() {
        return mSender;
    }

    public void setAutoComplete(boolean autoComplete) {
    }

    public synchronized void complete() {
        if (mCompleted) {
            return;
        }
        mCompleted = true;
        if (mReply != null) {
            Event e = new Event(mReply);
            e.argument = mMessage;
            if (e.target != null) {
                e.target.sendEvent(e);
            } else {
                Registrar.hostReply(mMessage);
            }
        }
    }

    /** Completes and brings the sender back to the front. */
    public void completeReturnToSender() {
        complete();
        if (mSender != null) {
            Application.bringToForeground(mSender);
        }
    }
}
