/*
 * Receives surface creation, offset and scale changes, and destruction from a wallpaper service
 * engine.
 */
package app.wallpaper;

import android.service.wallpaper.WallpaperService;

public interface WallpaperEngineCallback {
    void onDestroy();

    void onOffsetChanged(float offset);

    void onScaleChanged(float scale);

    void onSurfaceCreated(WallpaperService.Engine engine);
}
