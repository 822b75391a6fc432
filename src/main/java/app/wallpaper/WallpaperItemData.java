package app.wallpaper;

/**
 * Wallpaper list item. Each field carries a FieldAlias key, and every field is a String except
 * thumbnail.
 */
public class WallpaperItemData extends AnnotatedBean {
    @FieldAlias(value = "custom")
    private String custom;
    @FieldAlias(value = "description")
    private String description;
    @FieldAlias(value = "download")
    private String download;
    @FieldAlias(value = "gold")
    private String gold;
    @FieldAlias(value = "hash")
    private String hash;
    @FieldAlias(value = "id")
    private String id;
    @FieldAlias(value = "index")
    private String index;
    @FieldAlias(value = "liked")
    private String liked;
    @FieldAlias(value = "name")
    private String name;
    @FieldAlias(value = "silver")
    private String silver;
    @FieldAlias(value = "slide")
    private String slide;
    @FieldAlias(value = "thumbnail")
    private final MediaResource thumbnail = new MediaResource();
    @FieldAlias(value = "time")
    private String time;
    @FieldAlias(value = "totalLength")
    private String totalLength;
    @FieldAlias(value = "type")
    private String type;
    /**
     * The setter is named setUpdateWallpaperId, while the field and its key use underscores.
     */
    @FieldAlias(value = "update_wallpaper_id")
    private String update_wallpaper_id;
    @FieldAlias(value = "vip_type")
    private String vip_type;

    public MediaResource getThumbnail() {
        return this.thumbnail;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }

    public String getId() {
        return this.id;
    }

    public void setUpdateWallpaperId(String update_wallpaper_id) {
        this.update_wallpaper_id = update_wallpaper_id;
    }

    /**
     * Returns the name field, the same value setName writes.
     */
    public String getName4() {
        return this.name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public ItemType getItemType() {
        // Reports wallpaper_item, while WallpaperLocalData reports wallpaper_local.
        return ItemType.wallpaper_item;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public void setSlide(String slide) {
        this.slide = slide;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSilver(String silver) {
        this.silver = silver;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setVipType(String vip_type) {
        this.vip_type = vip_type;
    }
}
