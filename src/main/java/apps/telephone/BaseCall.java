package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.audio.RingToneObject;
import danger.contacts.Contact;
import danger.contacts.Dialable;
import danger.contacts.Favorite;
import danger.internal.Date;
import danger.internal.PhoneNumberFormatter;
import danger.internal.PhoneUtils;
import danger.ui.Bitmap;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.util.Vector;

abstract class BaseCall extends Listener implements Resources
{
    public static final int kCallStateRinging    = 0;
    public static final int kCallStateConnecting = 1;
    public static final int kCallStateActive     = 2;
    public static final int kCallStateHeld       = 3;
    public static final int kCallStateDisconnected  = 4;

    public static final int kCallStateMissed     = 5;

    /**
     * Indexed by call state value 0 to 5, so the order must follow the kCallState constants.
     */
    private static final String[] kCallStateStrings =
    {
        "kCallStateRinging",
        "kCallStateConnecting",
        "kCallStateActive",
        "kCallStateHeld",
        "kCallStateDisconnected",
        "kCallStateMissed"
    };


    public static final int kHangupReasonUnknown = 0;
    public static final int kHangupReasonLocal = 1;
    public static final int kHangupReasonBusy = 2;
    public static final int kHangupReasonNoSignal = 3;

    public static final int kHangupReasonError = 4;

    public static final int kHangupReasonCongestion = 6;

    public static final int kHangupReasonACMLimitExceeded = 7;

    public static final int kHangupReasonMTDuringMO = 8;

    public static final int kHangupReasonRestrictedByFDN = 9;

    /**
     * Indexed by hangup reason. Slot 5 has no constant but must stay, or Congestion (6) onward
     * would be mislabelled.
     */
    static final String[]  kHangupReasonStrings =
    {
          "kHangupReasonUnknown",     /* 0 */
          "kHangupReasonLocal",       /* 1 */
          "kHangupReasonBusy",        /* 2 */
          "kHangupReasonNoSignal",    /* 3 */
          "kHangupReasonError",       /* 4 */
          "kHangupReasonMMIError",    /* 5 */
          "kHangupReasonCongestion",  /* 6 */
          "kHangupReasonACMLimitExceeded",   /* 7 */
          "kHangupReasonMTDuringMO",  /* 8 */
          "kHangupReasonRestrictedByFDN"      /* 9 */
    };

    private int mCallState;    // mutually exclusive, one of kCallState... above

    public String mPhoneNumber;     // what was dialled, or phone number of caller

    public String mDialedNumber;
    public String mEntryName;       // name of that contact, if any
    public String mEntryLabel;      // name of the contact entry label, if any
    public RingToneObject mRingTone;
    public Dialable mPhoneBookItem;

    public boolean mIsVoiceMail;

    public boolean mIsPushToTalk;

    public Date  mCallStart;
    /**
     * Must be set together with mCallStart. The duration getters test mCallStart but compute from
     * this value.
     */
    long mCallStartMSec; // base for duration time calculations
    public int mLengthSeconds;        // only for disconnected

    public boolean mRingToneValid;

    public boolean mHasContactInfo;
    public int mHangupReason;

    public boolean mDialPadVisible;

    private boolean mForceNumLockInCall;

    boolean mIsIncoming; // if true, is incoming, otherwise has been dialed out

    private Vector mCallInfoEvents;

    public abstract void hangup();

    public abstract void hold();

    public abstract void resume();

    public final void registerForChangedEvent(Listener l, int eventType)
    {
        synchronized(this)
        {
            if (mCallInfoEvents == null)
                mCallInfoEvents = new Vector();

            // Each entry is a template event targeting the listener with this call as its
            // argument. Registering the same listener twice makes it receive every broadcast
            // twice.
            mCallInfoEvents.addElement(new Event(l, eventType, 0, 0, this));
        }
    }

    public final void registerForChangedEventSlot0(Listener l, int eventType)
    {
        synchronized(this)
        {
            if (mCallInfoEvents == null)
                mCallInfoEvents = new Vector();

            // Puts this listener first, so it is notified before all other listeners on each
            // broadcast.
            mCallInfoEvents.insertElementAt(new Event(l, eventType, 0, 0, this), 0);
        }
    }

    public final void unregisterForChangedEvent(Listener l)
    {
        synchronized(this)
        {
            if (mCallInfoEvents != null)
            {
                int sz = mCallInfoEvents.size();
                int i;
                // Only the first entry for the listener is removed. A listener registered twice
                // stays registered once.
                for (i = 0; i < sz; i++)
                {
                    Event e = (Event)mCallInfoEvents.elementAt(i);
                    if (e.target == l)
                    {
                        mCallInfoEvents.removeElementAt(i);
                        break;
                    }
                }
                // i reaches sz only when the loop ended without finding the listener.
                if (i == sz)
                    DEBUG.p("CallInfo WARN: listener not found in event list: " + l);
            }
        }
    }

