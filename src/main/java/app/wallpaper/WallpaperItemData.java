/*
 * A bean for one wallpaper list item whose fields are bound by name through BeanField annotations.
 * Every field is a string apart from the thumbnail resource. Most fields have only setters; only
 * id, name and thumbnail have getters. getExtraData tags the bean as a wallpaper item.
 */
package app.wallpaper;

public class WallpaperItemData extends AnnotatedBean {
    @BeanField(name = "custom")
    private String custom;
    @BeanField(name = "description")
    private String description;
    @BeanField(name = "download")
    private String download;
    @BeanField(name = "gold")
    private String gold;
    @BeanField(name = "hash")
    private String hash;
    /**
     * The id is a string, not a number, so ids compare with equals rather than numerically.
     */
    @BeanField(name = "id")
    private String id;
    @BeanField(name = "index")
    private String index;
    @BeanField(name = "liked")
    private String liked;
    @BeanField(name = "name")
    private String name;
    @BeanField(name = "silver")
    private String silver;
    @BeanField(name = "slide")
    private String slide;
    /**
     * Final and created with the bean, so getThumbnail never returns null. Callers change this
     * resource in place instead of replacing it.
     */
    @BeanField(name = "thumbnail")
    private final MediaResource thumbnail = new MediaResource();
    @BeanField(name = "time")
    private String time;
    /**
     * Bound as totalLength in camel case, whereas WallpaperLocalData binds total_length.
     */
    @BeanField(name = "totalLength")
    private String totalLength;
    @BeanField(name = "type")
    private String type;
    /**
     * The annotation and the field use the underscore form, and setUpdateWallpaperId is its
     * camel-case setter.
     */
    @BeanField(name = "update_wallpaper_id")
    private String update_wallpaper_id;
    /**
     * Set through setVipType; there is no getter for it in this class.
     */
    @BeanField(name = "vip_type")
    private String vip_type;

    /**
     * Returns the bean's own thumbnail object, so changes to it show up in this bean.
     */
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

    public String getName() {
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
    public ExtraData getExtraData() {
        // Returns wallpaper_item, where WallpaperLocalData returns wallpaper_local.
        return ExtraData.wallpaper_item;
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

    /**
     * index is held as a string like the other scalar fields and has no getter here.
     */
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
