package apps.sms;

/**
 * The command and event numbers of the SMS app are written out where they are used; the classes
 * that send or handle them implement this interface to mark it.
 */
interface SMSCommands
{
}
