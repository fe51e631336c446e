/*
 * Syncs contact records with the service, adding categories and labels to the standard
 * object-store traffic. On a full update, the app reads categories, labels and IM services from
 * the stream before the superclass reads the objects, so that order must match the incoming
 * stream. The object-list reply and the checksum both write each category and label as an ID
 * followed by a string. The checksum sorts them first so that their in-memory order doesn't change
 * its value. New-entry acknowledgements are also reported to the app.
 */
package apps.contacts;

import danger.app.Event;
import danger.app.Listener;
import danger.io.SyncObject;
import danger.io.SyncObjectTransaction;
import danger.util.Adler32;
import danger.util.Collections;
import danger.util.VectorUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class ContactObjectStore extends danger.io.SyncObjectStore
{
    protected void handleNetworkUpdateAll(danger.io.ObjectInputStream inStream, int inVersion)	throws IOException
    {
        Contacts.mMe.HandleNetworkUpdateCategories(inStream, inVersion);
        Contacts.mMe.HandleNetworkUpdateLabels(inStream, inVersion);
        Contacts.mMe.HandleNetworkUpdateIMServices(inStream, inVersion);
        super.handleNetworkUpdateAll(inStream, inVersion);
    }


    protected void handleNetworkObjectList(danger.io.ObjectInputStream inStream, int inVersion) throws IOException
    {
        int i, count = mObjects.size();

        SyncObjectTransaction proto = newTransaction();
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        danger.io.ObjectOutputStream ss = new danger.io.ObjectOutputStream(s);
        proto.mCommand = -1008;
        ss.writeInt(proto.mCommand);
        // From protocol version 2 on, the incoming request carries a subscriber ID, which is read
        // and echoed back right after the command.
        if (mProtocolVersion >= 2)
        {
            int subscriberID = inStream.readInt();
            ss.writeInt(subscriberID);
        }
        // The reply holds the command, the optional subscriber ID, the object count, then UID,
        // device and service modification stamps for each object. For 2 objects under version 2,
        // that is 3 + 6 ints before the category block.
        ss.writeInt(count);
        for (i = 0; i < count; i++)
        {
            SyncObject obj = (SyncObject)mObjects.elementAt(i);
            ss.writeInt(obj.mUID);
            ss.writeInt(obj.mDeviceLastMod);
            ss.writeInt(obj.mServiceLastMod);
        }

        // Categories and then labels each go out as a count followed by ID and string pairs.
        Vector v = Contacts.mMe.mCategories;
        count = v.size();
        ss.writeInt(count);
        for (i = 0; i < count; i++)
        {
            IDString ids = (IDString)v.elementAt(i);
            ss.writeInt(ids.mID);
            ss.writeString(ids.mString);
        }

        v = Contacts.mLabels;
        count = v.size();
        ss.writeInt(count);
        for (i = 0; i < count; i++)
        {
            IDString ids = (IDString)v.elementAt(i);
            ss.writeInt(ids.mID);
            ss.writeString(ids.mString);
        }

        proto.mBytes = s.toByteArray();
        dp("sending EVENT_SYNCOBJECT_OBJECT_LIST along with count=" + count + " objects to update on the service");

        danger.io.Service.send(proto);
    }

    protected int checksumAll()
    {
        Contacts app = Contacts.mMe;
        Adler32 ad = new Adler32();
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        danger.io.ObjectOutputStream ss = new danger.io.ObjectOutputStream(s);
        try
        {
            {
                // categories
                Vector all = (Vector)app.mCategories.clone();
                Collections.sort(all);
                int count = all.size();
                for (int i = 0; i < count; i++)
                {
                    IDString ids = (IDString)all.elementAt(i);
                    ss.writeInt(ids.mID);
                    ss.writeString(ids.mString);
                }
            }
            {
                // labels
                Vector all = new Vector();
                VectorUtils.addAll(all, Contacts.mLabels);
                Collections.sort(all);
                int count = all.size();
                for (int i = 0; i < count; i++)
                {
                    IDString ids = (IDString)all.elementAt(i);
                    ss.writeInt(ids.mID);
                    ss.writeString(ids.mString);
                }
            }
            {
                // contacts
                int i, count = mObjects.size();
                // Contacts are written in store order, not sorted, and each element is cast to
                // ContactDataRecord.
                for (i = 0; i < count; i++)
                {
                    ContactDataRecord obj = (ContactDataRecord)mObjects.elementAt(i);
                    obj.writeChecksumData(ss);
                }
            }
            // Any exception above, including a failed cast, skips this update, so the result is
            // the value of a checksum that was never fed data, and the error is only printed.
            ad.update(s.toByteArray());
        } catch (Throwable t)
        {
            System.err.println("Contacts.ChecksumAll caught exception: " + t);
            t.printStackTrace();
        }

        return ad.getValue();
    }

    protected void sendNewEntryAck(int inOldUID, int inNewUID)
    {
        try
        {
            super.sendNewEntryAck(inOldUID, inNewUID);
            // An exception from the superclass is only logged, and in that case no app event is
            // posted.
            Event event = new Event(Contacts.mMe, ContactCommands.kEvent_NewEntryAckReceived, 0, inNewUID);
            event.sendToTarget();
        } catch (Exception ex)
        {
            Monitor.print("ContactObjectStore : Exception in sendNewEntryAck(inOldUID, inNewUID) in super class ");
        }
    }

    public ContactObjectStore(int inProtocolVersion, Listener inListener, SyncObjectTransaction inProto)
    {
        super(inProtocolVersion, inListener, inProto);
    }
}
