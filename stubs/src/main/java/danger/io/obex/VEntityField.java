// Stand-in for the host platform: one property line of a vCard ("N;CHARSET=..:Doe;John"), its
// name, parameters and value.
package danger.io.obex;

public class VEntityField {
    public String mName;
    public String mParameters;
    public String mValue;

    VEntityField(String name, String parameters, String value) {
        mName = name;
        mParameters = parameters;
        mValue = value;
    }
}
