package apps.telephone;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.contacts.Contact;
import danger.contacts.ContactSearchResult;
import danger.contacts.ContactsManager;
import danger.internal.Date;
import danger.internal.PhoneUtils;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.system.Hardware;
import danger.system.phone.PhoneException;
import danger.ui.AlertWindow;
import danger.ui.EventManager;
import danger.util.AsyncResult;
import danger.util.DEBUG;
import danger.util.LocaleUtils;
import danger.util.StringUtils;
import danger.util.format.DateFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

/**
 * Record of one call, either live or restored from the call log. Live calls track driver state,
 * multiparty membership and post dial DTMF. Restored calls carry only flags, start time, length
 * and number, and get their contact info through a shared static queue.
 */
final class CallInfo extends BaseCall implements TelephoneEvents, danger.contacts.Dialable
{
    //the alert currently shown for a post dial wait character
    private static AlertWindow sAlert;
    /**
     * Only one post dial wait alert exists across all calls. This field names the call that owns
     * it, so a hangup hides the alert only for its own call.
     */
    private static CallInfo sAlertCallInfo;
    
    //unserialization queue
    //contains unserialized calls waiting for contact query 
    //data before they can be added to the call log
    //see addToUnserializeQueryQueue(), startUnserializeQueryQueue(),
    //dispatchNextUnserializeQueryQueue()
    private static Stack sUnserializeQueryQueue;
    
    //the unserialized call whose Contacts query is currently pending
    //see addToUnserializeQueryQueue(), startUnserializeQueryQueue(),
    //dispatchNextUnserializeQueryQueue()    
    private static CallInfo sPendingUnserializeQuery;    
    
    //timer that fires kEventContactsRetry when the timer expires
    private static TimerWrapper sContactsServiceRetryTimer;
    
    //enum for events handled by CallInfo objects
    private static final int kEventQueryComplete = 0;
    private static final int kEventQueryRingtoneComplete = 1;    
    private static final int kEventDTMFPlayed = 2;
    private static final int kEventPostDialTimer = 3;
    private static final int kEventQueryTimeout = 4;
    private static final int kEventContactsRetry = 5;
    private static final int kEventToneFinished = 6;
    public static final int kEventContactUpdated = 10;

    
    //The amount of time to wait between post dial digits
    private static final int kPauseDelayMsecs = 3000;

    //the amount of time to wait between attempts to locate the contacts service
    private static final int kContactsRetryMsecs = 500;
    
    //the amount of time to wait for a ringtone query to Contacts 
    // before defaulting to the default ringtone.
    private static final int kQueryTimeoutMsecs = 500;
    
    //The current serialization format
    private static final int CURRENT_VERSION = 4;
        
    //flags used by the serialization format for a CallInfo object
    private static final byte kIncomingMask     = 1;
    private static final byte kIsVMMask         = 2;
    private static final byte kIsMissedMask     = 4;  
    
    //whether to display the first+last or last+first name when we have
    //a contact name
    private static final boolean kSortByFirstName = true;
    private static final boolean kSortByLastName = false;    
    
    // offset in a serialized call where the time of call (seconds) starts.
	private static final int CALL_START_OFFSET = 5;
        
    //line number
    private int mLine;
    
    //multiparty object.  
    //if this call is a member of a multiparty call
    private MultiPartyCall mMultiParty;
    
    /**
     * addToUnserializeQueryQueue()
     * 
     * adds a call to the call unserialization query queue
     */
    private static final void addToUnserializeQueryQueue(CallInfo ci)
    {
        // The queue is created lazily and set back to null once drained. While it exists, a batch
        // of restored calls is still being resolved.
        if(sUnserializeQueryQueue == null)
            sUnserializeQueryQueue = new Stack();
        // This is a Stack, so waiting calls are later taken newest first. The pending call is
        // pushed too, and gets popped and skipped once it has info.
        sUnserializeQueryQueue.push(ci);
        
        // Only the first call of a batch starts a query. Later ones wait for the completion event
        // to dispatch them.
        if(sPendingUnserializeQuery == null)
        {
            sPendingUnserializeQuery = ci;
            startUnserializeQueryQueue();
        }
    }
    
    /**
     * startUnserializeQueryQueue()
     * 
     * dispatch a message to the Contacts service to perform a query regarding
     * the contact info of the pending unserialized call, retrying later if
     * the Contacts service is not available yet
     */
    private static final void startUnserializeQueryQueue()
    {
        if(sPendingUnserializeQuery != null)
        {
            // Contacts may not be registered yet, so this retries every kContactsRetryMsecs (500
            // ms) until it is.
            if(Registrar.serviceExists("Contacts"))
            {
                sPendingUnserializeQuery.queryForContactName(false);
                // Dropping the timer means a later outage starts a fresh one.
                sContactsServiceRetryTimer = null;
            }
            else
            {
                // The timer is made once per outage and restarted on each retry.
                if(sContactsServiceRetryTimer == null)
                    sContactsServiceRetryTimer = new TimerWrapper(sPendingUnserializeQuery, kEventContactsRetry, kContactsRetryMsecs);
                sContactsServiceRetryTimer.start();
            }
        }
    }
    
