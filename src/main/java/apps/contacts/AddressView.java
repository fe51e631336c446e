/*
 * Turns one address record into up to four display lines: the label, the street, a combined city,
 * state and zip line, and the country. Empty lines are dropped. The view's height follows the line
 * count, paint draws the lines one under another, and dumpText joins them for the console.
 */
package apps.contacts;

import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.View;
import danger.util.StringUtils;

/**
 * A street address in a card's address list: its label, then the street, the city, state and
 * zip, and the country, one line each (empty parts left out).
 */
public class AddressView extends View
{
    /**
     * The record being shown. lines() reads it on every call, so it must be set before the height
     * is computed or the view is painted.
     */
    ContactAddressRecord mRecord;

    public AddressView(ContactAddressRecord inRecord)
    {
        Set(inRecord);
    }

    void Set(ContactAddressRecord inRecord)
    {
        mRecord = inRecord;
        // The height is at least one line, so an address with every part empty still takes a row.
        // For example, a label plus a street gives two lines, so the height is two font heights.
        setHeight(Font.findSystemFont().getHeight() * Math.max(1, lines().length));
        invalidate();
    }

    final String[] lines()
    {
        // City "Springfield", an empty state and zip "12345" give "Springfield 12345". With no
        // city either, the line is just "12345".
        String cityLine = join(join(mRecord.mCity, ", ", mRecord.mState), " ", mRecord.mZip);
        String[] all = { CardWindow.canonicalDisplayLabel(mRecord.GetLabel()), mRecord.mStreet, cityLine, mRecord.mCountry };
        // Compacts the array in place: each non-empty entry moves to slot n, and n ends as the
        // count of kept lines.
        int n = 0;
        for (int i = 0; i < all.length; i++)
            if (!StringUtils.isEmpty(all[i]))
                all[n++] = all[i];
        String[] out = new String[n];
        System.arraycopy(all, 0, out, 0, n);
        return out;
    }

    /**
     * When either part is empty the other is returned unchanged, so the separator only appears
     * between two non-empty parts.
     */
    private static String join(String a, String separator, String b)
    {
        if (StringUtils.isEmpty(a))
            return b;
        if (StringUtils.isEmpty(b))
            return a;
        return a + separator + b;
    }

    public void paint(Pen p)
    {
        String[] lines = lines();
        int lineHeight = Font.findSystemFont().getHeight();
        for (int i = 0; i < lines.length; i++)
            p.drawText(0, Font.findSystemFont().getAscent() + i * lineHeight, lines[i]);
    }

    public String dumpText()
    {
        return String.join(" / ", lines());
    }
}
