package app.wallpaper;

import android.content.Context;

/**
 * Started once when the task provider is created, then kept on a cycle: each run is a TIMER
 * trigger of the task provider, which runs the timing task at most once per 20 minutes.
 */
public class LaunchTask extends BaseTaskWithBundle {
    static final long CYCLE = 30 * 60 * 1000L;

    @Override
    public TaskType getInfo() {
        return TaskType.LaunchTask;
    }

    @Override
    public long getCycleInterval() {
        return CYCLE;
    }

    @Override
    public void run(Context context) {
        AppContext.getTaskService().onTrigger(LockEventType.TIMER);
    }
}
