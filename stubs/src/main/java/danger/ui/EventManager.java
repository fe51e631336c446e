// Stand-in for the host platform: posts a system event to every app that registered for its type.
package danger.ui;

import danger.app.Application;
import danger.app.Event;

public class EventManager {
    public static void processEvent(Event event) {
        Application.broadcastHostEvent(event);
    }

    public static synchronized void sendMediaPlayerStateChangedEvent(int state, Object track) {
    }
}
