package app.wallpaper;

import android.os.Build;

/**
 * Whether the running ROM is Coolpad's own build (its fingerprint names the vendor), which keeps
 * the "direct_display_screen_state" setting. updateState reads the build values again.
 */
public final class CoolpadUtils {
    private static boolean available;

    static {
        updateState();
    }

    private CoolpadUtils() {
    }

    public static boolean isAvailable() {
        return available;
    }

    public static void updateState() {
        available = CoolpadCompat.isVendor(Build.FINGERPRINT) || CoolpadCompat.isVendor(Build.DISPLAY);
    }
}
