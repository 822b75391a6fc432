/*
 * Lenient conversions of arbitrary values: each parser goes through String.valueOf and trim and
 * falls back to the caller's default rather than throwing, so null (read as "null") or text like
 * "12a" yields the default; formatProgress builds on parseLongOr.
 */
package app.wallpaper;

import android.util.Pair;

public class StringUtils {
    public static boolean isEmpty(Object value) {
        // Only null or a zero-length toString counts as empty; " " does not.
        return value == null || value.toString().length() == 0;
    }

    public static int parseInt(Object value, int defaultValue) {
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long toLong(String value, long defaultValue) {
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLongOr(Object value, long defaultValue) {
        return toLong(String.valueOf(value), defaultValue);
    }

    /**
     * The whole percent of a (done, total) pair; "0" while the total is unknown.
     */
    public static String formatProgress(Pair<?, ?> progress) {
        long total = progress == null ? 0 : parseLongOr(progress.second, 0);
        if (total <= 0) {
            return "0";
        }
        // Integer division truncates: done 37 of 200 gives 3700 / 200 = "18".
        return String.valueOf(parseLongOr(progress.first, 0) * 100 / total);
    }
}