    /**
     * dispatchNextUnserializeQueryQueue()
     * 
     * queries the contact info for the next queued call that has none yet
     */
    private static final void dispatchNextUnserializeQueryQueue()
    {
        // The result is shared with every queued call whose number matches, so one lookup serves
        // all log entries for that number and they are skipped below. This happens only when the
        // lookup found something.
        if(sPendingUnserializeQuery != null && sPendingUnserializeQuery.mHasContactInfo)
        {
            //check if we have any duplicates and update their info also
            int s = sUnserializeQueryQueue.size();
            for(int i = 0; i < s; i++)
            {
                CallInfo ci = (CallInfo)sUnserializeQueryQueue.elementAt(i);
                //same num
                if(ci.mDialedNumber != null && PhoneUtils.compareStrippedPhoneNumbers(sPendingUnserializeQuery.mDialedNumber, ci.mDialedNumber) )
                    ci.copyContactInfoFrom(sPendingUnserializeQuery);
            }
        }
        
        // Cleared before popping. If every remaining call already has info, nothing stays pending,
        // and the next add starts a new batch.
        sPendingUnserializeQuery = null;
        
        if(sUnserializeQueryQueue != null)
        {
            while(!sUnserializeQueryQueue.empty())
            {
                CallInfo ci = (CallInfo)sUnserializeQueryQueue.pop();
                // Calls already filled in from a duplicate are dropped without a query.
                if(ci.mHasContactInfo == false)
                {
                    sPendingUnserializeQuery = ci;
                    ci.queryForContactName(false);
                    return;
                }
            }
            
            //if we made it here, we have dispatched all call infos
            //we can broadcast call log changes
            CallLog.getCallLog().broadcastCallLogChanged();
            // The log change has just been broadcast once for the whole batch. Dropping the queue
            // lets the next restored call start a new one.
            sUnserializeQueryQueue = null; //clear for next time.            
        }
    }
    
    /**
     * isSameCall()
     * 
     * Returns true if this CallInfo object represents the same call that the 
     * fed in DriverCallInfo record describes.
     * 
     **/
    final boolean isSameCall(DriverCallInfo dci)
    {
        boolean ret = false;
        // An outgoing call placed without a number cannot be matched by number. While it is still
        // dialing (state 1), it claims any mobile originated driver record.
        if(mIsIncoming == false && dci.isMT == false && mDialedNumber == null) 
        {
            if(inCallState(kCallStateConnecting))
                return true;
        }
            
        // Otherwise direction must agree and the numbers must be equal, with two nulls counting as
        // equal.
        if(dci.isMT == mIsIncoming && StringUtils.equalsHandleNulls(mDialedNumber, dci.number))
            ret = true;
        
        return ret;
    }
    
