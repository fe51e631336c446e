// Stand-in for the host platform: the system's "no service" alert; it prints the error.
package danger.system;

public class NoServiceErrorHandler {
    public static void AlertHandleError(int error) {
        System.out.println("[host] no service: error " + error);
    }

    /** The error with the service's name; with alert false it is only logged. */
    public static void AlertHandleError(int error, String service, boolean alert) {
        AlertHandleError(error);
    }
}
