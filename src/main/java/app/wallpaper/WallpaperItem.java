package app.wallpaper;

/**
 * One item of flash content, by id.
 */
public class WallpaperItem {
    private final String id;

    public WallpaperItem(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
