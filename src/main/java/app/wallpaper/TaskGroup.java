/*
 * Callback contract of a download task's parent: each child DownloadTaskController reports its
 * disk space, exceptions, progress, size changes and start, pause, resume, cancel and finish to
 * the group, while getUrl and getSize describe the group as a whole.
 */
package app.wallpaper;

/**
 * The parent of a download task: it hears every event of its child tasks.
 */
public interface TaskGroup {
    String getUrl();

    long getSize();

    void notifyDiskAvailable(DownloadTaskController task, long availableCount);

    boolean handleException(DownloadTaskController task, RangeInfo exception);

    boolean notifyProgress(DownloadTaskController task, long currentLength, long totalLength);

    void notifySizeChanged(DownloadTaskController task, long oldLength, long newLength);

    boolean notifyStart(DownloadTaskController task);

    boolean notifyPause(DownloadTaskController task);

    boolean notifyResume(DownloadTaskController task);

    boolean notifyCancel(DownloadTaskController task);

    boolean notifyFinish(DownloadTaskController task);
}
