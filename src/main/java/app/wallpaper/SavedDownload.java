/*
 * Download record persisted as a bean with XML storage. Each @BeanField gives the name under which
 * its field is stored. It holds the url, key, parent key, save path, the int flags, the resume and
 * rename options, the download type and the media resource being fetched. The setters store values
 * as given, with no checks.
 */
package app.wallpaper;

public class SavedDownload extends AnnotatedBean {
    /**
     * Stays 0 until setFlag is called; its meaning is defined by whatever code reads it.
     */
    @BeanField(name = "flag")
    private int flag;
    @BeanField(name = "key")
    private String key;
    @BeanField(name = "url")
    private String url;
    /**
     * Has a setter but no getter here.
     */
    @BeanField(name = "parentKey")
    private String parentKey;
    /**
     * Final and created with the bean, so getFileData never returns null. Callers change it in
     * place; they cannot replace it.
     */
    @BeanField(name = "fileData")
    private final MediaResource fileData = new MediaResource();
    /**
     * Like flag, this is a plain int that stays 0 until it is set.
     */
    @BeanField(name = "dialogFlag")
    private int dialogFlag;
    @BeanField(name = "savePath")
    private String savePath;
    /**
     * Defaults to false, as does autoRename, until the setter is called.
     */
    @BeanField(name = "autoResume")
    private boolean autoResume;
    /**
     * Stays null until setDownloadType is called.
     */
    @BeanField(name = "downloadType")
    private DownloadType downloadType;
    @BeanField(name = "autoRename")
    private boolean autoRename;

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setDownloadType(DownloadType downloadType) {
        this.downloadType = downloadType;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void setDialogFlag(int dialogFlag) {
        this.dialogFlag = dialogFlag;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    /**
     * Selects XML as the storage form for this bean's annotated fields.
     */
    @Override
    public StorageType getStorageType() {
        return StorageType.xml;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getFlag() {
        return flag;
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    public int getDialogFlag() {
        return dialogFlag;
    }

    /**
     * Stored as given, with no normalisation or existence check.
     */
    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    @Override
    public ExtraData getExtraData() {
        // This bean carries no extra data.
        return null;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public String getSavePath() {
        return savePath;
    }

    /**
     * Returns the same instance on every call, so changes made through it show up in the record
     * itself.
     */
    public MediaResource getFileData() {
        return fileData;
    }

    public DownloadType getDownloadType() {
        return downloadType;
    }
}
