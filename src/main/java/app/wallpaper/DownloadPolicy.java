package app.wallpaper;

/**
 * Decides when a task may start, stop or finish, and checks byte ranges. The compare method comes
 * from SizeComparator.
 */
public interface DownloadPolicy extends SizeComparator {
    boolean canStart(DownloadTaskController task);

    /**
     * There are two range checks, one with start and end, one with a RangeInfo.
     */
    boolean checkRange(DownloadTaskController task, long start, long end);

    boolean checkRange(DownloadTaskController task, RangeInfo rangeInfo);

    boolean isDone(DownloadTaskController task);

    boolean onFinish(DownloadTaskController task);

    void onProgress(DownloadTaskController task, long progress);

    void onRange(DownloadTaskController task, long start, long end);

    boolean onStart(DownloadTaskController task);

    boolean onStop(DownloadTaskController task);
}
