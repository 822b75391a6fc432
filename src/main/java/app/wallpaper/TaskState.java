package app.wallpaper;

/**
 * State of a download task's transfer. The states up to LOADING count as downloading
 * (DownloadTask.isDownloading); a paused or stopped task is CANCELLED.
 */
public enum TaskState {
    STARTED,
    LOADING,
    FAILURE,
    CANCELLED,
    SUCCESS
}
