package app.wallpaper;

/**
 * The holder of the live wallpaper's engine, as the wallpaper module keeps it.
 */
public interface EngineHolder extends WallpaperEngineHolder {
}
