package app.wallpaper;

import java.util.List;

/**
 * Table download_info: the SavedDownload of each unfinished download, keyed by task key.
 */
public class DownloadInfoTable extends BeanTable implements TaskRegistry {

    public DownloadInfoTable() {
        super(DatabaseTable.download_info, SavedDownload.class, "key");
    }

    /**
     * Deletes the row of the task key; returns the number of rows deleted.
     */
    @Override
    public int removeTask(String key) {
        return remove("key", key);
    }

    @Override
    public List getTasks() {
        return find(null, null);
    }

    /**
     * Inserts or updates the task's row; returns its row id.
     */
    @Override
    public int saveTask(SavedDownload downloadTask) {
        return (int) save(downloadTask);
    }
}
