// Stand-in for the host platform: the alert that asks whether to make a number a favourite. Its
// OK button sends the given event.
package danger.contacts;

import danger.app.Event;
import danger.ui.AlertWindow;
import danger.ui.Button;

public class FavoritesConfirmationAlert extends AlertWindow {
    public FavoritesConfirmationAlert(int kind, String name, String phone, Event okEvent, Event cancelEvent) {
        setTitle(name);
        setMessage(phone);
        Button ok = new Button("OK");
        ok.setId(1);
        ok.setEvent(okEvent);
        addChild(ok);
    }
}
