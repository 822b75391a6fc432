package app.wallpaper;

import com.selrorix.common.lib.data.download.CustomerDownloadTaskData;

/**
 * Control and state of one download task. Status and progress are plain ints that callers set.
 */
public interface DownloadTaskController {
    boolean accept(DownloadPolicy policy);

    CustomerDownloadTaskData getData();

    DownloadState getInfo();

    String getName3();

    int getPriority();

    String getUrl();

    boolean isEnabled();

    boolean start();

    void pause();

    void setError(DownloadError error);

    void setProgress(int progress);

    void setStatus(int status);

    void cancel();
}
