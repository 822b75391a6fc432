package app.wallpaper;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A download made of child tasks (each added with addChild): start, pause and cancel go to every
 * child, and the group hears each child's events as their parent. A finished child leaves the
 * manager's task map; the group finishes when all its children have finished. A failing child
 * fails the group and takes it out of the map, so a later start or a new group under its key
 * downloads again.
 */
public class GroupDownloadTask extends DownloadTask implements ManagedDownloadTask, TaskGroup {
    private final List children = new ArrayList();

    public GroupDownloadTask(String key, DownloadManager manager, Looper looper) {
        super(key, manager, looper);
    }

    @Override
    public synchronized void addChild(DownloadTaskController task) {
        children.add(task);
        ((DownloadTask) task).setParentHandler(this);
    }

    private synchronized DownloadTask[] getChildren() {
        return (DownloadTask[]) children.toArray(new DownloadTask[children.size()]);
    }

    @Override
    protected void doStart(boolean async) {
        setState(TaskState.LOADING);
        for (DownloadTask child : getChildren()) {
            if (!child.isEnabled()) {
                child.start();
            }
        }
        getStarted().compareAndSet(true, false);
    }

    @Override
    protected void doPause() {
        for (DownloadTask child : getChildren()) {
            if (!child.isCancelRequested()) {
                child.pause();
            }
        }
        setState(TaskState.CANCELLED);
    }

    @Override
    protected void doCancel() {
        for (DownloadTask child : getChildren()) {
            if (!child.isCancelRequested()) {
                child.cancel();
            }
        }
        setState(TaskState.CANCELLED);
        notifyCancel(this);
    }

    @Override
    public boolean handleException(DownloadTaskController task, RangeInfo exception) {
        setState(TaskState.FAILURE);
        getReporter().removeTask(getUrl());
        return super.handleException(task, exception);
    }

    /**
     * Each child reports its own start; the group has no start event of its own.
     */
    @Override
    public boolean notifyStart(DownloadTaskController task) {
        return false;
    }

    @Override
    public boolean notifyFinish(DownloadTaskController task) {
        if (task == this) {
            return super.notifyFinish(task);
        }
        getReporter().removeTask(task.getUrl());
        for (DownloadTask child : getChildren()) {
            if (!child.isEnabled()) {
                return false;
            }
        }
        setState(TaskState.SUCCESS);
        return notifyFinish(this);
    }
}
