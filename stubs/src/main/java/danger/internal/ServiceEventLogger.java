// Stand-in for the host platform: the service event log; it keeps nothing.
package danger.internal;

public class ServiceEventLogger {
    public static void log(String service, String event) {
    }
}
