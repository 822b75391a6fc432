package app.wallpaper;

import com.selrorix.common.lib.data.download.CustomerDownloadTaskData;

/**
 * Read-only view of one download task's state, progress, maximum, status and local data.
 */
public interface DownloadTaskInfo {
    Object getExtra();

    DownloadState getState();

    int getProgress();

    CustomerDownloadTaskData getTaskData();

    MediaResource getThumbnail();

    long getSize();

    DownloadError getSpeed();

    int getStatus();

    boolean isFinished();

    boolean isPaused();
}
