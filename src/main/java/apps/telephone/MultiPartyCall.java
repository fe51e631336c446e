package apps.telephone;

import danger.internal.Date;
import danger.util.DEBUG;
import danger.util.VectorUtils;

import java.util.Vector;

/** For our purposes, a multiparty call is a special case of a BaseCall.
 * It corresponds to a call record, while the physical calls it joins
 * are represented by CallInfo objects.
 *
 */
final class MultiPartyCall extends BaseCall {
    /**
     * The member CallInfo objects. The first element's state decides the state of the whole
     * multiparty call.
     */
    final Vector    mLines;

    /**
     * Duplicates are detected by identity. The new member's state becomes the multiparty state.
     */
    final void addCall(CallInfo c)
    {
        int i, s = mLines.size();

        // Check for re-add
        for (i = 0; i < s; i++)
            if (mLines.elementAt(i) == c) {
                DEBUG.p("MultiPartyCall: ERROR trying to re-add existing call");
                return;
            }
        c.setMultiPartyCall(this);
        mLines.addElement(c);
        setCallState(c.getCallState());
        broadcastCallState();
    }

    /**
     * This does not recompute the state. update() handles the case where the first or last line is
     * removed.
     */
    final void removeCall(CallInfo c)
    {
        c.setMultiPartyCall(null);
        VectorUtils.eqRemoveElement(mLines, c);
        broadcastCallState();
    }

    final void update()
    {
        if (mLines.size() > 0) {
            CallInfo f = (CallInfo) mLines.elementAt(0);

            if (f.getCallState() != getCallState()) {
                setCallState(f.getCallState());
                broadcastCallState();
            }
        }
        else {
            // When no lines remain, the state is forced to 4 and broadcast on every call.
            setCallState(kCallStateDisconnected);
            broadcastCallState();
        }
    }

    final void lineChangedState(CallInfo c, int newState)
    {
        // With an empty mLines, elementAt(0) throws, and the state change is ignored.
        try {
            // We only care about state transitions of the first call in the
            // multiparty call; see MultiPartyCall.update().
            if (newState != getCallState() && c == mLines.elementAt(0)) {
                setCallState(newState);
                broadcastCallState();
            }
        } catch (IndexOutOfBoundsException e) {
        }
    }

    /**
     * A multiparty call has no number of its own. Its name comes from a string resource, and its
     * start time is the moment of construction.
     */
    MultiPartyCall()
    {
        mPhoneNumber = null;
        mDialedNumber = null;
        mEntryName = Telephone.sMe.getString(99);
        mEntryLabel = "";
        mRingTone = null;
        mIsVoiceMail = false;

        mCallStart = new Date();
        mCallStartMSec = java.lang.System.currentTimeMillis();
        mIsIncoming = false;
        mLines = new Vector();
    }

    public final boolean isMultiParty()
    {
        return true;
    }

    public final boolean isMemberOfMultiParty()
    {
        return false;
    }

    public final void hangup()
    {
        PhoneController.sMe.multiPartyHangup(this);
    }

    public final void hold()
    {
        PhoneController.sMe.multiPartyHold(this);
    }

    public final void resume()
    {
        PhoneController.sMe.multiPartyResume(this);
    }
}
