// Stand-in for the host platform: the system's "no service" alert; it prints the error.
package danger.system;

public class NoServiceErrorHandler {
    public static void AlertHandleError(int error) {
        System.out.println("[host] no service: error " + error);
    }
}
