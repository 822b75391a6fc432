package app.wallpaper;

import android.os.SystemClock;

/**
 * Timing for the lock screen's log lines: mark() starts a span, elapsed() gives the milliseconds
 * since the last mark.
 */
public final class FrameTimer {
    private static long start = SystemClock.uptimeMillis();

    private FrameTimer() {
    }

    public static void mark() {
        start = SystemClock.uptimeMillis();
    }

    public static long elapsed() {
        return SystemClock.uptimeMillis() - start;
    }
}
