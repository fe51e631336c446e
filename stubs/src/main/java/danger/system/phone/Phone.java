// Stand-in for the host platform: the simulated phone (modem and network). It keeps the
// operator's name, which the host console may change
// (`inject operator <name>`, announced as event -124), the number of active calls (`inject calls
// <n>`), and the operator selection: the simulated network has the operators of kOperators,
// automatic selection registers on the first. Scans and selections answer with the caller's
// event after kNetworkDelay ms; the radio can select bands (feature 7) and bands 1 and 4.
// Its voice calls are the CallModem's; it keeps the SIM's state (ready at once, FDN on or off,
// its own number and voice mail number, kept under danger.root) and the speaker volumes (kept there
// too). Its AT channel for SMS is the ATDriver (the simulated modem's message
// stores); listeners registered for an unsolicited line's prefix get it as their event.
package danger.system.phone;

import danger.app.Event;
import danger.app.Listener;
import danger.system.KeptValues;
import danger.util.AsyncResult;

import java.util.ArrayList;

public class Phone {
    static final String[] kOperators = { "Operator", "00101", "Other Net", "00102" };
    public static final int kNetworkDelay = 500;

    private String mOperatorAlpha = "Operator";
    private String mStandbyTextLine;
    private boolean mAutomatic = true;
    private int mActiveCalls;
    private final ArrayList mRegistrationListeners = new ArrayList();   // Listener, Integer type

    public boolean doesRadioSupportFeature(int feature) {
        return feature == 7;
    }

    public int getRadioBandSupport() {
        return 1 | 4;
    }

    /** The radio takes up the changed data-roaming setting; the simulated one has nothing to do. */
    public void dataRoamingChanged() {
    }

    /** The radio takes up the changed APN; the simulated one has nothing to do. */
    public void apnChanged() {
    }

    public synchronized void setActiveCalls(int calls) {
        mActiveCalls = calls;
    }

    public synchronized boolean isOffHookOrRinging() {
        return mActiveCalls > 0;
    }

    /** A call is held: the active calls are all answered ones. */
    public synchronized boolean isOffHook() {
        return mActiveCalls > 0;
    }

    private ATDriver mSysATDriver;
    private final ArrayList mUnsolicited = new ArrayList();   // String prefix, Listener, Integer type
    private boolean mMessageWaiting;

    public synchronized ATDriver getSysATDriver() {
        if (mSysATDriver == null) {
            mSysATDriver = new ATDriver(this);
        }
        return mSysATDriver;
    }

    public synchronized void registerForUnsolicited(String prefix, Listener listener, int type) {
        mUnsolicited.add(prefix);
        mUnsolicited.add(listener);
        mUnsolicited.add(Integer.valueOf(type));
    }

    public synchronized void unregisterForUnsolicited(Listener listener) {
        for (int i = mUnsolicited.size() - 3; i >= 0; i -= 3) {
            if (mUnsolicited.get(i + 1) == listener) {
                mUnsolicited.subList(i, i + 3).clear();
            }
        }
    }

    /** An unsolicited line from the modem: each listener registered for its prefix gets it. */
    public synchronized void deliverUnsolicited(String line) {
        for (int i = 0; i < mUnsolicited.size(); i += 3) {
            if (line.startsWith((String) mUnsolicited.get(i))) {
                Listener l = (Listener) mUnsolicited.get(i + 1);
                l.sendEvent(new Event(l, ((Integer) mUnsolicited.get(i + 2)).intValue(), 0, 0, line));
            }
        }
    }

    public void unregisterForSIMReady(Listener listener) {
    }

    /** The AT channel is open from the start and never closes: nothing is sent. */
    public void registerForSysAT_OnChannelAvailable(Listener listener, int type) {
    }

    public void unregisterForSysAT_OnChannelAvailable(Listener listener) {
    }

    public void registerForSysAT_OnChannelClose(Listener listener, int type) {
    }

    public void unregisterForSysAT_OnChannelClose(Listener listener) {
    }

    public synchronized void setMessageWaitingFlag(boolean waiting) {
        mMessageWaiting = waiting;
    }

    public synchronized boolean getMessageWaitingFlag() {
        return mMessageWaiting;
    }

    public synchronized boolean isOperatorSelectAutomatic() {
        return mAutomatic;
    }

    public synchronized void registerForNetworkRegistrationChanged(Listener listener, int type) {
        unregisterForNetworkRegistrationChanged(listener);
        mRegistrationListeners.add(listener);
        mRegistrationListeners.add(Integer.valueOf(type));
    }

