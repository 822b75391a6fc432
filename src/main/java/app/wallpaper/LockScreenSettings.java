package app.wallpaper;

/**
 * The current paper id: the lock screen's while the lock screen module is enabled, the
 * wallpaper's otherwise (the keys WallpaperRenderer writes). getLockId and setLockId read and
 * write that one value.
 */
public final class LockScreenSettings {
    private LockScreenSettings() {
    }

    public static boolean isEnabled() {
        return AppContext.getLockScreenProvider().isEnable();
    }

    public static String getLockId() {
        SimpleKeyPrefs prefs = new SimpleKeyPrefs();
        return isEnabled() ? prefs.getCurrentLockscreen() : prefs.getCurrentWallpaper();
    }

    public static void setLockId(String id) {
        SimpleKeyPrefs prefs = new SimpleKeyPrefs();
        if (isEnabled()) {
            prefs.setCurrentLockscreen(id);
        } else {
            prefs.setCurrentWallpaper(id);
        }
    }

    /**
     * The id shown when none is given: the lock paper the user chose, or the app's default
     * wallpaper when none is chosen.
     */
    public static String getDefaultId() {
        String id = getLockId();
        return StringUtils.isEmpty(id) ? String.valueOf(AppContext.getStatusProvider().getDefaultWallpaperId()) : id;
    }
}
