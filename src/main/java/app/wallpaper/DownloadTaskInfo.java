package app.wallpaper;

import com.selrorix.common.lib.data.download.CustomerDownloadTaskData;

/**
 * What a caller gives to add a download: its file, type, priority, network flags, tag, size and
 * local data.
 */
public interface DownloadTaskInfo {
    Object getTag();

    DownloadType getType();

    int getDialogFlag();

    CustomerDownloadTaskData getTaskData();

    MediaResource getFileData();

    long getSize();

    DownloadPriority getPriority();

    int getFlag();

    boolean isResumable();

    boolean isPreferWifi();
}
