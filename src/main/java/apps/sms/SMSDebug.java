/*
 * Provides the SMS application's debug hook: a single listener, registered as the "smsdebug"
 * provider, that receives command strings over IPC and maps each one to folder-manager,
 * worker-thread or radio calls. init must run first so that the provider is registered. Print
 * writes timestamped log lines only while the static DEBUG_BUILD flag is set, and the "on" and
 * "off" commands or the constructor's user-name check can change that flag. createDemoData parses
 * fixed PDU hex strings and files the resulting message containers into the sent folder and the
 * inbox.
 */
package apps.sms;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.parsing.SMSPDUParser;
import danger.parsing.SMSParserConstants;
import danger.system.Settings;
import danger.system.Strings;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.util.Calendar;

/**
 * Only one instance exists, created through init; the private constructor registers it with the
 * Registrar, so events reach receiveEvent from then on.
 */
final class SMSDebug extends Listener implements SMSCommands, SMSResources, SMSParserConstants {

    /**
     * Shared global switch read by Print and written by handleEProCommand and the constructor; it
     * starts false unless the constructor turns it on.
     */
    public static boolean DEBUG_BUILD = false;

    /**
     * Create and registers the debug object, if its not been
     * created already.
     */

    static final void init() {
        // Repeated calls do nothing once sInstance is set, so the provider is registered at most
        // once.
        if(sInstance == null) sInstance = new SMSDebug();
    }

    /**
     * A debug Print method. If DEBUG_BUILD is true, it prints the
     * message prefixed with a timestamp.
     *
     * @param msg A string message.
     */

    static final void Print(String msg) {
        // The timestamp is built on every call, even when DEBUG_BUILD is false and nothing gets
        // printed.
        Calendar timeCal = Calendar.getInstance();
        String timeStr = timeCal.get(Calendar.HOUR_OF_DAY) + ":";
        // Minutes and seconds are zero-padded to two digits, but hours and milliseconds are not: 9
        // h 5 min 7 s 42 ms gives "9:05:07.42".
        if(timeCal.get(Calendar.MINUTE) < 10)
            timeStr += "0" + timeCal.get(Calendar.MINUTE) + ":";
        else
            timeStr += timeCal.get(Calendar.MINUTE) + ":";
        if(timeCal.get(Calendar.SECOND) < 10)
            timeStr += "0" + timeCal.get(Calendar.SECOND) +
                "." + timeCal.get(Calendar.MILLISECOND);
        else
            timeStr += timeCal.get(Calendar.SECOND) +
                "." + timeCal.get(Calendar.MILLISECOND);
        // The value 256 is passed to DEBUG.p as its second argument in every Print call.
        if(DEBUG_BUILD) DEBUG.p(timeStr + " -- SMS: " + msg, 256);
    }

    static final String CreateDefaultAlphabetBody() {
        // Returns the same fixed literal on each call and does no processing.
        return "@\u00a3$\u00a5\u00e8\u00e9\u00f9\u00ec\u00f2\u00c7\n\u00d8\u00f8\r\u00c5\u00e5\u0394_\u03a6\u0393\u039b\u03a9\u03a0\u03a8\u03a3\u0398\u039e\0\u00c6\u00e6\u00df\u00c9 !\"#\u00a4%&'()*+,-./0123456789:;<=>?\u00a1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00d6\u00d1\u00dc\u00a7\u00bfabcdefghijklmnopqrstuvwxyz\u00e4\u00f6\u00f1\u00fc\u00e0";
    }

    static final String CreateDefaultExtendedAlphabetBody() {
        // Returns a fixed literal whose characters include tabs, spaces and a NUL; this code
        // builds nothing from it.
        return "\t\t   \n\t  \t ^\t \t\0\t  \t\t {} \t\\\t\t \t [~] |\t\t \t\t \t\t \t\t \t  \u20ac  \t\t \t\t \t\t ";
    }

    static final String CreateSpecialCharactersBody() {
        // Each array entry becomes one output row.
        String[] spcArray = Strings.getArray(-11001);
        String retStr = "";
        for(int i = 0; i < spcArray.length; i++) {
            for(int k = 0, cnt = spcArray[i].length(); k < cnt; k++) {
                // Each character is followed by a space, so {"ab","c"} yields "a b \rc \r". An
                // empty array yields "".
                retStr += spcArray[i].charAt(k) + " ";
            }
            retStr += "\r";
        }
        return retStr;
    }