    /**
     * changeStateHangup()
     * 
     * Sets this call's internal state after call termination, plays the
     * matching end of call tone and ends the voice activity when no other
     * call is in progress.
     * 
     **/
    final void changeStateHangup(int reason)
    {
    	boolean tonePlayed = false;
        // State 4 means this call has already ended. A second hangup report is ignored, so tone,
        // length and broadcasts happen once.
        if(inCallState(kCallStateDisconnected))
            return;

        // A reason set earlier wins over the one passed in. Only when both are 0 is the modem
        // asked for a cause.
        if(mHangupReason == kHangupReasonUnknown)
            mHangupReason = reason;

        if(mHangupReason == kHangupReasonUnknown)
            queryHangupReason(getCallState());

        // A call that was never answered (state 0) gets no end tone.
        if(!inCallState(kCallStateRinging))
        {
            // For reasons 2 and 6 no tone is started, but tonePlayed still keeps the voice
            // activity from being ended below.
            switch(mHangupReason)
            {
                case kHangupReasonUnknown:
                case kHangupReasonNoSignal:
                case kHangupReasonError:
                case kHangupReasonACMLimitExceeded:
                case kHangupReasonRestrictedByFDN:
                    if(mIsPushToTalk == false)
                    {
                        if(Meta.isDone(Meta.CALL_DROPPED)) 
                        {
                            DEBUG.p("CallInfo: playing Meta.CALL_DROPPED");
                            AudioRouteController.sMe.playTone(Meta.CALL_DROPPED, new Event(this, kEventToneFinished));
                        }
                        else
                            DEBUG.p("CallInfo: Meta.CALL_DROPPED already playing");
                        // Set even when the tone was already playing, because that tone's finish
                        // event still ends the voice activity.
                        tonePlayed = true;                        
                    } break;
                case kHangupReasonBusy:
                    tonePlayed = true;
                    break;
                case kHangupReasonLocal:
                    if(mIsPushToTalk == false)
                    {
                        if(Meta.isDone(Meta.CALL_ENDED)) 
                        {
                            DEBUG.p("CallInfo: playing Meta.CALL_ENDED");
                            AudioRouteController.sMe.playTone(Meta.CALL_ENDED, new Event(this, kEventToneFinished));
                        }
                        else
                            DEBUG.p("CallInfo: Meta.CALL_ENDED already playing");
                        tonePlayed = true;
                    } break;
                case kHangupReasonCongestion: tonePlayed = true; break;
            }
        }

        // For an ended call, length is whole seconds since connect. For example, 125900 ms elapsed
        // gives 125, while a call still dialing gets 0.
        if(inCallState(kCallStateRinging))  //a call still waiting to be answered becomes a missed call
            setCallState(kCallStateMissed);
        else
        {
            //a call that never got past dialing has no length
            if(inCallState(kCallStateConnecting))
                mLengthSeconds = 0;
            else
                mLengthSeconds = (int)((System.currentTimeMillis() - mCallStartMSec)/ 1000);
            setCallState(kCallStateDisconnected);
        }     

        // The call leaves the multiparty call before the controller and listeners hear of the
        // termination.
        if(mMultiParty != null)
            mMultiParty.removeCall(this);

        if(this == sAlertCallInfo && sAlert != null)
            sAlert.hide();

        PhoneController.sMe.callInfoCallTerminated(this);
        
        broadcastCallState();
        
        int inProgressCalls = getInProgressCalls();
        DEBUG.p("CallInfo: inProgressCalls = " + inProgressCalls);
    	DEBUG.p("CallInfo: tonePlayed = " + String.valueOf(tonePlayed));
        
        // Audio is released here only when no tone is pending and no call in states 0 to 3 is
        // left. Otherwise the tone handler or the remaining calls keep it.
        if(!tonePlayed && inProgressCalls == 0)
        {
        	// If neither voice activity nor Bluetooth audio is up, the headset is only told the
        	// new call status.
        	if(AudioRouteController.sMe.isInVoiceActivity() || BluetoothController.sMe.isAudioConnected()) {
        		DEBUG.p("CallInfo: calling endVoiceActivity");
        		AudioRouteController.sMe.endVoiceActivity();
        	}
        	else {
        		BluetoothController.sMe.updateCallStatus();
        	}
        }
    }
    
    private final int getInProgressCalls()
    {
    	// Counts only calls in states 0 to 3. Calls in state 4 or 5 are not counted.
    	Vector calls = PhoneController.sMe.getInProgressCalls();
    	Enumeration callsE = calls.elements();
    	int inProgressCalls = 0;
    	
    	while(callsE.hasMoreElements()) {
    		CallInfo ci = (CallInfo)callsE.nextElement();
    		int s = ci.getCallState();
    		
    		if(s == kCallStateRinging || s == kCallStateConnecting || s == kCallStateActive || s == kCallStateHeld)
    			inProgressCalls++;
    	}
    	
    	return inProgressCalls;
    }

    /**
     * update()
     * 
     * Call when a change in the call state occurs.
     * updates a call with info provided by the feeded in DriverCallInfo record
     */
    final void update(DriverCallInfo dci)
    {
        final int oldState = getCallState();
        boolean revalidate = false;
        
        // A driver state outside 0..5 leaves the call state as it was.
        setStateToDCIState(dci.state);
        
        if(getCallState() != oldState)
        	revalidate = true;
        
        // Membership follows dci.isMpty: join the controller's multiparty call when it turns on,
        // and leave when it turns off. Either change forces a broadcast.
        if(mMultiParty != null && dci.isMpty) //mParty call - and we're still a member
            mMultiParty.lineChangedState(this, getCallState());
        else if (mMultiParty == null && dci.isMpty) //mParty call - but we're not a member
        {
            mMultiParty = PhoneController.sMe.getMultiPartyCall();
            mMultiParty.addCall(this);     
            revalidate = true;
        }
        else if(mMultiParty != null && dci.isMpty == false)
        {
            mMultiParty.removeCall(this);
            mMultiParty = null;
            revalidate = true;
        }
            
        //if we've just moved from dialing to connected
        //or just moved from waiting to connected 
        //=> set the call start time.
        if(oldState == kCallStateConnecting && getCallState() != oldState && inCallState(kCallStateActive))
        {
            // On dialing to connected, length is measured from connect rather than from dial.
            // Queued post dial digits can start now.
            mCallStart = new Date();
            mCallStartMSec = System.currentTimeMillis();
            nextPostDialChar();
        }
        
        if(oldState == kCallStateRinging && inCallState(kCallStateActive))
        {
            // An answered waiting call also starts its clock at connect.
            mCallStart = new Date();
            mCallStartMSec = System.currentTimeMillis();
        }
        
        //the driver reports a different number than the one we know
        if(!StringUtils.equalsHandleNulls(mDialedNumber, dci.number))
        {
            // Both numbers take the driver's value, and the contact lookup restarts for the new
            // number.
            mPhoneNumber = dci.number;
            mDialedNumber = dci.number;
            revalidate = true;
            
            //we need to query contacts again
            queryForContactName(false);
        }
        
        if(revalidate)
            broadcastCallState();
    }
      
