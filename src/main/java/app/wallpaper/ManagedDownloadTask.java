package app.wallpaper;

/**
 * Download task that can attach another task, restart itself and take a new state.
 */
public interface ManagedDownloadTask extends DownloadTaskController {
    void attach(DownloadTaskController task);

    void setAutoRestart(boolean autoRestart);

    void setState(DownloadState state);
}