    /**
     * Create some demo messages in the sent folder and the inbox.
     */

    static final void createDemoData() {
        // All demo messages go through the shared folder manager that SMS returns.
        SMSFolderManager folderManager = SMS.getFolderManager();

        SMSPDUParser parser;
        // The parser and container variables are reused; each block makes new objects and
        // reassigns them.
        SMSMessageContainer msg = null;

        /* Add one flagged message to the sent folder */

        parser = new SMSPDUParser("07812160551512F201000B916105423868F400001754747A0E4ACF416110BD3CA783DAE5F93C7C2EBB00");
        // parse must run before setStorageInfo and setMessageStat, and before the container reads
        // the parser in its constructor.
        parser.parse();

        parser.setStorageInfo(1, -1);
        parser.setMessageStat(1);
        msg = new SMSMessageContainer(parser);
        // Sets flag bit 64 on this sent message only; no inbox message gets it.
        msg.setFlag(64, true);
        folderManager.addMessageToFolder(msg, folderManager.getSentFolder());

        /* Add the rest of the messages to the inbox */

        parser = new SMSPDUParser("07912160130300F4040B912160534681F70000308022519152009CC9F1DB3D0785E565D01CFDBEBB41F437888E2E83D865331DF43683DAE5F93C7C2ECF41F43728ED26A7C7617A19943683F2EF3A081DB69741F2329C9D2E9341F437E82D0799DFF27B584E2E93416150BB3C9F87CF651728E90685C9E4343DFD76B340F272980CB2CF5DA0BA5B5E0E9341EDF27C1E3E97E7A0B0BC0C22A7CDE6B2BCECA6A7C3F432D905");
        parser.parse();

        parser.setStorageInfo(1, -1);
        // Message status values vary across the inbox samples (2, 1 and 0), so the demo inbox
        // holds messages in several states.
        parser.setMessageStat(2);
        msg = new SMSMessageContainer(parser);
        folderManager.addMessageToFolder(msg, folderManager.getInboxFolder());

        parser = new SMSPDUParser("07912160130300F4040B912160534681F70000308022512252006154747A0E4ACF416150BBCEA6A7D9697719442FCFE9AE868299769741B1868299769741B2868299769741B3868299769741B4868299769741B5868299769741B686A2E82683DE6650BBCEA6A7D9697719442FCFE92E");
        parser.parse();

        parser.setStorageInfo(1, -1);
        parser.setMessageStat(1);
        msg = new SMSMessageContainer(parser);
        folderManager.addMessageToFolder(msg, folderManager.getInboxFolder());

        parser = new SMSPDUParser("07912160130300F4040B916151429300F800004060902100638045C2E231E9D459874129B1A1B016A5D3E4D3A993B9620D8553B7BB96DDE47C43412D3277C32293A9A3C170351B4E869BD11A8AA293A8B30E835262430100");
        parser.parse();

        parser.setStorageInfo(1, -1);
        parser.setMessageStat(0);
        msg = new SMSMessageContainer(parser);
        folderManager.addMessageToFolder(msg, folderManager.getInboxFolder());

        parser = new SMSPDUParser("07916164260220F004038116F400006020206104152B3FE2F74C2C2ECB01E2F74CEC7297E9A017B53CA783E8ED773B9C66BBDC653AC81E96A7C36E3AE86594BFDBA0764C710DD3C7E8B4FBEC72B900");
        parser.parse();

        // This message skips setStorageInfo and setMessageStat, so the container gets whatever
        // values parse left in the parser.
        msg = new SMSMessageContainer(parser);
        folderManager.addMessageToFolder(msg, folderManager.getInboxFolder());

        parser = new SMSPDUParser("07912160130310F204038126F000006020200220442B2FF956985D96D3E7007919CECEBBF261F4FBED1ABFDBA017B53CA783CCF2771B940DA3DF6FD0BCEC26BB00");
        parser.parse();

        parser.setStorageInfo(1, -1);
        parser.setMessageStat(0);
        msg = new SMSMessageContainer(parser);
        folderManager.addMessageToFolder(msg, folderManager.getInboxFolder());

        parser = new SMSPDUParser("07916164260220F0040B916171088329F700036030819160312B99D972798E06D1D1657919949E83DC6FD03D9C07A541F7779D4D06A9EB733A889E87974174741914AFA7C76B9058FEBEBB41E6371EF49683C8EF33E82D07DDD1617AD95E9683E8E83B085D66B341693AE81E9EBB40202A3A4C07A5E720757D4E078541F7F09C5E06BDCDA0FB5B4E9E83C26E32280D1A87DDEE371D1416A7C96590380F0A83EE61");
        parser.parse();

        parser.setStorageInfo(1, -1);
        parser.setMessageStat(0);
        msg = new SMSMessageContainer(parser);
        folderManager.addMessageToFolder(msg, folderManager.getInboxFolder());

        parser = new SMSPDUParser("07916164260220F0000B916171088329F700036030819160912B98737A19F43683EE6F3979EE02819C6F501AE42E97C920FA1B644EBBC9A07639EC4EBBCFE63A1BF47697E720FA1B340FE75D2050B31C76A7DD67739D0DCA97E9A0B2BC4E4ED3CB2E10A8D84EB3F320727ABC4EBBE76F37081D2683E8E8301D5496D7C9697AFAED06D1D169F719447EDFDD2078980EA2A3D3EE35E86D06A5E920F41B5E06A5E7");
        parser.parse();

        parser.setStorageInfo(1, -1);
        parser.setMessageStat(0);
        msg = new SMSMessageContainer(parser);
        folderManager.addMessageToFolder(msg, folderManager.getInboxFolder());

        parser = new SMSPDUParser("07916164260220F0040B916171088329F700036030819160422B3B61101D9D769F41F7341D0D3297C37474593E7781404950BB1C76B340F27298CDCEBB4020E4FB0E3ACBCB613A283D07D1D161FA0F");
        parser.parse();

        parser.setStorageInfo(1, -1);
        parser.setMessageStat(0);
        msg = new SMSMessageContainer(parser);
        folderManager.addMessageToFolder(msg, folderManager.getInboxFolder());
    }

