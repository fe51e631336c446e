// Stand-in for the host platform: the values the SMS PDU parser and encoder use for message types,
// user data content types and the application ports that tell them apart (GSM 03.40, and the
// ports registered for WAP push, vCard and ring tones).
package danger.parsing;

public interface SMSParserConstants {
    int kMessageTypeDeliver = 0;
    int kMessageTypeSubmit = 1;

    int kContentTypeText = 0;
    int kContentTypeRingTone = 2;
    int kContentTypeVCard = 6;
    int kContentTypeWAPPush = 9;

    int kPortWAPPush = 2948;
    int kPortRingTone = 5505;
    int kPortVCard = 9204;

    /** The GSM 7-bit default alphabet, by septet value. */
    String kGSMAlphabet = "@\u00a3$\u00a5\u00e8\u00e9\u00f9\u00ec\u00f2\u00c7\n\u00d8\u00f8\r\u00c5\u00e5"
        + "\u0394_\u03a6\u0393\u039b\u03a9\u03a0\u03a8\u03a3\u0398\u039e\u001b\u00c6\u00e6\u00df\u00c9"
        + " !\"#\u00a4%&'()*+,-./0123456789:;<=>?"
        + "\u00a1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00d6\u00d1\u00dc\u00a7"
        + "\u00bfabcdefghijklmnopqrstuvwxyz\u00e4\u00f6\u00f1\u00fc\u00e0";

    /** The extension table: the septet after an escape (27) and the character it stands for. */
    String kGSMExtensionSeptets = "\n\u0014\u0028\u0029\u002f\u003c\u003d\u003e\u0040\u0065";
    String kGSMExtensionChars = "\u000c^{}\\[~]|\u20ac";
}
