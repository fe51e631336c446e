// Stand-in for the host platform: a collator (the order of text for a locale). Strengths are bits
// here: PRIMARY compares letters only (case and accents aside), SECONDARY adds accents,
// IDENTICAL compares the text exactly. A collator is a Comparator of strings at the strength set.
package danger.text;

import java.util.Comparator;
import java.util.Locale;

public abstract class Collator implements Comparator {
    public static final int PRIMARY = 1;
    public static final int SECONDARY = 2;
    public static final int IDENTICAL = 8;

    public static Collator getInstance(Locale locale, boolean unused) {
        return DangerCollator.sPrimary;
    }

    int mStrength = PRIMARY | SECONDARY | IDENTICAL;

    public void setStrength(int strength) {
        mStrength = strength;
    }

    public abstract int compare(String a, String b);

    public int compare(Object a, Object b) {
        return compare(String.valueOf(a), String.valueOf(b));
    }
}
