// Stand-in for the host platform: splits a vCard's text into its property lines (folded lines
// joined) and finds them by name.
package danger.io.obex;

import java.util.Vector;

public class VEntityParser {
    private final Vector mFields = new Vector();

    public VEntityParser(String text) {
        String[] lines = text.replace("\r\n ", "").replace("\n ", "").split("\r\n|\r|\n");
        for (int i = 0; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String head = lines[i].substring(0, colon);
            int semi = head.indexOf(';');
            String name = semi < 0 ? head : head.substring(0, semi);
            mFields.addElement(new VEntityField(name.toUpperCase(), semi < 0 ? "" : head.substring(semi + 1),
                    lines[i].substring(colon + 1)));
        }
    }

    /** The fields of that name, in order. */
    public Vector getFields(String name) {
        Vector out = new Vector();
        for (int i = 0; i < mFields.size(); i++) {
            if (((VEntityField) mFields.elementAt(i)).mName.equalsIgnoreCase(name)) {
                out.addElement(mFields.elementAt(i));
            }
        }
        return out;
    }
}
