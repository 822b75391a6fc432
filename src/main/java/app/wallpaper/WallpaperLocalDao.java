/*
 * Stores local wallpaper records: it clears them all, looks one up by name or id, inserts, and
 * updates.
 */
package app.wallpaper;

public interface WallpaperLocalDao {
    void clear();

    WallpaperLocalData findByName(String name);

    WallpaperLocalData findLocal(String id);

    int insert(WallpaperLocalData data);

    void update(WallpaperLocalData data);
}
