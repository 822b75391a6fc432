package app.wallpaper;

/**
 * Priority of a download task (DownloadTask.convertPriority maps it to a thread priority).
 */
public enum DownloadPriority {
    highest,
    high,
    middle,
    low,
    lowest
}
