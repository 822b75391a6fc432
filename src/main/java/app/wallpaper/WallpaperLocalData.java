package app.wallpaper;

/**
 * Local record of one wallpaper. It holds fields keyed by FieldAlias plus four local file paths.
 * localPath, thumbnailLocalPath, zipLocalPath and previewLocalPath carry no FieldAlias key and are
 * set through their setters.
 */
public class WallpaperLocalData extends BaseWallpaperData {
    private String localPath;
    @FieldAlias(value = "author")
    private String author;
    private String thumbnailLocalPath;
    private String zipLocalPath;
    @FieldAlias(value = "color")
    private String color;
    @FieldAlias(value = "comment_count")
    private String comment_count;
    private String previewLocalPath;
    @FieldAlias(value = "description")
    private String description;
    @FieldAlias(value = "designer")
    private String designer;
    @FieldAlias(value = "designerPortrait")
    private MediaResource designerPortrait;
    @FieldAlias(value = "download")
    private String download;
    @FieldAlias(value = "download_param")
    private String download_param;
    @FieldAlias(value = "download_type")
    private String download_type;
    @FieldAlias(value = "enable")
    private String enable;
    @FieldAlias(value = "extPlugin")
    private PluginInfo extPlugin;
    @FieldAlias(value = "font_color")
    private String font_color;
    @FieldAlias(value = "hash")
    private String hash;
    @FieldAlias(value = "id")
    private String id;
    @FieldAlias(value = "libso_version")
    private String libso_version;
    @FieldAlias(value = "like")
    private String like;
    /**
     * like_num takes the alias "liked", while like takes "like". Changing either alias changes
     * which field receives the value.
     */
    @FieldAlias(value = "liked")
    private String like_num;
    @FieldAlias(value = "mainPlugin")
    private PluginInfo mainPlugin;
    @FieldAlias(value = "money")
    private String money;
    @FieldAlias(value = "name")
    private String name;
    @FieldAlias(value = "present_money")
    private String present_money;
    @FieldAlias(value = "preview_count")
    private String preview_count;
    @FieldAlias(value = "previewFile")
    private MediaResource previewFile;
    @FieldAlias(value = "sequence")
    private String sequence;
    @FieldAlias(value = "search")
    private String search;
    @FieldAlias(value = "short_hash")
    private String short_hash;
    /**
     * thumbnail, thumbnail_horizontal and zip_file are final, so their getters always return the
     * object made in the constructor.
     */
    @FieldAlias(value = "thumbnail")
    private final MediaResource thumbnail;
    @FieldAlias(value = "thumbnail_horizontal")
    private final MediaResource thumbnail_horizontal;
    @FieldAlias(value = "time")
    private String time;
    @FieldAlias(value = "total_length")
    private String total_length;
    @FieldAlias(value = "type")
    private String type;
    @FieldAlias(value = "userid")
    private String userid;
    @FieldAlias(value = "version")
    private String version;
    @FieldAlias(value = "zip_file")
    private final MediaResource zip_file;

    public WallpaperLocalData() {
        // sequence starts as "" rather than null.
        this.sequence = "";
        this.thumbnail = new MediaResource();
        this.thumbnail_horizontal = new MediaResource();
        this.zip_file = new MediaResource();
        // previewFile, designerPortrait, mainPlugin and extPlugin also start as fresh objects, not
        // null.
        this.previewFile = new MediaResource();
        this.designerPortrait = new MediaResource();
        this.mainPlugin = new PluginInfo();
        this.extPlugin = new PluginInfo();
    }

    public String getId() {
        return this.id;
    }

    /**
     * Returns the same object each time, so changing it changes this record.
     */
    public MediaResource getThumbnail() {
        return this.thumbnail;
    }

    public String getThumbnailLocalPath() {
        return this.thumbnailLocalPath;
    }

    public String getZipLocalPath() {
        return this.zipLocalPath;
    }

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
     * Reports wallpaper_local, while WallpaperItemData reports wallpaper_item.
     */
    @Override
    public ItemType getItemType() {
        return ItemType.wallpaper_local;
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

    /**
     * The value is stored as given, including null; only the constructor sets the "" start value.
     */
    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getTotalLength() {
        return this.total_length;
    }

    /**
     * Writes the like field, not like_num.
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
     * Prints only id, type, name, description and enable, separated by "!". Null prints as "null".
     * Example: WallpaperLocalData {ID:5!type:null!name:Sea!des:null!enable:1}.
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

    public void setPreviewLocalPath(String previewLocalPath) {
        this.previewLocalPath = previewLocalPath;
    }

    public String getHash() {
        return this.hash;
    }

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

    public void setThumbnailLocalPath(String thumbnailLocalPath) {
        this.thumbnailLocalPath = thumbnailLocalPath;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public void setZipLocalPath(String zipLocalPath) {
        this.zipLocalPath = zipLocalPath;
    }
}
