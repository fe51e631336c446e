// Stand-in for the host platform: the network status service, which the apps tell (event 100)
// when the radio was switched. It takes the events and does nothing with them.
package danger.system;

import danger.app.Listener;

public class NetworkStatus extends Listener {
    private static NetworkStatus sInstance;

    public static synchronized NetworkStatus instance() {
        if (sInstance == null) {
            sInstance = new NetworkStatus();
        }
        return sInstance;
    }

    public void registerListener(danger.app.Listener listener) {
    }

    public void deregisterListener(danger.app.Listener listener) {
    }
}
