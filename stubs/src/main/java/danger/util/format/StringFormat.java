// Stand-in for the host platform: text formats with ^1, ^2... placeholders, filled in order.
package danger.util.format;

import danger.app.Application;

public class StringFormat {
    public static String withFormat(String format, String arg1) {
        return fill(format, new String[] { arg1 });
    }

    /** Fills the current app's string resource id. */
    public static String fromRsrc(int id, String arg1) {
        return withFormat(Application.getCurrentApp().getString(id), arg1);
    }

    static String fill(String format, String[] args) {
        if (format == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            int n = i + 1 < format.length() ? format.charAt(i + 1) - '1' : -1;
            if (c == '^' && n >= 0 && n < args.length) {
                sb.append(args[n] == null ? "" : args[n]);
                i++;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
