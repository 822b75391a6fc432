package app.wallpaper;

/**
 * Table wallpaper_resource: the ResourceItem of each wallpaper resource, keyed by id; each result
 * handed to it is saved.
 */
public class WallpaperResourceTable extends BeanTable implements ResultListener {

    public WallpaperResourceTable() {
        super(DatabaseTable.wallpaper_resource, ResourceItem.class, "id");
    }

    @Override
    public void onResult(ResourceItem data) {
        save(data);
    }
}
