package apps.contacts;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.contacts.ContactSearchResult;

import java.util.Vector;

/**
 * The contacts look-up other apps reach by IPC ("Contacts"): type (or action) "phonelookup" answers
 * with the contacts whose numbers match "query" (or "number"), at most "maxresults" of them (item
 * "results", ContactSearchResult[]); "ringtonelookup" with those of them that have a custom ring
 * tone. "showcontact" shows the caller's contact ("addcontact" its card), or a new card with the
 * number when there is none. Action "add" with a "vcard" (its text's bytes)
 * adds that contact and shows its card, which completes the IPC when it closes.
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

    /**
     * A contact from vCard text: its name (N, else FN), phone numbers (TEL, labelled by their TYPE)
     * and e-mail addresses (EMAIL).
     */
    static MutableContact ContactFromVCard(String inText)
    {
        MutableContact contact = new MutableContact();
        String[] lines = inText.replace("\r\n ", "").replace("\n ", "").split("\r\n|\r|\n");
        for (int i = 0; i < lines.length; i++)
        {
            int colon = lines[i].indexOf(':');
            if (colon <= 0)
                continue;
            String[] head = lines[i].substring(0, colon).toUpperCase().split(";");
            String value = lines[i].substring(colon + 1).trim();
            if (head[0].equals("N"))
            {
                String[] parts = (value + ";;").split(";", -1);
                contact.mLastName = parts[0];
                contact.mFirstName = parts[1];
                contact.mMiddleName = parts[2];
            }
            else if (head[0].equals("FN") && contact.mFirstName == null && contact.mLastName == null)
                contact.mFirstName = value;
            else if (head[0].equals("TEL"))
                contact.AddPhoneNumber(new ContactPhoneRecord(value, LabelFromProperties(head)));
            else if (head[0].equals("EMAIL"))
            {
                ContactEmailRecord email = new ContactEmailRecord();
                email.mAddress = value;
                email.SetLabel(LabelFromProperties(head));
                contact.AddEmailAddress(email);
            }
        }
        return contact;
    }

    /** The label for a property's types (the reverse of PropertyFromLabel), else unlabeled. */
    static String LabelFromProperties(String[] inHead)
    {
        String[] types = { "CELL", "HOME", "WORK", "FAX", "PAGER" };
        String[] labels = { "Mobile", "Home", "Work", "Fax", "Pager" };
        for (int i = 1; i < inHead.length; i++)
        {
            for (int j = 0; j < types.length; j++)
            {
                if (inHead[i].equals(types[j]) || inHead[i].equals("TYPE=" + types[j]))
                    return labels[j];
            }
        }
        return Contacts.kStrUnlabeled;
    }

    public boolean receiveEvent(Event e)
    {
        if (e.type != -34 || !(e.argument instanceof IPCIncoming))
            return false;
        IPCIncoming incoming = (IPCIncoming)e.argument;
        IPCMessage message = incoming.getMessage();
        String action = message.findString("action");
        if (action == null)
            action = message.findString("type");
        Object query = message.find("query");
        String number = query != null ? query.toString() : message.findString("number");
        byte[] vcard = message.findByteArray("vcard");
        if ("add".equals(action) && vcard != null && Contacts.mMe != null)
        {
            incoming.setAutoComplete(false);
            Contacts.mMe.sendEvent(new Event(Contacts.mMe, ContactCommands.kEvent_AddAndDisplayFromIPC, 0, 0,
                new Object[] { ContactFromVCard(new String(vcard)), incoming }));
            return true;
        }
        if (number != null && Contacts.sContactsManager != null
            && ("phonelookup".equals(action) || "ringtonelookup".equals(action)))
        {
            Vector found = Contacts.sContactsManager.findPhoneNumberMatches(number, "ringtonelookup".equals(action));
            int max = message.findInt("maxresults");
            if (max > 0 && found.size() > max)
                found.setSize(max);
            ContactSearchResult[] results = new ContactSearchResult[found.size()];
            found.copyInto(results);
            message.addItem("results", (Object)results);
        }
        else if (number != null && Contacts.mMe != null
                 && ("showcontact".equals(action) || "addcontact".equals(action)))
        {
            // the caller's contact: shown when there is one, else a new card with the number
            Vector found = Contacts.sContactsManager.findPhoneNumberMatches(number, false);
            ContactDataRecord item = found.size() > 0 ? (ContactDataRecord)((ContactSearchResult)found.elementAt(0)).mContact : null;
            if (item != null && "showcontact".equals(action))
                Contacts.mMe.viewContact(item, number, incoming);
            else
                Contacts.GotoOrCreateContact(item, number, incoming);
            return true;
        }
        Registrar.completeIPC(incoming);
        return true;
    }
}