    /**
     * appendToDTMFPostDial()
     * 
     * queues DTMF characters to be sent once the call is connected;
     * finishEvent is sent when all of them have been sent or the
     * sending stopped
     */
    public final void appendToDTMFPostDial(String s, Event finishEvent)
    {
        // On a disconnected call the caller gets a "no-phone-call" result at once instead of
        // queued digits.
        if(isDisconnected()) //something weird happened and we weren't told!
        {
            if (finishEvent != null) 
            {
                // no connection
                finishEvent.argument = new AsyncResult(finishEvent.argument, "no-phone-call", null);
                finishEvent.sendToTarget();
            }
            return;
        }
        
        // Sending starts only when nothing is queued and the call is connected. Otherwise the text
        // is appended, and the running sequence or update() on connect picks it up.
        if(mDTMFPostDial == null)
        {
            mDTMFPostDial = s;
            if(inCallState(kCallStateActive))
                nextPostDialChar();
        }
        else
            mDTMFPostDial = mDTMFPostDial + s;

        // Only the latest finish event is kept. One passed earlier is replaced and never sent.
        mDTMFFinishEvent = finishEvent;
    }
    
    /**
     * isMultiParty()
     * 
     * returns whether this call instance represents a multiparty call
     **/
    public final boolean isMultiParty()
    {
        return false;
    }    
    
    /**
     * isMemberOfMultiParty()
     * 
     * returns whether this call instance is a member of a multiparty call
     **/
    public final boolean isMemberOfMultiParty()
    {
        boolean ret = false;
        if(mMultiParty != null)
            ret = true;
        return ret;
    }
    
    public final void hangup()
    {
        PhoneController.sMe.callInfoHangup(this);
    }
    
    public final void hold()
    {
        PhoneController.sMe.callInfoHold(this);
    }
    
    public final void resume()
    {
        PhoneController.sMe.callInfoResume(this);
    }
    
    public final void refuseCall()
    {
        PhoneController.sMe.callInfoRefuse(this);
    }
        
    public final void setDTMFPostDialEvent(Listener l, int t)
    {
        mPostDialEventL = l;
        mPostDialEventT = t;        
    }
    
    /**
     * serialize()
     * 
     * produces a byte array that can be used to represent this object
     **/
    public final byte[] serialize() throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        // Layout is: int version, flags byte, int start time in seconds GMT, int length, string
        // number. getCallStart() depends on the start time sitting at byte 5, so adding fields
        // before it means changing CALL_START_OFFSET and CURRENT_VERSION.
        oos.writeInt(CURRENT_VERSION);
        
        byte flags = 0;
        if(isIncoming())        flags |= kIncomingMask;
        if(mIsVoiceMail)        flags |= kIsVMMask;
        if(inCallState(kCallStateMissed)) flags |= kIsMissedMask;
        
