// Stand-in for the host platform: a collator over text held in byte arrays (UTF-8). At primary
// strength text is compared after folding: accents dropped and letters upper-cased; ties are
// broken by the accents (secondary), then by the exact text. The prefix and containment tests
// fold the same way, so a prefix match agrees with the sort order: entries that start with a key
// are contiguous in a list sorted by compare().
package danger.text;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Locale;

public class DangerCollator extends Collator {
    static final DangerCollator sPrimary = new DangerCollator();

    public static Collator getInstance(Locale locale, boolean unused) {
        return sPrimary;
    }

    /** A collator of its own, so its strength can be set without changing the shared one. */
    public static Collator getInstance() {
        return new DangerCollator();
    }

    static String fold(String s) {
        String d = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return d.toUpperCase(Locale.ROOT);
    }

    static String text(byte[] data, int offset, int length) {
        return new String(data, offset, length, StandardCharsets.UTF_8);
    }

    public int compare(String a, String b) {
        return compare(a, b, mStrength);
    }

    int compare(String a, String b, int strength) {
        int d = fold(a).compareTo(fold(b));
        if (d != 0 || (strength & ~PRIMARY) == 0) {
            return d;
        }
        d = Normalizer.normalize(a, Normalizer.Form.NFD).toUpperCase(Locale.ROOT)
                .compareTo(Normalizer.normalize(b, Normalizer.Form.NFD).toUpperCase(Locale.ROOT));
        if (d != 0 || (strength & IDENTICAL) == 0) {
            return d;
        }
        return a.compareTo(b);
    }

    public int compare(byte[] a, int aOffset, int aLength, byte[] b, int bOffset, int bLength, int strength) {
        return compare(text(a, aOffset, aLength), text(b, bOffset, bLength), strength);
    }

    /** 0 when the text starts with the key (folded), else the sign of text against key. */
    public int comparePrefix(byte[] a, int aOffset, int aLength, byte[] key, int kOffset, int kLength, int strength) {
        String t = fold(text(a, aOffset, aLength));
        String k = fold(text(key, kOffset, kLength));
        if (t.startsWith(k)) {
            return 0;
        }
        return t.compareTo(k);
    }

    public boolean startsWith(byte[] data, int offset, int length, String key, int strength) {
        return length > 0 && fold(text(data, offset, length)).startsWith(fold(key));
    }

    public boolean contains(String text, String key, int strength) {
        return text != null && fold(text).contains(fold(key));
    }

    public boolean contains(byte[] data, int offset, int length, String key, int strength) {
        return length > 0 && fold(text(data, offset, length)).contains(fold(key));
    }
}
