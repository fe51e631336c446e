// Stand-in for the host platform: dates as text, through java.text patterns in the default
// locale. A format resource of the platform that is not defined falls back to the medium date.
package danger.util.format;

import danger.app.ResourceDatabase;
import danger.internal.Date;
import danger.util.LocaleUtils;

import java.text.SimpleDateFormat;

public class DateFormat {
    public static String withFormat(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(new java.util.Date(date.getTime()));
    }

    public static String fromRsrc(int id, Date date) {
        String pattern = ResourceDatabase.getSystemResources().getString(id);
        if (pattern.equals("str" + id)) {
            pattern = LocaleUtils.getMediumDateFormat();
        }
        return withFormat(pattern, date);
    }

    public static String getLongDate(Date date) {
        return withFormat("MMMM d, yyyy", date);
    }

    public static String getShort4DigDate(Date date) {
        return withFormat("MM/dd/yyyy", date);
    }

    public static String getShortTime(Date date) {
        return withFormat(LocaleUtils.getShortTimeFormat(), date);
    }

    public static String getShortDate(Date date) {
        return withFormat("M/d/yy", date);
    }
}