    /**
        Compute the duration the call and return as a properly formated string.

        @return formated duration string.
     */
    public final String getDurationAsString()
    {
        // Ended calls report the stored length. Live calls recompute it from the wall clock on
        // each call.
        if ((mCallState == kCallStateDisconnected) || (mCallState == kCallStateMissed))
            return(PhoneUtils.formatDurationString(mLengthSeconds));
        else
        {
            if (mCallStart == null)
                return(PhoneUtils.formatDurationString(0));
            else
            {   // generate up-to-date duration again
                // Integer division truncates, so 125,900 ms elapsed shows 125 seconds.
                int currSecLen = (int) ((System.currentTimeMillis() - mCallStartMSec) / 1000);
                return PhoneUtils.formatDurationString(currSecLen);
            }
        }
    }

    /**
        Compute the duration of the call and rtn as a properly formated string, abbreviated.

        @return formated duration string.
     */
    public final String getDurationAsStringShort()
    {
        if ((mCallState == kCallStateDisconnected) || (mCallState == kCallStateMissed)) {
            return PhoneUtils.formatDurationStringShort(mLengthSeconds);
        }
        else if (mCallStart == null) {
            return PhoneUtils.formatDurationStringShort(0);
        }

        // generate up-to-date duration again
        int currSecLen = (int)((System.currentTimeMillis() - mCallStartMSec) / 1000);

        return PhoneUtils.formatDurationStringShort(currSecLen);
    }

    public final boolean isOutgoing()
    {
        return(!mIsIncoming);
    }

    public final boolean isIncoming()
    {
        return(mIsIncoming);
    }

    public abstract boolean isMultiParty();
    public abstract boolean isMemberOfMultiParty();

    public final boolean isActiveOrHeld()
    {
        boolean result = false;

        if( mCallState == kCallStateActive ||
            mCallState == kCallStateHeld ) {
            result = true;
        }

        return( result );
    }

    public final boolean isDisconnected()
    {
        boolean result = false;

        if( mCallState == kCallStateDisconnected ||
            mCallState == kCallStateMissed ) {
            result = true;
        }

        return( result );
    }

    public final boolean isInProgress()
    {
        return( !isDisconnected() );
    }

    final boolean inCallState(int callState)
    {
        boolean result = false;

        if( mCallState == callState ) {
            result = true;
        }

        return( result );
    }

    final boolean inEitherCallState(int callState1, int callState2)
    {
        boolean result = false;

        if( mCallState == callState1 ||
            mCallState == callState2 ) {
            result = true;
        }

        return( result );
    }

    final boolean isActiveConnectingOrRinging()
    {
        boolean result = false;

        if( mCallState == kCallStateRinging ||
            mCallState == kCallStateConnecting ||
            mCallState == kCallStateActive ) {
            result = true;
        }

        return( result );
    }

    final boolean isActiveConnectingOrHeld()
    {
        boolean result = false;

        if( mCallState == kCallStateHeld ||
            mCallState == kCallStateConnecting ||
            mCallState == kCallStateActive ) {
            result = true;
        }

        return( result );
    }

    public final boolean hasContactInfo()
    {
        return(mHasContactInfo);
    }


    public boolean isFavorite()
    {
        boolean result = false;
        
        if( getFavorite() != null ) {
            result = true;
        }
        
        return( result );
    }

    public Favorite getFavorite()
    {
        return( FavoriteUtils.getFavorite( getFormattedNumber() ) );
    }


    public Bitmap getIcon(int preferredSize)
    {
        // without a contact (a speed dial or FDN entry has none) there is no icon
        if (mPhoneBookItem instanceof Contact)
        {
            Contact ci = (Contact)mPhoneBookItem;
            return(ci.getIconForPhoneNumber(getFormattedNumber(), preferredSize));
        }
        else
            return(null);
    }

    public boolean getIconIsJPEG()
    {
        if (mPhoneBookItem instanceof Contact)
        {
            Contact ci = (Contact)mPhoneBookItem;
            return(ci.getIconIsJPEG());
        }
        else
            return(false);
    }

    /**
        Simply call the last call number again.
     */
    public final void callAgain()
    {
        // Voice mail takes precedence over a stored number. The alert is dismissed and the main
        // screen shown even when nothing is dialled.
        if( mIsVoiceMail ) {
            PhoneController.sMe.initiateVMCall();
        }
        else if( mPhoneNumber != null ) {
            PhoneController.sMe.initiateCall(mPhoneNumber);
        }

        EndedCallAlert.dismissAlert();
        Telephone.showPhoneMainScreen();
    }
    
