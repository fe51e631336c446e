// Stand-in for the host platform: the SMS message listener service. No app of the suite listens,
// so a message broadcast goes nowhere.
package danger.messaging.sms;

public class SMSServices {
    public static void broadcastMessage(SMSMessage message) {
    }
}
