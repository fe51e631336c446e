// Stand-in for the host platform: the voice-call side of the simulated modem. It takes the AT
// commands a phone app sends for calls and answers as a modem does, keeping the list of calls
// (+CLCC) and recording each command (getCommands, getDialled for the numbers dialled). No audio
// is carried. The far end is played from the host's console: ring(number) is an incoming call,
// remoteAnswer() answers the calls being dialled, remoteHangup(index) ends one (0 = all).
// Listeners registered with registerForCallStateChanged hear of every change of the list.
//   ATD<number>[i|I];  dial (I: hide caller id)       ATA  answer the incoming call
//   ATH  end every call      AT+CHLD=0 refuse the waiting call / end the held ones
//   AT+CHLD=1[x] end the active calls (or call x)   AT+CHLD=2[x] swap active and held (or keep x)
//   AT+CHLD=3  join the calls       AT+VTS=<c>  send a DTMF tone
//   AT+CLCC  list the calls         AT+CEER  the cause of the last call's end
//   AT+CCWA=1,<mode>,<class>  call waiting: mode 0 off, 1 on, 2 query
package danger.system.phone;

import danger.app.Event;
import danger.app.Listener;

import java.util.ArrayList;

public class CallModem {
    private static final class Call {
        int index;
        boolean mt;
        int state;      // 0 active, 1 held, 2 dialing, 3 alerting, 4 incoming, 5 waiting
        boolean mpty;
        String number;
    }

    private final ArrayList mCalls = new ArrayList();
    private final ArrayList mCommands = new ArrayList();
    private final ArrayList mDialled = new ArrayList();
    private final ArrayList mListeners = new ArrayList();   // of Event templates
    private int mLastCause = 16;
    private int mNextFailCause;
    private boolean mCallWaiting = true;

    public synchronized ArrayList getCommands() {
        return new ArrayList(mCommands);
    }

    public synchronized ArrayList getDialled() {
        return new ArrayList(mDialled);
    }

    public synchronized void registerForCallStateChanged(Listener listener, int type) {
        mListeners.add(new Event(listener, type));
    }

    private void changed() {
        Object[] events;
        synchronized (this) {
            events = mListeners.toArray();
        }
        for (int i = 0; i < events.length; i++) {
            new Event((Event) events[i]).sendToTarget();
        }
    }

    private int freeIndex() {
        for (int i = 1;; i++) {
            if (find(i) == null) {
                return i;
            }
        }
    }

    private Call find(int index) {
        for (int i = 0; i < mCalls.size(); i++) {
            if (((Call) mCalls.get(i)).index == index) {
                return (Call) mCalls.get(i);
            }
        }
        return null;
    }

    private boolean any(int state) {
        for (int i = 0; i < mCalls.size(); i++) {
            if (((Call) mCalls.get(i)).state == state) {
                return true;
            }
        }
        return false;
    }

    private void end(int state, int cause) {
        for (int i = mCalls.size() - 1; i >= 0; i--) {
            if (((Call) mCalls.get(i)).state == state) {
                mCalls.remove(i);
                mLastCause = cause;
            }
        }
    }

    private void setAll(int from, int to) {
        for (int i = 0; i < mCalls.size(); i++) {
            Call c = (Call) mCalls.get(i);
            if (c.state == from) {
                c.state = to;
            }
        }
    }

    private void unjoinIfAlone() {
        if (mCalls.size() < 2) {
            for (int i = 0; i < mCalls.size(); i++) {
                ((Call) mCalls.get(i)).mpty = false;
            }
        }
    }

