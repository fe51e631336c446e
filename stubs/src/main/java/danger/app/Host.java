// Stand-in for the host platform: the host program. It boots the stand-in, starts the apps named
// on the command line (default: every app of the suite that is in the build) the way the
// platform does (constructor, launch(), resume()), brings the first to the front, and then reads
// console commands from standard input, one a line, printing the front window after each:
//   menu <item id>[/<sub id>]   choose an item of the front window's action menu (an id, or a
//                               title for items built without one: a number no item has as its
//                               id is taken as a title), each level in its own menu
//   key <char>|enter|space|backspace  a key press      hold <char>  a key held down
//   shortcut <char or code>     a key pressed with the menu key          widget <name or number>  a device button
//   set <view id> <text>        type into / set a view
//   click <view id or text>     activate a view (one without an id by the text it shows)
//   app <class>                 bring that app to the front
//   inject <kind> <data>        a device event (ring <number>, answer, hangup [index] for calls,
//                               operator <name>, card mount|unmount|usb on|usb off, battery
//                               <level> [charging], hinge open|closed, calls <n>, mail <file>,
//                               batterydoor off|on, sms <PDU> stored on the modem and announced,
//                               cmt <PDU> / cds <PDU> a message / status report handed on at once,
//                               sync <message> the contacts sync service sends, see SyncService)
//   ipc <service> <k>=<v>...    an IPC message to a provider, as another app would send it
//                               (a value bytes:<text> is sent as bytes; k="<v>" keeps its spaces and stays text)
//   lock / unlock               the lock manager's part      dump / quit
//   provider <service> <name>   another device app, a provider of the service ("send-via",
//                               "mime.<type>", "ext.<extension>"): it prints each message it gets
//   hold select                 the select button held: the focused view's context menu
//   raw <code> [down|up]        a raw key pressed and released, or only pressed (held) or released:
//                               88 and 90 the shift keys (presses sent while one is held carry
//                               modifier 1), 114 the right shoulder key
//   mod <bits> <command>        the command's presses carry these modifiers too (2, 4, 16, 0x40
//                               the trackball), e.g. mod 2 widget -11
//   wait <ms>                   let that much time pass (timers fire, the front window gets
//                               the periodic pulse each second)
package danger.app;

import danger.lock.SystemLockManager;
import danger.system.Hardware;
import danger.ui.Container;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.View;
import danger.ui.Window;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;

public class Host {
    /** The suite's app classes, in the order the host starts them. */
    public static final String[] kSuite = {
        "apps.sms.SMS", "apps.contacts.Contacts", "apps.telephone.Telephone", "apps.camera.Camera",
        "apps.mediaplayer.MediaPlayer", "apps.email.Email", "apps.im.IM", "apps.launcher.Launcher",
    };

