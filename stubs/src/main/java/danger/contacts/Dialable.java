// Stand-in for the host platform: something the phone can dial, a name with numbers.
package danger.contacts;

public interface Dialable {
    String getDisplayNameFirst();

    String getDisplayNameLast();

    int getPhoneCount();

    String[] getPhoneNumberAndLabel(int index);
}
