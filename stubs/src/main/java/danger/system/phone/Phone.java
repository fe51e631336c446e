// Stand-in for the host platform: the simulated phone (modem and network). It keeps the
// operator's name and the standby text line, which the host console may change
// (`inject operator <name>`, announced as event -124).
package danger.system.phone;

public class Phone {
    private String mOperatorAlpha = "Operator";
    private String mStandbyTextLine;

    public Phone() {
    }

    public String getOperatorAlpha() {
        return mOperatorAlpha;
    }

    public void setOperatorAlpha(String name) {
        mOperatorAlpha = name;
    }

    public String getStandbyTextLine() {
        return mStandbyTextLine;
    }

    public void setStandbyTextLine(String line) {
        mStandbyTextLine = line;
    }
}
