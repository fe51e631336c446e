// Stand-in for the host platform: text formats with ^1, ^2... placeholders, filled in order. A
// TextBuffer format keeps its spans.
package danger.util.format;

import danger.app.Application;
import danger.util.TextBuffer;

public class StringFormat {
    public static String withFormat(String format, String a) {
        return withFormat(format, new String[] { a });
    }

    public static String withFormat(String format, String a, String b) {
        return withFormat(format, new String[] { a, b });
    }

    public static String withFormat(String format, String[] args) {
        TextBuffer out = new TextBuffer(format == null ? "" : format);
        fill(out, args);
        return out.toString();
    }

    /** Fills a copy of the buffer, its spans kept in place. */
    public static CharSequence withFormat(TextBuffer format, String[] args) {
        TextBuffer out = new TextBuffer(format);
        fill(out, args);
        return out;
    }

    static void fill(TextBuffer out, String[] args) {
        int i = 0;
        while (i < out.length() - 1) {
            char c = out.charAt(i + 1);
            if (out.charAt(i) != '^') {
                i++;
            } else if (c >= '1' && c <= '9' && c - '1' < args.length) {
                String arg = args[c - '1'] == null ? "" : args[c - '1'];
                out.replace(i, i + 2, arg);
                i += arg.length();
            } else {
                i++;
            }
        }
    }

    /** The calling class's app's string resource id (else the current app's) used as the format. */
    public static String fromRsrc(int id, String a) {
        return withFormat(app().getString(id), new String[] { a });
    }

    public static String fromRsrc(int id, String a, String b) {
        return withFormat(app().getString(id), new String[] { a, b });
    }

    public static String fromRsrc(int id, String a, String b, String c) {
        return withFormat(app().getString(id), new String[] { a, b, c });
    }

    /** The app of the first class on the stack outside this one (code may run off the event thread). */
    static Application app() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            if (!stack[i].getClassName().equals(StringFormat.class.getName())) {
                try {
                    Application app = Application.appForClass(Class.forName(stack[i].getClassName()));
                    if (app != null) {
                        return app;
                    }
                } catch (ClassNotFoundException e) {
                    // not a class the stand-in can load: the current app, below
                }
                break;
            }
        }
        return Application.getCurrentApp();
    }
}
