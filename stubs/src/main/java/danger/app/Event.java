// Stand-in for the host platform: an event, as the platform's event queue delivers it to a
// Listener. It keeps the fields and the constructor shapes the apps use; sendToTarget() posts it
// on the target's dispatcher.
package danger.app;

public class Event {
    // Stand-in-only event types for input, delivered to windows and views.
    public static final int kKeyDown = -90001;
    public static final int kKeyUp = -90002;
    public static final int kWidgetDown = -90003;
    public static final int kWidgetUp = -90004;
    public static final int kKeyHeld = -90005;     // a key held down
    public static final int kShortcut = -90006;    // a key pressed with the menu key
    public static final int kPeriodicPulse = -90007;   // the periodic pulse (what: the time), to the front window
    public static final int kRawKeyDown = -90008;  // a raw key (what: its code) pressed
    public static final int kRawKeyUp = -90009;    // and released

    public int type;
    public int what;
    public int data;
    public Object argument;
    public Listener target;
    public int modifiers;

    public Event() {
    }

    public Event(int type) {
        this.type = type;
    }

    public Event(int type, int what) {
        this.type = type;
        this.what = what;
    }

    public Event(int type, int what, int data, Object argument) {
        this.type = type;
        this.what = what;
        this.data = data;
        this.argument = argument;
    }

    public Event(Listener target, int type) {
        this.target = target;
        this.type = type;
    }

    public Event(Listener target, int type, int what) {
        this(target, type);
        this.what = what;
    }

    public Event(Listener target, int type, int what, int data) {
        this(target, type, what);
        this.data = data;
    }

    public Event(Listener target, int type, int what, int data, Object argument) {
        this(target, type, what, data);
        this.argument = argument;
    }

    public Event(Event other) {
        this(other.target, other.type, other.what, other.data, other.argument);
        this.modifiers = other.modifiers;
    }

    public void setListener(Listener target) {
        this.target = target;
    }

    public void setArgument(Object argument) {
        this.argument = argument;
    }

    public boolean modifierIsActive(int modifier) {
        return (modifiers & modifier) != 0;
    }

    public int getHorizontalCount() {
        return 0;
    }

    public int getVerticalCount() {
        return 1;
    }

    /** Posts this event to its target's dispatcher. */
    public void sendToTarget() {
        if (target != null) {
            target.sendEvent(this);
        }
    }

    public String toString() {
        return "Event[type=" + type + " what=" + what + " data=" + data
                + " arg=" + argument + " target=" + (target == null ? null : target.getClass().getName()) + "]";
    }
}
