package app.wallpaper;

import com.selrorix.common.lib.data.download.CustomerDownloadTaskData;

/**
 * Control and state of one download task. The network and dialog flags are bit masks that callers set.
 */
public interface DownloadTaskController {
    boolean accept(DownloadPolicy policy);

    CustomerDownloadTaskData getData();

    DownloadType getInfo();

    String getFilePath();

    int getDialogFlag();

    String getUrl();

    boolean isEnabled();

    boolean start();

    void pause();

    void setPriority(DownloadPriority priority);

    void setFlag(int flag);

    void setDialogFlag(int dialogFlag);

    void cancel();
}
