// Stand-in for the host platform: one property line of a vCard ("N;CHARSET=..:Doe;John"), its
// name and value.
package danger.io.obex;

public class VEntityField {
    public String mName;
    public String mValue;

    VEntityField(String name, String parameters, String value) {
        mName = name;
        mValue = value;
    }
}
