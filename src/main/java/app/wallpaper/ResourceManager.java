package app.wallpaper;

/**
 * The papers' resources: the current paper is kept loaded by the loader.
 */
public class ResourceManager {
    private final WallpaperLoader loader = new WallpaperLoader();

    public void setCurrentPaper(String id) {
        loader.loadWallpaper(id, false);
    }

    public WallpaperLoader getLoader() {
        return loader;
    }
}