    static final long kTimeout = 10000;
    static final long kPulse = 1000;   // ms between the periodic pulses while time passes
    static int sModifiers;   // the modifiers of the presses of a `mod` command
    static final java.util.HashSet sHeldRawKeys = new java.util.HashSet();   // raw keys held down

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        ArrayList names = new ArrayList();
        for (int i = 0; i < args.length; i++) {
            names.addAll(java.util.Arrays.asList(args[i].trim().split("\\s+")));
        }
        if (names.isEmpty() || (names.size() == 1 && names.get(0).equals(""))) {
            names.clear();
            for (int i = 0; i < kSuite.length; i++) {
                if (inBuild(kSuite[i])) {
                    names.add(kSuite[i]);
                }
            }
        }
        Application[] started = start((String[]) names.toArray(new String[names.size()]));
        for (int i = 0; i < names.size(); i++) {
            ArrayList drawn = splash(started[i]);
            for (int k = 0; k < drawn.size(); k++) {
                System.out.println("splash " + names.get(i) + " painted \"" + drawn.get(k) + "\"");
            }
        }
        if (!names.isEmpty()) {
            front((String) names.get(0));
        }
        System.out.println("host ready: " + names);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.equals("quit")) {
                break;
            }
            try {
                command(line);
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            Dispatcher.settle(kTimeout);
            print(System.out);
        }
        System.exit(0);
    }

    static boolean inBuild(String className) {
        try {
            Class.forName(className, false, Host.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Starts an app as the platform does: constructor, launch(), resume(). */
    public static Application start(final String className) {
        final Application[] app = new Application[1];
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                app[0] = Application.launchApp(Bundle.findByClassName(className));
            }
        }, kTimeout);
        Dispatcher.settle(kTimeout);
        return app[0];
    }

    /**
     * Starts the apps as the platform does at its start: each is created (constructor, launch())
     * before any of them handles an event, so every app's services are registered before the
     * apps' starts ask for them.
     */
    public static Application[] start(final String[] classNames) {
        final Application[] apps = new Application[classNames.length];
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                for (int i = 0; i < classNames.length; i++) {
                    apps[i] = Application.launchApp(Bundle.findByClassName(classNames[i]));
                }
            }
        }, kTimeout * classNames.length);
        Dispatcher.settle(kTimeout);
        return apps;
    }

    /** The text the app's splash screen paints while it starts. */
    public static ArrayList splash(final Application app) {
        final Pen pen = new Pen();
        if (app != null) {
            Dispatcher.invokeAndWait(new Runnable() {
                public void run() {
                    app.renderSplashScreen(null, pen);
                }
            }, kTimeout);
        }
        return pen.getDrawnText();
    }

    /** Brings the running app of that class to the front. */
    public static void front(final String className) {
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                Application app = Bundle.findByClassName(className).getApplication();
                if (app == null) {
                    throw new IllegalArgumentException("not running: " + className);
                }
                app.bringToForeground();
            }
        }, kTimeout);
        Dispatcher.settle(kTimeout);
    }

    /** Carries out one console command on the event thread, then waits until it is idle. */
    public static void command(final String line) {
        if (line.startsWith("wait ")) {
            // Time passes (timers fire, apps' threads run, the front window gets the periodic
            // pulse); the event thread is not held.
            long end = System.currentTimeMillis() + Long.parseLong(line.substring(5).trim());
            for (long now = System.currentTimeMillis(); now < end; now = System.currentTimeMillis()) {
                try {
                    Thread.sleep(Math.min(kPulse, end - now));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
                pulse();
            }
            Dispatcher.settle(kTimeout);
            return;
        }
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                execute(line);
            }
        }, kTimeout);
        Dispatcher.settle(kTimeout);
    }

    /** The platform's periodic pulse, to the front window. */
    static void pulse() {
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                Window w = frontWindow();
                if (w != null) {
                    w.sendEvent(new Event(w, Event.kPeriodicPulse, Hardware.getSystemTime()));
                }
            }
        }, kTimeout);
    }

    static void execute(String line) {
        String[] w = line.split("\\s+", 3);
        String cmd = w[0];
        String arg = w.length > 1 ? w[1] : "";
        String rest = w.length > 2 ? w[2] : "";
        Window front = frontWindow();
        if (front != null) {
            // the console's input belongs to the app in front
            Application.setCurrentApp(front.getApplication());
        }
        if (cmd.equals("lock")) {
            SystemLockManager.lock();
        } else if (cmd.equals("unlock")) {
            SystemLockManager.unlock();
        } else if (cmd.equals("dump")) {
            // printed after every command
        } else if (cmd.equals("app")) {
            front(arg);
        } else if (cmd.equals("menu")) {
            choose(front, (arg + " " + rest).trim());
        } else if (cmd.equals("key")) {
            char c = arg.equals("enter") ? '\r' : arg.equals("backspace") ? '\b'
                    : arg.length() == 0 || arg.equals("space") ? ' ' : arg.charAt(0);
            input(front, Event.kKeyDown, c);
            input(front, Event.kKeyUp, c);
        } else if (cmd.equals("hold") && arg.equals("select")) {
            contextMenu(front);
        } else if (cmd.equals("hold")) {
            input(front, Event.kKeyHeld, arg.charAt(0));
        } else if (cmd.equals("raw")) {
            Integer code = Integer.valueOf(arg);
            if (!rest.equals("up")) {
                sHeldRawKeys.add(code);
                input(front, Event.kRawKeyDown, code.intValue());
            }
            if (!rest.equals("down")) {
                // released in the window in front by then (a press may have brought another up)
                sHeldRawKeys.remove(code);
                input(frontWindow(), Event.kRawKeyUp, code.intValue());
            }
        } else if (cmd.equals("mod")) {
            sModifiers = Integer.decode(arg).intValue();
            try {
                execute(rest);
            } finally {
                sModifiers = 0;
            }
        } else if (cmd.equals("shortcut")) {
            input(front, Event.kShortcut, arg.length() > 1 ? Integer.decode(arg).intValue() : arg.charAt(0));
        } else if (cmd.equals("widget") && Menu.getOpenMenu() != null && (widget(arg) == -3 || widget(arg) == -20)) {
            // Back and End close the open popup first
            Menu.closeOpenMenu();
        } else if (cmd.equals("widget") && Menu.getOpenMenu() != null && Menu.getOpenMenu().sendSelects()
                && widget(arg) == -13) {
            // Send in a popup whose window sends selects: its selected item, with data -13
            Menu popup = Menu.getOpenMenu();
            Menu.closeOpenMenu();
            popup.getItem(popup.getSelectedIndex()).chooseWithData(front, -13);
        } else if (cmd.equals("widget")) {
            int id = widget(arg);
            input(front, Event.kWidgetDown, id);
            input(front, Event.kWidgetUp, id);
        } else if (cmd.equals("set")) {
            view(front, arg).hostSet(rest);
        } else if (cmd.equals("click")) {
            view(front, line.substring(line.indexOf(' ') + 1).trim()).hostClick();
        } else if (cmd.equals("inject")) {
            inject(arg, rest);
        } else if (cmd.equals("ipc")) {
            ipc(arg, rest);
        } else if (cmd.equals("provider")) {
            Registrar.registerHostProvider(arg, rest);
        } else {
            throw new IllegalArgumentException("unknown command: " + cmd);
        }
    }

    /** The device's buttons by name; a number is taken as it is. */
    static int widget(String name) {
        String[] names = { "menu", "select", "back", "jump", "left", "up", "right", "down", "send", "end" };
        int[] ids = { -1, -2, -3, -9, -5, -6, -7, -8, -13, -20 };
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return ids[i];
            }
        }
        return Integer.parseInt(name);
    }

    static void input(Window w, int type, int what) {
        if (w == null) {
            throw new IllegalStateException("no window is in front");
        }
        Event e = new Event(w, type, what);
        e.modifiers = sModifiers | (sHeldRawKeys.contains(Integer.valueOf(88)) || sHeldRawKeys.contains(Integer.valueOf(90)) ? 1 : 0);
        if (type == Event.kKeyDown || type == Event.kKeyUp) {
            e.data = what;   // a key event carries its character in data too
        }
        if (!w.receiveEvent(e) && w.getApplication() != null) {
            w.getApplication().receiveEvent(e);
        }
    }

    static void choose(Window w, String path) {
        Menu popup = Menu.getOpenMenu();
        if (popup != null) {
            choosePopup(w, popup, path);
            return;
        }
        Menu menu = w == null ? null : w.openActionMenu();
        if (menu == null || menu.itemCount() == 0) {
            throw new IllegalStateException("the front window has no menu");
        }
        w.adjustActionMenuState(menu);
        String[] ids = path.split("/");
        MenuItem item = null;
        for (int i = 0; i < ids.length; i++) {
            if (menu == null) {
                throw new IllegalArgumentException("menu item " + ids[i - 1] + " has no submenu");
            }
            item = itemNamed(menu, ids[i]);
            if (item == null) {
                throw new IllegalArgumentException("no menu item " + ids[i]);
            }
            if (item.isHidden() || item.isDisabled()) {
                // no user can choose these on the device
                throw new IllegalStateException("menu item " + ids[i] + (item.isHidden() ? " is hidden" : " is disabled"));
            }
            menu = item.getSubMenu();
        }
        if (menu != null) {
            throw new IllegalStateException("menu item " + path + " holds a submenu");
        }
        if (!item.choose(w)) {
            throw new IllegalStateException("menu item " + path + " sends nothing");
        }
    }

    /**
     * The item of that id among the menu's own items (not its submenus'), or, for a name that is
     * no number or that no item has as its id, the shown one with that title, its surrounding
     * spaces ignored (items a window builds in code have no id).
     */
    static MenuItem itemNamed(Menu menu, String name) {
        for (int i = 0; name.matches("-?\\d{1,9}") && i < menu.itemCount(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isDivider() && item.getId() == Integer.parseInt(name)) {
                return item;
            }
        }
        for (int i = 0; i < menu.itemCount(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isHidden() && item.getTitle() != null && name.equals(item.getTitle().trim())) {
                return item;
            }
        }
        return null;
    }

    /** Chooses in the open popup menu by position: "2" the third item, "1/0" the first of the second's submenu. */

    static void choosePopup(Window w, Menu menu, String path) {
        View focused = w;
        while (focused instanceof Container && ((Container) focused).getFocusedChild() != null) {
            focused = ((Container) focused).getFocusedChild();
        }
        if (focused instanceof danger.ui.PopupMenu && ((danger.ui.PopupMenu) focused).isOpen()) {
            // the open menu of a popup control: the item chosen becomes its value
            Menu.closeOpenMenu();
            focused.hostSet(path);
            return;
        }
        String[] ids = path.split("/");
        MenuItem item = null;
        for (int i = 0; i < ids.length; i++) {
            int at = Integer.parseInt(ids[i]);
            if (menu == null || at < 0 || at >= menu.itemCount()) {
                throw new IllegalArgumentException("no popup item " + ids[i]);
            }
            item = menu.getItem(at);
            if (item.isDivider() || item.isHidden() || item.isDisabled()) {
                throw new IllegalStateException("popup item " + ids[i]
                        + (item.isDivider() ? " is a divider" : item.isHidden() ? " is hidden" : " is disabled"));
            }
            menu = item.getSubMenu();
        }
        if (menu != null) {
            throw new IllegalStateException("popup item " + path + " holds a submenu");
        }
        Menu.closeOpenMenu();
        if (!item.choose(w)) {
            throw new IllegalStateException("popup item " + path + " sends nothing");
        }
    }

    /** Holding the select button: the context menu of the focused view, or of the nearest view above it that has one. */
    static void contextMenu(Window w) {
        for (View v = w == null ? null : w.getFocusedLeaf(); v != null; v = v.getParent()) {
            if (v.showContextMenu(0)) {
                return;
            }
        }
        throw new IllegalStateException("the focused view has no context menu");
    }

    /** The view with that id, or (for a name that is no number) the first shown one with that text. */
    static View view(Window w, String id) {
        View v = w == null ? null : id.matches("-?\\d+") ? w.getDescendantWithID(Integer.parseInt(id))
                : withText(w, id);
        if (v == null) {
            throw new IllegalArgumentException("no view " + id + " in the front window");
        }
        return v;
    }

    static View withText(Container c, String text) {
        for (int i = 0; i < c.getChildCount(); i++) {
            View v = c.getChildAt(i);
            if (v.isHidden()) {
                continue;
            }
            if (text.equals(v.dumpText())) {
                return v;
            }
            View d = v instanceof Container ? withText((Container) v, text) : null;
            if (d != null) {
                return d;
            }
        }
        return null;
    }

    /** A device event, as the device would deliver it. */
    static void inject(String kind, String data) {
        if (kind.equals("operator")) {
            Hardware.getPhoneInterface().setOperatorAlpha(data);
            Application.broadcastHostEvent(new Event(-124));
        } else if (kind.equals("card") && data.equals("mount")) {
            danger.storage.StorageManager.mountCard();
        } else if (kind.equals("card") && data.equals("unmount")) {
            danger.storage.StorageManager.unmountCard();
        } else if (kind.equals("card") && (data.equals("usb on") || data.equals("usb off"))) {
            danger.storage.StorageManager.setUSBMode(data.equals("usb on"));
        } else if (kind.equals("battery")) {
            String[] w = data.split("\\s+");
            danger.system.BatteryMonitor.setBattery(Integer.parseInt(w[0]), w.length > 1 && w[1].equals("charging"));
            Application.broadcastHostEvent(new Event(-15));
        } else if (kind.equals("hinge")) {
            Hardware.setHingeOpen(data.equals("open"));
            Application.broadcastHostEvent(new Event(-33));
        } else if (kind.equals("ring")) {
            Hardware.getPhoneInterface().getCallModem().ring(data.trim());
        } else if (kind.equals("answer")) {
            Hardware.getPhoneInterface().getCallModem().remoteAnswer();
        } else if (kind.equals("hangup")) {
            Hardware.getPhoneInterface().getCallModem().remoteHangup(data.trim().length() == 0 ? 0 : Integer.parseInt(data.trim()));
        } else if (kind.equals("fdn")) {
            // the SIM's fixed dialling: `fdn on` / `fdn off`, or `fdn <number> [name]` adds an entry
            String[] w = data.trim().split("\\s+", 2);
            if (w[0].equals("on") || w[0].equals("off")) {
                Hardware.getPhoneInterface().setFDNActive(w[0].equals("on"));
            } else {
                danger.system.phone.SIMRecords.getInstance().addFDNEntry(w[0], w.length > 1 ? w[1] : "");
            }
        } else if (kind.equals("voicemail")) {
            // the SIM's voice mail number
            Hardware.getPhoneInterface().setVoiceMailNumber(data.trim());
        } else if (kind.equals("batterydoor")) {
            // the battery door taken off (storage read-only) or put back: event -118, what 0 / 1
            Application.broadcastHostEvent(new Event(-118, data.trim().equals("off") ? 0 : 1));
        } else if (kind.equals("calls")) {
            Hardware.getPhoneInterface().setActiveCalls(Integer.parseInt(data.trim()));
            Application.broadcastHostEvent(new Event(-41, Integer.parseInt(data.trim())));
        } else if (kind.equals("mail")) {
            try {
                danger.net.MailService.deliver(new java.io.File(data.trim()));
            } catch (java.io.IOException e) {
                throw new IllegalArgumentException("cannot read mail " + data + ": " + e);
            }
        } else if (kind.equals("sync")) {
            danger.io.SyncService.inject(data);
        } else if (kind.equals("sms")) {
            Hardware.getPhoneInterface().getSysATDriver().deliver(data.trim());
        } else if (kind.equals("cmt") || kind.equals("cds")) {
            Hardware.getPhoneInterface().getSysATDriver().deliverDirect(kind.equals("cmt") ? "+CMT:" : "+CDS:", data.trim());
        } else {
            throw new IllegalArgumentException("unknown device event: " + kind);
        }
    }

    /** An IPC message to a provider, from the host's console; replies are printed. */
    static void ipc(String service, String items) {
        IPCMessage m = new IPCMessage();
        // split at the spaces outside double quotes
        String[] pairs = items.length() == 0 ? new String[0] : items.split("\\s+(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            String key = eq < 0 ? pairs[i] : pairs[i].substring(0, eq);
            String value = eq < 0 ? "" : pairs[i].substring(eq + 1);
            boolean quoted = value.length() > 1 && value.startsWith("\"") && value.endsWith("\"");
            if (quoted) {
                value = value.substring(1, value.length() - 1);
            }
            if (value.startsWith("bytes:")) {
                m.addItem(key, value.substring(6).getBytes());
            } else if (!quoted && value.matches("-?\\d{1,9}")) {
                m.addItem(key, Integer.parseInt(value));
            } else {
                m.addItem(key, value);
            }
        }
        Registrar.sendMessage(service, m, new Event(null, 0));
    }

    /** The window the user sees: the keyguard while locked, else the front app's front window. */
    public static Window frontWindow() {
        Window lock = SystemLockManager.getLockWindow();
        if (lock != null) {
            return lock;
        }
        Application app = Application.getFrontApp();
        return app == null ? null : app.getFrontWindow();
    }

    /** Prints the front window: its class, title and each view's id, class, text and value. */
    public static void print(final PrintStream out) {
        Dispatcher.invokeAndWait(new Runnable() {
            public void run() {
                Window w = frontWindow();
                if (w == null) {
                    out.println("(no window)");
                    return;
                }
                out.println("window " + w.getClass().getName() + " \"" + nz(w.dumpText()) + "\"");
                printChildren(out, w, "  ");
                Pen pen = w == SystemLockManager.getLockWindow() ? SystemLockManager.paint() : w.paintForHost();
                ArrayList drawn = pen.getDrawnText();
                for (int i = 0; i < drawn.size(); i++) {
                    out.println("  painted \"" + drawn.get(i) + "\"");
                }
                Menu popup = Menu.getOpenMenu();
                if (popup != null) {
                    printPopup(out, popup, "  popup ");
                }
                Menu menu = w.openActionMenu();
                if (menu.itemCount() > 0) {
                    printMenu(out, menu, "  menu ");
                }
            }
        }, kTimeout);
    }

    static void printChildren(PrintStream out, Container c, String indent) {
        for (int i = 0; i < c.getChildCount(); i++) {
            View v = c.getChildAt(i);
            if (v.isHidden()) {
                continue;
            }
            String text = v.dumpText();
            String value = v.dumpValue();
            out.println(indent + "#" + v.getId() + " " + v.getClass().getSimpleName()
                    + (text == null ? "" : " \"" + text + "\"") + (value == null ? "" : " = " + value)
                    + (v.isDisabled() ? " (disabled)" : ""));
            if (v instanceof Container) {
                printChildren(out, (Container) v, indent + "  ");
            }
        }
    }

    /** The open popup by position (as `menu` chooses in it), submenus after a slash. */
    static void printPopup(PrintStream out, Menu menu, String prefix) {
        StringBuilder sb = new StringBuilder(prefix);
        for (int i = 0; i < menu.itemCount(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isDivider() || item.isHidden()) {
                continue;
            }
            sb.append('[').append(i).append(' ').append(nz(item.getTitle()));
            Menu sub = item.getSubMenu();
            for (int j = 0; sub != null && j < sub.itemCount(); j++) {
                sb.append(j == 0 ? ": " : ", ").append(i).append('/').append(j).append(' ').append(nz(sub.getItem(j).getTitle()));
            }
            sb.append("] ");
        }
        out.println(sb.toString().trim());
    }

    static void printMenu(PrintStream out, Menu menu, String prefix) {
        StringBuilder sb = new StringBuilder(prefix);
        for (int i = 0; i < menu.itemCount(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isDivider() && !item.isHidden()) {
                sb.append('[').append(item.getId()).append(' ').append(nz(item.getTitle()))
                        .append(item.isDisabled() ? " (disabled)] " : "] ");
            }
        }
        out.println(sb.toString().trim());
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }
}