    /** Carries out one AT command and returns the modem's answer lines, the last "OK" or "ERROR". */
    public String[] command(String at) {
        ArrayList out = new ArrayList();
        boolean ok = true;
        boolean change = false;
        synchronized (this) {
            mCommands.add(at);
            String cmd = at.trim();
            String up = cmd.toUpperCase();
            if (up.startsWith("ATD")) {
                String number = cmd.substring(3);
                if (number.endsWith(";")) {
                    number = number.substring(0, number.length() - 1);
                }
                if (number.endsWith("i") || number.endsWith("I")) {
                    number = number.substring(0, number.length() - 1);
                }
                if (number.length() == 0 || any(2) || any(3)) {
                    ok = false;
                } else {
                    mDialled.add(number);
                    setAll(0, 1);
                    Call c = new Call();
                    c.index = freeIndex();
                    c.state = 2;
                    c.number = number;
                    mCalls.add(c);
                    change = true;
                }
            } else if (up.equals("ATA")) {
                ok = any(4) || any(5);
                if (ok) {
                    setAll(0, 1);
                    setAll(4, 0);
                    setAll(5, 0);
                    change = true;
                }
            } else if (up.equals("ATH")) {
                change = !mCalls.isEmpty();
                mCalls.clear();
                mLastCause = 16;
            } else if (up.startsWith("AT+CHLD=")) {
                String arg = up.substring(8);
                char op = arg.length() > 0 ? arg.charAt(0) : ' ';
                int x = arg.length() > 1 ? Integer.parseInt(arg.substring(1)) : 0;
                if (op == '0') {
                    if (any(5) || any(4)) {
                        end(5, 21);
                        end(4, 21);
                    } else {
                        end(1, 16);
                    }
                } else if (op == '1' && x > 0) {
                    Call c = find(x);
                    ok = c != null;
                    if (ok) {
                        mCalls.remove(c);
                        mLastCause = 16;
                    }
                } else if (op == '1') {
                    end(0, 16);
                    end(2, 16);
                    end(3, 16);
                    if (any(5)) {
                        setAll(5, 0);
                    } else {
                        setAll(1, 0);
                    }
                } else if (op == '2' && x > 0) {
                    Call c = find(x);
                    ok = c != null;
                    if (ok) {
                        for (int i = 0; i < mCalls.size(); i++) {
                            Call o = (Call) mCalls.get(i);
                            if (o != c && o.state == 0) {
                                o.state = 1;
                            }
                        }
                        c.state = 0;
                        c.mpty = false;
                    }
                } else if (op == '2') {
                    if (any(5)) {
                        setAll(0, 1);
                        setAll(5, 0);
                    } else {
                        setAll(0, 6);
                        setAll(1, 0);
                        setAll(6, 1);
                    }
                } else if (op == '3') {
                    ok = mCalls.size() > 1;
                    for (int i = 0; ok && i < mCalls.size(); i++) {
                        Call c = (Call) mCalls.get(i);
                        c.mpty = true;
                        c.state = 0;
                    }
                } else {
                    ok = false;
                }
                unjoinIfAlone();
                change = ok;
            } else if (up.startsWith("AT+VTS=")) {
                ok = any(0);
            } else if (up.equals("AT+CLCC")) {
                for (int i = 0; i < mCalls.size(); i++) {
                    Call c = (Call) mCalls.get(i);
                    out.add("+CLCC: " + c.index + "," + (c.mt ? 1 : 0) + "," + c.state + ",0," + (c.mpty ? 1 : 0)
                            + (c.number == null ? "" : ",\"" + c.number + "\"," + (c.number.startsWith("+") ? 145 : 129)));
                }
            } else if (up.equals("AT+CEER")) {
                out.add("+CEER: " + mLastCause);
            } else if (up.startsWith("AT+CCWA=")) {
                String[] f = up.substring(8).split(",");
                int mode = f.length > 1 ? Integer.parseInt(f[1]) : -1;
                if (mode == 2) {
                    out.add("+CCWA: " + (mCallWaiting ? 1 : 0) + ",1");
                } else if (mode == 0 || mode == 1) {
                    mCallWaiting = mode == 1;
                }
            } else {
                ok = false;
            }
        }
        out.add(ok ? "OK" : "ERROR");
        if (change) {
            changed();
        }
        return (String[]) out.toArray(new String[out.size()]);
    }

    // --- the far end, played from the host's console ---

    /** An incoming call from number: ringing, or waiting when a call is up already. */
    public void ring(String number) {
        synchronized (this) {
            Call c = new Call();
            c.index = freeIndex();
            c.mt = true;
            c.state = mCalls.isEmpty() ? 4 : 5;
            c.number = number;
            mCalls.add(c);
        }
        changed();
    }

    /** The far end answers the call being dialled; a fail cause set for it ends it instead. */
    public void remoteAnswer() {
        synchronized (this) {
            if (mNextFailCause != 0) {
                end(2, mNextFailCause);
                end(3, mNextFailCause);
                mNextFailCause = 0;
            } else {
                setAll(2, 0);
                setAll(3, 0);
            }
        }
        changed();
    }

    /** The far end hangs up call index (0: every call). */
    public void remoteHangup(int index) {
        synchronized (this) {
            if (index == 0) {
                mCalls.clear();
            } else {
                Call c = find(index);
                if (c != null) {
                    mCalls.remove(c);
                }
            }
            mLastCause = 16;
            unjoinIfAlone();
        }
        changed();
    }

    /** The cause (+CEER) with which the network will refuse the next call answered. */
    public synchronized void setNextFailCause(int cause) {
        mNextFailCause = cause;
    }
}
