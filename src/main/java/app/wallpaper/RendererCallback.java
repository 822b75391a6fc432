package app.wallpaper;

import android.service.wallpaper.WallpaperService;

/**
 * The wallpaper module's hooks on its engine: a new engine gets offset notifications, and an
 * offset goes to the render host, with its pixel offset over the screen width; a destroyed engine
 * is let go.
 */
public class RendererCallback implements WallpaperEngineCallback {
    private final int screenWidth;

    public RendererCallback(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    @Override
    public void onSurfaceCreated(WallpaperService.Engine engine) {
        engine.setOffsetNotificationsEnabled(true);
    }

    @Override
    public void onOffsetChanged(float offset) {
        AppContext.getRenderHost().onOffsetsChanged(offset, 0f, 0f, 0f, Math.round(-offset * screenWidth), 0);
    }

    // The render host has no scale.
    @Override
    public void onScaleChanged(float scale) {
    }

    @Override
    public void onDestroy() {
        AppContext.getWallpaperState().releaseEngine();
    }
}
