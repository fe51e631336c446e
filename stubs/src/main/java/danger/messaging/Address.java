// Stand-in for the host platform: a message address (here a phone number).
package danger.messaging;

import danger.telephony.PhoneNumber;

public class Address {
    public Address(PhoneNumber number) {
    }
}
