package app.wallpaper;

import java.util.List;

/**
 * Looks up a WallpaperItem by id and lists all items.
 */
public interface ItemRepository {
    boolean containsItem(String id);

    WallpaperItem findItem(String id);

    List getItems();
}
