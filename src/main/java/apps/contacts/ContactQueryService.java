package apps.contacts;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.contacts.ContactSearchResult;

import java.util.Vector;

/**
 * The contacts look-up other apps reach by IPC ("Contacts"): action "phonelookup" answers with the
 * contacts whose numbers match "number" (item "results", ContactSearchResult[]); "ringtonelookup"
 * with those of them that have a custom ring tone.
 */
class ContactQueryService extends Listener
{
    private static ContactQueryService sInstance;

    static synchronized void Register()
    {
        if (sInstance == null)
        {
            sInstance = new ContactQueryService();
            Registrar.registerProvider("Contacts", sInstance, 1);
        }
    }

    /**
     * The vCard TYPE for a label name: HOME, WORK, CELL (mobile), FAX, PAGER; null for other names.
     */
    static String PropertyFromLabel(String inLabel)
    {
        if (inLabel == null)
            return null;
        String label = inLabel.trim().toUpperCase();
        if (label.equals("MOBILE") || label.equals("CELL"))
            return "CELL";
        if (label.equals("HOME") || label.equals("WORK") || label.equals("FAX") || label.equals("PAGER"))
            return label;
        return null;
    }

    public boolean receiveEvent(Event e)
    {
        if (e.type != -34 || !(e.argument instanceof IPCIncoming))
            return false;
        IPCIncoming incoming = (IPCIncoming)e.argument;
        IPCMessage message = incoming.getMessage();
        String action = message.findString("action");
        String number = message.findString("number");
        if (number != null && Contacts.sContactsManager != null
            && ("phonelookup".equals(action) || "ringtonelookup".equals(action)))
        {
            Vector found = Contacts.sContactsManager.findPhoneNumberMatches(number, "ringtonelookup".equals(action));
            ContactSearchResult[] results = new ContactSearchResult[found.size()];
            found.copyInto(results);
            message.addItem("results", (Object)results);
        }
        Registrar.completeIPC(incoming);
        return true;
    }
}
