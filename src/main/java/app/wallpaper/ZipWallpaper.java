package app.wallpaper;

import android.content.Context;

/**
 * A paper delivered as a zip: registering it makes the copied zip (in the current wallpaper
 * folder) its resource and gives it a source (a live wallpaper) when it has none.
 */
public class ZipWallpaper {
    private final String id;

    public ZipWallpaper(String id) {
        this.id = id;
    }

    public void register(Context context) {
        AppContext.getResourceIndex().register("wallpaper_item", id, FilePaths.getCurrentWallpaperPath(id + ".zip"));
        if (WallpaperSourceStore.load(id) == null) {
            WallpaperInfo source = new WallpaperInfo();
            source.setId(id);
            source.setType(WallpaperType.live_wallpaper.getValue());
            WallpaperSourceStore.save(source, false);
        }
    }
}
