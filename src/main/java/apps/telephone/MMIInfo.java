/*
 * Breaks a dialed string into GSM-style supplementary service codes such as "*#43#" or
 * "**21*123#". splitMMICodes repeatedly hands the remaining text to processMMI, which fills one
 * MMIInfo with a mode, a known service code and an optional '*'-separated parameter. It then
 * returns the text after the closing '#'. Service codes are checked by binary search against a
 * shared static table, which the constructor sorts in place.
 */
package apps.telephone;

import danger.util.Arrays;

import java.util.Vector;

final class MMIInfo {
    String mSC; // Service Code
    /**
     * Raw parameter text between the '*' after the service code and the closing '#', or null when
     * there is none; parseSI splits it into mSIA, mSIB and mSIC.
     */
    String mSI;
    String mSIA, mSIB, mSIC;
    /**
     * One of the kMMI mode constants, chosen from the prefix: "*" activation, "#" deactivation,
     * "*#" interrogation, "##" erasure, "**" registration.
     */
    int mMode;

    // Short String Service Codes
    public static final String kSC_PIN = "04";
    public static final String kSC_PIN2 = "042";
    public static final String kSC_PUK = "05";
    public static final String kSC_PUK2 = "052";

    public static final String kSC_Password = "03";

    public static final String kSC_CLIP = "30";
    public static final String kSC_CLIR = "31";
    public static final String kSC_BAOC = "33";

    public static final String kSC_BAOIC = "331";
    public static final String kSC_BAOIC_ExtHome = "332";
    public static final String kSC_BAIC = "35";
    public static final String kSC_BAIC_Roaming = "351";
    public static final String kSC_AllBarring = "330";
    public static final String kSC_OutgoingBarring = "333";
    public static final String kSC_IncomingBarring = "353";

    public static final String kSC_CallWaiting = "43";

    public static final String kSC_CFUnconditional = "21";
    public static final String kSC_CFBusy = "67";
    public static final String kSC_CFNoReply = "61";
    public static final String kSC_CFNotReachable = "62";

    public static final String kSC_CFAll = "002";
    public static final String kSC_CFAllConditional = "004";

    // Modes
    static final int kMMIActivation = 0;
    static final int kMMIDeactivation = 1;
    static final int kMMIInterrogation = 2;
    static final int kMMIRegistration = 3;
    static final int kMMIErasure = 4;

    /**
     * isValidSC searches this table by binary search, so it must be sorted first; the constructor
     * does that in place.
     */
    private static final String[] sAllValidSCs = {
        kSC_Password, kSC_PIN, kSC_PIN2, kSC_PUK,
        kSC_PUK2,
        kSC_CLIP, kSC_CLIR, kSC_BAOC,
        kSC_BAOIC, kSC_BAOIC_ExtHome, kSC_BAIC, kSC_BAIC_Roaming,
        kSC_AllBarring, kSC_OutgoingBarring, kSC_IncomingBarring,
        kSC_CallWaiting,
        kSC_CFUnconditional, kSC_CFBusy, kSC_CFNoReply, kSC_CFNotReachable,
        kSC_CFAll, kSC_CFAllConditional
    };

    /**
     * Clears results and parses codes from the front until one fails. It returns whatever was
     * left: "*#43#*31#123" gives two entries and returns "123", and a string with no leading code
     * is returned unchanged.
     */
    static final String splitMMICodes(String dialString, Vector results) {
        results.removeAllElements();
        while (dialString.length() > 0) {
            MMIInfo mmi = new MMIInfo();
            dialString = processMMI(dialString, mmi);
            // processMMI clears the entry and returns its input on any failure, so without this
            // break the loop would never end.
            if (mmi.mSC == null)
                break;
            results.addElement(mmi);
        }
        return dialString;
    }