    /**
     * Receives debugging commands sent to the "smsdebug" provider.
     *
     * @param event The incoming IPC event.
     *
     * @return True if the event was processed, false otherwise.
     */

    public final boolean receiveEvent(Event event) {
        // Both the event type and event.what must match; what must equal the command id passed to
        // registerProvider in the constructor.
        if(event.type == -34 && event.what == kCmd_HandleEProCommand) {
            IPCMessage message = ((IPCIncoming)event.argument).getMessage();
            // Events from senders outside app space are still reported as handled, so they stop
            // here and no command runs.
            if(!SMS.isFromAppSpace(((IPCIncoming)event.argument).getSender())) return true;
            byte[] usbData     = message.findByteArray("usb_data");
            // A message without a "usb_data" byte array becomes "help", which no branch matches,
            // so the command list is printed.
            String command     = usbData != null ? new String(usbData) : "help";

            handleEProCommand(command);

            return true;
        }

        // Any other event goes to the Listener base class.
        return super.receiveEvent(event);
    }

    /**
     * Handles a debugging command. Unknown commands print the
     * list of available commands.
     *
     * @param s The command string.
     */

    private static final void handleEProCommand(String s) {
        // Most commands match the whole string, ignoring case. "createDemoData" matches as a
        // prefix, so "createdemodata x" also runs it. "cmgw " is matched with case.
        if(s.equalsIgnoreCase("on")) {
            DEBUG_BUILD = true;
            DEBUG.p("SMSDebug turned debugging on.");
        } else if(s.equalsIgnoreCase("off")) {
            DEBUG_BUILD = false;
            DEBUG.p("SMSDebug turned debugging off.");
        } else if(StringUtils.startsWithIgnoreCase(s, "createDemoData")) {
            createDemoData();
            DEBUG.p("SMSDebug created demo data.");
        } else if(s.equalsIgnoreCase("resetFolderManager")) {
            SMS.getFolderManager().debugClearAllMessages();
            DEBUG.p("SMSDebug folder manager datastore cleared.");
        } else if(s.equalsIgnoreCase("dumpFolderManager")) {
            SMS.getFolderManager().debugDumpAllMessages();
            DEBUG.p("SMSDebug folder manager datastore dumped.");
        } else if(s.equalsIgnoreCase("dumpDatastore")) {
            SMS.getFolderManager().debugDumpDatastore();
            DEBUG.p("SMSDebug folder manager dumped datastore.");
        } else if(s.equalsIgnoreCase("cmgl")) {
            // Queues a worker-thread task whose payload is the CMGL argument string; the reply is
            // handled by the worker thread, not here.
            SMSTaskContainer task = new SMSTaskContainer(32917, null, false, null);
            task.setPayload("+CMGL=4");
            SMS.getWorkerThread().queueTask(task);
            DEBUG.p("SMSDebug CMGL command sent to worker thread.");
        } else if(s.equalsIgnoreCase("saveToDevice")) {
            // saveToDevice and leaveOnSIM set the same worker flag 2, to false and to true.
            SMS.getWorkerThread().debugSetFlag(2, false);
            DEBUG.p("SMSDebug saveToDevice command sent to worker thread.");
        } else if(s.equalsIgnoreCase("leaveOnSIM")) {
            SMS.getWorkerThread().debugSetFlag(2, true);
            DEBUG.p("SMSDebug leaveOnSIM command sent to worker thread.");
        } else if(s.equalsIgnoreCase("recalculateMemory")) {
            SMS.getFolderManager().recalculateMemoryUsage();
            DEBUG.p("SMSDebug folder manager recalculated memory usage.");
        } else if(s.equalsIgnoreCase("init")) {
            SMS.getWorkerThread().initialize(null);
            DEBUG.p("SMSDebug telling worker thread to initialize.");
        } else if(s.startsWith("cmgw ")) {
            // Everything after the first space is taken as the PDU, so "cmgw 07AB" passes "07AB".
            // Unlike the other commands, this branch logs no confirmation.
            String pdu = s.substring(s.indexOf(' ') + 1);
            SMS.getRadio().storePDUMessage(pdu, 0);
        } else {
            DEBUG.p("SMS debugging commands are:");
            DEBUG.p("on - Enables application wide debugging.");
            DEBUG.p("off - Disables application wide debugging.");
            DEBUG.p("createDemoData - Creates demo data and adds it to the inbox.");
            DEBUG.p("resetFolderManager - Remove all messages from the folder manager and delete its datastore.");
            DEBUG.p("dumpFolderManager - Dumps all the messages in the folder manager 'mMessages' vector.");
            DEBUG.p("dumpDatastore - Dumps all the messages in the datastore.");
            DEBUG.p("cmgl - Issue AT+CMGL command to view messages stored on SIM.");
            DEBUG.p("saveToDevice - Set incoming messages to be automatically saved to device.");
            DEBUG.p("leaveOnSIM - Set incoming messages to be left on SIM.");
            DEBUG.p("recalculateMemory - Recalculate the number of SIM slots and device slots currently in use.");
            DEBUG.p("init - Have the worker thread run through initialization again.");
            DEBUG.p("cmgw <pdu> - Writes a PDU to the current <mem2> storage.");
            DEBUG.p("------------------------------------------------");
        }
    }

    /**
     * Runs once, from init. DEBUG_BUILD is turned on when the current user name matches one of a
     * fixed list, ignoring case. A null user name leaves the flag unchanged.
     */
    private SMSDebug() {
        String userName = Settings.getUserName();
        if(userName != null) {
            if(userName.equalsIgnoreCase("devuser1") || userName.equalsIgnoreCase("devuser2") ||
                userName.equalsIgnoreCase("devuser3") || userName.equalsIgnoreCase("devuser4") || userName.equalsIgnoreCase("devuser5"))
                DEBUG_BUILD = true;
        }
        // Registration is the last step, so the listener can receive commands only once
        // construction is done.
        Registrar.registerProvider("smsdebug", this, kCmd_HandleEProCommand);
    }

    /**
     * Stays null until init runs.
     */
    private static SMSDebug sInstance = null;
    /**
     * Used both as the registration command id and as the event.what value that receiveEvent
     * checks for.
     */
    private static final int kCmd_HandleEProCommand = 1000;
}
