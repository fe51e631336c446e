// Stand-in for the host platform: a message address (here a phone number).
package danger.messaging;

import danger.telephony.PhoneNumber;

public class Address {
    private final PhoneNumber mNumber;

    public Address(PhoneNumber number) {
        mNumber = number;
    }

    public PhoneNumber getPhoneNumber() {
        return mNumber;
    }
}
