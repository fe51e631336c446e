package apps.sms;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

/**
 * One part of a message: the storage slot and storage (4 SIM, 1 phone) it came from, its sequence
 * number among the parts, and its text.
 */
final class SMSMessagePart
{
    private int mSlot;
    private int mSequence;
    private String mData;
    private int mStorage;

    SMSMessagePart()
    {
    }

    SMSMessagePart(int slot, int sequence, String data, int storage)
    {
        mSlot = slot;
        mSequence = sequence;
        mData = data;
        mStorage = storage;
    }

    final int getSlot() { return mSlot; }

    final int getSequence() { return mSequence; }

    final String getData() { return mData; }

    final int getStorage() { return mStorage; }

    final void writeToStream(ObjectOutputStream stream) throws IOException
    {
        stream.writeInt(mSlot);
        stream.writeInt(mSequence);
        stream.writeString(mData);
        stream.writeInt(mStorage);
    }

    final void readFromStream(ObjectInputStream stream, int version) throws IOException
    {
        mSlot = stream.readInt();
        mSequence = stream.readInt();
        mData = stream.readString();
        mStorage = stream.readInt();
    }
}
