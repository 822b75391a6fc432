package app.wallpaper;

import android.content.Context;
import android.os.Build;

/**
 * Whether this device is a Coolpad (Yulong) one, whose ROM sends "screen_off_reason_to_theme".
 */
public final class CoolpadCompat {
    private CoolpadCompat() {
    }

    public static boolean isSupported(Context context) {
        return isVendor(Build.MANUFACTURER) || isVendor(Build.BRAND);
    }

    static boolean isVendor(String value) {
        return value != null && (value.toLowerCase().contains("coolpad") || value.toLowerCase().contains("yulong"));
    }
}
