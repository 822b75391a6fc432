/*
 * A bean whose path and size are mapped by their BeanField names; the setters only fill the
 * fields, and getExtraData returns null.
 */
package app.wallpaper;

/**
 * A finished download: the file's path and size.
 */
public class DownloadFileInfo extends AnnotatedBean {
    @BeanField(name = "path")
    private String path;
    @BeanField(name = "size")
    private long size;

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public ExtraData getExtraData() {
        return null;
    }
}
