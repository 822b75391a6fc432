package app.wallpaper;

/**
 * Listener of a download task's events, one method an event. onNetworkChanged comes from
 * NetworkChangeListener.
 */
public interface DownloadPolicy extends NetworkChangeListener {
    boolean onStart(DownloadTaskController task);

    /**
     * Progress: the bytes downloaded and the total.
     */
    boolean onRun(DownloadTaskController task, long start, long end);

    boolean onError(DownloadTaskController task, RangeInfo rangeInfo);

    boolean onCancel(DownloadTaskController task);

    boolean onResume(DownloadTaskController task);

    void onDiskAvailable(DownloadTaskController task, long progress);

    void onSizeChanged(DownloadTaskController task, long start, long end);

    boolean onFinish(DownloadTaskController task);

    boolean onPause(DownloadTaskController task);
}
