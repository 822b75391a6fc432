package app.wallpaper;

/**
 * Fields are bound through their BeanField names and all start as null.
 */
public class MediaResource extends AnnotatedBean {
    @BeanField(name = "memory")
    private String memory;

    @BeanField(name = "path")
    private String path = null;

    @BeanField(name = "url")
    private String url = null;

    @BeanField(name = "length")
    private String length = null;

    @BeanField(name = "hash")
    private String hash = null;

    /**
     * copy data from other
     * @return false if other is null, true otherwise
     */
    public boolean copyFrom(MediaResource other)
    {
        boolean copied = false;
        if (other == null) {
            return copied;
        }
        // Copies all five fields, memory included, so nulls on the other side overwrite values
        // here.
        this.path = other.getFilePath();
        this.url = other.getDownloadUrl();
        this.length = other.getFileLength();
        this.hash = other.getFileHash();
        this.memory = other.getMemoryPath();
        copied = true;
        return copied;
    }

    public String getMemoryPath() {
        return this.memory;
    }

    /**
     * set download url.
     */
    public void setDownloadUrl(String url)
    {
        this.url = url;
    }

    /**
     * get download url.
     */
    public String getDownloadUrl() {
        return this.url;
    }

    /**
     * set file's hash
     */
    public void setFileHash(String hash)
    {
        this.hash = hash;
    }

    /**
     * get file's hash.
     */
    public String getFileHash() {
        return this.hash;
    }

    /**
     * set file path.
     */
    public void setFilePath(String path)
    {
        this.path = path;
    }

    /**
     * get file path
     */
    public String getFilePath() {
        return this.path;
    }

    /**
     * set file length.
     */
    public void setFileLength(String length)
    {
        this.length = length;
    }

    /**
     * get file length.
     */
    public String getFileLength() {
        return this.length;
    }

    @Override
    public ExtraData getExtraData() {
        return ExtraData.file;
    }

}