    public final boolean canCallAgain()
    {
        boolean result = false;
        
        if( mIsVoiceMail || mPhoneNumber != null ) {
            result = true;
        }
        
        return( result );
    }

    /**
        Get the name of the person, or the number if there is no name.

        @return a string with the name or number
     */
    public final String getNameOrNumber()
    {
        return( getNameOrNumber( false ) );
    }

    /**
        Get the string to be be described in the top banner of the screen.

        The name could have the phone book "label" concatenated to it.

        @return a string with the name or number
     */
    public final String getNameOrNumber(boolean appendLabel)
    {
        // Fallback order: the multiparty string, voice-mail tag or contact name first, then the
        // speed dial display name, then the formatted number.
        String name = getNameWithoutSpeedDial( appendLabel );

        if( StringUtils.isEmpty( name ) ) {
            SpeedDialInfo info = getSpeedDialInfo();

            if( info != null ) {
                name = info.getDisplayNameFirst();
            }

            if( StringUtils.isEmpty( name ) ) {
                name = getFormattedNumber();
            }
        }

        return( name );
    }

    private final String getNameWithoutSpeedDial(boolean appendLabel)
    {
        if( isMultiParty() ) {
            return( Telephone.sMe.getString( 101 ) );
        }

        if( mIsVoiceMail ) {
            return( Telephone.sMe.getVMAlphaTag() );
        }

        if( mEntryName != null ) {
            // Append the label, to distinguish ambiguous multiple
            // entries.  Unless the entry is unlabeled.

            if( appendLabel &&
                ( !StringUtils.isEmpty( mEntryLabel ) ) &&
                ( !Telephone.isUnlabeled( mEntryLabel ) ) ) {
                // For example, an entry named "Ann" with label "work" gives "Ann: work".
                return( new StringBuffer().append( mEntryName ).append( ": " ).append( mEntryLabel ).toString() );
            }
            else {
                return( mEntryName );
            }
        }

        return( null );
    }

    /**
        Make a formatted string out of a phone number

        @return a formatted string with the number
     */
    public final String getFormattedNumber()
    {
        if( mIsVoiceMail ) {
            return( "" );               // don't display anything
        }

        if( mPhoneNumber != null ) {
            return( PhoneNumberFormatter.formatPhoneNumber( mPhoneNumber ) );
        }
        else {
            return( Telephone.sMe.getString( 97 ) );
        }
    }

    /**
        Return the speed dial information, either voice mail, speed dial or null

        @return information object
     */
    public final SpeedDialInfo getSpeedDialInfo()
    {
        if( mIsVoiceMail ) {
            return( SpeedDialInfo.getVoiceMailEntry() );
        }
        else {
            // mPhoneNumber may be null here when the number is unknown.
            return( SpeedDialInfo.findByNumber( mPhoneNumber ) );
        }
    }

    public final void setForceNumLockInCall()
    {
        mForceNumLockInCall = true;
    }

    public final boolean forceNumLockInCall()
    {
        boolean result = false;

        // Voice mail calls always force num lock, whether or not setForceNumLockInCall was called.
        if( mForceNumLockInCall || mIsVoiceMail ) {
            result = true;
        }

        return( result );
    }

    final void copyContactInfoFrom(BaseCall src)
    {
        mEntryName = src.mEntryName;
        mEntryLabel = src.mEntryLabel;
        mHasContactInfo = src.mHasContactInfo;
        // Sent so listeners redraw with the copied name and label.
        broadcastCallState();
    }

    // The events are sent outside the synchronized block, from a copy
    // of the listener list.
    final void broadcastCallState()
    {
        Vector used;
        synchronized( this ) {

            if( mCallInfoEvents == null ) {
                return;
            }

            // clone it (shallow copy), so if the code that receives the
            // broadcasts needs to alter any listeners (additions/removals)
            // we don't trash our list

            used = (Vector)mCallInfoEvents.clone();
        }

        int sz = used.size();

        for( int i = 0; i < sz; i++ ) {
            Event eo = (Event)used.elementAt( i );

            // Each send gets a new Event built from the template, so the stored template can be
            // reused on the next broadcast.
            Event e = new Event( eo );
            sendEvent( e );
        }
    }

    final int getCallState()
    {
        return mCallState;
    }

    final String getCallStateString()
    {
        // A state outside 0 to 5 throws ArrayIndexOutOfBoundsException.
        return kCallStateStrings[ mCallState ];
    }

    final void setCallState(int callState)
    {
        // Does not notify listeners. Callers must call broadcastCallState themselves.
        mCallState = callState;
    }

    private final void init()
    {
        mRingToneValid = false;
        mHasContactInfo = false;
        mHangupReason = kHangupReasonUnknown;

        mDialPadVisible = false;
    }

    BaseCall()
    {
        init();
    }
}
