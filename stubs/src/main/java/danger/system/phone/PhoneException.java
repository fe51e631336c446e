// Stand-in for the host platform: a failed request to the modem.
package danger.system.phone;

public class PhoneException extends Exception {
    public PhoneException(String message) {
        super(message);
    }
}
