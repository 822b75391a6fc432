/*
 * Holds one screen-bright wake lock with ON_AFTER_RELEASE. acquire keeps the screen on for up to
 * ten seconds, and release ends that early if the lock is still held.
 */
package app.wallpaper;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen lit for a while after each touch of the lock window.
 */
public class ScreenLight {
    /**
     * 10000 ms, or ten seconds, is the timeout passed to each acquire.
     */
    private static final long LIGHT_MILLIS = 10000L;
    private final PowerManager.WakeLock wakeLock;

    @SuppressWarnings("deprecation")
    public ScreenLight(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "lockscreen:light");
        // Without reference counting, repeated acquire calls do not stack: one release frees the
        // lock, and each acquire sets a fresh timeout.
        wakeLock.setReferenceCounted(false);
    }

    public void acquire() {
        wakeLock.acquire(LIGHT_MILLIS);
    }

    public void release() {
        // Skips the release once the timeout has already freed the lock.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
