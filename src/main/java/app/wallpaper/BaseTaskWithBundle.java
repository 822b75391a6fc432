package app.wallpaper;

import android.os.Bundle;

/**
 * Base of the tasks: a task carries its state in the extras bundle that travels in the task
 * intent. Without a delay or a cycle a task runs once when its intent arrives.
 */
public abstract class BaseTaskWithBundle implements SelrorixTask {

    @Override
    public Bundle getExtras() {
        return new Bundle();
    }

    @Override
    public void setExtras(Bundle extras) {
    }

    /**
     * Request code of the task's alarm and timer: one per task type.
     */
    @Override
    public int getRequestCode() {
        return getInfo().ordinal() + 1;
    }

    @Override
    public long getDelay() {
        return 0;
    }

    @Override
    public long getCycleInterval() {
        return 0;
    }

    @Override
    public boolean isAllowed() {
        return true;
    }
}
