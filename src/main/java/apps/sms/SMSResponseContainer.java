package apps.sms;

import danger.system.phone.ATDriverError;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of one SMS command to the radio: the result (1 ok, -1 ERROR or +CME ERROR, -2 +CMS
 * ERROR with its error code, -3 driver error) and the values of the answer.
 */
final class SMSResponseContainer
{
    private int mResult;
    private List mTokens = new ArrayList();
    private int mErrorCode;
    private ATDriverError mATDriverError;

    SMSResponseContainer(int result)
    {
        mResult = result;
    }

    final int getResult() { return mResult; }

    final void setResult(int result) { mResult = result; }

    final void addToken(Object token) { mTokens.add(token); }

    final void setTokens(List tokens) { mTokens = tokens == null ? new ArrayList() : tokens; }

    final List getTokens() { return mTokens; }

    final Object tokenAt(int index) { return mTokens.get(index); }

    final int getTokenCount() { return mTokens.size(); }

    final void setErrorCode(Integer code) { mErrorCode = code.intValue(); }

    final int getErrorCode() { return mErrorCode; }

    final void setATDriverError(ATDriverError error) { mATDriverError = error; }

    final ATDriverError getATDriverError() { return mATDriverError; }
}
