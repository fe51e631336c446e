package apps.sms;

import danger.util.DEBUG;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TEST_SimRadioImpl implements SMSRadio
{
    /**
     * Set by verifyMethod on any mismatch and kept until clearFailures; a later matching call does
     * not clear it.
     */
    private boolean             mExpectFailure;
    /**
     * FIFO of ExpectedMethod records: the expect methods append at the tail and verifyMethod
     * removes from index 0.
     */
    private List                mExpectedMethodQueue;

    /*
        Method utilities.
     */

    boolean isExpectFailure()
    {
        boolean result = false;

        // Leftover expectations count as failure, so queuing expectSetMessageFormat and never
        // calling setMessageFormat makes this return true even with no mismatch.
        if( mExpectFailure || !mExpectedMethodQueue.isEmpty() ) {
            result = true;
        }

        return( result );
    }

    void clearFailures()
    {
        mExpectFailure = false;
        // Also discards unconsumed expectations, so the next test starts with an empty script.
        mExpectedMethodQueue.clear();
    }

    /**
     * Returns the dequeued expectation even when command or arguments mismatch, so the caller can
     * still read its mResults; returns null only when the queue is empty.
     */
    private ExpectedMethod verifyMethod(ExpectedMethod method)
    {
        // Methods that read mResults from the returned record then throw NullPointerException on
        // an unexpected call, while the others return their fixed response.
        if( mExpectedMethodQueue.isEmpty() ) {
            DEBUG.p( "SimRadio: unexpected call to method " + method.mCommand );
            mExpectFailure = true;
            return( null );
        }

        // The head is consumed even on a mismatch, so the next call is compared with the following
        // expectation rather than the same one again.
        ExpectedMethod nextExpected = (ExpectedMethod)mExpectedMethodQueue.remove( 0 );

        if( method.mCommand != nextExpected.mCommand ) {
            DEBUG.p( "SimRadio: method " + method.mCommand + " called while expecting " + nextExpected.mCommand );
            mExpectFailure = true;
        }

        Object[] methodArgs = method.mArgs;
        Object[] expectedArgs = nextExpected.mArgs;

        // Arguments pass if both arrays are the same reference (including both null, as for
        // no-argument commands). They fail if exactly one is null. Otherwise they are compared
        // element by element with equals, so new Integer(3) matches another new Integer(3), but
        // expectDeleteMessageInSlot(3) followed by deleteMessageInSlot(4) is a mismatch.
        if( !(methodArgs == expectedArgs) && ((methodArgs == null) || (expectedArgs == null) || !Arrays.equals( methodArgs, expectedArgs )) ) {
            DEBUG.p( "SimRadio: args mismatch for " + method.mCommand + ": expected\n" + Arrays.toString( expectedArgs ) +
              ", received\n" + Arrays.toString( methodArgs ) );
            // The stack trace shows which caller passed the wrong arguments.
            Thread.dumpStack();
            mExpectFailure = true;
        }

        return( nextExpected );
    }

                                              /* SetModemErrorFormat */
    final static private int SET_MODEM_ERROR_FORMAT             =  0;
                                              /* GetAvailableMessageServices */
    final static private int GET_AVAIL_MESSAGE_SERVICES         =  1;
                                              /* SelectMessageService */
    final static private int SELECT_MESSAGE_SERVICE             =  2;
                                              /* GetAvailableMessageStorage */
    final static private int GET_AVAIL_MESSAGE_STORAGE          =  3;
                                              /* SetPreferredMessageStorage */
    final static private int SET_PREF_MESSAGE_STORAGE           =  4;
                                              /* SetNewMessageIndication */
    final static private int SET_NEW_MESSAGE_INDICATION         =  5;
                                              /* DisableAutoRetransmit */
    final static private int DISABLE_AUTO_RETRANSMIT            =  6;
                                              /* SetMessageFormat */
    final static private int SET_MESSAGE_FORMAT                 =  7;
                                              /* ListSMSMessages */
    final static private int LIST_SMS_MESSAGES                  =  8;
                                              /* ReadMessageInSlot */
    final static private int READ_MESSAGE_IN_SLOT               =  9;
                                              /* DeleteMessageInSlot */
    final static private int DELETE_MESSAGE_IN_SLOT             = 10;
                                              /* SendPDUMessage */
    final static private int SEND_PDU_MESSAGE                   = 11;
                                              /* StorePDUMessage */
    final static private int STORE_PDU_MESSAGE                  = 12;
                                              /* SendSMSATCommand */
    final static private int SEND_SMS_AT_COMMAND                = 13;

    void expectSetModemErrorFormat()
    {
        mExpectedMethodQueue.add( new ExpectedMethod( SET_MODEM_ERROR_FORMAT ) );
    }

    public void setModemErrorFormat()
    {
        verifyMethod( new ExpectedMethod( SET_MODEM_ERROR_FORMAT ) );
    }

    void expectGetAvailMessageServices()
    {
        mExpectedMethodQueue.add( new ExpectedMethod( GET_AVAIL_MESSAGE_SERVICES ) );
    }

    public SMSResponseContainer getAvailableMessageServices()
    {
        verifyMethod( new ExpectedMethod( GET_AVAIL_MESSAGE_SERVICES ) );

        // Fixed response with tokens 0 and 1, whatever was queued; the expectation carries no
        // results.
        SMSResponseContainer ret = new SMSResponseContainer( 1 );
        ret.addToken( new Integer( 0 ) );
        ret.addToken( new Integer( 1 ) );

        return( ret );
    }

    void expectSelectMessageService(int service)
    {
        mExpectedMethodQueue.add( new ExpectedMethod( SELECT_MESSAGE_SERVICE, new Object[] { new Integer( service ) } ) );
    }

    public SMSResponseContainer selectMessageService(int service)
    {
        verifyMethod( new ExpectedMethod( SELECT_MESSAGE_SERVICE, new Object[] { new Integer( service ) } ) );

        return( new SMSResponseContainer( 1 ) );
    }

    void expectGetAvailableMessageStorage()
    {
        mExpectedMethodQueue.add( new ExpectedMethod( GET_AVAIL_MESSAGE_STORAGE ) );
    }

    public SMSResponseContainer getAvailableMessageStorage()
    {
        verifyMethod( new ExpectedMethod( GET_AVAIL_MESSAGE_STORAGE ) );

        SMSResponseContainer ret = new SMSResponseContainer( 1 );
        // Fixed +CPMS response listing ME and SM for each of the three storage slots, independent
        // of the script.
        ret.addToken( "+CPMS: (\"ME\",\"SM\"),(\"ME\",\"SM\"),(\"ME\",\"SM\")" );

        return( ret );
    }

    void expectSetPreferredMessageStorage(String mem1, String mem2, String mem3, Object[] simResults)
    {
        // simResults are not compared; setPreferredMessageStorage returns them as its response
        // tokens.
        mExpectedMethodQueue.add( new ExpectedMethod( SET_PREF_MESSAGE_STORAGE, new Object[] { mem1, mem2, mem3 }, simResults ) );
    }

    public SMSResponseContainer setPreferredMessageStorage(String mem1, String mem2, String mem3)
    {
        ExpectedMethod  expected = verifyMethod( new ExpectedMethod( SET_PREF_MESSAGE_STORAGE, new Object[] { mem1, mem2, mem3 } ) );
        SMSResponseContainer ret = new SMSResponseContainer( 1 );
        // Arrays.asList wraps the queued array as the token list.
        ret.setTokens( Arrays.asList( expected.mResults ) );

        return( ret );
    }

    void expectSetNewMessageIndication()
    {
        mExpectedMethodQueue.add( new ExpectedMethod( SET_NEW_MESSAGE_INDICATION ) );
    }

    public SMSResponseContainer setNewMessageIndication()
    {
        verifyMethod( new ExpectedMethod( SET_NEW_MESSAGE_INDICATION ) );

        return( new SMSResponseContainer( 1 ) );
    }

    void expectDisableAutoRetransmit()
    {
        mExpectedMethodQueue.add( new ExpectedMethod( DISABLE_AUTO_RETRANSMIT ) );
    }

    public SMSResponseContainer disableAutoRetransmit()
    {
        verifyMethod( new ExpectedMethod( DISABLE_AUTO_RETRANSMIT ) );

        return( new SMSResponseContainer( 1 ) );
    }

    void expectSetMessageFormat()
    {
        mExpectedMethodQueue.add( new ExpectedMethod( SET_MESSAGE_FORMAT ) );
    }

    public SMSResponseContainer setMessageFormat()
    {
        verifyMethod( new ExpectedMethod( SET_MESSAGE_FORMAT ) );

        return( new SMSResponseContainer( 1 ) );
    }

    void expectListSmsMessages(Object[] results)
    {
        // Args are null so the argument-less actual call matches through the both-null rule.
        mExpectedMethodQueue.add( new ExpectedMethod( LIST_SMS_MESSAGES, null, results ) );
    }

    public SMSResponseContainer listSmsMessages()
    {
        ExpectedMethod  expected = verifyMethod( new ExpectedMethod( LIST_SMS_MESSAGES ) );
        SMSResponseContainer ret = new SMSResponseContainer( 1 );
        ret.setTokens( Arrays.asList( expected.mResults ) );

        return( ret );
    }

    void expectReadMessageInSlot(int slot, Object[] results)
    {
        // The slot is boxed the same way as in readMessageInSlot so the equals-based comparison
        // matches equal slot numbers.
        mExpectedMethodQueue.add( new ExpectedMethod( READ_MESSAGE_IN_SLOT, new Object[] { new Integer( slot ) }, results ) );
    }

    public SMSResponseContainer readMessageInSlot(int slot)
    {
        ExpectedMethod  expected = verifyMethod( new ExpectedMethod( READ_MESSAGE_IN_SLOT, new Object[] { new Integer( slot ) } ) );
        SMSResponseContainer ret = new SMSResponseContainer( 1 );
        ret.setTokens( Arrays.asList( expected.mResults ) );

        return( ret );
    }

    void expectDeleteMessageInSlot(int slot)
    {
        mExpectedMethodQueue.add( new ExpectedMethod( DELETE_MESSAGE_IN_SLOT, new Object[] { new Integer( slot ) } ) );
    }

    public SMSResponseContainer deleteMessageInSlot(int slot)
    {
        verifyMethod( new ExpectedMethod( DELETE_MESSAGE_IN_SLOT, new Object[] { new Integer( slot ) } ) );

        return( new SMSResponseContainer( 1 ) );
    }

    void expectSendPDUMessage(String pdu, String midString)
    {
        // midString becomes the single token returned by sendPDUMessage.
        mExpectedMethodQueue.add( new ExpectedMethod( SEND_PDU_MESSAGE, new Object[] { pdu }, new Object[] { midString } ) );
    }

    public SMSResponseContainer sendPDUMessage(String pdu)
    {
        ExpectedMethod  expected = verifyMethod( new ExpectedMethod( SEND_PDU_MESSAGE, new Object[] { pdu } ) );
        SMSResponseContainer ret = new SMSResponseContainer( 1 );
        ret.setTokens( Arrays.asList( expected.mResults ) );

        return( ret );
    }

    void expectStorePDUMessage(String pdu, int stat, int midInt)
    {
        // stat is part of the compared arguments, while midInt is boxed as the single returned
        // token.
        mExpectedMethodQueue.add( new ExpectedMethod( STORE_PDU_MESSAGE, new Object[] { pdu, new Integer( stat ) },
            new Object[] { new Integer( midInt ) } ) );
    }

    public SMSResponseContainer storePDUMessage(String pdu, int stat)
    {
        ExpectedMethod  expected = verifyMethod( new ExpectedMethod( STORE_PDU_MESSAGE, new Object[] { pdu, new Integer( stat ) } ) );
        SMSResponseContainer ret = new SMSResponseContainer( 1 );
        ret.setTokens( Arrays.asList( expected.mResults ) );

        return( ret );
    }

    void expectSendSmsATCommand(String text, String stat, String toa, int show_extra_stat, Object[] results)
    {
        // All four arguments, with show_extra_stat boxed, must match exactly; results become the
        // returned tokens.
        mExpectedMethodQueue.add( new ExpectedMethod( SEND_SMS_AT_COMMAND, new Object[] { text, stat, toa, new Integer( show_extra_stat ) }, results ) );
    }

    public SMSResponseContainer sendSmsATCommand(String text, String stat, String toa, int show_extra_stat)
    {
        ExpectedMethod  expected = verifyMethod( new ExpectedMethod( SEND_SMS_AT_COMMAND, new Object[] { text, stat, toa, new Integer( show_extra_stat ) } ) );
        SMSResponseContainer ret = new SMSResponseContainer( 1 );
        ret.setTokens( Arrays.asList( expected.mResults ) );

        return( ret );
    }

    /**
     * Used both for queued expectations and for records of actual calls; records of actual calls
     * leave mResults null, and only the queued record's mResults is read.
     */
    private static final class ExpectedMethod
    {
        int             mCommand;       /* one of the command constants above */
        Object []       mArgs;          /* the argument(s) expected */
        Object []       mResults;       /* values to return as results, if any */

        ExpectedMethod(int command) 
        { 
            mCommand = command; 
        }

        ExpectedMethod(int command, Object[] args)      
        { 
            this( command );
            mArgs = args; 
        }

        ExpectedMethod(int command, Object[] args, Object [] results)      
        { 
            this( command, args );
            mResults = results; 
        }
    }

    private final void init()
    {
        mExpectFailure = false;
        // Six is only the initial capacity; the queue grows as expectations are added.
        mExpectedMethodQueue = new ArrayList( 6 );
    }

    public TEST_SimRadioImpl()
    {
        init();
    }
}
