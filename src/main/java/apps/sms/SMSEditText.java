package apps.sms;

import danger.audio.Meta;
import danger.parsing.SMSPDUEncoder;
import danger.ui.EditText;
import danger.util.TextInputFilter;

import java.util.List;

/**
 * A text field that limits its input to what the PDU encoder can fit, and
 * updates the compose window's message and byte counters.
 */

public final class SMSEditText extends EditText {

    public final void setComposeWindow(SMSComposeWindow composeWindow) {
        mComposeWindow = composeWindow;
    }

    public final void setMaximumMessageLength(int length) {
        mPDUEncoder.setMaximumPartCount(length);
    }

    protected final void onTextChanged(int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(start, lengthBefore, lengthAfter);

        /* We need to pass some extra parameters to our window so we set flags */

        boolean hasAddedText = (lengthAfter - lengthBefore) > 0;

        /* Check to see if we also deleted characters */

        if(lengthAfter < lengthBefore) {

            /* We need to send the entire string that we have here, not just the characters that changed */

            mPDUEncoder.setUserData(0, toString());
            List parts = mPDUEncoder.getUserDataMessageParts();
            mNumMessages = parts.size();
        }

        if(mComposeWindow != null) {
            mComposeWindow.setRequiredMessageCount(mNumMessages, hasAddedText);

            int bytes  = mPDUEncoder.getMaxBytesPerMessagePart();
            int length = mPDUEncoder.getMessageByteCount();

            mComposeWindow.setMessageByteCounter(bytes, length);
        }
    }

    private final SMSPDUEncoder mPDUEncoder;
    private char[] mTextBufferCharacters = new char[160];
    private SMSComposeWindow mComposeWindow = null;
    private int mNumMessages = 1;

    public SMSEditText() {
        super(true, true);
        mPDUEncoder  = new SMSPDUEncoder();
        mPDUEncoder.setMaximumPartCount(20);
        setInputFilter(new SMSTextInputFilter(this));
    }

    /**
     * Input filter that checks typed or inserted text against the PDU encoder's
     * part limit, using a char buffer that grows as needed.
     */

    static final class SMSTextInputFilter extends TextInputFilter {

        public final String processString(String s) {
            int insertLength = s.length();
            int bufferLength = mText.length();

            if(insertLength < 1) return s;

            /* Grow the buffer if the combined text would not fit */

            if((bufferLength + insertLength) > editText.mTextBufferCharacters.length)
                editText.mTextBufferCharacters = new char[(bufferLength + insertLength) + 64];

            /* Same as the one character case, but the whole inserted string is
             * appended to the buffer before encoding.
             */

            mText.getChars(0, bufferLength, editText.mTextBufferCharacters);
            System.arraycopy(s.toCharArray(), 0, editText.mTextBufferCharacters, bufferLength, insertLength);
            editText.mPDUEncoder.setUserData(0,
                                             editText.mTextBufferCharacters, bufferLength + insertLength);

            /* Rebuild the accepted text from the parts the SMSPDUEncoder returns. */

            StringBuffer sb             = new StringBuffer();
            final List   charsProcessed = editText.mPDUEncoder.getUserDataMessageParts();

            editText.mNumMessages = charsProcessed.size();

            for(int i = 0; i < editText.mNumMessages; i++)
                sb.append((String)charsProcessed.get(i));

            final int numProcessed = Math.max(0, sb.length() - bufferLength);

            if(numProcessed == 0)
                Meta.play(1879048194);

            /* Check to see if our string matches */

            return (numProcessed == s.length()) ? s.substring(0, numProcessed) : processString(s.substring(0, numProcessed));
        }

        /* Encode the buffer with the new character to find out right away whether
         * it overflows. Returns 0 to reject the character, otherwise the character
         * itself.
         */

        public final char processChar(char c) {
            final int length = mText.length();

            if(length + 1 > editText.mTextBufferCharacters.length) {
                editText.mTextBufferCharacters = new char[length + 64];
            }

            mText.getChars(0, length, editText.mTextBufferCharacters);
            editText.mTextBufferCharacters[length] = c;
            editText.mPDUEncoder.setUserData(0, editText.mTextBufferCharacters, length + 1);

            /* Check to see if the character was successful */

            List charsProcessed = editText.mPDUEncoder.getUserDataMessageParts();

            int numMessages = charsProcessed.size();

            if(editText.mPDUEncoder.isUserDataTrunctated()) {
                /* Play a warning beep */
                Meta.play(1879048194);

                return 0;
            }

            editText.mNumMessages = numMessages;
            return c;
        }

        SMSTextInputFilter(SMSEditText editText) {
            this.editText = editText;
        }

        final SMSEditText editText;
    }
}
