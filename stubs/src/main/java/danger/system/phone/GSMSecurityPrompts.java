// Stand-in for the host platform: the SIM security requests that would ask for PIN2. There is no
// prompt: FDN is switched at once and the event answered with an AsyncResult.
package danger.system.phone;

import danger.app.Event;
import danger.system.Hardware;
import danger.util.AsyncResult;

public class GSMSecurityPrompts {
    public static void setFDNActiveNoPrompt(boolean active, Event done) {
        Hardware.getPhoneInterface().setFDNActive(active);
        if (done != null) {
            Event e = new Event(done);
            e.argument = new AsyncResult(done.argument, null, null);
            e.sendToTarget();
        }
    }
}
