package app.wallpaper;

import java.util.List;

/**
 * Looks up a WallpaperItem by id and lists all items.
 */
public interface ItemRepository {
    boolean containsItem(String id);

    WallpaperItem findItem(String id);

    List getItems();

    /**
     * Adds the item of the id, as pushed to the wallpaper.
     */
    void push(String id);
}
