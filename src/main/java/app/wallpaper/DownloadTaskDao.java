/*
 * Stores download task records: it looks one up by URL, and inserts, updates or deletes one, each
 * returning an int.
 */
package app.wallpaper;

import com.selrorix.common.lib.data.download.CustomerDownloadTaskData;

public interface DownloadTaskDao {
    CustomerDownloadTaskData findByUrl(String url);

    int insert(CustomerDownloadTaskData task);

    int update(CustomerDownloadTaskData task);

    int delete(CustomerDownloadTaskData task);
}
