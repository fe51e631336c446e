// Stand-in for the host platform: posts a system event to every app that registered for its type.
// The media player's state, as it tells the system (the launcher's status line), is kept.
package danger.ui;

import danger.app.Application;
import danger.app.Event;

public class EventManager {
    public static void processEvent(Event event) {
        Application.broadcastHostEvent(event);
    }

    private static int sMediaPlayerState;

    public static synchronized void sendMediaPlayerStateChangedEvent(int state, Object track) {
        sMediaPlayerState = state;
    }

    public static synchronized int getMediaPlayerState() {
        return sMediaPlayerState;
    }
}
