/*
 * A bean for one stored wallpaper: server fields bound by BeanField annotation names, plus local
 * file paths that carry no annotation. The constructor gives every resource and plugin field a
 * fresh object and sets sequence to an empty string, so these start non-null. Most scalar fields
 * are strings with getters and setters. toString prints only id, type, name, description and
 * enable.
 */
package app.wallpaper;

public class WallpaperLocalData extends AnnotatedBean {
    /**
     * The four local path fields (this one, thumbnail, zip and preview) have no BeanField
     * annotation and are set through their setters here.
     */
    private String localPath;
    @BeanField(name = "author")
    private String author;
    private String thumbnailLocalPath;
    private String zipLocalPath;
    @BeanField(name = "color")
    private String color;
    @BeanField(name = "comment_count")
    private String comment_count;
    private String previewLocalPath;
    @BeanField(name = "description")
    private String description;
    @BeanField(name = "designer")
    private String designer;
    /**
     * Not final, unlike the thumbnail fields, but still filled by the constructor; this class has
     * no accessor for it.
     */
    @BeanField(name = "designerPortrait")
    private MediaResource designerPortrait;
    @BeanField(name = "download")
    private String download;
    @BeanField(name = "download_param")
    private String download_param;
    @BeanField(name = "download_type")
    private String download_type;
    @BeanField(name = "enable")
    private String enable;
    /**
     * Created empty by the constructor, like mainPlugin; neither plugin field has an accessor in
     * this class.
     */
    @BeanField(name = "extPlugin")
    private PluginInfo extPlugin;
    @BeanField(name = "font_color")
    private String font_color;
    @BeanField(name = "hash")
    private String hash;
    @BeanField(name = "id")
    private String id;
    @BeanField(name = "libso_version")
    private String libso_version;
    @BeanField(name = "like")
    private String like;
    /**
     * The field like_num binds the key liked, while the field like binds the key like. getLike and
     * setLike use the like field.
     */
    @BeanField(name = "liked")
    private String like_num;
    @BeanField(name = "mainPlugin")
    private PluginInfo mainPlugin;
    @BeanField(name = "money")
    private String money;
    @BeanField(name = "name")
    private String name;
    @BeanField(name = "present_money")
    private String present_money;
    @BeanField(name = "preview_count")
    private String preview_count;
    @BeanField(name = "previewFile")
    private MediaResource previewFile;
    /**
     * Starts as an empty string, not null, because the constructor sets it.
     */
    @BeanField(name = "sequence")
    private String sequence;
    @BeanField(name = "search")
    private String search;
    @BeanField(name = "short_hash")
    private String short_hash;
    /**
     * Final: getThumbnail returns this same object, so callers change it in place.
     */
    @BeanField(name = "thumbnail")
    private final MediaResource thumbnail;
    @BeanField(name = "thumbnail_horizontal")
    private final MediaResource thumbnail_horizontal;
    @BeanField(name = "time")
    private String time;
    /**
     * Bound as total_length, whereas WallpaperItemData binds totalLength.
     */
    @BeanField(name = "total_length")
    private String total_length;
    @BeanField(name = "type")
    private String type;
    @BeanField(name = "userid")
    private String userid;
    @BeanField(name = "version")
    private String version;
    /**
     * Final like the two thumbnails; getZipFile returns this same object.
     */
    @BeanField(name = "zip_file")
    private final MediaResource zip_file;

    /**
     * label and category have setters but no getters in this class.
     */
    @BeanField(name = "label")
    private String label;

    @BeanField(name = "category")
    private String category;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public WallpaperLocalData() {
        // Empty rather than null, so sequence reads as an empty value until setSequence is called.
        this.sequence = "";
        // The nested objects are created up front, so the resource getters return an object from
        // the start.
        this.thumbnail = new MediaResource();
        this.thumbnail_horizontal = new MediaResource();
        this.zip_file = new MediaResource();
        this.previewFile = new MediaResource();
        this.designerPortrait = new MediaResource();
        // Both plugin fields start as empty PluginInfo objects.
        this.mainPlugin = new PluginInfo();
        this.extPlugin = new PluginInfo();
    }

    public String getId() {
        return this.id;
    }

    public MediaResource getThumbnail() {
        return this.thumbnail;
    }

    public String getThumbnailLocalPath() {
        return this.thumbnailLocalPath;
    }

    public String getZipLocalPath() {
        return this.zipLocalPath;
    }

    /**
     * Returns the object the constructor created; this class has no setter that replaces it.
     */
    public MediaResource getPreviewFile() {
        return this.previewFile;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLike() {
        return this.like;
    }

    public void setPreviewCount(String preview_count) {
        this.preview_count = preview_count;
    }

    /**
     * Returns the final horizontal thumbnail itself, so changes to it show up in this bean.
     */
    public MediaResource getThumbnailHorizontal() {
        return this.thumbnail_horizontal;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getVersion() {
        return this.version;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPreviewCount() {
        return this.preview_count;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    /**
     * Returns wallpaper_local, the counterpart of wallpaper_item in WallpaperItemData.
     */
    @Override
    public ExtraData getExtraData() {
        return ExtraData.wallpaper_local;
    }

    public void setDownloadType(String download_type) {
        this.download_type = download_type;
    }

    public String getAuthor() {
        return this.author;
    }

    public void setDownloadParam(String download_param) {
        this.download_param = download_param;
    }

    public String getDescription() {
        return this.description;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public String getMoney() {
        return this.money;
    }

    public void setType(String type) {
        this.type = type;
    }

    public MediaResource getZipFile() {
        return this.zip_file;
    }

    public void setShortHash(String short_hash) {
        this.short_hash = short_hash;
    }

    public String getDownloadType() {
        return this.download_type;
    }

    public void setTotalLength(String total_length) {
        this.total_length = total_length;
    }

    public String getDownloadParam() {
        return this.download_param;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getSearch() {
        return this.search;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return this.type;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getShortHash() {
        return this.short_hash;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getTotalLength() {
        return this.total_length;
    }

    /**
     * Deprecated. It sets the like field, not the liked value held in like_num.
     */
    @Deprecated
    public void setLike(String like) {
        this.like = like;
    }

    public String getEnable() {
        return this.enable;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * Prints five fields separated by !, for example WallpaperLocalData
     * {ID:5!type:1!name:A!des:null!enable:1}; a null field prints as null.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("WallpaperLocalData {");
        sb.append("ID:").append(this.id);
        sb.append("!type:").append(this.type);
        sb.append("!name:").append(this.name);
        sb.append("!des:").append(this.description);
        sb.append("!enable:").append(this.enable);
        sb.append('}');
        return sb.toString();
    }

    public String getName() {
        return this.name;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDownload() {
        return this.download;
    }

    /**
     * The preview path is kept apart from previewFile, the resource object bound from the data.
     */
    public void setPreviewLocalPath(String previewLocalPath) {
        this.previewLocalPath = previewLocalPath;
    }

    public String getHash() {
        return this.hash;
    }

    /**
     * The constructor leaves localPath unset, so it keeps whatever this setter last stored.
     */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getTime() {
        return this.time;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPreviewLocalPath() {
        return this.previewLocalPath;
    }

    /**
     * The thumbnail path is kept apart from the thumbnail resource, which stays final.
     */
    public void setThumbnailLocalPath(String thumbnailLocalPath) {
        this.thumbnailLocalPath = thumbnailLocalPath;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    /**
     * The zip path is kept apart from zip_file, the bound resource returned by getZipFile.
     */
    public void setZipLocalPath(String zipLocalPath) {
        this.zipLocalPath = zipLocalPath;
    }
}
