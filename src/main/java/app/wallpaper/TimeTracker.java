package app.wallpaper;

import android.os.SystemClock;

/**
 * Measures the time since the last start(), for timing logs.
 */
public class TimeTracker {
    private static long startTime;

    public static void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public static long getElapsed() {
        return SystemClock.elapsedRealtime() - startTime;
    }
}