    private final static String processMMI(String dialString,
                                           MMIInfo result) {
        result.clear();
        int length = dialString.length();
        // The shortest code a valid prefix can start is four characters, e.g. "*33#".
        if (length < 4) {
            result.clear();
            return dialString;
        }
        int curChar = 1;
        if (dialString.charAt(0) == '*')
            result.mMode = kMMIActivation;
        else if (dialString.charAt(0) == '#')
            result.mMode = kMMIDeactivation;
        else {
            result.clear();
            return dialString;
        }
        // A second '#' or '*' upgrades the mode and moves the service code start to index 2.
        if (dialString.charAt(curChar) == '#') {
            if (result.mMode == kMMIActivation)
                result.mMode = kMMIInterrogation;
            else
                result.mMode = kMMIErasure;
            curChar++;
        }
        else if (dialString.charAt(curChar) == '*') {
            // "#*" is not a valid prefix; only '*' may be followed by '*'.
            if (result.mMode != kMMIActivation) {
                result.clear();
                return dialString;
            }
            result.mMode = kMMIRegistration;
            curChar++;
        }
        // at this point we've got the mode set up
        // before we start, curChar is at the start of the service code
        int infoStart = curChar;
        // Scans the digit run of the service code; runs of any length other than 2 or 3 are
        // rejected, so "*4#" and "*0421#" both fail.
        while (curChar < length && Character.isDigit(dialString.charAt(curChar)))
            curChar++;
        // at this point, curChar is at the end of the service code
        if (curChar - infoStart != 2 && curChar - infoStart != 3) {
            result.clear();
            return dialString;
        }
        result.mSC = dialString.substring(infoStart, curChar);
        
        if (!isValidSC(result.mSC)) {
            result.clear();
            return dialString;
        }
        // look for a parameter section. if we find a number, that's invalid
        if (curChar >= length) {
            result.clear();
            return dialString;
        }
        if (Character.isDigit(dialString.charAt(curChar))) {
            result.clear();
            return dialString;
        }
        // A '*' after the code opens the parameter, which runs up to the next '#'.
        if (dialString.charAt(curChar) == '*') {
            curChar++;
            infoStart = curChar;
            while (curChar < length && dialString.charAt(curChar) != '#')
                curChar++;
            // Rejects an empty parameter such as "*21*#" and a parameter with no closing '#'.
            if (infoStart - curChar == 0 ||
                curChar >= length || dialString.charAt(curChar) != '#') {
                result.clear();
                return dialString;
            }
            // at this point, infoStart to curChar contains the SI parameter.
            result.mSI = dialString.substring(infoStart, curChar);
            result.parseSI();
        }

        // The code must end with '#', which is skipped.
        if (dialString.charAt(curChar) != '#') {
            result.clear();
            return dialString;
        }
        // Skips the '#'. For "**21*123#", mode is registration, mSC "21", mSI "123", and "" is
        // returned.
        curChar++;
        return dialString.substring(curChar);
    }

    // Splits the SI parameter into its '*'-separated parts A, B and C
    private final void parseSI() {
        // With no '*' the whole text goes to mSIA. "a*b*c*d" gives A "a", B "b" and C "c*d",
        // because C takes everything after the second '*'.
        int i = mSI.indexOf('*');
        if (i < 0) {
            mSIA = mSI;
            return;
        }
        mSIA = mSI.substring(0, i);
        int j = i + 1;
        i = mSI.indexOf('*', j);
        if (i < 0) {
            mSIB = mSI.substring(j);
            return;
        }
        mSIB = mSI.substring(j, i);
        mSIC = mSI.substring(i + 1);
    }

    private final void clear() {
        // Leaves the entry with a null mSC, which is how splitMMICodes detects failure.
        mSC = mSI = mSIA = mSIB = mSIC = null;
        mMode = kMMIActivation;
    }

    public final String toString() {
        return mSC + ":" + mSI + ":" + mSIA + ":" + mSIB + ":" + mSIC + ":" + mMode;
    }

    /**
     * Only correct once sAllValidSCs is sorted; a hit returns a non-negative index.
     */
    private static final boolean isValidSC(String sc) {
        return Arrays.binarySearch(sAllValidSCs, sc) >= 0;
    }

    private final void sortValidSCs() {
        Arrays.sort(sAllValidSCs);
    }

    /**
     * Each construction re-sorts the shared table. splitMMICodes always builds an instance before
     * calling processMMI, so the table is sorted before the first lookup.
     */
    MMIInfo() {
        sortValidSCs();
    }
}
