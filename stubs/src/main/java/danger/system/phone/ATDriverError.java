// Stand-in for the host platform: the modem driver's error, with its code.
package danger.system.phone;

public class ATDriverError extends Exception {
    public int mCode;

    public ATDriverError(int code) {
        super("AT driver error " + code);
        mCode = code;
    }
}
