package app.wallpaper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Table wallpaper: the WallpaperLocalData of each local wallpaper, keyed by id. Rows found by id
 * are kept in memory until clear(); insert and update both write (insert or replace) the row.
 */
public class WallpaperTable extends BeanTable implements WallpaperLocalDao {
    private final Map cache = new ConcurrentHashMap();

    public WallpaperTable() {
        super(DatabaseTable.wallpaper, WallpaperLocalData.class, "id");
    }

    @Override
    public void clear() {
        cache.clear();
    }

    /**
     * The row whose content hash is the given name (pictures are stored under their hash).
     */
    @Override
    public WallpaperLocalData findByName(String name) {
        return (WallpaperLocalData) findFirst("hash", name);
    }

    @Override
    public WallpaperLocalData findLocal(String id) {
        if (id == null) {
            return null;
        }
        WallpaperLocalData data = (WallpaperLocalData) cache.get(id);
        if (data == null) {
            data = (WallpaperLocalData) findFirst("id", id);
            if (data != null) {
                cache.put(id, data);
            }
        }
        return data;
    }

    @Override
    public int insert(WallpaperLocalData data) {
        int row = (int) save(data);
        cache.put(data.getId(), data);
        return row;
    }

    @Override
    public void update(WallpaperLocalData data) {
        insert(data);
    }
}