        oos.writeByte(flags);
        oos.writeInt(mCallStart.getUnixTimeGMT());
        oos.writeInt(mLengthSeconds);
        // A null number is stored as "", which unserialize() treats as having no number.
        oos.writeString(mPhoneNumber == null ? "" : mPhoneNumber);
        return baos.toByteArray();
    }
    
    /**
     * unserialize()
     * 
     * returns an instance of CallInfo defined by the serialized object
     * provided.
     **/
    public static final CallInfo unserialize(byte[] o) throws IOException, danger.io.ObjectFormatException
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(o);
        ObjectInputStream ois = new ObjectInputStream(bais);
        
        int vers = ois.readInt();
        // Records of any other version are rejected, not converted.
        if(vers != CURRENT_VERSION)
            throw new danger.io.ObjectFormatException("expects v" + CURRENT_VERSION + "got v" + vers);
        
        byte flags = ois.readByte(); 
        CallInfo ret = new CallInfo();
        
        ret.mIsIncoming = (flags & kIncomingMask) != 0;
        ret.mIsVoiceMail = (flags & kIsVMMask) != 0;
        
        // The missed flag counts only for incoming calls. Every other restored call comes back
        // ended (state 4).
        if(ret.isIncoming() && (flags & kIsMissedMask) != 0)
            ret.setCallState(kCallStateMissed);
        else
            ret.setCallState(kCallStateDisconnected);
        
        ret.mCallStart = new Date(ois.readInt());
        ret.mLengthSeconds = ois.readInt();
        ret.mPhoneNumber = ois.readString();
        ret.mDialedNumber = PhoneUtils.filterStringForDial(ret.mPhoneNumber);

        // Only calls with a number are queued for a contact lookup.
        if(ret.mPhoneNumber.length() > 0)
            addToUnserializeQueryQueue(ret);
    
        return ret;
    }
    
    /**
     * getCallStart(byte[] serializedCallInfo)
     * 
     * will read the time that a call started from the provided serialized
     * call information.
     **/
    public final static int getCallStart(byte[] serializedCallInfo)
    {
    	int callStart = 0;
    	
    	try {	
    		// Reads the big-endian int that serialize() writes after the 4-byte version and the
    		// flags byte, at bytes 5 to 8. For example, bytes 0x00 0x01 0x51 0x80 give 86400.
    		callStart = (serializedCallInfo[CALL_START_OFFSET] & 0xff) << 24;
    		callStart |= (serializedCallInfo[CALL_START_OFFSET+1] & 0xff) << 16;
    		callStart |= (serializedCallInfo[CALL_START_OFFSET+2] & 0xff) << 8;
    		callStart |= (serializedCallInfo[CALL_START_OFFSET+3] & 0xff);
    	}
    	catch(Exception e) {
    		// A null or too short array yields 0 instead of an exception.
    		callStart = 0;
    	}
    	
    	return callStart;
    }
    
    public final String toString()
    {
        // kHangupReasonStrings is indexed by mHangupReason, so every reason value needs an entry
        // there.
        return (isIncoming() ? "Incoming Call" : "Outgoing Call") +
            " started [" + (mCallStart == null ? "unk" : 
                (DateFormat.getShort4DigDate(mCallStart) + 
                    " " + DateFormat.withFormat(LocaleUtils.getShortTimeFormat(), mCallStart)))+
                "] length:" + mLengthSeconds + " hangupReason: " + kHangupReasonStrings[mHangupReason] +
                " state: " + getCallStateString();
    }
    
    public final boolean receiveEvent(Event e)
    {
        switch(e.type)
        {
            case kEventQueryComplete:
                // A finished name lookup of the restored call waited for advances the restore
                // queue; a live call's lookup leaves it alone.
                handleContactQueryResponse((IPCMessage)e.argument, false);
                if(this == sPendingUnserializeQuery)
                    dispatchNextUnserializeQueryQueue();
                return true;
                
            case kEventQueryRingtoneComplete:
                handleContactQueryResponse((IPCMessage)e.argument, true);
                
                // A ringtone lookup that found no contact is followed by a plain phone lookup. queryForContactName() clears
                // mRingToneValid, so it is set again here, and the ringtone already chosen stays.
                if(mHasContactInfo == false)
                {
                    queryForContactName(false);
                    mRingToneValid = true;
                }
                else if(this == sPendingUnserializeQuery)
                    dispatchNextUnserializeQueryQueue();
                
                //handleContactQueryResponse sets mRingTone to non null
                return true;                

            case kEventQueryTimeout:
                // Fires kQueryTimeoutMsecs (500 ms) after the driver call was created. A ringtone
                // already found is kept; otherwise the default is used.
                markRingToneValid();
                return true;
                          
            case kEventDTMFPlayed:
            case kEventPostDialTimer:
                nextPostDialChar();
                return true;

               
            case kEventContactUpdated:
                // the contact entry changed
                queryForContactName(false);
                return true;
                
            case kEventToneFinished:
            	DEBUG.p("CallInfo: Tone finished");
            	// Voice activity ends after the end tone only if no call is in progress any more.
            	if(PhoneController.sMe.getCountInProgressCalls() == 0) {
            		DEBUG.p("Calling EndVoiceActivity from receiveEvent()");
            		AudioRouteController.sMe.endVoiceActivity();

            		EventManager.processEvent(
            				new Event(-41, 0));
            	}            	
                return true;
                
            case kEventContactsRetry:
                startUnserializeQueryQueue();
                return true;
                           
            case 32806: //post dial wait alert canceled
                // Cancelling the wait drops all remaining post dial characters and reports
                // "canceled" to the sender.
                mDTMFPostDial = null;
                mPostDialTimer = null;
                sAlert = null;
                sAlertCallInfo = null;
                if(mDTMFFinishEvent != null) 
                {
                    //The code that sent us the DTMF should know why we canceled the dialing
                    mDTMFFinishEvent.argument = new AsyncResult(mDTMFFinishEvent.argument, "canceled", null);
                    mDTMFFinishEvent.sendToTarget();
                    mDTMFFinishEvent = null;
                }
                return true;
                
            case 32807: //post dial wait alert confirmed
                // Confirming resumes with the characters after the ';'.
                nextPostDialChar();
                sAlert = null;
                sAlertCallInfo = null;
                return true;                    
                
        }
        return super.receiveEvent(e);
    }
    
        
    //////////////////////////////////////////////////////////////////
    /////////        Private Methods                       ///////////
    //////////////////////////////////////////////////////////////////
    
    private final void queryHangupReason(int prevCallState)
    {
        try {
            // Modem cause codes map to hangup reasons. Unlisted codes give 0, and a PhoneException
            // leaves the reason at 0.
            int rc = ModemDriver.getInstance().getHangupCauseCode();
            switch(rc) {
                case -3 : mHangupReason = kHangupReasonRestrictedByFDN; break;
                case -2 : mHangupReason = kHangupReasonACMLimitExceeded; break;
                case -1 : mHangupReason = kHangupReasonNoSignal; break;
                    
                case 17 : //USER_BUSY
                    mHangupReason = kHangupReasonBusy; 
                    break;

                case 34 :
                case 49 :
                    mHangupReason = kHangupReasonCongestion;
                    break;

            	case  8 : // OPERATOR DETERMINED BARRING
            	case 22  : //NUMBER CHANGED;
            	case 28  : //INVALID_NUMBER_FORMAT;
            	case 29  : //FACILITY_REJECTED;
            	case 88 : // INCOMPATIBLE_DESTINATION
            	case 101: // Incompatible message in current state
            	case 102: // Recovery due to timer expiry
            	mHangupReason = kHangupReasonError;
            	break;

                default:
                    mHangupReason = kHangupReasonUnknown;
                    break;
            }
        } catch (PhoneException pe) {
        }
        
        // Reasons 2 and 6 hold only for a call that was still dialing (state 1). For any other
        // prior state they fall back to 0.
        if(prevCallState != kCallStateConnecting && (mHangupReason == kHangupReasonCongestion || mHangupReason == kHangupReasonBusy))
            mHangupReason = kHangupReasonUnknown;
        
    }
    
    private final void handleContactQueryResponse(IPCMessage response, boolean ringtoneQuery)
    {
        // With no response the ringtone is not marked valid here; the query timeout supplies the
        // default.
        if(response == null) //no response from the Contacts service
        {
            mHasContactInfo = false;
            return;
        }
        
        // Cleared so a ringtone from an earlier lookup cannot survive. markRingToneValid()
        // replaces null with the default.
        mRingTone = null;
        try {
            
            ContactSearchResult[] csr = response.findContactSearchResult("results");            
            
            if(csr.length == 0) //no match
            {
                // With no contact match, the fixed dialing entries are tried, and a hit counts as
                // contact info.
                mEntryName = DialController.searchFDNEntries(mPhoneNumber);
                mEntryLabel = null;
                
                mHasContactInfo = mEntryName != null;
                markRingToneValid();
                return;
            }

            
            // Only the first match is used. index selects its matched phone field.
            ContactSearchResult result = csr[0];
            Contact contact = result.mContact;
            mHasContactInfo = true;
            int index = contact.convertMatchFieldToIndex(result.mMatchingFields);
            //keep track of the contact info we've got
            mPhoneBookItem = contact;
            // Always first name first here, unlike the constructor, which follows the Contacts
            // sort setting.
            updateEntryNameAndLabel(kSortByFirstName, contact, index);
            
            if(StringUtils.isEmpty(mEntryName))
                mEntryName = null;
                                                         
            if(ringtoneQuery)
            {
                int fileID = contact.getRingToneID(index);
                // A file ID of 0 means the contact has no ringtone of its own.
                if(fileID != 0)
                    mRingTone = new RingToneObject(fileID , contact.getRingToneFlags(index));
            }
            
        } 
        catch(NullPointerException t) 
        { 
            // Lookup errors are swallowed, and whatever name and label were set so far are kept.
            t.printStackTrace();
        } 
        catch (ArrayIndexOutOfBoundsException t){}
        
        //even if we had trouble setting the ringtone 
        //we'd still like to set the name and label
        markRingToneValid();
    }
    
    private final void markRingToneValid()
    {
        // Reached from both the query reply and the timeout. An existing ringtone is never
        // replaced.
        if(mRingTone == null)
            mRingTone = Telephone.getDefaultCallRingtone();
        mRingToneValid = true;
        broadcastCallState();
        if(mMultiParty != null)
            mMultiParty.broadcastCallState();
    }
    
    private final void setStateToDCIState(int state)
    {
        // Any other driver value leaves the call state unchanged.
        switch(state)
        {
            case 0:
                setCallState(kCallStateActive);
                break;
            case 1:
                setCallState(kCallStateHeld);
                break;
            case 2:
            case 3:
                setCallState(kCallStateConnecting);
                break;
            case 4:
            case 5:
                setCallState(kCallStateRinging);
                break;
        }
    }
    
    private final void queryForContactName(boolean ring)
    {
        // Without a number there is nothing to look up. The default ringtone is used, and
        // mHasContactInfo is left as it was.
        if(mPhoneNumber != null)
        {
            IPCMessage query = new IPCMessage();
            query.addItem("type", ring ? "ringtonelookup" : "phonelookup");
            query.addItem("query", mPhoneNumber);
            // Both flags stay cleared until the reply arrives.
            mRingToneValid = false;
            mHasContactInfo = false;
            // A return of 0 means the message was not sent and no reply will come, so the default
            // ringtone is set now.
            if(Registrar.sendMessage("Contacts", query, new Event(this, ring ? kEventQueryRingtoneComplete : kEventQueryComplete)) == 0)
            { //ContactsQuery Failed - default to default ring tone
                mRingToneValid = true;
                mRingTone = Telephone.getDefaultCallRingtone();
                return;
            }            
        }
        else
        { 
            mRingToneValid = true;
            mRingTone = Telephone.getDefaultCallRingtone();
            return;
        }
    }    

    private final void muteMicForDTMF()
    {
        // The flag keeps mute and unmute paired, so the hardware is called only when the state
        // actually changes.
        if(mMicMutedForDTMF == false)
        {
            mMicMutedForDTMF = true;
            Hardware.getPhoneInterface().muteMicrophone();
        }
    }
    
    private final void unmuteMicForDTMF()
    {
        if(mMicMutedForDTMF == true)
        {
            mMicMutedForDTMF = false;
            Hardware.getPhoneInterface().unmuteMicrophone();
        }
    }    
    
    private final void nextPostDialChar()
    {
        DEBUG.p("CallInfo.NextPostDialChar remaining: " + mDTMFPostDial);
        // The sequence ends when nothing is left or the call is no longer connected. In the latter
        // case the finish event gets "no-phone-call". The microphone is unmuted either way.
        if(mDTMFPostDial == null || mDTMFPostDial.length() == 0 || !inCallState(kCallStateActive))
        {
            mPostDialTimer = null;
            mDTMFPostDial = null;
            if(mDTMFFinishEvent != null) 
            {
                if(!inCallState(kCallStateActive))
                    mDTMFFinishEvent.argument = new AsyncResult(mDTMFFinishEvent.argument, "no-phone-call", null);
                else
                    mDTMFFinishEvent.argument = new AsyncResult(mDTMFFinishEvent.argument, null, null);

                mDTMFFinishEvent.sendToTarget();
                mDTMFFinishEvent = null;
            }
            unmuteMicForDTMF();
            return;
        }
        
        // At most one digit is sent per call. The next step comes from kEventDTMFPlayed, the pause
        // timer or the alert. For example, with "1,;2", '1' is sent, then ',' waits 3000 ms, then
        // ';' shows an alert with "2". Confirming sends '2', and the next call finds the string
        // empty and sends the finish event.
        while(mDTMFPostDial.length() > 0)
        {
            char c = mDTMFPostDial.charAt(0);
            mDTMFPostDial = mDTMFPostDial.substring(1);
            if(c == ';')
            {
                //wait: ask the user before sending the rest
                String ps = mDTMFPostDial;
                // The alert shows only the characters up to the next wait.
                int i = mDTMFPostDial.indexOf(';');
                if(i >= 0)
                    ps = mDTMFPostDial.substring(0, i);
                unmuteMicForDTMF();
                sAlertCallInfo = this;
                sAlert = Telephone.sMe.getAlert(291, this);
                sAlert.setMessageFormatText(ps);
                sAlert.show();
                break;
            }
            else if(c == ',')
            {
                //pause: continue after kPauseDelayMsecs
                unmuteMicForDTMF();
                if(mPostDialEventL != null)
                {
                    Event e = new Event(mPostDialEventL, mPostDialEventT);
                    e.data = c;
                    sendEvent(e);
                }

                if(mPostDialTimer == null)
                    mPostDialTimer = new TimerWrapper(this, kEventPostDialTimer, kPauseDelayMsecs);
                mPostDialTimer.start();
                break;
            }
            else if(c == '/')
            {
                // '/' only unmutes the microphone and is otherwise skipped.
                unmuteMicForDTMF();
                continue;
            }
            
            char converted = PhoneUtils.convertCharToNumber(c);
            
            if(converted == 0) //was not a vaild post dial character, process the next one
                continue;
            
            // The microphone stays muted while digits go out back to back. It is unmuted at
            // pauses, waits and the end.
            muteMicForDTMF();
            if(mPostDialEventL != null)
            {
                Event e = new Event(mPostDialEventL, mPostDialEventT);
                e.data = converted;
                sendEvent(e);
            }
            PhoneController.sMe.dialDTMFCode(converted, new Event(this, kEventDTMFPlayed));
            Telephone.playDTMFTone(converted);
            break;
        }
        
    }
    
    
    final int getLineNumber()
    {
        return mLine;
    }
    
    final void setLineNumber(int l)
    {
        mLine = l;            
    }
    
    final MultiPartyCall getMultiPartyCall()
    {
        return mMultiParty;
    }
    
    final void setMultiPartyCall(MultiPartyCall mp)
    {
        mMultiParty = mp;
    }
    
    // danger.contacts.Dialable interface
    public final String[] getPhoneNumberAndLabel(int index) {
        // A favorite's number and label take precedence over the phone book record and ignore
        // index.
        if (isFavorite()) {
            danger.contacts.Favorite favorite = getFavorite();
            return new String[] { favorite.getPhoneNumber().getFormattedNumber(),
                    favorite.getLabel() };
        }
        if(mPhoneBookItem != null) {
            return mPhoneBookItem.getPhoneNumberAndLabel(index);
        }
        return null;
    }

    public final int getPhoneCount() {
        if(mPhoneBookItem != null) {
            return mPhoneBookItem.getPhoneCount();
        }
        return 0;
    }

    public final String getDisplayNameFirst() {
        if(mPhoneBookItem != null) {
            return mPhoneBookItem.getDisplayNameFirst();
        }
        return "";
    }

    public final String getDisplayNameLast() {
        if(mPhoneBookItem != null) {
            return mPhoneBookItem.getDisplayNameLast();
        }
        return "";
    }

    public final danger.contacts.Dialable getPhoneBookItem() {
        return mPhoneBookItem;
    }
    
    private final void updateEntryNameAndLabel(boolean firstSort,
                                               danger.contacts.Dialable contact,
                                               int index) {
        if (isFavorite()) {
            danger.contacts.Favorite favorite = getFavorite();
            mEntryName = favorite.getDisplayName();
            mEntryLabel = favorite.getLabel();
        }
        else {
            mEntryName = firstSort ? contact.getDisplayNameFirst() :
                contact.getDisplayNameLast();
            String[] phoneNumberAndLabel = contact.getPhoneNumberAndLabel(index);
            // Element 1 of the pair is the label, so index must name a phone entry of the contact.
            mEntryLabel = phoneNumberAndLabel[1];
        }
    }
    
    private CallInfo() {
        super();
    }
    
    CallInfo(String phoneNumber, String dialedNumber, boolean isVoiceMail, danger.contacts.Dialable pbi, int index)
    {
        super();
        // -1 means no driver line has been assigned yet.
        mLine = -1;
        
        setCallState(kCallStateConnecting);
        mPhoneNumber = phoneNumber;
        mDialedNumber = dialedNumber;
        // Any post dial string in the number is kept and sent once the call connects.
        mDTMFPostDial = PhoneUtils.extractPostDialString(phoneNumber);
        mIsVoiceMail = isVoiceMail;
        mCallStart = new Date();
        mCallStartMSec = System.currentTimeMillis();
        mLengthSeconds = 0;
        mIsIncoming = false;
        mIsPushToTalk = PTTServices.isPushToTalk(mPhoneNumber, mIsIncoming);  
        
        // Voicemail calls need no contact lookup. Both flags are set so nothing waits for one.
        if(isVoiceMail)
        {
            mRingToneValid = true;
            mHasContactInfo = true;
            return;
        }

        // A record passed in avoids a Contacts query. Name order follows the Contacts sort
        // setting, with last name first when no ContactsManager instance exists.
        if(pbi != null) /* had record from Telepone */
        {
            mHasContactInfo = true;

            boolean firstNameSort = false;
            if (ContactsManager.getInstance() != null) {
                firstNameSort = ContactsManager.getInstance().isSortTypeFirstLast(); 
            }
            // keep track of the contact info we've got
            mPhoneBookItem = pbi;
            updateEntryNameAndLabel(firstNameSort, pbi, index);
            return;
        }
        else if(mPhoneNumber != null) 
            queryForContactName(false);  //we didn't have a record from Telephone, find it.
    }
    
    CallInfo(DriverCallInfo dci)
    {
        super();
        // Driver line indexes start at 1 and mLine at 0, so index 1 gives line 0.
        mLine = dci.index - 1;
        setStateToDCIState(dci.state);
        mPhoneNumber = dci.number;
        mDialedNumber = dci.number;
        mIsVoiceMail = false;
        mCallStart = new Date();
        mCallStartMSec = System.currentTimeMillis();
        mLengthSeconds = 0;
        mIsIncoming = dci.isMT;
        mIsPushToTalk = PTTServices.isPushToTalk(mPhoneNumber, mIsIncoming);
        
        if(dci.isMpty)
        {
            mMultiParty = PhoneController.sMe.getMultiPartyCall();
            mMultiParty.addCall(this);
        }
        
        //if the ringtone query hasn't answered within kQueryTimeoutMsecs we fall back to the default ringtone
        new TimerWrapper(this, kEventQueryTimeout, kQueryTimeoutMsecs).start();
        // The timer is started before the query, so a slow or silent Contacts service still yields
        // the default ringtone after 500 ms.
        queryForContactName(true);
    }

    /**
     * CallInfo()
     * 
     * Creates a call info record for a call made to an item that was in
     * the phonebook, but had no phone number
     **/
    CallInfo(String phoneNumberLabel)
    {
        super();
        mLine = -1;
        // With no number, no contact lookup is made. While dialing, isSameCall() matches this call
        // to any outgoing driver record.
        mPhoneNumber = null;
        mDialedNumber = null;
        mCallStart = new Date();
        mCallStartMSec = System.currentTimeMillis();
        mIsIncoming = false;
        setCallState(kCallStateConnecting);
        mEntryName = phoneNumberLabel;
        mEntryLabel = "";
    }    
    
    private String mDTMFPostDial;
    private TimerWrapper mPostDialTimer;
    private Listener mPostDialEventL;
    private int mPostDialEventT;
    private Event mDTMFFinishEvent;
	private boolean mMicMutedForDTMF;
}
