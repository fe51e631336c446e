// Stand-in for the host platform: the answer of an asynchronous request, carried as an event's
// argument: the caller's own argument, the result, and the error (null on success).
package danger.util;

public class AsyncResult {
    public Object mUserArg;
    public Object mResult;
    public Throwable mError;

    public AsyncResult(Object userArg, Object result, Throwable error) {
        mUserArg = userArg;
        mResult = result;
        mError = error;
    }
}
