// Stand-in for the host platform: the SIM's security state. The simulated SIM is ready (status 1)
// and asks for no PIN.
package danger.system.phone;

public class GSMSecurity {
    public static int getSIMStatus() {
        return 1;
    }
}
