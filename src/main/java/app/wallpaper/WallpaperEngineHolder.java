/*
 * Exposes a wallpaper service engine and whether it is active.
 */
package app.wallpaper;

import android.service.wallpaper.WallpaperService;

public interface WallpaperEngineHolder {
    WallpaperService.Engine getEngine();

    boolean isActive();
}
