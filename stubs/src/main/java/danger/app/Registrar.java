// Stand-in for the host platform: the registry of IPC providers. sendMessage delivers a message
// to the provider registered for the service (event -34 with the provider's `what`); a message
// to a service no app of the suite provides is printed by the host and answered as undeliverable
// (-1). Messages that reach the host are kept in sHostMessages for the console and tests. The
// host's console registers other device apps as providers (registerHostProvider): each message
// they receive is printed the same way.
package danger.app;

import danger.ui.Bitmap;

import java.util.ArrayList;

public class Registrar {
    private static final ArrayList sRecords = new ArrayList();
    public static final ArrayList sHostMessages = new ArrayList();   // of String
    private static Bundle sDefaultApp;

    public static void registerProvider(String service, Listener listener, int what) {
        registerProvider(service, listener, what, null, null);
    }

    public static void registerProvider(String service, Listener listener, int what, Bitmap icon, String name) {
        Application app = Application.appFor(listener);
        synchronized (sRecords) {
            sRecords.add(new IPCRegistryRecord(service, listener, what, icon, name,
                    app == null ? null : app.getBundle()));
        }
    }

    /** Another device app, as the host's console registers it: it prints each message it receives (bytes as their count). */
    static void registerHostProvider(String service, final String name) {
        Listener printer = new Listener() {
            public boolean receiveEvent(Event e) {
                IPCMessage m = ((IPCIncoming) e.argument).getMessage();
                IPCMessage shown = new IPCMessage();
                for (int i = 0; i < m.countItems(); i++) {
                    Object v = m.find(m.getKey(i));
                    shown.addItem(m.getKey(i), v instanceof byte[] ? ((byte[]) v).length + " bytes" : v);
                }
                host(name + " got: " + shown);
                ((IPCIncoming) e.argument).complete();
                return true;
            }
        };
        synchronized (sRecords) {
            sRecords.add(new IPCRegistryRecord(service, printer, 0, null, name, Bundle.findByClassName(name)));
        }
    }

    /** The app registering opens URLs of the scheme: provider "url:<scheme>", its event's what -1. */
    public static void registerURLSchemeHandler(String scheme) {
        Application app = Application.getCurrentApp();
        String name = scheme.endsWith(":") ? scheme.substring(0, scheme.length() - 1) : scheme;
        if (app != null) {
            registerProvider("url:" + name.toLowerCase(), app, -1);
        }
    }

    public static IPCRegistryRecord[] getProviderList(String service) {
        ArrayList out = new ArrayList();
        synchronized (sRecords) {
            for (int i = 0; i < sRecords.size(); i++) {
                IPCRegistryRecord r = (IPCRegistryRecord) sRecords.get(i);
                if (r.mService.equals(service)) {
                    out.add(r);
                }
            }
        }
        return (IPCRegistryRecord[]) out.toArray(new IPCRegistryRecord[out.size()]);
    }

    public static boolean serviceExists(String service) {
        return getProviderList(service).length > 0;
    }

    public static int sendMessage(String service, IPCMessage message, Event reply) {
        IPCRegistryRecord[] list = getProviderList(service);
        if (list.length == 0) {
            host("IPC to " + service + ": " + message + " (undeliverable: no provider)");
            return -1;
        }
        return sendMessage(list[0], message, reply);
    }

    public static int sendMessage(IPCRegistryRecord record, IPCMessage message, Event reply) {
        if (record == null) {
            return -1;
        }
        Application sender = Application.getCurrentApp();
        IPCIncoming incoming = new IPCIncoming(message, sender == null ? null : sender.getBundle(), reply);
        record.mListener.sendEvent(new Event(record.mListener, -34, record.mWhat, 0, incoming));
        return 0;
    }

    public static void completeIPC(IPCIncoming incoming) {
        incoming.complete();
    }

    public static void completeIPCReturnToSender(IPCIncoming incoming) {
        incoming.completeReturnToSender();
    }

    public static void bringToForeground(Bundle bundle) {
        Application.bringToForeground(bundle);
    }

    public static void setDefaultAppBundle(Bundle bundle) {
        sDefaultApp = bundle;
    }

    public static Bundle getDefaultAppBundle() {
        return sDefaultApp;
    }

    public static Bundle getPhoneBundle() {
        return Bundle.findByClassName("apps.telephone.Telephone");
    }

    public static Bundle getMy5Bundle() {
        return Bundle.findByClassName("my5");
    }

    /** A reply whose sender is the host's console. */
    static void hostReply(IPCMessage message) {
        host("IPC reply: " + message);
    }

    static void host(String line) {
        synchronized (sHostMessages) {
            sHostMessages.add(line);
        }
        System.out.println("[host] " + line);
    }
}