    public synchronized void unregisterForNetworkRegistrationChanged(Listener listener) {
        int i = mRegistrationListeners.indexOf(listener);
        if (i >= 0) {
            mRegistrationListeners.remove(i + 1);
            mRegistrationListeners.remove(i);
        }
    }

    private synchronized void register(String alpha, boolean automatic) {
        mOperatorAlpha = alpha;
        mAutomatic = automatic;
        for (int i = 0; i < mRegistrationListeners.size(); i += 2) {
            Listener l = (Listener) mRegistrationListeners.get(i);
            l.sendEvent(new Event(l, ((Integer) mRegistrationListeners.get(i + 1)).intValue()));
        }
    }

    /** Answers reply, with argument set, after kNetworkDelay ms; the sent event is the context. */
    private static Object answer(Event reply, Object argument) {
        Event e = new Event(reply);
        e.argument = argument;
        e.target.sendEvent(e, kNetworkDelay);
        return e;
    }

    /** Scans for operators; the reply's argument is a GSMOperatorRecord[]. */
    public synchronized Object scanForOperators(Event reply) {
        GSMOperatorRecord[] found = new GSMOperatorRecord[kOperators.length / 2];
        for (int i = 0; i < found.length; i++) {
            String alpha = kOperators[2 * i];
            found[i] = new GSMOperatorRecord(alpha, kOperators[2 * i + 1], alpha.equals(mOperatorAlpha) ? 2 : 1);
        }
        return answer(reply, found);
    }

    /** Drops the answer of a scan that has not come yet. */
    public void cancel(Object context) {
        Event e = (Event) context;
        e.target.getDispatcher().cancel(e);
    }

    /** Registers on the operator with that numeric id; the reply's argument is a PhoneException if none has it. */
    public void setOperator(String numeric, Event reply) {
        for (int i = 0; i < kOperators.length; i += 2) {
            if (kOperators[i + 1].equals(numeric)) {
                register(kOperators[i], false);
                answer(reply, null);
                return;
            }
        }
        answer(reply, new PhoneException("no operator " + numeric));
    }

    public void setOperatorAutomatic(Event reply) {
        register(kOperators[0], true);
        answer(reply, null);
    }

    public Phone() {
    }

    public String getOperatorAlpha() {
        return mOperatorAlpha;
    }

    public void setOperatorAlpha(String name) {
        mOperatorAlpha = name;
    }

    public String getStandbyTextLine() {
        return mStandbyTextLine;
    }

    private final CallModem mCallModem = new CallModem();
    private final KeptValues mSIM = new KeptValues("sim");
    private final KeptValues mVolumes = new KeptValues("speakers");

    public CallModem getCallModem() {
        return mCallModem;
    }

    /** The SIM is ready from the start: the listener hears of it at once. */
    public void registerForSIMReady(Listener listener, int type) {
        listener.sendEvent(new Event(listener, type));
    }

    public boolean isSIMServiceAllocated(int service) {
        return true;
    }

    public boolean isFDNActive() {
        return mSIM.getBoolean("fdn", false);
    }

    public void setFDNActive(boolean active) {
        mSIM.put("fdn", Boolean.toString(active));
    }

    public String getPrimaryPhoneNumber() {
        return mSIM.get("msisdn");
    }

    public String getPrimaryPhoneNumberAlphaTag() {
        return mSIM.get("msisdn-tag");
    }

    /** Writes the SIM's own number; done hears an AsyncResult with the number's argument. */
    public void setPrimaryPhoneNumber(String number, Event done) {
        mSIM.put("msisdn", number == null || number.length() == 0 ? null : number);
        Event e = new Event(done);
        e.argument = new AsyncResult(done.argument, number, null);
        e.sendToTarget();
    }

    public String getVoiceMailNumber() {
        return mSIM.get("voicemail");
    }

    public void setVoiceMailNumber(String number) {
        mSIM.put("voicemail", number);
    }

    public String getVoiceMailAlphaTag() {
        return mSIM.get("voicemail-tag");
    }

    public void muteMicrophone() {
    }

    public void unmuteMicrophone() {
    }

    public synchronized void setSpeakerVolume(int speaker, int volume) {
        mVolumes.put("speaker" + speaker, Integer.toString(volume));
    }

    public synchronized int getSpeakerVolume(int speaker) {
        return mVolumes.getInt("speaker" + speaker, 5);
    }

    /** The simulated SIM is ready. */
    public boolean isSIMReady() {
        return true;
    }
}
