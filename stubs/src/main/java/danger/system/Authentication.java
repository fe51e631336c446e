// Stand-in for the host platform: the SIM validation service. The simulated SIM has no error and
// needs no validation.
package danger.system;

public class Authentication {
    public static int getSIMError() {
        return 0;
    }

    public static void simValidation() {
    }
}
