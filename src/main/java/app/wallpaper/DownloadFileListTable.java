package app.wallpaper;

/**
 * Table download_file_list: path and size of each finished download.
 */
public class DownloadFileListTable extends BeanTable {

    public DownloadFileListTable() {
        super(DatabaseTable.download_file_list, DownloadFileInfo.class, "path");
    }

    public int insert(DownloadFileInfo info) {
        return (int) save(info);
    }
}
