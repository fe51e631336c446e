// Stand-in for the host platform: the service event log; it keeps the last entry.
package danger.internal;

public class ServiceEventLogger {
    public static String sLast;

    public static void log(String service, String event) {
        sLast = service + " " + event;
    }
}
