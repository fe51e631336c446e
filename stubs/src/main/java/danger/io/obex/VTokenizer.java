// Stand-in for the host platform: the ';'-separated parts of a vCard value ("\\;" is a
// literal ';'); next() gives "" past the last.
package danger.io.obex;

import java.util.ArrayList;

public class VTokenizer {
    private final ArrayList mTokens = new ArrayList();
    private int mNext;

    public VTokenizer(String value) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                sb.append(value.charAt(++i));
            } else if (c == ';') {
                mTokens.add(sb.toString());
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        mTokens.add(sb.toString());
    }

    public String next() {
        return mNext < mTokens.size() ? (String) mTokens.get(mNext++) : "";
    }
}
