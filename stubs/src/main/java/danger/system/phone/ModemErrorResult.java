// Stand-in for the host platform: the modem's error answer to an AT command (such as
// "+CMS ERROR: 321"); the response text may be rewritten by whoever catches it.
package danger.system.phone;

public class ModemErrorResult extends RuntimeException {
    public String response;

    public ModemErrorResult(String response) {
        super(response);
        this.response = response;
    }
}
