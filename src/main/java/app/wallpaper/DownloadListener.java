/*
 * Every boolean event returns false, and onDiskAvailable and onSizeChanged do nothing, so a
 * subclass overrides only the events it handles and leaves the rest inert. All arguments,
 * including the task controller and the range info, are ignored here.
 */
package app.wallpaper;

/**
 * A DownloadPolicy that ignores every event; a listener overrides the events it needs.
 */
public abstract class DownloadListener implements DownloadPolicy {
    @Override
    public boolean onNetworkChanged(int first, int second) {
        return false;
    }

    @Override
    public boolean onStart(DownloadTaskController task) {
        return false;
    }

    @Override
    public boolean onRun(DownloadTaskController task, long start, long end) {
        return false;
    }

    /**
     * The range info passed with an error is ignored unless a subclass overrides this.
     */
    @Override
    public boolean onError(DownloadTaskController task, RangeInfo rangeInfo) {
        return false;
    }

    @Override
    public boolean onCancel(DownloadTaskController task) {
        return false;
    }

    @Override
    public boolean onResume(DownloadTaskController task) {
        return false;
    }

    @Override
    public void onDiskAvailable(DownloadTaskController task, long progress) {
    }

    @Override
    public void onSizeChanged(DownloadTaskController task, long start, long end) {
    }

    @Override
    public boolean onFinish(DownloadTaskController task) {
        return false;
    }

    @Override
    public boolean onPause(DownloadTaskController task) {
        return false;
    }
}
