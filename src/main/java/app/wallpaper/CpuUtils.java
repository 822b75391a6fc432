package app.wallpaper;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Device checks: the CPU the native render engine needs, the live wallpaper in use, the system
 * lock, and version comparison.
 */
public class CpuUtils {
    static final String LIVE_WALLPAPER = "com.fenrovel.livewallpaper.FenrovelLiveWallpaper";

    public static String getCpuAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 ? abis[0] : Build.CPU_ABI;
    }

    /**
     * The render engine's native libraries are built for ARM CPUs only.
     */
    public static boolean isSupported(Context context) {
        String abi = getCpuAbi();
        return abi != null && abi.startsWith("arm");
    }

    public static boolean isCompatible(Context context) {
        return isSupported(context);
    }

    public static boolean isSupportedDevice(Context context) {
        return isSupported(context);
    }

    /**
     * True when the version is at least the required one, compared number by number ("2.10" is
     * above "2.9"); a missing version is never accepted.
     */
    public static boolean checkVersion(String version, String required) {
        if (version == null || required == null) {
            return false;
        }
        String[] a = version.split("\\.");
        String[] b = required.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? StringUtils.parseInt(a[i], 0) : 0;
            int y = i < b.length ? StringUtils.parseInt(b[i], 0) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return true;
    }

    /**
     * The class of the suicide manager's current activity, or null when none is current.
     */
    public static String getActivityClassName() {
        Activity activity = AppContext.getSuicideManager().getActivity();
        return activity != null ? activity.getClass().getName() : null;
    }

    public static boolean isLiveWallpaperShowing(Context context) {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        return info != null && context.getPackageName().equals(info.getPackageName());
    }

    /**
     * Opens the system screen that sets this app's live wallpaper.
     */
    public static void setLiveWallpaper(Context context) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, LIVE_WALLPAPER));
        ShortcutSender.startActivity(intent);
    }

    /**
     * A secure system lock (PIN, pattern, password) stays in charge: the app's lock screen is not
     * shown over it.
     */
    public static boolean shouldSkipLock(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardSecure();
    }
}
