package app.wallpaper;

/**
 * Kinds of wallpaper, by the type string the wallpaper data carries.
 */
public enum WallpaperType {
    static_wallpaper,
    live_wallpaper,
    cocos2dx_wallpaper,
    selrorix_pet,
    selrorix_3d_wallpaper;

    public String getValue() {
        return name();
    }

    public boolean matches(String type) {
        return getValue().equals(type);
    }

    /**
     * Every known kind but the static one (made from a local picture) is downloaded.
     */
    public static boolean isDownloadable(String type) {
        for (WallpaperType t : values()) {
            if (t.matches(type)) {
                return t != static_wallpaper;
            }
        }
        return false;
    }
}
