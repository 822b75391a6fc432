package app.wallpaper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads papers' sources and applies papers: as the wallpaper (persisted, or only previewed), as
 * the theme (the lock screen paper too), or releases the shown one.
 */
public class WallpaperLoader {
    private final Map<String, WallpaperInfo> loaded = new ConcurrentHashMap<>();

    /**
     * Loads the paper's source unless it is loaded already (or force is set); false without one.
     */
    public boolean loadWallpaper(String id, boolean force) {
        if (id == null) {
            return false;
        }
        if (force || !loaded.containsKey(id)) {
            WallpaperInfo source = WallpaperSourceStore.load(id);
            if (source == null) {
                loaded.remove(id);
                return false;
            }
            loaded.put(id, source);
        }
        return true;
    }

    public void unloadWallpaper(String id) {
        if (id != null) {
            loaded.remove(id);
        }
    }

    /**
     * Shows the paper: kept as the current one when set, otherwise previewed.
     */
    public void setWallpaper(String id, boolean sync, boolean set) {
        if (loadWallpaper(id, true)) {
            if (set) {
                AppContext.getRenderHost().changeWallpaperSilently(id, sync, true);
            } else {
                AppContext.getRenderHost().changeWallpaper(id, sync, true);
            }
        }
    }

    /**
     * Shows the paper as wallpaper and, when set, makes it the lock screen's paper as well.
     */
    public void setTheme(String id, boolean sync, boolean set) {
        if (set) {
            LockScreenSettings.setLockId(id);
        }
        setWallpaper(id, sync, set);
    }

    public void applyPaper(String id, boolean sync) {
        setWallpaper(id, sync, true);
    }

    public void release() {
        AppContext.getRenderHost().clearScreen();
    }
}
