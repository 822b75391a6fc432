package app.wallpaper;

import android.util.Log;

/**
 * The app's logger: "{}" placeholders are filled from the arguments in order, and a Throwable left
 * over after the placeholders is logged with its stack trace. Output goes to android.util.Log under
 * the simple name of the owning class.
 */
public class Logger {
    private final String tag;

    Logger(String tag) {
        this.tag = tag;
    }

    public void verbose(String format, Object... args) {
        Log.v(tag, format(format, args), leftover(format, args));
    }

    public void debug(String format, Object... args) {
        Log.d(tag, format(format, args), leftover(format, args));
    }

    public void info(String format, Object... args) {
        Log.i(tag, format(format, args), leftover(format, args));
    }

    public void warn(String format, Object... args) {
        Log.w(tag, format(format, args), leftover(format, args));
    }

    public void error(Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    public void error(String format, Object... args) {
        Log.e(tag, format(format, args), leftover(format, args));
    }

    /**
     * The owner names who answers for the code that failed.
     */
    public void error(LogOwner owner, Throwable t) {
        Log.e(tag, "[" + owner + "] " + t, t);
    }

    public void error(LogOwner owner, String format, Object... args) {
        Log.e(tag, "[" + owner + "] " + format(format, args), leftover(format, args));
    }

    static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        StringBuilder sb = new StringBuilder();
        int start = 0;
        int i = 0;
        int at;
        while (i < args.length && (at = format.indexOf("{}", start)) >= 0) {
            sb.append(format, start, at).append(args[i++]);
            start = at + 2;
        }
        return sb.append(format.substring(start)).toString();
    }

    private static Throwable leftover(String format, Object... args) {
        if (args == null || args.length == 0 || !(args[args.length - 1] instanceof Throwable)) {
            return null;
        }
        int holders = 0;
        for (int at = format == null ? -1 : format.indexOf("{}"); at >= 0; at = format.indexOf("{}", at + 2)) {
            holders++;
        }
        return holders < args.length ? (Throwable) args[args.length - 1] : null;
    }
}
